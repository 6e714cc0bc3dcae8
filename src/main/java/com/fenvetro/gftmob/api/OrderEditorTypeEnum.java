/*
 * Defines the named values UNDEFINED, SINGLE, OCO and PNC used for OrderEditorTO's type field,
 * each registered by name in a static map. Equality and hashing use only the name. valueOf and
 * Java deserialization both map a name back to the registered instance.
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
 * OrderEditorType (SINGLE, OCO, PNC)
 */
public class OrderEditorTypeEnum implements Serializable, CustomSerializable {

    /**
     * Must be declared before the constants, because static initializers run in textual order and
     * each constructor call below adds itself to this map.
     */
    private static final Hashtable MAP_BY_NAME = new Hashtable();
    
    public static final OrderEditorTypeEnum UNDEFINED = new OrderEditorTypeEnum("UNDEFINED");
    public static final OrderEditorTypeEnum SINGLE = new OrderEditorTypeEnum("SINGLE");
    public static final OrderEditorTypeEnum OCO = new OrderEditorTypeEnum("OCO");
    public static final OrderEditorTypeEnum PNC = new OrderEditorTypeEnum("PNC");
        
    private String name;
    
    /**
     * Registers each constructed instance, replacing any earlier one with the same name. A null
     * name makes Hashtable.put throw NullPointerException.
     */
    public OrderEditorTypeEnum(String name) {
        this.name = name;
        MAP_BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }
    
    /**
     * valueOf("OCO") returns the registered OCO instance, and an unregistered name throws
     * IllegalArgumentException.
     */
    public static OrderEditorTypeEnum valueOf(String name) {
        OrderEditorTypeEnum res = (OrderEditorTypeEnum) MAP_BY_NAME.get(name);
        if (res == null)
            throw new IllegalArgumentException(name);
        return res;
    }
    
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
    
    public boolean equals(Object o) {
        if (o instanceof OrderEditorTypeEnum) {
            String name = ((OrderEditorTypeEnum) o).getName();
            return name != null ? name.equals(this.name) : false;
        }
        return false;
    }
    
    public String toString() {
        return new StringBuffer()
        .append("OrderEditorType")
        .append('{')
        .append("name=")
        .append(name)
        .append('}')
        .toString();
    }
    
    /**
     * Swaps an instance produced by Java deserialization for the registered one of the same name,
     * and rejects unknown names.
     */
    Object readResolve() throws ObjectStreamException {
        OrderEditorTypeEnum r = (OrderEditorTypeEnum) MAP_BY_NAME.get(name);
        if (r == null)
            throw new InvalidObjectException("Unknown OrderEditorTypeEnum: " + name);
        return r;
    }
    
    public OrderEditorTypeEnum() {} // for deserialization
    
    /**
     * Sets only the name and does not look up the registered instance.
     */
    public void readSelf(CustomInputStream input) throws IOException {
        name = input.readString();
    }
    
    public void writeSelf(CustomOutputStream output) throws IOException {
        output.writeString(name);
    }
    
}
