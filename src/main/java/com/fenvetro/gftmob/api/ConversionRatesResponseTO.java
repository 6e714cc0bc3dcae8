/*
 * Pairs a list of conversion rates with the request that produced it, and carries both through the
 * update-response machinery of its base class. The request field doubles as the change request
 * exposed to that machinery: getChangeRequest returns it, and changeRequest swaps in the result of
 * request.change(). Diff, patch, equals, hashCode, read and write each handle convertrates before
 * request, after the base class has done its part. readSelf and writeSelf must keep that order
 * identical. Both fields start as shared EMPTY instances, and the class's own EMPTY is frozen in
 * the static block.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class ConversionRatesResponseTO extends UpdateResponse implements CustomSerializable {

    public static final ConversionRatesResponseTO EMPTY = new ConversionRatesResponseTO();

    static {
        EMPTY.setReadOnly();
    }

    /**
     * This starts as the shared empty request, so getChangeRequest returns a non-null request on a
     * new response even before setRequest is called.
     */
    private ConversionRatesRequestTO request = ConversionRatesRequestTO.EMPTY;

    private ListTO convertrates = ListTO.EMPTY;

    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        // The cast result is stored back into the field, so later getRequest and getChangeRequest
        // calls see the changed request; if change() returns another type, the cast throws
        // ClassCastException.
        request = (ConversionRatesRequestTO) request.change();
        return request;
    }

    public ConversionRatesRequestTO getRequest() {
        return request;
    }

    public void setRequest(ConversionRatesRequestTO request) {
        checkReadOnly();
        checkIfNull(request);
        this.request = request;
    }

    public ListTO getConvertrates() {
        return convertrates;
    }

    public void setConvertrates(ListTO convertrates) {
        checkReadOnly();
        checkIfNull(convertrates);
        this.convertrates = convertrates;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected Object cloneInternal() {
        ConversionRatesResponseTO to = new ConversionRatesResponseTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(ConversionRatesResponseTO to) {
        super.copySelf(to);
        // Both fields are copied by reference, so the clone shares the request object and the rate
        // list with this response.
        to.request = request;
        to.convertrates = convertrates;
    }

    protected void diffImpl(DiffableObject other) {
        super.diffImpl(other);
        ConversionRatesResponseTO o = (ConversionRatesResponseTO) other;
        // The order matches patchImpl and the stream layout: rates first, then the request.
        convertrates = (ListTO) Util.diff(convertrates, o.convertrates);
        request = (ConversionRatesRequestTO) Util.diff(request, o.request);
    }

    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ConversionRatesResponseTO a = (ConversionRatesResponseTO) o;
        if (convertrates != null ? !convertrates.equals(a.convertrates) : a.convertrates != null) return false;
        if (request != null ? !request.equals(a.request) : a.request != null) return false;
        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (convertrates != null ? convertrates.hashCode() : 0);
        result = 31 * result + (request != null ? request.hashCode() : 0);
        return result;
    }

    protected void patchImpl(DiffableObject other) {
        super.patchImpl(other);
        ConversionRatesResponseTO o = (ConversionRatesResponseTO) other;
        convertrates = (ListTO) Util.patch(convertrates, o.convertrates);
        request = (ConversionRatesRequestTO) Util.patch(request, o.request);
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        if (version < 46)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.readSelf(in);
        convertrates = (ListTO) in.readCustomSerializable();
        // The cast assumes the stream yields a ConversionRatesRequestTO in this slot; any other
        // type raises ClassCastException.
        request = (ConversionRatesRequestTO) in.readCustomSerializable();
    }

    public boolean setReadOnly() {
        if (!super.setReadOnly())
            return false;
        // Only after the base call returns true are the nested list and request frozen as well.
        convertrates.setReadOnly();
        request.setReadOnly();
        return true;
    }

    public String toString() {
        return "ConversionRatesResponseTO{" + "convertrates=" + convertrates + ", " + "request=" + request + ", " + super.toString() + "}";
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 46)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.writeSelf(out);
        out.writeCustomSerializable(convertrates);
        out.writeCustomSerializable(request);
    }
}
