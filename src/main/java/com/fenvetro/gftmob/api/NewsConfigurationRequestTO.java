/*
 * News-configuration request holding a single string, dummy, inside the change-request framework.
 * Emptiness means equality with the shared read-only EMPTY instance, so it covers the inherited
 * state as well as dummy. diffImpl and patchImpl let the superclass handle its own state first and
 * then replace dummy with the Util.diff or Util.patch result. readSelf and writeSelf follow the
 * same order and reject protocol versions below 42.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class NewsConfigurationRequestTO extends ChangeRequest implements CustomSerializable {
    public static final NewsConfigurationRequestTO EMPTY = new NewsConfigurationRequestTO();
    static {
        EMPTY.setReadOnly();
    }

    private String dummy = "";

    //---------------  START API  --------------------

    public boolean isEmpty() {
        // Because equals also calls super.equals, an instance whose dummy matches EMPTY's but
        // whose inherited state differs is not empty.
        return equals(EMPTY);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    //---------------  END API  --------------------


    public String getDummy() {
        return dummy;
    }

    public void setDummy(String dummy) {
        checkReadOnly();
        // The setter never stores null; the null-tolerant checks in equals and hashCode cover
        // values assigned by other paths such as readSelf.
        if(dummy == null) {
            throw new NullPointerException();
        }
        this.dummy = dummy;
    }

    protected Object cloneInternal() {
        NewsConfigurationRequestTO copy = new NewsConfigurationRequestTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(NewsConfigurationRequestTO dest) {
        super.copySelf(dest);
        dest.dummy = this.dummy;
    }

    protected void diffImpl(DiffableObject obj) {
		super.diffImpl(obj);
        NewsConfigurationRequestTO from = (NewsConfigurationRequestTO)obj;
        dummy = (String) Util.diff(this.dummy, from.dummy);
    }

    public boolean equals(Object obj) {
        // The cast to NewsConfigurationRequestTO runs only after super.equals returns true,
        // because && short-circuits.
        return super.equals(obj) &&
                (dummy != null ? dummy.equals(((NewsConfigurationRequestTO)obj).dummy) : ((NewsConfigurationRequestTO)obj).dummy == null)
        ;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Example: if super.hashCode() is 1 and dummy is "a" (hash 97), the result is 1 * 31 + 97
        // = 128; a null dummy contributes 0.
        result = result * 31 + (dummy != null ? dummy.hashCode() : 0);
        return result;
    }

    protected void patchImpl(DiffableObject obj) {
		super.patchImpl(obj);
        NewsConfigurationRequestTO from = (NewsConfigurationRequestTO)obj;
        dummy = (String) Util.patch(this.dummy, from.dummy);
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        if(version < 42) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        // Superclass state comes first, then dummy; writeSelf mirrors this order.
        super.readSelf(in);
        dummy = in.readString();
    }

    public String toString() {
        return "NewsConfigurationRequestTO" +
                '{' + "dummy=" + dummy +
                ", " + super.toString() +
                '}';
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if(version < 42) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.writeSelf(out);
        out.writeString(dummy);
    }


}
