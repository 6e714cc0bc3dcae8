/*
 * Keeps a duplicate-free set of transfer objects that must all share one runtime class, built on
 * SortedListTO storage by overriding its addToArray and removeFromArray hooks. The element class
 * lives in the transient enumClass field. It is taken from the first element added, cleared when
 * the set empties, and recomputed from element 0 on demand, which is how a deserialized instance
 * gets it back. Set mutators route through the base addElement/removeElement calls, so the type
 * and duplicate checks apply to them. A shared read-only EMPTY exists, and change() returns a
 * writable copy when this instance is read-only.
 */
package com.fenvetro.mobtr.api.struct;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.SortedListTO;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class EnumSetTO extends SortedListTO implements Set, CustomSerializable {
    /**
     * EMPTY is made read-only in the static block below, so code that needs to modify it must go
     * through change().
     */
    public static final EnumSetTO EMPTY = new EnumSetTO();
    private transient Class enumClass;
    static {
        EMPTY.setReadOnly();
    }

    public EnumSetTO() {
        super();
    }

    /**
     * Copy constructor used by change(); it carries the element class along with the base
     * contents.
     */
    EnumSetTO(EnumSetTO initial) {
        super(initial);
        enumClass = initial.enumClass;
    }

    public boolean remove(Object o) {
        return removeElement(o);
    }

    public boolean add(Object o) {
        return addElement(o);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public void clear() {
        super.clear();
        // Resetting the class lets an emptied set accept elements of a different class afterwards.
        enumClass = null;
    }

    public boolean contains(Object key) {
        // The class check runs first, so a key of another class returns false without searching
        // the list; a null key throws NullPointerException from getClass.
        return checkEnumType(key) && super.contains(key);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EnumSetTO that = (EnumSetTO) o;

        // Compares resolved classes, so an instance whose transient class was never set, such as
        // one just deserialized, still matches one that has it.
        if (resolveEnumClass() != null ? !resolveEnumClass().equals(that.resolveEnumClass()) : that.resolveEnumClass() != null) return false;
        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (resolveEnumClass() != null ? resolveEnumClass().hashCode() : 0);
        return result;
    }

    /**
     * Returns true if at least one element was added; an element of a different class throws from
     * addToArray partway through, and elements added before it stay in the set.
     */
    public boolean addAll(Collection c) {
        Iterator i = c.iterator();
        boolean r = false;
        while (i.hasNext()) {
            r |= add(i.next());
        }
        return r;
    }

    public TransferObject change() {
        return isReadOnly() ? new EnumSetTO(this) : this;
    }

    public Object[] toArray(Object[] array) {
        throw new RuntimeException("Operation is not supported");
    }

    public boolean removeAll(Collection c) {
        throw new RuntimeException("Operation is not supported");
    }

    public boolean retainAll(Collection c) {
        throw new RuntimeException("Operation is not supported");
    }

    public boolean containsAll(Collection c) {
        throw new RuntimeException("Operation is not supported");
    }

    public Object[] toArray() {
        return toTransferArray();
    }

    protected boolean addToArray(TransferObject newLastElement) {
        // The first element fixes the class: adding an element of class A to an empty set sets
        // enumClass to A, and a later element of class B fails the check below.
        if (enumClass == null) {
            enumClass = newLastElement.getClass();
        }
        if (!checkEnumType(newLastElement)) {
            throw new IllegalArgumentException("Can contain enums only of one type");
        }
        // A duplicate returns false instead of being stored again, which keeps set semantics over
        // the list storage.
        return contains(newLastElement) ? false : super.addToArray(newLastElement);
    }

    protected TransferObject removeFromArray(int index) {
        // Fetched before the base removal so the removed object can still be returned.
        TransferObject obj = getTransferObject(index);
        super.removeFromArray(index);
        if (size() == 0) {
            enumClass = null;
        }
        return obj;
    }

    private boolean checkEnumType(Object element) {
        // Lazy recovery from element 0 covers instances filled without passing through addToArray;
        // on an empty set with no class, every element fails, since getClass never equals null.
        if (enumClass == null && size() > 0) {
            enumClass = getElement(0).getClass();
        }
        return element.getClass().equals(enumClass);
    }

    private Class resolveEnumClass() {
        if (enumClass == null && size() > 0) {
            enumClass = getElement(0).getClass();
        }
        return enumClass;
    }

    protected Object cloneInternal() {
        EnumSetTO to = new EnumSetTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(EnumSetTO to) {
        // The element class is copied explicitly because it is transient and held outside the base
        // state.
        super.copySelf(to);
        to.enumClass = enumClass;
    }

    public void readSelf(CustomInputStream stream) throws IOException {
        // Versions below 37 are refused, matching writeSelf; only base state is read, and the
        // element class is recovered lazily later.
        int protocolVersion = stream.getProtocolVersion();
        if (protocolVersion >= 37) {
            super.readSelf(stream);
        } else {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        }
    }

    public String toString() {
        return "EnumSetTO{" +
                super.toString() +
                "}";
    }

    public void writeSelf(CustomOutputStream stream) throws IOException {
        int protocolVersion = stream.getProtocolVersion();
        if (protocolVersion >= 37) {
            super.writeSelf(stream);
        } else {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);
        }
    }
}
