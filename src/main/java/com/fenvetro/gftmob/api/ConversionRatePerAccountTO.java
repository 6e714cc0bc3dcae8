/*
 * Pairs an account with a conversion rate stored as a long and serialized in compact form for
 * protocol 46 and up. Like other DiffableObject types, it has a frozen EMPTY instance, read-only
 * checks in its setters, diff/patch and equals/hashCode over both fields, and setReadOnly that
 * also freezes the account.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.LongDecimal;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class ConversionRatePerAccountTO extends DiffableObject implements CustomSerializable {

    public static final ConversionRatePerAccountTO EMPTY = new ConversionRatePerAccountTO();

    static {
        EMPTY.setReadOnly();
    }

    // -- fields ------------------------------------------------------------
    // equals, hashCode, toString, diff, patch - MUST be line-by-line updated
    // when this class is modified

    private AccountTO account = AccountTO.EMPTY;
    /**
     * Printed through LongDecimal.toString rather than as a plain integer.
     */
    private long convertRate;

    public AccountTO getAccount() {
        return account;
    }

    public void setAccount(AccountTO account) {
        checkReadOnly();
        checkIfNull(account);
        this.account = account;
    }

    public long getConvertRate() {
        return convertRate;
    }

    public void setConvertRate(long convertRate) {
        checkReadOnly();
        this.convertRate = convertRate;
    }

    public String toString() {
        return "ConvRate{" + account + ", " + LongDecimal.toString(convertRate) + "}";
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    protected Object cloneInternal() {
        ConversionRatePerAccountTO to = new ConversionRatePerAccountTO();
        copySelf(to);
        return to;
    }

    protected void copySelf(ConversionRatePerAccountTO to) {
        super.copySelf(to);
        to.account = account;
        to.convertRate = convertRate;
    }

    /**
     * Runs the superclass diff before reducing the two own fields.
     */
    protected void diffImpl(DiffableObject _o) {
        super.diffImpl(_o);
        ConversionRatePerAccountTO o = (ConversionRatePerAccountTO)_o;
        account = (AccountTO)Util.diff(account, o.account);
        convertRate = Util.diff(convertRate, o.convertRate);
    }

    /**
     * The cast relies on super.equals having returned false for objects of another class.
     */
    public boolean equals(Object _o) {
        if (!super.equals(_o))
            return false;
        ConversionRatePerAccountTO o = (ConversionRatePerAccountTO)_o;
        return
            (account != null ? account.equals(o.account) : o.account == null) &&
            convertRate == o.convertRate;
    }

    public int hashCode() {
        int hash = super.hashCode();
        hash = hash * 31 + (account != null ? account.hashCode() : 0);
        // Only the low 32 bits of the rate enter the hash, so rates that differ only in the high
        // bits hash alike; equals still separates them.
        hash = hash * 31 + (int)convertRate;
        return hash;
    }

    protected void patchImpl(DiffableObject _o) {
        super.patchImpl(_o);
        ConversionRatePerAccountTO o = (ConversionRatePerAccountTO)_o;
        account = (AccountTO)Util.patch(account, o.account);
        convertRate = Util.patch(convertRate, o.convertRate);
    }

    /**
     * Versions below 46 are rejected; the account is read before the rate, in the order writeSelf
     * uses.
     */
    public void readSelf(CustomInputStream in) throws IOException {
        int protocolVersion = in.getProtocolVersion();
        if (protocolVersion < 46)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);

        super.readSelf(in);
        account = (AccountTO)in.readCustomSerializable();
        convertRate = in.readCompactLong();
    }

    /**
     * The account is frozen only when this object's own state changes to read-only.
     */
    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            account.setReadOnly();
            return true;
        }
        return false;
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int protocolVersion = out.getProtocolVersion();
        if (protocolVersion < 46)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocolVersion);

        super.writeSelf(out);
        out.writeCustomSerializable(account);
        out.writeCompactLong(convertRate);
    }
}
