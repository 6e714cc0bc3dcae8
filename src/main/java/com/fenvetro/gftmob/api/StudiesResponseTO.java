/*
 * Pairs a list of StudyDescTO entries with the StudiesRequestTO it answers, as an UpdateResponse.
 * Studies are added or replaced through change() results: addStudy and changeStudy first reassign
 * the list to studies.change(), and changeStudy also swaps the entry for its own change() result.
 * Both fields start as shared EMPTY instances, copySelf shares references with clones, and
 * setReadOnly freezes the list with the StudyDescTO class. Serialization needs protocol version 11
 * or later and writes request before studies.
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

public class StudiesResponseTO extends UpdateResponse implements CustomSerializable {

    // ========== Instance Fields ==========
    private StudiesRequestTO request = StudiesRequestTO.EMPTY;
    /**
     * Starts as the shared ListTO.EMPTY; read access goes through size and getStudy, which casts
     * each element to StudyDescTO.
     */
    private ListTO studies = ListTO.EMPTY;

    // ========== Empty Instance ==========
    public static final StudiesResponseTO EMPTY = new StudiesResponseTO();
    static {
        EMPTY.setReadOnly();
    }

    // ========== Public Instance Methods ==========
    public ChangeRequest getChangeRequest() {
        return request;
    }

    public StudiesRequestTO getRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        // Replaces the request with whatever request.change() returns and returns that object, so
        // edits to the result apply to this response.
        return request = (StudiesRequestTO) request.change();
    }

    public void setRequest(StudiesRequestTO request) {
        checkReadOnly();
        if (request == null)
            throw new NullPointerException();
        this.request = request;
    }

    public int size() {
        return studies.size();
    }

    public StudyDescTO getStudy(int i) {
        return (StudyDescTO) studies.get(i);
    }

    public void addStudy(StudyDescTO study) {
        checkReadOnly();
        if (study == null)
            throw new NullPointerException();
        // Reassigning to studies.change() first means the add lands on the list that change()
        // returns, not directly on a list this object may share with EMPTY or a clone.
        studies = (ListTO) studies.change();
        studies.add(study);
    }

    public StudyDescTO changeStudy(int index) {
        checkReadOnly();
        // The entry is swapped for its change() result and written back at the same index, so the
        // caller edits the stored copy; for example, changeStudy(2) replaces element 2 and returns
        // it.
        StudyDescTO study = (StudyDescTO) getStudy(index).change();
        studies = (ListTO) studies.change();
        studies.set(index, study);
        return study;
    }

    // ========== equals/hashCode/toString Support ==========

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StudiesResponseTO)) {
            return false;
        }
        StudiesResponseTO that = (StudiesResponseTO) obj;
        return this.request.equals(that.request) && this.studies.equals(that.studies);
    }

    public int hashCode() {
        // Hashes only the request; equal responses have equal requests, so this stays consistent
        // with equals.
        return request.hashCode();
    }

    public String toString() {
        return request + "{studies=" + studies + "}";
    }

    // ========== DiffableObject: Diffing Support ==========

    protected void diffImpl(DiffableObject changeable) {
        StudiesResponseTO that = (StudiesResponseTO) changeable;
        this.request = (StudiesRequestTO) this.request.diff(that.request);
        this.studies = (ListTO) Util.diff(this.studies, that.studies);
    }

    protected void patchImpl(DiffableObject changeable) {
        StudiesResponseTO that = (StudiesResponseTO) changeable;
        // The request is patched in place, while studies takes the object Util.patch returns.
        this.request.patch(that.request);
        this.studies = (ListTO) Util.patch(this.studies, that.studies);
    }

    // ========== Internal Instance Methods ==========

    public boolean setReadOnly() {
        if (!super.setReadOnly())
            return false;
        // Runs only when super.setReadOnly returned true; this method freezes only the list, not
        // the request.
        this.studies.setReadOnly(StudyDescTO.class);
        return true;
    }

    // ========== TransferObject: Cloning Support ==========

    protected Object cloneInternal() {
        StudiesResponseTO result = new StudiesResponseTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(StudiesResponseTO that) {
        super.copySelf(that);
        that.request = this.request;
        that.studies = this.studies;
    }

    // ========== CustomSerializable Support ==========

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        if (version < 11)
            throw new InvalidObjectException(
                    "Unable to serialize/deserialize this class for protocol version " + version);

        super.readSelf(in);
        // Reads request before studies, matching writeSelf; the two orders must stay in step.
        this.request = (StudiesRequestTO) in.readCustomSerializable();
        this.studies = (ListTO) in.readCustomSerializable();

    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 11)
            throw new InvalidObjectException(
                    "Unable to serialize/deserialize this class for protocol version " + version);

        super.writeSelf(out);
        out.writeCustomSerializable(request);
        out.writeCustomSerializable(studies);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }
}
