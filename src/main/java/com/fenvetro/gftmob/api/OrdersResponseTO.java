/*
 * Holds the answer to an orders request: the request itself plus two lists, current orders and
 * filled orders. As an UpdateResponse it exposes the request through getChangeRequest and swaps in
 * the object returned by request.change() through changeRequest. Setters reject null, setReadOnly
 * passes the mark on to the three nested objects, and diffImpl and patchImpl handle the same three
 * fields. The stream format writes filled orders (from protocol 25), then orders, then the
 * request, and readSelf must keep that exact order.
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

public class OrdersResponseTO extends UpdateResponse implements CustomSerializable {
    public static final OrdersResponseTO EMPTY = new OrdersResponseTO();

    static {
        EMPTY.setReadOnly();
    }

    private OrdersRequestTO request = OrdersRequestTO.EMPTY;
    private ListTO orders = ListTO.EMPTY;
    private ListTO filledOrders = ListTO.EMPTY;

    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        // Read-only state is checked before the request field is reassigned.
        checkReadOnly();
        return request = (OrdersRequestTO) request.change();
    }

    public OrdersRequestTO getRequest() {
        return request;
    }

    public void setRequest(OrdersRequestTO request) {
        checkReadOnly();
        if (request == null) {
            throw new NullPointerException();
        }
        this.request = request;
    }

    public ListTO getOrders() {
        return orders;
    }

    public void setOrders(ListTO orders) {
        checkReadOnly();
        if (orders == null) {
            throw new NullPointerException();
        }
        this.orders = orders;
    }

    public ListTO getFilledOrders() {
        return filledOrders;
    }

    public void setFilledOrders(ListTO filledOrders) {
        checkReadOnly();
        if (filledOrders == null) {
            throw new NullPointerException();
        }
        this.filledOrders = filledOrders;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject origin) {
        OrdersResponseTO that = (OrdersResponseTO) origin;
        // The request uses its own diff method; both lists go through Util.diff and are reassigned
        // to the result.
        request = (OrdersRequestTO) request.diff(that.request);
        orders = (ListTO) Util.diff(orders, that.orders);
        filledOrders = (ListTO) Util.diff(filledOrders, that.filledOrders);
    }

    protected void patchImpl(DiffableObject delta) {
        OrdersResponseTO that = (OrdersResponseTO) delta;
        // The request is patched on its current object, while the list fields take whatever
        // Util.patch returns.
        request.patch(that.request);
        orders = (ListTO) Util.patch(orders, that.orders);
        filledOrders = (ListTO) Util.patch(filledOrders, that.filledOrders);
    }

    public boolean setReadOnly() {
        // The three nested objects are marked only when the base call returns true.
        if (super.setReadOnly()) {
            request.setReadOnly();
            orders.setReadOnly();
            filledOrders.setReadOnly();
            return true;
        }
        return false;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing classes means an instance of a subclass never equals an OrdersResponseTO,
        // unlike the instanceof test in OrderTemplateResponseTO.
        if (o == null || getClass() != o.getClass())
            return false;

        final OrdersResponseTO that = (OrdersResponseTO) o;

        if (!orders.equals(that.orders))
            return false;
        if (!filledOrders.equals(that.filledOrders))
            return false;
        return request.equals(that.request);
    }

    public int hashCode() {
        // Worked example: result = (f * 29 + o) * 29 + r, with f, o and r the hashes of filled
        // orders, orders and request, the same three fields equals compares.
        int result = filledOrders.hashCode();
        result = 29 * result + orders.hashCode();
        result = 29 * result + request.hashCode();
        return result;
    }

    public String toString() {
        return request + "(ORDERS: " + orders + "\nFILLED:" + filledOrders + "}\n";
    }

    protected Object cloneInternal() {
        OrdersResponseTO bean = new OrdersResponseTO();
        // copySelf shares the request and both lists with the clone instead of copying them.
        copySelf(bean);
        return bean;
    }

    protected void copySelf(OrdersResponseTO bean) {
        super.copySelf(bean);
        bean.request = request;
        bean.orders = orders;
        bean.filledOrders = filledOrders;
    }

    // Protocol version 25: set of filled orders.
    public void readSelf(CustomInputStream in) throws IOException {
        int proto = in.getProtocolVersion();
        super.readSelf(in);
        // Below protocol 25 no filled list is on the wire, so filledOrders keeps its current
        // value, ListTO.EMPTY on a fresh object, and the next object read is the orders list.
        if (proto >= 25)
            filledOrders = (ListTO) in.readCustomSerializable();
        orders = (ListTO) in.readCustomSerializable();
        request = (OrdersRequestTO) in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int proto = out.getProtocolVersion();
        super.writeSelf(out);
        // Must match readSelf: the same version check and the same order of filled orders, orders
        // and request.
        if (proto >= 25)
            out.writeCustomSerializable(filledOrders);
        out.writeCustomSerializable(orders);
        out.writeCustomSerializable(request);
    }
}
