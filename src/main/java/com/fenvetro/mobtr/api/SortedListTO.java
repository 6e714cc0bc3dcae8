package com.fenvetro.mobtr.api;

import com.fenvetro.mobtr.util.Arrays;
import com.fenvetro.mobtr.util.Comparator;
import com.fenvetro.mobtr.util.ComparatorCmp;
import com.fenvetro.mobtr.util.List;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import lombok.SneakyThrows;

/**
 * A transfer object to store a list of values sorted according to some ordering criteria,
 * which allows efficient {@link #diff} between two sorted lists.
 * An ordering criteria is defined by
 * an instance of {@link com.fenvetro.mobtr.util.Comparator Comparator}
 * specified at construction time.
 * <p>This list does not support {@code null} elements.
 */
public class SortedListTO extends DiffableObject implements List, CustomSerializable {

    // ========== Constants ==========

    /**
     * The default (and minimal) list capacity.
     */
    public static final int DEFAULT_CAPACITY = 10;

    /**
     * An empty array for fast creation of empty lists.
     */
    public static final TransferObject[] EMPTY_ARRAY = new TransferObject[0];

    // ========== Fields ==========

    /**
     * Read-only empty field for fast implementation of {@link #getEmptyInstance} method.
     */
    public static final SortedListTO EMPTY = new SortedListTO();

    static {
        // EMPTY is a shared singleton, so it is made read-only so that checkReadOnly rejects every
        // mutation of it.
        EMPTY.setReadOnly();
    }

    /**
     * The data of list.
     */
    protected transient TransferObject[] data;

    /**
     * The size of list.
     */
    protected transient int size;

    /**
     * The diff of list changes relative to the initial version.
     * @see #isComplete
     */
    protected transient SortedListTODiff diff = new SortedListTODiff();

    /**
     * The initial (basic) version of list to which the {@link #diff} should be applied.
     */
    protected transient TransferObject[] dataInitial;

    /**
     * The initial (basic) list size.
     * @see #dataInitial
     */
    protected transient int dataInitialSize;

    /**
     * The sorting automaton for this list.
     */
    protected transient Comparator comparator;

    // ========== Public Instance Methods ==========

    public SortedListTO() {
        this(ComparatorCmp.INSTANCE);
    }

    public SortedListTO(Comparator comp) {
        comparator = comp;
        size = 0;
        data = EMPTY_ARRAY;
        dataInitial = EMPTY_ARRAY;
        dataInitialSize = 0;
    }

    /**
     * Not-null-safe copying constructor to be used in {@link #change} method.
     * @param initial initial list instance.
     */
    public SortedListTO(SortedListTO initial) {
        if (initial == null)
            throw new NullPointerException();
        comparator = initial.comparator;
        size = initial.size;
        data = initial.toTransferArray();
        // The array of a read-only source is shared rather than copied. The copy has no pending
        // diff, so its initial version equals its current contents.
        dataInitial = initial.isReadOnly() ? initial.data : initial.toTransferArray();
        dataInitialSize = initial.size;
    }

    /**
     * Returns a non-null transfer array which contains up-to-date transfer objects from this list.
     * @return a non-null transfer array which contains up-to-date transfer objects from this list.
     */
    public TransferObject[] toTransferArray() {
        if (size == 0)
            return EMPTY_ARRAY;
        TransferObject[] result = new TransferObject[size];
        System.arraycopy(data, 0, result, 0, size);
        return result;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public int size() {
        return size;
    }

    // ========== com.fenvetro.mobtr.util.List Implementation ==========

    public Object getElement(int i) {
        return getTransferObject(i);
    }

    public boolean addElement(Object element) {
        return addTransferObject((TransferObject)element);
    }

    public boolean removeElement(Object element) {
        return removeTransferObject((TransferObject)element);
    }

    public void clear() {
        checkReadOnly();
        for (int i = 0; i < size; i++) {
            // Each removal is recorded at index 0 because, with all earlier elements already
            // removed, every element is in turn at the head.
            removeFromDiff(0, data[i]);
            data[i] = null;
        }
        size = 0;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    // ========== Element Access ==========

    public boolean add(Object element) {
        return addTransferObject((TransferObject)element);
    }

    public Object get(int i) {
        return getTransferObject(i);
    }

    public TransferObject getTransferObject(int i) {
        if (i < 0 || i >= size())
            throw new IndexOutOfBoundsException();
        return data[i];
    }

    public int containsTransferObject(TransferObject obj) {
        if (obj == null)
            throw new NullPointerException();
        // The search range is inclusive, 0..size-1, so an empty list searches 0..-1. A
        // non-negative result means the element was found.
        return Arrays.binarySearchEquals(data, obj, 0, size - 1, comparator);
    }

    protected boolean addToArray(TransferObject obj) {
        // Capacity is ensured before the search so that the shift below has room for one more
        // slot.
        ensureCapacity(size + 1);
        int idx = Arrays.binarySearchTail(data, obj, 0, size - 1, comparator);
        if (idx < size)
            System.arraycopy(data, idx, data, idx + 1, size - idx);

        data[idx] = obj;
        size++;
        // Comparator-equal duplicates are kept, so this method always returns true.
        return true;
    }

    public boolean addTransferObject(TransferObject obj) {
        checkReadOnly();
        if (obj == null)
            throw new NullPointerException();
        if (addToArray(obj)) {
            diff.insert.addElement(obj);
            return true;
        }
        return false;
    }

    public boolean contains(Object obj) {
        return containsTransferObject((TransferObject)obj) >= 0;
    }

    private void removeFromDiff(int idx, TransferObject obj) {
        // An element inserted since the initial version just loses its pending insert. Any other
        // element is recorded as a removal index that skips preceding pending inserts. For
        // example, removing b from [a, X, b], where X is inserted, records 1.
        int insIdx = diff.insert.indexOf(obj);
        if (insIdx >= 0) {
            diff.insert.remove(insIdx);
        } else {
            int dlt = 0;
            if (!diff.insert.isEmpty()) {
                for (int i = 0; i < idx; i++)
                    if (diff.insert.indexOf(data[i]) >= 0)
                        dlt++;
            }
            diff.remove.addInt(idx - dlt);
        }
    }

    public TransferObject removeTransferObject(int idx) {
        checkReadOnly();
        if (idx < 0 || idx >= size())
            throw new IndexOutOfBoundsException();
        removeFromDiff(idx, data[idx]);
        return removeFromArray(idx);
    }

    public Object remove(int idx) {
        return removeTransferObject(idx);
    }

    protected TransferObject removeFromArray(int idx) {
        TransferObject old = data[idx];
        System.arraycopy(data, idx + 1, data, idx, size - idx - 1);
        data[--size] = null;
        return old;
    }

    public boolean removeTransferObject(TransferObject obj) {
        checkReadOnly();
        if (obj == null)
            throw new NullPointerException();
        int index = Arrays.binarySearchEquals(data, obj, 0, size - 1, comparator);
        if (index >= 0) {
            removeFromDiff(index, obj);
            removeFromArray(index);
            return true;
        }
        return false;
    }

    public void removeRange(int fromIdx, int toIdx) {
        checkReadOnly();
        if (fromIdx < 0 || fromIdx >= size() || toIdx < 0 || toIdx >= size() || toIdx < fromIdx)
            throw new IndexOutOfBoundsException();
        int rangeSize = toIdx - fromIdx + 1;
        for (int i = fromIdx; i <= toIdx; i++)
            removeFromDiff(fromIdx, data[i]);
        System.arraycopy(data, toIdx + 1, data, fromIdx, size - toIdx - 1);
        for (int i = size - rangeSize; i < size; i++)
            data[i] = null;
        size -= rangeSize;
    }

    public Iterator iterator() {
        return new SortedListTOIterator(this);
    }

    /**
     * Returns true if this list contains the same elements as specified list.
     * @param o the list to compare with.
     * @return true if this list contains the same elements.
     */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof SortedListTO))
            return false;
        SortedListTO list = (SortedListTO)o;
        // While incomplete, or when both share the same initial version, only the diffs are
        // compared.
        if (!isComplete() || equalsWithInitial(list))
            return diff.equals(list.diff);
        int n = list.size;
        if (n != size)
            return false;
        for (int i = 0; i < n; i++) {
            if (!data[i].equals(list.data[i]))
                return false;
        }
        return true;
    }

    public String toString() {
        if (!isComplete())
            return diff.toString();
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        String delim = "";
        for (int i = 0; i < size; i++) {
            sb.append(delim);
            sb.append(data[i]);
            delim = ", ";
        }
        sb.append(']');
        return sb.toString();
    }

    public int hashCode() {
        int result = 0;
        for (int i = 0; i < size; i++)
            result = result * 13 + data[i].hashCode();
        return result;
    }

    // ========== TransferObject Implementation ==========

    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            // Read-only status propagates to every element and to the diff.
            for (int i = 0; i < size; i++)
                data[i].setReadOnly();
            diff.setReadOnly();
            return true;
        }
        return false;
    }

    public TransferObject change() {
        // This is copy-on-write. A read-only list yields a mutable copy, and a mutable list
        // returns itself.
        return isReadOnly() ? new SortedListTO(this) : this;
    }

    public Object clone() {
        SortedListTO cloned = (SortedListTO)super.clone();
        // The diff and the data array, at full capacity, are copied. Elements and dataInitial stay
        // shared.
        cloned.diff = (SortedListTODiff)diff.clone();

        if (data.length > 0) {
            cloned.data = new TransferObject[data.length];
            System.arraycopy(data, 0, cloned.data, 0, data.length);
        } else {
            cloned.data = EMPTY_ARRAY;
        }
        return cloned;
    }

    public SortedListTODiff compare(SortedListTO dest) {
        // The diff is computed on a clone, so dest is never modified.
        SortedListTO diffThis = (SortedListTO)dest.clone();
        diffThis.diffImpl(this);
        return diffThis.diff;
    }

    protected void diffImpl(DiffableObject old) {
        SortedListTO oldList = (SortedListTO)old;
        comparator = oldList.comparator;
        // When old is exactly the initial version, the diff recorded by mutations is kept.
        if (equalsWithInitial(oldList)) {
            diff.diffEmpty();
            return;
        }

        TransferObject[] oldData = oldList.data;
        int oldStart = 0;

        TransferObject[] thisData = data;
        int thisStart = 0;

        diff = new SortedListTODiff();
        // Each old element, whether matched or removed, takes one slot in the change list. Null
        // slots are emitted only before a later real change, so trailing unchanged slots are
        // omitted. For example, old [a,b,c] with b changed gives [null, b'].
        int nilCount = 0;
        while (oldStart < oldList.size || thisStart < size) {
            if (oldStart == oldList.size) {
                // processed all elements from old list, rest are inserts
                diff.insert.add(thisData[thisStart++]);
            } else if (thisStart == size) {
                // processed all elements from this list, rest are removes
                diff.remove.addInt(oldStart++ - diff.remove.size());
            } else {
                // change || remove || insert
                TransferObject oldObj = oldData[oldStart];
                TransferObject thisObj = thisData[thisStart];
                int cmp = comparator.compare(oldObj, thisObj);
                if (cmp == 0) {
                    TransferObject diffObj = Util.diff(thisObj, oldObj);
                    if (diffObj != null) {
                        for (int i = 0; i < nilCount; i++)
                            diff.change.addUnchecked(null);
                        nilCount = 0;
                        diff.change.addUnchecked(diffObj);
                    } else {
                        nilCount++;
                    }
                    oldStart++;
                    thisStart++;
                } else if (cmp < 0) {
                    nilCount++;
                    // A removal index is the old position minus the removals already recorded.
                    // Removing a and c from [a,b,c] gives 0, then 1.
                    diff.remove.addInt(oldStart++ - diff.remove.size());
                } else if (cmp > 0) {
                    diff.insert.add(thisObj);
                    thisStart++;
                }
            }
        }

        diff.diffEmpty();
    }

    protected void patchImpl(DiffableObject old) {
        SortedListTO oldList = (SortedListTO)old;
        comparator = oldList.comparator;
        diff.patchEmpty();
        if (equalsWithInitial(oldList))
            return;
        // leading removes at index 0 are applied by skipping old elements
        int start = 0;
        // Leading zero removals repeatedly drop the head, so they are applied by copying the old
        // data from start. The change list is offset by the same amount.
        while (diff.remove.size() > start && diff.remove.getInt(start) == 0)
            start++;

        size = oldList.size() - start;
        if (size > 0) {
            // Extra room is reserved for the net number of inserts.
            data = new TransferObject[size + Math.max(0, diff.insert.size() - diff.remove.size())];
            System.arraycopy(oldList.data, start, data, 0, size);
        }

        if (!diff.change.isEmpty()) {
            for (int i = 0, n = diff.change.size() - start; i < n; i++) {
                TransferObject chg = (TransferObject)diff.change.get(start + i);
                // Change slot start+i belongs to old element start+i, which now sits at data[i].
                data[i] = Util.patch(chg, oldList.data[start + i]);
            }
        }

        // Each recorded index assumes the earlier removals are already applied. Removals must come
        // before inserts because the indexes exclude inserted elements.
        for (int i = start; i < diff.remove.size(); i++)
            // the order of operations is important
            removeFromArray(diff.remove.getInt(i));
        ensureCapacity(size + diff.insert.size());
        // addToArray keeps the order sorted and, unlike addTransferObject, records nothing in the
        // diff.
        for (int i = 0; i < diff.insert.size(); i++)
            addToArray((TransferObject)diff.insert.get(i));

        // these fields were not changed the moment diff was constructed,
        // and thus should be changed AT THE END of patch operation
        dataInitial = oldList.isReadOnly() ? oldList.data : oldList.toTransferArray();
        dataInitialSize = oldList.size();
    }

    private boolean equalsWithInitial(SortedListTO list) {
        // The initial version matches when the sizes agree and Arrays.equals holds over the first
        // size elements.
        return list.size == dataInitialSize && Arrays.equals(dataInitial, list.data, list.size);
    }

    /**
     * Ensures this list has capacity to store even {@code size} objects.
     * @param size the new array capacity to store.
     */
    private void ensureCapacity(int size) {
        if (data == null) {
            data = new TransferObject[size];
        } else if (data.length < size) {
            // Capacity grows to at least 1.5 times the current length and at least
            // DEFAULT_CAPACITY. For example, a length of 10 needing 11 grows to 15.
            int min_capacity = Math.max(DEFAULT_CAPACITY, data.length * 3 / 2);
            TransferObject[] a = new TransferObject[size < min_capacity ? min_capacity : size];
            // Only the live elements are copied. this.size is the field, while size is the
            // requested capacity.
            System.arraycopy(data, 0, a, 0, this.size);
            data = a;
        }
    }

    // ========== Serialization ==========

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The fields are transient, so they are written explicitly. The order must match
        // readObject.
        out.defaultWriteObject();
        out.writeInt(size);
        out.writeObject(diff);
        out.writeObject(data);
        out.writeObject(dataInitial);
        out.writeInt(dataInitialSize);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The comparator is not part of the stream, so the default ordering is restored, as in
        // the custom format.
        comparator = ComparatorCmp.INSTANCE;
        size = in.readInt();
        diff = (SortedListTODiff)in.readObject();
        data = (TransferObject[])in.readObject();
        dataInitial = (TransferObject[])in.readObject();
        dataInitialSize = in.readInt();
    }

    /**
     * Custom serialization method for compact and efficient format.
     */
    private void writeSelfCustom(CustomOutputStream out) throws IOException {
        if (isComplete()) {
            // The complete format is size, the count of leading nulls, then the elements from that
            // point on. For example, size 5 with two leading nulls writes 5, 2 and three objects.
            // An incomplete list writes -1 followed by the diff.
            out.writeCompactInt(size);
            if (size > 0) {
                // leading null elements are skipped
                int start = 0;
                while (start < size && data[start] == null)
                    start++;
                out.writeCompactInt(start);
                for (int i = start; i < size; i++)
                    out.writeObjectUnsafe(data[i]);
            }
        } else {
            out.writeCompactInt(-1);
            out.writeCustomSerializable((CustomSerializable)diff);
        }
    }

    /**
     * Custom deserialization method for compact and efficient format.
     * @see #writeSelfCustom
     */
    private void readSelfCustom(CustomInputStream in) throws IOException, ClassNotFoundException {
        int s = in.readCompactInt();
        if (s >= 0) {
            size = s;
            if (size != 0) {
                int start = in.readCompactInt();
                // The list holds no null elements, so its writer skips none and start is 0. A larger
                // start would size the array by nulls that the stream does not carry.
                if (start != 0)
                    throw new InvalidObjectException("Invalid start index " + start + " for list size " + size);
                // elements are collected in a growing buffer so that the array size follows the data actually read
                int n = size - start;
                // The buffer grows by half of its length, up to n, so a large declared size does
                // not allocate in advance. A grow value below zero catches int overflow. For n =
                // 100 the sizes are 10, 15, 22, 33, 49, 73, 100.
                TransferObject[] read = new TransferObject[Math.min(n, DEFAULT_CAPACITY)];
                for (int i = 0; i < n; i++) {
                    if (i == read.length) {
                        int grow = read.length + Math.max(1, read.length >> 1);
                        if (grow < 0 || grow > n)
                            grow = n;
                        TransferObject[] a = new TransferObject[grow];
                        System.arraycopy(read, 0, a, 0, i);
                        read = a;
                    }
                    read[i] = (TransferObject)in.readObjectUnsafe();
                }
                data = new TransferObject[size];
                // The elements go after the skipped leading nulls.
                System.arraycopy(read, 0, data, start, n);
            } else {
                data = EMPTY_ARRAY;
            }
            // when reading, the data is initial and no diff should be present
            dataInitial = toTransferArray();
            dataInitialSize = size;
            diff = new SortedListTODiff();
        } else {
            // a negative size means that only the diff follows
            forgetInitial();
            diff = (SortedListTODiff)in.readCustomSerializable();
        }
    }

    /**
     * Forgets the initial (basic) representation of this list.
     * Cannot be used on the {@link #isComplete complete} list.
     */
    public void forgetInitial() {
        if (isComplete())
            throw new IllegalStateException("Can not transfer complete object!");

        size = 0;
        data = EMPTY_ARRAY;
        dataInitial = null;
        // An initial size of -1 can never equal a real list size, so equalsWithInitial never
        // matches.
        dataInitialSize = -1;
    }

    protected Object cloneInternal() {
        SortedListTO to = new SortedListTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(SortedListTO to) {
        super.copySelf(to);
        to.comparator = comparator;
        to.size = size;
        // The arrays and the diff are shared, not copied.
        to.data = data;
        to.dataInitial = dataInitial;
        to.dataInitialSize = dataInitialSize;
        to.diff = diff;
    }

    /**
     * This lets the ClassNotFoundException from readSelfCustom propagate even though only
     * IOException is declared.
     */
    @SneakyThrows
    public void readSelf(CustomInputStream in) throws IOException {
        // Protocol versions below 37 are rejected. writeSelf applies the same limit.
        int protocolVersion = in.getProtocolVersion();
        // minimal supported protocol version
        if (protocolVersion < 37)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        super.readSelf(in);
        readSelfCustom(in);
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int protocolVersion = out.getProtocolVersion();
        // minimal supported protocol version
        if (protocolVersion < 37)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        super.writeSelf(out);
        writeSelfCustom(out);
    }
}
