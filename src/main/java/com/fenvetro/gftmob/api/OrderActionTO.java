/*
 * Describes one action on an order: its id, price, volume, type text, state, expiration and
 * creation time, all guarded by the base class's read-only flag. It supports field-wise diff and
 * patch through Util, class-exact equality, shallow copying, and a custom binary form that
 * requires protocol version 17 or later. setReadOnly is extended so that freezing an action also
 * freezes its nested expiration object.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class OrderActionTO extends DiffableObject implements CustomSerializable {
    /**
     * Shared empty instance returned by getEmptyInstance. The static block freezes it, together
     * with its expiration, so callers that receive it cannot change the shared default.
     */
    public static final OrderActionTO EMPTY = new OrderActionTO();

    static {
        EMPTY.setReadOnly();
    }

    private long actionId;
    /**
     * Rendered through Decimal.toString in toString rather than printed as the raw int.
     */
    private int price;
    private long volume;
    /**
     * The non-null defaults for type, state and expiration let equals and hashCode dereference
     * them directly, and their setters keep this true by rejecting null.
     */
    private String type = "";
    private OrderStateEnum state = OrderStateEnum.UNDEFINED;
    /**
     * Defaults to the shared OrderExpirationTimeTO.EMPTY object, so every new action starts out
     * referencing that same instance.
     */
    private OrderExpirationTimeTO expiration = OrderExpirationTimeTO.EMPTY;
    private long createDate;


    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        checkReadOnly();
        this.actionId = actionId;
    }


    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        checkReadOnly();
        this.price = price;
    }


    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        checkReadOnly();
        this.volume = volume;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        checkReadOnly();
        if (type == null) throw new NullPointerException();
        this.type = type;
    }


    public OrderStateEnum getState() {
        return state;
    }

    public void setState(OrderStateEnum state) {
        checkReadOnly();
        if (state == null) throw new NullPointerException();
        this.state = state;
    }


    public OrderExpirationTimeTO getExpiration() {
        return expiration;
    }

    public void setExpiration(OrderExpirationTimeTO expiration) {
        checkReadOnly();
        if (expiration == null) throw new NullPointerException();
        this.expiration = expiration;
    }


    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        checkReadOnly();
        this.createDate = createDate;
    }


    /**
     * Requires the exact same class, then compares the four primitive fields before the three
     * object fields, which are compared with their own equals.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OrderActionTO that = (OrderActionTO) o;

        if (actionId != that.actionId) {
            return false;
        }
        if (createDate != that.createDate) {
            return false;
        }
        if (price != that.price) {
            return false;
        }
        if (volume != that.volume) {
            return false;
        }
        if (!expiration.equals(that.expiration)) {
            return false;
        }
        if (!state.equals(that.state)) {
            return false;
        }
        if (!type.equals(that.type)) {
            return false;
        }


        return true;
    }

    /**
     * Each long is folded to an int by XOR of its halves before being mixed in with the factor 31;
     * for example, actionId 5 folds to 5, since its high half is zero.
     */
    public int hashCode() {
        int result = (int) (actionId ^ (actionId >>> 32));
        result = 31 * result + price;
        result = 31 * result + (int) (volume ^ (volume >>> 32));
        result = 31 * result + type.hashCode();
        result = 31 * result + state.hashCode();
        result = 31 * result + expiration.hashCode();
        result = 31 * result + (int) (createDate ^ (createDate >>> 32));
        return result;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Like the other diffable types, this casts prev and overwrites each of the seven fields with
     * Util.diff of its current and previous value. A field left out here would keep its full
     * current value in the diff result.
     */
    protected void diffImpl(DiffableObject prev) {
        OrderActionTO o = (OrderActionTO) prev;
        actionId = Util.diff(actionId, o.actionId);
        price = Util.diff(price, o.price);
        volume = Util.diff(volume, o.volume);
        type = (String) Util.diff(type, o.type);
        state = (OrderStateEnum) Util.diff(state, o.state);
        expiration = (OrderExpirationTimeTO) Util.diff(expiration, o.expiration);
        createDate = Util.diff(createDate, o.createDate);
    }

    /**
     * Applies the matching field of diff to each field through Util.patch; the field list must
     * stay in step with diffImpl.
     */
    protected void patchImpl(DiffableObject diff) {
        OrderActionTO o = (OrderActionTO) diff;
        actionId = Util.patch(actionId, o.actionId);
        price = Util.patch(price, o.price);
        volume = Util.patch(volume, o.volume);
        type = (String) Util.patch(type, o.type);
        state = (OrderStateEnum) Util.patch(state, o.state);
        expiration = (OrderExpirationTimeTO) Util.patch(expiration, o.expiration);
        createDate = Util.patch(createDate, o.createDate);
    }

    /**
     * Prints actionId without a label, and createDate as a raw long rather than as a formatted
     * date.
     */
    public String toString() {
        return new StringBuffer().append("OrderAction").
                append("{").
                append(actionId).
                append(", ").
                append("price=").append(Decimal.toString(price)).
                append(", ").
                append("volume=").append(volume).
                append(", ").
                append("type=").append(type).
                append(", ").
                append("state=").append(state).
                append(", ").
                append("expiration=").append(expiration).
                append(", ").
                append("createDate=").append(createDate).
                append("}").
                toString();
    }

    /**
     * Clones this object only without making it deep copy. All the fields are shared with original object.
     *
     * @return clone of this instance
     */
    protected Object cloneInternal() {
        OrderActionTO instance = new OrderActionTO();
        copySelf(instance);
        return instance;
    }

    /**
     * Base-class state is copied first, then each field is copied by reference; the copy therefore
     * shares the expiration object, and a change made to it through one action shows through the
     * other.
     */
    protected void copySelf(OrderActionTO that) {
        super.copySelf(that);
        that.actionId = this.actionId;
        that.price = this.price;
        that.volume = this.volume;
        that.type = this.type;
        that.state = this.state;
        that.expiration = this.expiration;
        that.createDate = this.createDate;
    }

    public void readSelf(CustomInputStream in) throws IOException {

        // The version check runs before super.readSelf, so streams below protocol 17 are rejected
        // before anything is consumed.
        int protocolVersion = in.getProtocolVersion();
        if (!(protocolVersion >= 17))
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + protocolVersion);
        super.readSelf(in);

        // Reads the fields in the same alphabetical order that writeSelf writes them; both lists
        // must change together, or every following value is misread.
        actionId = in.readCompactLong();
        createDate = in.readCompactLong();
        expiration = (OrderExpirationTimeTO) in.readCustomSerializable();
        price = in.readCompactInt();
        state = (OrderStateEnum) in.readCustomSerializable();
        type = in.readString();
        volume = in.readCompactLong();
    }

    /**
     * Returns false as soon as super.setReadOnly does, leaving expiration untouched. Otherwise it
     * also freezes expiration, so the nested object cannot be altered through a read-only action.
     */
    public boolean setReadOnly() {
        if (!super.setReadOnly()) return false;
        expiration.setReadOnly();
        return true;
    }

    public void writeSelf(CustomOutputStream out) throws IOException {

        int protocolVersion = out.getProtocolVersion();
        if (!(protocolVersion >= 17))
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + protocolVersion);
        super.writeSelf(out);

        // Must match the order used by readSelf, field for field.
        out.writeCompactLong(actionId);
        out.writeCompactLong(createDate);
        out.writeCustomSerializable(expiration);
        out.writeCompactInt(price);
        out.writeCustomSerializable(state);
        out.writeString(type);
        out.writeCompactLong(volume);
    }
}
