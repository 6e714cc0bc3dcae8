/*
 * Carries a single tree path string as a change request, with diff/patch, equality, cloning and
 * versioned binary serialization built on the ChangeRequest base. A read-only EMPTY instance
 * serves as the shared default and as the diff baseline returned by getEmptyInstance. Setters call
 * checkReadOnly before assigning, so edits are meant for a caller's own instance, not EMPTY.
 * Reading and writing work only for protocol version 34 and above.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class InstrumentTreeRequestTO extends ChangeRequest implements CustomSerializable {
    /**
     * Shared default, made read-only in the static block right after construction, so other
     * objects can point at it without copying.
     */
    public static final InstrumentTreeRequestTO EMPTY = new InstrumentTreeRequestTO();
    static { EMPTY.setReadOnly(); }

    private String path = "";

    public InstrumentTreeRequestTO() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        checkReadOnly();
        // Null is rejected so that equals, hashCode and toString can call path methods without
        // null checks.
        if (path == null) throw new NullPointerException();
        this.path = path;
    }

    /**
     * Always reports non-empty, even while path still holds its empty-string default.
     */
    public boolean isEmpty() {
        return false;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject arg) {
        InstrumentTreeRequestTO a = (InstrumentTreeRequestTO)arg;
        // Replaces path with whatever Util.diff yields for the pair; patchImpl below applies the
        // reverse step through Util.patch.
        path = (String)Util.diff(path, a.path);
    }

    protected void patchImpl(DiffableObject arg) {
        InstrumentTreeRequestTO a = (InstrumentTreeRequestTO)arg;
        path = (String)Util.patch(path, a.path);
    }




    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        // Exact class match, not instanceof, so an instance of a subclass is never equal to an
        // instance of this class.
        if(obj == null || getClass() != obj.getClass())
            return false;
        InstrumentTreeRequestTO other = (InstrumentTreeRequestTO)obj;
        return path.equals(other.path);
    }

    public int hashCode() {
        return path.hashCode();
    }

    public String toString() {
        return "InstrumentTreeRequestTO{" + path + "}";
    }

    protected Object cloneInternal() {
        InstrumentTreeRequestTO result = new InstrumentTreeRequestTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(InstrumentTreeRequestTO result) {
        super.copySelf(result);
        result.path = path;
    }



    public void readSelf(CustomInputStream in) throws IOException {
        int p = in.getProtocolVersion();
        // Base-class state is read before path, matching the order writeSelf uses; below version
        // 34 nothing is consumed and the call fails.
        if (p >= 34) {
            super.readSelf(in);
            path = in.readString();
        } else {
            // protocol version is too old
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + p);
        }
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int p = out.getProtocolVersion();
        if (p >= 34) {
            super.writeSelf(out);
            out.writeString(path);
        } else {
            // protocol version is too old
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + p);
        }
    }


}
