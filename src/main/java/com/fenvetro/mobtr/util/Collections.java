package com.fenvetro.mobtr.util;

import java.util.Collection;
import java.util.Set;

/**
* Subset of Collections Framework API supported by CLDC.
* Provides readOnly wrappers for the Collection Interface.
* */

public class Collections {
	/**
	 * Private constructor: the class holds only static factory methods and is never instantiated.
	 */
	private Collections() {
	}

	public static Collection unmodifiableCollection(Collection c) {
		return new UnmodifiableCollection(c);
	}

	public static Set unmodifiableSet(Collection c) {
		return new UnmodifiableSet(c);
	}
}
