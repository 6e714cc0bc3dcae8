package com.fenvetro.mobtr.api;

import java.io.IOException;
import java.io.Serializable;

/**
 * Base of all transfer objects. An object is writable until setReadOnly; after that every setter
 * fails in checkReadOnly, and change() gives a writable copy instead.
 */
public abstract class TransferObject implements Serializable, CustomSerializable {
    private static final long serialVersionUID = 1L;

    private transient boolean readOnly;

    /**
     * Returns true only when this call turned a writable object read-only.
     */
    public boolean setReadOnly() {
        if (readOnly)
            return false;
        readOnly = true;
        return true;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    protected void checkReadOnly() {
        if (readOnly)
            throw new IllegalStateException("Read-only object: " + getClass().getName());
    }

    protected void checkIfNull(Object value) {
        if (value == null)
            throw new NullPointerException();
    }

    /**
     * A writable copy made by cloneInternal and the copySelf chain.
     */
    public Object clone() {
        return cloneInternal();
    }

    protected abstract Object cloneInternal();

    protected void copySelf(TransferObject copy) {
    }

    /**
     * Copy on write: a read-only object gives a writable clone, a writable one itself.
     */
    public TransferObject change() {
        return isReadOnly() ? (TransferObject)clone() : this;
    }

    /**
     * A plain transfer object travels whole; DiffableObject overrides both.
     */
    public TransferObject diffEmpty() {
        return this;
    }

    public void patchEmpty() {
    }

    public void readSelf(CustomInputStream in) throws IOException {
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
    }

    /**
     * Subclasses call this first and then cast, so it holds only for objects of the same class.
     */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().getName().hashCode();
    }

    public String toString() {
        return "TransferObject{readOnly=" + readOnly + "}";
    }
}
