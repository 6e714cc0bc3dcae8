package com.fenvetro.mobtr.util;

/**
 * The list interface of the CLDC subset.
 */
public interface List {
	int size();

	boolean isEmpty();

	Object getElement(int index);

	boolean addElement(Object element);

	boolean removeElement(Object element);

	void clear();
}
