/*
 * Holds the settings of a chart data request (instrument, aggregation period, range, studies,
 * candle count and flags) as a change request that supports cloning, diffing, patching, freezing
 * and versioned custom serialization. Setters check the read-only state before changing anything,
 * and object fields start from shared empty or default values and reject null. cloneInternal,
 * diffImpl and patchImpl each call the superclass step first and then handle this class's fields.
 * readSelf and writeSelf must read and write the same fields in the same order, gated by the same
 * protocol version thresholds.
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

public class ChartRequestTO extends ChangeRequest implements CustomSerializable {
    /**
     * Shared default instance that getEmptyInstance returns; the field defaults below make it an
     * instance whose instrument is InstrumentTO.EMPTY, so isEmpty is true for it.
     */
    public static final ChartRequestTO EMPTY = new ChartRequestTO();

    /**
     * Object fields start at empty or default values rather than null, and their setters refuse
     * null, so getters never return null unless deserialization puts one in.
     */
    private InstrumentTO instrument = InstrumentTO.EMPTY;
    private ChartAggregationPeriodEnum aggregationPeriod = ChartAggregationPeriodEnum.DAY;
    private ChartRangeEnum range = ChartRangeEnum.YEAR1;
    private StudyTO study = StudyTO.EMPTY;
    private ListTO studies = ListTO.EMPTY;
    private boolean isDynamic;
    private int candlesNumber;
    private boolean requestForesight;

    public InstrumentTO getInstrument() {
        return instrument;
    }

    /**
     * checkReadOnly runs before the null check, so a frozen request is rejected first, even when
     * the argument is null; the other setters follow the same order.
     */
    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        if (instrument == null)
            throw new NullPointerException();
        this.instrument = instrument;
    }

    public ChartAggregationPeriodEnum getAggregationPeriod() {
        return aggregationPeriod;
    }

    public void setAggregationPeriod(ChartAggregationPeriodEnum aggregationPeriod) {
        checkReadOnly();
        if (aggregationPeriod == null)
            throw new NullPointerException();
        this.aggregationPeriod = aggregationPeriod;
    }

    public ChartRangeEnum getRange() {
        return range;
    }

    public void setRange(ChartRangeEnum range) {
        checkReadOnly();
        if (range == null)
            throw new NullPointerException();
        this.range = range;
    }

    public StudyTO getStudy() {
        return study;
    }

    public void setStudy(StudyTO study) {
        checkReadOnly();
        if (study == null)
            throw new NullPointerException();
        this.study = study;
    }

    public ListTO getStudies() {
        return studies;
    }

    public void setStudies(ListTO studies) {
        checkReadOnly();
        if (studies == null)
            throw new NullPointerException();
        this.studies = studies;
    }

    public boolean isDynamic() {
        return isDynamic;
    }

    public void setDynamic(boolean isDynamic) {
        checkReadOnly();
        this.isDynamic = isDynamic;
    }

    public int getCandlesNumber() {
        return candlesNumber;
    }

    public void setCandlesNumber(int candlesNumber) {
        checkReadOnly();
        this.candlesNumber = candlesNumber;
    }

    public boolean isRequestForesight() {
        return requestForesight;
    }

    public void setRequestForesight(boolean requestForesight) {
        checkReadOnly();
        this.requestForesight = requestForesight;
    }

    @Override
    public boolean isEmpty() {
        // Only the instrument decides emptiness: a request with studies or a range set but no
        // instrument still counts as empty.
        return instrument.equals(InstrumentTO.EMPTY);
    }

    @Override
    public String toString() {
        // The id comes from the superclass and leads the text, followed by each field in braces.
        return id + "{" +
                "instrument=" + instrument + ", " +
                "isDunamic=" + isDynamic + ", " +
                "isRequestForesight=" + requestForesight + ", " +
                "aggregationPeriod=" + aggregationPeriod + ", " +
                "range=" + range + ", " +
                "candlesNumber=" + candlesNumber + ", " +
                "studies=" + studies + ", " +
                "study=" + study + "}";
    }

    @Override
    protected Object cloneInternal() {
        ChartRequestTO new_to = new ChartRequestTO();
        // copySelf fills the new instance; without it the clone would keep only the defaults from
        // the field initializers.
        copySelf(new_to);
        return new_to;
    }

    /**
     * Runs the superclass copy first and then copies references, so the clone shares the same
     * instrument, study and studies objects as the source.
     */
    protected void copySelf(ChartRequestTO newTO) {
        super.copySelf(newTO);
        newTO.instrument = instrument;
        newTO.aggregationPeriod = aggregationPeriod;
        newTO.range = range;
        newTO.study = study;
        newTO.studies = studies;
        newTO.isDynamic = isDynamic;
        newTO.candlesNumber = candlesNumber;
        newTO.requestForesight = requestForesight;
    }

    /**
     * The superclass diff runs first; then each listed field is replaced by Util.diff of this
     * value against the other request's value, and the casts expect Util.diff to return the same
     * type it was given.
     */
    protected void diffImpl(DiffableObject obj) {
        super.diffImpl(obj);
        ChartRequestTO self = this;
        ChartRequestTO other = (ChartRequestTO) obj;
        self.aggregationPeriod = (ChartAggregationPeriodEnum) Util.diff(self.aggregationPeriod, other.aggregationPeriod);
        self.candlesNumber = Util.diff(self.candlesNumber, other.candlesNumber);
        self.instrument = (InstrumentTO) Util.diff(self.instrument, other.instrument);
        self.range = (ChartRangeEnum) Util.diff(self.range, other.range);
        self.studies = (ListTO) Util.diff(self.studies, other.studies);
        self.study = (StudyTO) Util.diff(self.study, other.study);
    }

    @Override
    public boolean setReadOnly() {
        // The nested study, studies and instrument are frozen only when the superclass reports
        // that this call changed the state; a second call returns false and skips them.
        if (super.setReadOnly()) {
            this.study.setReadOnly();
            this.studies.setReadOnly();
            instrument.setReadOnly();
            return true;
        } else
            return false;
    }

    public boolean equals(Object obj) {
        boolean ans;
        if (super.equals(obj)) {
            // The cast is reached only after super.equals returns true, so it depends on that
            // check rejecting objects of another type.
            ChartRequestTO other = (ChartRequestTO) obj;
            // Each object field is compared null-safely, and the two booleans and candlesNumber
            // are compared by value.
            ans = (aggregationPeriod != null ? aggregationPeriod.equals(other.aggregationPeriod) : other.aggregationPeriod == null) &&
                    candlesNumber == other.candlesNumber &&
                    (instrument != null ? instrument.equals(other.instrument) : other.instrument == null) &&
                    isDynamic == other.isDynamic &&
                    (range != null ? range.equals(other.range) : other.range == null) &&
                    requestForesight == other.requestForesight &&
                    (studies != null ? studies.equals(other.studies) : other.studies == null) &&
                    (study != null ? study.equals(other.study) : other.study == null);
        } else
            ans = false;

        return ans;
    }

    public int hashCode() {
        // Standard 31-multiplier chain in a fixed field order; booleans add 1 or 0. With every
        // earlier term zero and candlesNumber 5, the value after that step is 5, and each later
        // step multiplies it by 31 before adding.
        int ans = 0;
        ans = ans * 31 + super.hashCode();
        ans = ans * 31 + (aggregationPeriod != null ? aggregationPeriod.hashCode() : 0);
        ans = ans * 31 + candlesNumber;
        ans = ans * 31 + (instrument != null ? instrument.hashCode() : 0);
        ans = ans * 31 + (isDynamic ? 1 : 0);
        ans = ans * 31 + (range != null ? range.hashCode() : 0);
        ans = ans * 31 + (requestForesight ? 1 : 0);
        ans = ans * 31 + (studies != null ? studies.hashCode() : 0);
        ans = ans * 31 + (study != null ? study.hashCode() : 0);
        return ans;
    }

    @Override
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Mirrors diffImpl: after the superclass patch, each listed field takes the result of
     * Util.patch of its current value with the other request's value.
     */
    protected void patchImpl(DiffableObject obj) {
        super.patchImpl(obj);
        ChartRequestTO self = this;
        ChartRequestTO other = (ChartRequestTO) obj;
        self.aggregationPeriod = (ChartAggregationPeriodEnum) Util.patch(self.aggregationPeriod, other.aggregationPeriod);
        self.candlesNumber = Util.patch(self.candlesNumber, other.candlesNumber);
        self.instrument = (InstrumentTO) Util.patch(self.instrument, other.instrument);
        self.range = (ChartRangeEnum) Util.patch(self.range, other.range);
        self.studies = (ListTO) Util.patch(self.studies, other.studies);
        self.study = (StudyTO) Util.patch(self.study, other.study);
    }

    // -------------------- Custom serialization --------------------

    public void readSelf(CustomInputStream in) throws IOException {
        // Versions below 11 are refused. Fields added later are read only from their version on:
        // for version 40, candlesNumber (43) and requestForesight (51) are skipped and keep 0 and
        // false, while studies (35) is read.
        int version = in.getProtocolVersion();
        if (version < 11) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.readSelf(in);
        // This order must match writeSelf field for field, or every later value would be read from
        // the wrong bytes.
        this.aggregationPeriod = (ChartAggregationPeriodEnum) in.readCustomSerializable();
        if (version >= 43) {
            this.candlesNumber = in.readCompactInt();
        }
        this.instrument = (InstrumentTO) in.readCustomSerializable();
        this.isDynamic = in.readBoolean();
        this.range = (ChartRangeEnum) in.readCustomSerializable();
        if (version >= 51) {
            this.requestForesight = in.readBoolean();
        }
        if (version >= 35) {
            this.studies = (ListTO) in.readCustomSerializable();
        }
        this.study = (StudyTO) in.readCustomSerializable();
    }

    /**
     * Writes exactly the sequence readSelf expects for the same protocol version, skipping
     * candlesNumber below 43, studies below 35 and requestForesight below 51.
     */
    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 11) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.writeSelf(out);
        out.writeCustomSerializable(this.aggregationPeriod);
        if (version >= 43) {
            // Written in compact form, and readSelf reads it back with readCompactInt to match.
            out.writeCompactInt(candlesNumber);
        }
        out.writeCustomSerializable(this.instrument);
        out.writeBoolean(isDynamic);
        out.writeCustomSerializable(this.range);
        if (version >= 51) {
            out.writeBoolean(requestForesight);
        }
        if (version >= 35) {
            out.writeCustomSerializable(this.studies);
        }
        out.writeCustomSerializable(this.study);
    }
}
