/*
 * Stores ints in an array that grows by half its length, sharing one empty array while nothing has
 * been stored. Copies trim to the used length, and equality, hashing and the stream form look only
 * at the first size entries, so spare capacity never shows. On the stream the list is its base
 * fields, a compact int count, then each value as a compact int.
 */
package com.fenvetro.mobtr.api;

import java.io.IOException;
import java.io.StreamCorruptedException;

/**
 * A growing list of ints; doubles are kept as Decimal ints (Decimal.NaN reads back as NaN).
 */
public class IntListTO extends DiffableObject implements CustomSerializable {
    private static final long serialVersionUID = 1L;

    private static final int[] EMPTY_INTS = new int[0];

    public static final IntListTO EMPTY = new IntListTO();

    static {
        EMPTY.setReadOnly();
    }

    /**
     * Slots from size up to data.length are spare and are never read.
     */
    private int[] data = EMPTY_INTS;
    private int size;

    public IntListTO() {
    }

    public int size() {
        return size;
    }

    public int getInt(int index) {
        // Checks against size rather than the array length, so spare slots stay hidden.
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException();
        return data[index];
    }

    public void addInt(int value) {
        checkReadOnly();
        if (size == data.length) {
            // Starting from the empty array, growth gives 10 slots, then 15, then 22.
            int[] a = new int[Math.max(10, size * 3 / 2)];
            System.arraycopy(data, 0, a, 0, size);
            data = a;
        }
        data[size++] = value;
    }

    public void addDouble(double value) {
        addInt(Decimal.compose(value));
    }

    public double getDouble(int index) {
        return Decimal.toDouble(getInt(index));
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected Object cloneInternal() {
        IntListTO to = new IntListTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(IntListTO to) {
        super.copySelf(to);
        // A copy of an empty list shares EMPTY_INTS instead of allocating.
        to.data = size == 0 ? EMPTY_INTS : new int[size];
        System.arraycopy(data, 0, to.data, 0, size);
        to.size = size;
    }

    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof IntListTO) || ((IntListTO)o).size != size)
            return false;
        for (int i = 0; i < size; i++) {
            if (data[i] != ((IntListTO)o).data[i])
                return false;
        }
        return true;
    }

    public int hashCode() {
        int result = 0;
        for (int i = 0; i < size; i++)
            result = result * 13 + data[i];
        return result;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < size; i++)
            sb.append(i == 0 ? "" : ", ").append(data[i]);
        return sb.append(']').toString();
    }

    public void readSelf(CustomInputStream in) throws IOException {
        super.readSelf(in);
        int n = in.readCompactInt();
        if (n < 0)
            throw new StreamCorruptedException("Invalid list size: " + n);
        // Resetting first makes a read replace any earlier content; because addInt checks
        // read-only state, reading into a read-only list throws.
        data = EMPTY_INTS;
        size = 0;
        for (int i = 0; i < n; i++)
            addInt(in.readCompactInt());
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeCompactInt(size);
        for (int i = 0; i < size; i++)
            out.writeCompactInt(data[i]);
    }
}
