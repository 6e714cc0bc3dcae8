package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;

import java.io.IOException;
import java.io.InvalidObjectException;

public class UserPropertiesTO extends DiffableObject implements CustomSerializable {
	/**
	 * EMPTY is frozen in the static block below, and all four flags on it are false.
	 */
	public static final UserPropertiesTO	EMPTY	= new UserPropertiesTO();

	static {
		EMPTY.setReadOnly();
	}

	public UserPropertiesTO() {}
	
	public DiffableObject getEmptyInstance() {
		return EMPTY;
	}
	
	private boolean	cnbcVideoAllowed;

	public boolean isCnbcVideoAllowed() {
		return this.cnbcVideoAllowed;
	}

	public void setCnbcVideoAllowed(boolean cnbcVideoAllowed) {
		this.checkReadOnly();
		this.cnbcVideoAllowed = cnbcVideoAllowed;
	}
	
	private boolean	hasFxoPermissions;
	
	public boolean isHasFxoPermissions() {
		return this.hasFxoPermissions;
	}

	public void setHasFxoPermissions(boolean hasFxoPermissions) {
		this.checkReadOnly();
		this.hasFxoPermissions = hasFxoPermissions;
	}
	
	private boolean	hasLinkedOrdersPermissions;
	
	public boolean isHasLinkedOrdersPermissions() {
		return this.hasLinkedOrdersPermissions;
	}

	public void setHasLinkedOrdersPermissions(boolean hasLinkedOrdersPermissions) {
		this.checkReadOnly();
		this.hasLinkedOrdersPermissions = hasLinkedOrdersPermissions;
	}
	
	private boolean	hasHedgingPermissions;
	
	public boolean isHasHedgingPermissions() {
		return this.hasHedgingPermissions;
	}

	public void setHasHedgingPermissions(boolean hasHedgingPermissions) {
		this.checkReadOnly();
		this.hasHedgingPermissions = hasHedgingPermissions;
	}

	/**
	 * Overrides {@link DiffableObject#cloneInternal()}.
	 * 
	 * @return a clone of the target object.
	 * @see DiffableObject#clone()
	 * @see #copySelf(UserPropertiesTO)
	 */
	protected Object cloneInternal() {
		UserPropertiesTO clone = new UserPropertiesTO();
		copySelf(clone);
		return clone;
	}

	/**
	 * Copies all the fields of the current object to the given object.
	 * 
	 * @param clone object to copy-to.
	 */
	protected void copySelf(UserPropertiesTO clone) {
		super.copySelf(clone);
		clone.cnbcVideoAllowed 			= this.cnbcVideoAllowed;
		clone.hasFxoPermissions 		= this.hasFxoPermissions;
		clone.hasLinkedOrdersPermissions	= this.hasLinkedOrdersPermissions;
		clone.hasHedgingPermissions 		= this.hasHedgingPermissions;
	}

	/**
	 * Overrides {@link DiffableObject#equals(Object)}.
	 * 
	 * @param obj object to check equality.
	 * @return <tt>true</tt> if and only if this object is semantically equal to the argument
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if (super.equals(obj)) {
			// The cast assumes super.equals rejects objects of other classes.
			UserPropertiesTO other = (UserPropertiesTO) obj;
			result = (this.cnbcVideoAllowed == other.cnbcVideoAllowed)
				&& (this.hasFxoPermissions == other.hasFxoPermissions)
				&& (this.hasHedgingPermissions == other.hasHedgingPermissions)
				&& (this.hasLinkedOrdersPermissions == other.hasLinkedOrdersPermissions);
		}
		return result;
	}

	/**
	 * Overrides {@link DiffableObject#hashCode()}.
	 * 
	 * @return hash code of the current object
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		int result = super.hashCode();
		// Each flag contributes 1 or 0. With all four true on a super hash h, the result is
		// 923521*h + 30784 (31^3+31^2+31+1), wrapping on int overflow.
		result = 31 * result + (this.cnbcVideoAllowed ? 1 : 0);
		result = 31 * result + (this.hasFxoPermissions ? 1 : 0);
		result = 31 * result + (this.hasHedgingPermissions ? 1 : 0);
		result = 31 * result + (this.hasLinkedOrdersPermissions ? 1 : 0);
		return result;
	}

	/**
	 * Overrides {@link DiffableObject#readSelf(CustomInputStream)}.
	 * 
	 * @param cis custom input stream to read object from.
	 * @throws IOException if any I/O error is occurred.
	 * @see CustomInputStream
	 */
	public void readSelf(CustomInputStream cis) throws IOException {
		int version = cis.getProtocolVersion();
		// Versions below 43 cannot carry this class at all. writeSelf rejects the same range.
		if (version < 43)
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
		super.readSelf(cis);
		this.cnbcVideoAllowed = cis.readBoolean();
		// Each flag is present on the stream only from the protocol version that introduced it.
		// Version 43 carries one boolean, 52 carries two, and 53 and later carry four. A flag that
		// is not read keeps its current value, which is false on a new instance.
		if (version >= 52) {
			this.hasFxoPermissions = cis.readBoolean();
		}
		// Hedging is read before linked orders, unlike the declaration order. writeSelf uses the
		// same order, and the two must match.
		if (version >= 53) {
			this.hasHedgingPermissions = cis.readBoolean();
		}
		if (version >= 53) {
			this.hasLinkedOrdersPermissions = cis.readBoolean();
		}
	}

	/**
	 * Overrides {@link DiffableObject#toString()}.
	 * 
	 * @return string representation of this object.
	 * @see Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("UserPropertiesTO{");
		buf.append("cnbcVideoAllowed=").append(cnbcVideoAllowed).append(", ");
		buf.append("hasFxoPermissions=").append(hasFxoPermissions).append(", ");
		buf.append("hasHedgingPermissions=").append(hasHedgingPermissions).append(", ");
		buf.append("hasLinkedOrdersPermissions=").append(hasLinkedOrdersPermissions).append(", ");
		buf.append(super.toString());
		buf.append("}");
		return buf.toString();
	}

	/**
	 * Overrides {@link DiffableObject#writeSelf(CustomOutputStream)}.
	 * 
	 * @param cos custom output stream to write object to.
	 * @throws IOException if any I/O error is occurred.
	 * @see CustomOutputStream
	 */
	public void writeSelf(CustomOutputStream cos) throws IOException {
		int version = cos.getProtocolVersion();
		if (version < 43)
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
		super.writeSelf(cos);
		cos.writeBoolean(this.cnbcVideoAllowed);
		// These conditions mirror readSelf one for one, so a reader and a writer at the same
		// version consume exactly the values written.
		if (version >= 52) {
			cos.writeBoolean(this.hasFxoPermissions);
		}
		if (version >= 53) {
			cos.writeBoolean(this.hasHedgingPermissions);
		}
		if (version >= 53) {
			cos.writeBoolean(this.hasLinkedOrdersPermissions);
		}
	}

}
