/*
 * Wraps a notifications update: the NotificationsRequestTO it answers plus a ListTO of
 * notifications. Both default to shared EMPTY instances and are never null, because the setters
 * reject null. changeRequest swaps the request for its changed form, while diff and patch go field
 * by field, the request through its own methods and the list through Util. Serialization is
 * refused below protocol version 35 and otherwise writes the inherited state, then the list, then
 * the request.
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

public class NotificationsResponseTO extends UpdateResponse implements CustomSerializable {

    public static final NotificationsResponseTO EMPTY = new NotificationsResponseTO();

    static {
        EMPTY.setReadOnly();
    }

    private NotificationsRequestTO request = NotificationsRequestTO.EMPTY;

    private ListTO notifications = ListTO.EMPTY;

    public NotificationsResponseTO() {
    }

    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        // Stores the object returned by change(), so later getChangeRequest and getRequest calls
        // see it.
        return request = (NotificationsRequestTO) request.change();
    }

    public NotificationsRequestTO getRequest() {
        return request;
    }

    public void setRequest(NotificationsRequestTO request) {
        checkReadOnly();
        if (request == null)
            throw new NullPointerException();
        this.request = request;
    }

    public ListTO getNotifications() {
        return notifications;
    }

    public void setNotifications(ListTO notifications) {
        checkReadOnly();
        if (notifications == null)
            throw new NullPointerException();
        this.notifications = notifications;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject another) {
        NotificationsResponseTO a = (NotificationsResponseTO) another;
        // Both fields are replaced by diffs against the matching fields of another; the cast
        // throws for any other type.
        request = (NotificationsRequestTO) request.diff(a.request);
        notifications = (ListTO) Util.diff(notifications, a.notifications);
    }

    protected void patchImpl(DiffableObject diff) {
        NotificationsResponseTO patch = (NotificationsResponseTO) diff;
        // The request is patched through its own method without reassignment, while the list is
        // reassigned from Util.patch.
        request.patch(patch.request);
        notifications = (ListTO) Util.patch(notifications, patch.notifications);
    }

    public boolean setReadOnly() {
        boolean changed = super.setReadOnly();
        // Marks the request and list read-only only on the call that made this object read-only,
        // so later calls skip them.
        if (changed) {
            request.setReadOnly();
            notifications.setReadOnly();
        }
        return changed;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses instanceof rather than getClass, so subclass instances with equal fields compare
        // equal.
        if (!(o instanceof NotificationsResponseTO))
            return false;
        NotificationsResponseTO other = (NotificationsResponseTO) o;
        return notifications.equals(other.notifications)
                && request.equals(other.request);
    }

    public int hashCode() {
        int result = request.hashCode();
        // Example: a request hash of 3 and a list hash of 2 give 3 + 29 * 2 = 61.
        result += 29 * notifications.hashCode();
        return result;
    }

    public String toString() {
        return request + "{notifications=" + notifications + "}\n";
    }

    // ===================== internal implementation =====================

    protected Object cloneInternal() {
        NotificationsResponseTO clone = new NotificationsResponseTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(NotificationsResponseTO clone) {
        super.copySelf(clone);
        // Shares, rather than duplicates, the request and list with the clone.
        clone.request = request;
        clone.notifications = notifications;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        if (version < 35)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.readSelf(in);
        // List first, then request, matching writeSelf; the two methods must change together.
        notifications = (ListTO) in.readCustomSerializable();
        request = (NotificationsRequestTO) in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 35)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.writeSelf(out);
        out.writeCustomSerializable(notifications);
        out.writeCustomSerializable(request);
    }
}
