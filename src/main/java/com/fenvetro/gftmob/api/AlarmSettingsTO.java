/*
 * Holds the email address and phone number used for alarm notifications, with value equality and a
 * binary form. Setters check the read-only state and reject null, so both strings stay non-null
 * and equals and hashCode dereference them directly. writeSelf writes email then phoneNumber, and
 * readSelf reads them back in the same order with no protocol version gates.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;

public class AlarmSettingsTO extends TransferObject implements CustomSerializable {
    /**
     * Shared default with both strings empty, frozen in the static block.
     */
    public static final AlarmSettingsTO EMPTY = new AlarmSettingsTO();

    private String email = "";
    private String phoneNumber = "";

    static {
        AlarmSettingsTO.EMPTY.setReadOnly();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        checkReadOnly();
        if (null == email)
            throw new NullPointerException();
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        checkReadOnly();
        if (null == phoneNumber)
            throw new NullPointerException();
        this.phoneNumber = phoneNumber;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AlarmSettingsTO) {
            AlarmSettingsTO that = (AlarmSettingsTO) o;
            if (!email.equals(that.email)) return false;
            return phoneNumber.equals(that.phoneNumber);
        } else
            return false;
    }

    public int hashCode() {
        // Weighting the phone hash by 29 separates swapped values. For example, email "a" with
        // phone "b" gives 97 + 29*98 = 2939, while the reverse gives 98 + 29*97 = 2911.
        return email.hashCode() + 29 * phoneNumber.hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Alarm settings{");
        sb.append("email").append('=').append(email).append(",");
        sb.append("phoneNumber").append('=').append(phoneNumber);
        sb.append("}\n");
        return sb.toString();
    }

    protected Object cloneInternal() {
        AlarmSettingsTO clone = new AlarmSettingsTO();
        copySelf(clone);
        return clone;
    }

    /**
     * Both fields are immutable strings, so sharing them gives the clone independent state.
     */
    protected void copySelf(AlarmSettingsTO clone) {
        super.copySelf(clone);
        clone.email = email;
        clone.phoneNumber = phoneNumber;
    }

    public void readSelf(CustomInputStream inp) throws IOException {
        super.readSelf(inp);
        // Email must be read first to match the order writeSelf uses.
        email = inp.readString();
        phoneNumber = inp.readString();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        super.writeSelf(out);
        out.writeString(email);
        out.writeString(phoneNumber);
    }
}
