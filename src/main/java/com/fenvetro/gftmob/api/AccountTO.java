/*
 * Holds one account record as a mutable transfer object that can be frozen, compared, diffed and
 * patched against another instance, cloned, and written to or read from a custom stream. Every
 * setter calls checkReadOnly before changing state, and the three string setters refuse null, so
 * setters never store null into a string field. diffImpl and patchImpl walk the fields pairwise
 * through Util. cloneInternal builds a new instance and fills it through copySelf. readSelf and
 * writeSelf move the fields in one fixed order whose optional parts depend on the stream's
 * protocol version.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.LongDecimal;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

/**
 * Most numeric figures come in pairs, an int field and a long field with an L suffix, and each is
 * set, compared and serialized on its own; nothing here keeps the two in step.
 */
public final class AccountTO extends DiffableObject implements CustomSerializable {

	/**
	 * The static empty instance of the type <tt>AccountTO</tt>.
	 */
	public static final AccountTO EMPTY = new AccountTO();
	static {
		// The shared instance is frozen at class load, so every setter's checkReadOnly call sees
		// it as read-only.
		EMPTY.setReadOnly();
	}

	// ----------------------------  fields  ----------------------------
	private int id;
	/**
	 * Strings start as "" rather than null; getLabel calls length() on label, so it relies on
	 * this.
	 */
	private String label = "";
	private String accountAdditionalLabel = "";
	private boolean isDefault;
	/**
	 * In toString the int figures are formatted through Decimal and the long ones through
	 * LongDecimal.
	 */
	private int avlEquity;
	private int totalEquity;
	private int cash;
	private int mrgReq;
	private int upl;
	private int fpl;
	private int mrgPercent;
	/**
	 * These long counterparts are written and read only when the stream's protocol version is 16
	 * or higher.
	 */
	private long avlEquityL;
	private long totalEquityL;
	private long cashL;
	private long mrgReqL;
	private long mrgPercentL;
	private String baseCurrencyCode = "";

	// ----------------------------  methods  ----------------------------
	public int getId() {
		return id;
	}

	public void setId(final int id) {
		checkReadOnly();
		this.id = id;
	}

	/**
	 * Returns the label, or the id as text when the label is empty.
	 */
	public String getLabel() {
		// With label "" and id 42 this yields "42"; any non-empty label is returned unchanged.
		return this.label.length() == 0 ? Integer.toString(id) : this.label;
	}

	public void setLabel(final String label) {
		checkReadOnly();
		// Null is refused here so that getLabel and equals can use the field without a null check.
		if (label == null)
			throw new NullPointerException();
		this.label = label;
	}

	public String getAccountAdditionalLabel() {
		return accountAdditionalLabel;
	}

	public void setAccountAdditionalLabel(final String accountAdditionalLabel) {
		checkReadOnly();
		if (accountAdditionalLabel == null)
			throw new NullPointerException();
		this.accountAdditionalLabel = accountAdditionalLabel;
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	public void setDefault(final boolean isDefault) {
		checkReadOnly();
		this.isDefault = isDefault;
	}

	public int getAvlEquity() {
		return avlEquity;
	}

	public void setAvlEquity(final int avlEquity) {
		checkReadOnly();
		this.avlEquity = avlEquity;
	}

	public int getTotalEquity() {
		return totalEquity;
	}

	public void setTotalEquity(final int totalEquity) {
		checkReadOnly();
		this.totalEquity = totalEquity;
	}

	public int getCash() {
		return cash;
	}

	public void setCash(final int cash) {
		checkReadOnly();
		this.cash = cash;
	}

	public int getMrgReq() {
		return mrgReq;
	}

	public void setMrgReq(final int mrgReq) {
		checkReadOnly();
		this.mrgReq = mrgReq;
	}

	public int getUpl() {
		return upl;
	}

	public void setUpl(final int upl) {
		checkReadOnly();
		this.upl = upl;
	}

	public int getFpl() {
		return fpl;
	}

	public void setFpl(final int fpl) {
		checkReadOnly();
		this.fpl = fpl;
	}

	public int getMrgPercent() {
		return mrgPercent;
	}

	public void setMrgPercent(final int mrgPercent) {
		checkReadOnly();
		this.mrgPercent = mrgPercent;
	}

	public String getBaseCurrencyCode() {
		return baseCurrencyCode;
	}

	public void setBaseCurrencyCode(final String baseCurrencyCode) {
		checkReadOnly();
		if (baseCurrencyCode == null)
			throw new NullPointerException();
		this.baseCurrencyCode = baseCurrencyCode;
	}

	public long getAvlEquityL() {
		return avlEquityL;
	}

	public void setAvlEquityL(final long avlEquityL) {
		checkReadOnly();
		this.avlEquityL = avlEquityL;
	}

	public long getTotalEquityL() {
		return totalEquityL;
	}

	public void setTotalEquityL(final long totalEquityL) {
		checkReadOnly();
		this.totalEquityL = totalEquityL;
	}

	public long getCashL() {
		return cashL;
	}

	public void setCashL(final long cashL) {
		checkReadOnly();
		this.cashL = cashL;
	}

	public long getMrgReqL() {
		return mrgReqL;
	}

	public void setMrgReqL(final long mrgReqL) {
		checkReadOnly();
		this.mrgReqL = mrgReqL;
	}

	public long getMrgPercentL() {
		return mrgPercentL;
	}

	public void setMrgPercentL(final long mrgPercentL) {
		checkReadOnly();
		this.mrgPercentL = mrgPercentL;
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object)
			return true;
		// getClass is compared rather than using instanceof, so only exact AccountTO instances can
		// be equal.
		if (object == null || getClass() != object.getClass())
			return false;
		AccountTO that = (AccountTO) object;
		// Every field takes part, with the int and long variants checked separately, so two
		// records with the same int figures but different long ones are unequal.
		if (avlEquity != that.avlEquity)
			return false;
		if (avlEquityL != that.avlEquityL)
			return false;
		if (cash != that.cash)
			return false;
		if (cashL != that.cashL)
			return false;
		if (fpl != that.fpl)
			return false;
		if (id != that.id)
			return false;
		if (isDefault != that.isDefault)
			return false;
		if (mrgPercent != that.mrgPercent)
			return false;
		if (mrgPercentL != that.mrgPercentL)
			return false;
		if (mrgReq != that.mrgReq)
			return false;
		if (mrgReqL != that.mrgReqL)
			return false;
		if (totalEquity != that.totalEquity)
			return false;
		if (totalEquityL != that.totalEquityL)
			return false;
		if (upl != that.upl)
			return false;
		// Strings are compared by content; the null branches cannot be reached through the
		// setters, which refuse null.
		if (baseCurrencyCode != null ? !baseCurrencyCode.equals(that.baseCurrencyCode) : that.baseCurrencyCode != null)
			return false;
		if (label != null ? !label.equals(that.label) : that.label != null)
			return false;
		if (accountAdditionalLabel != null ? !accountAdditionalLabel.equals(that.accountAdditionalLabel) : that.accountAdditionalLabel != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Starts from id and folds in the same fields that equals compares, each time multiplying
		// by 31, so equal records hash alike.
		int result = id;
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (accountAdditionalLabel != null ? accountAdditionalLabel.hashCode() : 0);
		result = 31 * result + (isDefault ? 1 : 0);
		result = 31 * result + avlEquity;
		result = 31 * result + totalEquity;
		result = 31 * result + cash;
		result = 31 * result + mrgReq;
		result = 31 * result + upl;
		result = 31 * result + fpl;
		result = 31 * result + mrgPercent;
		result = 31 * result + (baseCurrencyCode != null ? baseCurrencyCode.hashCode() : 0);
		// Each long is folded to an int by XORing its high and low 32 bits; for avlEquityL =
		// 4294967297 (2^32 + 1) both halves are 1, so the term is 0.
		result = 31 * result + (int) (avlEquityL ^ (avlEquityL >>> 32));
		result = 31 * result + (int) (totalEquityL ^ (totalEquityL >>> 32));
		result = 31 * result + (int) (cashL ^ (cashL >>> 32));
		result = 31 * result + (int) (mrgReqL ^ (mrgReqL >>> 32));
		result = 31 * result + (int) (mrgPercentL ^ (mrgPercentL >>> 32));
		return result;
	}


	public String toString() {
		// The output begins with the raw id rather than getLabel, so an empty label shows as
		// blank. It ends with a newline.
		StringBuffer s = new StringBuffer();
		s.append(id).append('{');
		s.append("label=").append(this.label).append(", ");
		s.append("accountAdditionalLabel=").append(this.accountAdditionalLabel).append(", ");
		s.append("isDefault=").append(this.isDefault).append(", ");
		s.append("avlEquity=").append(Decimal.toString(this.avlEquity)).append(", ");
		s.append("totalEquity=").append(Decimal.toString(this.totalEquity)).append(", ");
		s.append("cash=").append(Decimal.toString(this.cash)).append(", ");
		s.append("mrgReq=").append(Decimal.toString(this.mrgReq)).append(", ");
		s.append("upl=").append(Decimal.toString(this.upl)).append(", ");
		s.append("fpl=").append(Decimal.toString(this.fpl)).append(", ");
		s.append("mrgPercent=").append(Decimal.toString(this.mrgPercent)).append(", ");
		s.append("avlEquity=").append(LongDecimal.toString(this.avlEquityL)).append(", ");
		s.append("totalEquity=").append(LongDecimal.toString(this.totalEquityL)).append(", ");
		s.append("cash=").append(LongDecimal.toString(this.cashL)).append(", ");
		s.append("mrgReq=").append(LongDecimal.toString(this.mrgReqL)).append(", ");
		s.append("mrgPercent=").append(LongDecimal.toString(this.mrgPercentL)).append(", ");
		s.append("baseCurrencyCode=").append(this.baseCurrencyCode);
		s.append("}\n");
		return s.toString();
	}

	public DiffableObject getEmptyInstance() {
		// Returns the shared read-only EMPTY instance, not a new object.
		return EMPTY;
	}

	protected void diffImpl(final DiffableObject to) {
		// The cast throws ClassCastException if to is not an AccountTO. Each field handled below
		// is replaced with Util.diff of its current value and the matching value in to.
		AccountTO o = (AccountTO) to;
		this.id = Util.diff(this.id, o.id);
		this.accountAdditionalLabel = (String) Util.diff(this.accountAdditionalLabel, o.accountAdditionalLabel);
		this.avlEquity = Util.diff(this.avlEquity, o.avlEquity);
		this.totalEquity = Util.diff(this.totalEquity, o.totalEquity);
		this.cash = Util.diff(this.cash, o.cash);
		this.mrgReq = Util.diff(this.mrgReq, o.mrgReq);
		this.upl = Util.diff(this.upl, o.upl);
		this.fpl = Util.diff(this.fpl, o.fpl);
		this.mrgPercent = Util.diff(this.mrgPercent, o.mrgPercent);
		this.avlEquityL = Util.diff(this.avlEquityL, o.avlEquityL);
		this.totalEquityL = Util.diff(this.totalEquityL, o.totalEquityL);
		this.cashL = Util.diff(this.cashL, o.cashL);
		this.mrgReqL = Util.diff(this.mrgReqL, o.mrgReqL);
		this.mrgPercentL = Util.diff(this.mrgPercentL, o.mrgPercentL);
	}

	protected void patchImpl(final DiffableObject to) {
		// Works like diffImpl but uses Util.patch. The exceptions are label and isDefault, which
		// are assigned straight from to, so afterwards they equal to's values whatever this object
		// held.
		AccountTO o = (AccountTO) to;
		this.id = Util.patch(this.id, o.id);
		this.accountAdditionalLabel = (String) Util.patch(this.accountAdditionalLabel, o.accountAdditionalLabel);
		this.label = o.label;
		this.isDefault = o.isDefault;
		this.avlEquity = Util.patch(this.avlEquity, o.avlEquity);
		this.totalEquity = Util.patch(this.totalEquity, o.totalEquity);
		this.cash = Util.patch(this.cash, o.cash);
		this.mrgReq = Util.patch(this.mrgReq, o.mrgReq);
		this.upl = Util.patch(this.upl, o.upl);
		this.fpl = Util.patch(this.fpl, o.fpl);
		this.mrgPercent = Util.patch(this.mrgPercent, o.mrgPercent);
		this.avlEquityL = Util.patch(this.avlEquityL, o.avlEquityL);
		this.totalEquityL = Util.patch(this.totalEquityL, o.totalEquityL);
		this.cashL = Util.patch(this.cashL, o.cashL);
		this.mrgReqL = Util.patch(this.mrgReqL, o.mrgReqL);
		this.mrgPercentL = Util.patch(this.mrgPercentL, o.mrgPercentL);
	}

	protected Object cloneInternal() {
		// Builds a new instance and fills it through copySelf rather than relying on a
		// field-by-field constructor.
		AccountTO to = new AccountTO();
		copySelf(to);
		return to;
	}

	protected void copySelf(final AccountTO to) {
		// The superclass state is copied first. The assignments below make the clone share the
		// same String objects, which cannot change because String is immutable.
		super.copySelf(to);
		((AccountTO) to).id = id;
		((AccountTO) to).label = label;
		((AccountTO) to).accountAdditionalLabel = accountAdditionalLabel;
		((AccountTO) to).isDefault = isDefault;
		((AccountTO) to).avlEquity = avlEquity;
		((AccountTO) to).totalEquity = totalEquity;
		((AccountTO) to).cash = cash;
		((AccountTO) to).mrgReq = mrgReq;
		((AccountTO) to).upl = upl;
		((AccountTO) to).fpl = fpl;
		((AccountTO) to).mrgPercent = mrgPercent;
		((AccountTO) to).baseCurrencyCode = baseCurrencyCode;
		((AccountTO) to).avlEquityL = avlEquityL;
		((AccountTO) to).totalEquityL = totalEquityL;
		((AccountTO) to).cashL = cashL;
		((AccountTO) to).mrgReqL = mrgReqL;
		((AccountTO) to).mrgPercentL = mrgPercentL;
	}

	public void readSelf(CustomInputStream in) throws IOException {
		// The version is fetched once, before the superclass reads its part. The reads must follow
		// writeSelf's order field for field, or every later value is taken from the wrong bytes.
		int $version = in.getProtocolVersion();
		super.readSelf(in);
		// Streams below version 27 carry no additional label, so the field keeps whatever it held
		// before, which is "" on a new instance.
		if ($version >= 27)
			this.accountAdditionalLabel = in.readString();
		this.avlEquity = in.readCompactInt();
		// Below version 16 the long figures are skipped. For example, at version 20 the additional
		// label is absent but all five long values are read.
		if ($version >= 16)
			this.avlEquityL = in.readCompactLong();
		this.baseCurrencyCode = in.readString();
		this.cash = in.readCompactInt();
		if ($version >= 16)
			this.cashL = in.readCompactLong();
		this.fpl = in.readCompactInt();
		this.id = in.readCompactInt();
		this.isDefault = in.readBoolean();
		this.label = in.readString();
		this.mrgPercent = in.readCompactInt();
		if ($version >= 16)
			this.mrgPercentL = in.readCompactLong();
		this.mrgReq = in.readCompactInt();
		if ($version >= 16)
			this.mrgReqL = in.readCompactLong();
		this.totalEquity = in.readCompactInt();
		if ($version >= 16)
			this.totalEquityL = in.readCompactLong();
		this.upl = in.readCompactInt();
	}

	public void writeSelf(CustomOutputStream out) throws IOException {
		// Writes in exactly the sequence and with the same version gates that readSelf expects.
		// Adding or moving a field here needs the same change in readSelf.
		int $version = out.getProtocolVersion();
		super.writeSelf(out);
		if ($version >= 27)
			out.writeString(this.accountAdditionalLabel);
		out.writeCompactInt(this.avlEquity);
		if ($version >= 16)
			out.writeCompactLong(this.avlEquityL);
		out.writeString(this.baseCurrencyCode);
		out.writeCompactInt(this.cash);
		if ($version >= 16)
			out.writeCompactLong(this.cashL);
		out.writeCompactInt(this.fpl);
		out.writeCompactInt(this.id);
		out.writeBoolean(this.isDefault);
		out.writeString(this.label);
		out.writeCompactInt(this.mrgPercent);
		if ($version >= 16)
			out.writeCompactLong(this.mrgPercentL);
		out.writeCompactInt(this.mrgReq);
		if ($version >= 16)
			out.writeCompactLong(this.mrgReqL);
		out.writeCompactInt(this.totalEquity);
		if ($version >= 16)
			out.writeCompactLong(this.totalEquityL);
		out.writeCompactInt(this.upl);
	}

}
