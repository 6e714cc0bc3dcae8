/*
 * Request object carrying a single string, dummy, that can be frozen, diffed, patched, cloned and
 * serialized like the other transfer objects. An empty string marks it as empty, and equality and
 * hashing rest on that string alone.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public final class AccountsRequestTO extends ChangeRequest implements CustomSerializable {

	/**
	 * The static empty instance of the type <tt>AccountsRequestTO</tt>.
	 */
	public static final AccountsRequestTO EMPTY = new AccountsRequestTO();
	static {
		EMPTY.setReadOnly();
	}

	// ----------------------------  fields  ----------------------------
	private String dummy = "";

	// ----------------------------  methods  ----------------------------
	public String getDummy() {
		return this.dummy;
	}

	public void setDummy(final String dummy) {
		checkReadOnly();
		// Null is refused so that hashCode and equals can call methods on dummy directly.
		if (dummy == null)
			throw new NullPointerException("dummy");
		this.dummy = dummy;
	}

	public boolean isEmpty() {
		// Empty means exactly dummy equal to "". That is the initial value, so a freshly built
		// instance reports true.
		return "".equals(this.dummy);
	}

	public DiffableObject getEmptyInstance() {
		return EMPTY;
	}

	protected void diffImpl(final DiffableObject to) {
		AccountsRequestTO o = (AccountsRequestTO) to;
		this.dummy = (String) Util.diff(this.dummy, o.dummy);
	}

	protected void patchImpl(final DiffableObject to) {
		AccountsRequestTO o = (AccountsRequestTO) to;
		this.dummy = (String) Util.patch(this.dummy, o.dummy);
	}

	public int hashCode() {
		return dummy.hashCode();
	}

	public boolean equals(final Object obj) {
		// Uses instanceof, and since the class is final only AccountsRequestTO instances with the
		// same dummy text match; hashCode uses the same text, so equal requests hash alike.
		return this == obj || obj instanceof AccountsRequestTO && dummy.equals(((AccountsRequestTO) obj).dummy);
	}


	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("AccountsRequest{");
		s.append("dummy=").append(this.dummy);
		s.append("}\n");
		return s.toString();
	}

	protected Object cloneInternal() {
		AccountsRequestTO to = new AccountsRequestTO();
		copySelf(to);
		return to;
	}

	protected void copySelf(final AccountsRequestTO to) {
		super.copySelf(to);
		((AccountsRequestTO) to).dummy = dummy;
	}

	public void readSelf(CustomInputStream in) throws IOException {
		int $version = in.getProtocolVersion();
		super.readSelf(in);
		// dummy is on the wire only from protocol version 2. On older streams it keeps its current
		// value, and writeSelf skips it under the same test.
		if ($version >= 2)
			this.dummy = in.readString();
	}

	public void writeSelf(CustomOutputStream out) throws IOException {
		int $version = out.getProtocolVersion();
		super.writeSelf(out);
		if ($version >= 2)
			out.writeString(this.dummy);
	}

}
