/*
 * Implements java.util.Set over a ListTO, keeping elements unique by checking contains before each
 * add. Read-only state, diff, patch, cloning and serialization all go to the one backing list,
 * whose order is the iteration order. removeAll, retainAll and containsAll throw instead of
 * acting.
 */
package com.fenvetro.mobtr.api.struct;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.util.Arrays;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Set transfer object.
 */

public class SetTO extends DiffableObject implements Serializable, Set, CustomSerializable {

    /**
     * Shared empty set returned by getEmptyInstance, marked read-only in the static block.
     */
    public static final SetTO EMPTY = new SetTO();

    static {
        EMPTY.setReadOnly();
    }

    protected ListTO setValues;

    /**
     * Creates a set.
     */
    public SetTO() {
        setValues = new ListTO();
    }

    @Override
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Adds an object to set.
     * 
     * @param o
     *            The object to be added.
     */
    @Override
    public boolean add(Object o) {
        // The read-only check runs before the duplicate check, so even adding an existing element
        // goes through checkReadOnly; uniqueness rests on ListTO.contains.
        checkReadOnly();
        boolean result;
        if (!setValues.contains(o)) {
            setValues.addElement(o);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Removes the object from set.
     * 
     * @param o
     *            The object to be removed.
     */
    @Override
    public boolean remove(Object o) {
        checkReadOnly();
        return setValues.removeElement(o);
    }

    /**
     * Checks whether Set contains the object.
     * 
     * @param o
     *            The object to be checked.
     */
    @Override
    public boolean contains(Object o) {
        // Anything not CustomSerializable, null included, reports false without consulting the
        // list.
        return o instanceof CustomSerializable ? setValues.contains(o) : false;
    }

    /**
     * Gets the size of Set.
     */
    @Override
    public int size() {
        return setValues.size();
    }

    /**
     * Checks Set is empty.
     */
    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Removes all the elements from Set.
     */
    @Override
    public void clear() {
        checkReadOnly();
        setValues.clear();
    }

    /**
     * Returns an iterator for the Set.
     */
    @Override
    public Iterator iterator() {
        return setValues.iterator();
    }

    /**
     * Returns an array of Objects stored in the list.
     */
    @Override
    public Object[] toArray() {
        return Arrays.toArray(setValues);
    }

    @Override
    public boolean setReadOnly() {
        boolean result;
        if (super.setReadOnly()) {
            setValues.setReadOnly();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                SetTO setTO = (SetTO)o;
                if (setValues != null ? !setValues.equals(setTO.setValues) : setTO.setValues != null)
                    result = false;
                else
                    result = true;
            }
        }
        return result;
    }

    @Override
    public Object clone() {
        SetTO retVal = (SetTO)super.clone();
        // The copy from super.clone gets its own clone of the list instead of sharing the
        // original.
        retVal.setValues = (ListTO)setValues.clone();
        return retVal;
    }

    @Override
    public int hashCode() {
        // Hash is that of the backing list, matching equals, which compares the lists.
        return (setValues != null ? setValues.hashCode() : 0);
    }

    @Override
    public boolean addAll(Collection collection) {
        // Each element passes through add, so each faces the read-only check and duplicates are
        // skipped; true means at least one element was new.
        Iterator it = collection.iterator();
        boolean changed = false;
        while (it.hasNext()) {
            if (add(it.next())) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public Object[] toArray(Object[] objects) {
        // The passed array is ignored; the result comes from the backing list's toArray.
        return setValues.toArray();
    }

    @Override
    public String toString() {
        return setValues.toString();
    }

    @Override
    public boolean removeAll(Collection collection) {
        throw new RuntimeException("Operation is not supported");
    }

    @Override
    public boolean retainAll(Collection collection) {
        throw new RuntimeException("Operation is not supported");
    }

    @Override
    public boolean containsAll(Collection collection) {
        throw new RuntimeException("Operation is not supported");
    }

    /**
     * Calculates difference between this object and other.
     */
    @Override
    protected void diffImpl(DiffableObject other) {
        SetTO local = (SetTO)other;
        // Diff and patch are applied to the backing list in place, against the other set's list.
        setValues.diff(local.setValues);
    }

    /**
     * Patches this object with difference.
     */
    @Override
    protected void patchImpl(DiffableObject other) {
        SetTO local = (SetTO)other;
        setValues.patch(local.setValues);
    }

    @Override
    protected Object cloneInternal() {
        // This copy shares the backing list with the original, so changes through either set show
        // in both.
        SetTO clone = new SetTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(SetTO clone) {
        super.copySelf(clone);
        clone.setValues = setValues;
    }

    @Override
    public void readSelf(CustomInputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        // Versions below 37 are refused; after the superclass state, the set is just its backing
        // list, read and written as one custom-serializable object.
        if (protocolVersion < 37) throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        super.readSelf(stream);
        setValues = (ListTO)stream.readCustomSerializable();
    }

    @Override
    public void writeSelf(CustomOutputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        if (protocolVersion < 37) throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        super.writeSelf(stream);
        stream.writeCustomSerializable(setValues);
    }
}
