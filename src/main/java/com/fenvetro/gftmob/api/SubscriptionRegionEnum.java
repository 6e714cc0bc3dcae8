/*
 * Defines a fixed set of named subscription regions as singleton constants, registered in a name
 * map at construction. valueOf and Java deserialization (readResolve) map a name back to the
 * registered constant, while the CustomSerializable path reads only the name into the instance it
 * is given. Equality and hashing use the name alone, so a streamed instance equals the constant
 * with the same name.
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

/**
 * Field subscription regions
 */
public class SubscriptionRegionEnum implements Serializable, CustomSerializable
{
	/**
	 * Must be declared before the constants, because static fields initialize in order and each
	 * constructor puts itself into this map.
	 */
	private static final Hashtable MAP_BY_NAME = new Hashtable();

	public static final SubscriptionRegionEnum UNDEFINED = new SubscriptionRegionEnum("UNDEFINED");
	public static final SubscriptionRegionEnum NO_REGION = new SubscriptionRegionEnum("NO_REGION");
	public static final SubscriptionRegionEnum AMERICAS = new SubscriptionRegionEnum("AMERICAS");
	public static final SubscriptionRegionEnum ASIA = new SubscriptionRegionEnum("ASIA");
	public static final SubscriptionRegionEnum AUSTRALIA = new SubscriptionRegionEnum("AUSTRALIA");
	public static final SubscriptionRegionEnum EUROPE = new SubscriptionRegionEnum("EUROPE");
	public static final SubscriptionRegionEnum JAPAN = new SubscriptionRegionEnum("JAPAN");
	public static final SubscriptionRegionEnum MIDDLE_EAST = new SubscriptionRegionEnum("MIDDLE_EAST");

	private String name;

	/**
	 * Registers under name: a second instance with an existing name replaces the earlier entry,
	 * and a null name makes Hashtable.put throw NullPointerException.
	 */
	public SubscriptionRegionEnum(String name)
	{
		this.name = name;
		MAP_BY_NAME.put(name, this);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Looks the name up among the registered instances; an unknown name throws
	 * IllegalArgumentException carrying that name.
	 */
	public static SubscriptionRegionEnum valueOf(String name)
	{
		SubscriptionRegionEnum result = (SubscriptionRegionEnum) MAP_BY_NAME.get(name);
		if (result == null) {
			throw new IllegalArgumentException(name);
		}
		return result;
	}

	public int hashCode()
	{
		return name != null ? name.hashCode() : 0;
	}

	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof SubscriptionRegionEnum) {
			String other_name = ((SubscriptionRegionEnum) obj).getName();
			if (other_name != null) {
				result = other_name.equals(name);
			}
		}
		return result;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("SubscriptionRegionEnum").append("{");
		buf.append("name").append("=").append(name);
		buf.append("}");
		return buf.toString();
	}

	/**
	 * On Java deserialization, swaps the new object for the registered one with the same name, so
	 * the constants stay unique; a name with no entry fails the read.
	 */
	Object readResolve() throws ObjectStreamException
	{
		SubscriptionRegionEnum result = (SubscriptionRegionEnum) MAP_BY_NAME.get(name);
		if (result == null) {
			throw new InvalidObjectException("Unknown SubscriptionRegionEnum: " + name);
		}
		return result;
	}
	
	/**
	 * Leaves name null so that readSelf can fill it; until then hashCode returns 0.
	 */
	public SubscriptionRegionEnum()
	{
	}

	public void readSelf(CustomInputStream in) throws IOException
	{
		final int ACTUAL_PROTOCOL_VERSION = in.getProtocolVersion();
		final int MIN_PROTOCOL_VERSION = 47;
		if (ACTUAL_PROTOCOL_VERSION < MIN_PROTOCOL_VERSION)
			throw new InvalidObjectException(
					"Unable to serialize/deserialize this class for protocol version "
							+ ACTUAL_PROTOCOL_VERSION);
		
		// Sets the name on this instance without looking it up in the map; equals still matches it
		// to the constant by name.
		this.name = in.readString();
	}

	public void writeSelf(CustomOutputStream out) throws IOException
	{
		final int ACTUAL_PROTOCOL_VERSION = out.getProtocolVersion();
		final int MIN_PROTOCOL_VERSION = 47;
		if (ACTUAL_PROTOCOL_VERSION < MIN_PROTOCOL_VERSION)
			throw new InvalidObjectException(
					"Unable to serialize/deserialize this class for protocol version "
							+ ACTUAL_PROTOCOL_VERSION);
		
		out.writeString(this.name);
	}
}
