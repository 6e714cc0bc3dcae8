package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class UsRepRequestTO extends ChangeRequest implements CustomSerializable {
	public static final UsRepRequestTO    EMPTY = new UsRepRequestTO();

	static {
		// Marks the shared EMPTY instance read-only during class initialization, before any other
		// code can obtain it, so setDummy on it goes through checkReadOnly like on any frozen
		// object.
		EMPTY.setReadOnly();
	}

	public UsRepRequestTO() {
	}

	public DiffableObject getEmptyInstance() {
		return EMPTY;
	}
	
	public boolean isEmpty() {
		// True only for an empty dummy string. dummy must be non-null here, since length() is
		// called on it directly and setDummy stores whatever it is given.
		return dummy.length() == 0;
	}
	
	/**
	 * This initializer runs inside the constructor, so EMPTY also starts with "" even though the
	 * field is declared after it.
	 */
	private String dummy = "";
	
	public void setDummy(String dummy) {
		this.checkReadOnly();
		this.dummy = dummy;
	}
	
	public String getDummy() {
		return this.dummy;
	}
	
	/**
	 * Overrides {@link DiffableObject#cloneInternal()}.
	 * 
	 * @return A clone of the target object.
	 * @see DiffableObject#clone()
	 * @see #copySelf(UsRepRequestTO)
	 */
	protected Object cloneInternal() {
		UsRepRequestTO clone = new UsRepRequestTO();
		copySelf(clone);
		return clone;
	}
	
	/**
	 * Copies all the fields of the current object to the given object.
	 * 
	 * @param clone object to copy-to.
	 */
	protected void copySelf(UsRepRequestTO clone) {
		super.copySelf(clone);
		clone.dummy = this.dummy;
	}
	
	/**
	 * Overrides {@link ChangeRequest#diffImpl(DiffableObject)}.
	 * 
	 * @param dobj the target object for difference.
	 * @see DiffableObject#diff(DiffableObject)
	 */
	protected void diffImpl(DiffableObject dobj) {
		super.diffImpl(dobj);
		UsRepRequestTO obj = (UsRepRequestTO) dobj;
		this.dummy = (String)Util.diff(this.dummy, obj.dummy);
	}
	
	/**
	 * Overrides {@link ChangeRequest#equals(Object)}.
	 * 
	 * @param obj object to check equality.
	 * @return <tt>true</tt> if and only if this object is semantically equal to the argument
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if (super.equals(obj)) {
			// The cast relies on super.equals returning true only for another UsRepRequestTO.
			UsRepRequestTO other = (UsRepRequestTO)obj;
			result = (this.dummy != null ? this.dummy.equals(other.dummy) : other.dummy == null);
		}
		return result;
	}
	
	/**
	 * Overrides {@link ChangeRequest#hashCode()}
	 * 
	 * @return hashcode of the current object
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (this.dummy != null ? dummy.hashCode() : 0);
		return result;
	}
	
	/**
	 * Overrides {@link ChangeRequest#patchImpl(DiffableObject)}.
	 * 
	 * @param dobj diff object for patch.
	 */
	protected void patchImpl(DiffableObject dobj) {
		super.patchImpl(dobj);
		UsRepRequestTO obj = (UsRepRequestTO) dobj;
		this.dummy = (String)Util.patch(this.dummy, obj.dummy);
	}
	
	/**
	 * Overrides {@link ChangeRequest#readSelf(CustomInputStream)}.
	 * 
	 * @param cis custom input stream to read object from.
	 * @throws IOException if any I/O error is occurred.
	 * @see CustomInputStream
	 */
	public void readSelf(CustomInputStream cis) throws IOException {
		int version = cis.getProtocolVersion();
		// Protocol versions below 49 are rejected. writeSelf applies the same check, so both
		// directions fail on an older stream.
		if (version < 49) {
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
		}
		// Superclass fields come first on the stream. writeSelf writes in the same order, super
		// then dummy, and the two must stay in step.
		super.readSelf(cis);
		this.dummy = cis.readString();
	}
	
	/**
	 * Overrides {@link ChangeRequest#toString()}.
	 * 
	 * @return string representation of this object.
	 * @see Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("UsRepRequestTO{");
		buf.append("dummy=").append(dummy).append(", ");
		buf.append(super.toString());
		buf.append("}");
		return buf.toString();
	}
	
	/**
	 * Overrides {@link ChangeRequest#writeSelf(CustomOutputStream)}.
	 * 
	 * @param cos custom output stream to write object to.
	 * @throws IOException if any I/O error is occurred.
	 * @see CustomOutputStream
	 */
	public void writeSelf(CustomOutputStream cos) throws IOException {
		int version = cos.getProtocolVersion();
		if (version < 49) {
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
		}
		super.writeSelf(cos);
		cos.writeString(this.dummy);
	}


}
