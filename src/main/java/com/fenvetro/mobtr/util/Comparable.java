package com.fenvetro.mobtr.util;

/**
 * Natural ordering of the CLDC subset.
 */
public interface Comparable {
	int compareTo(Object o);
}
