/*
 * Holds one chart reply: the request it answers, an error text, the instrument and study, parallel
 * open/high/low/close/volume/timestamp series, per-study value series and foresight series, all as
 * change-tracked transfer objects. Every field starts at a shared EMPTY instance and setters
 * reject null, so no reference field is null after construction or a setter. Mutators call
 * checkReadOnly first, and the change* methods swap a field for the object its change() returns.
 * setReadOnly freezes the whole graph. diffImpl/patchImpl and readSelf/writeSelf walk the same
 * fields, and readSelf must read them in the order writeSelf writes them.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.gftmob.api.util.ToStringHelper;
import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.IntListTO;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * The series are kept as separate lists, and validate checks that they line up by index.
 */
public class ChartResponseTO extends UpdateResponse implements CustomSerializable {
    /**
     * Shared blank instance, frozen in the static block below; getEmptyInstance hands it out, so
     * it must never be modified.
     */
    public static final ChartResponseTO EMPTY = new ChartResponseTO();

    static {
        EMPTY.setReadOnly();
    }

    /**
     * Scale kinds for study values; getStudyScale in this class returns only SCALE_UNDEFINED.
     */
    public static final int SCALE_UNDEFINED = 0;
    public static final int SCALE_PRICE = 1;
    public static final int SCALE_VOLUME = 2;
    public static final int SCALE_ZERO_BASED = 3;
    public static final int SCALE_PERCENT = 4;
    public static final int SCALE_ARBITRARY = 5;

    /**
     * True while the instrument still equals InstrumentTO.EMPTY, whatever the other fields hold.
     */
    public boolean isEmpty() {
        return instrument.equals(InstrumentTO.EMPTY);
    }

    // -- fields ------------------------------------------------------------
    // equals, hashCode, toString, diff, patch - MUST be line-by-line updated
    // when this class is modified
    private ChartRequestTO request = ChartRequestTO.EMPTY;
    /**
     * An empty string means no error, as hasError tests by length.
     */
    private String error = "";
    private InstrumentTO instrument = InstrumentTO.EMPTY;
    private StudyTO study = StudyTO.EMPTY;
    private ListTO studies = ListTO.EMPTY;
    private IntListTO timestamp = IntListTO.EMPTY;
    private IntListTO open = IntListTO.EMPTY;
    private IntListTO high = IntListTO.EMPTY;
    private IntListTO low = IntListTO.EMPTY;
    private IntListTO close = IntListTO.EMPTY;
    private IntListTO volume = IntListTO.EMPTY;
    /**
     * Each element is read back as an IntListTO, one series per study, and validate requires each
     * to match the open-series length.
     */
    private ListTO study_values = ListTO.EMPTY;
    /**
     * Elements are ListTO values, one per study; validate does not check their lengths.
     */
    private ListTO multiStudyValues = ListTO.EMPTY;
    private IntListTO foresightTimestamp = IntListTO.EMPTY;
    private IntListTO foresightValue = IntListTO.EMPTY;

    /**
     * Returns the same object as getRequest, typed as the generic ChangeRequest.
     */
    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChartRequestTO getRequest() {
        return request;
    }

    /**
     * The field is reassigned to what change() returns, so the object the caller edits is the one
     * this response keeps.
     */
    public ChangeRequest changeRequest() {
        checkReadOnly();
        return request = (ChartRequestTO)request.change();
    }

    public void setRequest(ChartRequestTO request) {
        checkReadOnly();
        if (request == null)
            throw new NullPointerException();
        this.request = request;
    }

    public boolean hasError() {
        return error.length() != 0;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        checkReadOnly();
        if (error == null)
            throw new NullPointerException();
        this.error = error;
    }

    public InstrumentTO getInstrument() {
        return instrument;
    }

    public InstrumentTO changeInstrument() {
        checkReadOnly();
        return instrument = (InstrumentTO)instrument.change();
    }

    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        if (instrument == null)
            throw new NullPointerException();
        this.instrument = instrument;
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

    /**
     * Throws rather than guessing a length when the series disagree; for example, open, high, low,
     * close, volume and timestamp of 20 entries each with no study series gives 20.
     */
    public int getDataLength() {
        if (!validate())
            throw new IllegalStateException("Validation failed: lengths of data lists are not equal, or plots count inconsistent");

        return open.size();
    }

    public IntListTO getOpenPrices() {
        return open;
    }

    public void setOpenPrices(IntListTO prices) {
        checkReadOnly();
        if (prices == null)
            throw new NullPointerException();
        this.open = prices;
    }

    public IntListTO changeOpenPrices() {
        checkReadOnly();
        return open = (IntListTO)open.change();
    }

    public IntListTO getHighPrices() {
        return high;
    }

    public void setHighPrices(IntListTO prices) {
        checkReadOnly();
        if (prices == null)
            throw new NullPointerException();
        this.high = prices;
    }

    public IntListTO changeHighPrices() {
        checkReadOnly();
        return high = (IntListTO)high.change();
    }

    public IntListTO getLowPrices() {
        return low;
    }

    public void setLowPrices(IntListTO prices) {
        checkReadOnly();
        if (prices == null)
            throw new NullPointerException();
        this.low = prices;
    }

    public IntListTO changeLowPrices() {
        checkReadOnly();
        return low = (IntListTO)low.change();
    }

    public IntListTO getClosePrices() {
        return close;
    }

    public void setClosePrices(IntListTO prices) {
        checkReadOnly();
        if (prices == null)
            throw new NullPointerException();
        this.close = prices;
    }

    public IntListTO changeClosePrices() {
        checkReadOnly();
        return close = (IntListTO)close.change();
    }

    public IntListTO getVolumes() {
        return volume;
    }

    public void setVolumes(IntListTO volume) {
        checkReadOnly();
        if (volume == null)
            throw new NullPointerException();
        this.volume = volume;
    }

    public IntListTO changeVolumes() {
        checkReadOnly();
        return volume = (IntListTO)volume.change();
    }

    public IntListTO getTimestamps() {
        return timestamp;
    }

    public void setTimestamps(IntListTO timestamp) {
        checkReadOnly();
        if (timestamp == null)
            throw new NullPointerException();
        this.timestamp = timestamp;
    }

    public IntListTO changeTimestamps() {
        checkReadOnly();
        return timestamp = (IntListTO)timestamp.change();
    }

    /**
     * Throws ClassCastException if the element at index is not an IntListTO.
     */
    public IntListTO getStudyValues(int index) {
        return (IntListTO)study_values.get(index);
    }

    /**
     * The outer list is passed through change() first, so the nested edit via changeAt goes into
     * the list this object holds.
     */
    public IntListTO changeStudyValues(int index) {
        checkReadOnly();
        study_values = (ListTO)study_values.change();
        return (IntListTO)study_values.changeAt(index);
    }

    /**
     * Appends one study series; its length should equal the open series for validate to pass.
     */
    public void addStudyValues(IntListTO values) {
        checkReadOnly();
        if (values == null)
            throw new NullPointerException();
        study_values = (ListTO)study_values.change();
        study_values.add(values);
    }

    public int getStudyScale() {
        return SCALE_UNDEFINED;
    }

    public ListTO getStudiesValues() {
        return multiStudyValues;
    }

    /**
     * Overload for multi-study data: takes a ListTO and appends it to multiStudyValues, not to
     * study_values, and does not reject null.
     */
    public void addStudyValues(ListTO values) {
        checkReadOnly();
        multiStudyValues = (ListTO)multiStudyValues.change();
        multiStudyValues.add(values);
    }

    public ListTO getStudyValuesAtStudy(int study) {
        return (ListTO)multiStudyValues.get(study);
    }

    /**
     * Same two-step pattern as changeStudyValues, applied to multiStudyValues.
     */
    public ListTO changeStudyValuesAtStudy(int index) {
        checkReadOnly();
        multiStudyValues = (ListTO)multiStudyValues.change();
        return (ListTO)multiStudyValues.changeAt(index);
    }

    public ListTO changeStudiesValues()  {
        checkReadOnly();
        multiStudyValues = (ListTO)multiStudyValues.change();
        return multiStudyValues;
    }

    public IntListTO getForesightTimestamp() {
        return foresightTimestamp;
    }

    public void setForesightTimestamp(IntListTO foresightTimestamp) {
        checkReadOnly();
        // checkIfNull is used here in place of the explicit NullPointerException checks of the
        // older setters.
        checkIfNull(foresightTimestamp);
        this.foresightTimestamp = foresightTimestamp;
    }

    public IntListTO getForesightValue() {
        return foresightValue;
    }

    public void setForesightValue(IntListTO foresightValue) {
        checkReadOnly();
        checkIfNull(foresightValue);
        this.foresightValue = foresightValue;
    }

    /**
     * The open length is the reference. Example: open, high, low, close and volume with 30 entries
     * but timestamp with 29 gives false at once. All six at 30 with study series of 30 and 28
     * gives false at the second series. All lists empty gives true. Foresight and multiStudyValues
     * are not checked.
     */
    public boolean validate() {
        int len = open.size();
        boolean valid = true;

        if (len != high.size() ||
                len != low.size() ||
                len != close.size() ||
                len != volume.size() ||
                len != timestamp.size())
            valid = false;

        // The valid condition stops the loop at the first mismatch, so one short series makes the
        // result false.
        for (int i = 0; valid && i < study_values.size(); i++) {
            if (len == getStudyValues(i).size())
                valid = true;
            else
                valid = false;
        }

        return valid;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass equality means a subclass instance never equals a ChartResponseTO.
        if (o == null || getClass() != o.getClass())
            return false;

        ChartResponseTO that = (ChartResponseTO)o;

        if (!close.equals(that.close))
            return false;
        if (!error.equals(that.error))
            return false;
        if (!high.equals(that.high))
            return false;
        if (!instrument.equals(that.instrument))
            return false;
        if (!low.equals(that.low))
            return false;
        if (!open.equals(that.open))
            return false;
        if (!request.equals(that.request))
            return false;
        if (!studies.equals(that.studies))
            return false;
        if (!study.equals(that.study))
            return false;
        if (!study_values.equals(that.study_values))
            return false;
        if (!multiStudyValues.equals(that.multiStudyValues))
            return false;
        if (!timestamp.equals(that.timestamp))
            return false;
        if (!volume.equals(that.volume))
            return false;
        if (!foresightTimestamp.equals(that.foresightTimestamp))
            return false;
        if (!foresightValue.equals(that.foresightValue))
            return false;

        return true;
    }

    /**
     * Uses the same fifteen fields as equals, combined with the usual multiply-by-31 scheme, so
     * equal objects hash equally.
     */
    public int hashCode() {
        int result;
        result = request.hashCode();
        result = 31 * result + error.hashCode();
        result = 31 * result + instrument.hashCode();
        result = 31 * result + study.hashCode();
        result = 31 * result + studies.hashCode();
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + open.hashCode();
        result = 31 * result + high.hashCode();
        result = 31 * result + low.hashCode();
        result = 31 * result + close.hashCode();
        result = 31 * result + volume.hashCode();
        result = 31 * result + study_values.hashCode();
        result = 31 * result + multiStudyValues.hashCode();
        result = 31 * result + foresightTimestamp.hashCode();
        result = 31 * result + foresightValue.hashCode();
        return result;
    }

    public String toString() {
        // st lists the size of each study series, giving ":{50, 50}" for two series of 50 entries;
        // a null element prints "null".
        String st = ":{";
                if (study_values != null) {
                    for (int i = 0; i < study_values.size(); i++) {
                        IntListTO intlist = (IntListTO)study_values.get(i);
                        if (i > 0) {
                            st = st + ", ";
                        }
                        st = st + (intlist == null ? "null" : String.valueOf(intlist.size()));
                    }
                }
                st += "}";

                // The request's own text comes first, followed by each field; the list helpers
                // format the series.
                return request + "{" +
                    "error=" + error + ", " +
                    "instrument=" + instrument + ", " +
                    "study=" +  study + ", " +
                    "studies=" + studies + ", "  +
                    "open=" + ToStringHelper.intListToString(open) + ", " +
                    "high=" + ToStringHelper.intListToString(high) + ", " +
                    "low=" + ToStringHelper.intListToString(low) + ", " +
                    "close=" + ToStringHelper.intListToString(close) + ", " +
                    "volume=" + ToStringHelper.intListToString(volume) + ", " +
                    "timestamp=" + ToStringHelper.intListToString(timestamp) + ", " +
                    "multiStudyValues=" + ToStringHelper.listTOToString(multiStudyValues) + ", " +
                    "study_values=" + ToStringHelper.listTOToString(study_values) + st + ", " +
                    "foresightTimestamp=" + ToStringHelper.intListToString(foresightTimestamp) + ", " +
                    "foresightValue=" + ToStringHelper.intListToString(foresightValue) + ", " +
                "}";
    }

    /**
     * Each field is reduced against the same field of other: the request through its own diff, the
     * rest through Util.diff. The resulting values replace this object's fields.
     */
    protected void diffImpl(DiffableObject other) {
        ChartResponseTO o = (ChartResponseTO)other;
        request = (ChartRequestTO)request.diff(o.request);
        instrument = (InstrumentTO)Util.diff(instrument, o.instrument);
        study = (StudyTO)Util.diff(study, o.study);
        studies = (ListTO)Util.diff(studies, o.studies);
        error = (String)Util.diff(error, o.error);
        open = (IntListTO)Util.diff(open, o.open);
        high = (IntListTO)Util.diff(high, o.high);
        low = (IntListTO)Util.diff(low, o.low);
        close = (IntListTO)Util.diff(close, o.close);
        volume = (IntListTO)Util.diff(volume, o.volume);
        timestamp = (IntListTO)Util.diff(timestamp, o.timestamp);
        study_values = (ListTO)Util.diff(study_values, o.study_values);
        multiStudyValues = (ListTO)Util.diff(multiStudyValues, o.multiStudyValues);
        foresightTimestamp = (IntListTO)Util.diff(foresightTimestamp, o.foresightTimestamp);
        foresightValue = (IntListTO)Util.diff(foresightValue, o.foresightValue);
    }

    /**
     * The request is patched in place and keeps its reference, while every other field is replaced
     * by what Util.patch returns.
     */
    protected void patchImpl(DiffableObject other) {
        ChartResponseTO o = (ChartResponseTO)other;
        request.patch(o.request);
        error = (String)Util.patch(error, o.error);
        instrument = (InstrumentTO)Util.patch(instrument, o.instrument);
        study = (StudyTO)Util.patch(study, o.study);
        studies = (ListTO)Util.patch(studies, o.studies);
        open = (IntListTO)Util.patch(open, o.open);
        high = (IntListTO)Util.patch(high, o.high);
        low = (IntListTO)Util.patch(low, o.low);
        close = (IntListTO)Util.patch(close, o.close);
        volume = (IntListTO)Util.patch(volume, o.volume);
        timestamp = (IntListTO)Util.patch(timestamp, o.timestamp);
        study_values = (ListTO)Util.patch(study_values, o.study_values);
        multiStudyValues = (ListTO)Util.patch(multiStudyValues, o.multiStudyValues);
        foresightTimestamp = (IntListTO)Util.patch(foresightTimestamp, o.foresightTimestamp);
        foresightValue = (IntListTO)Util.patch(foresightValue, o.foresightValue);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Child objects are frozen only when super.setReadOnly reports true. The two nested lists also
     * get their element class, so the freeze can reach the series they hold.
     */
    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            request.setReadOnly();
            instrument.setReadOnly();
            study.setReadOnly();
            studies.setReadOnly();
            open.setReadOnly();
            high.setReadOnly();
            low.setReadOnly();
            close.setReadOnly();
            volume.setReadOnly();
            timestamp.setReadOnly();
            // The class objects are looked up once and cached in the static fields below.
            study_values.setReadOnly(intListTOClass != null ? intListTOClass :
                (intListTOClass = classForName("com.fenvetro.mobtr.api.IntListTO")));
            multiStudyValues.setReadOnly(listTOClass != null ? listTOClass :
                (listTOClass = classForName("com.fenvetro.mobtr.api.ListTO")));
            foresightTimestamp.setReadOnly();
            foresightValue.setReadOnly();
            return true;
        } else {
            return false;
        }
    }

    // element classes of the nested lists, resolved on first use
    static Class intListTOClass;
    static Class listTOClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so callers need not handle a
     * checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * New instance plus copySelf; the clone starts from a fresh, unfrozen object.
     */
    protected Object cloneInternal() {
        ChartResponseTO to = new ChartResponseTO();
        copySelf(to);
        return to;
    }

    /**
     * Copies references only: the clone shares the same child objects, so any change to a shared
     * child shows in both.
     */
    protected void copySelf(ChartResponseTO to) {
        super.copySelf(to);
        to.request = request;
        to.error = error;
        to.instrument = instrument;
        to.study = study;
        to.studies = studies;
        to.timestamp = timestamp;
        to.open = open;
        to.high = high;
        to.low = low;
        to.close = close;
        to.volume = volume;
        to.study_values = study_values;
        to.multiStudyValues = multiStudyValues;
        to.foresightTimestamp = foresightTimestamp;
        to.foresightValue = foresightValue;
    }

    /**
     * Protocol versions below 11 are rejected. Fields added later are read only when the stream
     * version carries them: studies from 35, multiStudyValues from 38, foresight series from 51.
     * For version 40, studies and multiStudyValues are read, while the foresight fields keep their
     * current values.
     */
    public void readSelf(CustomInputStream in) throws IOException {
        int protocolVersion = in.getProtocolVersion();
        if (protocolVersion < 11)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);

        // Inherited fields come first, matching writeSelf; any change to the order here must be
        // made in writeSelf too.
        super.readSelf(in);
        close = (IntListTO)in.readCustomSerializable();
        error = in.readString();
        if (protocolVersion >= 51)
            foresightTimestamp = (IntListTO)in.readCustomSerializable();
        if (protocolVersion >= 51)
            foresightValue = (IntListTO)in.readCustomSerializable();
        high = (IntListTO)in.readCustomSerializable();
        instrument = (InstrumentTO)in.readCustomSerializable();
        low = (IntListTO)in.readCustomSerializable();
        if (protocolVersion >= 38)
            multiStudyValues = (ListTO)in.readCustomSerializable();
        open = (IntListTO)in.readCustomSerializable();
        request = (ChartRequestTO)in.readCustomSerializable();
        if (protocolVersion >= 35)
            studies = (ListTO)in.readCustomSerializable();
        study = (StudyTO)in.readCustomSerializable();
        study_values = (ListTO)in.readCustomSerializable();
        timestamp = (IntListTO)in.readCustomSerializable();
        volume = (IntListTO)in.readCustomSerializable();
    }

    /**
     * Mirrors readSelf field for field, with the same version gates, so a stream written at a
     * given version reads back at that version.
     */
    public void writeSelf(CustomOutputStream out) throws IOException {
        int protocolVersion = out.getProtocolVersion();
        if (protocolVersion < 11)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);

        super.writeSelf(out);
        out.writeCustomSerializable(close);
        out.writeString(error);
        if (protocolVersion >= 51)
            out.writeCustomSerializable(foresightTimestamp);
        if (protocolVersion >= 51)
            out.writeCustomSerializable(foresightValue);
        out.writeCustomSerializable(high);
        out.writeCustomSerializable(instrument);
        out.writeCustomSerializable(low);
        if (protocolVersion >= 38)
            out.writeCustomSerializable(multiStudyValues);
        out.writeCustomSerializable(open);
        out.writeCustomSerializable(request);
        if (protocolVersion >= 35)
            out.writeCustomSerializable(studies);
        out.writeCustomSerializable(study);
        out.writeCustomSerializable(study_values);
        out.writeCustomSerializable(timestamp);
        out.writeCustomSerializable(volume);
    }
}
