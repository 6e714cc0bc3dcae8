/*
 * Carries a news update response: the NewsRequestTO that produced it and a ListTO of news items.
 * Both fields start as shared EMPTY instances and are never null, since the setters reject null.
 * Diffing and patching work field by field, handing the request to its own diff and patch methods
 * and the list to Util. Serialization writes the inherited state, then news, then request, and
 * readSelf must read them back in that same order; setReadOnly spreads to both children.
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

public class NewsResponseTO extends UpdateResponse implements CustomSerializable {

    /**
     * Shared blank instance, returned by getEmptyInstance and marked read-only in the static block
     * below.
     */
    public static final NewsResponseTO EMPTY = new NewsResponseTO();

    static {
        EMPTY.setReadOnly();
    }

    private NewsRequestTO request = NewsRequestTO.EMPTY;

    private ListTO news = ListTO.EMPTY;

    public ChangeRequest getChangeRequest() {
        return request;
    }

    /**
     * Swaps in the result of request.change() and returns it, so getChangeRequest afterwards
     * yields that same object.
     */
    public ChangeRequest changeRequest() {
        return request = (NewsRequestTO) request.change();
    }

    public NewsRequestTO getRequest() {
        return request;
    }

    public void setRequest(NewsRequestTO request) {
        checkReadOnly();
        if (request == null)
            throw new NullPointerException();
        this.request = request;
    }

    public ListTO getNews() {
        return news;
    }

    public void setNews(ListTO news) {
        checkReadOnly();
        if (news == null)
            throw new NullPointerException();
        this.news = news;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Narrows another to this class, so any other type throws ClassCastException; each field is
     * then replaced by its diff against the matching field of another.
     */
    protected void diffImpl(DiffableObject another) {
        NewsResponseTO a = (NewsResponseTO) another;
        request = (NewsRequestTO) request.diff(a.request);
        news = (ListTO) Util.diff(news, a.news);
    }

    protected void patchImpl(DiffableObject diff) {
        NewsResponseTO patch = (NewsResponseTO) diff;
        // The request is patched through its own method without reassignment, while news takes the
        // list that Util.patch returns.
        request.patch(patch.request);
        news = (ListTO) Util.patch(news, patch.news);
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        NewsResponseTO other = (NewsResponseTO) obj;
        return news.equals(other.news)
                && request.equals(other.request);
    }

    public int hashCode() {
        int result = request.hashCode();
        // Combines the two field hashes with multiplier 31, covering the same fields equals
        // compares.
        result = 31 * result + news.hashCode();
        return result;
    }

    public String toString() {
        return request + "(" + news + ")\n";
    }

    // ===================== internal implementation =====================

    protected Object cloneInternal() {
        NewsResponseTO clone = new NewsResponseTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(NewsResponseTO clone) {
        super.copySelf(clone);
        clone.request = request;
        clone.news = news;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        super.readSelf(in);
        // Reads news before request, mirroring the order writeSelf uses; changing either side
        // alone breaks the stream.
        news = (ListTO) in.readCustomSerializable();
        request = (NewsRequestTO) in.readCustomSerializable();
    }

    public boolean setReadOnly() {
        // Children are marked read-only only on the call that actually changed this object's
        // state, so repeat calls stop here.
        boolean changed = super.setReadOnly();
        if (changed) {
            news.setReadOnly();
            request.setReadOnly();
        }
        return changed;
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeCustomSerializable(news);
        out.writeCustomSerializable(request);
    }
}
