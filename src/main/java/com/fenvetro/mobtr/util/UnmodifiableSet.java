/*
 * A set view read through an UnmodifiableCollection, so its iterator cannot remove. AbstractSet's
 * equals and hashCode rely on the wrapped collection holding no duplicates.
 */
package com.fenvetro.mobtr.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only set view of a collection of distinct elements.
 */
class UnmodifiableSet extends AbstractSet {
	private final UnmodifiableCollection c;

	UnmodifiableSet(Collection c) {
		this.c = new UnmodifiableCollection(c);
	}

	public int size() {
		return c.size();
	}

	public boolean contains(Object o) {
		return c.contains(o);
	}

	public Iterator iterator() {
		return c.iterator();
	}
}
