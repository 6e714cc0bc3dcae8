/*
 * Wraps another List. size, isEmpty and getElement read straight through, so later changes to the
 * wrapped list show here. addElement, removeElement and clear always throw.
 */
package com.fenvetro.mobtr.util;

/**
 * Read-only view of a list; the changing methods throw UnsupportedOperationException.
 */
public class UnmodifiableList implements List {
	/**
	 * The wrapped list has no other reference and this view refuses changes, so EMPTY can never
	 * gain elements.
	 */
	public static final UnmodifiableList EMPTY = new UnmodifiableList(new ArrayListCLDC(0));

	private final List list;

	public UnmodifiableList(List list) {
		this.list = list;
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public Object getElement(int index) {
		return list.getElement(index);
	}

	public boolean addElement(Object element) {
		throw new UnsupportedOperationException();
	}

	public boolean removeElement(Object element) {
		throw new UnsupportedOperationException();
	}

	public void clear() {
		throw new UnsupportedOperationException();
	}
}
