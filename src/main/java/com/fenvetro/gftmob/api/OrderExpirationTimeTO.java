/*
 * Carries a name and an ordinal as a transfer object, with value equality over both fields,
 * cloning, and a binary form that writes the name first and then the ordinal as a compact int.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;

public class OrderExpirationTimeTO extends TransferObject implements CustomSerializable {
	public static final OrderExpirationTimeTO EMPTY = new OrderExpirationTimeTO();

	static {
		EMPTY.setReadOnly();
	}

	private int ordinal;
	/**
	 * Defaults to "GTC", so a fresh instance, including EMPTY, has a non-null name; equals and
	 * hashCode call methods on name and need it to be non-null.
	 */
	private String name = "GTC";

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final OrderExpirationTimeTO that = (OrderExpirationTimeTO) o;

		if (ordinal != that.ordinal) return false;
		if (!name.equals(that.name)) return false;

		return true;
	}

	public int hashCode() {
		int result = ordinal;
		result = 31 * result + name.hashCode();
		return result;
	}

	public String toString() {
		return name + "(" + ordinal + ")";
	}

	protected Object cloneInternal() {
		OrderExpirationTimeTO clone = new OrderExpirationTimeTO();
		copySelf(clone);
		return clone;
	}

	protected void copySelf(OrderExpirationTimeTO copy) {
		super.copySelf(copy);
		copy.ordinal = ordinal;
		copy.name = name;
	}

	// Custom Serializable interface

	public void readSelf(CustomInputStream in) throws IOException {
		super.readSelf(in);
		// The read order, name then ordinal, must match writeSelf; neither method checks the
		// protocol version.
		name = in.readString();
		ordinal = in.readCompactInt();
	}

	public void writeSelf(CustomOutputStream out) throws IOException {
		super.writeSelf(out);
		out.writeString(name);
		out.writeCompactInt(ordinal);
	}

}
