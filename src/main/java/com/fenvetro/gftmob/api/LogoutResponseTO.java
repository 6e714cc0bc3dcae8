/*
 * Logout response that wraps one LogoutRequestTO and exposes it through the UpdateResponse
 * change-request hooks. The request field starts as the shared read-only LogoutRequestTO.EMPTY,
 * and changeRequest swaps it for whatever request.change() returns. setReadOnly passes the
 * read-only state down to the nested request, and diff and patch delegate to that request.
 * Serialization writes the superclass state followed by the request as a nested
 * custom-serializable object and refuses protocol versions below 6.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.UpdateResponse;

import java.io.IOException;
import java.io.InvalidObjectException;

public class LogoutResponseTO extends UpdateResponse implements CustomSerializable {
    public static final LogoutResponseTO EMPTY = new LogoutResponseTO();
    static {
        EMPTY.setReadOnly();
    }

    private LogoutRequestTO request = LogoutRequestTO.EMPTY;

    public LogoutRequestTO getRequest() {
        return request;
    }

    public void setRequest(LogoutRequestTO request) {
            checkReadOnly();
            this.request = request;
        }

    public ChangeRequest getChangeRequest() {
        return request;
    }

    /**
     * checkReadOnly runs before the swap, so a read-only response never has its request replaced;
     * afterwards the field and the returned value are the same object.
     */
    public ChangeRequest changeRequest() {
        checkReadOnly();
        return request = (LogoutRequestTO)request.change();
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public boolean setReadOnly() {
        // The nested request is made read-only only when the superclass call returns true;
        // otherwise the request is left alone and false is passed back.
        if(super.setReadOnly()) {
            request.setReadOnly();
            return true;
        } else {
            return false;
        }
    }

    protected void diffImpl(DiffableObject obj) {
        LogoutResponseTO from = (LogoutResponseTO)obj;
        // The object returned by diff replaces the field.
        request = (LogoutRequestTO)request.diff(from.request);
    }

    protected void patchImpl(DiffableObject obj) {
        LogoutResponseTO from = (LogoutResponseTO)obj;
        // Unlike diffImpl, the field is not reassigned here: the patch is applied through the
        // current request object, and the call's result is not stored.
        request.patch(from.request);
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        else {
            LogoutResponseTO other = (LogoutResponseTO)obj;
            return request.equals(other.request);
        }
    }

    public int hashCode() {
        return request.hashCode();
    }

    public String toString() {
        return "LpgoutResponse" + "{" + "request=" + request + '}' + "\n";
    }

    protected Object cloneInternal() {
        LogoutResponseTO copy = new LogoutResponseTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(LogoutResponseTO dest) {
        super.copySelf(dest);
        // The request reference is shared between this response and the clone, not copied.
        dest.request = this.request;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        if(version < 6) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.readSelf(in);
        // The cast assumes the nested object in the stream is a LogoutRequestTO; writeSelf writes
        // it after the superclass state, in the same order.
        request = (LogoutRequestTO)in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if(version < 6) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.writeSelf(out);
        out.writeCustomSerializable(request);
    }


}
