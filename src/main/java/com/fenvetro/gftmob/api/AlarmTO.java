/*
 * Describes one price alarm on an instrument. It holds the trigger price in int and long forms, a
 * comparison flag, activation state with its timestamp and price, SMS and email flags, and a
 * creation timestamp. Every setter runs checkReadOnly, and the instrument setter also rejects null
 * so equals and hashCode can dereference it. setReadOnly cascades to the instrument. readSelf and
 * writeSelf share one field order and identical protocol version gates, so at a lower version the
 * gated fields are neither written nor read and keep their zero defaults.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.LongDecimal;
import com.fenvetro.mobtr.api.TransferObject;

import java.io.IOException;

public class AlarmTO extends TransferObject implements CustomSerializable {
    /**
     * Shared default alarm, frozen in the static block: numbers are zero, flags are false and the
     * instrument is InstrumentTO.EMPTY.
     */
    public static final AlarmTO EMPTY = new AlarmTO();

    private int alarmId;
    /**
     * Starts as the shared InstrumentTO.EMPTY; the setter never lets it become null.
     */
    private InstrumentTO instrument = InstrumentTO.EMPTY;
    /**
     * price and priceL are stored independently, each with its own setter and stream gate; neither
     * is computed from the other. The activation price pair works the same way.
     */
    private int price;
    private long priceL;
    private boolean moreOrEquals;
    private boolean activated;
    private long activationDateTimestamp;

    private int activationPrice;
    private long activationPriceL;

    private boolean sendSms;
    private boolean sendEmail;

    private long createDateTimestamp;

    static {
        AlarmTO.EMPTY.setReadOnly();
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        checkReadOnly();
        this.alarmId = alarmId;
    }

    public InstrumentTO getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        // Null is rejected because equals, hashCode and setReadOnly call methods on the instrument
        // without a check.
        if (null == instrument)
            throw new NullPointerException();
        this.instrument = instrument;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        checkReadOnly();
        this.price = price;
    }

    public long getPriceL() {
        return priceL;
    }

    public void setPriceL(long priceL) {
        checkReadOnly();
        this.priceL = priceL;
    }

    public boolean isMoreOrEquals() {
        return moreOrEquals;
    }

    public void setMoreOrEquals(boolean moreOrEquals) {
        checkReadOnly();
        this.moreOrEquals = moreOrEquals;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        checkReadOnly();
        this.activated = activated;
    }


    public long getActivationDateTimestamp() {
        return activationDateTimestamp;
    }

    public void setActivationDateTimestamp(long activationDateTimestamp) {
        checkReadOnly();
        this.activationDateTimestamp = activationDateTimestamp;
    }

    public int getActivationPrice() {
        return activationPrice;
    }

    public void setActivationPrice(int activationPrice) {
        checkReadOnly();
        this.activationPrice = activationPrice;
    }

    public long getActivationPriceL() {
        return activationPriceL;
    }

    public void setActivationPriceL(long activationPriceL) {
        checkReadOnly();
        this.activationPriceL = activationPriceL;
    }

    public boolean isSendSms() {
        return sendSms;
    }

    public void setSendSms(boolean sendSms) {
        checkReadOnly();
        this.sendSms = sendSms;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        checkReadOnly();
        this.sendEmail = sendEmail;
    }

    public long getCreateDateTimestamp() {
        return createDateTimestamp;
    }

    public void setCreateDateTimestamp(long createDateTimestamp) {
        checkReadOnly();
        this.createDateTimestamp = createDateTimestamp;
    }

    /**
     * The instrument is frozen only when the superclass call returns true. Because copySelf shares
     * the instrument reference, clones holding the same instrument see the effect of this call
     * too.
     */
    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            instrument.setReadOnly();
            return true;
        }
        return false;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AlarmTO) {
            AlarmTO alarmTO = (AlarmTO) o;
            // All primitive fields are compared before the instrument, so its equals runs only
            // after every primitive matches.
            if (alarmId != alarmTO.alarmId) return false;
            if (activated != alarmTO.activated) return false;
            if (activationPrice != alarmTO.activationPrice) return false;
            if (activationPriceL != alarmTO.activationPriceL) return false;
            if (activationDateTimestamp != alarmTO.activationDateTimestamp) return false;
            if (createDateTimestamp != alarmTO.createDateTimestamp) return false;
            if (moreOrEquals != alarmTO.moreOrEquals) return false;
            if (price != alarmTO.price) return false;
            if (priceL != alarmTO.priceL) return false;
            if (sendEmail != alarmTO.sendEmail) return false;
            if (sendSms != alarmTO.sendSms) return false;
            return instrument.equals(alarmTO.instrument);
        } else
            return false;
    }

    /**
     * Folds each field in by multiplying the running result by 29 and adding. Longs are reduced by
     * XORing their high and low halves: createDateTimestamp 0x100000001 gives 0x100000001 ^ 0x1 =
     * 0x100000000, which casts to int 0, so that value adds nothing.
     */
    public int hashCode() {
        int result = sendEmail ? 1 : 0;
        result = 29 * result + (sendSms ? 1 : 0);
        result = 29 * result + (activated ? 1 : 0);
        result = 29 * result + (moreOrEquals ? 1 : 0);
        result = 29 * result + (int) (createDateTimestamp ^ (createDateTimestamp >>> 32));
        result = 29 * result + (int) (activationDateTimestamp ^ (activationDateTimestamp >>> 32));
        result = 29 * result + (int) (activationPriceL ^ (activationPriceL >>> 32));
        result = 29 * result + activationPrice;
        result = 29 * result + (int) (priceL ^ (priceL >>> 32));
        result = 29 * result + price;
        result = 29 * result + alarmId;
        result = 29 * result + instrument.hashCode();
        return result;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(alarmId).append("{");
        sb.append("instrument").append('=').append(instrument).append(", ");
        // The int price forms are formatted with Decimal.toString and the long forms with
        // LongDecimal.toString.
        sb.append("price").append('=').append(Decimal.toString(price)).append(", ");
        sb.append("priceL").append('=').append(LongDecimal.toString(priceL)).append(", ");
        sb.append("moreOrEquals").append('=').append(moreOrEquals).append(", ");
        sb.append("activated").append('=').append(activated).append(", ");
        sb.append("activationPrice").append('=').append(Decimal.toString(activationPrice)).append(", ");
        sb.append("activationPriceL").append('=').append(LongDecimal.toString(activationPriceL)).append(", ");
        sb.append("activationDateTimestamp").append('=').append(activationDateTimestamp).append(", ");
        sb.append("createDateTimestamp").append('=').append(createDateTimestamp).append(", ");
        sb.append("sendSms").append('=').append(sendSms).append(", ");
        sb.append("sendEmail").append('=').append(sendEmail);
        sb.append("}\n");
        return sb.toString();
    }

    protected Object cloneInternal() {
        AlarmTO clone = new AlarmTO();
        copySelf(clone);
        return clone;
    }

    /**
     * Shallow copy: the clone shares the same instrument object; every other field is a primitive
     * copied by value.
     */
    protected void copySelf(AlarmTO clone) {
        super.copySelf(clone);
        clone.alarmId = alarmId;
        clone.instrument = instrument;
        clone.price = price;
        clone.priceL = priceL;
        clone.moreOrEquals = moreOrEquals;
        clone.activated = activated;
        clone.activationDateTimestamp = activationDateTimestamp;
        clone.activationPrice = activationPrice;
        clone.activationPriceL = activationPriceL;
        clone.sendSms = sendSms;
        clone.sendEmail = sendEmail;
        clone.createDateTimestamp = createDateTimestamp;
    }

    public void readSelf(CustomInputStream inp) throws IOException {
        // The gates below compare against this protocol version; writeSelf applies the same gates
        // in the same order.
        int version = inp.getProtocolVersion();
        super.readSelf(inp);
        activated = inp.readBoolean();
        // Worked case at version 4: the stream holds activated, activationDateTimestamp,
        // activationPrice, instrument, moreOrEquals, price, sendEmail and sendSms.
        // activationPriceL (from 29), alarmId (from 5), createDateTimestamp (from 39) and priceL
        // (from 27) are skipped and stay 0.
        if (version >= 4)
            activationDateTimestamp = inp.readCompactLong();
        if (version >= 4)
            activationPrice = inp.readCompactInt();
        if (version >= 29)
            activationPriceL = inp.readCompactLong();
        if (version >= 5)
            alarmId = inp.readCompactInt();
        if (version >= 39)
            createDateTimestamp = inp.readCompactLong();
        // The cast throws ClassCastException if the next object in the stream is not an
        // InstrumentTO.
        instrument = (InstrumentTO) inp.readCustomSerializable();
        moreOrEquals = inp.readBoolean();
        price = inp.readCompactInt();
        if (version >= 27)
            priceL = inp.readCompactLong();
        sendEmail = inp.readBoolean();
        sendSms = inp.readBoolean();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        // Must match readSelf field for field. A new field needs the same position and the same
        // version gate in both methods, or every later field is misread.
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        out.writeBoolean(activated);
        if (version >= 4)
            out.writeCompactLong(activationDateTimestamp);
        if (version >= 4)
            out.writeCompactInt(activationPrice);
        if (version >= 29)
            out.writeCompactLong(activationPriceL);
        if (version >= 5)
            out.writeCompactInt(alarmId);
        if (version >= 39)
            out.writeCompactLong(createDateTimestamp);
        out.writeCustomSerializable(instrument);
        out.writeBoolean(moreOrEquals);
        out.writeCompactInt(price);
        if (version >= 27)
            out.writeCompactLong(priceL);
        out.writeBoolean(sendEmail);
        out.writeBoolean(sendSms);
    }
}
