package com.fenvetro.mobtr.util;

/**
 * Ordering of two objects: negative, zero or positive as a is below, equal to or above b.
 */
public interface Comparator {
	int compare(Object a, Object b);
}
