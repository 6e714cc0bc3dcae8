/*
 * Describes one notification for transfer: header and text, an attached order and position, a
 * timestamp, and a flag telling whether it was already sent. References default to shared EMPTY
 * objects and the setters reject null, so these fields are never null. Diffing does not look at
 * the other notification; it reduces the order and position to their diffEmpty results, and
 * patching calls patchEmpty on them. Serialization refuses protocol versions below 35, adds the
 * order and position from 36, and adds the sent flag from 38.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;

import java.io.IOException;
import java.io.InvalidObjectException;

public class NotificationTO extends DiffableObject implements CustomSerializable {

    public static final NotificationTO EMPTY = new NotificationTO();

    static {
        EMPTY.setReadOnly();
    }

    private String header = "";

    private String text = "";

    private OrderTO order = OrderTO.EMPTY;

    private PositionTO position = PositionTO.EMPTY;

    private long timestamp = 0;

    /**
     * Travels on the wire from version 38 but takes no part in equals or hashCode, so it does not
     * affect equality.
     */
    private boolean alreadySent;

    public NotificationTO() {
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        checkReadOnly();
        if (header == null)
            throw new NullPointerException();
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        checkReadOnly();
        if (text == null)
            throw new NullPointerException();
        this.text = text;
    }

    public OrderTO getOrder() {
        return order;
    }

    public void setOrder(OrderTO order) {
        checkReadOnly();
        if (order == null)
            throw new NullPointerException();
        this.order = order;
    }

    public PositionTO getPosition() {
        return position;
    }

    public void setPosition(PositionTO position) {
        checkReadOnly();
        if (position == null)
            throw new NullPointerException();
        this.position = position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        checkReadOnly();
        this.timestamp = timestamp;
    }

    public boolean isAlreadySent() {
        return alreadySent;
    }

    public void setAlreadySent(boolean alreadySent) {
        checkReadOnly();
        this.alreadySent = alreadySent;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        NotificationTO that = (NotificationTO) o;

        // Compares timestamp, header, order, position and text; the getClass check keeps subclass
        // instances from equalling this class.
        if (timestamp != that.timestamp)
            return false;
        if (!header.equals(that.header))
            return false;
        if (!order.equals(that.order))
            return false;
        if (!position.equals(that.position))
            return false;
        if (!text.equals(that.text))
            return false;

        return true;
    }

    public int hashCode() {
        int result = header.hashCode();
        result = 31 * result + text.hashCode();
        result = 31 * result + order.hashCode();
        result = 31 * result + position.hashCode();
        // Folds timestamp into an int by XORing its upper and lower 32 bits.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    public String toString() {
        return "Notification{" +
                "header=" + header +
                ", text=" + text +
                ", order=" + order +
                ", position=" + position +
                ", timestamp=" + timestamp +
                '}';
    }

    // ===================== internal implementation =====================

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * The argument is not used: each attached object is replaced by whatever its diffEmpty
     * returns, while header, text and timestamp are left as they are.
     */
    protected void diffImpl(DiffableObject another) {
        order = (OrderTO)order.diffEmpty();
        position = (PositionTO)position.diffEmpty();
    }

    protected void patchImpl(DiffableObject diff) {
        // Calls patchEmpty on the current order and position; the diff argument is not consulted.
        order.patchEmpty();
        position.patchEmpty();
    }

    protected Object cloneInternal() {
        NotificationTO clone = new NotificationTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(NotificationTO clone) {
        super.copySelf(clone);
        clone.header = header;
        clone.text = text;
        // Assigns references only, so the clone shares its order and position objects with this
        // instance.
        clone.order = order;
        clone.position = position;
        clone.timestamp = timestamp;
        clone.alreadySent = alreadySent;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        // Versions below 35 fail with InvalidObjectException before super.readSelf runs.
        if (version < 35)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.readSelf(in);
        if (version >= 38) {
            alreadySent = in.readBoolean();
        }
        header = in.readString();
        // At version 35 the order and position are not on the stream and keep their current
        // values; at 36 or 37 they are read but alreadySent is not.
        if (version >= 36) {
            order = (OrderTO) in.readCustomSerializable();
        }
        if (version >= 36) {
            position = (PositionTO) in.readCustomSerializable();
        }
        text = in.readString();
        // Text and timestamp close the layout in every supported version, after the optional order
        // and position.
        timestamp = in.readCompactLong();
    }

    public boolean setReadOnly() {
        // Order and position are marked read-only only on the call that actually changed this
        // object's state.
        boolean changed = super.setReadOnly();
        if (changed) {
            order.setReadOnly();
            position.setReadOnly();
        }
        return changed;
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 35)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.writeSelf(out);
        // Must mirror readSelf exactly: sent flag, header, order, position, text, timestamp, with
        // the same version gates.
        if (version >= 38) {
            out.writeBoolean(alreadySent);
        }
        out.writeString(header);
        if (version >= 36) {
            out.writeCustomSerializable(order);
        }
        if (version >= 36) {
            out.writeCustomSerializable(position);
        }
        out.writeString(text);
        out.writeCompactLong(timestamp);
    }
}
