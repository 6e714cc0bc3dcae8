/*
 * Base for transfer objects that can be turned into a difference against another object and later
 * restored from it. diff works in place, or on a clone when the object is read-only, and marks the
 * result incomplete with version 0. patch applies only to such an incomplete object: it adds the
 * base back, then makes the object complete and read-only with the next version. Subclasses supply
 * the slot-wise diffImpl and patchImpl and an empty base instance.
 */
package com.fenvetro.mobtr.api;

import java.io.IOException;

public abstract class DiffableObject extends TransferObject implements CustomSerializable{
    private static final long serialVersionUID = -2720111539541774561L;

    /**
     * Specifies current object version.
     *
     * Values in range 1..65535 are the versions of a complete object.
     * Value 0 is reserved for incomplete objects.
     */
    private transient char version = 1;

    /** Returns interface version of the object. */
    public final int getObjectVersion() {
        return version;
    }

    /** Returns whether object is complete. */
    public final boolean isComplete() {
        return version != 0;
    }

    /**
     * Guard used before operations that need real values: equals, clone, setReadOnly and both
     * sides of diff.
     */
    protected final void checkIncomplete() {
        if (version == 0)
            throw new IllegalStateException("incomplete");
    }

    public boolean setReadOnly() {
        checkIncomplete();
        return super.setReadOnly();
    }

    // cloning is the only way to make modifications in the read-only object
    public Object clone() {
        checkIncomplete();
        return super.clone();
    }

    protected void diffImpl(DiffableObject other) {

    }

    protected void patchImpl(DiffableObject other) {

    }

    public final TransferObject diff(TransferObject other) {
        if (isReadOnly())
            // perform diff on a copy of the read-only object
            return ((DiffableObject) clone()).diff(other);
        checkIncomplete();
        DiffableObject o = (DiffableObject) other;
        o.checkIncomplete();
        diffImpl(o);
        version = 0;
        return this;
    }

    public final void patch(TransferObject other) {
        // A complete object ignores patching, so a second patch call does nothing.
        if (version != 0)
            return;
        other.setReadOnly();
        DiffableObject dother = (DiffableObject) other;
        dother.checkIncomplete();
        patchImpl(dother);
        // The next version skips 0, since 0 means incomplete: base version 7 gives 8, and 65535
        // gives 1.
        version = (char) (dother.version == 0xFFFF ? 1 : dother.version + 1);
        setReadOnly();
    }

    public final TransferObject diffEmpty() {
        return diff(getEmptyInstance());
    }

    public final void patchEmpty() {
        patch(getEmptyInstance());
    }

    public abstract DiffableObject getEmptyInstance();

    private void writeSelfCustom(CustomOutputStream out) throws IOException {
    }
    private void readSelfCustom(CustomInputStream in) throws IOException {
        // The version is not written, so anything read through the custom stream arrives
        // incomplete. It must be patched before it can be compared, cloned or made read-only.
        version = 0;
    }
    public boolean equals(Object to) {
        checkIncomplete();
        return super.equals(to);
    }

    protected Object cloneInternal() {
        return null;
    }

    protected void copySelf(DiffableObject object) {
        super.copySelf(object);
        object.version = version;
    }

    public void readSelf(CustomInputStream stream) throws IOException {
        super.readSelf(stream);
        readSelfCustom(stream);
    }
    public String toString() {
        return "DiffableObject{" + super.toString() + "}";
    }
    public void writeSelf(CustomOutputStream stream) throws IOException {
        super.writeSelf(stream);
        writeSelfCustom(stream);
    }

}
