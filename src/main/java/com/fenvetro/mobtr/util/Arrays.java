package com.fenvetro.mobtr.util;

import java.util.Vector;

/**
* Provides a convenient functions for manipulation on arrays which
* are missing in CLDC Arrays.
* */
public class Arrays {        
	public static final Object[] EMPTY_ARRAY = new Object[0];

	public static void fillArray(int a[], int val) {
		fillArray(a, 0, a.length, val);
	}

	/**
	 * toIndex is exclusive; fromIndex == toIndex is accepted and fills nothing.
	 */
	public static void fillArray(int a[], int fromIndex, int toIndex, int val) {
		rangeCheck(a.length, fromIndex, toIndex);
		for (int i=fromIndex; i<toIndex; i++)
			a[i] = val;
	}

	/**
	 * Checks the half-open range [fromIndex, toIndex) against an array of length arrayLen.
	 */
	private static void rangeCheck(int arrayLen, int fromIndex, int toIndex) {
		if (fromIndex > toIndex)
			throw new IllegalArgumentException("fromIndex(" + fromIndex +") > toIndex(" + toIndex+")");
		if (fromIndex < 0)
			throw new ArrayIndexOutOfBoundsException(fromIndex);
		if (toIndex > arrayLen)
			throw new ArrayIndexOutOfBoundsException(toIndex);
	}
	
	public static Vector toVector(Object obj) {
		Vector v = new Vector();
		v.addElement(obj);
		return v;
	}
	
	public static List toList(Object obj) {
    	ArrayList l = new ArrayList(1);
		l.addElement(obj);
		return l;
	}

	/**
	 * A null array yields null, not an empty Vector.
	 */
	public static Vector toVector(Object target[]) {
		Vector ret = null;
		if (target != null) {
			ret = new Vector(target.length);
			for (int i = 0; i < target.length; i++) {
				ret.addElement(target[i]);
			}
		}
		return ret;
	}

	/**
	 * A null Vector yields null.
	 */
	public static Object[] toArray(Vector v) {
		Object[] arr = null;
		if (v != null) {
			arr = new Object[v.size()];
			v.copyInto(arr);
		}
		return arr;
	}

	/**
	 * A null list yields null.
	 */
	public static Object[] toArray(List l) {
		Object[] arr = null;
		if (l != null) {
			int size = l.size();
			arr = new Object[size];
			for (int i = 0; i < size; i++) {
				arr[i] = l.getElement(i);
			}
		}
		return arr;
	}

	/**
	 * Same reference, including both null, counts as equal; elements are compared with equals,
	 * with null matching only null.
	 */
	public static boolean equals(Object a1[], Object a2[]) {
		boolean equal = true;
		if (a1 != a2) {
			if (a1 == null || a2 == null) {
				equal = false;
			} else {
				int length = a1.length;
				if (a2.length != length) {
					equal = false;
				} else {
					for (int i = 0; i<length; i++) {
						Object o1 = a1[i];
						Object o2 = a2[i];
						if (o1 == null ? o2 != null : !o1.equals(o2))
							return false;
					}
				}
			}
		}
		return equal;
	}

	/**
	 * Compares only the first length elements. Either array shorter than length makes them
	 * unequal, unless both are the same reference.
	 */
	public static boolean equals(Object a1[], Object a2[], int length) {
		boolean equal = true;
		if (a1 != a2) {
			if (a1 == null || a2 == null) 
				equal = false;
			else if (a1.length < length || a2.length < length)
				equal = false;
			else {
				for (int i = 0; i<length; i++) {
					Object o1 = a1[i];
					Object o2 = a2[i];
					if (o1 == null ? o2 != null : !o1.equals(o2))
						return false;
				}
			}
		}
		return equal;
	}

	/**
	 * Same reference, including both null, is equal; otherwise lengths and every element must
	 * match.
	 */
	public static boolean equals(long a[], long a2[]) {
		boolean equal = true;
		if (a != a2) {
			if (a == null || a2 == null) {
				equal = false;
			} else {
				int length = a.length;
				if (a2.length != length) {
					equal = false;
				} else {
					for (int i = 0; i<length; i++) {
						if (a[i] != a2[i]) return false;
					}
				}
			}
		}
		return equal;
	}

	/**
	 * Same formula as java.util.List.hashCode: start at 1, then result = 31 * result + hash, with
	 * null hashing to 0. Example: {null} gives 31. A null array gives 0.
	 */
	public static int hashCode(Object a[]) {
		int result;
		if (a == null) {
			result = 0;
		} else {
			result = 1;
			for (int i=0; i<a.length; i++) {
				Object element = a[i];
				int elementHash = (element == null ? 0 : element.hashCode());
				result = 31 * result + elementHash;
			}
		}
		return result;
	}

	public static int hashCode(long a[]) {
		int result;
		if (a == null) {
			result = 0;
		} else {
			result = 1;
			for (int i=0; i<a.length; i++) {
				long element = a[i];
				// Folds the high and low 32 bits together, as Long.hashCode does. Example: {1L}
				// gives 31 * 1 + 1 = 32.
				int elementHash = (int)(element ^ (element >>> 32));
				result = 31 * result + elementHash;
			}
		}
		return result;
	}
	
	/**
	 * Truncates or pads with null to newLength. Example: length 3 to 5 copies 3 elements and
	 * leaves the last 2 null. A zero length returns the shared EMPTY_ARRAY, so results are not
	 * always distinct instances.
	 */
	public static Object[] resizedDuplicateOf(Object[] original, int newLength) {
		if (newLength < 0) throw new IllegalArgumentException();
		final Object[] copy;
		if (newLength == 0) {
			copy = EMPTY_ARRAY;
		} else {        	
			copy = new Object[newLength];
			System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
		}
		return copy;
	}
	
	/**
	 * Searches the specified array for the specified object using the binary
	 * search algorithm. The specified array must be sorted into ascending order
	 * of value (according to the return values of the Comparators 
	 * {@link Comparator#compare(Object, Object) compare} method - see 
	 * <b>java.lang.Comparable</b>) prior to making this call. If it is 
	 * not sorted, the results are undefined. If the array contains multiple 
	 * elements equal to the specified object, there is no guarantee which one 
	 * will be found. 
	 *
	 *
	 * @param  a the array to search.
	 * @param val the value to be searched for.
	 * @param low lower bound of array to search (inclusive)
	 * @param high higher bound of array to search (inclusive)
	 * @param comparator Comparator for the array elements to look up
	 * @return index of the search key, if it is contained in the array;
	 *         <tt>-(<i>insertion point</i> + 1)</tt> otherwise.  The 
	 *         <i>insertion point</i> is defined as the point at which the value
	 *         would be inserted into the array: the index of the first element
	 *         greater than the key, or a.length if all elements in the array 
	 *         are less than the specified key.  Note that this guarantees that
	 *         the return value will be &gt;= 0 if and only if the key is found.
	 */
	public static int binarySearch(Object[] a, Object val, int low, int high, Comparator comparator) {
		int ret = -1;
		// An empty range (low > high) returns -1 without touching the array or the comparator.
		if (low <= high) {
			// Check first and last elements first
			if (comparator.compare(a[low], val) > 0) {
				ret = -(low + 1);
			} else if (comparator.compare(a[high], val) < 0) {
				// Every element is below val, so the insertion point is high + 1 and the result is
				// -(high + 1) - 1.
				ret = - (high + 2);
			} else {
				while (low<=high) {
					// Unsigned shift keeps the midpoint non-negative even when low + high
					// overflows int.
					int mid = (low + high) >>> 1;
					int cmp = comparator.compare(a[mid], val);
		
					if (cmp < 0)
						low = mid + 1;
					else if (cmp > 0)
						high = mid - 1;
					else {
						ret = mid;
						break;
					}
				}
				// mid is never negative, so -1 still means the loop did not find val. Example:
				// {10, 20, 30}, val 25: mid 1 moves low to 2, mid 2 moves high to 1, result -(2 +
				// 1) = -3, insertion point 2.
				if (ret==-1) {
					ret = -(low + 1);
				}
			}
		}
		return ret;
	}

	/**
	 * Searches the specified array for the end of a tail of elements that are equal 
	 * to the specified object. Same values are guaranteed to be adjacent to each other 
	 * in the array because binary search algorithm is used which must be sorted 
	 * into ascending order of value (according to the return values of the Comparators 
	 * {@link Comparator#compare(Object, Object) compare} method - see 
	 * <b>java.lang.Comparable</b>) prior to making this call. If it is 
	 * not sorted, the results are undefined. 
	 *
	 *
	 * @param  a the array to search.
	 * @param val the value to be searched for.
	 * @param low lower bound of array to search (inclusive)
	 * @param high higher bound of array to search (inclusive)
	 * @param comparator Comparator for the array elements to look up
	 * @return index of the next element after the tail of elements, 
	 *            which are greater than or equal to the key.
	 *         The returned index of element is:
	 *            the insertion point if the key is not found or
	 *            the index of element that follows the last equal key.
	 */
	public static int binarySearchTail(Object[] a, Object val, int low, int high, Comparator comparator) {
		int i = 0;
		// An empty range returns 0.
		if (low <= high) {
			// Check first and last elements first
			if (comparator.compare(a[low], val) > 0) {
				i = low;
			} else if (comparator.compare(a[high], val) <= 0) {
				// No element exceeds val, so the tail ends just past high.
				i = high+1;
			} else {
				while (low<=high) {
					int mid = (low + high) >>> 1;
					int cmp = comparator.compare(a[mid], val);
		
					// Equal elements move low forward, so low ends on the first element greater
					// than val. Example: {1, 2, 2, 3}, val 2: low goes to 2, then 3, then high
					// drops to 2, and 3 is returned.
					if (cmp <= 0)
						low = mid + 1;
					else if (cmp > 0)
						high = mid - 1;
				}
				i = low;
			}
		}
		return i;
	}

	/**
	 * Searches the specified array for the specified object using the binary
	 * search algorithm. The specified array must be sorted into ascending order
	 * of value (according to the return values of the Comparators 
	 * {@link Comparator#compare(Object, Object) compare} method - see 
	 * <b>java.lang.Comparable</b>) prior to making this call. If it is 
	 * not sorted, the results are undefined. If the array contains multiple 
	 * elements equal to the specified object, there is no guarantee which one 
	 * will be found. 
	 *
	 *
	 * @param  a the array to search.
	 * @param val the value to be searched for.
	 * @param low lower bound of array to search (inclusive)
	 * @param high higher bound of array to search (inclusive)
	 * @param comparator Comparator for the array elements to look up
	 * @return index of the search key, if it is contained in the array;
	 *         <tt>-1</tt> otherwise.  The elements within the array 
	 *         are compared to the key using the comparator method.
	 */
	public static int binarySearchEquals(Object[] a, Object val, int low, int high, Comparator comparator) {
		// Check for tail of equal keys
		int i = binarySearchTail(a, val, low, high, comparator);
		
		// Scan back from the end of the tail for an element equal to the key
		while (--i >= low) {
			// Matching uses equals, not the comparator, and the scan is not bounded by the run of
			// comparator-equal keys; it can walk down to low. Elements must be non-null.
			if (a[i].equals(val)) {
				return i;
			}
		}
		// No the key is not in the array
		return -1;
	}
		
	/**
	 * Searches the specified array for the specified object using the binary
	 * search algorithm. The specified array must be sorted into ascending order
	 * of value (according to the natural ordering of its elements). See<b>java.lang.Comparable</b> 
	 * - prior to making this call. If it is not sorted, the results are 
	 * undefined. If the array contains multiple 
	 * elements equal to the specified object, there is no guarantee which one 
	 * will be found. 
	 *
	 *
	 * @param  a the array to search.
	 * @param val the value to be searched for.
	 * @param low lower bound of array to search (inclusive)
	 * @param high higher bound of array to search (inclusive)
	 * @return index of the search key, if it is contained in the array;
	 *         <tt>-(<i>insertion point</i> + 1)</tt> otherwise.  The 
	 *         <i>insertion point</i> is defined as the point at which the value
	 *         would be inserted into the array: the index of the first element
	 *         greater than the key, or a.length if all elements in the array 
	 *         are less than the specified key.  Note that this guarantees that
	 *         the return value will be &gt;= 0 if and only if the key is found.
	 */
	public static int binarySearch(Comparable[] a, Comparable val, int low, int high) {
		// Same search as the Comparator version, using each element's compareTo; a[low] and
		// a[high] must be non-null.
		int ret = -1;
		if (low <= high) {
			// Check first and last elements first
			if (a[low].compareTo(val) > 0) {
				ret = -(low + 1);
			} else if (a[high].compareTo(val) < 0) {
				ret = -(high+2);
			} else {
				while (low <= high) {
					int mid = (low + high) >>> 1;
					int cmp = a[mid].compareTo(val);
		
					if (cmp < 0)
						low = mid + 1;
					else if (cmp > 0)
						high = mid - 1;
					else {
						ret = mid;
						break;
					}
				}
				if (ret == -1) {
					ret = -(low+1);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Searches the specified array for the specified object using the binary
	 * search algorithm. The specified array must be sorted into ascending order
	 * of value (according to the natural ordering of its elements). See<b>java.lang.Comparable</b> 
	 * - prior to making this call. If it is not sorted, the results are 
	 * undefined. If the array contains multiple 
	 * elements equal to the specified object, there is no guarantee which one 
	 * will be found. 
	 *
	 *
	 * @param  a the array to search.
	 * @param cmp any object that is comparable to the elements of the array 
	 * @param low lower bound of array to search (inclusive)
	 * @param high higher bound of array to search (inclusive)
	 * @return index of the search key, if it is contained in the array;
	 *         <tt>-(<i>insertion point</i> + 1)</tt> otherwise.  The 
	 *         <i>insertion point</i> is defined as the point at which the value
	 *         would be inserted into the array: the index of the first element
	 *         greater than the key, or a.length if all elements in the array 
	 *         are less than the specified key.  Note that this guarantees that
	 *         the return value will be &gt;= 0 if and only if the key is found.
	 */
	public static int binarySearch(Object[] a, Comparable cmp, int low, int high) {
		// Each element is cast to Comparable, so a non-Comparable element throws
		// ClassCastException; the element is compared against cmp, not the other way round.
		int ret = -1;
		if (low <= high) {
			// Check first and last elements first
			if (((Comparable)a[low]).compareTo(cmp) > 0) {
				ret = -(low + 1);
			} else if (((Comparable)a[high]).compareTo(cmp) < 0) {
				ret = -(high+2);
			} else {
				while (low <= high) {
					int mid = (low + high) >>> 1;
					int ucmp = ((Comparable)a[mid]).compareTo(cmp);
		
					if (ucmp < 0)
						low = mid + 1;
					else if (ucmp > 0)
						high = mid - 1;
					else {
						ret = mid;
						break;
					}
				}
				if (ret == -1) {
					ret = -(low+1);
				}
			}
		}
		return ret;
	}
}
