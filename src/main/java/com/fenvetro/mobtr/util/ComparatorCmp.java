package com.fenvetro.mobtr.util;

/**
 * Orders Comparable objects by their own compareTo.
 */
public class ComparatorCmp implements Comparator {
	public static final ComparatorCmp INSTANCE = new ComparatorCmp();

	public int compare(Object a, Object b) {
		return ((Comparable)a).compareTo(b);
	}
}
