/*
 * Describes the allowed range of one study parameter. Its type code selects RANGE, RANGE_STEP or
 * ENUM. Each range carries the bounds, the step and a delimited value string as plain text, plus a
 * StudyParameterTO value. Setters call checkReadOnly first, and setReadOnly also freezes the value
 * object. readSelf and writeSelf must keep the same field order, with localizedName present only
 * from protocol version 23.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Study parameter range class.
 */
public class StudyParameterRangeTO
    extends TransferObject
    implements CustomSerializable
{
    /**
     * These type codes are stored as plain ints; setType does not check that a value is one of
     * them.
     */
    public static final int RANGE = 0;
    public static final int RANGE_STEP = 1;
    public static final char DELIMITER = 47;
    public static final int ENUM = 2;
    private String name = "";
    private String localizedName = "";
    private int type;
    /**
     * Defaults to the read-only StudyParameterTO.EMPTY, so callers must pass a fresh
     * StudyParameterTO to setValue before they can edit the value's fields.
     */
    private StudyParameterTO value;
    private String from;
    private String till;
    private String step;
    private String delimitedValues;

    public StudyParameterRangeTO() {
        // A new range defaults to type 2, the ENUM code, with every string field empty.
        type = 2;
        value = StudyParameterTO.EMPTY;
        from = "";
        till = "";
        step = "";
        delimitedValues = "";
    }

    /**
     * Returns parameter name.
     */
    public String getName() {
        return name;
    }

    /**
     * Parameter name setter.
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
     * Returns parameter localized name.
     */
    public String getLocalizedName() {
        return localizedName;
    }

    /**
     * Parameter localized name setter.
     *
     * @param localizedName must be not null
     */
    public void setLocalizedName(String localizedName) {
        checkReadOnly();
        if (localizedName == null)
            throw new NullPointerException();
        this.localizedName = localizedName;
    }

    /**
     * Returns parameter type.
     */
    public int getType() {
        return type;
    }

    /**
     * Parameter type setter.
     */
    public void setType(int type) {
        checkReadOnly();
        // Any int is accepted, including values that match none of the type constants.
        this.type = type;
    }

    /**
     * Returns parameter value
     */
    public StudyParameterTO getValue() {
        return value;
    }

    /**
     * Parameters value setter
     *
     * @param value must not be null
     */
    public void setValue(StudyParameterTO value) {
        checkReadOnly();
        if (value == null)
            throw new NullPointerException();
        this.value = value;
    }

    /**
     * Returns parameter from value, that is lower limit for parameter range
     */
    public String getFrom() {
        return from;
    }

    /**
     * Parameters from value setter
     *
     * @param from must not be null
     */
    public void setFrom(String from) {
        checkReadOnly();
        if (from == null)
            throw new NullPointerException();
        this.from = from;
    }

    /**
     * Returns parameter till value, that is the upper limit for parameter range
     */
    public String getTill() {
        return till;
    }

    /**
     * Parameters till value setter
     *
     * @param till must not be null
     */
    public void setTill(String till) {
        checkReadOnly();
        if (till == null)
            throw new NullPointerException();
        this.till = till;
    }

    /**
     * Returns parameter step
     */
    public String getStep() {
        return step;
    }

    /**
     * Parameters step setter
     *
     * @param step must not be null
     */
    public void setStep(String step) {
        checkReadOnly();
        if (step == null)
            throw new NullPointerException();
        this.step = step;
    }

    /**
     * Returns delimited list of values composing an enum parameter range
     */
    public String getDelimitedValues() {
        return delimitedValues;
    }

    /**
     * Delimited values setter
     *
     * @param delimitedValues must not be null
     */
    public void setDelimitedValues(String delimitedValues) {
        checkReadOnly();
        if (delimitedValues == null)
            throw new NullPointerException();
        this.delimitedValues = delimitedValues;
    }

    /**
     * Value is frozen only when super.setReadOnly() returns true.
     * The result is that of super.setReadOnly(), whatever value.setReadOnly() returns.
     */
    public boolean setReadOnly() {
        boolean result = super.setReadOnly();
        if (result)
            value.setReadOnly();
        return result;
    }

    public boolean equals(Object o) {
        boolean result = false;
        // Requires the exact same runtime class, so an instance of a subclass never equals an
        // instance of this class.
        if (this == o)
            result = true;
        else if (o == null || getClass() != o.getClass())
            result = false;
        else {
            StudyParameterRangeTO that = (StudyParameterRangeTO) o;

            // Compares all eight fields, the cheap int type first, and stops at the first
            // mismatch.
            if (type != that.type)
                result = false;
            else if (!delimitedValues.equals(that.delimitedValues))
                result = false;
            else if (!from.equals(that.from))
                result = false;
            else if (!name.equals(that.name))
                result = false;
            else if (!localizedName.equals(that.localizedName))
                result = false;
            else if (!step.equals(that.step))
                result = false;
            else if (!till.equals(that.till))
                result = false;
            else if (!value.equals(that.value))
                result = false;
            else
                result = true;
        }
        return result;
    }

    public int hashCode() {
        // Each of the eight fields is folded in with factor 31, and int overflow wraps. Example: a
        // new instance has empty strings (hash 0), type 2 and StudyParameterTO.EMPTY, which hashes
        // to 0. That gives 0, 0, 2, 62, 1922, 59582, 1847042 and finally 57258302.
        int result = 0;
        result = name.hashCode();
        result = result * 31 + localizedName.hashCode();
        result = result * 31 + type;
        result = result * 31 + value.hashCode();
        result = result * 31 + from.hashCode();
        result = result * 31 + till.hashCode();
        result = result * 31 + step.hashCode();
        result = result * 31 + delimitedValues.hashCode();
        return result;
    }

    public String toString() {
        // The trailing newline puts each range on its own line when several are printed one after
        // another.
        return name + "{" + "localizedName=" + localizedName + ", " + "type=" + type + ", " + "from=" + from + ", " + "till=" + till + ", " + "step=" + step + ", " + "delimitedValues=" + delimitedValues + ", " + "value=" + value + "}\n";
    }

    protected Object cloneInternal() {
        StudyParameterRangeTO copy = new StudyParameterRangeTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(StudyParameterRangeTO copy) {
        super.copySelf(copy);
        copy.name = name;
        copy.localizedName = localizedName;
        copy.type = type;
        // The copy refers to the same StudyParameterTO object, not a clone of it.
        copy.value = value;
        copy.from = from;
        copy.till = till;
        copy.step = step;
        copy.delimitedValues = delimitedValues;
    }

    public void readSelf(CustomInputStream in)
            throws IOException
    {
        int v = in.getProtocolVersion();
        // Protocol versions below 11 are refused with InvalidObjectException.
        if (v < 11) {
            throw new InvalidObjectException((new StringBuffer()).append("Unable to serialize/deserialize this class for protocol version ").append(v).toString());
        }
        super.readSelf(in);
        // This field order is the wire format and must match writeSelf step by step; reordering
        // either side makes every later field read the wrong data.
        delimitedValues = in.readString();
        from = in.readString();
        // localizedName is on the stream only from version 23; on older streams it keeps its
        // current value.
        if (v >= 23) {
            localizedName = in.readString();
        }
        name = in.readString();
        step = in.readString();
        till = in.readString();
        type = in.readCompactInt();
        // The nested value is read as a whole object and cast, so the stream must hold a
        // StudyParameterTO at this position.
        value = (StudyParameterTO)in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out)
            throws IOException
    {
        int v = out.getProtocolVersion();
        if (v < 11) {
            throw new InvalidObjectException((new StringBuffer()).append("Unable to serialize/deserialize this class for protocol version ").append(v).toString());
        }
        super.writeSelf(out);
        out.writeString(delimitedValues);
        out.writeString(from);
        if (v >= 23) {
            out.writeString(localizedName);
        }
        out.writeString(name);
        out.writeString(step);
        out.writeString(till);
        out.writeCompactInt(type);
        out.writeCustomSerializable(value);
    }
}
