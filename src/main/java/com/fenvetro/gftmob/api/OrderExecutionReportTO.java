/*
 * Holds one execution report for an order: two ids, amount, price, state and two long timestamps.
 * It supports value equality, field-by-field diff and patch against another report, cloning and a
 * versioned binary form. Every setter calls checkReadOnly before assigning, and getEmptyInstance
 * hands out the shared EMPTY instance, which is marked read-only once in the static block.
 * diffImpl and patchImpl walk the same six fields, and readSelf consumes them in exactly the order
 * writeSelf emits them.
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

public class OrderExecutionReportTO extends DiffableObject implements CustomSerializable {
	/**
	 * Shared instance returned by getEmptyInstance; the static block below marks it read-only
	 * right after it is created.
	 */
	public static final OrderExecutionReportTO EMPTY = new OrderExecutionReportTO();

	static {
		EMPTY.setReadOnly();
	}

	private long amount;
	private long executionId;
	private int price;
	/**
	 * Starts at UNDEFINED rather than null, and setState refuses null, so equals and hashCode can
	 * call state.equals and state.hashCode without a null check.
	 */
	private OrderStateEnum state = OrderStateEnum.UNDEFINED;
	private long tradeDate;
	private long transactionTime;

	public long getExecutionId() {
		return executionId;
	}

	public void setExecutionId(long executionId) {
		checkReadOnly();
		this.executionId = executionId;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		checkReadOnly();
		this.amount = amount;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		checkReadOnly();
		this.price = price;
	}

	public OrderStateEnum getState() {
		return state;
	}

	public void setState(OrderStateEnum state) {
		checkReadOnly();
		if (state == null) throw new NullPointerException();
		this.state = state;
	}

	public long getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(long transactionTime) {
		checkReadOnly();
		this.transactionTime = transactionTime;
	}

	public long getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(long tradeDate) {
		checkReadOnly();
		this.tradeDate = tradeDate;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares runtime classes, so an instance of a subclass is never equal to a plain
		// OrderExecutionReportTO, even with the same field values.
		if (o == null || getClass() != o.getClass()) return false;

		final OrderExecutionReportTO that = (OrderExecutionReportTO) o;

		if (amount != that.amount) return false;
		if (executionId != that.executionId) return false;
		if (price != that.price) return false;
		if (tradeDate != that.tradeDate) return false;
		if (transactionTime != that.transactionTime) return false;
		if (!state.equals(that.state)) return false;

		return true;
	}

	public int hashCode() {
		int result;
		// Each long is folded to an int by XORing its high half into its low half: for executionId
		// = (1L << 32) | 5 that gives 1 ^ 5 = 4. The same six fields that equals checks are
		// combined with multiplier 31.
		result = (int) (executionId ^ (executionId >>> 32));
		result = 31 * result + (int) (amount ^ (amount >>> 32));
		result = 31 * result + price;
		result = 31 * result + state.hashCode();
		result = 31 * result + (int) (transactionTime ^ (transactionTime >>> 32));
		result = 31 * result + (int) (tradeDate ^ (tradeDate >>> 32));
		return result;
	}

	public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

	protected void diffImpl(DiffableObject base) {
		// base must be an OrderExecutionReportTO or the cast throws ClassCastException; each field
		// is replaced by Util.diff of its own value and the base value.
		OrderExecutionReportTO baseReport = (OrderExecutionReportTO) base;
		executionId = Util.diff(executionId, baseReport.executionId);
		amount = Util.diff(amount, baseReport.amount);
		price = Util.diff(price, baseReport.price);
		state = (OrderStateEnum) Util.diff(state, baseReport.state);
		transactionTime = Util.diff(transactionTime, baseReport.transactionTime);
		tradeDate = Util.diff(tradeDate, baseReport.tradeDate);
	}

	protected void patchImpl(DiffableObject diff) {
		// Mirrors diffImpl field for field, so a field added there belongs here too, in the same
		// position and form.
		OrderExecutionReportTO diffReport = (OrderExecutionReportTO) diff;
		executionId = Util.patch(executionId, diffReport.executionId);
		amount = Util.patch(amount, diffReport.amount);
		price = Util.patch(price, diffReport.price);
		state = (OrderStateEnum) Util.patch(state, diffReport.state);
		transactionTime = Util.patch(transactionTime, diffReport.transactionTime);
		tradeDate = Util.patch(tradeDate, diffReport.tradeDate);
	}

	public String toString() {
		return "Execution{" +
			executionId +
			", " +
			"amount=" +
			amount +
			", " +
			"price=" +
			Decimal.toString(price) +
			", " +
			"state=" +
			state +
			", " +
			"transactionTime=" +
			transactionTime +
			", " +
			"tradeDate=" +
			tradeDate +
			"}";
	}

	protected Object cloneInternal() {
		OrderExecutionReportTO clone = new OrderExecutionReportTO();
		copySelf(clone);
		return clone;
	}

	protected void copySelf(OrderExecutionReportTO copy) {
		// Base-class state is copied first; state is copied by reference, so the clone points at
		// the same OrderStateEnum constant.
		super.copySelf(copy);
		copy.executionId = executionId;
		copy.amount = amount;
		copy.price = price;
		copy.state = state;
		copy.transactionTime = transactionTime;
		copy.tradeDate = tradeDate;
	}

	// Custom Serializable interface

	public void readSelf(CustomInputStream in) throws IOException {
		int version = in.getProtocolVersion();
		// Versions below 17 are rejected before super.readSelf runs, so nothing is consumed from
		// the stream for such a version.
		if (version < 17) {
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " +
											 version);
		}
		super.readSelf(in);
		// Fields are read in the order amount, executionId, price, state, tradeDate,
		// transactionTime, which writeSelf must match exactly; price is a compact int and the
		// other numbers are compact longs.
		amount = in.readCompactLong();
		executionId = in.readCompactLong();
		price = in.readCompactInt();
		state = (OrderStateEnum) in.readCustomSerializable();
		tradeDate = in.readCompactLong();
		transactionTime = in.readCompactLong();
	}

	public void writeSelf(CustomOutputStream out) throws IOException {
		int version = out.getProtocolVersion();
		// Same version-17 floor as readSelf, checked before super.writeSelf, so nothing is written
		// for an older protocol.
		if (version < 17) {
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " +
											 version);
		}
		super.writeSelf(out);
		out.writeCompactLong(amount);
		out.writeCompactLong(executionId);
		out.writeCompactInt(price);
		out.writeCustomSerializable(state);
		out.writeCompactLong(tradeDate);
		out.writeCompactLong(transactionTime);
	}

}
