/*
 * Keeps elements in the first size slots of elementData, growing it by half when full and shifting
 * the tail on inserts and removals by index. Equality lookups treat null apart and otherwise call
 * equals on the argument. getElement, addElement and removeElement forward to get, add and remove.
 */
package com.fenvetro.mobtr.util;

import java.lang.reflect.Array;

/**
 * Array-backed list of the CLDC subset, with the java.util.List methods that ArrayList builds on.
 */
public class ArrayListCLDC implements List {
	protected Object[] elementData;
	protected int size;

	public ArrayListCLDC() {
		this(10);
	}

	public ArrayListCLDC(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal capacity: " + initialCapacity);
		elementData = new Object[initialCapacity];
	}

	/**
	 * Copies the array, so later writes to the argument leave the list as it was.
	 */
	public ArrayListCLDC(Object[] data) {
		elementData = new Object[data.length];
		System.arraycopy(data, 0, elementData, 0, data.length);
		size = data.length;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	public int indexOf(Object o) {
		for (int i = 0; i < size; i++) {
			// A null argument matches only null slots; otherwise the argument's equals decides.
			if (o == null ? elementData[i] == null : o.equals(elementData[i]))
				return i;
		}
		return -1;
	}

	public int lastIndexOf(Object o) {
		for (int i = size - 1; i >= 0; i--) {
			if (o == null ? elementData[i] == null : o.equals(elementData[i]))
				return i;
		}
		return -1;
	}

	public Object[] toArray() {
		Object[] a = new Object[size];
		System.arraycopy(elementData, 0, a, 0, size);
		return a;
	}

	public Object[] toArray(Object[] a) {
		if (a.length < size)
			a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
		System.arraycopy(elementData, 0, a, 0, size);
		if (a.length > size)
			a[size] = null;
		return a;
	}

	public Object get(int index) {
		checkIndex(index, size);
		return elementData[index];
	}

	public Object set(int index, Object element) {
		checkIndex(index, size);
		Object old = elementData[index];
		elementData[index] = element;
		return old;
	}

	public boolean add(Object o) {
		ensureCapacity(size + 1);
		elementData[size++] = o;
		return true;
	}

	public void add(int index, Object element) {
		// The limit size + 1 lets index equal size, which appends.
		checkIndex(index, size + 1);
		ensureCapacity(size + 1);
		System.arraycopy(elementData, index, elementData, index + 1, size - index);
		elementData[index] = element;
		size++;
	}

	public Object remove(int index) {
		checkIndex(index, size);
		Object old = elementData[index];
		System.arraycopy(elementData, index + 1, elementData, index, size - index - 1);
		// Clears the vacated last slot so the list no longer refers to the removed object.
		elementData[--size] = null;
		return old;
	}

	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i < 0)
			return false;
		remove(i);
		return true;
	}

	public void clear() {
		for (int i = 0; i < size; i++)
			elementData[i] = null;
		size = 0;
	}

	public Object getElement(int index) {
		return get(index);
	}

	public boolean addElement(Object element) {
		return add(element);
	}

	public boolean removeElement(Object element) {
		return remove(element);
	}

	private void ensureCapacity(int capacity) {
		if (elementData.length < capacity) {
			// From length 0 the first add gives 10 slots, a full array of 10 grows to 15, and a
			// request larger than that is taken as it is.
			Object[] a = new Object[Math.max(capacity, Math.max(10, elementData.length * 3 / 2))];
			System.arraycopy(elementData, 0, a, 0, size);
			elementData = a;
		}
	}

	private static void checkIndex(int index, int limit) {
		// limit is exclusive: get, set and remove pass size, add at an index passes size + 1.
		if (index < 0 || index >= limit)
			throw new IndexOutOfBoundsException("Index: " + index);
	}
}
