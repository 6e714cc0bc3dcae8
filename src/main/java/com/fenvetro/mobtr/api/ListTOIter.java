/*
 * Walks a ListTO by index, reading its size and data fields directly; next is the cursor and last
 * the index most recently returned, reset to -1 by remove and add. Changes go through the list's
 * own remove, set and add, so their checks apply.
 */
package com.fenvetro.mobtr.api;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class ListTOIter implements ListIterator, Iterator {
	private ListTO listTO;
	private int next;
	private int last = -1;

	public ListTOIter(ListTO listTO) {
		this.listTO = listTO;
	}

	public ListTOIter(ListTO listTO, int index) {
		this.listTO = listTO;
		next = index;
	}

	public boolean hasNext() {
		return next < listTO.size;
	}

	public Object next() {
		if (next >= listTO.size)
			throw new NoSuchElementException();
		return listTO.data[last = next++];
	}

	public boolean hasPrevious() {
		return next > 0;
	}

	public Object previous() {
		if (next <= 0)
			throw new NoSuchElementException();
		return listTO.data[last = --next];
	}

	public int nextIndex() {
		return next;
	}

	public int previousIndex() {
		return next - 1;
	}

	public void remove() {
		if (last < 0 || last >= listTO.size)
			throw new IllegalStateException();
		listTO.remove(last);
		// Removing an element before the cursor shifts later ones left, so the cursor steps back.
		if (last < next)
			next--;
		last = -1;
	}

	public void set(Object o) {
		listTO.set(last, o);
	}

	public void add(Object o) {
		listTO.add(next++, o);
		last = -1;
	}
}
