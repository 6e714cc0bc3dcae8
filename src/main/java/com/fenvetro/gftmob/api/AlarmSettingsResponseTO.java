/*
 * Pairs an alarm settings request with the settings returned for it, as an UpdateResponse that
 * exposes the request through getChangeRequest and changeRequest. Both fields start as the shared
 * EMPTY instances, and setters reject null. Diff and patch work field by field: the request uses
 * its own diff and patch methods, while settings goes through Util. The binary form writes the
 * request and then the settings with no version gates, and readSelf reads them back in that order.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

public class AlarmSettingsResponseTO extends UpdateResponse implements CustomSerializable {
    /**
     * Default response, frozen in the static block; its fields point at the EMPTY request and the
     * EMPTY settings.
     */
    public static final AlarmSettingsResponseTO EMPTY = new AlarmSettingsResponseTO();

    private AlarmSettingsRequestTO request = AlarmSettingsRequestTO.EMPTY;
    private AlarmSettingsTO settings = AlarmSettingsTO.EMPTY;

    static {
        AlarmSettingsResponseTO.EMPTY.setReadOnly();
    }

    public ChangeRequest getChangeRequest() {
        return request;
    }

    /**
     * Replaces the held request with whatever request.change() returns, so later getRequest and
     * getChangeRequest calls return that object.
     */
    public ChangeRequest changeRequest() {
        return request = (AlarmSettingsRequestTO) request.change();
    }

    public AlarmSettingsRequestTO getRequest() {
        return request;
    }

    public void setRequest(AlarmSettingsRequestTO request) {
        checkReadOnly();
        if (null == request)
            throw new NullPointerException();
        this.request = request;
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

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected void diffImpl(DiffableObject object) {
        AlarmSettingsResponseTO that = (AlarmSettingsResponseTO) object;
        // The request is diffed through its own diff method and settings through Util.diff, and
        // both results replace the current fields.
        request = (AlarmSettingsRequestTO) request.diff(that.request);
        settings = (AlarmSettingsTO) Util.diff(settings, that.settings);
    }

    protected void patchImpl(DiffableObject object) {
        AlarmSettingsResponseTO that = (AlarmSettingsResponseTO) object;
        // The request is patched through its own patch method without reassigning the field,
        // whereas settings takes the object Util.patch returns.
        request.patch(that.request);
        settings = (AlarmSettingsTO) Util.patch(settings, that.settings);
    }

    /**
     * Settings and request are frozen as well only when the superclass call returns true.
     */
    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            settings.setReadOnly();
            request.setReadOnly();
            return true;
        }
        return false;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AlarmSettingsResponseTO) {
            AlarmSettingsResponseTO that = (AlarmSettingsResponseTO) o;
            if (!request.equals(that.request)) return false;
            return settings.equals(that.settings);
        } else
            return false;
    }

    public int hashCode() {
        // Weighting settings by 29 means swapping hash values between the two fields changes the
        // result.
        return request.hashCode() + 29 * settings.hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Starts with the request's own toString, which ends in "}\n", so the output contains a
        // line break before the settings block.
        sb.append(request).append("{");
        sb.append("settings").append('=').append(settings);
        sb.append("}\n");
        return sb.toString();
    }

    protected Object cloneInternal() {
        AlarmSettingsResponseTO clone = new AlarmSettingsResponseTO();
        copySelf(clone);
        return clone;
    }

    /**
     * Shallow copy: the clone shares the same request and settings objects.
     */
    protected void copySelf(AlarmSettingsResponseTO clone) {
        super.copySelf(clone);
        clone.request = request;
        clone.settings = settings;
    }

    public void readSelf(CustomInputStream inp) throws IOException {
        super.readSelf(inp);
        // Read order must mirror writeSelf: request first, then settings.
        request = (AlarmSettingsRequestTO) inp.readCustomSerializable();
        settings = (AlarmSettingsTO) inp.readCustomSerializable();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeCustomSerializable(request);
        out.writeCustomSerializable(settings);
    }
}
