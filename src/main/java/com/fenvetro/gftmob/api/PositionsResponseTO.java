/*
 * Carries a reply holding positions: the request it answers, a list of positions, an error text
 * and a submission code. Each setter first calls checkReadOnly and rejects null, so the fields
 * start at shared empty values and stay non-null through the setters. diffImpl and patchImpl work
 * against a base instance field by field, and setReadOnly passes the freeze on to the request and
 * the list. readSelf and writeSelf must keep the same field order, and the submission code exists
 * on the wire only from protocol 32 on.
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

public final class PositionsResponseTO extends UpdateResponse implements CustomSerializable {
    /**
     * Shared default instance, frozen by the static block below; getEmptyInstance returns it, and
     * any setter called on it fails in checkReadOnly.
     */
    public static final PositionsResponseTO EMPTY = new PositionsResponseTO();
    static {
        PositionsResponseTO.EMPTY.setReadOnly();
    }

    public ChangeRequest getChangeRequest() {
        return request;
    }

    /**
     * Stores what request.change() returns back into the field before returning it, so edits made
     * through the returned request show up in this response.
     */
    public ChangeRequest changeRequest() {
        checkReadOnly();

        request = (PositionsRequestTO) request.change();
        return request;
    }

    public PositionsRequestTO getRequest() {
        return request;
    }

    /**
     * Refusing null here is what lets equals, hashCode and setReadOnly dereference every field
     * without a null check.
     */
    public void setRequest(PositionsRequestTO request) {
        checkReadOnly();

        // check nulls
        if (request == null) {
            throw new NullPointerException();
        }

        this.request = request;
    }

    public ListTO getPositions() {
        return positions;
    }

    public void setPositions(ListTO positions) {
        checkReadOnly();

        // check nulls
        if (positions == null) {
            throw new NullPointerException();
        }

        this.positions = positions;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        checkReadOnly();

        // check nulls
        if (error == null) {
            throw new NullPointerException();
        }

        this.error = error;
    }

    public String getSubmissionCode() {
        return submissionCode;
    }

    public void setSubmissionCode(String submissionCode) {
        checkReadOnly();

        // check nulls
        if (submissionCode == null) {
            throw new NullPointerException();
        }

        this.submissionCode = submissionCode;
    }

    public DiffableObject getEmptyInstance() {
        return PositionsResponseTO.EMPTY;
    }

    /**
     * The request is diffed through its own diff method, while the list and the strings go through
     * Util.diff; each field is then replaced by the result.
     */
    protected void diffImpl(DiffableObject _base) {
        PositionsResponseTO base = (PositionsResponseTO) _base;

        request = (PositionsRequestTO) request.diff(base.request);
        positions = (ListTO) Util.diff(positions, base.positions);
        error = (String) Util.diff(error, base.error);
        submissionCode = (String) Util.diff(submissionCode, base.submissionCode);
    }

    protected void patchImpl(DiffableObject _base) {
        PositionsResponseTO base = (PositionsResponseTO) _base;

        // The value returned by request.patch is not stored, so the request is patched in place,
        // while the other three fields take what Util.patch returns.
        request.patch(base.request);
        positions = (ListTO) Util.patch(positions, base.positions);
        error = (String) Util.patch(error, base.error);
        submissionCode = (String) Util.patch(submissionCode, base.submissionCode);
    }

    /**
     * The cascade runs only when the superclass reports that this call froze the object; the two
     * String fields are immutable and need no freezing.
     */
    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            request.setReadOnly();
            positions.setReadOnly();
            return true;
        }

        return false;
    }

    public boolean equals(Object _that) {
        return this == _that || _that instanceof PositionsResponseTO &&
                error.equals(((PositionsResponseTO) _that).error) &&
                positions.equals(((PositionsResponseTO) _that).positions) &&
                request.equals(((PositionsResponseTO) _that).request) &&
                submissionCode.equals(((PositionsResponseTO) _that).submissionCode);
    }

    public int hashCode() {
        // Fields are folded in the order error, submissionCode, positions, request with multiplier
        // 29; for example, hashes 1, 2, 3 and 4 give 1*29+2=31, then 31*29+3=902, then
        // 902*29+4=26162.
        int result = error.hashCode();
        result = result * 29 + submissionCode.hashCode();
        result = result * 29 + positions.hashCode();
        result = result * 29 + request.hashCode();
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(request).append("{");
        result.append("positions=").append(positions).append(", ");
        result.append("submissionCode=").append(submissionCode).append(", ");
        result.append("error=").append(error);
        result.append("}\n");
        return result.toString();
    }

    protected Object cloneInternal() {
        PositionsResponseTO result = new PositionsResponseTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(PositionsResponseTO clone) {
        super.copySelf(clone);
        // The clone gets the same list and request objects, not copies of them.
        clone.request = request;
        clone.positions = positions;
        clone.error = error;
        clone.submissionCode = submissionCode;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();

        super.readSelf(in);
        error = in.readString();
        positions = (ListTO) in.readCustomSerializable();
        request = (PositionsRequestTO) in.readCustomSerializable();

        // At protocol 31 only error, positions and request are read, so submissionCode keeps its
        // current value, which is "" on a new instance; writeSelf uses the same cutoff so both
        // sides stay aligned.
        if (version >= 32) {
            submissionCode = in.readString();
        }
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();

        super.writeSelf(out);
        out.writeString(error);
        out.writeCustomSerializable(positions);
        out.writeCustomSerializable(request);

        if (version >= 32) {
            out.writeString(submissionCode);
        }
    }

    private PositionsRequestTO request = PositionsRequestTO.EMPTY;
    private ListTO positions = ListTO.EMPTY;
    private String error = "";
    private String submissionCode = "";
}
