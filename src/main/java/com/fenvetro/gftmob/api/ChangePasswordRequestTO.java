/*
 * Carries an old and a new password as a change request, with the same freezing, diff, patch,
 * clone and stream handling as the other transfer objects. Unlike the alarm request, equals,
 * hashCode, diffImpl and patchImpl call the superclass first and then fold in the three string
 * fields. toString masks both passwords. Stream I/O is refused below protocol version 51, and the
 * wire order is superclass fields, dummy, newPassword, oldPassword.
 */
package com.fenvetro.gftmob.api;

public class ChangePasswordRequestTO extends com.fenvetro.mobtr.api.ChangeRequest implements com.fenvetro.mobtr.api.CustomSerializable {
	public static final ChangePasswordRequestTO EMPTY = new ChangePasswordRequestTO();

	private String oldPassword = "";
	private String newPassword = "";
    /**
     * Unlike the other strings it starts as "a"; EMPTY holds the same value, so a fresh instance
     * still counts as empty.
     */
    private String dummy = "a";

	static {
		EMPTY.setReadOnly();
	}

	/**
	 * Reports this request as an action request whatever its field values are.
	 */
	public boolean isActionRequest() {
		return true;
	}

	public boolean isEmpty() {
		return equals(EMPTY);
	}

	public com.fenvetro.mobtr.api.DiffableObject getEmptyInstance() {
		return EMPTY;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		checkReadOnly();
		checkIfNull(oldPassword);
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		checkReadOnly();
		checkIfNull(newPassword);
		this.newPassword = newPassword;
	}

	public String getDummy() {
		return dummy;
	}

	public void setDummy(String dummy) {
		checkReadOnly();
		checkIfNull(dummy);
		this.dummy = dummy;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ChangePasswordRequestTO{");
		buffer.append("dummy=");
		buffer.append(String.valueOf(dummy));
		buffer.append(", ");
		buffer.append("newPassword=");
		// Both passwords are replaced with a fixed placeholder, so logging this object does not
		// print them.
		buffer.append("<HIDDEN>");
		buffer.append(", ");
		buffer.append("oldPassword=");
		buffer.append("<HIDDEN>");
		buffer.append(", ");
		buffer.append(super.toString());
		buffer.append("}");
        return buffer.toString();
    }

	protected Object cloneInternal() {
		ChangePasswordRequestTO to = new ChangePasswordRequestTO();
		copySelf(to);
		return to;
	}

	protected void copySelf(ChangePasswordRequestTO toObj) {
		super.copySelf(toObj);
		toObj.oldPassword = oldPassword;
		toObj.newPassword = newPassword;
		toObj.dummy = dummy;
	}

	protected void diffImpl(com.fenvetro.mobtr.api.DiffableObject from) {
		super.diffImpl(from);
		ChangePasswordRequestTO fromObj = (ChangePasswordRequestTO) from;
		dummy = (String) com.fenvetro.mobtr.api.Util.diff(dummy, fromObj.dummy);
		newPassword = (String) com.fenvetro.mobtr.api.Util.diff(newPassword, fromObj.newPassword);
		oldPassword = (String) com.fenvetro.mobtr.api.Util.diff(oldPassword, fromObj.oldPassword);
	}

	public boolean equals(Object to) {
		// The cast below is only reached when super.equals returns true.
		boolean retVal = super.equals(to);
		if (retVal) {
			ChangePasswordRequestTO toObj = (ChangePasswordRequestTO) to;
			// Null-safe comparisons: two null fields count as equal, and a null and a non-null
			// field count as different.
			retVal = (dummy != null ? dummy.equals(toObj.dummy) : toObj.dummy == null)
			    && (newPassword != null ? newPassword.equals(toObj.newPassword) : toObj.newPassword == null)
			    && (oldPassword != null ? oldPassword.equals(toObj.oldPassword) : toObj.oldPassword == null);
		}
		return retVal;
	}

	public int hashCode() {
		int ret = super.hashCode();
		// With superclass hash s this gives ((s*31 + dummy)*31 + newPassword)*31 + oldPassword,
		// where a null field counts as 0.
		ret = ret * 31 + (dummy != null ? dummy.hashCode() : 0);
		ret = ret * 31 + (newPassword != null ? newPassword.hashCode() : 0);
		ret = ret * 31 + (oldPassword != null ? oldPassword.hashCode() : 0);
		return ret;
	}

	protected void patchImpl(com.fenvetro.mobtr.api.DiffableObject diff) {
		super.patchImpl(diff);
		ChangePasswordRequestTO diffObj = (ChangePasswordRequestTO) diff;
		dummy = (String) com.fenvetro.mobtr.api.Util.patch(dummy, diffObj.dummy);
		newPassword = (String) com.fenvetro.mobtr.api.Util.patch(newPassword, diffObj.newPassword);
		oldPassword = (String) com.fenvetro.mobtr.api.Util.patch(oldPassword, diffObj.oldPassword);
	}

	public void readSelf(com.fenvetro.mobtr.api.CustomInputStream in) throws java.io.IOException {
		int protocolVersion = in.getProtocolVersion();
		// Versions below 51 are rejected before super.readSelf, so nothing is taken from the
		// stream.
		if (protocolVersion < 51)
			throw new java.io.InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
		super.readSelf(in);
		dummy = in.readString();
		newPassword = in.readString();
		oldPassword = in.readString();
	}

	public void writeSelf(com.fenvetro.mobtr.api.CustomOutputStream out) throws java.io.IOException {
		int protocolVersion = out.getProtocolVersion();
		if (protocolVersion < 51)
			throw new java.io.InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
		super.writeSelf(out);
		// Must match the order in readSelf: dummy, newPassword, oldPassword.
		out.writeString(dummy);
		out.writeString(newPassword);
		out.writeString(oldPassword);
	}
}
