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

/**
 * Answers a chart request by pairing the originating request with a list of charts, and supports
 * diffing, patching, freezing and serialization like the other transfer objects. getChangeRequest
 * and changeRequest expose the request through the general ChangeRequest type. diffImpl and
 * patchImpl handle the request through its own methods and the chart list through Util.
 * Serialization writes the charts before the request and refuses protocols below 38.
 */
public class QuoteDetailsChartResponseTO extends UpdateResponse implements CustomSerializable {
    public static final QuoteDetailsChartResponseTO EMPTY = new QuoteDetailsChartResponseTO();
    static {
        EMPTY.setReadOnly();
    }

    /**
     * Starts at the shared empty request, so getRequest returns a non-null value before any setter
     * is called.
     */
    private QuoteDetailsChartRequestTO request = QuoteDetailsChartRequestTO.EMPTY;
    private ListTO charts = ListTO.EMPTY;

    public ChangeRequest getChangeRequest() {
        return request;
    }

    /**
     * The field is replaced with what request.change() returns, and that same object is returned,
     * so later edits made through it stay attached to this response.
     */
    public ChangeRequest changeRequest() {
        request = (QuoteDetailsChartRequestTO) request.change();
        return request;
    }

    public QuoteDetailsChartRequestTO getRequest() {
        return request;
    }

    public void setRequest(QuoteDetailsChartRequestTO request) {
        checkReadOnly();
        if (request == null)
            throw new NullPointerException();
        this.request = request;
    }

    public ListTO getCharts() {
        return charts;
    }

    public void setCharts(ListTO charts) {
        checkReadOnly();
        if (charts == null)
            throw new NullPointerException();
        this.charts = charts;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject _base) {
        QuoteDetailsChartResponseTO base = (QuoteDetailsChartResponseTO)_base;

        // The request computes its own diff against the base's request, while the chart list goes
        // through Util.diff.
        request = (QuoteDetailsChartRequestTO) request.diff(base.request);
        charts = (ListTO) Util.diff(charts, base.charts);
    }

    protected void patchImpl(DiffableObject _base) {
        QuoteDetailsChartResponseTO base = (QuoteDetailsChartResponseTO)_base;

        // The request is patched in place and its return value is discarded, while charts takes
        // the result of Util.patch.
        request.patch(base.request);
        charts = (ListTO) Util.patch(charts, base.charts);
    }

    public boolean setReadOnly() {
        // Freezing is passed on to the request and the chart list only when this object was itself
        // frozen by this call.
        if (super.setReadOnly()) {
            request.setReadOnly();
            charts.setReadOnly();
            return true;
        }
        return false;
    }

    public boolean equals(Object _that) {
        if (this == _that)
            return true;

        if (_that instanceof QuoteDetailsChartResponseTO) {
            QuoteDetailsChartResponseTO that = (QuoteDetailsChartResponseTO) _that;
            return charts.equals(that.charts) && request.equals(that.request);
        }

        return false;
    }

    public int hashCode() {
        // Hash is the chart list hash times 29 plus the request hash; for example, 4 and 7 give
        // 4*29+7=123.
        int result = charts.hashCode();
        result = result * 29 + request.hashCode();
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(request).append("{");
        result.append("charts=").append(charts).append(", ");
        result.append("}\n");
        return result.toString();
    }

    protected Object cloneInternal() {
        QuoteDetailsChartResponseTO result = new QuoteDetailsChartResponseTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(QuoteDetailsChartResponseTO clone) {
        super.copySelf(clone);
        clone.request = request;
        clone.charts = charts;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int protocol = in.getProtocolVersion();
        if (protocol < 38)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol);
        super.readSelf(in);
        // The charts are read before the request to match the order that writeSelf uses.
        charts = (ListTO) in.readCustomSerializable();
        request = (QuoteDetailsChartRequestTO) in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int protocol = out.getProtocolVersion();
        if (protocol < 38)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol);
        super.writeSelf(out);
        out.writeCustomSerializable(charts);
        out.writeCustomSerializable(request);
    }
}
