/*
 * Holds one study parameter: a name, a localized name, an int type code and the parameter value as
 * a string. Setters call checkReadOnly first. The type can be set only while it is still
 * UNDEFINED. The shared EMPTY instance is frozen at class load. readSelf and writeSelf share one
 * field order, with localizedName included only from protocol version 23.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.NamedItem;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Study parameter class.
 */
public class StudyParameterTO
    extends TransferObject
    implements NamedItem, CustomSerializable
{
    /**
     * Empty instance of this class.
     */
    public static final StudyParameterTO EMPTY = new StudyParameterTO();

    static {
        // Freezes EMPTY so the instance shared as a default, for example by StudyParameterRangeTO,
        // cannot be changed through setters.
        EMPTY.setReadOnly();
    }

    /**
     * The type codes for getType and setType; UNDEFINED (0) is also the value a new instance
     * starts with.
     */
    public static final int UNDEFINED = 0;
    public static final int INTEGER = 1;
    public static final int DOUBLE = 2;
    public static final int PRICE_FIELD = 3;
    public static final int STRING = 4;
    /**
     * Used only by standard Java serialization; the custom stream path goes through readSelf and
     * writeSelf.
     */
    private static final long serialVersionUID = 5430720218386856205L;
    private String name = "";
    private String localizedName = "";
    private int type;
    private String value;

    public StudyParameterTO() {
        type = 0;
        value = "";
    }

    /**
     * Returns parameter NAME
     */
    public String getName() {
        return name;
    }

    /**
     * Parameters name setter
     *
     * @param name must be not null
     */
    public void setName(String name) {
        checkReadOnly();
        if (name == null)
            throw new NullPointerException();
        this.name = name;
    }

    /**
     * Returns parameters localized name
     */
    public String getLocalizedName() {
        return localizedName;
    }

    /**
     * Localized name setter
     *
     * @param localizedName must not be null
     */
    public void setLocalizedName(String localizedName) {
        checkReadOnly();
        if (localizedName == null)
            throw new NullPointerException();
        this.localizedName = localizedName;
    }

    /**
     * Return parameters type
     */
    public int getType() {
        return type;
    }

    /**
     * Parameters type setter
     */
    public void setType(int type) {
        checkReadOnly();
        // The type can be set only once from UNDEFINED. A second call throws
        // IllegalStateException, except when the earlier call set it to UNDEFINED.
        if (this.type != UNDEFINED)
            throw new IllegalStateException("Type of this StudyParameterTO has already been set");
        this.type = type;
    }

    /**
     * Returns string representation of the parameters value
     */
    public String getValue() {
        return value;
    }

    /**
     * Parameters value setter
     *
     * @param value string representation of parameter value
     */
    public void setValue(String value) {
        checkReadOnly();
        this.value = value;
    }

    public boolean equals(Object o) {
        // Compares all four fields.
        return this == o || o instanceof StudyParameterTO && name.equals(((StudyParameterTO) o).name) && localizedName.equals(((StudyParameterTO) o).localizedName) && type == ((StudyParameterTO) o).type && value.equals(((StudyParameterTO) o).value);
    }

    public int hashCode() {
        // Combines the same four fields as equals, with factor 29. Example: a new instance after
        // setType(INTEGER) gives 0, then 29*0+1 = 1, then 29, then 29*29 = 841.
        int h = value.hashCode();
        h = 29 * h + type;
        h = 29 * h + localizedName.hashCode();
        h = 29 * h + name.hashCode();
        return h;
    }

    public String toString() {
        return name + "{" + "localizedName=" + localizedName + ", " + "type=" + type + ", " + "value=" + value + "}";
    }

    protected Object cloneInternal() {
        StudyParameterTO copy = new StudyParameterTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(StudyParameterTO copy) {
        super.copySelf(copy);
        copy.name = name;
        copy.localizedName = localizedName;
        copy.type = type;
        copy.value = value;
    }

    public void readSelf(CustomInputStream in)
        throws IOException
    {
        int v = in.getProtocolVersion();
        // Protocol versions below 11 are refused with InvalidObjectException.
        if(v < 11) {
            throw new InvalidObjectException((new StringBuffer())
                .append("Unable to serialize/deserialize this class for protocol version ")
                .append(v).toString());
        }
        super.readSelf(in);
        // localizedName is on the stream only from version 23. The order localizedName, name,
        // type, value must match writeSelf.
        if (v >= 23)
            localizedName = in.readString();
        name = in.readString();
        type = in.readCompactInt();
        value = in.readString();
    }

    public void writeSelf(CustomOutputStream out)
        throws IOException
    {
        int v = out.getProtocolVersion();
        if(v < 11) {
            throw new InvalidObjectException((new StringBuffer())
                .append("Unable to serialize/deserialize this class for protocol version ")
                .append(v).toString());
        }
        super.writeSelf(out);
        if (v >= 23)
            out.writeString(localizedName);
        out.writeString(name);
        out.writeCompactInt(type);
        out.writeString(value);
    }
}
