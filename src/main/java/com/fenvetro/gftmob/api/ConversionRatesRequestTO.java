/*
 * Carries a single instrument as a change request and moves it through the diff, patch, clone and
 * custom-stream machinery of its base classes. Each override runs the superclass step first and
 * then handles the instrument, so base state always comes before the instrument on the stream and
 * in copies. A shared EMPTY instance, frozen in the static block, is both the default and the
 * template returned by getEmptyInstance. The instrument field starts as InstrumentTO.EMPTY, so a
 * new request counts as empty until setInstrument stores a different instrument.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class ConversionRatesRequestTO extends ChangeRequest implements CustomSerializable {

    /**
     * Shared default instance; because of the setReadOnly override below, the static block also
     * freezes the instrument it holds.
     */
    public static final ConversionRatesRequestTO EMPTY = new ConversionRatesRequestTO();

    static {
        EMPTY.setReadOnly();
    }

    private InstrumentTO instrument = InstrumentTO.EMPTY;

    public InstrumentTO getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        checkIfNull(instrument);
        this.instrument = instrument;
    }

    public boolean isEmpty() {
        // The test uses equals, not identity, so a request whose instrument merely has the same
        // field values as the empty instrument also counts as empty.
        return InstrumentTO.EMPTY.equals(instrument);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected Object cloneInternal() {
        ConversionRatesRequestTO to = new ConversionRatesRequestTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(ConversionRatesRequestTO to) {
        super.copySelf(to);
        // The instrument reference is shared rather than cloned, so the copy and this object point
        // at the same InstrumentTO.
        to.instrument = instrument;
    }

    protected void diffImpl(DiffableObject other) {
        super.diffImpl(other);
        ConversionRatesRequestTO o = (ConversionRatesRequestTO) other;
        // The field is replaced by whatever Util.diff returns for the old and the new instrument;
        // patchImpl mirrors this with Util.patch.
        instrument = (InstrumentTO) Util.diff(instrument, o.instrument);
    }

    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ConversionRatesRequestTO a = (ConversionRatesRequestTO) o;
        if (instrument != null ? !instrument.equals(a.instrument) : a.instrument != null) return false;
        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (instrument != null ? instrument.hashCode() : 0);
        return result;
    }

    protected void patchImpl(DiffableObject other) {
        super.patchImpl(other);
        ConversionRatesRequestTO o = (ConversionRatesRequestTO) other;
        instrument = (InstrumentTO) Util.patch(instrument, o.instrument);
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        // Protocol versions below 46 throw InvalidObjectException in both readSelf and writeSelf;
        // version 45, for example, fails before this method reads any bytes.
        if (version < 46)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.readSelf(in);
        // This must mirror writeSelf, with the instrument following the base fields on the stream.
        instrument = (InstrumentTO) in.readCustomSerializable();
    }

    public boolean setReadOnly() {
        if (!super.setReadOnly())
            return false;
        // This runs only when the base call returns true, so the nested instrument is frozen
        // together with this request.
        instrument.setReadOnly();
        return true;
    }

    public String toString() {
        return "ConversionRatesRequestTO{" + "instrument=" + instrument + ", " + super.toString() + "}";
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 46)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.writeSelf(out);
        out.writeCustomSerializable(instrument);
    }
}
