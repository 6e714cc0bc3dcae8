/*
 * Logout request carrying a single string, dummy, inside the change-request framework. The shared
 * read-only EMPTY instance is the baseline returned by getEmptyInstance. diffImpl and patchImpl
 * replace dummy with the Util.diff or Util.patch result against another instance. readSelf and
 * writeSelf handle the superclass state first and dummy second, and both reject protocol versions
 * below 6.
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

public class LogoutRequestTO extends ChangeRequest implements CustomSerializable {
    /**
     * Shared baseline returned by getEmptyInstance; the static block makes it read-only right
     * after construction.
     */
    public static final LogoutRequestTO EMPTY = new LogoutRequestTO();
    static {
        EMPTY.setReadOnly();
    }

    private String dummy = "";

    public String getDummy() {
        return dummy;
    }

    public void setDummy(String dummy) {
        checkReadOnly();
        this.dummy = dummy;
    }

    @Override
    public boolean isEmpty() {
        return dummy.length() == 0;
    }

    @Override
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    @Override
    protected void diffImpl(DiffableObject obj) {
        LogoutRequestTO from = (LogoutRequestTO)obj;
        // The cast assumes obj is a LogoutRequestTO; any other DiffableObject fails here with
        // ClassCastException.
        dummy = (String) Util.diff(this.dummy, from.dummy);
    }

    @Override
    protected void patchImpl(DiffableObject obj) {
        LogoutRequestTO from = (LogoutRequestTO)obj;
        dummy = (String) Util.patch(this.dummy, from.dummy);
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        else {
            LogoutRequestTO other = (LogoutRequestTO)obj;
            // Equality and hashCode depend only on dummy, so two instances with the same text
            // compare equal and hash alike.
            return dummy.equals(other.dummy);
        }
    }

    public int hashCode() {
        return dummy.hashCode();
    }

    public String toString() {
        return "Logout" + "" + "{ " + "dummy=" + dummy + '}' + "\n";
    }

    protected Object cloneInternal() {
        LogoutRequestTO copy = new LogoutRequestTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(LogoutRequestTO dest) {
        super.copySelf(dest);
        dest.dummy = this.dummy;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        // Versions below 6 abort with InvalidObjectException before the superclass reads anything.
        if(version < 6) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        // Superclass state is read first and dummy second; writeSelf uses the same order, and the
        // two must stay in step or values land in the wrong fields.
        super.readSelf(in);
        dummy = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if(version < 6) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.writeSelf(out);
        out.writeString(dummy);
    }


}
