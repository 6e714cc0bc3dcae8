/*
 * Holds an instrument search: a pattern string, an instrument type filter, a maximum result count
 * and an include-added flag, as a change request. isEmpty treats a request with an empty pattern
 * as empty. diffImpl and patchImpl process pattern, type and maxCount through Util. Serialization
 * adapts to the protocol version: the flag is on the wire only from version 38 and the count only
 * from version 9, so a stream from an older peer leaves those fields at their defaults.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public final class InstrumentsRequestTO extends ChangeRequest implements CustomSerializable {
    public static final InstrumentsRequestTO EMPTY = new InstrumentsRequestTO();
    static { EMPTY.setReadOnly(); }

    private String pattern = "";
    private InstrumentTypeTO type = InstrumentTypeTO.EMPTY;
    /**
     * Defaults to -1 and keeps that value when read from a stream below protocol version 9, since
     * no count is read then.
     */
    private int maxCount = -1;
    /**
     * Transmitted only at protocol version 38 or above; an older stream leaves it false.
     */
    private boolean includeAdded = false;

    public InstrumentsRequestTO() {
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        checkReadOnly();
        if(pattern == null) throw new NullPointerException();
        this.pattern = pattern;
    }

    public InstrumentTypeTO getType() {
        return type;
    }

    public void setType(InstrumentTypeTO type) {
        checkReadOnly();
        if(type == null) throw new NullPointerException();
        this.type = type;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        checkReadOnly();
        this.maxCount = maxCount;
    }

    public boolean isIncludeAdded() {
        return includeAdded;
    }

    public void setIncludeAdded(boolean includeAdded) {
        checkReadOnly();
        this.includeAdded = includeAdded;
    }

    public boolean isEmpty() {
        // Emptiness depends on the pattern alone; type, maxCount and includeAdded do not affect
        // the result.
        return pattern.length() == 0;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject arg) {
        InstrumentsRequestTO a = (InstrumentsRequestTO)arg;
        pattern = (String)Util.diff(pattern, a.pattern);
        type = (InstrumentTypeTO)Util.diff(type, a.type);
        // maxCount goes through the int overload of Util.diff, so no cast is needed, unlike the
        // object fields above.
        maxCount = Util.diff(maxCount, a.maxCount);
    }

    protected void patchImpl(DiffableObject arg) {
        InstrumentsRequestTO a = (InstrumentsRequestTO)arg;
        pattern = (String)Util.patch(pattern, a.pattern);
        type = (InstrumentTypeTO)Util.patch(type, a.type);
        maxCount = Util.patch(maxCount, a.maxCount);
    }

    public boolean setReadOnly() {
        // type is frozen along with the request only on the first transition to read-only.
        boolean changed = super.setReadOnly();
        if(changed)
            type.setReadOnly();
        return changed;
    }

    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!(obj instanceof InstrumentsRequestTO))
            return false;
        InstrumentsRequestTO ms = (InstrumentsRequestTO)obj;
        if(!pattern.equals(ms.pattern) || !type.equals(ms.type) || maxCount != ms.maxCount || includeAdded != ms.includeAdded)
            return false;
        return true;
    }

    public int hashCode() {
        // Built from includeAdded upward with multiplier 29: for includeAdded true and maxCount 5
        // the running value is 1*29 + 5 = 34 before the type and pattern hashes are folded in.
        int result = includeAdded ? 1 : 0;
        result = result * 29 + maxCount;
        result = result * 29 + type.hashCode();
        result = result * 29 + pattern.hashCode();
        return result;
    }

    public String toString() {
        // The result ends with a newline, which shows up when the request is embedded in
        // InstrumentsResponseTO.toString.
        return "{pattern=" + pattern + ", type=" + type + ", maxCount=" + maxCount + ", includeAdded=" + includeAdded + "}\n";
    }

    protected Object cloneInternal() {
        InstrumentsRequestTO result = new InstrumentsRequestTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(InstrumentsRequestTO result) {
        super.copySelf(result);
        result.pattern = pattern;
        result.type = type;
        result.maxCount = maxCount;
        result.includeAdded = includeAdded;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        super.readSelf(in);
        // Optional fields come first and use the same version thresholds as writeSelf; at version
        // 20, for example, the stream holds maxCount, pattern and type but no flag.
        if (version >= 38)
            includeAdded = in.readBoolean();
        if (version >= 9)
            maxCount = in.readCompactInt();
        pattern = in.readString();
        type = (InstrumentTypeTO)in.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        if (version >= 38)
            out.writeBoolean(includeAdded);
        if (version >= 9)
            out.writeCompactInt(maxCount);
        out.writeString(pattern);
        out.writeCustomSerializable(type);
    }
}
