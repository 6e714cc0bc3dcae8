/*
 * Carries a change request for alarm contact settings: a nested AlarmSettingsTO plus a string
 * field. It supports value equality, diffing and patching against another instance, and a
 * versioned binary form. A shared read-only EMPTY instance is both the field default and the
 * reference for isEmpty. Setters run checkReadOnly and reject null, so equals, hashCode and
 * toString dereference both fields directly. readSelf and writeSelf must keep the same field order
 * and version gates, since each reads exactly what the other writes, in sequence.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public class AlarmSettingsRequestTO extends ChangeRequest implements CustomSerializable {
    /**
     * Shared default instance, frozen in the static block below, so any setter call on it passes
     * through checkReadOnly first.
     */
    public static final AlarmSettingsRequestTO EMPTY = new AlarmSettingsRequestTO();

    private String dummy = "";
    private AlarmSettingsTO settings = AlarmSettingsTO.EMPTY;

    static {
        EMPTY.setReadOnly();
    }

    public String getDummy() {
        return dummy;
    }

    public void setDummy(String dummy) {
        // Runs before the null check, so a frozen instance is checked even when the argument is
        // null. Null is rejected so this field never holds null through the setter.
        checkReadOnly();
        if (null == dummy)
            throw new NullPointerException();
        this.dummy = dummy;
    }

    public AlarmSettingsTO getSettings() {
        return settings;
    }

    public void setSettings(AlarmSettingsTO settings) {
        checkReadOnly();
        if (null == settings)
            throw new NullPointerException();
        this.settings = settings;
    }

    /**
     * Compares by value, not identity: a fresh instance with dummy "" and settings equal to
     * AlarmSettingsTO.EMPTY counts as empty.
     */
    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject object) {
        // The cast throws ClassCastException for any other type. Each field is replaced by the
        // value Util.diff returns for it.
        AlarmSettingsRequestTO that = (AlarmSettingsRequestTO) object;
        settings = (AlarmSettingsTO) Util.diff(settings, that.settings);
        dummy = (String) Util.diff(dummy, that.dummy);
    }

    protected void patchImpl(DiffableObject object) {
        AlarmSettingsRequestTO that = (AlarmSettingsRequestTO) object;
        settings = (AlarmSettingsTO) Util.patch(settings, that.settings);
        dummy = (String) Util.patch(dummy, that.dummy);
    }

    /**
     * The nested settings object is frozen only when the superclass call returns true.
     */
    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            settings.setReadOnly();
            return true;
        }
        return false;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AlarmSettingsRequestTO) {
            AlarmSettingsRequestTO that = (AlarmSettingsRequestTO) o;
            if (!settings.equals(that.settings)) return false;
            return dummy.equals(that.dummy);
        } else
            return false;
    }

    public int hashCode() {
        // Sums the two field hashes, which stays consistent with equals comparing the same two
        // fields.
        return settings.hashCode() + dummy.hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("AlarmSettingsRequest {");
        sb.append("settings").append('=').append(settings).append(", ");
        sb.append("dummy").append('=').append(dummy);
        sb.append("}\n");
        return sb.toString();
    }

    protected Object cloneInternal() {
        AlarmSettingsRequestTO clone = new AlarmSettingsRequestTO();
        copySelf(clone);
        return clone;
    }

    /**
     * Shallow copy: the clone shares this request's settings object rather than a copy of it.
     */
    protected void copySelf(AlarmSettingsRequestTO clone) {
        super.copySelf(clone);
        clone.dummy = dummy;
        clone.settings = settings;
    }

    public void readSelf(CustomInputStream inp) throws IOException {
        int version = inp.getProtocolVersion();
        super.readSelf(inp);
        // dummy is in the stream only from protocol version 2. At version 1 it is skipped and
        // keeps its initial empty string, and writeSelf applies the same gate.
        if (version >= 2)
            dummy = inp.readString();
        // settings is read after dummy, matching the order writeSelf uses.
        settings = (AlarmSettingsTO) inp.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        if (version >= 2)
            out.writeString(dummy);
        out.writeCustomSerializable(settings);
    }
}
