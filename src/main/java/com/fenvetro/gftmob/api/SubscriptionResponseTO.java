/*
 * Pairs the SubscriptionRequestTO it answers with a list of subscribed entries, on top of
 * UpdateResponse. getChangeRequest and changeRequest expose the request to the superclass, and the
 * remaining methods (freezing, diff/patch, equality, streaming) each handle both fields, with no
 * protocol-version gating on the stream.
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

public final class SubscriptionResponseTO extends UpdateResponse implements CustomSerializable
{
	public static final SubscriptionResponseTO EMPTY = new SubscriptionResponseTO();
	static {
		EMPTY.setReadOnly();
	}

	private SubscriptionRequestTO request = SubscriptionRequestTO.EMPTY;
	private ListTO subscribedInstruments = ListTO.EMPTY;

	public SubscriptionResponseTO()
	{
	}

		public ChangeRequest getChangeRequest() {
		return request;
	}

	/**
	 * Replaces the held request with its change() result and returns it, so callers edit that
	 * object rather than the one held before.
	 */
	public ChangeRequest changeRequest() {
		return request = (SubscriptionRequestTO) request.change();
	}
	public SubscriptionRequestTO getRequest() {
		return request;
	}

	public void setRequest(SubscriptionRequestTO request) {
		checkReadOnly();
		if (request == null)
			throw new NullPointerException();
		this.request = request;
	}

	public ListTO getSubscribedInstruments() {
		return subscribedInstruments;
	}

	public void setSubscribedInstruments(ListTO subscribedInstruments) {
		checkReadOnly();
		if (subscribedInstruments == null)
			throw new NullPointerException();
		this.subscribedInstruments = subscribedInstruments;
	}

		public DiffableObject getEmptyInstance()
	{
		return EMPTY;
	}

	/**
	 * The request diffs itself through its own diff method and is reassigned to the result, while
	 * the list goes through Util.diff.
	 */
	protected void diffImpl(DiffableObject that)
	{
		SubscriptionResponseTO to = (SubscriptionResponseTO) that;
		request = (SubscriptionRequestTO) request.diff(to.request);
		subscribedInstruments = (ListTO) Util.diff(subscribedInstruments, to.subscribedInstruments);
	}

	protected void patchImpl(DiffableObject that)
	{
		SubscriptionResponseTO to = (SubscriptionResponseTO) that;
		// The request is patched through its own patch method and the field keeps the same
		// reference; only the list is reassigned.
		request.patch(to.request);
		subscribedInstruments = (ListTO) Util.patch(subscribedInstruments, to.subscribedInstruments);
	}

	public boolean setReadOnly()
	{
		if (super.setReadOnly()) {
			request.setReadOnly();
			subscribedInstruments.setReadOnly();
			return true;
		}
		return false;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof SubscriptionResponseTO))
			return false;
		SubscriptionResponseTO another = (SubscriptionResponseTO) obj;
		return this.subscribedInstruments.equals(another.subscribedInstruments)
				&& this.request.equals(another.request);
	}

	public int hashCode()
	{
		int result = subscribedInstruments.hashCode();
		result = 29 * result + (request.hashCode());
		return result;
	}

		public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// The output begins with the request's own toString, which ends in a newline, followed by
		// the braces holding the list.
		buf.append(request).append("{");
		buf.append("subscribedInstruments").append("=").append(subscribedInstruments);
		buf.append("}").append("\n");
		return buf.toString();
	}

		protected Object cloneInternal()
	{
		SubscriptionResponseTO clone = new SubscriptionResponseTO();
		copySelf(clone);
		return clone;
	}

	protected void copySelf(SubscriptionResponseTO clone)
	{
		super.copySelf(clone);
		clone.request = request;
		clone.subscribedInstruments = subscribedInstruments;
	}

		/**
		 * Reads the request and then the list, in the order writeSelf writes them.
		 */
		public void readSelf(CustomInputStream in) throws IOException 
	{
		super.readSelf(in);
		this.request = (SubscriptionRequestTO) in.readCustomSerializable();
		this.subscribedInstruments = (ListTO) in.readCustomSerializable();
	}

	public void writeSelf(CustomOutputStream out) throws IOException 
	{
		super.writeSelf(out);
		out.writeCustomSerializable(this.request);
		out.writeCustomSerializable(this.subscribedInstruments);
	}

}
