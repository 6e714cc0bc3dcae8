/*
 * Holds an option's type, strike and expiration as a mutable value object whose setters refuse
 * changes once the base class marks it read-only. Besides equality and hashing, it supports
 * field-wise diff and patch against another instance of the same class through Util, shallow
 * copying through copySelf, and a custom binary form. That binary form is accepted only for
 * protocol version 21 or later, and the fields are written and read in one fixed order.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Date;

public class OptionDetailsTO extends DiffableObject implements CustomSerializable {
    /**
     * Shared default instance returned by getEmptyInstance; it carries the field defaults, which
     * are an UNDEFINED type and a zero strike and expiration.
     */
    public static final OptionDetailsTO EMPTY = new OptionDetailsTO();

    /**
     * Starts as UNDEFINED rather than null, and the setter rejects null, so equals and hashCode
     * can call methods on it without a null check.
     */
    private OptionTypeEnum optionType = OptionTypeEnum.UNDEFINED;
    private int strike;
    /**
     * Passed to java.util.Date in toString, so it is read there as milliseconds since the epoch.
     */
    private long optionExpiration;


    public OptionTypeEnum getOptionType() {
        return optionType;
    }

    public void setOptionType(OptionTypeEnum optionType) {
        // checkReadOnly runs first, so a frozen instance fails before the null check or the
        // assignment.
        checkReadOnly();
        if (optionType == null) throw new NullPointerException();
        this.optionType = optionType;
    }


    public int getStrike() {
        return strike;
    }

    public void setStrike(int strike) {
        checkReadOnly();
        this.strike = strike;
    }


    public long getOptionExpiration() {
        return optionExpiration;
    }

    public void setOptionExpiration(long optionExpiration) {
        checkReadOnly();
        this.optionExpiration = optionExpiration;
    }


    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    /**
     * Casts prev to this class, so passing another DiffableObject subtype throws
     * ClassCastException. Each field is then overwritten with Util.diff of its own value and
     * prev's value, so afterwards this instance holds the comparison result rather than its
     * original state.
     */
    protected void diffImpl(DiffableObject prev) {
        OptionDetailsTO o = (OptionDetailsTO) prev;
        optionType = (OptionTypeEnum) Util.diff(optionType, o.optionType);
        strike = Util.diff(strike, o.strike);
        optionExpiration = Util.diff(optionExpiration, o.optionExpiration);
    }

    /**
     * Mirror of diffImpl: each field is replaced with Util.patch of its current value and the
     * matching field of diff. A new field has to be added here and in diffImpl alike.
     */
    protected void patchImpl(DiffableObject diff) {
        OptionDetailsTO o = (OptionDetailsTO) diff;
        optionType = (OptionTypeEnum) Util.patch(optionType, o.optionType);
        strike = Util.patch(strike, o.strike);
        optionExpiration = Util.patch(optionExpiration, o.optionExpiration);
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals this class
     * even with identical fields; optionType is compared with equals, which for OptionTypeEnum
     * means by name.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OptionDetailsTO that = (OptionDetailsTO) o;

        if (optionExpiration != that.optionExpiration) {
            return false;
        }
        if (strike != that.strike) {
            return false;
        }
        if (!optionType.equals(that.optionType)) {
            return false;
        }


        return true;
    }

    /**
     * Uses the usual 31-based combination, with the long expiration folded by XOR of its high and
     * low 32-bit halves. For example, 0x100000001 becomes 0x100000000, and the int cast then
     * leaves 0.
     */
    public int hashCode() {
        int result = optionType.hashCode();
        result = 31 * result + strike;
        result = 31 * result + (int) (optionExpiration ^ (optionExpiration >>> 32));
        return result;
    }


    /**
     * Strike is printed through Decimal.toString rather than as the raw int, and expiration
     * through Date.toString, which uses the JVM's default time zone.
     */
    public String toString() {
        return new StringBuffer().append("OptionDetails").
                append("{").
                append("type=").append(optionType).
                append(", ").
                append("strike=").append(Decimal.toString(strike)).
                append(", ").
                append("expires=").append(new Date(optionExpiration).toString()).
                append(", ").
                append("}\n").
                toString();
    }

    /**
     * Clones this object only without making it deep copy. All the fields are shared with original object.
     *
     * @return clone of this instance
     */
    protected Object cloneInternal() {
        OptionDetailsTO instance = new OptionDetailsTO();
        copySelf(instance);
        return instance;
    }

    /**
     * Calls super.copySelf first so base-class state is copied as well. Each field is then
     * assigned by reference, so the copy shares the same OptionTypeEnum object.
     */
    protected void copySelf(OptionDetailsTO that) {
        super.copySelf(that);
        that.optionType = this.optionType;
        that.strike = this.strike;
        that.optionExpiration = this.optionExpiration;
    }

    public void readSelf(CustomInputStream in) throws IOException {

        // The version check comes before super.readSelf, so an older stream is rejected before
        // anything is consumed from it.
        int protocolVersion = in.getProtocolVersion();
        if(!(protocolVersion>=21))
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                + protocolVersion);
        super.readSelf(in);

        // Fields are read in exactly the order writeSelf writes them, which is alphabetical by
        // name rather than declaration order; changing one order without the other misaligns every
        // later value.
        optionExpiration = in.readCompactLong();
        optionType = (OptionTypeEnum) in.readCustomSerializable();
        strike = in.readCompactInt();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {

        // Same version-21 floor as readSelf, which keeps writing and reading symmetric.
        int protocolVersion = out.getProtocolVersion();
        if(!(protocolVersion>=21))
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version "
                + protocolVersion);
        super.writeSelf(out);

        out.writeCompactLong(optionExpiration);
        out.writeCustomSerializable(optionType);
        out.writeCompactInt(strike);
    }
}
