package com.fenvetro.mobtr.api;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Base class for enumerated types. This base class has only default constructor
 * and does not support valueOf().
 */
public abstract class BaseEnum extends ComparableTransferObject implements com.fenvetro.mobtr.util.Comparable,
        CustomSerializable {
    /**
     * In a descendant class of <code>BaseEnum</code> the number of declared possible
     * values must not exceed this constant.
     */
    public static final int ENUMS_MAX_NUMBER = 0x7f;

    private int ordinal = 0;
    private String name = "NONAME";

    /**
     * Every enum value is read-only from construction; ordinal and name are filled only by
     * readSelf or copySelf.
     */
    protected BaseEnum() {
        // this class is only for derivation
        setReadOnly();
    }

    public int ordinal() {
        return ordinal;
    }

    public String name() {
        return name;
    }

    /**
     * Enum values are shared instances, so cloning returns the same object.
     */
    public Object clone() {
        return this;
    }

    /**
     * One can not implement this method in this base class, subclass must
     * declare its own valueOf() method.
     *
     * @throws IllegalStateException if called
     */
    public static BaseEnum valueOf(int ordinal) {
        throw new IllegalStateException("BaseEnum class doesn't support valueOf()");
    }

    public int compareTo(Object obj) {
        if (!(obj instanceof BaseEnum)) {
            throw new ClassCastException("Objects are not Enums");
        }

        // Orders by ordinal alone, across any BaseEnum subclasses; equal ordinals with different
        // names compare as 0.
        return ordinal() - ((BaseEnum) obj).ordinal();
    }

    protected Object cloneInternal() {
        return null;
    }

    protected void copySelf(BaseEnum copy) {
        super.copySelf(copy);

        copy.ordinal = this.ordinal;
        copy.name = this.name;
    }

    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            final BaseEnum be = (BaseEnum) obj;
            return ((name != null) ? name.equals(be.name) : be.name == null)
                    && (this.ordinal == be.ordinal);
        }

        return false;
    }

    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + ((name != null) ? name.hashCode() : 0);
        hash = 31 * hash + ordinal;

        return hash;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // check version
        int version = in.getProtocolVersion();
        // Checked before super.readSelf, so an unsupported version is rejected before any byte is
        // consumed.
        if (version < 37)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + version);

        super.readSelf(in);
        // Order must match writeSelf: super fields, then name, then ordinal.
        name = in.readString();
        ordinal = in.readCompactInt();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("BaseEnum{");
        sb.append("name=").append(name).append(", ");
        sb.append("ordinal=").append(ordinal).append(", ");
        sb.append(super.toString());
        sb.append("}");
        return sb.toString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        // check version
        int version = out.getProtocolVersion();
        // Versions below 37 are refused when writing too, before any byte is written.
        if (version < 37)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + version);

        super.writeSelf(out);
        out.writeString(name);
        out.writeCompactInt(ordinal);
    }
}
