/*
 * Response that pairs the request it answers with a list of accounts. It supports freezing,
 * diffing, patching, cloning and serialization like the other transfer objects. Both references
 * start at the shared EMPTY instances, and the setters refuse null. changeRequest swaps in the
 * object returned by request.change(). setReadOnly passes a successful freeze down to both
 * children. readSelf and writeSelf move accounts before request.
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

public final class AccountsResponseTO extends UpdateResponse implements CustomSerializable {

	/**
	 * The static empty instance of the type <tt>AccountsResponseTO</tt>.
	 */
	public static final AccountsResponseTO EMPTY = new AccountsResponseTO();
	static {
		EMPTY.setReadOnly();
	}

	// ----------------------------  fields  ----------------------------
	private AccountsRequestTO request = AccountsRequestTO.EMPTY;
	private ListTO accounts = ListTO.EMPTY;

	// ----------------------------  methods  ----------------------------

	public ChangeRequest getChangeRequest() {
		return request;
	}

	public ChangeRequest changeRequest() {
		checkReadOnly();
		// checkReadOnly runs first; the field then points to the object change() returned, so
		// getChangeRequest and getRequest return that object afterwards.
		return request = (AccountsRequestTO) request.change();
	}

	public AccountsRequestTO getRequest() {
		return request;
	}

	public void setRequest(final AccountsRequestTO request) {
		checkReadOnly();
		if (request == null)
			throw new NullPointerException();
		this.request = request;
	}

	public ListTO getAccounts() {
		return accounts;
	}

	public void setAccounts(final ListTO accounts) {
		checkReadOnly();
		if (accounts == null)
			throw new NullPointerException();
		this.accounts = accounts;
	}

	public DiffableObject getEmptyInstance() {
		return EMPTY;
	}

	protected void diffImpl(final DiffableObject to) {
		AccountsResponseTO o = (AccountsResponseTO) to;
		// The request is diffed through its own diff method and the list through Util.diff, with
		// each result replacing its field.
		this.request = (AccountsRequestTO) this.request.diff(o.request);
		this.accounts = (ListTO) Util.diff(this.accounts, o.accounts);
	}

	protected void patchImpl(final DiffableObject to) {
		AccountsResponseTO o = (AccountsResponseTO) to;
		// Unlike the list, the request is patched in place and its field is not reassigned.
		this.request.patch(o.request);
		this.accounts = (ListTO) Util.patch(this.accounts, o.accounts);
	}

	public boolean setReadOnly() {
		// The children are frozen only when the superclass call returns true, and that same
		// boolean is passed back to the caller.
		if (super.setReadOnly()) {
			this.request.setReadOnly();
			this.accounts.setReadOnly();
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Hashes on request alone. equals also requires equal requests, so equal responses still
		// hash alike.
		return request.hashCode();
	}

	public boolean equals(final Object obj) {
		return this == obj || obj instanceof AccountsResponseTO
				&& request.equals(((AccountsResponseTO) obj).request)
				&& accounts.equals(((AccountsResponseTO) obj).accounts);
	}


	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append(request);
		s.append("{");
		s.append("accounts=").append(this.accounts);
		s.append("}\n");
		return s.toString();
	}

	protected Object cloneInternal() {
		AccountsResponseTO to = new AccountsResponseTO();
		copySelf(to);
		return to;
	}

	protected void copySelf(final AccountsResponseTO to) {
		// The clone gets the same request and accounts objects as this one rather than copies of
		// them.
		super.copySelf(to);
		((AccountsResponseTO) to).request = request;
		((AccountsResponseTO) to).accounts = accounts;
	}

	public void readSelf(CustomInputStream in) throws IOException {
		// Reads accounts first and then request, matching writeSelf's order; unlike the other two
		// types, this method checks no protocol version itself.
		super.readSelf(in);
		this.accounts = (ListTO) in.readCustomSerializable();
		this.request = (AccountsRequestTO) in.readCustomSerializable();
	}

	public void writeSelf(CustomOutputStream out) throws IOException {
		super.writeSelf(out);
		out.writeCustomSerializable(this.accounts);
		out.writeCustomSerializable(this.request);
	}

}
