/*
 * Describes a chart request by an instrument and a list of aggregation periods, with support for
 * diffing against a base, patching, freezing and versioned serialization. Each setter first calls
 * checkReadOnly and refuses null. Both fields start at shared empty instances. On the wire the
 * period list comes before the instrument, and both readSelf and writeSelf refuse protocols below
 * 38.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class QuoteDetailsChartRequestTO extends ChangeRequest implements CustomSerializable {
    /**
     * Frozen shared default; QuoteDetailsChartResponseTO starts its request field at this
     * instance.
     */
    public static final QuoteDetailsChartRequestTO EMPTY = new QuoteDetailsChartRequestTO();
    static {
        EMPTY.setReadOnly();
    }

    private InstrumentTO instrument = InstrumentTO.EMPTY;
    private ListTO aggPeriods = ListTO.EMPTY;

    public InstrumentTO getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        if (instrument == null)
            throw new NullPointerException();
        this.instrument = instrument;
    }

    public ListTO getAggPeriods() {
        return aggPeriods;
    }

    public void setAggPeriods(ListTO aggPeriods) {
        checkReadOnly();
        if (aggPeriods == null)
            throw new NullPointerException();
        this.aggPeriods = aggPeriods;
    }

    /**
     * Only the instrument decides emptiness, so a request with periods but with the empty
     * instrument still counts as empty.
     */
    public boolean isEmpty() {
        return instrument.equals(InstrumentTO.EMPTY);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject _base) {
        QuoteDetailsChartRequestTO base = (QuoteDetailsChartRequestTO)_base;

        // Each field is replaced by what Util.diff returns when given the current value and the
        // base's value.
        instrument = (InstrumentTO) Util.diff(instrument, base.instrument);
        aggPeriods = (ListTO) Util.diff(aggPeriods, base.aggPeriods);
    }

    protected void patchImpl(DiffableObject _base) {
        QuoteDetailsChartRequestTO base = (QuoteDetailsChartRequestTO)_base;

        instrument = (InstrumentTO) Util.patch(instrument, base.instrument);
        aggPeriods = (ListTO) Util.patch(aggPeriods, base.aggPeriods);
    }

    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            // Freezing reaches the instrument and the period list only when the superclass call
            // reports a change.
            instrument.setReadOnly();
            aggPeriods.setReadOnly();
            return true;
        }

        return false;
    }

    public boolean equals(Object _that) {
        if (this == _that)
            return true;

        if (_that instanceof QuoteDetailsChartRequestTO) {
            QuoteDetailsChartRequestTO that = (QuoteDetailsChartRequestTO) _that;
            return instrument.equals(that.instrument) && aggPeriods.equals(that.aggPeriods);
        }

        return false;
    }


    public int hashCode() {
        // The period list hash is taken first and the instrument is folded in with multiplier 29;
        // for example, 2 and 5 give 2*29+5=63.
        int result = aggPeriods.hashCode();
        result = result * 29 + instrument.hashCode();
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(instrument).append("{");
        result.append("aggPeriods=").append(aggPeriods);
        result.append("}\n");
        return result.toString();
    }

    protected Object cloneInternal() {
        QuoteDetailsChartRequestTO result = new QuoteDetailsChartRequestTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(QuoteDetailsChartRequestTO clone) {
        super.copySelf(clone);
        // Both field objects are shared with the clone, not duplicated.
        clone.instrument = instrument;
        clone.aggPeriods = aggPeriods;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int protocol = in.getProtocolVersion();
        if (protocol < 38)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol);
        super.readSelf(in);
        // The read order, periods first and then instrument, must mirror writeSelf below, or each
        // value would be cast to the wrong type.
        aggPeriods = (ListTO) in.readCustomSerializable();
        instrument = (InstrumentTO) in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int protocol = out.getProtocolVersion();
        if (protocol < 38)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol);
        super.writeSelf(out);
        out.writeCustomSerializable(aggPeriods);
        out.writeCustomSerializable(instrument);
    }
}
