/*
 * Stores one encoded decimal per field key in an int array indexed by the key's ordinal. A value
 * of 0 means the field is absent, and size counts the nonzero slots. The mutators (putDecimal,
 * putAll, clear, diffImpl, patchImpl and the readers) keep size in step with the array, and both
 * writers check that count. A diff subtracts another map slot by slot and a patch adds the base
 * back, so patching the diff of a against b with b gives a again. The shared EMPTY instance is the
 * all-zero base.
 */
package com.fenvetro.mobtr.api;

import com.fenvetro.mobtr.util.Arrays;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class DecimalFieldMapTO extends DiffableObject implements CustomSerializable {
    private static final long serialVersionUID = 6266462686098916440L;

    /**
     * Read-only, all-zero map returned by getEmptyInstance. Subtracting it changes no slot, so
     * diffEmpty yields the same values marked incomplete.
     */
    public static final DecimalFieldMapTO EMPTY = new DecimalFieldMapTO();

    static {
        EMPTY.setReadOnly();
    }

    /** @serial Map size */
    private int size;

    /**
     * Slot 0 always stays 0, because putDecimal ignores ordinal 0. The length is fixed from
     * count() when the object is built. The field is transient because both writers emit only the
     * nonzero key-value pairs.
     */
    private transient int[] decimal_values = new int[DecimalFieldEnum.count() + 1];

    public DecimalFieldMapTO() {}

    public void clear() {
        checkReadOnly();
        // Starts at index 1, leaving the unused slot 0 alone.
        Arrays.fillArray(decimal_values, 1, DecimalFieldEnum.count() + 1, 0);
        size = 0;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public double get(DecimalFieldEnum key) {
        return Decimal.toDouble(decimal_values[key.ordinal()]);
    }

    public String getString(DecimalFieldEnum key) {
        return Decimal.toString(decimal_values[key.ordinal()]);
    }

    public int getDecimal(DecimalFieldEnum key) {
        return decimal_values[key.ordinal()];
    }

    /**
     * Returns the previous value converted to double, not the value just stored.
     */
    public double put(DecimalFieldEnum key, double value) {
        return Decimal.toDouble(putDecimal(key, Decimal.compose(value)));
    }

    public double put(DecimalFieldEnum key, double value, int min_prec, int max_prec) {
        return Decimal.toDouble(putDecimal(key, Decimal.compose(value, min_prec, max_prec)));
    }

    /**
     * True when the slot already held the same composed value, meaning the put changed nothing;
     * storing the same value twice returns true the second time.
     */
    public boolean putValue(DecimalFieldEnum key, double value) {
        int dv = Decimal.compose(value);
        return putDecimal(key, dv) == dv;
    }

    public boolean putValue(DecimalFieldEnum key, double value, int min_prec, int max_prec) {
        int dv = Decimal.compose(value, min_prec, max_prec);
        return putDecimal(key, dv) == dv;
    }

    /**
     * Returns the old encoded value. A key with ordinal 0, such as one from the no-argument
     * constructor whose name matched no constant, is ignored and 0 is returned. Example: a slot
     * holds 0, storing 7 returns 0 and size goes from 0 to 1; storing 0 later returns 7 and size
     * drops back to 0.
     */
    public int putDecimal(DecimalFieldEnum key, int decimal_value) {
        checkReadOnly();
        int result = 0;
        int ordinal = key.ordinal();
        if (ordinal == 0)
            return result;

        boolean empty_before = (result = decimal_values[ordinal]) == 0;
        decimal_values[ordinal] = decimal_value;
        boolean empty_after = decimal_value == 0;
        if (empty_before && !empty_after) size++;
        if (!empty_before && empty_after) size--;
        return result;
    }

    public void putAll(DecimalFieldSetTO fields, DecimalFieldMapTO from) {
        checkReadOnly();
        // For each ordinal in fields, copies the other map's value, zeros included, so a field
        // listed in fields but absent in from is removed here.
        for (int i = 0; i <= DecimalFieldEnum.count(); i++)
            if (fields.contains(i)) {
                boolean empty_before = decimal_values[i] == 0;
                decimal_values[i] = from.decimal_values[i];
                boolean empty_after = decimal_values[i] == 0;
                if (empty_before && !empty_after) size++;
                if (!empty_before && empty_after) size--;
            }
    }

    public int hashCode() {
        // An incomplete map holds differences, so hashing or comparing it throws.
        checkIncomplete();
        int result = 0;
        for (int i = 1, n = DecimalFieldEnum.count(); i <= n; i++)
            result = result * 13 + decimal_values[i];
        return result;
    }

    public boolean equals(Object other) {
        boolean result = false;
        checkIncomplete();
        if (this == other)
            result = true;
        else if (other instanceof DecimalFieldMapTO) {
            DecimalFieldMapTO o = (DecimalFieldMapTO) other;
            // Sizes are compared first as a cheap mismatch test; the loop then checks every slot.
            if (o.size == size) {
                result = true;
                for (int i = 1, n = DecimalFieldEnum.count(); result && i <= n; i++) {
                    if (o.decimal_values[i] != decimal_values[i])
                        result = false;
                }
            }
        }
        return result;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DecimalFieldMap{");
        boolean first = true;
        for (int i = 1, n = DecimalFieldEnum.count(); i <= n; i++)
            if (decimal_values[i] != 0) {
                if (first)
                    first = false;
                else
                    sb.append(", ");

                sb.append(DecimalFieldEnum.valueOf(i).name());
                sb.append('=');
                // In an incomplete map the slots are differences, so a placeholder is printed
                // instead of the value.
                if (isComplete())
                    sb.append(Decimal.toString(decimal_values[i]));
                else
                    sb.append("inc");
            }
        sb.append('}');
        return sb.toString();
    }

    protected void diffImpl(DiffableObject other) {
        DecimalFieldMapTO o = (DecimalFieldMapTO) other;
        // Size is recounted because subtraction can clear or fill slots: 5 minus 5 leaves 0, and 0
        // minus 3 leaves -3.
        size = 0;
        for (int i = 1, n = DecimalFieldEnum.count(); i <= n; i++) {
            if ((decimal_values[i] -= o.decimal_values[i]) != 0)
                size++;
        }
    }

    protected void patchImpl(DiffableObject other) {
        DecimalFieldMapTO o = (DecimalFieldMapTO) other;
        size = 0;
        for (int i = 1, n = DecimalFieldEnum.count(); i <= n; i++) {
            // Reverses diffImpl: a diff of 2 plus a base of 3 restores 5. Int wraparound in the
            // subtraction cancels out here.
            if ((decimal_values[i] += o.decimal_values[i]) != 0)
                size++;
        }
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public Object clone() {
        // super.clone throws if this map is incomplete. The array is then copied, so writes to the
        // clone, such as diff's in-place work on a copy of a read-only map, leave this map
        // unchanged.
        DecimalFieldMapTO o = (DecimalFieldMapTO) super.clone();
        o.decimal_values = new int[decimal_values.length];
        System.arraycopy(decimal_values, 0, o.decimal_values, 0, decimal_values.length);
        return o;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes size first; readObject then uses it as the number of pairs to read.
        out.defaultWriteObject();
        int cnt = 0;
        for (int i = 1, n = DecimalFieldEnum.count(); i <= n; i++)
            if (decimal_values[i] != 0) {
                out.writeObject(DecimalFieldEnum.valueOf(i));
                out.writeInt(decimal_values[i]);
                cnt++;
            }
        // Stops a stream whose pair count disagrees with its recorded size from being completed.
        if (cnt != size)
            throw new InternalError(
                "Map state is broken: size=" + size + ", map=" + this);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int n = size;
        size = 0;
        // The array is rebuilt to the current field count. readResolve maps each key to the local
        // constant, so a value lands in the slot matching its name rather than the sender's
        // ordinal.
        decimal_values = new int[DecimalFieldEnum.count() + 1];
        for (int i = 0; i < n; i++) {
            DecimalFieldEnum df = (DecimalFieldEnum) in.readObject();
            df = (DecimalFieldEnum) df.readResolve();
            putDecimal(df, in.readInt());
        }
    }

    private void writeSelfCustom(CustomOutputStream out) throws IOException {
        int cnt = 0;
        for (int i = 1, n = DecimalFieldEnum.count(); i <= n; i++)
            if (decimal_values[i] != 0) {
                out.writeObjectUnsafe(DecimalFieldEnum.valueOf(i));
                out.writeCompactInt(decimal_values[i]);
                cnt++;
            }
        if (cnt != size)
            throw new InternalError(
                "Map state is broken: size=" + size + ", map=" + this);
    }
    private void readSelfCustom(CustomInputStream in) throws IOException {
        // size was just read by readSelf and serves as the pair count.
        int n = size;
        size = 0;
        decimal_values = new int[DecimalFieldEnum.count() + 1];
        for (int i = 0; i < n; i++) {
            DecimalFieldEnum df = (DecimalFieldEnum) in.readObjectUnsafe();
            df = (DecimalFieldEnum) df.readResolve();
            putDecimal(df, in.readCompactInt());
        }
    }

    protected Object cloneInternal() {
        DecimalFieldMapTO to = new DecimalFieldMapTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(DecimalFieldMapTO to) {
        super.copySelf(to);
        // The array is shared, not copied, so writes through either object show in both; clone()
        // is the copying alternative.
        to.decimal_values = decimal_values;
        to.size = size;
    }

    public void readSelf(CustomInputStream stream) throws IOException {
        // DiffableObject.readSelf resets version to 0, so a map read this way is incomplete until
        // patched.
        super.readSelf(stream);
        // The order must mirror writeSelf: superclass state, then size, then the pairs.
        size = stream.readCompactInt();
        readSelfCustom(stream);
    }
    public void writeSelf(CustomOutputStream stream) throws IOException {
        super.writeSelf(stream);
        stream.writeCompactInt(size);
        writeSelfCustom(stream);
    }

}
