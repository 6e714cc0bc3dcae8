/*
 * Maps enum constants to decimal values stored as LongDecimal-encoded longs, with the keys kept in
 * an EnumSetTO so all keys share one enum class. A key's ordinal selects an entry in the fixed
 * 127-entry indexes table, holding either NO_INDEX_VALUE or a position in the growable values
 * array. Freed value slots hold the NO_VALUE marker and are reused by later puts. put, remove and
 * clear update the set and both arrays together, and equals depends on them agreeing. diffImpl and
 * patchImpl subtract and add encoded values per shared key, and writeSelf/readSelf send the set
 * followed by ordinal/value pairs.
 */
package com.fenvetro.mobtr.api.struct;

import com.fenvetro.mobtr.api.BaseEnum;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.LongDecimal;
import com.fenvetro.mobtr.api.Util;
import com.fenvetro.mobtr.util.Collections;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Iterator;
import java.util.Set;

public class EnumToDecimalMapTO extends DiffableObject implements CustomSerializable {
    private static final byte NO_INDEX_VALUE = -1;
    // reserved marker for a free slot in values
    private static final long NO_VALUE = 256;
    /**
     * Bounds the ordinals: a key whose ordinal is 127 or more indexes past the table and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int BUCKETS_NUMBER = 127;
    private static final int DEFAULT_CAPACITY = 10;
    /**
     * Holds the key objects for iteration, size and equality, which the arrays alone cannot
     * supply.
     */
    private EnumSetTO set;
    private transient long[] values;
    private transient byte[] indexes;

    public static final EnumToDecimalMapTO EMPTY = new EnumToDecimalMapTO();

    static {
        EMPTY.setReadOnly();
    }

    public EnumToDecimalMapTO() {
        indexes = new byte[BUCKETS_NUMBER];
        // Five initial value slots; anything beyond that grows through ensureCapacity.
        values = new long[5];
        set = new EnumSetTO();
        int i;
        for (i = 0; i < values.length; i++) {
            values[i] = NO_VALUE;
        }
        for (i = 0; i < indexes.length; i++) {
            indexes[i] = NO_INDEX_VALUE;
        }
    }

    /**
     * Returns the previous value decoded to double; for a new key the previous encoded value is 0.
     */
    public double put(Object key, double value) {
        return LongDecimal.toDouble(putLongDecimal(key, LongDecimal.compose(value)));
    }

    public double put(Object key, double value, int minPrec, int maxPrec) {
        return LongDecimal.toDouble(putLongDecimal(key, LongDecimal.compose(value, minPrec, maxPrec)));
    }

    public long putLongDecimal(Object key, long value) {
        checkReadOnly();
        checkIncomplete();
        // A stored 256 would look like a free slot, so that encoded value is refused.
        if (value == NO_VALUE) {
            throw new RuntimeException("Internal error: reserved value is used: " + value);
        }
        // The key enters the set before the arrays change, so a key of another enum class throws
        // from EnumSetTO and leaves the arrays untouched.
        set.add(key);
        int keyId = ((BaseEnum) key).ordinal();
        long toReturn = 0;
        byte index = indexes[keyId];
        // An existing key overwrites its own slot; a new key takes the first free slot.
        if (index != NO_INDEX_VALUE) {
            toReturn = values[index];
        } else {
            index = getAvailableIndex(true);
        }
        indexes[keyId] = index;
        values[index] = value;

        return toReturn;
    }

    /**
     * Scans for the first free slot so removed entries are reused before the array grows; if none
     * is free, the old length becomes the new index, e.g. five filled slots give index 5 and
     * ensureCapacity(6).
     */
    private byte getAvailableIndex(boolean create) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == NO_VALUE) {
                return (byte) i;
            }
        }

        byte result = (byte) values.length;
        ensureCapacity(values.length + 1);
        return result;
    }

    private void ensureCapacity(int capacity) {
        checkReadOnly();
        if (values.length < capacity) {
            long[] a;
            // Growth is at least to the larger of 10 and 1.5 times the current length: from 5,
            // max(10, 7) raises a request of 6 to 10; from 10, max(10, 15) gives 15.
            int minCapacity = Math.max(DEFAULT_CAPACITY, (values.length * 3) / 2);
            if (capacity < minCapacity) {
                capacity = minCapacity;
            }
            a = new long[capacity];
            System.arraycopy(values, 0, a, 0, values.length);
            // New slots are marked free so getAvailableIndex can find them.
            for (int i = values.length; i < a.length; i++) {
                a[i] = NO_VALUE;
            }
            values = a;
        }
    }

    public double get(Object key) {
        checkIncomplete();
        int keyId = ((BaseEnum) key).ordinal();
        // Absent keys read as NaN here but as 0 from getLongDecimal.
        return indexes[keyId] != NO_INDEX_VALUE ? LongDecimal.toDouble(values[indexes[keyId]]) : Double.NaN;
    }

    public double remove(Object key) {
        checkReadOnly();
        checkIncomplete();
        double ret = Double.NaN;
        int keyId = ((BaseEnum) key).ordinal();
        if (indexes[keyId] != NO_INDEX_VALUE) {
            set.remove(key);
            ret = LongDecimal.toDouble(values[indexes[keyId]]);
            // Marking the slot free lets the next new key reuse it; the array does not shrink.
            values[indexes[keyId]] = NO_VALUE;
            indexes[keyId] = NO_INDEX_VALUE;
        }
        return ret;
    }

    public long getLongDecimal(Object key) {
        checkIncomplete();
        int keyId = ((BaseEnum) key).ordinal();
        return indexes[keyId] != NO_INDEX_VALUE ? values[indexes[keyId]] : 0;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public Set keySet() {
        checkIncomplete();
        return Collections.unmodifiableSet(set);
    }

    public int size() {
        checkIncomplete();
        return set.size();
    }

    /**
     * Array sizes are kept and only the markers reset, so capacity survives clearing.
     */
    public void clear() {
        set.clear();
        int i;
        for (i = 0; i < values.length; i++) {
            values[i] = NO_VALUE;
        }
        for (i = 0; i < indexes.length; i++) {
            indexes[i] = NO_INDEX_VALUE;
        }
    }

    public boolean setReadOnly() {
        // The key set is made read-only only when the map's own switch reports success.
        boolean set_readOnly = super.setReadOnly();
        if (set_readOnly) {
            set.setReadOnly();
        }
        return set_readOnly;
    }

    protected void diffImpl(DiffableObject newState) {
        EnumToDecimalMapTO o = (EnumToDecimalMapTO) newState;
        // Only keys present in both states are adjusted: a key at encoded 500 here and 200 in
        // newState becomes 300, and patchImpl adds the 200 back to give 500; keys on one side only
        // keep their values.
        set = (EnumSetTO) Util.diff(set, o.set);
        for (int i = 0; i < indexes.length; i++) {
            if ((indexes[i] >= 0) && (o.indexes[i] >= 0)) {
                values[indexes[i]] -= o.values[o.indexes[i]];
            }
        }
    }

    protected void patchImpl(DiffableObject prevState) {
        EnumToDecimalMapTO o = (EnumToDecimalMapTO) prevState;
        set = (EnumSetTO) Util.patch(set, o.set);
        for (int i = 0; i < indexes.length; i++) {
            if ((indexes[i] >= 0) && (o.indexes[i] >= 0)) {
                values[indexes[i]] += o.values[o.indexes[i]];
            }
        }
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnumToDecimalMapTO that = (EnumToDecimalMapTO) o;

        if (set != null ? !set.equals(that.set) : that.set != null) return false;

        for (Iterator i = set.iterator(); i.hasNext();) {
            int keyId = ((BaseEnum) i.next()).ordinal();
            byte thisIndex = indexes[keyId];
            byte thatIndex = that.indexes[keyId];
            // A key in the set must have a slot in both maps; a negative index means the set and
            // arrays have drifted apart.
            if ((thisIndex < 0) || (thatIndex < 0)) {
                throw new RuntimeException("Map state is broken!");
            }
            if (values[thisIndex] != that.values[thatIndex]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int result;
        result = (set != null ? set.hashCode() : 0);
        // Walks ordinals in ascending order, so equal maps hash alike whatever their slot
        // positions; the compound += narrows the long sum back to int.
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] >= 0) {
                long val = values[indexes[i]];
                result += (result * 31 + val);
            }
        }
        return result;
    }

    public String toString() {
        Iterator i = set.iterator();
        StringBuffer s = new StringBuffer();
        s.append('[');
        s.append(' ');
        while (i.hasNext()) {
            BaseEnum e = (BaseEnum) i.next();
            s.append('[');
            s.append(e.name());
            s.append(',');
            // One entry named A holding 1.5 yields "[ [A,1.5] ]".
            s.append(LongDecimal.toDouble(values[indexes[e.ordinal()]]));
            s.append(']');
            s.append(' ');
        }
        s.append(']');
        return s.toString();
    }


    /**
     * Unlike copySelf, this copies the set and both arrays, so changes to the clone do not reach
     * the original.
     */
    public Object clone() {
        EnumToDecimalMapTO o = (EnumToDecimalMapTO) super.clone();
        o.set = (EnumSetTO) set.clone();
        o.indexes = new byte[indexes.length];
        System.arraycopy(indexes, 0, o.indexes, 0, indexes.length);

        o.values = new long[values.length];
        System.arraycopy(values, 0, o.values, 0, values.length);
        return o;
    }

    private void writeSelfCustom(CustomOutputStream out) throws IOException {
        // The count goes first so the reader can bound its loop before any pair arrives.
        int count = 0;
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] != NO_INDEX_VALUE) {
                count++;
            }
        }
        out.writeCompactInt(count);
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] != NO_INDEX_VALUE) {
                // The ordinal is written instead of the slot position, so the slot layout is not
                // part of the stream.
                out.writeCompactInt(i);
                out.writeCompactLong(values[indexes[i]]);
            }
        }
    }

    private void readSelfCustom(CustomInputStream in) throws IOException {
        int count = in.readCompactInt();
        // More entries than ordinal slots cannot be valid, so such counts are rejected before any
        // pair is read.
        if (count < 0 || count > indexes.length) {
            throw new InvalidObjectException("Invalid entry count: " + count);
        }
        for (int i = 0; i < count; i++) {
            int keyId = in.readCompactInt();
            if (keyId < 0 || keyId >= indexes.length) {
                throw new InvalidObjectException("Invalid key id: " + keyId);
            }
            // Values are packed into slots 0 to count-1 in read order: ordinals 3 and 9 read as
            // entries 0 and 1 land in slots 0 and 1, and a count above the current length grows
            // the array.
            ensureCapacity(i + 1);
            indexes[keyId] = (byte) i;
            values[i] = in.readCompactLong();
        }
    }

    protected Object cloneInternal() {
        EnumToDecimalMapTO to = new EnumToDecimalMapTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(EnumToDecimalMapTO to) {
        super.copySelf(to);
        // The new instance shares these arrays and the set object with this one instead of holding
        // copies.
        to.indexes = indexes;
        to.values = values;
        to.set = set;
    }

    public void readSelf(CustomInputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        if (protocolVersion >= 37) {
            // Read order mirrors writeSelf: base state, then the key set, then the ordinal/value
            // pairs.
            super.readSelf(stream);
            set = (EnumSetTO) stream.readCustomSerializable();
            readSelfCustom(stream);
        } else {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        }
    }

    public void writeSelf(CustomOutputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        if (protocolVersion >= 37) {
            super.writeSelf(stream);
            stream.writeCustomSerializable(set);
            writeSelfCustom(stream);
        } else {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        }
    }
}
