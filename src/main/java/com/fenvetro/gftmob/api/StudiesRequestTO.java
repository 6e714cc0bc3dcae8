/*
 * A change request whose only state is the dummy string; it serves as the request half of a
 * studies response. It is empty while that string has length zero, which is its starting value.
 * The shared frozen EMPTY is also what getEmptyInstance returns. equals and hashCode call
 * checkIncomplete before reading the field, and serialization needs protocol version 11 or later.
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

public class StudiesRequestTO extends ChangeRequest implements CustomSerializable {

    // ========== Instance Fields ==========

    private String dummy = "";

    // ========== Empty Instance ==========

    public static final StudiesRequestTO EMPTY = new StudiesRequestTO();
    static {
        EMPTY.setReadOnly();
    }

    // ========== Public Instance Methods ==========

    public boolean isEmpty() {
        // True for a new instance, since dummy starts with length zero.
        return dummy.length() == 0;
    }

    public void setDummy(String dummy) {
        checkReadOnly();
        // There is no null check here, yet isEmpty, equals and hashCode call methods on dummy, so
        // callers should pass a non-null string.
        this.dummy = dummy;
    }

    public String getDummy() {
        return dummy;
    }

    // ========== equals/hashCode/toString Support ==========

    public boolean equals(Object obj) {
        // checkIncomplete runs even before the identity shortcut, so it applies to every
        // comparison.
        checkIncomplete();
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StudiesRequestTO)) {
            return false;
        }
        StudiesRequestTO that = (StudiesRequestTO) obj;
        return this.dummy.equals(that.dummy);
    }

    public int hashCode() {
        checkIncomplete();
        return dummy.hashCode();
    }

    public String toString() {
        return "StudiesRequestTO{" + dummy + "}";
    }

    // ========== DiffableObject: Diffing Support ==========

    protected void diffImpl(DiffableObject changeable) {
        StudiesRequestTO that = (StudiesRequestTO) changeable;
        // Replaces dummy with Util.diff of the two strings; patchImpl applies Util.patch to the
        // same pair in the same way.
        this.dummy = (String) Util.diff(this.dummy, that.dummy);
    }

    protected void patchImpl(DiffableObject changeable) {
        StudiesRequestTO that = (StudiesRequestTO) changeable;
        this.dummy = (String) Util.patch(this.dummy, that.dummy);
    }

    // ========== TransferObject: Cloning Support ==========

    protected Object cloneInternal() {
        StudiesRequestTO result = new StudiesRequestTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(StudiesRequestTO that) {
        super.copySelf(that);
        // Copies the string reference after the superclass state.
        that.dummy = this.dummy;
    }

    // ========== CustomSerializable Support ==========

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        // Versions below 11 throw InvalidObjectException before any read; writeSelf has the same
        // check.
        if (version < 11)
            throw new InvalidObjectException(
                    "Unable to serialize/deserialize this class for protocol version " + version);

        super.readSelf(in);
        this.dummy = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 11)
            throw new InvalidObjectException(
                    "Unable to serialize/deserialize this class for protocol version " + version);

        super.writeSelf(out);
        out.writeString(dummy);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }
}
