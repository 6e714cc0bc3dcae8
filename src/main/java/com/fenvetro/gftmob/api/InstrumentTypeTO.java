/*
 * Describes one instrument type by ordinal, type name and localized display name, as a transfer
 * object with value equality, cloning and binary serialization. A read-only EMPTY instance is the
 * default other objects point at before a type is set. The string fields start empty and their
 * setters reject null, so equality, hashing and writing can use them directly.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;

public final class InstrumentTypeTO extends TransferObject implements CustomSerializable {
    public static final InstrumentTypeTO EMPTY = new InstrumentTypeTO();
    static { EMPTY.setReadOnly(); }

    // fields

    private int ordinal;
    /**
     * typeName and localizedDisplayName are never null: they start empty and their setters throw
     * on null.
     */
    private String typeName = "";
    private String localizedDisplayName = "";

    // methods

    public InstrumentTypeTO() {
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        checkReadOnly();
        this.ordinal = ordinal;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        checkReadOnly();
        if(typeName == null) throw new NullPointerException();
        this.typeName = typeName;
    }

    public String getLocalizedDisplayName() {
        return localizedDisplayName;
    }

    public void setLocalizedDisplayName(String localizedDisplayName) {
        checkReadOnly();
        if(localizedDisplayName == null) throw new NullPointerException();
        this.localizedDisplayName = localizedDisplayName;
    }

    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        // instanceof gives the same result as an exact class check here because the class is
        // final.
        if(!(obj instanceof InstrumentTypeTO))
            return false;
        InstrumentTypeTO ms = (InstrumentTypeTO)obj;
        if(ordinal != ms.ordinal || !typeName.equals(ms.typeName) || !localizedDisplayName.equals(ms.localizedDisplayName))
            return false;
        return true;
    }

    public int hashCode() {
        // Mixes display name, type name, then ordinal with multiplier 29; with display-name hash
        // h, type-name hash t and ordinal 3 the result is (h*29 + t)*29 + 3.
        int result = localizedDisplayName.hashCode();
        result = 29 * result + typeName.hashCode();
        result = 29 * result + ordinal;
        return result;
    }

    public String toString() {
        return typeName + "{" + ordinal + ", " + localizedDisplayName + "}";
    }

    protected Object cloneInternal() {
        InstrumentTypeTO result = new InstrumentTypeTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(InstrumentTypeTO result) {
        super.copySelf(result);
        result.ordinal = ordinal;
        result.typeName = typeName;
        result.localizedDisplayName = localizedDisplayName;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        super.readSelf(in);
        // Wire order is display name, ordinal, type name, mirrored by writeSelf; no protocol
        // version is checked here, so every version uses this layout.
        localizedDisplayName = in.readString();
        ordinal = in.readCompactInt();
        typeName = in.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeString(localizedDisplayName);
        out.writeCompactInt(ordinal);
        out.writeString(typeName);
    }
}
