/*
 * Describes a quote request: an instrument, a dummy string, whether minichart data is wanted, and
 * the minichart aggregation period. Reference setters reject null, and every setter calls
 * checkReadOnly. A shared read-only EMPTY backs getEmptyInstance and isEmpty. diffImpl and
 * patchImpl pass fields through Util as QuoteTO does. readSelf and writeSelf stream the fields in
 * one order that depends on the protocol version.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public final class QuotesRequestTO extends ChangeRequest implements CustomSerializable {
    /**
     * Frozen by the static block during class initialisation; isEmpty compares against this
     * instance.
     */
    public static final QuotesRequestTO EMPTY = new QuotesRequestTO();
    static {
        EMPTY.setReadOnly();
    }


    /**
     * Non-null from construction, and setDummy rejects null; equals and hashCode call its methods
     * without a null check.
     */
    private String dummy = "";

    /**
     * The instrument to request quotes for
     */
    private InstrumentTO instrument = InstrumentTO.EMPTY;

    /**
     * Mini chart aggregation period
     */
    private ChartAggregationPeriodEnum minichartAggrPeriod = ChartAggregationPeriodEnum.MIN1;

    /**
     * Do we need to add minichart information to our QuoteTO objects
     */
    private boolean requestMiniChart = false;

    public String getDummy() {
        return dummy;
    }

    public void setDummy(String dummy) {
        checkReadOnly();
        if (dummy == null) throw new NullPointerException();
        this.dummy = dummy;
    }

    public InstrumentTO getInstrument() {
        return instrument;
    }
    
    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        if (instrument == null) throw new NullPointerException();
        this.instrument = instrument;
    }

    public ChartAggregationPeriodEnum getMinichartAggrPeriod() {
        return minichartAggrPeriod;
    }
    
    public void setMinichartAggrPeriod(ChartAggregationPeriodEnum minichartAggrPeriod) {
        checkReadOnly();
        if (minichartAggrPeriod == null) throw new NullPointerException();
        this.minichartAggrPeriod = minichartAggrPeriod;
    }

    public boolean isRequestMiniChart() {
        return requestMiniChart;
    }

    public void setRequestMiniChart(boolean requestMiniChart) {
        checkReadOnly();
        this.requestMiniChart = requestMiniChart;
    }

    /**
     * True when every field that equals compares matches EMPTY: an instrument equal to
     * InstrumentTO.EMPTY, period MIN1, requestMiniChart false and a dummy equal to EMPTY's.
     */
    public boolean isEmpty() {
        return equals(EMPTY);
    }


    

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }


    protected void diffImpl(DiffableObject obj) {
        // obj is cast without a check and must be a QuotesRequestTO; patchImpl handles the same
        // three fields in the same order.
        QuotesRequestTO rhs = (QuotesRequestTO) obj;
        instrument = (InstrumentTO) Util.diff(instrument, rhs.instrument);
        minichartAggrPeriod = (ChartAggregationPeriodEnum) Util.diff(minichartAggrPeriod, rhs.minichartAggrPeriod);
        dummy = (String) Util.diff(dummy, rhs.dummy);
    }

    protected void patchImpl(DiffableObject obj) {
        QuotesRequestTO rhs = (QuotesRequestTO) obj;
        instrument = (InstrumentTO) Util.patch(instrument, rhs.instrument);
        minichartAggrPeriod = (ChartAggregationPeriodEnum) Util.patch(minichartAggrPeriod, rhs.minichartAggrPeriod);
        dummy = (String) Util.patch(dummy, rhs.dummy);
    }

    public boolean setReadOnly() {
        // Passes setReadOnly to the nested instrument only when the superclass call returns true,
        // and returns that result.
        if (super.setReadOnly()) {
            instrument.setReadOnly();
            return true;
        }
        return false;
    }

    public String toString() {
        return new StringBuffer()
        .append("QuotesRequest={")
        .append("instrument=").append(instrument).append(", ")
        .append("requestMiniChart=").append(requestMiniChart).append(", ")
        .append("minichartAggrPeriod=").append(minichartAggrPeriod).append(", ")
        .append("dummy=").append(dummy)
        .append("}\n").toString();
    }

    public boolean equals(Object o){
        // Fields are dereferenced without null checks because each reference field starts non-null
        // and its setter rejects null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuotesRequestTO that = (QuotesRequestTO) o;

        if (requestMiniChart != that.requestMiniChart) return false;
        if (!dummy.equals(that.dummy)) return false;
        if (!instrument.equals(that.instrument)) return false;
        if (!minichartAggrPeriod.equals(that.minichartAggrPeriod)) return false;

        return true;
    }

    public int hashCode(){
        // Combines the same four fields as equals with the 31 multiplier, the boolean contributing
        // 1 or 0.
        int result = dummy.hashCode();
        result = 31 * result + instrument.hashCode();
        result = 31 * result + minichartAggrPeriod.hashCode();
        result = 31 * result + (requestMiniChart ? 1 : 0);
        return result;
    }

    protected Object cloneInternal() {
        // The clone receives references through copySelf, so it holds the same instrument object
        // as this request.
        QuotesRequestTO obj = new QuotesRequestTO();
        copySelf(obj);
        return obj;
    }

    protected void copySelf(QuotesRequestTO obj) {
        super.copySelf(obj);
        obj.dummy = dummy;
        obj.instrument = instrument;
        obj.minichartAggrPeriod = minichartAggrPeriod;
        obj.requestMiniChart = requestMiniChart;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // dummy appears from version 2 and both minichart fields from version 34. The order dummy,
        // instrument, aggregation period, flag must match writeSelf. A skipped field keeps its
        // current value, so at version 20 requestMiniChart stays as it was.
        int protocolVersion = in.getProtocolVersion();
        super.readSelf(in);
        if (protocolVersion >= 2) {
            dummy = in.readString();
        }
        instrument = (InstrumentTO) in.readCustomSerializable();
        if (protocolVersion >= 34) {
            minichartAggrPeriod = (ChartAggregationPeriodEnum) in.readCustomSerializable();
        }
        if (protocolVersion >= 34) {
            requestMiniChart = in.readBoolean();
        }
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        // Same order and thresholds as readSelf; at version 1 only the superclass state and the
        // instrument are written.
        int protocolVersion = out.getProtocolVersion();
        super.writeSelf(out);
        if (protocolVersion >= 2) {
            out.writeString(dummy);
        }
        out.writeCustomSerializable(instrument);
        if (protocolVersion >= 34) {
            out.writeCustomSerializable(minichartAggrPeriod);
        }
        if (protocolVersion >= 34) {
            out.writeBoolean(requestMiniChart);
        }
    }

}
