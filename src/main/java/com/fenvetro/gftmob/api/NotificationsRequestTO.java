/*
 * A notifications request whose single string field, dummy, is its whole identity: equality,
 * hashing, diff, patch and serialization all touch only that field. A shared read-only EMPTY
 * instance serves as the blank request, and isEmpty compares against it. Streams older than
 * protocol version 35 are refused in both directions.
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

public class NotificationsRequestTO extends ChangeRequest implements CustomSerializable {

    public static final NotificationsRequestTO EMPTY = new NotificationsRequestTO();

    static {
        EMPTY.setReadOnly();
    }

    private String dummy = ""; // dummy request ;)

    public NotificationsRequestTO() {
    }

    public String getDummy() {
        return dummy;
    }

    public void setDummy(String dummy) {
        checkReadOnly();
        if (dummy == null)
            throw new NullPointerException();
        this.dummy = dummy;
    }

    public boolean isEmpty() {
        // Because equality looks only at dummy, this is true whenever dummy matches EMPTY's, even
        // for a different instance.
        return equals(EMPTY);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject another) {
        NotificationsRequestTO a = (NotificationsRequestTO) another;
        // Narrows another by cast, so any other type throws ClassCastException; the field becomes
        // Util's diff of the two strings.
        dummy = (String) Util.diff(dummy, a.dummy);
    }

    protected void patchImpl(DiffableObject diff) {
        NotificationsRequestTO patch = (NotificationsRequestTO) diff;
        // Restores dummy from Util.patch applied to the current value and the patch's value.
        dummy = (String) Util.patch(dummy, patch.dummy);
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        NotificationsRequestTO that = (NotificationsRequestTO) obj;
        return dummy.equals(that.dummy);
    }

    public int hashCode() {
        return dummy.hashCode();
    }

    public String toString() {
        return "NotificationsRequest{dummy=" + dummy + "}";
    }

    // ===================== internal implementation =====================

    protected Object cloneInternal() {
        NotificationsRequestTO clone = new NotificationsRequestTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(NotificationsRequestTO clone) {
        super.copySelf(clone);
        clone.dummy = dummy;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        // Old protocol versions are rejected with InvalidObjectException before the inherited
        // state is read.
        if (version < 35)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.readSelf(in);
        dummy = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 35)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.writeSelf(out);
        // Written right after the inherited state, which is where readSelf reads it from.
        out.writeString(dummy);
    }
}
