/*
 * Carries a subscription change: lists of added and removed entries, a region, a reset flag and a
 * string field, with a frozen EMPTY instance as the baseline. It follows the same pattern as the
 * other transfer objects: setters run checkReadOnly and reject null, setReadOnly cascades to the
 * two lists, and diffImpl/patchImpl cover the lists and the string. readSelf and writeSelf gate
 * fields by protocol version and must keep the same order.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public final class SubscriptionRequestTO extends ChangeRequest implements CustomSerializable
{
	/**
	 * Default request, and what getEmptyInstance returns; isEmpty compares against it.
	 */
	public static final SubscriptionRequestTO EMPTY = new SubscriptionRequestTO();
	static {
		EMPTY.setReadOnly();
	}

	private String dummy = "";
	private ListTO added = ListTO.EMPTY;
	private ListTO removed = ListTO.EMPTY;
	private boolean subscriptionResetNeeded = false;
	private SubscriptionRegionEnum region = SubscriptionRegionEnum.UNDEFINED;

	public SubscriptionRequestTO()
	{
	}

		public String getDummy()
	{
		return dummy;
	}

	public void setDummy(String dummy)
	{
		checkReadOnly();
		if (dummy == null)
			throw new NullPointerException();
		this.dummy = dummy;
	}

		public ListTO getAdded() {
		return added;
	}

	public void setAdded(ListTO added) {
		checkReadOnly();
		if (added == null)
			throw new NullPointerException();
		this.added = added;
	}

	public ListTO getRemoved() {
		return removed;
	}

	public void setRemoved(ListTO removed) {
		checkReadOnly();
		if (removed == null)
			throw new NullPointerException();
		this.removed = removed;
	}

	public boolean isSubscriptionResetNeeded() {
		return subscriptionResetNeeded;
	}

	public void setSubscriptionResetNeeded(boolean subscriptionResetNeeded) {
		checkReadOnly();
		this.subscriptionResetNeeded = subscriptionResetNeeded;
	}

	public SubscriptionRegionEnum getRegion() {
		return region;
	}

	public void setRegion(SubscriptionRegionEnum region) {
		checkReadOnly();
		if (region == null) {
			throw new NullPointerException();
		}
		this.region = region;
	}

	/**
	 * Empty means equal to EMPTY in all five fields, so a request with any region other than
	 * UNDEFINED, or with the reset flag set, is not empty.
	 */
	public boolean isEmpty() {
		return equals(EMPTY);
	}

	public DiffableObject getEmptyInstance()
	{
		return EMPTY;
	}

	/**
	 * The region and the reset flag are left out of diffing and patching; only the two lists and
	 * the string go through Util.
	 */
	protected void diffImpl(DiffableObject that)
	{
		SubscriptionRequestTO to = (SubscriptionRequestTO) that;
		added = (ListTO) Util.diff(added, to.added);
		removed = (ListTO) Util.diff(removed, to.removed);
		dummy = (String) Util.diff(dummy, to.dummy);
	}

	protected void patchImpl(DiffableObject that)
	{
		SubscriptionRequestTO to = (SubscriptionRequestTO) that;
		added = (ListTO) Util.patch(added, to.added);
		removed = (ListTO) Util.patch(removed, to.removed);
		dummy = (String) Util.patch(dummy, to.dummy);
	}

	/**
	 * Region is not frozen here; its type has no read-only state and setRegion is already guarded.
	 */
	public boolean setReadOnly()
	{
		if (super.setReadOnly()) {
			added.setReadOnly();
			removed.setReadOnly();
			return true;
		}
		return false;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof SubscriptionRequestTO))
			return false;
		SubscriptionRequestTO another = (SubscriptionRequestTO) obj;
		// Compares all five fields; region uses name equality from SubscriptionRegionEnum.
		return this.added.equals(another.added)
				&& this.removed.equals(another.removed)
				&& this.region.equals(another.region)
				&& this.dummy.equals(another.dummy)
				&& this.subscriptionResetNeeded == another.subscriptionResetNeeded;
	}

	public int hashCode()
	{
		// Starts from 1 or 0 for the flag, then folds in the other four fields with multiplier 29,
		// in reverse of the equals order.
		int result = subscriptionResetNeeded ? 1 : 0;
		result = 29 * result + (dummy.hashCode());
		result = 29 * result + (region.hashCode());
		result = 29 * result + (removed.hashCode());
		result = 29 * result + (added.hashCode());
		return result;
	}

		public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("added").append("=").append(added);
		buf.append(", ");
		buf.append("removed").append("=").append(removed);
		buf.append(", ");
		buf.append("region").append("=").append(region);
		buf.append(", ");
		buf.append("dummy").append("=").append(dummy);
		buf.append(", ");
		buf.append("subscriptionResetNeeded").append("=").append(subscriptionResetNeeded);
		buf.append("}").append("\n");
		return buf.toString();
	}

		protected Object cloneInternal()
	{
		SubscriptionRequestTO clone = new SubscriptionRequestTO();
		copySelf(clone);
		return clone;
	}

	protected void copySelf(SubscriptionRequestTO clone)
	{
		super.copySelf(clone);
		clone.dummy = dummy;
		clone.added = added;
		clone.removed = removed;
		clone.subscriptionResetNeeded = subscriptionResetNeeded;
		clone.region = region;
	}

		/**
		 * Stream order is added, dummy (version 2+), region (version 47+), removed, reset flag
		 * (version 9+); at version 9, for example, region is skipped and stays UNDEFINED.
		 */
		public void readSelf(CustomInputStream in) throws IOException 
	{
		final int ACTUAL_PROTOCOL_VERSION = in.getProtocolVersion();
		
		super.readSelf(in);
		this.added = (ListTO) in.readCustomSerializable();
		if (ACTUAL_PROTOCOL_VERSION >= 2) this.dummy = in.readString();
		if(ACTUAL_PROTOCOL_VERSION >= 47)this.region = (SubscriptionRegionEnum) in.readCustomSerializable();
		this.removed = (ListTO) in.readCustomSerializable();
		if (ACTUAL_PROTOCOL_VERSION >= 9) this.subscriptionResetNeeded = in.readBoolean();
	}

	public void writeSelf(CustomOutputStream out) throws IOException 
	{
		final int ACTUAL_PROTOCOL_VERSION = out.getProtocolVersion();
		
		super.writeSelf(out);
		out.writeCustomSerializable(this.added);
		// Each gate matches the one in readSelf; changing the order or a threshold on one side
		// only would misalign every later field.
		if (ACTUAL_PROTOCOL_VERSION >= 2) out.writeString(this.dummy);
		if(ACTUAL_PROTOCOL_VERSION >= 47)out.writeCustomSerializable(this.region);
		out.writeCustomSerializable(this.removed);
		if (ACTUAL_PROTOCOL_VERSION >= 9) out.writeBoolean(this.subscriptionResetNeeded);
	}

}
