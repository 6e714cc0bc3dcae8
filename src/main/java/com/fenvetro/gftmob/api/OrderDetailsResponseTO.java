/*
 * Holds the reply to an order-details request: the request it answers, a list of order actions, a
 * list of execution reports and an error string, all starting from shared EMPTY defaults. Setters
 * and changeRequest call checkReadOnly first, and the setters reject null, so equals, hashCode and
 * toString can dereference every field directly. diffImpl and patchImpl walk the same four fields
 * against another instance. copySelf copies the references into the fresh object that
 * cloneInternal builds. readSelf and writeSelf move the fields through the custom stream in one
 * fixed order that both sides must keep.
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

public class OrderDetailsResponseTO extends UpdateResponse implements CustomSerializable {
    /**
     * Shared default instance, frozen in the static block right after construction;
     * getEmptyInstance returns it.
     */
    public static final OrderDetailsResponseTO EMPTY = new OrderDetailsResponseTO();
    static {
        EMPTY.setReadOnly();
    }
    
    private OrderDetailsRequestTO request = OrderDetailsRequestTO.EMPTY;
    private ListTO orderActions = ListTO.EMPTY;
    private ListTO executionReports = ListTO.EMPTY;
    private String error = "";
    
    public OrderDetailsResponseTO() {}
    
    public ChangeRequest getChangeRequest() {
        return request;
    }
    
    public ChangeRequest changeRequest() {
        checkReadOnly();
        // The held request is replaced by whatever change() returns, so later getRequest and
        // getChangeRequest calls see that returned object, not the one held before.
        request = (OrderDetailsRequestTO) request.change();
        return request;
    }
    
    public OrderDetailsRequestTO getRequest() {
        return request;
    }
    
    public void setRequest(OrderDetailsRequestTO request) {
        checkReadOnly();
        if (request == null) {
            throw new NullPointerException();
        }
        
        this.request = request;
    }
    
    public ListTO getOrderActions() {
        return orderActions;
    }
    
    public void setOrderActions(ListTO orderActions) {
        checkReadOnly();
        if (orderActions == null) {
            throw new NullPointerException();
        }
        
        this.orderActions = orderActions;
    }
    
    public ListTO getExecutionReports() {
        return executionReports;
    }
    
    public void setExecutionReports(ListTO executionReports) {
        checkReadOnly();
        if (executionReports == null) {
            throw new NullPointerException();
        }
        
        this.executionReports = executionReports;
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
    
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }
    
    /**
     * Because this uses getClass rather than instanceof, an instance of a subclass is never equal
     * to an OrderDetailsResponseTO, even when all four fields match.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        OrderDetailsResponseTO that = (OrderDetailsResponseTO) o;
        
        if (!error.equals(that.error)) {
            return false;
        }
        if (!executionReports.equals(that.executionReports)) {
            return false;
        }
        if (!orderActions.equals(that.orderActions)) {
            return false;
        }
        if (!request.equals(that.request)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Folds the four fields that equals compares with multiplier 31, so equal objects hash alike;
     * for example, a request hash of 1 with the other three hashes at 0 gives 1*31*31*31 = 29791.
     */
    public int hashCode() {
        int result;
        result = request.hashCode();
        result = 31 * result + orderActions.hashCode();
        result = 31 * result + executionReports.hashCode();
        result = 31 * result + error.hashCode();
        return result;
    }
    
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("OrderDetailsResponse").append('{');
        sb.append("request=").append(request);
        sb.append(", ").append("orderActions=").append(orderActions);
        sb.append(", ").append("executionReports=").append(executionReports);
        sb.append(", ").append("error=").append(error);
        sb.append('}');
        return sb.toString();
    }
    
    protected void diffImpl(DiffableObject next) {
        OrderDetailsResponseTO n = (OrderDetailsResponseTO) next;
        // The request is diffed through its own diff method, and the lists and error go through
        // Util.diff; each result replaces the field it came from.
        request = (OrderDetailsRequestTO) request.diff(n.request);
        orderActions = (ListTO) Util.diff(orderActions, n.orderActions);
        executionReports = (ListTO) Util.diff(executionReports, n.executionReports);
        error = (String) Util.diff(error, n.error);
    }
    
    protected void patchImpl(DiffableObject update) {
        OrderDetailsResponseTO u = (OrderDetailsResponseTO) update;
        // Unlike the other three fields, the request is patched in place and not reassigned, so
        // the existing request object takes the update.
        request.patch(u.request);
        orderActions = (ListTO) Util.patch(orderActions, u.orderActions);
        executionReports = (ListTO) Util.patch(executionReports, u.executionReports);
        error = (String) Util.patch(error, u.error);
    }
    
    protected Object cloneInternal() {
        OrderDetailsResponseTO object = new OrderDetailsResponseTO();
        copySelf(object);
        return object;
    }
    
    protected void copySelf(OrderDetailsResponseTO obj) {
        super.copySelf(obj);
        // Only references are assigned, so the clone shares the request and both lists with this
        // instance.
        obj.request = request;
        obj.orderActions = orderActions;
        obj.executionReports = executionReports;
        obj.error = error;
    }
    
    public void readSelf(CustomInputStream in) throws IOException {
        final int version = in.getProtocolVersion();
        // Protocol versions below 17 are refused with InvalidObjectException before super.readSelf
        // runs or any field is read; writeSelf applies the same check.
        if (version < 17)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.readSelf(in);
        // Fields are read in the order error, execution reports, order actions, request, which is
        // exactly the order writeSelf writes them; changing one side without the other misaligns
        // the stream.
        error = in.readString();
        executionReports = (ListTO) in.readCustomSerializable();
        orderActions = (ListTO) in.readCustomSerializable();
        request = (OrderDetailsRequestTO) in.readCustomSerializable();
    }
    
    public boolean setReadOnly() {
        // If super.setReadOnly reports false, this returns false without touching the children;
        // otherwise the two lists and the request are frozen along with this object.
        if (!super.setReadOnly()) {
            return false;
        }
        executionReports.setReadOnly();
        orderActions.setReadOnly();
        request.setReadOnly();
        return true;
    }
    
    public void writeSelf(CustomOutputStream out) throws IOException {
        final int version = out.getProtocolVersion();
        if (version < 17)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.writeSelf(out);
        out.writeString(error);
        out.writeCustomSerializable(executionReports);
        out.writeCustomSerializable(orderActions);
        out.writeCustomSerializable(request);
    }
}
