/*
 * Abstract transfer object that adds an ordering contract and a protocol-version guard to
 * TransferObject. It declares no fields of its own, so readSelf and writeSelf only check the
 * stream's protocol version and then delegate to the superclass, and copySelf only delegates.
 */
package com.fenvetro.mobtr.api;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Comparable type derived from <code>TransferObject</code>.
 * Objects of this class can be added to collections and sorted
 * without special comparators.
 *
 * @see BaseEnum
 * @see com.fenvetro.mobtr.util.Comparable
 */
public abstract class ComparableTransferObject extends TransferObject implements com.fenvetro.mobtr.util.Comparable,
        CustomSerializable {
    /**
     * Subclasses define the ordering; BaseEnum, for example, orders by ordinal.
     */
    public abstract int compareTo(Object obj);

    protected Object cloneInternal() {
        return null;
    }

    protected void copySelf(ComparableTransferObject copy) {
        super.copySelf(copy);
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // check version
        int version = in.getProtocolVersion();
        // Protocol versions below 37 raise InvalidObjectException before the superclass reads
        // anything; writeSelf applies the same limit.
        if (version < 37)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + version);

        super.readSelf(in);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ComparableTransferObject{");
        sb.append(super.toString());
        sb.append("}");
        return sb.toString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        // check version
        int version = out.getProtocolVersion();
        if (version < 37)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                    + version);

        super.writeSelf(out);
    }
}
