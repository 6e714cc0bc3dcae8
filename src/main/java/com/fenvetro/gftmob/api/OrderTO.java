/*
 * Holds one order's data as a mutable object that can be frozen, cloned, compared, diffed, patched
 * and written to or read from a versioned binary stream. Every setter calls checkReadOnly before
 * changing a field, and setReadOnly freezes this object together with its four nested objects, so
 * the shared EMPTY instance stays fixed. cloneInternal builds a fresh object that copySelf fills,
 * while diffImpl and patchImpl run the superclass step first and then pass each handled field pair
 * to Util.diff or Util.patch. readSelf and writeSelf must list fields in the same order with the
 * same protocol-version gates, because the stream holds values only, without field names.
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
import java.util.Date;

public final class OrderTO extends DiffableObject implements CustomSerializable {
    /**
     * Shared default instance, frozen in the static block and handed out by getEmptyInstance; its
     * nested objects are the EMPTY instances of their own types.
     */
    public static final OrderTO EMPTY;
    private int orderId;
    private AccountTO account;
    private String symbol;
    private InstrumentTO instrument;
    private long volume;
    private int filledSize;
    /**
     * Fill price in int form, formatted by Decimal.toString; the long form filledPriceL goes
     * through LongDecimal.toString and has its own version gate (29 against 7 here), so an older
     * stream can carry only this int.
     */
    private int filledPrice;
    private long filledPriceL;
    /**
     * Given to new Date in toString, so it is read as milliseconds since the epoch; it is only on
     * the wire from protocol version 43.
     */
    private long filledTime;
    private int trailingPips;
    /**
     * Formatted with Decimal.toString, unlike trailingPips, which is printed as a plain int.
     */
    private int trailingPipsFractional;
    private int price;
    /**
     * Long form of price; price itself is always serialized, this one only from protocol version
     * 28.
     */
    private long priceL;
    private OrderTypeEnum type;
    private boolean isSell;
    private boolean isWorking;
    private OrderStateEnum state;
    private int ocoId;
    private int parentId;
    private OrderExpirationTimeTO expireId;
    private long valuedate;
    private boolean isModifiable;
    private OptionDetailsTO optionDetails;
    private long tradeTime;
    private boolean guaranteedStop;
    private int gstopPremium;
    private boolean isParent;
    private int linkedTicketId;

    static {
        // The constructor fills the reference fields before setReadOnly runs, so the frozen
        // default holds no nulls.
        EMPTY = new OrderTO();
        EMPTY.setReadOnly();
    }

    public OrderTO() {
        // Reference fields start at EMPTY instances and an empty string rather than null, and the
        // setters reject null, so an object changed only through setters never holds null in them.
        account = AccountTO.EMPTY;
        symbol = "";
        instrument = InstrumentTO.EMPTY;
        type = OrderTypeEnum.UNDEFINED;
        state = OrderStateEnum.UNDEFINED;
        expireId = OrderExpirationTimeTO.EMPTY;
        optionDetails = OptionDetailsTO.EMPTY;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        // checkReadOnly runs before the assignment, so a frozen object is checked before any field
        // can change.
        checkReadOnly();
        this.orderId = orderId;
    }

    public AccountTO getAccount() {
        return account;
    }

    public void setAccount(AccountTO account) {
        checkReadOnly();
        // The null check comes after checkReadOnly and before the assignment, so on null the field
        // keeps its old value and a NullPointerException is thrown; the other reference setters
        // follow the same order.
        if (account == null) {
            throw new NullPointerException();
        }
        this.account = account;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        checkReadOnly();
        if (symbol == null) {
            throw new NullPointerException();
        }
        this.symbol = symbol;
    }

    public InstrumentTO getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        if (instrument == null) {
            throw new NullPointerException();
        }
        this.instrument = instrument;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        checkReadOnly();
        this.volume = volume;
    }

    public int getFilledSize() {
        return filledSize;
    }

    public void setFilledSize(int filledSize) {
        checkReadOnly();
        this.filledSize = filledSize;
    }

    public int getFilledPrice() {
        return filledPrice;
    }

    public void setFilledPrice(int filledPrice) {
        checkReadOnly();
        this.filledPrice = filledPrice;
    }

    public long getFilledPriceL() {
        return filledPriceL;
    }

    public void setFilledPriceL(long filledPriceL) {
        checkReadOnly();
        this.filledPriceL = filledPriceL;
    }

    public long getFilledTime() {
        return filledTime;
    }

    public void setFilledTime(long filledTime) {
        checkReadOnly();
        this.filledTime = filledTime;
    }

    public int getTrailingPips() {
        return trailingPips;
    }

    public void setTrailingPips(int trailingPips) {
        checkReadOnly();
        this.trailingPips = trailingPips;
    }

    public int getTrailingPipsFractional() {
        return trailingPipsFractional;
    }

    public void setTrailingPipsFractional(int trailingPipsFractional) {
        checkReadOnly();
        this.trailingPipsFractional = trailingPipsFractional;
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

    public OrderTypeEnum getType() {
        return type;
    }

    public void setType(OrderTypeEnum type) {
        checkReadOnly();
        if (type == null) {
            throw new NullPointerException();
        }
        this.type = type;
    }

    public boolean isSell() {
        return isSell;
    }

    public void setSell(boolean sell) {
        checkReadOnly();
        isSell = sell;
    }

    public boolean isWorking() {
        return isWorking;
    }

    public void setWorking(boolean working) {
        checkReadOnly();
        isWorking = working;
    }

    public OrderStateEnum getState() {
        return state;
    }

    public void setState(OrderStateEnum state) {
        checkReadOnly();
        if (state == null) {
            throw new NullPointerException();
        }
        this.state = state;
    }

    public int getOcoId() {
        return ocoId;
    }

    public void setOcoId(int ocoId) {
        checkReadOnly();
        this.ocoId = ocoId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        checkReadOnly();
        this.parentId = parentId;
    }

    public OrderExpirationTimeTO getExpireId() {
        return expireId;
    }

    public void setExpireId(OrderExpirationTimeTO expireId) {
        checkReadOnly();
        if (expireId == null) {
            throw new NullPointerException();
        }
        this.expireId = expireId;
    }

    public long getValuedate() {
        return valuedate;
    }

    public void setValuedate(long valuedate) {
        checkReadOnly();
        this.valuedate = valuedate;
    }

    public boolean isModifiable() {
        return isModifiable;
    }

    public void setModifiable(boolean modifiable) {
        checkReadOnly();
        isModifiable = modifiable;
    }

    public OptionDetailsTO getOptionDetails() {
        return optionDetails;
    }

    public void setOptionDetails(OptionDetailsTO optionDetails) {
        checkReadOnly();
        if (optionDetails == null) {
            throw new NullPointerException();
        }
        this.optionDetails = optionDetails;
    }

    public long getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(long tradeTime) {
        checkReadOnly();
        this.tradeTime = tradeTime;
    }

    public boolean isGuaranteedStop() {
        return guaranteedStop;
    }

    public void setGuaranteedStop(boolean guaranteedStop) {
        checkReadOnly();
        this.guaranteedStop = guaranteedStop;
    }

    public int getGstopPremium() {
        return gstopPremium;
    }

    public void setGstopPremium(int gstopPremium) {
        checkReadOnly();
        this.gstopPremium = gstopPremium;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        checkReadOnly();
        isParent = parent;
    }

    public int getLinkedTicketId() {
        return linkedTicketId;
    }

    public void setLinkedTicketId(int linkedTicketId) {
        checkReadOnly();
        this.linkedTicketId = linkedTicketId;
    }

    @Override
    public DiffableObject getEmptyInstance() {
        // Returns the shared frozen instance, not a new one, so callers must not expect a separate
        // object per call.
        return EMPTY;
    }

    @Override
    public String toString() {
        // Starts with the bare orderId before the brace and ends with a newline, so several orders
        // printed together come out one per line; int prices go through Decimal.toString and long
        // prices through LongDecimal.toString.
        return "" +orderId+"{" +
            "account=" +account+", "+
            "symbol=" +symbol+", "+
            "instrument=" +instrument+", "+
            "volume=" +volume+", "+
            "filledSize=" +filledSize+", "+
            "filledPrice=" +Decimal.toString(filledPrice)+", "+
            "filledPriceL=" +LongDecimal.toString(filledPriceL)+", "+
            "filledTime=" + new Date(filledTime)+", "+
            "trailingPips=" +trailingPips+", "+
            "trailingPipsFractional=" +Decimal.toString(trailingPipsFractional)+", "+
            "price=" +Decimal.toString(price)+", "+
            "priceL=" +LongDecimal.toString(priceL)+", "+
            "type=" +type+", "+
            "isWorking=" +isWorking+", "+
            "isSell=" +isSell+", "+
            "isModifiable=" +isModifiable+", "+
            "ocoId=" +ocoId+", "+
            "parentId=" +parentId+", "+
            "state=" +state+", "+
            "valuedate=" +valuedate+", "+
            "expireId=" +expireId+", "+
            "optionDetails=" +optionDetails+", "+
            "guaranteedStop=" +guaranteedStop+", "+
            "gstopPremium=" +Decimal.toString(gstopPremium)+", "+
            "isParent=" +isParent+", "+
            "linkedTicketId=" +linkedTicketId+", "+
            "tradeTime=" + new Date(tradeTime)+
            "}\n";
    }

    @Override
    public boolean setReadOnly() {
        // When super.setReadOnly returns false the nested objects are left as they are and false
        // is passed back; otherwise the freeze is pushed down to account, expireId, instrument and
        // optionDetails.
        if (!super.setReadOnly()) {
            return false;
        }
        // Because copySelf shares these nested objects with clones, freezing them here also
        // freezes the nested objects seen through any clone.
        account.setReadOnly();
        expireId.setReadOnly();
        instrument.setReadOnly();
        optionDetails.setReadOnly();
        return true;
    }

    @Override
    protected Object cloneInternal() {
        // The constructor defaults are overwritten at once by copySelf, so the clone ends up with
        // this object's values, including the base-class state copied by super.copySelf.
        OrderTO copy = new OrderTO();
        copySelf(copy);
        return copy;
    }

    protected void copySelf(OrderTO copy) {
        // Base-class state is copied first; the fields below are then plain assignments.
        super.copySelf(copy);
        copy.orderId = orderId;
        // Reference fields are assigned, not deep-copied, so the copy shares account, instrument,
        // expireId and optionDetails with the original, and a change made through one is seen
        // through the other.
        copy.account = account;
        copy.symbol = symbol;
        copy.instrument = instrument;
        copy.volume = volume;
        copy.filledSize = filledSize;
        copy.filledPrice = filledPrice;
        copy.filledPriceL = filledPriceL;
        copy.filledTime = filledTime;
        copy.trailingPips = trailingPips;
        copy.trailingPipsFractional = trailingPipsFractional;
        copy.price = price;
        copy.priceL = priceL;
        copy.type = type;
        copy.isSell = isSell;
        copy.isWorking = isWorking;
        copy.state = state;
        copy.ocoId = ocoId;
        copy.parentId = parentId;
        copy.expireId = expireId;
        copy.valuedate = valuedate;
        copy.isModifiable = isModifiable;
        copy.optionDetails = optionDetails;
        copy.tradeTime = tradeTime;
        copy.guaranteedStop = guaranteedStop;
        copy.gstopPremium = gstopPremium;
        copy.isParent = isParent;
        copy.linkedTicketId = linkedTicketId;
    }

    @Override
    protected void diffImpl(DiffableObject diffable) {
        // The base-class part is handled first; then each field handled below is replaced by what
        // Util.diff returns for the pair of this value and the other object's value, listed in
        // alphabetical order of field name as in patchImpl, equals, hashCode and the stream
        // methods.
        super.diffImpl(diffable);
        // Throws ClassCastException if diffable is not an OrderTO, so callers must diff only
        // objects of this class.
        OrderTO diff = (OrderTO) diffable;
        account = (AccountTO) Util.diff(account, diff.account);
        expireId = (OrderExpirationTimeTO) Util.diff(expireId, diff.expireId);
        filledPrice = Util.diff(filledPrice, diff.filledPrice);
        filledPriceL = Util.diff(filledPriceL, diff.filledPriceL);
        filledSize = Util.diff(filledSize, diff.filledSize);
        filledTime = Util.diff(filledTime, diff.filledTime);
        gstopPremium = Util.diff(gstopPremium, diff.gstopPremium);
        instrument = (InstrumentTO) Util.diff(instrument, diff.instrument);
        linkedTicketId = Util.diff(linkedTicketId, diff.linkedTicketId);
        ocoId = Util.diff(ocoId, diff.ocoId);
        optionDetails = (OptionDetailsTO) Util.diff(optionDetails, diff.optionDetails);
        orderId = Util.diff(orderId, diff.orderId);
        parentId = Util.diff(parentId, diff.parentId);
        price = Util.diff(price, diff.price);
        priceL = Util.diff(priceL, diff.priceL);
        state = (OrderStateEnum) Util.diff(state, diff.state);
        symbol = (String) Util.diff(symbol, diff.symbol);
        tradeTime = Util.diff(tradeTime, diff.tradeTime);
        trailingPips = Util.diff(trailingPips, diff.trailingPips);
        trailingPipsFractional = Util.diff(trailingPipsFractional, diff.trailingPipsFractional);
        type = (OrderTypeEnum) Util.diff(type, diff.type);
        valuedate = Util.diff(valuedate, diff.valuedate);
        volume = Util.diff(volume, diff.volume);
    }

    @Override
    public boolean equals(Object obj) {
        // The cast below is reached only when super.equals returns true, so that call must reject
        // objects of other classes and null.
        if (!(super.equals(obj))) {
            return false;
        }
        OrderTO another = (OrderTO) obj;
        // Reference fields are compared null-safely, since readSelf assigns whatever the stream
        // returns; all remaining fields are primitives compared with ==.
        return (account != null ? account.equals(another.account) : (another.account == null)) &&
            (expireId != null ? expireId.equals(another.expireId) : (another.expireId == null)) &&
            filledPrice == another.filledPrice &&
            filledPriceL == another.filledPriceL &&
            filledSize == another.filledSize &&
            filledTime == another.filledTime &&
            gstopPremium == another.gstopPremium &&
            guaranteedStop == another.guaranteedStop &&
            (instrument != null ? instrument.equals(another.instrument) : (another.instrument == null)) &&
            isModifiable == another.isModifiable &&
            isParent == another.isParent &&
            isSell == another.isSell &&
            isWorking == another.isWorking &&
            linkedTicketId == another.linkedTicketId &&
            ocoId == another.ocoId &&
            (optionDetails != null ? optionDetails.equals(another.optionDetails) : (another.optionDetails == null)) &&
            orderId == another.orderId &&
            parentId == another.parentId &&
            price == another.price &&
            priceL == another.priceL &&
            (state != null ? state.equals(another.state) : (another.state == null)) &&
            (symbol != null ? symbol.equals(another.symbol) : (another.symbol == null)) &&
            tradeTime == another.tradeTime &&
            trailingPips == another.trailingPips &&
            trailingPipsFractional == another.trailingPipsFractional &&
            (type != null ? type.equals(another.type) : (another.type == null)) &&
            valuedate == another.valuedate &&
            volume == another.volume;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as hash * 31 + value, in the same alphabetical order as equals;
        // every field equals compares is used here, so equal objects get equal hashes.
        int hash = super.hashCode();
        hash = hash * 31 + (account != null ? account.hashCode() : 0);
        hash = hash * 31 + (expireId != null ? expireId.hashCode() : 0);
        hash = hash * 31 + filledPrice;
        // Casting a long to int keeps only its low 32 bits; for example a value of 4294967296 (two
        // to the 32nd) adds 0, the same as a value of 0.
        hash = hash * 31 + (int) filledPriceL;
        hash = hash * 31 + filledSize;
        hash = hash * 31 + (int) filledTime;
        hash = hash * 31 + gstopPremium;
        hash = hash * 31 + (guaranteedStop ? 1 : 0);
        hash = hash * 31 + (instrument != null ? instrument.hashCode() : 0);
        hash = hash * 31 + (isModifiable ? 1 : 0);
        hash = hash * 31 + (isParent ? 1 : 0);
        hash = hash * 31 + (isSell ? 1 : 0);
        hash = hash * 31 + (isWorking ? 1 : 0);
        hash = hash * 31 + linkedTicketId;
        hash = hash * 31 + ocoId;
        hash = hash * 31 + (optionDetails != null ? optionDetails.hashCode() : 0);
        hash = hash * 31 + orderId;
        hash = hash * 31 + parentId;
        hash = hash * 31 + price;
        hash = hash * 31 + (int) priceL;
        hash = hash * 31 + (state != null ? state.hashCode() : 0);
        hash = hash * 31 + (symbol != null ? symbol.hashCode() : 0);
        hash = hash * 31 + (int) tradeTime;
        hash = hash * 31 + trailingPips;
        hash = hash * 31 + trailingPipsFractional;
        hash = hash * 31 + (type != null ? type.hashCode() : 0);
        hash = hash * 31 + (int) valuedate;
        hash = hash * 31 + (int) volume;
        return hash;
    }

    @Override
    protected void patchImpl(DiffableObject diffable) {
        // Mirrors diffImpl field for field, with Util.patch in place of Util.diff; a field added
        // to one method needs the same line in the other.
        super.patchImpl(diffable);
        OrderTO diff = (OrderTO) diffable;
        // The result of each Util.patch call is written back into this object, so patching changes
        // this instance, and checkReadOnly is not called here.
        account = (AccountTO) Util.patch(account, diff.account);
        expireId = (OrderExpirationTimeTO) Util.patch(expireId, diff.expireId);
        filledPrice = Util.patch(filledPrice, diff.filledPrice);
        filledPriceL = Util.patch(filledPriceL, diff.filledPriceL);
        filledSize = Util.patch(filledSize, diff.filledSize);
        filledTime = Util.patch(filledTime, diff.filledTime);
        gstopPremium = Util.patch(gstopPremium, diff.gstopPremium);
        instrument = (InstrumentTO) Util.patch(instrument, diff.instrument);
        linkedTicketId = Util.patch(linkedTicketId, diff.linkedTicketId);
        ocoId = Util.patch(ocoId, diff.ocoId);
        optionDetails = (OptionDetailsTO) Util.patch(optionDetails, diff.optionDetails);
        orderId = Util.patch(orderId, diff.orderId);
        parentId = Util.patch(parentId, diff.parentId);
        price = Util.patch(price, diff.price);
        priceL = Util.patch(priceL, diff.priceL);
        state = (OrderStateEnum) Util.patch(state, diff.state);
        symbol = (String) Util.patch(symbol, diff.symbol);
        tradeTime = Util.patch(tradeTime, diff.tradeTime);
        trailingPips = Util.patch(trailingPips, diff.trailingPips);
        trailingPipsFractional = Util.patch(trailingPipsFractional, diff.trailingPipsFractional);
        type = (OrderTypeEnum) Util.patch(type, diff.type);
        valuedate = Util.patch(valuedate, diff.valuedate);
        volume = Util.patch(volume, diff.volume);
    }

    @Override
    public void readSelf(CustomInputStream in) throws IOException {
        // The version is taken from the stream before any read so that every gate below uses the
        // same value.
        int version = in.getProtocolVersion();
        // The base-class fields come first on the wire, matching writeSelf, which writes its
        // superclass part before its own fields.
        super.readSelf(in);
        account = (AccountTO) in.readCustomSerializable();
        expireId = (OrderExpirationTimeTO) in.readCustomSerializable();
        // Each gate skips a field that older streams do not carry, leaving its value untouched;
        // for a fresh object read at version 20, filledPrice and filledSize are read but
        // filledPriceL, filledTime, gstopPremium, guaranteedStop, isParent, linkedTicketId,
        // optionDetails, priceL, tradeTime and trailingPipsFractional keep their defaults of 0,
        // false or OptionDetailsTO.EMPTY.
        if (version >= 7) {
            filledPrice = in.readCompactInt();
        }
        if (version >= 29) {
            filledPriceL = in.readCompactLong();
        }
        if (version >= 5) {
            filledSize = in.readCompactInt();
        }
        if (version >= 43) {
            filledTime = in.readCompactLong();
        }
        if (version >= 44) {
            gstopPremium = in.readCompactInt();
        }
        if (version >= 38) {
            guaranteedStop = in.readBoolean();
        }
        // No gate here, so instrument is present in every supported version.
        instrument = (InstrumentTO) in.readCustomSerializable();
        if (version >= 15) {
            isModifiable = in.readBoolean();
        }
        if (version >= 44) {
            isParent = in.readBoolean();
        }
        // isSell and isWorking are read at every version, in this exact position between the
        // isParent and linkedTicketId slots.
        isSell = in.readBoolean();
        isWorking = in.readBoolean();
        if (version >= 53) {
            linkedTicketId = in.readCompactInt();
        }
        ocoId = in.readCompactInt();
        if (version >= 21) {
            optionDetails = (OptionDetailsTO) in.readCustomSerializable();
        }
        orderId = in.readCompactInt();
        if (version >= 3) {
            parentId = in.readCompactInt();
        }
        price = in.readCompactInt();
        if (version >= 28) {
            priceL = in.readCompactLong();
        }
        // state and type are read as custom-serializable objects and cast, so a stream holding
        // another type here throws ClassCastException.
        state = (OrderStateEnum) in.readCustomSerializable();
        // symbol is assigned straight from the stream, bypassing setSymbol and its null check.
        symbol = in.readString();
        if (version >= 26) {
            tradeTime = in.readCompactLong();
        }
        if (version >= 3) {
            trailingPips = in.readCompactInt();
        }
        if (version >= 21) {
            trailingPipsFractional = in.readCompactInt();
        }
        type = (OrderTypeEnum) in.readCustomSerializable();
        // The last two fields are always present as compact longs; a field appended after them
        // needs the matching write appended at the end of writeSelf.
        valuedate = in.readCompactLong();
        volume = in.readCompactLong();
    }

    @Override
    public void writeSelf(CustomOutputStream out) throws IOException {
        // Must mirror readSelf step for step: the same order, the same methods for each field and
        // the same version thresholds, or a reader will take bytes meant for one field as another.
        int version = out.getProtocolVersion();
        super.writeSelf(out);
        out.writeCustomSerializable(account);
        out.writeCustomSerializable(expireId);
        // Each threshold must equal the one in readSelf; with a version of 20, for example, both
        // sides skip filledPriceL, filledTime, gstopPremium, guaranteedStop, isParent,
        // linkedTicketId, optionDetails, priceL, tradeTime and trailingPipsFractional.
        if (version >= 7) {
            out.writeCompactInt(filledPrice);
        }
        if (version >= 29) {
            out.writeCompactLong(filledPriceL);
        }
        if (version >= 5) {
            out.writeCompactInt(filledSize);
        }
        if (version >= 43) {
            out.writeCompactLong(filledTime);
        }
        if (version >= 44) {
            out.writeCompactInt(gstopPremium);
        }
        if (version >= 38) {
            out.writeBoolean(guaranteedStop);
        }
        // Written at every version, in the slot readSelf expects between guaranteedStop and
        // isModifiable.
        out.writeCustomSerializable(instrument);
        if (version >= 15) {
            out.writeBoolean(isModifiable);
        }
        if (version >= 44) {
            out.writeBoolean(isParent);
        }
        out.writeBoolean(isSell);
        out.writeBoolean(isWorking);
        if (version >= 53) {
            out.writeCompactInt(linkedTicketId);
        }
        out.writeCompactInt(ocoId);
        if (version >= 21) {
            // Gated at 21, the same threshold as trailingPipsFractional below, so both appear
            // together from that version on.
            out.writeCustomSerializable(optionDetails);
        }
        out.writeCompactInt(orderId);
        if (version >= 3) {
            out.writeCompactInt(parentId);
        }
        out.writeCompactInt(price);
        if (version >= 28) {
            out.writeCompactLong(priceL);
        }
        out.writeCustomSerializable(state);
        // Written with writeString to pair with readString in readSelf.
        out.writeString(symbol);
        if (version >= 26) {
            out.writeCompactLong(tradeTime);
        }
        if (version >= 3) {
            out.writeCompactInt(trailingPips);
        }
        if (version >= 21) {
            out.writeCompactInt(trailingPipsFractional);
        }
        out.writeCustomSerializable(type);
        out.writeCompactLong(valuedate);
        // volume is written last; readSelf also reads it last, so the two methods end on the same
        // field.
        out.writeCompactLong(volume);
    }
}
