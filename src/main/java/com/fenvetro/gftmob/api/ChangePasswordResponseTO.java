/*
 * Reports the outcome of a password change: a success flag, an error text and the
 * ChangePasswordRequestTO it answers. It follows the same pattern as the other responses: a frozen
 * EMPTY default, changeRequest to swap in an editable request, and a setReadOnly that also freezes
 * the request. equals, hashCode, diff and patch call the superclass first. Stream I/O is refused
 * below protocol version 51 and, after the superclass fields, uses the order error, isSuccessful,
 * request.
 */
package com.fenvetro.gftmob.api;

/**
 * Response to a {@link ChangePasswordRequestTO}.
 */
public class ChangePasswordResponseTO extends com.fenvetro.mobtr.api.UpdateResponse implements com.fenvetro.mobtr.api.CustomSerializable {
	public static final ChangePasswordResponseTO EMPTY = new ChangePasswordResponseTO();

	static {
		EMPTY.setReadOnly();
	}

	private String error = "";
	/**
	 * Defaults to false, so a fresh response reports no success until setSuccessful is called.
	 */
	private boolean isSuccessful;
	private ChangePasswordRequestTO request = ChangePasswordRequestTO.EMPTY;

	public com.fenvetro.mobtr.api.ChangeRequest getChangeRequest() {
		return request;
	}

	public com.fenvetro.mobtr.api.ChangeRequest changeRequest() {
		// The result of change() replaces the stored request, so later getRequest calls return the
		// object being edited.
		return request = (ChangePasswordRequestTO) request.change();
	}
	
	public com.fenvetro.mobtr.api.DiffableObject getEmptyInstance() {
		return EMPTY;
	}

	public boolean isSuccessful() {
		return isSuccessful;
	}

	public void setSuccessful(boolean isSuccessful) {
		checkReadOnly();
		this.isSuccessful = isSuccessful;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		checkReadOnly();
		checkIfNull(error);
		this.error = error;
	}

	public ChangePasswordRequestTO getRequest() {
		return request;
	}

	public void setRequest(ChangePasswordRequestTO request) {
		checkReadOnly();
		checkIfNull(request);
		this.request = request;
	}

	protected Object cloneInternal() {
		ChangePasswordResponseTO to = new ChangePasswordResponseTO();
		copySelf(to);
		return to;
	}

	protected void copySelf(ChangePasswordResponseTO toObj) {
		super.copySelf(toObj);
		toObj.isSuccessful = isSuccessful;
		toObj.error = error;
		toObj.request = request;
	}

	protected void diffImpl(com.fenvetro.mobtr.api.DiffableObject from) {
		super.diffImpl(from);
		ChangePasswordResponseTO fromObj = (ChangePasswordResponseTO) from;
		// Only error and request go through Util.diff; isSuccessful keeps its current value.
		error = (String) com.fenvetro.mobtr.api.Util.diff(error, fromObj.error);
		request = (ChangePasswordRequestTO) com.fenvetro.mobtr.api.Util.diff(request, fromObj.request);
	}

	public boolean equals(Object to) {
		boolean retVal = super.equals(to);
		if (retVal) {
			ChangePasswordResponseTO toObj = (ChangePasswordResponseTO) to;
			// The cast is only reached when super.equals returns true; the string and request
			// comparisons treat two nulls as equal.
			retVal = (error != null ? error.equals(toObj.error) : toObj.error == null) && (isSuccessful == toObj.isSuccessful)
			    && (request != null ? request.equals(toObj.request) : toObj.request == null);
		}
		return retVal;
	}

	public int hashCode() {
		int ret = super.hashCode();
		ret = ret * 31 + (error != null ? error.hashCode() : 0);
		ret = ret * 31 + (isSuccessful ? 1 : 0);
		// Continues the 31-multiplier chain from the superclass hash, with the flag counting as 1
		// or 0 and a null field as 0.
		ret = ret * 31 + (request != null ? request.hashCode() : 0);
		return ret;
	}

	protected void patchImpl(com.fenvetro.mobtr.api.DiffableObject diff) {
		super.patchImpl(diff);
		ChangePasswordResponseTO diffObj = (ChangePasswordResponseTO) diff;
		error = (String) com.fenvetro.mobtr.api.Util.patch(error, diffObj.error);
		// Only error and request are patched; isSuccessful is left unchanged.
		request = (ChangePasswordRequestTO) com.fenvetro.mobtr.api.Util.patch(request, diffObj.request);
	}

	public void readSelf(com.fenvetro.mobtr.api.CustomInputStream in) throws java.io.IOException {
		int protocolVersion = in.getProtocolVersion();
		// Versions below 51 are rejected before any bytes are read.
		if (protocolVersion < 51)
			throw new java.io.InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
		super.readSelf(in);
		error = in.readString();
		isSuccessful = in.readBoolean();
		request = (ChangePasswordRequestTO) in.readCustomSerializable();
	}

	public boolean setReadOnly() {
		if (super.setReadOnly()) {
			// The request is frozen only when super.setReadOnly returns true.
			request.setReadOnly();
			return true;
		}
		return false;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ChangePasswordResponseTO{");
		buffer.append("error=");
		buffer.append(String.valueOf(error));
		buffer.append(", ");
		buffer.append("isSuccessful=");
		buffer.append(isSuccessful);
		buffer.append(", ");
		buffer.append("request=");
		// Uses the nested request's toString, which masks its passwords.
		buffer.append(String.valueOf(request));
		buffer.append(", ");
		buffer.append(super.toString());
		buffer.append("}");
        return buffer.toString();
    }

	public void writeSelf(com.fenvetro.mobtr.api.CustomOutputStream out) throws java.io.IOException {
		int protocolVersion = out.getProtocolVersion();
		if (protocolVersion < 51)
			throw new java.io.InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
		super.writeSelf(out);
		// Must mirror readSelf: error, then isSuccessful, then the request.
		out.writeString(error);
		out.writeBoolean(isSuccessful);
		out.writeCustomSerializable(request);
	}
}
