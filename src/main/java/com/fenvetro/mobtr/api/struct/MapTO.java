/*
 * Stores key-value pairs in a hash-bucketed structure that the transfer framework can diff, patch,
 * clone and serialize. Each key, a String or TransferObject, is reduced by mapKeyCode to a code;
 * indexMap maps each code in use to a slot in bucketsList, and each slot holds a ListTO of
 * MapTOEntry pairs. put, get and remove all follow that path, and a first put for a code claims a
 * slot through findEmptyList, which grows the array via ensureCapacity. A cached key list, set,
 * mirrors the entries and is rebuilt on demand by modifiableKeySet.
 */
package com.fenvetro.mobtr.api.struct;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.TransferObject;
import com.fenvetro.mobtr.api.Util;
import com.fenvetro.mobtr.util.ArrayList;
import com.fenvetro.mobtr.util.Arrays;
import com.fenvetro.mobtr.util.Collections;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Map transfer object.
 */

public class MapTO extends DiffableObject implements Serializable, CustomSerializable {

    /**
     * Shared empty map returned by getEmptyInstance; the static block below marks it read-only
     * when the class loads.
     */
    public static final MapTO EMPTY = new MapTO();

    static {
        EMPTY.setReadOnly();
    }

    /**
     * The default capacity for map implementation.
     */
    private static final int DEFAULT_CAPACITY = 10;

    /**
     * The number of buckets for map entries.
     */
    private static final int BUCKETS_NUMBER = 256;

    /**
     * The 2-d list of map value entries.
     */
    private transient ListTO[] bucketsList = new ListTO[3];

    /**
     * The map for indexes of non-empty lists
     * for fast iteration.
     */
    transient Hashtable indexMap = new Hashtable();

    /**
     * The cached key set implementation
     */
    private transient ArrayList set = new ArrayList();

    /**
     * Creates an empty MapTO.
     */
    public MapTO() {
        // Fills every slot of the initial three-element array with an empty ListTO, so
        // findEmptyList and setReadOnly can call methods on any slot without null checks.
        int i = 0;
        while (i < bucketsList.length) {
            bucketsList[i] = new ListTO();
            i++;
        }
    }

    /**
     * Adds the key-value pair to map.
     */
    public Object put(Object key, Object value) {
        // Because && binds tighter than ||, this rejects a key that is neither a TransferObject
        // nor a String, and any value that is not a TransferObject, null included; types are
        // checked before the read-only check.
        if ((key instanceof TransferObject == false) && (key instanceof String == false) || (value instanceof TransferObject == false)) {
            throw new IllegalArgumentException("Wrong key value types!");
        }
        checkReadOnly();
        checkIncomplete();
        // create is true here, so a code seen for the first time is given a slot before the key is
        // even searched.
        Integer mapKeyCode = new Integer(mapKeyCode(key));
        ListTO list = getBucket(mapKeyCode, true);
        TransferObject returnVal = null;
        MapTOEntry entry = null;
        // Linear scan of the one bucket with equals; on a match the value is replaced in place and
        // the old value, never null since values are checked above, is returned.
        for (int i = 0; i < list.size(); i++) {
            entry = (MapTOEntry)list.get(i);
            if (entry != null) {
                Object curKey = entry.key;
                if (curKey.equals(key)) {
                    returnVal = entry.value;
                    entry.value = (TransferObject)value;
                    break;
                }
            }
        }
        // A null returnVal therefore means no match: a new entry is appended and the key recorded
        // in the cached list, keeping size equal to the entry count.
        if (returnVal == null) {
            list.add(new MapTOEntry(key, (TransferObject)value));
            if (!modifiableKeySet().contains(key)) {
                modifiableKeySet().add(key);
            }
        }
        return returnVal;
    }

    /**
     * Gets the value with specified key.
     */
    public Object get(Object key) {
        checkIncomplete();
        Integer mapKeyCode = new Integer(mapKeyCode(key));
        ListTO list = getBucket(mapKeyCode, false);
        if (list != null) {
            TransferObject returnVal = null;
            MapTOEntry entry = null;
            for (int i = 0; i < list.size(); i++) {
                entry = (MapTOEntry)list.get(i);
                if (entry != null) {
                    Object curKey = entry.key;
                    if (curKey.equals(key)) {
                        return entry.value;
                    }
                }
            }
            // Reached only when no key in the bucket matched, so this is always null.
            return returnVal;
        } else {
            return null;
        }
    }

    /**
     * Removes the value by key.
     */
    public Object remove(Object key) {
        checkReadOnly();
        checkIncomplete();
        Integer mapKeyCode = new Integer(mapKeyCode(key));
        ListTO list = getBucket(mapKeyCode, false);
        if (list != null) {
            TransferObject returnVal = null;
            MapTOEntry entry = null;
            for (int i = 0; i < list.size(); i++) {
                entry = (MapTOEntry)list.get(i);
                if (entry != null) {
                    Object curKey = entry.key;
                    if (curKey.equals(key)) {
                        returnVal = entry.value;
                        // The key must also leave the cached list, or size and keySet would still
                        // count it.
                        list.remove(entry);
                        modifiableKeySet().remove(key);
                        break;
                    }
                }
            }
            // When a bucket's last entry goes, its code is unmapped; the emptied ListTO stays in
            // the array and findEmptyList can hand it to another code.
            if (returnVal != null && list.size() == 0) {
                indexMap.remove(mapKeyCode);
            }
            return returnVal;
        } else {
            return null;
        }
    }

    /**
     * Gets the set of map entry keys.
     */
    public Set keySet() {
        return Collections.unmodifiableSet(modifiableKeySet());
    }

    /**
     * Gets the map size.
     */
    public int size() {
        return modifiableKeySet().size();
    }

    /**
     * Removes all elements from map.
     */
    public void clear() {
        checkReadOnly();
        // The code mapping and cached keys are reset too; the array keeps its length and its
        // ListTO objects are reused.
        set.clear();
        indexMap.clear();
        int i = 0;
        while (i < bucketsList.length) {
            ListTO list = bucketsList[i];
            if (list != null) {
                list.clear();
            }
            i++;
        }
    }

    /**
     * Creates a string containing all the entries of the map.
     */
    @Override
    public String toString() {
        // Output is '[ ', then each entry's text and a space, then ']': one entry k to v prints as
        // '[ [k,v] ]', an empty map as '[ ]'. Order follows slot order, not insertion order.
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        sb.append(' ');
        for (int i = 0; i < bucketsList.length; i++) {
            if (bucketsList[i] == null) {
                continue;
            }
            ListTO list = bucketsList[i];
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                sb.append(iter.next());
                sb.append(' ');
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Makes all components of the map read-only.
     */
    @Override
    public boolean setReadOnly() {
        boolean result;
        // Bucket lists are made read-only only when the superclass call returns true; otherwise
        // false is returned and they are left alone.
        if (super.setReadOnly()) {
            for (int i = 0; i < bucketsList.length; i++) {
                bucketsList[i].setReadOnly();
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Gets the key code from Object.
     * 
     * @param object
     *            The key object.
     */
    private int mapKeyCode(Object object) {
        // String keys use a 31-multiplier polynomial over their chars, other keys their hashCode.
        // The remainder keeps its sign, so codes lie in -255..255: a hash of 300 gives 44, and
        // -300 gives -44.
        int hash = 0;
        if (object instanceof String) {
            char[] str = ((String)object).toCharArray();
            int size = str.length;
            int l = 0;
            while (l < size) {
                hash = hash * 31 + str[l];
                l++;
            }
        } else {
            hash = object.hashCode();
        }
        return hash % BUCKETS_NUMBER;
    }

    /**
     * Gets the modifiable key set.
     */
    private ArrayList modifiableKeySet() {
        // The cache is rebuilt from every bucket only when it is empty while some code is still
        // indexed, as after readSelfCustom fills buckets directly.
        if (set.size() == 0 && indexMap.size() > 0) {
            for (int i = 0; i < bucketsList.length; i++) {
                if (bucketsList[i] == null) {
                    continue;
                }
                ListTO list = bucketsList[i];
                for (Iterator it = list.iterator(); it.hasNext();) {
                    MapTOEntry e = (MapTOEntry)it.next();
                    set.add(e.key);
                }
            }
        }
        return set;
    }

    /**
     * Gets the empty or created new list index.
     */
    private Integer findEmptyList() {
        // Returns the first slot whose list is empty; if none is, the array grows by at least one
        // and the old length becomes the new slot index.
        Integer index = null;
        for (int i = 0; i < bucketsList.length; i++) {
            if (bucketsList[i].isEmpty()) {
                index = new Integer(i);
                return index;
            }
        }
        int newListIndex = bucketsList.length;
        ensureCapacity(newListIndex + 1);
        index = new Integer(newListIndex);
        return index;
    }

    /**
     * Ensures the table capacity.
     * 
     * @param capacity
     *            The required capacity.
     */
    private void ensureCapacity(int capacity) {
        // New length is the largest of the request, 1.5 times the current length and
        // DEFAULT_CAPACITY: from 3, a request for 4 gives 10; from 10, a request for 11 gives 15.
        // New slots get fresh lists rather than null.
        if (bucketsList.length < capacity) {
            int initialCapacity = bucketsList.length;
            int minCapacity = (bucketsList.length * 3 / 2);
            minCapacity = Math.max(DEFAULT_CAPACITY, minCapacity);
            minCapacity = (capacity < minCapacity) ? minCapacity : capacity;
            ListTO[] newBuckets = new ListTO[minCapacity];
            System.arraycopy(bucketsList, 0, newBuckets, 0, bucketsList.length);
            bucketsList = newBuckets;
            for (int i = initialCapacity; i < bucketsList.length; i++) {
                bucketsList[i] = new ListTO();
            }
        }
    }

    /**
     * Gets the bucket ListTO by hashCode.
     * 
     * @param index
     *            The hash code.
     * @param create
     *            To create non-existing list or not-
     */
    private ListTO getBucket(Integer index, boolean create) {
        ListTO list = null;
        // A mapped code returns its existing bucket; an unmapped one either gets a slot recorded
        // here when create is true or yields null.
        if (indexMap.containsKey(index)) {
            list = bucketsList[((Integer)indexMap.get(index)).intValue()];
        } else if (create) {
            Integer listIndex = findEmptyList();
            indexMap.put(index, listIndex);
            list = bucketsList[listIndex.intValue()];
        }
        return list;
    }

    /**
     * Calculates difference between objects.
     */
    @Override
    protected void diffImpl(DiffableObject other) {
        // Walks only this map's codes; each bucket is diffed against the other map's bucket for
        // the same code, found through that map's own indexMap since slot positions can differ, or
        // diffed against empty when the other map lacks the code.
        MapTO local = (MapTO)other;
        Enumeration newHashed = indexMap.keys();
        while (newHashed.hasMoreElements()) {
            Integer hashKey = (Integer)newHashed.nextElement();
            int newListIndex = ((Integer)indexMap.get(hashKey)).intValue();
            Integer oldListIndex = (Integer)local.indexMap.get(hashKey);
            if (oldListIndex != null) {
                bucketsList[newListIndex] = (ListTO)Util.diff(bucketsList[newListIndex], local.bucketsList[oldListIndex.intValue()]);
            } else {
                bucketsList[newListIndex] = (ListTO)bucketsList[newListIndex].diffEmpty();
            }
        }
    }

    /**
     * Calculates patch between objects.
     */
    @Override
    protected void patchImpl(DiffableObject other) {
        MapTO local = (MapTO)other;
        Enumeration newHashed = indexMap.keys();
        while (newHashed.hasMoreElements()) {
            Integer hashKey = (Integer)newHashed.nextElement();
            int newListIndex = ((Integer)indexMap.get(hashKey)).intValue();
            Integer oldListIndex = (Integer)local.indexMap.get(hashKey);
            if (oldListIndex != null) {
                bucketsList[newListIndex] = (ListTO)Util.patch(bucketsList[newListIndex], local.bucketsList[oldListIndex.intValue()]);
            } else {
                bucketsList[newListIndex].patchEmpty();
            }
        }
    }

    /**
     * Clones this object.
     */
    @Override
    public Object clone() {
        // The copy gets new containers for the key list and code mapping, and each slot holds a
        // clone of this map's bucket list.
        MapTO retVal = (MapTO)super.clone();
        retVal.set = (ArrayList)set.clone();
        retVal.bucketsList = new ListTO[bucketsList.length];
        retVal.indexMap = new Hashtable(indexMap.size());
        for (Enumeration e = indexMap.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            retVal.indexMap.put(key, indexMap.get(key));
        }
        for (int i = 0; i < bucketsList.length; i++) {
            retVal.bucketsList[i] = (ListTO)bucketsList[i].clone();
        }
        return retVal;
    }

    /**
     * Gets the empty instance of this map.
     */
    @Override
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Writes all fields.
     */
    private void writeSelfCustom(CustomOutputStream out) throws IOException {
        // Writes the count of indexed codes, then each code followed by its bucket list; unindexed
        // slots are skipped and order follows Hashtable enumeration.
        out.writeCompactInt(indexMap.size());
        for (Enumeration hashes = indexMap.keys(); hashes.hasMoreElements();) {
            Integer hash = (Integer)hashes.nextElement();
            int index = ((Integer)indexMap.get(hash)).intValue();
            out.writeCompactInt(hash.intValue());
            out.writeObjectUnsafe(bucketsList[index]);
        }
    }

    /**
     * Reads all fields.
     */
    private void readSelfCustom(CustomInputStream in) throws IOException, ClassNotFoundException {
        // Codes are mapped to slots 0..n-1 in read order, so buckets come back packed whatever
        // their former positions; ensureCapacity grows the array before a slot beyond its length
        // is filled.
        int nonEmptyListCount = in.readCompactInt();
        for (int i = 0; i < nonEmptyListCount; i++) {
            int hashCode = in.readCompactInt();
            indexMap.put(new Integer(hashCode), new Integer(i));
            ensureCapacity(i + 1);
            bucketsList[i] = (ListTO)in.readCustomSerializable();
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        // Maps are equal when they index the same codes and each code's bucket equals the other's,
        // each located through its own map's indexMap.
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            MapTO mapTO = (MapTO)o;
            if (indexMap != null) {
                if (mapTO.indexMap == null) return false;
                if (indexMap.size() != mapTO.indexMap.size()) return false;
            } else {
                if (mapTO.indexMap != null) return false;
            }
            if (indexMap != null) {
                for (Enumeration hashes = indexMap.keys(); hashes.hasMoreElements();) {
                    Integer hash = (Integer)hashes.nextElement();
                    Integer otherIndex = (Integer)mapTO.indexMap.get(hash);
                    if (otherIndex == null) return false;
                    int index = ((Integer)indexMap.get(hash)).intValue();
                    ListTO thisList = bucketsList[index];
                    ListTO otherList = mapTO.bucketsList[otherIndex.intValue()];
                    if (!thisList.equals(otherList)) return false;
                }
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Sums code XOR bucket hash over all codes; addition keeps the result independent of
        // enumeration order, and like equals it pairs buckets by code.
        int result = 0;
        if (indexMap != null) {
            for (Enumeration hashes = indexMap.keys(); hashes.hasMoreElements();) {
                Integer hash = (Integer)hashes.nextElement();
                int index = ((Integer)indexMap.get(hash)).intValue();
                result += hash.intValue() ^ bucketsList[index].hashCode();
            }
        }
        return result;
    }

    @Override
    protected Object cloneInternal() {
        // Unlike clone, this copy shares the bucket array, code mapping and key cache with the
        // original, so a put or remove through either is seen by both.
        MapTO clone = new MapTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(MapTO clone) {
        super.copySelf(clone);
        clone.bucketsList = bucketsList;
        clone.indexMap = indexMap;
        clone.set = set;
    }

    @Override
    public void readSelf(CustomInputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        // Versions below 37 are refused; superclass state is read before the map contents,
        // matching writeSelf, and a ClassNotFoundException is rethrown unchanged though readSelf
        // declares only IOException.
        if (protocolVersion < 37) throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        super.readSelf(stream);
        try {
            readSelfCustom(stream);
        } catch (ClassNotFoundException e) {
            throw rethrow(e);
        }
    }

    @Override
    public void writeSelf(CustomOutputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        if (protocolVersion < 37) throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        super.writeSelf(stream);
        writeSelfCustom(stream);
    }

    /**
     * Throws a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the checked exception is thrown as is; the
        // return type only lets callers write 'throw rethrow(e)', and the method never returns.
        throw (T)thrown;
    }
}
