/*
 * Base for change requests that carry a string id and an integer request version on top of
 * DiffableObject state. Equality and hashing add only the id to the inherited result. readSelf and
 * writeSelf handle the inherited fields first, then the id as a string and the version as a
 * compact int, and the two methods must keep that same order. Diff and patch add nothing at this
 * level.
 */
package com.fenvetro.mobtr.api;

import java.io.IOException;

/**
 * Base class for change requests.
 */
public abstract class ChangeRequest extends DiffableObject implements CustomSerializable {
    private static final long serialVersionUID = -5415395845790018783L;

    public boolean isActionRequest() {
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // The read-only check runs before the null check; a null id raises NullPointerException,
        // and a new request starts with the empty string as its id.
        checkReadOnly();
        if (id == null)
            throw new NullPointerException();
        this.id = id;
    }

    public int getRequestVersion() {
        return requestVersion;
    }

    public void setRequestVersion(int requestVersion) {
        checkReadOnly();
        this.requestVersion = requestVersion;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ChangeRequest) || !super.equals(o))
            return false;
        ChangeRequest that = (ChangeRequest) o;
        // A null id equals only a null id; requestVersion plays no part in equality.
        return id == null ? that.id == null : id.equals(that.id);
    }

    protected void diffImpl(DiffableObject diff) {
    }

    protected void patchImpl(DiffableObject base) {
    }  /* do nothing */

    protected Object cloneInternal() {
        return null;
    }

    protected void copySelf(ChangeRequest copy) {
        super.copySelf(copy);

        copy.id = this.id;
        copy.requestVersion = this.requestVersion;
    }

    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + ((id != null) ? id.hashCode() : 0);

        return hash;
    }

    public abstract boolean isEmpty();

    public void readSelf(CustomInputStream in) throws IOException {
        super.readSelf(in);

        id = in.readString();
        requestVersion = in.readCompactInt();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ChangeRequest{");
        sb.append("id=").append(id).append(", ");
        sb.append("requestVersion=").append(requestVersion).append(", ");
        sb.append(super.toString());
        sb.append("}");
        return sb.toString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);

        out.writeString(id);
        out.writeCompactInt(requestVersion);
    }

    protected String id = "";
    private int requestVersion;
}
