/*
 * Models the request paired with OrdersResponseTO, whose only state is the dummy string; an empty
 * dummy makes the request empty. It follows the same pattern as the other transfer objects: a
 * read-only check and null rejection in the setter, Util-based diff and patch, and a custom stream
 * format in which dummy appears only from protocol 2.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public final class OrdersRequestTO extends ChangeRequest implements CustomSerializable {

    public static final OrdersRequestTO EMPTY = new OrdersRequestTO();

    static {
        // Marks the shared default read-only, since OrdersResponseTO starts every instance with it
        // as its request.
        EMPTY.setReadOnly();
    }

    private String dummy = "";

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
        return "".equals(dummy);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject origin) {
        OrdersRequestTO that = (OrdersRequestTO) origin;
        dummy = (String) Util.diff(dummy, that.dummy);
    }

    protected void patchImpl(DiffableObject delta) {
        OrdersRequestTO that = (OrdersRequestTO) delta;
        dummy = (String) Util.patch(dummy, that.dummy);
    }

    public int hashCode() {
        // Both hashCode and equals depend only on dummy, so two requests with the same dummy text
        // hash alike and compare equal.
        return "Orders request".hashCode() + dummy.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof OrdersRequestTO))
            return false;
        return dummy.equals(((OrdersRequestTO) other).dummy);
    }

    public String toString() {
        return "Orders request{dummy=" + dummy + "}\n";
    }

    protected Object cloneInternal() {
        OrdersRequestTO bean = new OrdersRequestTO();
        // copySelf copies the base state and then dummy; the clone shares the same String, which
        // cannot change.
        copySelf(bean);
        return bean;
    }

    protected void copySelf(OrdersRequestTO bean) {
        super.copySelf(bean);
        bean.dummy = dummy;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // For a stream below protocol 2 nothing is read for dummy, so a fresh object keeps "" and
        // isEmpty reports true.
        int proto = in.getProtocolVersion();
        super.readSelf(in);
        if (proto >= 2) // dummy property was added in protocol version 2
            dummy = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int proto = out.getProtocolVersion();
        super.writeSelf(out);
        if (proto >= 2) // dummy property was added in protocol version 2
            out.writeString(dummy);
    }
}
