/*
 * Describes one plot of a study: a name, a localized name, a type code for the drawing style, an
 * int shift and an int color. Setters call checkReadOnly first, and the shared EMPTY instance is
 * frozen at class load. readSelf and writeSelf share one field order, with localizedName included
 * only from protocol version 23.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Class that represents single study plot.
 */
public class StudyPlotTO
    extends TransferObject
    implements CustomSerializable
{
    /**
     * Empty instance of this class.
     */
    public static final StudyPlotTO EMPTY = new StudyPlotTO();

    static {
        // Freezes the shared empty instance, so any setter called on EMPTY fails in checkReadOnly.
        EMPTY.setReadOnly();
    }

    /**
     * The plot type codes; setType accepts any int and does not check against them.
     */
    public static final int UNDEFINED = 0;
    public static final int BASELINE = 1;
    public static final int LINE = 2;
    public static final int HYSTOGRAM = 3;
    public static final int POINTS = 4;
    private String name = "";
    private String localizedName = "";
    private int type;
    /**
     * shift and color are plain ints with no range check; both start at 0.
     */
    private int shift;
    private int color;

    public StudyPlotTO() {
        type = 0;
    }

    public boolean isEmpty() {
        // Only the name decides emptiness, so a plot with a color or type set but an empty name
        // still counts as empty.
        return name.length() == 0;
    }

    /**
     * Returns plot name.
     */
    public String getName() {
        return name;
    }

    /**
     * Plot name setter.
     *
     * @param name must not be null
     */
    public void setName(String name) {
        checkReadOnly();
        if (name == null)
            throw new NullPointerException();
        this.name = name;
    }

    /**
     * Returns plot localized name.
     */
    public String getLocalizedName() {
        return localizedName;
    }

    /**
     * Plot localized name setter.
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
     * Returns plot type, one of:
     * - UNDEFINED
     * - BASELINE
     * - LINE
     * - HYSTOGRAM
     * - POINTS
     */
    public int getType() {
        return type;
    }

    /**
     * Plot type setter.
     *
     * @param type one of the plot type constants
     */
    public void setType(int type) {
        checkReadOnly();
        this.type = type;
    }

    /**
     * Returns plot color
     */
    public int getColor() {
        return color;
    }

    /**
     * Plot color setter.
     *
     * @param color plot color
     */
    public void setColor(int color) {
        checkReadOnly();
        this.color = color;
    }

    /**
     * Returns plot shift.
     */
    public int getShift() {
        return shift;
    }

    /**
     * Plot shift setter
     */ 
    public void setShift(int shift) {
        checkReadOnly();
        this.shift = shift;
    }

    public boolean equals(Object o) {
        // Compares all five fields, including type.
        return this == o || o instanceof StudyPlotTO && name.equals(((StudyPlotTO) o).name) && localizedName.equals((((StudyPlotTO) o).localizedName)) && type == ((StudyPlotTO) o).type && color == ((StudyPlotTO) o).color && shift == ((StudyPlotTO) o).shift;
    }

    public int hashCode() {
        // type is left out of the hash, so plots that differ only in type share a hash code, which
        // equals still tells apart. Example: shift 2, color 0 and empty names give 2, 58, 1682 and
        // then 48778.
        int h = shift;
        h = 29 * h + color;
        h = 29 * h + localizedName.hashCode();
        h = 29 * h + name.hashCode();
        return h;
    }

    public String toString() {
        return "StudyPlotTO{name=" + name + ", " + "localizedName=" + localizedName + ", " + "type=" + type + ", " + "shift=" + shift + ", " + "color=" + color + "}";
    }

    protected Object cloneInternal() {
        StudyPlotTO copy = new StudyPlotTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(StudyPlotTO copy) {
        super.copySelf(copy);
        copy.name = name;
        copy.localizedName = localizedName;
        copy.type = type;
        copy.color = color;
        copy.shift = shift;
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
        // The wire order is color, localizedName (from version 23 only), name, shift, type, and
        // writeSelf must match it step by step.
        color = in.readCompactInt();
        if (v >= 23) {
            localizedName = in.readString();
        }
        name = in.readString();
        shift = in.readCompactInt();
        type = in.readCompactInt();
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
        out.writeCompactInt(color);
        if (v >= 23) {
            out.writeString(localizedName);
        }
        out.writeString(name);
        out.writeCompactInt(shift);
        out.writeCompactInt(type);
    }
}
