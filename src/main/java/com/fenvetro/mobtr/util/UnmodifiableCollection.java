package com.fenvetro.mobtr.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only view of a collection: reads go to the collection, changes throw
 * UnsupportedOperationException (also through the iterator).
 */
class UnmodifiableCollection extends AbstractCollection {
	final Collection c;

	UnmodifiableCollection(Collection c) {
		this.c = c;
	}

	public int size() {
		return c.size();
	}

	public boolean contains(Object o) {
		return c.contains(o);
	}

	public Iterator iterator() {
		final Iterator it = c.iterator();
		return new Iterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Object next() {
				return it.next();
			}
		};
	}
}
