/*
 * Carries a quotes list together with the QuotesRequestTO it answers, as an UpdateResponse that
 * can be cloned, diffed, patched, frozen and streamed. Both fields start as shared EMPTY
 * instances, and the setters refuse null. Mutators call checkReadOnly first. Once the object
 * itself is frozen, setReadOnly carries the freeze to both fields. readSelf and writeSelf must
 * handle the two fields in the same order.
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

public class QuotesResponseTO extends UpdateResponse implements CustomSerializable {

    // ========== Instance Fields ==========

    private QuotesRequestTO request = QuotesRequestTO.EMPTY;

    private ListTO quotes = ListTO.EMPTY;

    // ========== Empty Instance ==========

    public static final QuotesResponseTO EMPTY = new QuotesResponseTO();
    static {
        // Freezes the shared empty response at class load; getEmptyInstance also returns this same
        // object.
        EMPTY.setReadOnly();
    }

    // ========== Public Instance Methods ==========

    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        checkReadOnly();
        // Swaps the field for whatever request.change() returns and hands that object back, so
        // edits made through the result land in this response.
        return request = (QuotesRequestTO) request.change();
    }

    public QuotesRequestTO getRequest() {
        return request;
    }

    public void setRequest(QuotesRequestTO request) {
        checkReadOnly();
        if (request == null)
            throw new NullPointerException();
        this.request = request;
    }

    public ListTO getQuotes() {
        return quotes;
    }

    public void setQuotes(ListTO quotes) {
        checkReadOnly();
        if (quotes == null)
            throw new NullPointerException();
        this.quotes = quotes;
    }

    // ========== equals/hashCode/toString Support ==========

    public int hashCode() {
        // Combines the two field hashes with multiplier 29: a request hash of 5 and a quotes hash
        // of 2 give 5 + 58 = 63.
        return (request.hashCode() + 29 * quotes.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof QuotesResponseTO))
            return false;
        QuotesResponseTO that = (QuotesResponseTO) obj;
        return this.request.equals(that.request) && this.quotes.equals(that.quotes);
    }

    public String toString() {
        return request + "{quotes=" + quotes + "}\n";
    }

    // ========== TransferObject: Cloning Support ==========

    protected Object cloneInternal() {
        QuotesResponseTO result = new QuotesResponseTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(QuotesResponseTO that) {
        super.copySelf(that);
        // Copies references only, so the clone shares the request and quotes objects with this
        // one.
        that.request = this.request;
        that.quotes = this.quotes;
    }

    // ========== DiffableObject: Diffing Support ==========

    protected void diffImpl(DiffableObject changeable) {
        QuotesResponseTO that = (QuotesResponseTO) changeable;
        // Each field is replaced by its own diff against the other response's field.
        this.request = (QuotesRequestTO) this.request.diff(that.request);
        this.quotes = (ListTO) Util.diff(this.quotes, that.quotes);
    }

    protected void patchImpl(DiffableObject changeable) {
        QuotesResponseTO that = (QuotesResponseTO) changeable;
        // The request is patched in place, while quotes takes the object Util.patch returns.
        this.request.patch(that.request);
        this.quotes = (ListTO) Util.patch(this.quotes, that.quotes);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    // ========== Internal Instance Methods ==========

    public boolean setReadOnly() {
        // If super.setReadOnly returns false, the fields are left untouched and false is passed
        // on; otherwise both children are frozen too.
        if (!super.setReadOnly())
            return false;
        request.setReadOnly();
        quotes.setReadOnly();
        return true;
    }

    // ========== CustomSerializable Support ==========

    public void readSelf(CustomInputStream in) throws IOException {
        super.readSelf(in);
        // Reads quotes before request, mirroring writeSelf; changing one order without the other
        // misaligns the stream.
        quotes = (ListTO) in.readCustomSerializable();
        request = (QuotesRequestTO) in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeCustomSerializable(quotes);
        out.writeCustomSerializable(request);
    }
}
