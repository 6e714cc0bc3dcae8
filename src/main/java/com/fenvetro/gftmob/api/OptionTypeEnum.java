/*
 * Provides a type-safe enumeration of option kinds, built from named instances that register
 * themselves by name in a static table. valueOf and readResolve both look names up in that table,
 * so name lookups and standard Java deserialization hand back the registered constants. equals and
 * hashCode compare by name, so separate instances with the same name still match. The no-argument
 * constructor together with readSelf and writeSelf gives a custom binary form that carries only
 * the name and requires protocol version 21 or later.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Hashtable;

public class OptionTypeEnum implements Serializable, CustomSerializable {
    /**
     * Must stay above the constants: static initializers run in text order, and each constant's
     * constructor puts itself into this table, which would otherwise still be null. Hashtable
     * rejects null keys, so a null name fails both in the constructor and in valueOf.
     */
    private static final Hashtable MAP_BY_NAME = new Hashtable();

    public static final OptionTypeEnum UNDEFINED = new OptionTypeEnum("UNDEFINED");

    public static final OptionTypeEnum CALL = new OptionTypeEnum("CALL");

    public static final OptionTypeEnum PUT = new OptionTypeEnum("PUT");

    public static final OptionTypeEnum BARRIER_IN = new OptionTypeEnum("BARRIER_IN");

    public static final OptionTypeEnum BARRIER_OUT = new OptionTypeEnum("BARRIER_OUT");

    private String name;

    /**
     * Because this constructor is public, any caller can register a new type. Reusing a name
     * already in the table replaces the stored instance, which changes what valueOf and
     * readResolve return for that name.
     */
    public OptionTypeEnum(String name) {
        this.name = name;
        MAP_BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    /**
     * Lookup is case-sensitive: valueOf("CALL") returns CALL, while valueOf("call") throws
     * IllegalArgumentException with the name as its message.
     */
    public static OptionTypeEnum valueOf(String name) {
        OptionTypeEnum result = (OptionTypeEnum) MAP_BY_NAME.get(name);
        if (result == null) {
            throw new IllegalArgumentException(name);
        }
        else {
            return result;
        }
    }

    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Compares only names, starting from the other object's name, so an instance whose name is
     * null equals nothing, not even itself.
     */
    public boolean equals(Object obj) {
        if (obj instanceof OptionTypeEnum) {
            String other_name = ((OptionTypeEnum) obj).getName();
            return (other_name != null ? other_name.equals(name) : false);
        }
        else {
            return false;
        }
    }

    public String toString() {
        return new StringBuffer().append("OptionType").
                append("{").
                append("name=").append(name).
                append("}").
                toString();
    }

    /**
     * Java serialization hook that swaps the freshly deserialized object for the registered
     * instance with the same name, so == comparisons against CALL, PUT and the others keep
     * working. Unknown names fail with InvalidObjectException.
     */
    Object readResolve() throws ObjectStreamException {
        OptionTypeEnum result = (OptionTypeEnum) MAP_BY_NAME.get(name);
        if (result == null) {
            throw new InvalidObjectException("Unknown OptionTypeEnum: " + name);
        }
        else {
            return result;
        }
    }

    /**
     * Leaves name null and does not touch the table; an instance built this way has no name until
     * readSelf sets it.
     */
    public OptionTypeEnum() {
    }


    public void readSelf(CustomInputStream in) throws IOException {

        int protocolVersion = in.getProtocolVersion();
        if (!(protocolVersion >= 21))
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + protocolVersion);

        // Sets the name on this instance without the table lookup that readResolve does, so the
        // result equals the matching constant by name but is a separate object.
        name = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {

        int protocolVersion = out.getProtocolVersion();
        if (!(protocolVersion >= 21))
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + protocolVersion);

        out.writeString(name);
    }
}
