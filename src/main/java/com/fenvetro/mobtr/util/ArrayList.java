/*
 * java.util.List view of the ArrayListCLDC base, whose size and elementData fields it reads
 * directly. Bulk operations loop over an ArrayListIterator or single add calls, and clone copies
 * the backing array. listIterator and subList throw.
 */
package com.fenvetro.mobtr.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

public class ArrayList extends com.fenvetro.mobtr.util.ArrayListCLDC implements java.util.List, Cloneable {
		
	public ArrayList(int initialCapacity) {
		super(initialCapacity);
	}

	public ArrayList() {
		
	}
	
	public ArrayList(Object[] data) {
		super(data);
	}
	
	public ArrayList(Collection c) {
		// Presizes to the collection's size, then appends each element in order.
		this(c.size());
		addAll(c);				
	}

	public boolean containsAll(Collection c) {
		Iterator e = c.iterator();
		boolean contains = true;
		// Stops at the first element not found; an empty collection gives true.
		while (contains && e.hasNext()) {
			if (!contains(e.next()))
				contains = false;	    	
		}
		return contains;
	}

	public boolean removeAll(Collection c) {
		boolean modified = false;
		Iterator e = iterator();
		while (e.hasNext()) {
			if (c.contains(e.next())) {
				// Removal goes through the iterator so its position stays valid.
				e.remove();
				modified = true;
			}
		}
		return modified;
	}
	
	public Object clone() {
	    try { 
	    	ArrayList o = new ArrayList(); 
			o.size = size;
			// The clone gets its own backing array of equal capacity but shares the element
			// objects.
			o.elementData = new Object[elementData.length];
			if (elementData.length > 0) {
				System.arraycopy(elementData, 0, o.elementData, 0, elementData.length);
			}
			return o;
	    } catch (Exception e) { 
	    	throw new InternalError("This cannot happen: " + e); 
	    }
	  }

	public boolean retainAll(Collection c) {
		boolean modified = false;
		Iterator e = iterator();
		while (e.hasNext()) {
			if (!c.contains(e.next())) {
				e.remove();
				modified = true;
			}
		}
		return modified;
	}

	public boolean addAll(Collection c) {
		return addAll(size, c);
	}

	public boolean addAll(int index, Collection c) {
		// index == size is allowed and means append.
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		Iterator it = c.iterator();
		while(it.hasNext()) {
			// Raising index after each insert keeps c's order: adding [x,y] at 1 into [a,b] gives
			// [a,x,y,b].
			add(index++, it.next());
		}
		// True even when c is empty.
		return true;
	}

	public ListIterator listIterator() {
		throw new RuntimeException("subList() is not supported");	
	}

	public ListIterator listIterator(int index) {
		throw new RuntimeException("subList(int) is not supported");
	}

	public java.util.List subList(int fromIndex, int toIndex) {
		throw new RuntimeException("subList(int,int) is not supported");
	}
	
	public Iterator iterator() {
		return new ArrayListIterator(this);
	}
	
	protected Object cloneInternal() {
		ArrayList list = new ArrayList();
		copySelf(list);
		return list;
	}

	protected void copySelf(ArrayList list) {
		
	}
}
