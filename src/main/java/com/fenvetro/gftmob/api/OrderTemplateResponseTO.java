/*
 * Holds the answer to an order-template request: the request it answers, a parameter list, a
 * parameter map, the order editor template and a list of expiration times. As an UpdateResponse it
 * exposes the request through getChangeRequest and replaces it through changeRequest. Setters
 * check read-only state and reject null, setReadOnly passes the mark on to all five nested
 * objects, and diffImpl and patchImpl walk the same five fields. The stream format writes the
 * fields in a fixed order with two version checks, and readSelf must read them back in exactly
 * that order.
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
import com.fenvetro.mobtr.api.struct.MapTO;

import java.io.IOException;

public class OrderTemplateResponseTO extends UpdateResponse implements CustomSerializable {
    public static final OrderTemplateResponseTO EMPTY = new OrderTemplateResponseTO();

    static {
        // Marks the shared default read-only at class load; through setReadOnly this also marks
        // the EMPTY objects its fields point to.
        EMPTY.setReadOnly();
    }

    private OrderTemplateRequestTO request = OrderTemplateRequestTO.EMPTY;
    private ListTO paramsList = ListTO.EMPTY;
    private MapTO paramsMap = MapTO.EMPTY;
    private OrderEditorTO template = OrderEditorTO.EMPTY;
    private ListTO expirationTimesList = ListTO.EMPTY;

    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        // The field is replaced by the object that change() returns, and that same object is
        // handed back, so later edits by the caller land on the request this response now holds.
        return request = (OrderTemplateRequestTO) request.change();
    }

    public OrderTemplateRequestTO getRequest() {
        return request;
    }

    public void setRequest(OrderTemplateRequestTO request) {
        checkReadOnly();
        if (request == null) {
            throw new NullPointerException();
        }
        this.request = request;
    }

    public ListTO getParamsList() {
        return paramsList;
    }

    public void setParamsList(ListTO paramsList) {
        checkReadOnly();
        if (paramsList == null) {
            throw new NullPointerException();
        }
        this.paramsList = paramsList;
    }

    public MapTO getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(MapTO paramsMap) {
        checkReadOnly();
        if (paramsMap == null) {
            throw new NullPointerException();
        }
        this.paramsMap = paramsMap;
    }

    public OrderEditorTO getTemplate() {
        return template;
    }

    public void setTemplate(OrderEditorTO template) {
        checkReadOnly();
        if (template == null) {
            throw new NullPointerException();
        }
        this.template = template;
    }

    public ListTO getExpirationTimesList() {
        return expirationTimesList;
    }

    public void setExpirationTimesList(ListTO expirationTimesList) {
        checkReadOnly();
        if (expirationTimesList == null) {
            throw new NullPointerException();
        }
        this.expirationTimesList = expirationTimesList;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject origin) {
        OrderTemplateResponseTO that = (OrderTemplateResponseTO) origin;
        // The request is diffed through its own diff method, while the other four fields go
        // through Util.diff; each field is reassigned to the returned value.
        request = (OrderTemplateRequestTO) request.diff(that.request);
        paramsList = (ListTO) Util.diff(paramsList, that.paramsList);
        paramsMap = (MapTO) Util.diff(paramsMap, that.paramsMap);
        template = (OrderEditorTO) Util.diff(template, that.template);
        expirationTimesList = (ListTO) Util.diff(expirationTimesList, that.expirationTimesList);
    }

    protected void patchImpl(DiffableObject delta) {
        OrderTemplateResponseTO that = (OrderTemplateResponseTO) delta;
        // Unlike the other fields, request is patched on its current object and no result is
        // assigned back.
        request.patch(that.request);
        paramsList = (ListTO) Util.patch(paramsList, that.paramsList);
        paramsMap = (MapTO) Util.patch(paramsMap, that.paramsMap);
        template = (OrderEditorTO) Util.patch(template, that.template);
        expirationTimesList = (ListTO) Util.patch(expirationTimesList, that.expirationTimesList);
    }

    public boolean setReadOnly() {
        // Nested objects are marked only when the base class returns true, and then all five are
        // marked before this method returns true.
        if (super.setReadOnly()) {
            request.setReadOnly();
            paramsList.setReadOnly();
            paramsMap.setReadOnly();
            template.setReadOnly();
            expirationTimesList.setReadOnly();
            return true;
        }
        return false;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof OrderTemplateResponseTO))
            return false;

        final OrderTemplateResponseTO that = (OrderTemplateResponseTO) o;

        // Equality covers the same five fields that hashCode mixes, which keeps equal objects
        // hashing alike.
        if (!paramsList.equals(that.paramsList))
            return false;
        if (!paramsMap.equals(that.paramsMap))
            return false;
        if (!request.equals(that.request))
            return false;
        if (!expirationTimesList.equals(that.expirationTimesList))
            return false;
        return template.equals(that.template);
    }

    public int hashCode() {
        // Worked example: the fields fold as (((t * 29 + e) * 29 + m) * 29 + l) * 29 + r, with t
        // the template hash, e the expiration list, m the map, l the parameter list and r the
        // request hash.
        int result = template.hashCode();
        result = 29 * result + expirationTimesList.hashCode();
        result = 29 * result + paramsMap.hashCode();
        result = 29 * result + paramsList.hashCode();
        result = 29 * result + request.hashCode();
        return result;
    }

    public String toString() {
        return request + "{" +
                "paramsList=" + paramsList + ", " +
                "paramsMap=" + paramsMap + ", " +
                "template=" + template + ", " +
                "expirationTimesList=" + expirationTimesList + "}\n";
    }

    protected Object cloneInternal() {
        OrderTemplateResponseTO bean = new OrderTemplateResponseTO();
        // copySelf copies references only, so the clone shares its request, lists, map and
        // template with this object.
        copySelf(bean);
        return bean;
    }

    protected void copySelf(OrderTemplateResponseTO bean) {
        super.copySelf(bean);
        bean.request = request;
        bean.paramsList = paramsList;
        bean.paramsMap = paramsMap;
        bean.template = template;
        bean.expirationTimesList = expirationTimesList;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // Wire order after the base fields: expiration times, parameter list, parameter map,
        // request, template.
        int proto = in.getProtocolVersion();
        super.readSelf(in);
        // Streams older than protocol 3 have no expiration list and streams older than 38 no
        // parameter map; in those cases the fields keep their current values, the EMPTY defaults
        // on a fresh object.
        if (proto >= 3)
            expirationTimesList = (ListTO) in.readCustomSerializable();
        paramsList = (ListTO) in.readCustomSerializable();
        if (proto >= 38)
            paramsMap = (MapTO) in.readCustomSerializable();
        request = (OrderTemplateRequestTO) in.readCustomSerializable();
        template = (OrderEditorTO) in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int proto = out.getProtocolVersion();
        super.writeSelf(out);
        // Every version check and position here has to match readSelf, or the reader assigns the
        // wrong object to each later field.
        if (proto >= 3)
            out.writeCustomSerializable(expirationTimesList);
        out.writeCustomSerializable(paramsList);
        if (proto >= 38)
            out.writeCustomSerializable(paramsMap);
        out.writeCustomSerializable(request);
        out.writeCustomSerializable(template);
    }
}
