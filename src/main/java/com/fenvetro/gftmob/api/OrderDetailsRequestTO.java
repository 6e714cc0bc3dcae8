/*
 * Represents a request that names one order by an integer id, carried as a ChangeRequest with an
 * extra string field. It supports read-only freezing, field-wise diff and patch through Util,
 * class-exact equality, shallow copying, and a binary form for protocol version 17 or later. It
 * reports itself empty whenever the order id is zero.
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

public class OrderDetailsRequestTO extends ChangeRequest implements CustomSerializable {
    /**
     * Shared empty instance returned by getEmptyInstance, made read-only in the static block so
     * that it cannot be changed through any caller.
     */
    public static final OrderDetailsRequestTO EMPTY = new OrderDetailsRequestTO();

    static {
        EMPTY.setReadOnly();
    }

    private int orderId;
    /**
     * The empty-string default and the null-rejecting setter let equals and hashCode call methods
     * on this field without a null check.
     */
    private String dummy = "";


    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        checkReadOnly();
        this.orderId = orderId;
    }


    public String getDummy() {
        return dummy;
    }

    public void setDummy(String dummy) {
        checkReadOnly();
        if (dummy == null) throw new NullPointerException();
        this.dummy = dummy;
    }


    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OrderDetailsRequestTO that = (OrderDetailsRequestTO) o;

        if (orderId != that.orderId) {
            return false;
        }
        if (!dummy.equals(that.dummy)) {
            return false;
        }


        return true;
    }

    /**
     * Combines orderId with the string's hash using the factor 31; for example, orderId 7 with
     * dummy "" gives 7 * 31 + 0 = 217.
     */
    public int hashCode() {
        int result = orderId;
        result = 31 * result + dummy.hashCode();
        return result;
    }

    /**
     * Only orderId decides emptiness: orderId 0 with dummy "x" counts as empty, while orderId 1
     * with dummy "" does not.
     */
    public boolean isEmpty() {
        return orderId == 0;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public String toString() {
        return new StringBuffer().append("OrderDetailsRequest").
                append("{").
                append("orderId=").append(orderId).
                append(", ").
                append("dummy=").append(dummy).
                append("}").
                toString();
    }

    /**
     * Casts prev to this class, then overwrites both fields with Util.diff of their current and
     * previous values, so after the call this instance holds the diff.
     */
    protected void diffImpl(DiffableObject prev) {
        OrderDetailsRequestTO o = (OrderDetailsRequestTO) prev;
        orderId = Util.diff(orderId, o.orderId);
        dummy = (String) Util.diff(dummy, o.dummy);
    }

    /**
     * Reverses diffImpl by applying each field of diff through Util.patch; both methods must list
     * the same fields.
     */
    protected void patchImpl(DiffableObject diff) {
        OrderDetailsRequestTO o = (OrderDetailsRequestTO) diff;
        orderId = Util.patch(orderId, o.orderId);
        dummy = (String) Util.patch(dummy, o.dummy);
    }

    /**
     * Clones this object only without making it deep copy. All the fields are shared with original object.
     *
     * @return clone of this instance
     */
    protected Object cloneInternal() {
        OrderDetailsRequestTO instance = new OrderDetailsRequestTO();
        copySelf(instance);
        return instance;
    }

    /**
     * Copies base-class state first, then both fields; the string is shared rather than
     * duplicated.
     */
    protected void copySelf(OrderDetailsRequestTO that) {
        super.copySelf(that);
        that.orderId = this.orderId;
        that.dummy = this.dummy;
    }

    public void readSelf(CustomInputStream in) throws IOException {

        // Rejects protocol versions below 17 before super.readSelf consumes anything from the
        // stream.
        int protocolVersion = in.getProtocolVersion();
        if (!(protocolVersion >= 17))
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + protocolVersion);
        super.readSelf(in);

        // dummy is read before orderId because writeSelf writes them in that alphabetical order;
        // swapping one side alone misreads both values.
        dummy = in.readString();
        orderId = in.readCompactInt();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {

        // Same version floor as readSelf, so any stream this writes to can also be read back by
        // readSelf.
        int protocolVersion = out.getProtocolVersion();
        if (!(protocolVersion >= 17))
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + protocolVersion);
        super.writeSelf(out);

        out.writeString(dummy);
        out.writeCompactInt(orderId);
    }
}
