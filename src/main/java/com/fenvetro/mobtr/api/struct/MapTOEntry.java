/*
 * Holds one key-value pair for MapTO: the value is a TransferObject and the key a TransferObject
 * or, as put allows, a String. keyIsTO records which kind the key is and steers cloning, read-only
 * cascading, diffing and the wire format. Serialization writes the flag and value first, then the
 * key in a form chosen by that flag.
 */
package com.fenvetro.mobtr.api.struct;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.TransferObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Map entry transfer object.
 */

public class MapTOEntry extends DiffableObject implements CustomSerializable {

    public static MapTOEntry EMPTY = new MapTOEntry();

    /**
     * The key transfer object of pair.
     */
    transient Object key;

    /**
     * The value transfer object of pair.
     */

    TransferObject value;

    /**
     * Boolean value to define key object wrapper type.
     */
    private boolean keyIsTO;

    /**
     * Creates a map entry wrap.
     * 
     * @param key
     *            The wrapped key.
     * @param value
     *            The wrapped value.
     */
    MapTOEntry(Object key, TransferObject value) {
        this.key = key;
        this.value = value;
        // The flag is fixed from the key's runtime type here; a String key leaves it false.
        keyIsTO = this.key instanceof TransferObject;
    }

    public MapTOEntry() {
    }

    /**
     * Checks this map entry with other object.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (this != other) {
            if (other == null || getClass() != other.getClass()) {
                result = false;
            } else {
                MapTOEntry mapEntry = (MapTOEntry)other;
                // Entries are equal when key and value are both equal, with two nulls counting as
                // equal.
                if (key != null ? !key.equals(mapEntry.key) : mapEntry.key != null)
                    result = false;
                else if (value != null ? !value.equals(mapEntry.value) : mapEntry.value != null)
                    result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result;
        // Combines as 31 times the key hash plus the value hash, nulls counting as 0: key hash 2
        // and value hash 5 give 67.
        result = (key != null ? key.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    /**
     * Clones this map entry.
     */
    @Override
    public Object clone() {
        // A TransferObject key is cloned while any other key, such as a String, is shared; the
        // value is cloned, and the new entry recomputes keyIsTO from the cloned key.
        Object cloneKey = null;
        if (key != null)
            if (keyIsTO)
                cloneKey = ((TransferObject)key).clone();
            else
                cloneKey = key;
        TransferObject cloneValue = null;
        if (value != null) cloneValue = (TransferObject)value.clone();
        return new MapTOEntry(cloneKey, cloneValue);
    }

    /**
     * Sets the whole composite tree of this element read-only.
     */
    @Override
    public boolean setReadOnly() {
        boolean result;
        if (super.setReadOnly()) {
            // Read-only spreads to the key only when it is a TransferObject, and to a non-null
            // value, and only when the superclass call returns true.
            if (key != null && keyIsTO) ((TransferObject)key).setReadOnly();
            if (value != null) value.setReadOnly();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        sb.append(key);
        sb.append(',');
        sb.append(value);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Calculates difference between this object and other.
     */
    @Override
    protected void diffImpl(DiffableObject other) {
        MapTOEntry local = (MapTOEntry)other;
        // The cast picks an overload at compile time: with keyIsTO, the TransferObject version
        // diffs against empty when the other key is null; otherwise the Object version delegates
        // to Util.diff.
        key = keyIsTO ? diffPairElement((TransferObject)key, (TransferObject)local.key) : diffPairElement(key, local.key);
        value = diffPairElement(value, local.value);
    }

    /**
     * Patches this object with difference.
     */
    @Override
    protected void patchImpl(DiffableObject other) {
        MapTOEntry local = (MapTOEntry)other;
        // Same overload choice for patching: for a null counterpart the TransferObject version
        // patches against empty in place, and the Object version keeps the key as is.
        key = keyIsTO ? patchPairElement((TransferObject)key, (TransferObject)local.key) : patchPairElement(key, local.key);
        value = patchPairElement(value, local.value);
    }

    /**
     * Returns the empty instance.
     */
    @Override
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Writes self fields.
     */
    private void writeSelfCustom(CustomOutputStream out) throws IOException {
        // A TransferObject key is written as an object; otherwise, above protocol 21, a tag
        // follows: 1 then the text for a String key, 0 with no payload for any other key. Since
        // writeSelf rejects versions below 37, the tag is always written on that path.
        if (keyIsTO)
            out.writeObjectUnsafe(key);
        else if (key instanceof String) {
            if (out.getProtocolVersion() > 21) {
                out.writeCompactInt(1); // type of key is string
            }
            out.writeString((String)key);
        } else if (out.getProtocolVersion() > 21) {
            out.writeCompactInt(0); // type of key is non-string
        }

    }

    /**
     * Reads self fields.
     */
    private void readSelfCustom(CustomInputStream in) throws IOException {
        // Reverses writeSelfCustom using the flag readSelf already read: tag 1 reads a String key,
        // any other tag leaves key unchanged, and protocols up to 21 read a String with no tag.
        if (keyIsTO)
            key = in.readObjectUnsafe();
        else {
            if (in.getProtocolVersion() > 21)
                if (in.readCompactInt() == 1)
                    key = in.readString();
                else
                    ;
            else
                key = in.readString();
        }
    }

    /**
     * Diffs object pair element.
     */
    private static final TransferObject diffPairElement(TransferObject element, TransferObject other) {
        // A null counterpart means the element is diffed against empty; otherwise Util.diff
        // compares the pair.
        return other == null ? element.diffEmpty() : (TransferObject)Util.diff(element, other);
    }

    /**
     * Creates a patch for object pair element.
     */
    private static final TransferObject patchPairElement(TransferObject dst, TransferObject other) {
        if (other == null) {
            if (dst != null) dst.patchEmpty();
        } else
            dst = (TransferObject)Util.patch(dst, other);
        return dst;
    }

    /**
     * Diffs not-to object pair element.
     */
    private static final Object diffPairElement(Object element, Object other) {
        return Util.diff(element, other);
    }

    /**
     * Creates a patch for not-to object pair element.
     */
    private static final Object patchPairElement(Object dst, Object other) {
        // With no counterpart the element is returned unchanged.
        return other != null ? Util.patch(dst, other) : dst;
    }

    @Override
    protected Object cloneInternal() {
        MapTOEntry clone = new MapTOEntry();
        copySelf(clone);
        return clone;
    }

    /**
     * The copy shares the key and value references with this entry instead of cloning them.
     */
    protected void copySelf(MapTOEntry clone) {
        super.copySelf(clone);
        clone.keyIsTO = keyIsTO;
        clone.key = key;
        clone.value = value;
    }

    @Override
    public void readSelf(CustomInputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        // Fields are read in write order: superclass state, keyIsTO, value, then the key, whose
        // format depends on the flag just read.
        if (protocolVersion < 37) throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        super.readSelf(stream);
        keyIsTO = stream.readBoolean();
        value = (TransferObject)stream.readCustomSerializable();
        readSelfCustom(stream);
    }

    @Override
    public void writeSelf(CustomOutputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        if (protocolVersion < 37) throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        super.writeSelf(stream);
        stream.writeBoolean(keyIsTO);
        stream.writeCustomSerializable(value);
        writeSelfCustom(stream);
    }
}
