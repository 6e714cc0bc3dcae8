/*
 * News request carrying one non-null string, dummy, inside the change-request framework, with a
 * shared read-only EMPTY instance as its baseline. isEmpty, equals and hashCode look only at
 * dummy, and diffImpl and patchImpl replace it with the Util.diff or Util.patch result. Unlike the
 * two other request types in this package, serialization has no minimum version. The superclass
 * state is always read or written, and dummy only when the protocol version is at least 2.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public class NewsRequestTO extends ChangeRequest implements CustomSerializable {

    public static final NewsRequestTO EMPTY = new NewsRequestTO();

    static {
        EMPTY.setReadOnly();
    }

    private String dummy = "";

    public NewsRequestTO() {
    }

    public String getDummy() {
        return dummy;
    }

    public void setDummy(String dummy) {
        checkReadOnly();
        if (dummy == null) {
            throw new NullPointerException("dummy");
        }
        this.dummy = dummy;
    }

    public boolean isEmpty() {
        // Written as "".equals(dummy), so the check returns false instead of throwing if dummy is
        // ever null.
        return "".equals(dummy);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject diffableObject) {
        NewsRequestTO o = (NewsRequestTO) diffableObject;
        dummy = (String) Util.diff(dummy, o.dummy);
    }

    protected void patchImpl(DiffableObject diffableObject) {
        NewsRequestTO o = (NewsRequestTO) diffableObject;
        dummy = (String) Util.patch(dummy, o.dummy);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsRequestTO that = (NewsRequestTO) o;

        return dummy.equals(that.dummy);

    }

    public int hashCode() {
        // The class-name hash is added to dummy's hash; int addition wraps on overflow, so the sum
        // is still a usable hash value.
        return "NewsRequestTO".hashCode() + dummy.hashCode();
    }

    public String toString() {
        return "NewsRequestTO{" +
                "dummy=" + dummy +
                '}' + '\n';
    }

    protected Object cloneInternal() {
        NewsRequestTO copy = new NewsRequestTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(NewsRequestTO dest) {
        super.copySelf(dest);
        dest.dummy = this.dummy;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        super.readSelf(in);
        // Below version 2 nothing more is read, so dummy keeps the initial value it had before the
        // call.
        if (version >= 2) {
            dummy = in.readString();
        }
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        // Must stay in step with readSelf: both skip dummy below version 2, so streams at those
        // versions never carry the extra string.
        if (version >= 2) {
            out.writeString(dummy);
        }
    }
}
