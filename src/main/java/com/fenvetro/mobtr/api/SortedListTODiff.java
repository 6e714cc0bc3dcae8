package com.fenvetro.mobtr.api;

import java.io.IOException;

/**
 * The changes of a SortedListTO against its initial version: the inserted elements, the removed
 * indexes (each counted after the earlier removals) and, per old element, the element's diff or
 * null when it is unchanged.
 */
public class SortedListTODiff extends DiffableObject implements CustomSerializable {
    private static final long serialVersionUID = 1L;

    public static final SortedListTODiff EMPTY = new SortedListTODiff();

    static {
        EMPTY.setReadOnly();
    }

    ListTO insert = new ListTO();
    IntListTO remove = new IntListTO();
    /** Holds element diffs, which are patched by SortedListTO, so only the list itself is diffed. */
    ListTO change = new ListTO();

    public SortedListTODiff() {
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            insert.setReadOnly();
            remove.setReadOnly();
            change.setReadOnly();
            return true;
        }
        return false;
    }

    protected void diffImpl(DiffableObject other) {
        insert = (ListTO)insert.diffEmpty();
        remove = (IntListTO)remove.diffEmpty();
        change.diffEmptyExcludingData();
    }

    protected void patchImpl(DiffableObject other) {
        insert.patchEmpty();
        remove.patchEmpty();
        change.patchEmptyExcludingData();
    }

    public Object clone() {
        SortedListTODiff d = (SortedListTODiff)super.clone();
        d.insert = (ListTO)insert.clone();
        d.remove = (IntListTO)remove.clone();
        d.change = (ListTO)change.clone();
        return d;
    }

    protected Object cloneInternal() {
        SortedListTODiff to = new SortedListTODiff();
        copySelf(to);
        return to;
    }

    protected void copySelf(SortedListTODiff to) {
        super.copySelf(to);
        to.insert = insert;
        to.remove = remove;
        to.change = change;
    }

    /** Compares the three lists only, so an incomplete diff can be compared too. */
    public boolean equals(Object o) {
        if (!(o instanceof SortedListTODiff))
            return false;
        SortedListTODiff d = (SortedListTODiff)o;
        return insert.equals(d.insert) && remove.equals(d.remove) && change.equals(d.change);
    }

    public int hashCode() {
        return (insert.hashCode() * 31 + remove.hashCode()) * 31 + change.hashCode();
    }

    public String toString() {
        return "SortedListTODiff{insert=" + insert + ", remove=" + remove + ", change=" + change + "}";
    }

    public void readSelf(CustomInputStream in) throws IOException {
        super.readSelf(in);
        insert = (ListTO)in.readCustomSerializable();
        remove = (IntListTO)in.readCustomSerializable();
        change = (ListTO)in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeCustomSerializable(insert);
        out.writeCustomSerializable(remove);
        out.writeCustomSerializable(change);
    }
}
