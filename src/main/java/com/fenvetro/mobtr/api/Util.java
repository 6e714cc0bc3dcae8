package com.fenvetro.mobtr.api;

/**
 * Field diffs for DiffableObject.diffImpl/patchImpl. A diff of null means unchanged; numbers
 * travel as the delta from the base.
 */
public final class Util {
    private Util() {
    }

    public static int diff(int value, int base) {
        return value - base;
    }

    public static int patch(int diff, int base) {
        return diff + base;
    }

    public static long diff(long value, long base) {
        return value - base;
    }

    public static long patch(long diff, long base) {
        return diff + base;
    }

    public static Object diff(Object value, Object base) {
        if (value instanceof TransferObject)
            return diff((TransferObject)value, base instanceof TransferObject ? (TransferObject)base : null);
        return value == null || value.equals(base) ? null : value;
    }

    public static Object patch(Object diff, Object base) {
        if (diff instanceof TransferObject)
            return patch((TransferObject)diff, base instanceof TransferObject ? (TransferObject)base : null);
        return diff == null ? base : diff;
    }

    /**
     * A DiffableObject becomes its (incomplete) diff against the base, or against its empty
     * instance when there is no base; another transfer object travels whole when it changed.
     */
    public static TransferObject diff(TransferObject value, TransferObject base) {
        if (value == null || value.equals(base))
            return null;
        if (value instanceof DiffableObject)
            return base == null ? value.diffEmpty() : ((DiffableObject)value).diff(base);
        return value;
    }

    /**
     * An incomplete DiffableObject is patched onto the base (or the empty instance) and returned.
     */
    public static TransferObject patch(TransferObject diff, TransferObject base) {
        if (diff == null)
            return base;
        if (diff instanceof DiffableObject && !((DiffableObject)diff).isComplete()) {
            if (base == null)
                diff.patchEmpty();
            else
                ((DiffableObject)diff).patch(base);
        }
        return diff;
    }
}
