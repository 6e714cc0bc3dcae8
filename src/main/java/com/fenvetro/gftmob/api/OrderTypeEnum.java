/*
 * Defines a fixed set of named order types as a type-safe enumeration that works with both Java
 * serialization and the custom stream format. Each constructor call with a name registers the
 * instance in a shared name map, which valueOf and readResolve consult, while equality and hashing
 * go by name alone, so two instances with the same name compare equal.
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

public final class OrderTypeEnum implements Serializable, CustomSerializable {
    /**
     * Declared before the constants so the map exists when their constructors run during class
     * initialization; placed after them, put would be called on a null map. Hashtable also throws
     * NullPointerException for a null name.
     */
    private static final Hashtable<String, OrderTypeEnum> MAP_BY_NAME = new Hashtable<>();

    public static final OrderTypeEnum UNDEFINED = new OrderTypeEnum("UNDEFINED");
    public static final OrderTypeEnum MARKET = new OrderTypeEnum("MARKET");
    public static final OrderTypeEnum LIMIT = new OrderTypeEnum("LIMIT");
    public static final OrderTypeEnum STOP = new OrderTypeEnum("STOP");
    public static final OrderTypeEnum LMTOCO = new OrderTypeEnum("LMTOCO");
    public static final OrderTypeEnum STPOCO = new OrderTypeEnum("STPOCO");
    public static final OrderTypeEnum DDL = new OrderTypeEnum("DDL");
    public static final OrderTypeEnum CLOSE = new OrderTypeEnum("CLOSE");

    private String name;

    public OrderTypeEnum(String name) {
        this.name = name;
        MAP_BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    public static OrderTypeEnum valueOf(String name) {
        // Example: valueOf("LIMIT") returns the LIMIT constant, while a name that was never
        // registered throws IllegalArgumentException carrying that name.
        OrderTypeEnum result = MAP_BY_NAME.get(name);
        if (result == null)
            throw new IllegalArgumentException(name);
        return result;
    }

    public int hashCode() {
        return (name != null) ? name.hashCode() : 0;
    }

    public boolean equals(Object obj) {
        if (obj instanceof OrderTypeEnum) {
            String other_name = ((OrderTypeEnum) obj).getName();
            return other_name != null && other_name.equals(name);
        }
        return false;
    }

    public String toString() {
        return "OrderType{name=" + name + "}";
    }

    /**
     * Java deserialization calls this to swap the freshly read copy for the registered instance
     * with the same name, so identity comparisons against the constants keep working.
     */
    Object readResolve() throws ObjectStreamException {
        OrderTypeEnum result = MAP_BY_NAME.get(name);
        if (result == null)
            throw new InvalidObjectException("Unknown OrderTypeEnum: " + name);
        return result;
    }

    /**
     * Leaves name null until readSelf fills it; while it is null, hashCode is 0 and equals returns
     * false for every argument.
     */
    public OrderTypeEnum() {
    }

    /**
     * Only the name is set, so the result is a separate object rather than the registered
     * constant, yet it still equals that constant because equality is by name.
     */
    public void readSelf(CustomInputStream in) throws IOException {
        name = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        out.writeString(name);
    }
}
