/*
 * Holds a pair of plot indices and two int colors, with UNDEFINED_PLOT (-1) marking a plot not yet
 * chosen. The object counts as empty while either plot is undefined, which is why setPlots assigns
 * both together. Every setter calls checkReadOnly, with setColors going through the two
 * single-color setters. The shared frozen EMPTY starts with both plots undefined and both colors
 * 0. Copying, equality and hashing cover all four fields, and serialization needs protocol version
 * 11 or later.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;
import java.io.InvalidObjectException;

public class StudyCloudTO extends TransferObject implements CustomSerializable {

    // ========== Constants ==========

    public static final int UNDEFINED_PLOT = -1;

    // ========== Instance Fields ==========

    private int upper_plot = UNDEFINED_PLOT;

    /**
     * Like upper_plot, this starts as UNDEFINED_PLOT, so a new object stays empty until setPlots
     * is called.
     */
    private int lower_plot = UNDEFINED_PLOT;

    /**
     * Colors start at 0 and are not range-checked; isEmpty ignores them.
     */
    private int positive_color;

    private int negative_color;

    // ========== Empty Instance ==========

    public static final StudyCloudTO EMPTY = new StudyCloudTO();
    static {
        EMPTY.setReadOnly();
    }

    // ========== Public Instance Methods ==========

    public boolean isEmpty() {
        // Either plot alone being -1 is enough: plots (3, -1) still give true.
        return upper_plot == UNDEFINED_PLOT || lower_plot == UNDEFINED_PLOT;
    }

    public int getUpperPlot() {
        return upper_plot;
    }

    public int getLowerPlot() {
        return lower_plot;
    }

    public void setPlots(int upper_plot, int lower_plot) {
        checkReadOnly();
        this.upper_plot = upper_plot;
        this.lower_plot = lower_plot;
    }

    public int getPositiveColor() {
        return positive_color;
    }

    public void setPositiveColor(int positive_color) {
        checkReadOnly();
        this.positive_color = positive_color;
    }

    public int getNegativeColor() {
        return negative_color;
    }

    public void setNegativeColor(int negative_color) {
        checkReadOnly();
        this.negative_color = negative_color;
    }

    public void setColors(int positive_color, int negative_color) {
        // Delegates so that each color passes through its own checkReadOnly call.
        setPositiveColor(positive_color);
        setNegativeColor(negative_color);
    }

    // ========== equals/hashCode/toString Support ==========

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof StudyCloudTO))
            return false;
        StudyCloudTO that = (StudyCloudTO) obj;
        return this.upper_plot == that.upper_plot && this.lower_plot == that.lower_plot
                && this.positive_color == that.positive_color && this.negative_color == that.negative_color;
    }

    public int hashCode() {
        // Folds the fields with multiplier 29, starting from negative_color: negative 1, positive
        // 2, lower 3 and upper 4 give 1, then 31, then 902, then 902*29+4 = 26162.
        int hashCode = negative_color;
        hashCode = 29 * hashCode + positive_color;
        hashCode = 29 * hashCode + lower_plot;
        hashCode = 29 * hashCode + upper_plot;
        return hashCode;
    }

    public String toString() {
        return "StudyCloudTO{upper_plot=" + upper_plot + ", lower_plot=" + lower_plot + ", positive_color="
                + positive_color + ", negative_color=" + negative_color + "}";
    }

    // ========== TransferObject: Cloning Support ==========

    protected Object cloneInternal() {
        StudyCloudTO result = new StudyCloudTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(StudyCloudTO that) {
        super.copySelf(that);
        // Copies plain ints after the superclass state, so later setter calls on either object
        // leave the other unchanged.
        that.upper_plot = this.upper_plot;
        that.lower_plot = this.lower_plot;
        that.positive_color = this.positive_color;
        that.negative_color = this.negative_color;
    }

    // ========== CustomSerializable Support ==========

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        // Versions below 11 throw InvalidObjectException before reading; writeSelf repeats the
        // check.
        if (version < 11)
            throw new InvalidObjectException(
                    "Unable to serialize/deserialize this class for protocol version " + version);

        super.readSelf(in);
        // The read order lower_plot, negative_color, positive_color, upper_plot must match
        // writeSelf exactly.
        lower_plot = in.readCompactInt();
        negative_color = in.readCompactInt();
        positive_color = in.readCompactInt();
        upper_plot = in.readCompactInt();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 11)
            throw new InvalidObjectException(
                    "Unable to serialize/deserialize this class for protocol version " + version);

        super.writeSelf(out);
        out.writeCompactInt(lower_plot);
        out.writeCompactInt(negative_color);
        out.writeCompactInt(positive_color);
        out.writeCompactInt(upper_plot);
    }
}
