/*
 * Carries a chart's aggregation period as a transfer object, with MIN1 (60 seconds) as the
 * default. A shared EMPTY instance is built once and marked read-only, and setPeriod calls
 * checkReadOnly before changing anything. Cloning goes through cloneInternal and copySelf, and the
 * custom stream carries the parent's fields first and then the period.
 */
package com.fenvetro.gftmob.api;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * The <code>ChartParametersWrapperTO</code> is a wrapper that contains
 * parameters for the chart.
 */
public class ChartParametersWrapperTO
	extends
		com.fenvetro.mobtr.api.TransferObject
	implements
		com.fenvetro.mobtr.api.CustomSerializable
{

	/**
	 * Shared default instance; setReadOnly is applied to it in the static block below.
	 */
	public static final ChartParametersWrapperTO EMPTY;

	private ChartAggregationPeriodEnum period = ChartAggregationPeriodEnum.MIN1;

    static {
        EMPTY = new ChartParametersWrapperTO();
        EMPTY.setReadOnly();
    }

    /**
     * Period to use for the chart
     */

    public ChartAggregationPeriodEnum getPeriod() {
        return period;
    }

    /**
     * Period to use for the chart
     */

    public void setPeriod(ChartAggregationPeriodEnum period) {
        // checkReadOnly runs before the null test. Null is then rejected with
        // NullPointerException, which keeps period non-null for equals and hashCode.
        checkReadOnly();
		if (period == null)
			throw new NullPointerException();
        this.period = period;
    }

    public boolean equals(Object o) {
		if (this == o)
		    return true;
		// The getClass test means a subclass instance never equals a plain one. Only the period is
		// compared, so two wrappers that both hold HOUR1 are equal.
		if (o == null || getClass() != o.getClass())
		    return false;
		ChartParametersWrapperTO that = (ChartParametersWrapperTO)o;
		return period.equals(that.period);
    }

    public int hashCode() {
		return period.hashCode();
    }

    public String toString() {
		return "ChartParametersWrapperTO" +
		    '{' +
		    period +
		    '}';
    }

    protected Object cloneInternal() {
		ChartParametersWrapperTO to = new ChartParametersWrapperTO();
		copySelf(to);
		return to;
    }

    /**
     * Copies the parent's state first, then shares the same period instance instead of copying it.
     */
    protected void copySelf(ChartParametersWrapperTO to) {
		super.copySelf(to);
		to.period = period;
    }

    /******************************************
     *********** Serialization ****************
     ******************************************/
   /*
    *  Custom serialization support.
    */

    public ChartParametersWrapperTO() {
    }

    /**
     * Requires protocol version 38 or later. The parent's fields are read before the period, in
     * the same order writeSelf writes them.
     */
    public void readSelf(com.fenvetro.mobtr.api.CustomInputStream in) throws IOException {
        int protocol_version = in.getProtocolVersion();
        if (protocol_version < 38)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol_version);
        super.readSelf(in);
        period = (ChartAggregationPeriodEnum)in.readCustomSerializable();
    }
    
    public void writeSelf(com.fenvetro.mobtr.api.CustomOutputStream out) throws IOException {
        int protocol_version = out.getProtocolVersion();
        if (protocol_version < 38)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol_version);
        super.writeSelf(out);
        out.writeCustomSerializable(period);
    }
}
