/*
 * Implements a fixed set of named order states as singleton constants, each registered by name in
 * a shared Hashtable, with lookup by name, equality by name and two serialization paths. Standard
 * Java serialization swaps each read instance for the registered constant through readResolve. The
 * custom path instead fills in the name of an instance built with the no-argument constructor,
 * without registering it.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Hashtable;

public class OrderStateEnum implements Serializable, CustomSerializable {

	/**
	 * Declared before the constants so the map already exists when each constant's constructor
	 * registers itself; placed below them, it would still be null during those constructors.
	 */
	private static final Hashtable MAP_BY_NAME = new Hashtable();

	public static final OrderStateEnum UNDEFINED = new OrderStateEnum("UNDEFINED");

	public static final OrderStateEnum PENDING = new OrderStateEnum("PENDING");

	public static final OrderStateEnum WORKING = new OrderStateEnum("WORKING");

	public static final OrderStateEnum READY = new OrderStateEnum("READY");

	public static final OrderStateEnum PARTIALLY_FILLED = new OrderStateEnum("PARTIALLY_FILLED");

	public static final OrderStateEnum FILLED = new OrderStateEnum("FILLED");

	public static final OrderStateEnum REJECTED = new OrderStateEnum("REJECTED");

	public static final OrderStateEnum CANCELED = new OrderStateEnum("CANCELED");

	public static final OrderStateEnum FINISHED = new OrderStateEnum("FINISHED");

	public static final OrderStateEnum CONTINGENT = new OrderStateEnum("CONTINGENT");

	public static final OrderStateEnum STUB = new OrderStateEnum("STUB");

	public static final OrderStateEnum DELETED = new OrderStateEnum("DELETED");

	public static final OrderStateEnum REQUOTED = new OrderStateEnum("REQUOTED");

	public static final OrderStateEnum VALIDATED = new OrderStateEnum("VALIDATED");

	public static final OrderStateEnum INVALID = new OrderStateEnum("INVALID");

	public static final OrderStateEnum REPLACED = new OrderStateEnum("REPLACED");

	public static final OrderStateEnum SENT = new OrderStateEnum("SENT");

	private String name;

	public OrderStateEnum(String name) {
		// Each named construction registers itself, and a second instance with an existing name
		// replaces the earlier entry in the map.
		this.name = name;
		MAP_BY_NAME.put(name, this);
	}

	public String getName() {
		return name;
	}

	public static OrderStateEnum valueOf(String name) {
		// An unknown name throws IllegalArgumentException; a null name makes Hashtable.get throw
		// NullPointerException.
		Object result = MAP_BY_NAME.get(name);
		if (result == null) {
			throw new IllegalArgumentException(name);
		} else {
			return (OrderStateEnum) result;
		}
	}

	public int hashCode() {
		// A null name, as left by the no-argument constructor before readSelf runs, hashes to 0.
		return (name != null ? name.hashCode() : 0);
	}

	public boolean equals(Object obj) {
		boolean result = false;

		if (obj instanceof OrderStateEnum) {
			String other_name = ((OrderStateEnum) obj).getName();
			// Two states are equal when their names match, so an unregistered instance filled in
			// by readSelf equals the constant with the same name.
			result = (other_name != null) && (other_name.equals(this.name));
		}

		return result;
	}

	public String toString() {
		return "OrderState" + "{" + "name=" + name + "}";
	}

	// Replaces a deserialized instance with the registered constant of the same name.
	Object readResolve() throws ObjectStreamException {
		Object result = MAP_BY_NAME.get(this.name);
		if (result == null) {
			throw new InvalidObjectException("Unknown OrderStateEnum: " + name);
		} else {
			return result;
		}
	}

	public OrderStateEnum() {
	}

	public void readSelf(CustomInputStream in) throws IOException {
		int version = in.getProtocolVersion();
		if (version < 3) {
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " +
											 version);
		}
		name = in.readString();
	}

	public void writeSelf(CustomOutputStream out) throws IOException {
		int version = out.getProtocolVersion();
		if (version < 3) {
			throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " +
											 version);
		}
		out.writeString(name);
	}

}
