/*
 * Keeps a set of DecimalFieldEnum members as one long bit mask, carried over by the clone chain
 * and written as a single compact long after the DiffableObject fields.
 */
package com.fenvetro.mobtr.api;

import java.io.IOException;
import java.util.Iterator;

/**
 * A set of decimal fields: bit n of bits is set when the field of ordinal n is in the set.
 */
public final class DecimalFieldSetTO extends DiffableObject implements CustomSerializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared empty set, made read-only so that remove on it throws.
     */
    public static final DecimalFieldSetTO EMPTY = new DecimalFieldSetTO();

    static {
        EMPTY.setReadOnly();
    }

    long bits;

    public DecimalFieldSetTO() {
    }

    public boolean contains(int ordinal) {
        // Ordinal 3 tests the mask 1L << 3 = 8.
        return (bits & (1L << ordinal)) != 0;
    }

    public boolean remove(DecimalFieldEnum field) {
        checkReadOnly();
        boolean had = contains(field.ordinal());
        // Clearing an absent bit leaves bits unchanged, and the result then reports false.
        bits &= ~(1L << field.ordinal());
        return had;
    }

    public Iterator iterator() {
        return new DecimalFieldSetTOIter(this);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected Object cloneInternal() {
        DecimalFieldSetTO to = new DecimalFieldSetTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(DecimalFieldSetTO to) {
        super.copySelf(to);
        to.bits = bits;
    }

    /**
     * Only the bits are compared; read-only state plays no part.
     */
    public boolean equals(Object o) {
        return o instanceof DecimalFieldSetTO && ((DecimalFieldSetTO)o).bits == bits;
    }

    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does.
        return (int)(bits ^ (bits >>> 32));
    }

    public String toString() {
        return "DecimalFieldSetTO{" + Long.toBinaryString(bits) + "}";
    }

    public void readSelf(CustomInputStream in) throws IOException {
        super.readSelf(in);
        // Must read in the order writeSelf writes: the base fields, then bits.
        bits = in.readCompactLong();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeCompactLong(bits);
    }
}
