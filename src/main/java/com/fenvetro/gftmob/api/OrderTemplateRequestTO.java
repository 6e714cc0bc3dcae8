/*
 * Carries the parameters of an order-template request: an instrument, an order editor type and a
 * grid flag, each starting at a shared empty or undefined value. Setters call checkReadOnly before
 * writing and reject null references, and setReadOnly passes the read-only mark on to the
 * instrument. Diff and patch go through Util for instrument and type, while clone, equality and
 * the custom stream format cover all three fields. readSelf and writeSelf must handle fields in
 * the same order and with the same protocol checks, because the stream carries no field names.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public class OrderTemplateRequestTO extends ChangeRequest implements CustomSerializable {
    public static final OrderTemplateRequestTO EMPTY = new OrderTemplateRequestTO();

    static {
        // The shared default is marked read-only once, at class load, because every new
        // OrderTemplateResponseTO points its request field at it.
        EMPTY.setReadOnly();
    }

    private InstrumentTO instrument = InstrumentTO.EMPTY;
    private OrderEditorTypeEnum type = OrderEditorTypeEnum.UNDEFINED;
    private boolean requestForGrid;

    public InstrumentTO getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        if (instrument == null) {
            throw new NullPointerException();
        }
        this.instrument = instrument;
    }

    public OrderEditorTypeEnum getType() {
        return type;
    }

    public void setType(OrderEditorTypeEnum type) {
        checkReadOnly();
        if (type == null) {
            throw new NullPointerException();
        }
        this.type = type;
    }

    public boolean isRequestForGrid() {
        return requestForGrid;
    }

    public void setRequestForGrid(boolean requestForGrid) {
        checkReadOnly();
        this.requestForGrid = requestForGrid;
    }

    /**
     * Only the instrument decides emptiness, so an instance with a set type but the empty
     * instrument still counts as empty.
     */
    public boolean isEmpty() {
        return instrument.equals(InstrumentTO.EMPTY);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject origin) {
        OrderTemplateRequestTO that = (OrderTemplateRequestTO) origin;
        instrument = (InstrumentTO) Util.diff(instrument, that.instrument);
        type = (OrderEditorTypeEnum) Util.diff(type, that.type);
    }

    protected void patchImpl(DiffableObject delta) {
        OrderTemplateRequestTO that = (OrderTemplateRequestTO) delta;
        instrument = (InstrumentTO) Util.patch(instrument, that.instrument);
        type = (OrderEditorTypeEnum) Util.patch(type, that.type);
    }

    /**
     * The instrument is marked only when the base call returns true; otherwise the method returns
     * false and leaves the instrument as it was.
     */
    public boolean setReadOnly() {
        if (!super.setReadOnly())
            return false;
        instrument.setReadOnly();
        return true;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof OrderTemplateRequestTO))
            return false;

        final OrderTemplateRequestTO that = (OrderTemplateRequestTO) o;

        if (!instrument.equals(that.instrument))
            return false;
        if (!type.equals(that.type))
            return false;
        return (requestForGrid == that.requestForGrid);
    }

    public int hashCode() {
        int result;
        // Worked example: with requestForGrid true the seed is 1, giving 29 * (29 * 1 + typeHash)
        // + instrumentHash; with false the seed is 0, so the result is 29 * typeHash +
        // instrumentHash.
        result = (requestForGrid ? 1 : 0);
        result = 29 * result + type.hashCode();
        result = 29 * result + instrument.hashCode();
        return result;
    }

    public String toString() {
        return instrument + "{" +
                "type=" + type + ", " +
                "requestForGrid=" + requestForGrid + "}\n";
    }

    protected Object cloneInternal() {
        OrderTemplateRequestTO bean = new OrderTemplateRequestTO();
        // copySelf assigns references, so the clone shares the same instrument object with this
        // one.
        copySelf(bean);
        return bean;
    }

    protected void copySelf(OrderTemplateRequestTO bean) {
        super.copySelf(bean);
        bean.instrument = instrument;
        bean.type = type;
        bean.requestForGrid = requestForGrid;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int proto = in.getProtocolVersion();
        super.readSelf(in);
        instrument = (InstrumentTO) in.readCustomSerializable();
        // Streams below protocol 38 carry no grid flag, so requestForGrid keeps its current value,
        // false on a freshly built object; on newer streams the flag sits between instrument and
        // type.
        if (proto >= 38)
            requestForGrid = in.readBoolean();
        type = (OrderEditorTypeEnum) in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int proto = out.getProtocolVersion();
        super.writeSelf(out);
        out.writeCustomSerializable(instrument);
        // Must mirror readSelf: writing the flag at another position, or for another version
        // range, shifts every later field for the reader.
        if (proto >= 38)
            out.writeBoolean(requestForGrid);
        out.writeCustomSerializable(type);
    }
}
