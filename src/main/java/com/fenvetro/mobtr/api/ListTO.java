/*
 * Stores TransferObject elements in a growable array and exposes them through java.util.List and a
 * second list interface, adding read-only freezing, element-by-element diff and patch against
 * another list, and two serialization formats. The array is never null; the shared empty array
 * stands in for zero capacity until ensureCapacity allocates. Adds reach the read-only check
 * through ensureCapacity, and removals and set call checkReadOnly directly; setReadOnly also
 * freezes the elements. writeSelf/readSelf write the superclass state, a compact size, the count
 * of leading null slots and then the remaining elements, in that order.
 */
package com.fenvetro.mobtr.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ListTO extends DiffableObject implements List, com.fenvetro.mobtr.util.List, CustomSerializable {
	private static final long serialVersionUID = 69047171375871742L;

	private static final int DEFAULT_CAPACITY = 10;

	/**
	 * Has no slots, so nothing is ever stored into it; ensureCapacity swaps in a real array before
	 * the first element goes in.
	 */
	private static final TransferObject[] EMPTY_TRANSFER_OBJECTS = new TransferObject[0];

	/**
	 * Frozen in the static block, so mutators that check read-only state reject it;
	 * getEmptyInstance returns this one shared object.
	 */
	public static final ListTO EMPTY = new ListTO(0);

	static {
		EMPTY.setReadOnly();
	}

	// ====== INSTANCE ======
	transient Class element_class;
	transient TransferObject[] data; // Never null array!
	int size;

	public ListTO() {
		data = EMPTY_TRANSFER_OBJECTS;
	}

	public ListTO(int capacity) {
		data = capacity == 0 ? EMPTY_TRANSFER_OBJECTS : new TransferObject[capacity];
	}

	// ------ core lite java.util.List implementation ------

	public ListTO(Collection c) {
		// The array is sized from c.size() before iterating, so c must not change size while it is
		// copied; a null element throws NullPointerException.
		size = c.size();
		data = new TransferObject[size];
		Iterator it = c.iterator();
		int i = 0;
		while (it.hasNext()) {
			Object o = it.next();
			if (o == null)
				throw new NullPointerException();
			data[i] = (TransferObject)o;
			i++;
		}
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public void ensureCapacity(int capacity) {
		checkReadOnly();
		if (data.length < capacity) {
			// New length is the larger of the requested capacity and max(10, 1.5 × current
			// length): length 10 needing 11 gets 15, and the empty array needing 1 gets 10. The
			// read-only check runs first, so add on a frozen list fails even when no growth is
			// needed.
			int min_capacity = DEFAULT_CAPACITY > (data.length * 3 / 2) ? DEFAULT_CAPACITY : (data.length * 3 / 2);
			TransferObject[] a = new TransferObject[capacity < min_capacity ? min_capacity : capacity];
			System.arraycopy(data, 0, a, 0, size);
			data = a;
		}
	}

	public boolean contains(Object o) {
		for (int i = 0; i < size; i++) {
			if (data[i].equals(o))
				return true;
		}
		return false;
	}

	public Iterator iterator() {
		return new ListTOIter(this);
	}

	public Object[] toArray() {
		Object a[] = new Object[size];
		System.arraycopy(data, 0, a, 0, size);
		return a;
	}

	public Object[] toArray(Object[] a) {
		// A too-small array is replaced by one of the same component type; a larger one gets null
		// in the slot after the last element.
		if (a.length < size) {
			a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
		}
		System.arraycopy(data, 0, a, 0, size);
		if (a.length > size) {
			a[size] = null;
		}
		return a;
	}

	// ------ additional methods of java.util.List implementation ------

	public Object getElement(int index) {
		return get(index);
	}

	public boolean addElement(Object object) {
		return add(object);
	}

	public boolean add(Object o) {
		if (o == null)
			throw new NullPointerException();
		ensureCapacity(size + 1);
		data[size++] = (TransferObject)o;
		return true;
	}

	void addUnchecked(Object o) {
		ensureCapacity(size + 1);
		data[size++] = (TransferObject)o;
	}

	/**
	 * Only the first equal element is removed; the tail shifts left and the vacated last slot is
	 * cleared so no stale reference stays behind.
	 */
	public boolean remove(Object o) {
		checkReadOnly();
		for (int i = 0; i < size; i++) {
			if (data[i].equals(o)) {
				System.arraycopy(data, i + 1, data, i, size - i - 1);
				data[--size] = null;
				return true;
			}
		}
		return false;
	}

	public boolean removeElement(Object object) {
		return remove(object);
	}

	public boolean containsAll(Collection c) {
		boolean result = true;
		Iterator it = c.iterator();
		while (result && it.hasNext()) {
			if (!contains(it.next()))
				result = false;
		}
		return result;
	}

	public boolean addAll(Collection c) {
		ensureCapacity(size + c.size());
		Iterator it = c.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o == null)
				throw new NullPointerException();
			data[size++] = (TransferObject)o;
		}
		return true;
	}

	public boolean addAll(int index, Collection c) {
		if (index < 0 || index > size) throw new IndexOutOfBoundsException();
		int n = c.size();
		ensureCapacity(size + n);
		// Every element is checked for null before anything is shifted, so a null in c leaves the
		// contents without a gap; c is iterated twice and must not change in between.
		for (Iterator chk = c.iterator(); chk.hasNext();) {
			if (chk.next() == null) throw new NullPointerException();
		}
		// Opens a gap of n slots at index: size 3, index 1 and n 2 move elements 1..2 to 3..4.
		System.arraycopy(data, index, data, index + n, size - index);
		Iterator it = c.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o == null) throw new NullPointerException();
			data[index++] = (TransferObject)o;
		}
		size += n;
		return true;
	}

	public boolean removeAll(Collection c) {
		checkReadOnly();
		boolean result;
		int j = 0;
		// Compacts in place: j counts kept elements, moved down in order, and slots from j to the
		// old size are cleared. Returns true only if something was removed.
		for (int i = 0; i < size; i++) {
			if (!c.contains(data[i]))
				data[j++] = data[i];
		}
		if (j < size) {
			for (int i = j; i < size; i++) {
				data[i] = null;
			}
			size = j;
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public boolean retainAll(Collection c) {
		checkReadOnly();
		boolean result;
		int j = 0;
		// Same compaction as removeAll with the test inverted.
		for (int i = 0; i < size; i++) {
			if (c.contains(data[i]))
				data[j++] = data[i];
		}
		if (j < size) {
			for (int i = j; i < size; i++) {
				data[i] = null;
			}
			size = j;
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public void clear() {
		checkReadOnly();
		for (int i = 0; i < size; i++)
			data[i] = null;
		size = 0;
	}

	public Object get(int index) {
		if (index < 0 || index >= size) throw new IndexOutOfBoundsException();
		return data[index];
	}

	public Object set(int index, Object element) {
		checkReadOnly();
		if (element == null) throw new NullPointerException();
		if (index < 0 || index >= size) throw new IndexOutOfBoundsException();
		TransferObject old = data[index];
		data[index] = (TransferObject)element;
		return old;
	}

	public void add(int index, Object element) {
		if (element == null) throw new NullPointerException();
		if (index < 0 || index > size) throw new IndexOutOfBoundsException();
		ensureCapacity(size + 1);
		System.arraycopy(data, index, data, index + 1, size - index);
		data[index] = (TransferObject)element;
		size++;
	}

	public Object remove(int index) {
		checkReadOnly();
		if (index < 0 || index >= size) throw new IndexOutOfBoundsException();
		TransferObject old = data[index];
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		data[--size] = null;
		return old;
	}

	public int indexOf(Object o) {
		for (int i = 0; i < size; i++) {
			if (data[i].equals(o))
				return i;
		}
		return -1;
	}

	public int lastIndexOf(Object o) {
		int result = -1;
		int i = size;
		while (result == -1 && --i >= 0) {
			if (data[i].equals(o))
				result = i;
		}
		return result;
	}

	public ListIterator listIterator() {
		return new ListTOIter(this);
	}

	public ListIterator listIterator(int index) {
		return new ListTOIter(this, index);
	}

	public List subList(int from_index, int to_index) {
		throw new UnsupportedOperationException();
	}

	// ------ Additional custom methods of ListTO ------

	public TransferObject changeAt(int index) {
		checkReadOnly();
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException();
		// The slot is overwritten with whatever change() returns, and that object is also
		// returned.
		return data[index] = data[index].change();
	}

	// ------ core implementation in java.lang.Object ------

	public Object clone() {
		ListTO o = (ListTO)super.clone();
		// super.clone copies the array reference, so the array is copied to keep the two lists'
		// writes apart; the elements stay shared. A zero-length array is the shared empty one and
		// can stay shared.
		if (data.length > 0) {
			o.data = new TransferObject[data.length];
			System.arraycopy(data, 0, o.data, 0, data.length);
		}
		return o;
	}

	public int hashCode() {
		int result = 0;
		for (int i = 0; i < size; i++) {
			// Order-sensitive: [a, b] hashes to hash(a) * 13 + hash(b), and an empty list to 0.
			result = result * 13 + data[i].hashCode();
		}
		return result;
	}

	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof ListTO))
			return false;
		ListTO o = (ListTO)other;
		int n = o.size;
		if (n != size)
			return false;
		for (int i = 0; i < n; i++) {
			// Slots match when they are the same reference, which covers two nulls, or when both
			// are non-null and equal.
			if (data[i] != o.data[i] && (data[i] == null || o.data[i] == null || !data[i].equals(o.data[i])))
				return false;
		}
		return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		String comma = "";
		for (int i = 0; i < size; i++) {
			sb.append(comma);
			sb.append(data[i]);
			comma = ", ";
		}
		sb.append(']');
		return sb.toString();
	}

	// ------ DiffableObject implementation ------

	public boolean setReadOnly() {
		// Elements are frozen only when the superclass call returns true; null slots are skipped.
		if (super.setReadOnly()) {
			for (int i = 0; i < size; i++) {
				if (data[i] != null)
					data[i].setReadOnly();
			}
			return true;
		} else
			return false;
	}

	protected void diffImpl(DiffableObject other) {
		ListTO o = (ListTO)other;
		int n = Math.min(size, o.size);
		int i;
		// Shared prefix slots become Util.diff of the paired elements; slots past the other list's
		// size are replaced by their diffEmpty result. Sizes 5 and 3 diff slots 0..2 and empty
		// 3..4.
		for (i = 0; i < n; i++) {
			data[i] = Util.diff(data[i], o.data[i]);
		}
		for (i = n; i < size; i++) {
			if (data[i] != null)
				data[i] = data[i].diffEmpty();
		}
	}

	protected void patchImpl(DiffableObject other) {
		ListTO o = (ListTO)other;
		int n = Math.min(size, o.size);
		int i;
		for (i = 0; i < n; i++) {
			data[i] = Util.patch(data[i], o.data[i]);
		}
		for (i = n; i < size; i++) {
			// Unlike diffImpl, the result of patchEmpty is not stored; these elements are patched
			// in place.
			if (data[i] != null)
				data[i].patchEmpty();
		}
	}

	void patchEmptyExcludingData() {
		TransferObject data[] = this.data;
		int size = this.size;
		// Zero size and the empty array hide the elements from patchEmpty, so it acts on this
		// object's own state; the saved array and size are put back afterwards.
		this.data = EMPTY_TRANSFER_OBJECTS;
		this.size = 0;
		patchEmpty();
		this.data = data;
		this.size = size;
	}

	void diffEmptyExcludingData() {
		TransferObject data[] = this.data;
		int size = this.size;
		this.data = EMPTY_TRANSFER_OBJECTS;
		this.size = 0;
		diffEmpty();
		this.data = data;
		this.size = size;
	}

	public DiffableObject getEmptyInstance() {
		return EMPTY;
	} // get special "Empty" instance

	// ------ Java Serializable ------

	private void writeObject(ObjectOutputStream out) throws IOException {
		// data is transient, so defaultWriteObject carries size but not the elements, which follow
		// one by one for readObject to read back.
		out.defaultWriteObject();
		int start = 0;
		if (size != 0) {
			for (int i = start; i < size; i++) {
				out.writeObject(data[i]);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (size < 0)
			throw new StreamCorruptedException("Invalid list size: " + size);
		if (size == 0) {
			data = EMPTY_TRANSFER_OBJECTS;
		} else {
			int start = 0;
			// The array starts at min(size, 10) and grows only as elements arrive, so a large size
			// read from the stream does not by itself allocate a large array.
			data = new TransferObject[Math.min(size, DEFAULT_CAPACITY)];
			for (int i = start; i < size; i++) {
				if (i >= data.length)
					data = growForIndex(data, i, size);
				data[i] = (TransferObject)in.readObject();
			}
		}
	}

	private static TransferObject[] growForIndex(TransferObject[] a, int index, int limit) {
		// Long arithmetic keeps the sums from overflowing before the clamp to limit: length 10,
		// index 10 and limit 100 give max(11, 15) = 15; limit 12 gives 12.
		int capacity = (int)Math.min((long)limit, Math.max(index + 1L, a.length * 3L / 2));
		TransferObject[] b = new TransferObject[capacity];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	// ------ Custom Serializable ------

	private void writeSelfCustom(CustomOutputStream out) throws IOException {
		if (size != 0) {
			int start = 0;
			// Leading null slots are not written; their count goes first so the reader leaves them
			// null. An empty list writes nothing here.
			while (start < size && data[start] == null)
				start++;
			out.writeCompactInt(start);
			for (int i = start; i < size; i++) {
				out.writeObjectUnsafe(data[i]);
			}
		}
	}

	private void readSelfCustom(CustomInputStream in) throws IOException, ClassNotFoundException {
		if (size < 0)
			throw new StreamCorruptedException("Invalid list size: " + size);
		if (size == 0) {
			data = EMPTY_TRANSFER_OBJECTS;
		} else {
			int start = in.readCompactInt();
			if (start < 0 || start > size)
				throw new StreamCorruptedException("Invalid list start: " + start);
			// The first array covers at least start slots, clamped to size: size 50 and start 20
			// give 20 slots, and index 20 grows it to min(50, max(21, 30)) = 30.
			data = new TransferObject[Math.min(size, Math.max(start, DEFAULT_CAPACITY))];
			for (int i = start; i < size; i++) {
				if (i >= data.length)
					data = growForIndex(data, i, size);
				data[i] = (TransferObject)in.readObjectUnsafe();
			}
		}
	}

	// ------ Additional custom methods of ListTO ------

	public void setReadOnly(Class element_class) {
		// The element check runs when this call froze the list or the recorded class differs; a
		// non-instance, including a null slot, throws ClassCastException before element_class
		// changes.
		if (setReadOnly() || this.element_class != element_class) {
			for (int i = 0; i < size; i++) {
				if (!element_class.isInstance(data[i]))
					throw new ClassCastException();
			}
			this.element_class = element_class;
		}
	}

	/**
	 * Deep setReadOnly.
	 */
	public void setReadOnly2(Class element_class) {
		// Every element must itself be a ListTO, else the cast throws; each is frozen with
		// element_class, and this list records ListTO as its own element class.
		setReadOnly();
		for (int i = 0; i < size; i++) {
			((ListTO)data[i]).setReadOnly(element_class);
		}
		this.element_class = listTOClass != null ? listTOClass : (listTOClass = loadClass("com.fenvetro.mobtr.api.ListTO"));
	}

	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public ListTO changeSize(int desired_size, TransferObject empty) {
		// A read-only list is resized on a clone, which is returned instead. Growing fills each
		// new slot with the same empty reference: size 2 to 4 sets slots 2 and 3; shrinking clears
		// slots past desired_size.
		if (size == desired_size)
			return this;
		if (isReadOnly())
			return ((ListTO)clone()).changeSize(desired_size, empty);
		if (empty == null)
			throw new NullPointerException();
		ensureCapacity(desired_size);
		while (size < desired_size)
			data[size++] = empty;
		for (int i = desired_size; i < size; i++)
			data[i] = null;
		size = desired_size;
		return this;
	}

	static Class listTOClass;

	// ------ Cloneable and CustomSerializable implementation ------

	protected Object cloneInternal() {
		ListTO to = new ListTO();
		copySelf(to);
		return to;
	}

	protected void copySelf(ListTO to) {
		super.copySelf(to);
		to.element_class = element_class;
		// The target gets this list's array reference, not a copy.
		to.data = data;
		to.size = size;
	}

	public void readSelf(CustomInputStream stream) throws IOException {
		try {
			// Order mirrors writeSelf; size must be read before readSelfCustom because it bounds
			// the element loop.
			super.readSelf(stream);
			size = stream.readCompactInt();
			readSelfCustom(stream);
		} catch (ClassNotFoundException e) {
			throw ListTO.<RuntimeException>rethrow(e);
		}
	}

	public void writeSelf(CustomOutputStream stream) throws IOException {
		super.writeSelf(stream);
		stream.writeCompactInt(size);
		writeSelfCustom(stream);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast does nothing at run time and the exception propagates
		// unchanged; the return type only lets callers write throw before the call.
		throw (T)thrown;
	}
}
