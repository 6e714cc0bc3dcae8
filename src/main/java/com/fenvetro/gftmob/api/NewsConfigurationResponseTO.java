/*
 * News-configuration response that pairs the NewsConfigurationRequestTO it answers with a ListTO
 * of feeds. Both fields start as their types' shared EMPTY instances. The setters refuse null and
 * refuse changes once the response is read-only, and setReadOnly makes both nested objects
 * read-only along with the response. changeRequest replaces the request with whatever its change()
 * returns. Diff, patch, equality, hashing and serialization all handle the superclass state first,
 * then feedsList, then request, and the stream methods reject protocol versions below 42.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class NewsConfigurationResponseTO extends UpdateResponse implements CustomSerializable {
    public static final NewsConfigurationResponseTO EMPTY = new NewsConfigurationResponseTO();
    static {
        EMPTY.setReadOnly();
    }

    /**
     * Starts as the shared read-only EMPTY request; setRequest or changeRequest replace the
     * reference instead of editing that shared object.
     */
    private NewsConfigurationRequestTO request = NewsConfigurationRequestTO.EMPTY;
    private ListTO feedsList = ListTO.EMPTY;

    //---------------  START API  --------------------

    public boolean isEmpty() {
        // Compares against EMPTY through equals, so the superclass state, the feed list and the
        // request must all match the empty instance.
        return equals(EMPTY);
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    //---------------  END API  --------------------


    //------------------------- UpdateResponse Methods ---------------------------------
    public NewsConfigurationRequestTO getRequest() {
        return request;
    }

    public void setRequest(NewsConfigurationRequestTO request) {
        checkReadOnly();
        if(request == null) {
            throw new NullPointerException();
        }
        this.request = request;
    }

    public ChangeRequest getChangeRequest() {
        return request;
    }

    public ChangeRequest changeRequest() {
        checkReadOnly();
        // The field takes whatever change() returns, and that same object is handed back to the
        // caller.
        request = (NewsConfigurationRequestTO)request.change();
        return request;
    }
    //----------------------------------------------------------------------------------

    public ListTO getFeedsList() {
        return feedsList;
    }

    public void setFeedsList(ListTO feedsList) {
        checkReadOnly();
        if(feedsList == null) {
            throw new NullPointerException();
        }
        this.feedsList = feedsList;
    }

    protected Object cloneInternal() {
        NewsConfigurationResponseTO copy = new NewsConfigurationResponseTO();
        copySelf(copy);
        return copy;
    }

    /**
     * Both nested objects are shared by reference with the clone rather than copied, so the clone
     * is shallow for feedsList and request.
     */
    protected void copySelf(NewsConfigurationResponseTO dest) {
        super.copySelf(dest);
        dest.request = this.request;
        dest.feedsList = this.feedsList;
    }

    protected void diffImpl(DiffableObject obj) {
		super.diffImpl(obj);
        NewsConfigurationResponseTO from = (NewsConfigurationResponseTO)obj;
        // Each field is replaced by the Util.diff result against the other response's value, after
        // the superclass has diffed its own state.
        feedsList = (ListTO) Util.diff(this.feedsList, from.feedsList);
        request = (NewsConfigurationRequestTO) Util.diff(this.request, from.request);
    }

    public boolean equals(Object obj) {
        return super.equals(obj) &&
               (feedsList != null ? feedsList.equals(((NewsConfigurationResponseTO)obj).feedsList) : ((NewsConfigurationResponseTO)obj).feedsList == null) &&
               (request != null ? request.equals(((NewsConfigurationResponseTO)obj).request) : ((NewsConfigurationResponseTO)obj).request == null)
        ;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = result * 31 + (feedsList != null ? feedsList.hashCode() : 0);
        // Example: with super.hashCode() 1, a feedsList hash of 2 and a request hash of 3, the
        // result is (1 * 31 + 2) * 31 + 3 = 1026.
        result = result * 31 + (request != null ? request.hashCode() : 0);
        return result;
    }

    protected void patchImpl(DiffableObject obj) {
		super.patchImpl(obj);
        NewsConfigurationResponseTO from = (NewsConfigurationResponseTO)obj;
        feedsList = (ListTO) Util.patch(this.feedsList, from.feedsList);
        request = (NewsConfigurationRequestTO) Util.patch(this.request, from.request);
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        if(version < 42) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.readSelf(in);
        // Read order must match writeSelf: superclass state, then feedsList, then request; each
        // cast assumes the stream holds those types in that order.
        feedsList = (ListTO)in.readCustomSerializable();
        request = (NewsConfigurationRequestTO)in.readCustomSerializable();
    }

    public boolean setReadOnly() {
        // Nested objects become read-only only when super.setReadOnly returns true; otherwise
        // neither is touched and false is returned.
        if(super.setReadOnly()) {
            feedsList.setReadOnly();
            request.setReadOnly();
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return "NewsConfigurationResponseTO" +
                '{' + "feedsList=" + feedsList +
                ", " + "request=" + request +
                ", " + super.toString() +
                '}';
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        if(version < 42) {
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + version);
        }
        super.writeSelf(out);
        // feedsList is written before request; swapping these lines without changing readSelf
        // would make the casts there fail.
        out.writeCustomSerializable(feedsList);
        out.writeCustomSerializable(request);
    }


}
