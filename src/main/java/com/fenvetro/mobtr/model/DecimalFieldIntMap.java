/*
 * Holds one int per DecimalFieldEnum constant in an array indexed by ordinal, treating zero as
 * absent and keeping size as the count of non-zero slots. put keeps size in step with each
 * zero/non-zero transition of a slot. equals, hashCode and toString scan only slots 1 through
 * count, since put never writes slot 0.
 */
package com.fenvetro.mobtr.model;

import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.DecimalFieldEnum;
import com.fenvetro.mobtr.util.Arrays;

public final class DecimalFieldIntMap {
    private int size;
    /**
     * Length is count + 1 so ordinals up to count index directly; slot 0 stays zero because put
     * skips it.
     */
    private transient int[] values = new int[DecimalFieldEnum.count() + 1]; // plus one for ordinals

    public void clear() {
        size = 0;
        Arrays.fillArray(values, 0);
    }

    public int size() {
        return size;
    }

    public int get(DecimalFieldEnum key) {
        return values[key.ordinal()];
    }

    public int put(DecimalFieldEnum key, int value) {
        int result = 0;
        int ordinal = key.ordinal();
        // Ordinal 0 is never stored, so put returns 0 and size is unchanged.
        if (ordinal == 0) {
            return result; // no value
        }
        result = values[ordinal];
        boolean empty_before = result == 0;
        values[ordinal] = value;
        boolean empty_after = value == 0;
        // Example: put(k, 5) on an empty slot returns 0 and size goes from 0 to 1; a later put(k,
        // 0) returns 5 and size drops back to 0.
        if (empty_before && !empty_after)
            size++;
        if (!empty_before && empty_after)
            size--;
        return result;
    }

    public int hashCode() {
        int result = 0;
        int n = DecimalFieldEnum.count();
        for (int i = 1; i <= n; i++)
            result = result * 13 + values[i];
        return result;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof DecimalFieldIntMap))
            return false;
        DecimalFieldIntMap o = (DecimalFieldIntMap)other;
        // The size check is only a shortcut; the slot-by-slot loop decides equality.
        if (o.size != size)
            return false;
        int n = DecimalFieldEnum.count();
        for (int i = 1; i <= n; i++) {
            if (o.values[i] != values[i])
                return false;
        }
        return true;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DecimalFieldIntMap{");
        boolean first = true;
        int n = DecimalFieldEnum.count();
        for (int i = 1; i <= n; i++) {
            if (values[i] != 0) {
                if (first)
                    first = false;
                else
                    sb.append(", ");
                sb.append(DecimalFieldEnum.valueOf(i).name());
                sb.append('=');
                sb.append(Decimal.toString(values[i]));
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
