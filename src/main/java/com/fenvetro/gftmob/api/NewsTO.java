/*
 * Holds one news item for transfer: header, text, link, display timestamp, a hot flag and a feed
 * number, with the string fields kept non-null by their setters. Equality and hashing cover all
 * six fields. The wire format depends on the stream's protocol version: below 4 it carries only
 * header, hot flag and text; 4 adds the timestamp and url; 42 adds the feed number. readSelf and
 * writeSelf must therefore test the same thresholds in the same order.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;

public class NewsTO extends TransferObject implements CustomSerializable {

    /**
     * Shared blank item marked read-only in the static block below; its fields keep their initial
     * values.
     */
    public static final NewsTO EMPTY = new NewsTO();

    static {
        EMPTY.setReadOnly();
    }

    private String header = "";

    private String text = "";

    private long displayDateTimestamp;

    private String url = "";

    private boolean isHot;

    private int feedId;

    public NewsTO() {
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        checkReadOnly();
        if (header == null)
            throw new NullPointerException();
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        checkReadOnly();
        if (text == null)
            throw new NullPointerException();
        this.text = text;
    }

    public long getDisplayDateTimestamp() {
        return displayDateTimestamp;
    }

    public void setDisplayDateTimestamp(long displayDateTimestamp) {
        checkReadOnly();
        this.displayDateTimestamp = displayDateTimestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        checkReadOnly();
        if (url == null)
            throw new NullPointerException();
        this.url = url;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        checkReadOnly();
        isHot = hot;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        checkReadOnly();
        this.feedId = feedId;
    }


    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses instanceof, so a subclass instance can compare equal to a plain NewsTO with the
        // same fields.
        if (!(o instanceof NewsTO))
            return false;
        NewsTO other = (NewsTO) o;
        return isHot == other.isHot &&
                feedId == other.feedId &&
                header.equals(other.header) &&
                displayDateTimestamp == other.displayDateTimestamp &&
                url.equals(other.url) &&
                text.equals(other.text);
    }

    public int hashCode() {
        int result = feedId;
        result = 29 * result + (isHot ? 1 : 0);
        // Folds the 64-bit timestamp into 32 bits by XORing its halves; for 0x100000005 the high
        // half 1 XOR the low half 5 gives 4.
        result = 29 * result + ((int)(displayDateTimestamp ^ (displayDateTimestamp >>> 32)));
        result = 29 * result + url.hashCode();
        result = 29 * result + text.hashCode();
        result = 29 * result + header.hashCode();
        return result;
    }

    public String toString() {
        return header + "{text=" + text + ", url=" + url + ", timestamp=" + displayDateTimestamp + ", isHot=" + isHot + ", feedId=" + feedId + "}\n";
    }

    // ===================== internal implementation =====================

    protected Object cloneInternal() {
        NewsTO clone = new NewsTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(NewsTO clone) {
        super.copySelf(clone);
        clone.header = header;
        clone.text = text;
        clone.displayDateTimestamp = displayDateTimestamp;
        clone.url = url;
        clone.isHot = isHot;
        clone.feedId = feedId;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        int version = in.getProtocolVersion();
        super.readSelf(in);
        // Fields absent from older versions are skipped and keep their current values, so a fresh
        // instance read at version 3 keeps timestamp 0 and its initial url.
        if (version >= 4) {
            displayDateTimestamp = in.readCompactLong();
        }
        if (version >= 42) {
            feedId = in.readCompactInt();
        }
        // Header, hot flag and text are present in every version and must stay in this relative
        // order on both sides.
        header = in.readString();
        isHot = in.readBoolean();
        text = in.readString();
        if (version >= 4) {
            url = in.readString();
        }
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        // Example: at version 10 the stream gets timestamp, header, hot flag, text and url but no
        // feed number, which is exactly what readSelf expects at version 10.
        if (version >= 4) {
            out.writeCompactLong(displayDateTimestamp);
        }
        if (version >= 42) {
            out.writeCompactInt(feedId);
        }
        out.writeString(header);
        out.writeBoolean(isHot);
        out.writeString(text);
        if (version >= 4) {
            out.writeString(url);
        }
    }
}
