/*
 * Answers an InstrumentsRequestTO with a list of matching instruments, as an update response
 * supporting diff, patch, clone and binary serialization. request and instruments start at shared
 * EMPTY instances and their setters reject null. changeRequest replaces the held request with its
 * change() result so edits land on the request this response carries. setReadOnly freezes both the
 * request and the list along with the response.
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

public class InstrumentsResponseTO extends UpdateResponse implements CustomSerializable {
    public static final InstrumentsResponseTO EMPTY = new InstrumentsResponseTO();
    static { EMPTY.setReadOnly(); }

    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        checkReadOnly();
        // Fails the read-only check on a frozen response before touching the field; the cast
        // requires change() to return an InstrumentsRequestTO.
        request = (InstrumentsRequestTO) request.change();
        return request;
    }

    private InstrumentsRequestTO request = InstrumentsRequestTO.EMPTY;
    private ListTO instruments = ListTO.EMPTY;

    public InstrumentsResponseTO() {
    }

    public InstrumentsRequestTO getRequest() {
        return request;
    }

    public void setRequest(InstrumentsRequestTO request) {
        checkReadOnly();
        if(request == null) throw new NullPointerException();
        this.request = request;
    }

    public ListTO getInstruments() {
        return instruments;
    }

    public void setInstruments(ListTO instruments) {
        checkReadOnly();
        if(instruments == null) throw new NullPointerException();
        this.instruments = instruments;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject arg) {
        InstrumentsResponseTO a = (InstrumentsResponseTO)arg;
        // The request diffs itself while the list goes through Util.diff; patchImpl mirrors this,
        // patching the request in place and reassigning the list.
        request = (InstrumentsRequestTO)request.diff(a.request);
        instruments = (ListTO)Util.diff(instruments, a.instruments);
    }

    protected void patchImpl(DiffableObject arg) {
        InstrumentsResponseTO a = (InstrumentsResponseTO)arg;
        request.patch(a.request);
        instruments = (ListTO)Util.patch(instruments, a.instruments);
    }

    public boolean setReadOnly() {
        // Nested objects are frozen only when this call actually changed the response's read-only
        // state.
        boolean changed = super.setReadOnly();
        if(changed) {
            request.setReadOnly();
            instruments.setReadOnly();
        }
        return changed;
    }

    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!(obj instanceof InstrumentsResponseTO))
            return false;
        InstrumentsResponseTO ms = (InstrumentsResponseTO)obj;
        if(!request.equals(ms.request) || !instruments.equals(ms.instruments))
            return false;
        return true;
    }

    public int hashCode() {
        int result = instruments.hashCode();
        result = 29 * result + request.hashCode();
        return result;
    }

    public String toString() {
        // No class name is printed; the request's own toString already ends in a newline, so the
        // instrument list appears on the next line.
        return request + "{" + "instruments=" + instruments + "}\n";
    }

    protected Object cloneInternal() {
        InstrumentsResponseTO result = new InstrumentsResponseTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(InstrumentsResponseTO result) {
        super.copySelf(result);
        // Shallow copy: the clone shares the request and list objects with the source.
        result.request = request;
        result.instruments = instruments;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // List first, then request, in the same order writeSelf emits; no protocol version is
        // checked here.
        super.readSelf(in);
        instruments = (ListTO)in.readCustomSerializable();
        request = (InstrumentsRequestTO)in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeCustomSerializable(instruments);
        out.writeCustomSerializable(request);
    }
}
