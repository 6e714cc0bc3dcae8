/*
 * Holds the trading parameters for one account and instrument pair: deal size limits, quantity
 * step, labels, size, margin and the gstop flag and minimum. It supports value equality, cloning
 * and a binary form whose optional fields depend on the protocol version. Account and instrument
 * default to their EMPTY instances, and the setters refuse null for these and for both labels, so
 * equals, hashCode and toString need no null checks. Making an instance read-only also makes its
 * account and instrument read-only.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.DiffableObject;

import java.io.IOException;

public class OrderParamsTO extends DiffableObject implements CustomSerializable {
	public static final OrderParamsTO EMPTY = new OrderParamsTO();

	static {
		EMPTY.setReadOnly();
	}

	private AccountTO account = AccountTO.EMPTY;
	private InstrumentTO instrument = InstrumentTO.EMPTY;
	private int maxDealSizeInQuantity;
	private int minDealSizeInQuantitiy;
	/**
	 * Defaults to 1 rather than 0; quantityLabel and sizeLabel start empty instead of null.
	 */
	private int quantityStep = 1;
	private String quantityLabel = "";
	private String sizeLabel = "";
	private int size;
	private int margin;
	private int minGstopPips;
	private boolean gstopsAllowed;

	public InstrumentTO getInstrument() {
		return instrument;
	}

	public void setInstrument(InstrumentTO instrument) {
		checkReadOnly();
		if (instrument == null) throw new NullPointerException();
		this.instrument = instrument;
	}

	public AccountTO getAccount() {
		return account;
	}

	public void setAccount(AccountTO account) {
		checkReadOnly();
		if (account == null) throw new NullPointerException();
		this.account = account;
	}

	public String getQuantityLabel() {
		return quantityLabel;
	}

	public void setQuantityLabel(String quantityLabel) {
		checkReadOnly();
		if (quantityLabel == null) throw new NullPointerException();
		this.quantityLabel = quantityLabel;
	}

	public String getSizeLabel() {
		return sizeLabel;
	}

	public void setSizeLabel(String sizeLabel) {
		checkReadOnly();
		if (sizeLabel == null) throw new NullPointerException();
		this.sizeLabel = sizeLabel;
	}

	public int getQuantityStep() {
		return quantityStep;
	}

	public void setQuantityStep(int quantityStep) {
		checkReadOnly();
		this.quantityStep = quantityStep;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		checkReadOnly();
		this.size = size;
	}

	public int getMinDealSizeInQuantitiy() {
		return minDealSizeInQuantitiy;
	}

	public void setMinDealSizeInQuantity(int minDealSizeInQuantitiy) {
		checkReadOnly();
		this.minDealSizeInQuantitiy = minDealSizeInQuantitiy;
	}

	public int getMaxDealSizeInQuantity() {
		return maxDealSizeInQuantity;
	}

	public void setMaxDealSizeInQuantity(int maxDealSizeInQuantity) {
		checkReadOnly();
		this.maxDealSizeInQuantity = maxDealSizeInQuantity;
	}

    public boolean isGstopsAllowed() {
        return gstopsAllowed;
    }

    public void setGstopsAllowed(boolean gstopsAllowed) {
        checkReadOnly();
        this.gstopsAllowed = gstopsAllowed;
    }

    public int getMinGstopPips() {
        return minGstopPips;
    }

    public void setMinGstopPips(int minGstopPips) {
        checkReadOnly();
        this.minGstopPips = minGstopPips;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        checkReadOnly();
        this.margin = margin;
    }

    public boolean equals(Object o) {
		if (this == o)
			return true;
		// Uses instanceof, so a subclass instance can compare equal to an OrderParamsTO. Every
		// field is compared, with objects and labels going through equals.
		if (o instanceof OrderParamsTO) {
			OrderParamsTO other = (OrderParamsTO) o;
			return maxDealSizeInQuantity == other.maxDealSizeInQuantity &&
                    minDealSizeInQuantitiy == other.minDealSizeInQuantitiy &&
                    quantityStep == other.quantityStep &&
                    size == other.size &&
                    account.equals(other.account) &&
                    instrument.equals(other.instrument) &&
                    quantityLabel.equals(other.quantityLabel) &&
                    gstopsAllowed  == other.gstopsAllowed  &&
                    minGstopPips == other.minGstopPips &&
                    margin == other.margin &&
                    sizeLabel.equals(other.sizeLabel);
		}
		return false;
	}

	public int hashCode() {
		// Combines the same eleven fields that equals compares, using multiplier 29, with the
		// boolean counting as 1 or 0.
		int result = instrument.hashCode();
		result = 29 * result + account.hashCode();
		result = 29 * result + quantityLabel.hashCode();
		result = 29 * result + sizeLabel.hashCode();
		result = 29 * result + quantityStep;
		result = 29 * result + size;
		result = 29 * result + minDealSizeInQuantitiy;
		result = 29 * result + maxDealSizeInQuantity;
             result = 29 * result + (gstopsAllowed ? 1 : 0);
             result = 29 * result + minGstopPips;
             result = 29 * result + margin;
		return result;
	}

	public String toString() {
		return instrument + "{" +
			"instrument=" +
			instrument +
			"," +
			"account=" +
			account +
			"," +
			"quantityLabel=" +
			quantityLabel +
			"," +
			"sizeLabel=" +
			sizeLabel +
			"," +
			"quantityStep=" +
			quantityStep +
			"," +
			"size=" +
			size +
			"," +
			"gstopsAllowed=" +
			gstopsAllowed +
			"," +
			"minGstopPips=" +
			minGstopPips +
			"," +
			"magrin=" +
			Decimal.toDouble(margin) +
			"," +
			"minDealSizeInQuantitiy=" +
			minDealSizeInQuantitiy +
			"," +
			"maxDealSizeInQuantity=" +
			maxDealSizeInQuantity + "}\n";
	}

	// Only the account takes part in diffing and patching.
	protected void diffImpl(DiffableObject base) {
		// base is not read; the account is replaced by whatever its diffEmpty returns, cast back
		// to AccountTO.
		account = (AccountTO) account.diffEmpty();
	}

	protected void patchImpl(DiffableObject diff) {
		// Patches the current account in place through patchEmpty; diff is not read, and the
		// account reference is not reassigned.
		account.patchEmpty();
	}

	public DiffableObject getEmptyInstance() {
		return EMPTY;
	}

	protected Object cloneInternal() {
		OrderParamsTO clone = new OrderParamsTO();
		copySelf(clone);
		return clone;
	}

	protected void copySelf(OrderParamsTO copy) {
		super.copySelf(copy);
		// account and instrument are copied by reference, so the clone and the original share
		// those objects.
		copy.instrument = instrument;
		copy.account = account;
		copy.quantityLabel = quantityLabel;
		copy.sizeLabel = sizeLabel;
		copy.quantityStep = quantityStep;
		copy.size = size;
		copy.minDealSizeInQuantitiy = minDealSizeInQuantitiy;
		copy.maxDealSizeInQuantity = maxDealSizeInQuantity;
                             copy.gstopsAllowed = gstopsAllowed;
                             copy.minGstopPips = minGstopPips;
                             copy.margin = margin;
	}

	// Custom Serializable interface

	public void readSelf(CustomInputStream in) throws IOException {
		int version = in.getProtocolVersion();
		// The version is read before super.readSelf and decides which optional fields are present:
		// gstopsAllowed and minGstopPips from 38, margin from 44. A version 40 stream, for
		// example, carries gstopsAllowed and minGstopPips but no margin, so margin keeps whatever
		// value the instance already holds.
		super.readSelf(in);
		account = (AccountTO) in.readCustomSerializable();
        // Fields are read in alphabetical order of their names, and each optional field is skipped
        // when the version is too old.
        if  (version >= 38) gstopsAllowed = in.readBoolean();
		instrument = (InstrumentTO) in.readCustomSerializable();
        if  (version >= 44) margin = in.readCompactInt();
		maxDealSizeInQuantity = in.readCompactInt();
		minDealSizeInQuantitiy = in.readCompactInt();
        if  (version >= 38) minGstopPips = in.readCompactInt();
		quantityLabel = in.readString();
		quantityStep = in.readCompactInt();
		size = in.readCompactInt();
		sizeLabel = in.readString();
	}

	public boolean setReadOnly() {
		// Account and instrument are marked only when super.setReadOnly returns true. When this is
		// called on EMPTY from the static block, it also marks AccountTO.EMPTY and
		// InstrumentTO.EMPTY, which every new instance starts with.
		if (super.setReadOnly()) {
			account.setReadOnly();
			instrument.setReadOnly();
			return true;
		} else {
			return false;
		}
	}

	public void writeSelf(CustomOutputStream out) throws IOException {
		// Field order and version thresholds must match readSelf position for position, or every
		// field after the first mismatch is read from the wrong bytes.
		int version = out.getProtocolVersion();
		super.writeSelf(out);
		out.writeCustomSerializable(account);
        if (version >= 38) out.writeBoolean(gstopsAllowed);
		out.writeCustomSerializable(instrument);
        if (version >= 44) out.writeCompactInt(margin);
		out.writeCompactInt(maxDealSizeInQuantity);
		out.writeCompactInt(minDealSizeInQuantitiy);
        if (version >= 38) out.writeCompactInt(minGstopPips);
		out.writeString(quantityLabel);
		out.writeCompactInt(quantityStep);
		out.writeCompactInt(size);
		out.writeString(sizeLabel);
	}

}
