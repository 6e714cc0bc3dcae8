/*
 * Describes one news feed by a numeric serviceId, a name and a description, as a diffable,
 * serializable value object. The shared read-only EMPTY instance is the baseline from
 * getEmptyInstance, with serviceId 0 and empty strings. The string setters refuse null, and all
 * three setters refuse changes once the object is read-only. Diff, patch, equals, hashCode and
 * both stream methods process the superclass state first, then description, name and serviceId in
 * that order. Reading and writing reject protocol versions below 42.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class NewsFeedTO extends DiffableObject implements CustomSerializable {
    public static final NewsFeedTO EMPTY = new NewsFeedTO();
    static {
        EMPTY.setReadOnly();
    }

    /**
     * Defaults to 0; unlike the strings it has no null check, and the setter accepts any int.
     */
    private int serviceId;
    private String name = "";
    private String description = "";

    //---------------  START API  --------------------

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    //---------------  END API  --------------------


    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        checkReadOnly();
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        checkReadOnly();
        if(name == null) {
            throw new NullPointerException();
        }
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        checkReadOnly();
        if(description == null) {
            throw new NullPointerException();
        }
        this.description = description;
    }

    protected Object cloneInternal() {
        NewsFeedTO copy = new NewsFeedTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(NewsFeedTO dest) {
        super.copySelf(dest);
        dest.serviceId = this.serviceId;
        dest.name = this.name;
        dest.description = this.description;
    }

    protected void diffImpl(DiffableObject obj) {
		super.diffImpl(obj);
        NewsFeedTO from = (NewsFeedTO)obj;
        description = (String) Util.diff(this.description, from.description);
        name = (String) Util.diff(this.name, from.name);
        // serviceId is assigned without a cast, unlike the two string fields above it.
        serviceId = Util.diff(this.serviceId, from.serviceId);
    }

    public boolean equals(Object obj) {
        return super.equals(obj) &&
               (description != null ? description.equals(((NewsFeedTO)obj).description) : ((NewsFeedTO)obj).description == null) &&
               (name != null ? name.equals(((NewsFeedTO)obj).name) : ((NewsFeedTO)obj).name == null) &&
                serviceId == ((NewsFeedTO)obj).serviceId
        ;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = result * 31 + (description != null ? description.hashCode() : 0);
        result = result * 31 + (name != null ? name.hashCode() : 0);
        // Example: with super.hashCode() 1, description hash 2, name hash 3 and serviceId 4, the
        // result is ((1 * 31 + 2) * 31 + 3) * 31 + 4 = 31810.
        result = result * 31 + serviceId;
        return result;
    }

    protected void patchImpl(DiffableObject obj) {
		super.patchImpl(obj);
        NewsFeedTO from = (NewsFeedTO)obj;
        description = (String) Util.patch(this.description, from.description);
        name = (String) Util.patch(this.name, from.name);
        serviceId = Util.patch(this.serviceId, from.serviceId);
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        if(version < 42) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.readSelf(in);
        description = in.readString();
        name = in.readString();
        // serviceId uses the compact int encoding, so readCompactInt here must pair with
        // writeCompactInt in writeSelf.
        serviceId = in.readCompactInt();
    }

    public String toString() {
        return "NewsFeedTO" +
                '{' + "description=" + description +
                ", " + "name=" + name +
                ", " + "serviceId=" + serviceId +
                ", " + super.toString() +
                '}';
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if(version < 42) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.writeSelf(out);
        // The write order of description, then name, then serviceId must match readSelf exactly,
        // or values would be read into the wrong fields.
        out.writeString(description);
        out.writeString(name);
        out.writeCompactInt(serviceId);
    }


}
