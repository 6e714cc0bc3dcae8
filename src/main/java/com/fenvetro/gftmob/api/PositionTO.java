/*
 * Holds one trading position as a value object: its account, instrument and option details, its
 * volume, its prices and times, and its links to protective orders. Each setter calls
 * checkReadOnly before changing state, and setReadOnly freezes the nested account, instrument and
 * option details together with this object. cloneInternal, diffImpl, patchImpl, equals and
 * hashCode each call the DiffableObject base first and then handle this class's fields. readSelf
 * and writeSelf share one field order and one set of protocol-version gates, so a stream can be
 * read back only with the same version it was written with.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.LongDecimal;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

/**
 * Being final, every instance is exactly this class, which the unchecked casts in diffImpl,
 * patchImpl and equals depend on.
 */
public final class PositionTO extends DiffableObject implements
    CustomSerializable
{

    /**
     * Shared default instance returned by getEmptyInstance; other objects, such as
     * PositionsRequestTO.positionToClose, start out referring to it.
     */
    public static final PositionTO EMPTY = new PositionTO();
    /**
     * Starts as AccountTO.EMPTY rather than null, and setAccount rejects null, so through the
     * setters this reference never becomes null; instrument and optionDetails follow the same
     * rule.
     */
    private AccountTO account     = AccountTO.EMPTY;

    /**
     * The int price and money fields are printed by toString through Decimal.toString, not as raw
     * integers.
     */
    private int        currentPrice;
    private int        fpl;
    private InstrumentTO instrument  = InstrumentTO.EMPTY;
    private int        lastPrice;
    /**
     * Order ids default to 0; the take-profit and stop fields are on the wire only from protocol
     * version 53.
     */
    private int        lmtOrderId = 0;
    private int        lmtPrice;
    private int        mrgReq;
    private OptionDetailsTO optionDetails = OptionDetailsTO.EMPTY;
    private int        stopOrderId = 0;
    private int        stopPrice;
    private int        ticketId = 0;
    private int       tradedPrice;
    /**
     * Kept next to the int tradedPrice, and this class never derives one from the other, so each
     * has to be set on its own; it is streamed only from protocol version 28 and printed with
     * LongDecimal.toString.
     */
    private long        tradedPriceL;
    /**
     * Streamed only from protocol version 25; an older stream leaves it at whatever the object
     * already held, 0 on a fresh instance.
     */
    private long        tradedTime = 0;
    /**
     * Unlike tradedTime, this is written and read at every protocol version.
     */
    private long      	valuedate = 0;
    private long      volume;
    /**
     * Streamed only from protocol version 21, together with optionDetails.
     */
    private boolean isClosable = false;

    static{
        // Runs when the class loads, so the shared default cannot be changed through its setters;
        // because this is setReadOnly, the default account, instrument and option details get
        // frozen with it.
        EMPTY.setReadOnly();
    }

    /**
     * <div class="ru">Счет, куда включена данная позиция
     * @return счет активной позиции
     */
    public AccountTO getAccount()
    {
        return account;
    }

    /**
     * @param account  - счет активной позиции
     */
    public void setAccount(AccountTO account)
    {
        // The read-only check runs before the null check, and a null account is rejected with
        // NullPointerException, so the field keeps a non-null value.
        checkReadOnly();
        if(account == null){
            throw new NullPointerException();
        }
        this.account = account;
    }

    /**
     * <div class="ru">Инструмент, по которому включена позиция
     * @return инструмент активной позиции
     */
    public InstrumentTO getInstrument()
    {
        return instrument;
    }

    /**
     * @param instrument     - инструмент активной позиции
     */
    public void setInstrument(InstrumentTO instrument)
    {
        checkReadOnly();
        if(instrument == null){
            throw new NullPointerException();
        }
        this.instrument = instrument;
    }

    /**
     * <div class="ru">количество позиции
     * 
     * @return количество (в шарах/контрактах)
     */
    public long getVolume()
    {
        return volume;
    }

    /**
     * @param volume               количество (в шарах/контрактах)
     */
    public void setVolume(long volume)
    {
        // There is no range check, so zero or negative volumes are stored as given.
        checkReadOnly();
        this.volume = volume;
    }

    
    /**
     * <div class="ru">Тикет позиции
     * @return ticket of the position
     */
    public int getTicketId()
    {
        return ticketId;
    }

    public void setTicketId(int TicketId)
    {
        checkReadOnly();
        ticketId = TicketId;
    }

    /**
     * <div class="ru">цена сделки позиции
     * @return цена сделки позиции
     */
    public int getTradedPrice()
    {
        return tradedPrice;
    }

    /**
     * @param tradedprice цена сделки позиции
     */
    public void setTradedPrice(int tradedprice)
    {
        checkReadOnly();
        // Only the int form changes here; tradedPriceL keeps its old value until setTradedPriceL
        // is called.
        tradedPrice = tradedprice;
    }
    
    /**
    * <div class="ru">цена сделки позиции (long)
    * @return цена сделки позиции
    */
    public long getTradedPriceL()
    {
        return tradedPriceL;
    }

   /**
    * @param price цена сделки позиции
    */
    public void setTradedPriceL(long price)
    {
        checkReadOnly();
        tradedPriceL = price;
    }

    /**
     * <div class="ru">
     * Текущая цена позиции (по бид/аск)
     * 
     * @return текущая цена
     */
    public int getCurrentPrice()
    {
        return currentPrice;
    }

    /**
     * @param currentPrice             текущая цена (по бид/аск)
     */
    public void setCurrentPrice(int currentPrice)
    {
        checkReadOnly();
        this.currentPrice = currentPrice;
    }

    /**
     * <div class="ru">
     * Последняя цена позиции
     * 
     * @return последняя цена
     */
    public int getLastPrice()
    {
        return lastPrice;
    }

    /**
     * @param lastPrice                последняя цена
     */
    public void setLastPrice(int lastPrice)
    {
        checkReadOnly();
        this.lastPrice = lastPrice;
    }

    /**
     * <div class="ru">
     * Текущий PL по позиции
     */
    public int getFpl()
    {
        return fpl;
    }

    /**
     * @param fpl     текущий PL
     */
    public void setFpl(int fpl)
    {
        checkReadOnly();
        this.fpl = fpl;
    }

    /**
     * <div class="ru">
     * Размер маржи, требуемой для хранения позиции
     * 
     * @return размер маржи
     */
    public int getMrgReq()
    {
        return mrgReq;
    }

    /**
     * @param marginRequirement             размер маржи
     */
    public void setMrgReq(int marginRequirement)
    {
        checkReadOnly();
        this.mrgReq = marginRequirement;
    }

    /**
     * <div class="ru">
     * Время заключения сделки, приведшей к формированию позиции
     * 
     * @return время заключения сделки
     */
    public long getTradedTime()
    {
        return tradedTime;
    }

    /**
     * @param tradedTime              время заключения сделки
     */
    public void setTradedTime(long tradedTime)
    {
        checkReadOnly();
        this.tradedTime = tradedTime;
    }

    /**
     * <div class="ru">valueDate - дата валютирования позиции
     * 
     * @return дата валютирования
     */
    public long getValuedate()
    {
        return valuedate;
    }

    /**
     * <div class="ru">valueDate - дата валютирования позиции
     */
    public void setValuedate(long valueDate)
    {
        checkReadOnly();
        this.valuedate = valueDate;
    }    
    /**
     * <div class="ru">
     * Информация по опциону (если применимо)
     * 
     * @return информация по опциону
     */
    public OptionDetailsTO getOptionDetails()
    {
        return optionDetails;
    }

    /**
     * @param optionDetails             информация по опциону
     */
    public void setOptionDetails(OptionDetailsTO optionDetails)
    {
        checkReadOnly();
        if(optionDetails == null){
            throw new NullPointerException();
        }
        this.optionDetails = optionDetails;
    }

    /**
     * <div class="ru">
     * Признак возможности закрытия позиции
     * 
     * @return признак возможности закрытия позиции
     */
    public boolean isClosable() {
        return isClosable;
    }

    
    /**
     * @param isClosable              признак возможности закрытия позиции
     */
    public void setClosable(boolean isClosable) {
        checkReadOnly();
        this.isClosable = isClosable;
    }

    /**
     * <div class="ru">Цена стоп-лосса 
     * @return цена стоп-лосса
     */
    public int getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(int stopPrice) {
        checkReadOnly();
        this.stopPrice = stopPrice;
    }

    /**
     * <div class="ru">ID стоп-лосса
     * @return ИД стоп-лосса
     */
    public int getStopOrderId() {
        return stopOrderId;
    }

    public void setStopOrderId(int stopOrderId) {
        checkReadOnly();
        this.stopOrderId = stopOrderId;
    }

    /**
     * <div class="ru">Цена take-profit
     * @return цена take-profit
     */
    public int getLmtPrice() {
        return lmtPrice;
    }

    public void setLmtPrice(int lmtPrice) {
        checkReadOnly();
        this.lmtPrice = lmtPrice;
    }

    /**
     * <div class="ru">ID take-profit
     * @return ID take-profit
     */
    public int getLmtOrderId() {
        return lmtOrderId;
    }

    public void setLmtOrderId(int lmtOrderId) {
        checkReadOnly();
        this.lmtOrderId = lmtOrderId;
    }
    
    @Override
    public String toString()
    {
        // Starts with the account's own string, then lists the fields inside braces and ends with
        // a newline; the int money values go through Decimal.toString and the long traded price
        // through LongDecimal.toString.
        StringBuffer buf = new StringBuffer();
        buf.append(account)
        .append("{").append("instrument=").append(instrument)
        .append(", ").append("volume=").append(volume)
        .append(", ").append("ticketId=").append(ticketId)
        .append(", ").append("tradedPrice=").append(Decimal.toString(tradedPrice))
        .append(", ").append("tradedPriceL=").append(LongDecimal.toString(tradedPriceL))
        .append(", ").append("currentPrice=").append(Decimal.toString(currentPrice))
        .append(", ").append("lastPrice=").append(Decimal.toString(lastPrice))
        .append(", ").append("fpl=").append(Decimal.toString(fpl))
        .append(", ").append("mrgReq=").append(Decimal.toString(mrgReq))
        .append(", ").append("tradedTime=").append(tradedTime)
        .append("valuedate=").append(valuedate)
        .append("optionDetails=").append(optionDetails)
        .append("stopOrderId=").append(stopOrderId)
        .append("stopPrice=").append(Decimal.toString(stopPrice))
        .append("lmtOrderId=").append(lmtOrderId)
        .append("lmtPrice=").append(Decimal.toString(lmtPrice))
        .append("isClosable=").append(isClosable)
        .append("}\n");
        return buf.toString();
    }

    /** {@inheritDoc} */
    public boolean setReadOnly()
    {
        // The nested account, instrument and option details are frozen only when the base call
        // reports true, so that a frozen position cannot be changed through objects it refers to;
        // the same boolean is returned.
        if (super.setReadOnly()) {
            instrument.setReadOnly();
            account.setReadOnly();
            optionDetails.setReadOnly();
            return true;
        }
        return false;
    }

    public DiffableObject getEmptyInstance()
    {
        return EMPTY;
    }

    protected Object cloneInternal()
    {
        // Creates a new instance with new, then fills it through copySelf.
        PositionTO clone = new PositionTO();
        copySelf(clone);
        return clone;
    }

    protected void copySelf(PositionTO dest)
    {
        super.copySelf(dest);
        // Reference fields are assigned, not cloned, so the copy shares the same account,
        // instrument and option details objects with this one.
        dest.account = account;
        dest.instrument = instrument;
        dest.volume = volume;
        dest.ticketId = ticketId;
        dest.tradedPrice = tradedPrice;
        dest.tradedPriceL = tradedPriceL;
        dest.currentPrice = currentPrice;
        dest.lastPrice = lastPrice;
        dest.fpl = fpl;
        dest.mrgReq = mrgReq;
        dest.tradedTime = tradedTime;
        dest.valuedate = valuedate;
        dest.optionDetails = optionDetails;
        dest.isClosable = isClosable;
        dest.stopPrice = stopPrice;
        dest.stopOrderId = stopOrderId;
        dest.lmtPrice = lmtPrice;
        dest.lmtOrderId = lmtOrderId;
    }

    protected void diffImpl(DiffableObject _new)
    {
        super.diffImpl(_new);
        // The cast assumes only another PositionTO is passed. Each field is replaced by Util.diff
        // of its current value and the new one, and the nested objects go through the same helper.
        PositionTO src = (PositionTO) _new;
        this.account = (AccountTO) Util.diff(this.account, src.account);
        this.currentPrice = Util.diff(this.currentPrice, src.currentPrice);
        this.fpl = Util.diff(this.fpl, src.fpl);
        this.instrument = (InstrumentTO) Util.diff(this.instrument, src.instrument);
        this.lastPrice = Util.diff(this.lastPrice, src.lastPrice);
        this.lmtOrderId = Util.diff(this.lmtOrderId, src.lmtOrderId);
        this.lmtPrice = Util.diff(this.lmtPrice, src.lmtPrice);
        this.mrgReq = Util.diff(this.mrgReq, src.mrgReq);
        this.optionDetails = (OptionDetailsTO) Util.diff(this.optionDetails, src.optionDetails);
        this.stopOrderId = Util.diff(this.stopOrderId, src.stopOrderId);
        this.stopPrice = Util.diff(this.stopPrice, src.stopPrice);
        this.ticketId = Util.diff(this.ticketId, src.ticketId);
        this.tradedPrice = Util.diff(this.tradedPrice, src.tradedPrice);
        this.tradedPriceL = Util.diff(this.tradedPriceL, src.tradedPriceL);
        this.tradedTime = Util.diff(this.tradedTime, src.tradedTime);
        this.valuedate = Util.diff(this.valuedate, src.valuedate);
        this.volume = Util.diff(this.volume, src.volume);
    }

    public boolean equals(Object obj)
    {
        boolean result = false;
        // Fields are compared only after super.equals has accepted obj, and the cast below relies
        // on that acceptance.
        if (super.equals(obj)) {
            PositionTO src = (PositionTO) obj;
            // Nested objects are compared with equals and tolerate null on either side; every
            // other field must match exactly, including both forms of the traded price.
            if ((this.account == null ? src.account == null : this.account.equals(src.account))
                    && this.currentPrice == src.currentPrice && this.fpl == src.fpl
                    && (this.instrument == null ? src.instrument == null : this.instrument.equals(src.instrument))
                    && this.isClosable == src.isClosable && this.lastPrice == src.lastPrice
                    && this.lmtOrderId == src.lmtOrderId && this.lmtPrice == src.lmtPrice
                    && this.mrgReq == src.mrgReq
                    && (this.optionDetails == null ? src.optionDetails == null : this.optionDetails
                            .equals(src.optionDetails)) && this.stopOrderId == src.stopOrderId
                    && this.stopPrice == src.stopPrice && this.ticketId == src.ticketId
                    && this.tradedPrice == src.tradedPrice && this.tradedPriceL == src.tradedPriceL
                    && this.tradedTime == src.tradedTime && this.valuedate == src.valuedate
                    && this.volume == src.volume) {
                result = true;
            }
        }
        return result;
    }

    public int hashCode()
    {
        // Seeds a 31-multiplier accumulation over the same fields that equals compares; int
        // overflow simply wraps.
        int result = super.hashCode();
        result = result * 31 + (account != null ? account.hashCode() : 0);
        result = result * 31 + currentPrice;
        result = result * 31 + fpl;
        result = result * 31 + (instrument != null ? instrument.hashCode() : 0);
        result = result * 31 + (isClosable? 1: 0);
        result = result * 31 + lastPrice;
        result = result * 31 + lmtOrderId;
        result = result * 31 + lmtPrice;
        result = result * 31 + mrgReq;
        result = result * 31 + (optionDetails != null ? optionDetails.hashCode() : 0);
        result = result * 31 + stopOrderId;
        result = result * 31 + stopPrice;
        result = result * 31 + ticketId;
        result = result * 31 + tradedPrice;
        // Casting a long to int keeps only its low 32 bits, so for example volumes of 0 and
        // 4294967296 (1L << 32) both contribute 0; this is allowed because only equal objects need
        // equal hashes.
        result = result * 31 + (int) tradedPriceL;
        result = result * 31 + (int) tradedTime;
        result = result * 31 + (int) valuedate;
        result = result * 31 + (int) volume;
        return result;
    }

    protected void patchImpl(DiffableObject patch)
    {
        super.patchImpl(patch);
        // Counterpart of diffImpl: after the base patch, each field is replaced by Util.patch of
        // its current value and the patch's value, in the same order.
        PositionTO src = (PositionTO) patch;
        this.account = (AccountTO) Util.patch(this.account, src.account);
        this.currentPrice = Util.patch(this.currentPrice, src.currentPrice);
        this.fpl = Util.patch(this.fpl, src.fpl);
        this.instrument = (InstrumentTO) Util.patch(this.instrument, src.instrument);
        this.lastPrice = Util.patch(this.lastPrice, src.lastPrice);
        this.lmtOrderId = Util.patch(this.lmtOrderId, src.lmtOrderId);
        this.lmtPrice = Util.patch(this.lmtPrice, src.lmtPrice);
        this.mrgReq = Util.patch(this.mrgReq, src.mrgReq);
        this.optionDetails = (OptionDetailsTO) Util.patch(this.optionDetails, src.optionDetails);
        this.stopOrderId = Util.patch(this.stopOrderId, src.stopOrderId);
        this.stopPrice = Util.patch(this.stopPrice, src.stopPrice);
        this.ticketId = Util.patch(this.ticketId, src.ticketId);
        this.tradedPrice = Util.patch(this.tradedPrice, src.tradedPrice);
        this.tradedPriceL = Util.patch(this.tradedPriceL, src.tradedPriceL);
        this.tradedTime = Util.patch(this.tradedTime, src.tradedTime);
        this.valuedate = Util.patch(this.valuedate, src.valuedate);
        this.volume = Util.patch(this.volume, src.volume);
    }

    public void readSelf(CustomInputStream in) throws IOException
    {
        // The version is taken from the stream before any field is read. Every gate below must
        // match writeSelf in threshold and position, or each later field is read from the wrong
        // bytes.
        int version = in.getProtocolVersion();
        super.readSelf(in);
        this.account = (AccountTO) in.readCustomSerializable();
        this.currentPrice = in.readCompactInt();
        this.fpl = in.readCompactInt();
        this.instrument = (InstrumentTO) in.readCustomSerializable();
        // A field skipped by a gate is not assigned, so it keeps the value the object already
        // held.
        if (version >= 21) {
            this.isClosable = in.readBoolean();
        }
        if (version >= 6) {
            this.lastPrice = in.readCompactInt();
        }
        // Worked case: a version-21 stream yields isClosable, lastPrice (since 6), mrgReq and
        // optionDetails, but none of the four version-53 order fields, nor tradedPriceL (28) or
        // tradedTime (25).
        if (version >= 53) {
            this.lmtOrderId = in.readCompactInt();
        }
        if (version >= 53) {
            this.lmtPrice = in.readCompactInt();
        }
        this.mrgReq = in.readCompactInt();
        if (version >= 21) {
            this.optionDetails = (OptionDetailsTO) in.readCustomSerializable();
        }
        if (version >= 53) {
            this.stopOrderId = in.readCompactInt();
        }
        if (version >= 53) {
            this.stopPrice = in.readCompactInt();
        }
        // Fields read without a gate are present at every protocol version.
        this.ticketId = in.readCompactInt();
        this.tradedPrice = in.readCompactInt();
        if (version >= 28) {
            this.tradedPriceL = in.readCompactLong();
        }
        if (version >= 25) {
            this.tradedTime = in.readCompactLong();
        }
        this.valuedate = in.readCompactLong();
        this.volume = in.readCompactLong();
    }

    public void writeSelf(CustomOutputStream out) throws IOException
    {
        // Writes in exactly the order readSelf reads, with the same thresholds (6, 21, 25, 28,
        // 53); a new field has to go into both methods at the same place behind the same check.
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        out.writeCustomSerializable(this.account);
        out.writeCompactInt(this.currentPrice);
        out.writeCompactInt(this.fpl);
        out.writeCustomSerializable(this.instrument);
        // Below version 21, isClosable and optionDetails are not sent at all, so the receiver
        // keeps its own values for them.
        if (version >= 21) {
            out.writeBoolean(this.isClosable);
        }
        if (version >= 6) {
            out.writeCompactInt(this.lastPrice);
        }
        if (version >= 53) {
            out.writeCompactInt(this.lmtOrderId);
        }
        if (version >= 53) {
            out.writeCompactInt(this.lmtPrice);
        }
        out.writeCompactInt(this.mrgReq);
        if (version >= 21) {
            out.writeCustomSerializable(this.optionDetails);
        }
        if (version >= 53) {
            out.writeCompactInt(this.stopOrderId);
        }
        if (version >= 53) {
            out.writeCompactInt(this.stopPrice);
        }
        out.writeCompactInt(this.ticketId);
        out.writeCompactInt(this.tradedPrice);
        if (version >= 28) {
            out.writeCompactLong(this.tradedPriceL);
        }
        if (version >= 25) {
            out.writeCompactLong(this.tradedTime);
        }
        out.writeCompactLong(this.valuedate);
        out.writeCompactLong(this.volume);
    }

}
