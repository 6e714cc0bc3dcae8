/*
 * Holds the data for a price chart as two parallel integer lists, closing prices and timestamps,
 * in an object that can be compared, diffed against a base, frozen and serialized. Setters and the
 * change methods first call checkReadOnly, and setReadOnly freezes both lists once the object
 * itself becomes frozen. Serialization writes close and then timestamps, and readSelf must read
 * them back in that order. Both directions refuse any protocol version below 38.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.gftmob.api.util.ToStringHelper;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.IntListTO;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Chart prices and timestamps
 */
public class QuoteDetailsChartDataTO extends DiffableObject implements CustomSerializable {
    /**
     * Shared frozen default that getEmptyInstance returns; the fields of a new instance also start
     * at the shared IntListTO.EMPTY.
     */
    public static final QuoteDetailsChartDataTO EMPTY = new QuoteDetailsChartDataTO();
    static {
        EMPTY.setReadOnly();
    }

    private IntListTO close = IntListTO.EMPTY;
    private IntListTO timestamps = IntListTO.EMPTY;

    public IntListTO getClosePrices() {
        return close;
    }

    public void setClosePrices(IntListTO prices) {
        checkReadOnly();
        if (prices == null)
            throw new NullPointerException();
        close = prices;
    }

    /**
     * Puts the list returned by close.change() back into the field, so the caller and this object
     * hold the same list and edits to it are kept here.
     */
    public IntListTO changeClosePrices() {
        checkReadOnly();
        close = (IntListTO) close.change();
        return close;
    }

    public IntListTO getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(IntListTO timestamp) {
        checkReadOnly();
        if (timestamp == null)
            throw new NullPointerException();
        this.timestamps = timestamp;
    }

    public IntListTO changeTimestamps() {
        checkReadOnly();
        timestamps = (IntListTO) timestamps.change();
        return timestamps;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Unlike the request and response classes in this package, which use instanceof, equality
        // here requires the exact same runtime class, so a subclass instance never equals a plain
        // one.
        if (o == null || getClass() != o.getClass())
            return false;
        QuoteDetailsChartDataTO that = (QuoteDetailsChartDataTO) o;
        if (!close.equals(that.close))
            return false;
        if (!timestamps.equals(that.timestamps))
            return false;
        return true;
    }

    public int hashCode() {
        int result;
        // With multiplier 31, hashes 3 for close and 5 for timestamps give 31*3+5=98.
        result = close.hashCode();
        result = 31 * result + timestamps.hashCode();
        return result;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject otherBase) {
        QuoteDetailsChartDataTO that = (QuoteDetailsChartDataTO)otherBase;
        close = (IntListTO) Util.diff(close, that.close);
        timestamps = (IntListTO) Util.diff(timestamps, that.timestamps);
    }

    protected void patchImpl(DiffableObject otherBase) {
        QuoteDetailsChartDataTO that = (QuoteDetailsChartDataTO)otherBase;
        close = (IntListTO) Util.patch(close, that.close);
        timestamps = (IntListTO) Util.patch(timestamps, that.timestamps);
    }

    /**
     * Lists are rendered through ToStringHelper.intListToString rather than their own toString.
     */
    public String toString() {
        return "QBCD{" +
                "closes=" + ToStringHelper.intListToString(close) +
                ", timestamps=" + ToStringHelper.intListToString(timestamps) +
                '}';
    }

    protected Object cloneInternal() {
        QuoteDetailsChartDataTO result = new QuoteDetailsChartDataTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(QuoteDetailsChartDataTO clone) {
        super.copySelf(clone);
        // The clone shares both list objects with the source rather than copying them.
        clone.close = close;
        clone.timestamps = timestamps;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int protocol = in.getProtocolVersion();
        // A stream at protocol 37 or lower gets an InvalidObjectException before any bytes are
        // consumed, and writeSelf applies the same cutoff.
        if (protocol < 38)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol);
        super.readSelf(in);
        close = (IntListTO) in.readCustomSerializable();
        timestamps = (IntListTO) in.readCustomSerializable();
    }

    public boolean setReadOnly() {
        // The lists are frozen only when this call froze the object itself.
        if (super.setReadOnly()) {
            close.setReadOnly();
            timestamps.setReadOnly();
            return true;
        }

        return false;
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int protocol = out.getProtocolVersion();
        if (protocol < 38)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol);
        super.writeSelf(out);
        out.writeCustomSerializable(close);
        out.writeCustomSerializable(timestamps);
    }

}
