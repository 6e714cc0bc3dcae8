/*
 * Carries the result of an order-editor request back to the caller: the request itself, a success
 * flag, an error string and the resulting order. changeRequest swaps the held request for the
 * object its change() returns and hands that back as the ChangeRequest the base type works with.
 * diffImpl and patchImpl process the request, error and order, while equals, hashCode, copySelf
 * and the stream methods also cover the success flag. setReadOnly cascades to the request and the
 * order, and readSelf must consume the fields in the same order writeSelf emits them.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public class OrderEditorResponseTO extends UpdateResponse implements CustomSerializable {
    public static final OrderEditorResponseTO EMPTY = new OrderEditorResponseTO();
    static {
        EMPTY.setReadOnly();
    }

    private OrderEditorRequestTO request = OrderEditorRequestTO.EMPTY;
    private boolean successful;
    private String error = "";
    private OrderEditorTO order = OrderEditorTO.EMPTY;

    public OrderEditorResponseTO() {
    }

    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        checkReadOnly();
        request = (OrderEditorRequestTO) request.change();
        return request;
    }

    public OrderEditorRequestTO getRequest() {
        return request;
    }

    public void setRequest(OrderEditorRequestTO request) {
        checkReadOnly();
        // The request and the error reject null with NullPointerException, but setOrder assigns
        // whatever it is given.
        if (request == null) {
            throw new NullPointerException();
        }

        this.request = request;
    }
    
    public boolean isSuccessful() {
        return successful;
    }
    
    public void setSuccessful(boolean successful) {
        checkReadOnly();
        this.successful = successful;
    }
    
    public String getError() {
        return error;
    }

    public void setError(String error) {
        checkReadOnly();
        if (error == null) {
            throw new NullPointerException();
        }
        this.error = error;
    }
    
    public OrderEditorTO getOrder() {
        return order;
    }
    
    public void setOrder(OrderEditorTO order) {
        checkReadOnly();
        this.order = order;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject next) {
        OrderEditorResponseTO n = (OrderEditorResponseTO) next;
        // The request is diffed through its own diff method, while error and order are replaced by
        // what Util.diff returns.
        this.request = (OrderEditorRequestTO) this.request.diff(n.request);
        this.error = (String) Util.diff(this.error, n.error);
        this.order = (OrderEditorTO) Util.diff(this.order, n.order);
    }

    protected void patchImpl(DiffableObject update) {
        OrderEditorResponseTO u = (OrderEditorResponseTO) update;
        // The request is patched in place and the return value is not used, while error and order
        // are replaced by what Util.patch returns.
        this.request.patch(u.request);
        this.error = (String) Util.patch(this.error, u.error);
        this.order = (OrderEditorTO) Util.patch(this.order, u.order);
    }

    public boolean setReadOnly() {
        if (!super.setReadOnly())
            return false;
        request.setReadOnly();
        order.setReadOnly();
        return true;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (!(o instanceof OrderEditorResponseTO))
            return false;
        else {
            OrderEditorResponseTO r = (OrderEditorResponseTO) o;
            return
                successful == r.successful &&
                error.equals(r.error) && 
                order.equals(r.order) &&
                request.equals(r.request);
        }
    }

    public int hashCode() {
        int result = request.hashCode();
        // The flag contributes 1 or 0; for example, a request hash of 2 with successful true and
        // zero error and order hashes gives ((2*29+1)*29)*29 = 49619.
        result = 29 * result + (successful ? 1 : 0);
        result = 29 * result + error.hashCode();
        result = 29 * result + order.hashCode();
        return result;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        // The output opens with the request's own toString and then lists this object's fields in
        // braces.
        sb.append(request).append("{");
        sb.append("successful=").append(successful);
        sb.append(", ").append("error=").append(error);
        sb.append(", ").append("order=").append(order);
        sb.append("}").append("\n");
        return sb.toString();
    }
    
    protected Object cloneInternal() {
        OrderEditorResponseTO object = new OrderEditorResponseTO();
        copySelf(object);
        return object;    }

    protected void copySelf(OrderEditorResponseTO obj) {
        super.copySelf(obj);
        // Only references are copied, so the clone shares its request and order with this
        // instance.
        obj.request = this.request;
        obj.successful = this.successful;
        obj.error = this.error;
        obj.order = this.order;
    }

    /**
     * No protocol-version check is made here; fields are read as error, order, request and then
     * the flag, mirroring writeSelf.
     */
    public void readSelf(CustomInputStream in) throws IOException {
        super.readSelf(in);
        error = in.readString();
        order = (OrderEditorTO) in.readCustomSerializable();
        request = (OrderEditorRequestTO) in.readCustomSerializable();
        successful = in.readBoolean();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeString(error);
        out.writeCustomSerializable(order);
        out.writeCustomSerializable(request);
        out.writeBoolean(successful);
    }

}
