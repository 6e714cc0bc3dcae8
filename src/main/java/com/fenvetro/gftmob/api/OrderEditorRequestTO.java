/*
 * Describes a request to act on an order: an action string, matched against the issue, modify and
 * cancel constants, a dummy string, and the order being edited. It is a ChangeRequest that always
 * reports itself as an action request and counts as empty while the action is the empty string.
 * Setters call checkReadOnly before assigning. diffImpl, patchImpl, copySelf and the stream
 * methods walk the same three fields, and the dummy field goes on the wire only from protocol
 * version 6.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public class OrderEditorRequestTO extends ChangeRequest implements CustomSerializable {
    public static final OrderEditorRequestTO EMPTY = new OrderEditorRequestTO();
    static {
        EMPTY.setReadOnly();
    }
    public static final String ACTION_ISSUE = "issue";
    public static final String ACTION_MODIFY = "modify";
    public static final String ACTION_CANCEL = "cancel";
    
    private String action = "";
    private String dummy = "";
    private OrderEditorTO order = OrderEditorTO.EMPTY;
    
    public OrderEditorRequestTO() {
    }
    
    public String getAction() {
        return action;
    }
    
    public void setAction(String action) {
        checkReadOnly();
        this.action = action;
    }
    
    public String getDummy() {
        return dummy;
    }
    
    public void setDummy(String dummy) {
        checkReadOnly();
        this.dummy = dummy;
    }
    
    public OrderEditorTO getOrder() {
        return order;
    }
    
    public void setOrder(OrderEditorTO order) {
        checkReadOnly();
        this.order = order;
    }
    
    public boolean isActionRequest() {
        return true;
    }
    
    /**
     * Emptiness depends on the action alone, so an instance with an order set but an action of ""
     * still counts as empty.
     */
    public boolean isEmpty() {
        return action.equals("");
    }
    
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }
    
    protected void diffImpl(DiffableObject next) {
        OrderEditorRequestTO n = (OrderEditorRequestTO) next;
        action = (String) Util.diff(action, n.action);
        dummy = (String) Util.diff(dummy, n.dummy);
        order = (OrderEditorTO) Util.diff(order, n.order);
    }
    
    protected void patchImpl(DiffableObject update) {
        OrderEditorRequestTO u = (OrderEditorRequestTO) update;
        action = (String) Util.patch(action, u.action);
        dummy = (String) Util.patch(dummy, u.dummy);
        order = (OrderEditorTO) Util.patch(order, u.order);
    }
    
    public boolean setReadOnly() {
        if (!super.setReadOnly()) {
            return false;
        }
        order.setReadOnly();
        return true;
    }
    
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if ((o instanceof OrderEditorRequestTO)) {
            OrderEditorRequestTO r = (OrderEditorRequestTO) o;
            return action.equals(r.action) &&
                    dummy.equals(r.dummy) &&
                    order.equals(r.order);
        } else {
            return false;
        }
    }
    
    /**
     * Folds order, dummy and action with multiplier 29; these are the same three fields equals
     * compares, so equal requests hash alike.
     */
    public int hashCode() {
        int result = order.hashCode();
        result = 29 * result + dummy.hashCode();
        result = 29 * result + action.hashCode();
        return result;
    }
    
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        // The action leads the text and a newline ends it; for example, the action "cancel" gives
        // cancel{order=..., dummy=...} followed by a line break.
        sb.append(action).append("{");
        sb.append("order=").append(order);
        sb.append(", ").append("dummy=").append(dummy);
        sb.append("}").append("\n");
        return sb.toString();
    }
    
    protected Object cloneInternal() {
        OrderEditorRequestTO object = new OrderEditorRequestTO();
        copySelf(object);
        return object;
    }
    
    protected void copySelf(OrderEditorRequestTO obj) {
        super.copySelf(obj);
        obj.action = action;
        obj.dummy = dummy;
        // The order reference is shared with the clone, not copied.
        obj.order = order;
    }
    
    public void readSelf(CustomInputStream in) throws IOException {
        final int version = in.getProtocolVersion();
        super.readSelf(in);
        action = in.readString();
        // dummy is read only for protocol 6 and up, matching writeSelf, which skips it below
        // version 6; on older streams it keeps its current value, which is "" on a new instance.
        if (version >= 6) {
            dummy = in.readString();
        }
        order = (OrderEditorTO) in.readCustomSerializable();
    }
    
    public void writeSelf(CustomOutputStream out) throws IOException {
        final int version = out.getProtocolVersion();
        super.writeSelf(out);
        out.writeString(action);
        if (version >= 6) {
            out.writeString(dummy);
        }
        out.writeCustomSerializable(order);
    }
}
