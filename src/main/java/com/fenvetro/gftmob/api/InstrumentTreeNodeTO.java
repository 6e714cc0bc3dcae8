/*
 * Represents one node of an instrument tree: a path, the list of instruments under it, and a flag
 * marking leaves. Unlike the other transfer objects here, equals and hashCode work directly on the
 * three fields and dereference path and instruments without null checks. Only the instruments list
 * passes through diffImpl and patchImpl. path and isLeaf are carried by clone, equality and the
 * stream, and the stream requires protocol version 34 or later.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class InstrumentTreeNodeTO extends DiffableObject implements CustomSerializable {

    public static final InstrumentTreeNodeTO EMPTY = new InstrumentTreeNodeTO();

    static {
        EMPTY.setReadOnly();
    }

    private String path = "";

    /**
     * This starts as the shared ListTO.EMPTY, and setInstruments throws on null, keeping the field
     * usable by setReadOnly, equals and hashCode, which call methods on it.
     */
    private ListTO instruments = ListTO.EMPTY;

    private boolean isLeaf;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        checkReadOnly();
        if (path == null) throw new NullPointerException();
        this.path = path;
    }

    public ListTO getInstruments() {
        return instruments;
    }

    public void setInstruments(ListTO instruments) {
        checkReadOnly();
        if (instruments == null) throw new NullPointerException();
        this.instruments = instruments;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setLeaf(boolean leaf) {
        checkReadOnly();
        isLeaf = leaf;
    }

    public boolean setReadOnly() {
        if (!super.setReadOnly())
            return false;
        // The nested list is frozen only when the base call returns true.
        instruments.setReadOnly();
        return true;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject other) {
        InstrumentTreeNodeTO o = (InstrumentTreeNodeTO) other;
        // The list is replaced by Util.diff of the old and new lists; path and isLeaf are left as
        // they are.
        instruments = (ListTO) Util.diff(instruments, o.instruments);
    }

    protected void patchImpl(DiffableObject other) {
        InstrumentTreeNodeTO o = (InstrumentTreeNodeTO) other;
        instruments = (ListTO) Util.patch(instruments, o.instruments);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // This requires an exact class match, so a subclass instance never equals a plain node,
        // and super.equals is not consulted.
        if (o == null || getClass() != o.getClass()) return false;
        InstrumentTreeNodeTO that = (InstrumentTreeNodeTO) o;
        if (isLeaf != that.isLeaf) return false;
        // equals is called on the fields directly, so a null list or path here would throw
        // NullPointerException.
        if (!instruments.equals(that.instruments)) return false;
        if (!path.equals(that.path)) return false;
        return true;
    }

    public int hashCode() {
        // This starts from path.hashCode rather than super.hashCode, matching equals, which
        // ignores base state.
        int result = path.hashCode();
        result = 31 * result + instruments.hashCode();
        result = 31 * result + (isLeaf ? 1 : 0);
        return result;
    }

    public String toString() {
        return "InstrumentTreeNode{" + "path=" + path + ", " + "instruments=" + instruments + ", " + "isLeaf=" + isLeaf + '}';
    }

    protected Object cloneInternal() {
        InstrumentTreeNodeTO to = new InstrumentTreeNodeTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(InstrumentTreeNodeTO to) {
        super.copySelf(to);
        to.path = path;
        // The list is shared by reference, so the clone and the original hold the same ListTO.
        to.instruments = instruments;
        to.isLeaf = isLeaf;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        // Versions below 34 throw InvalidObjectException in both readSelf and writeSelf, before
        // this method touches the stream.
        if (version < 34)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.readSelf(in);
        // Fields are read as instruments, isLeaf, path, the same order writeSelf writes them;
        // changing one order without the other misaligns the stream.
        instruments = (ListTO) in.readCustomSerializable();
        isLeaf = in.readBoolean();
        path = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if (version < 34)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        super.writeSelf(out);
        out.writeCustomSerializable(instruments);
        out.writeBoolean(isLeaf);
        out.writeString(path);
    }
}
