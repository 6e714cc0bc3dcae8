/*
 * Carries the data for placing or editing an order: account, instrument, quantity, parent, limit
 * and stop legs, trailing steps, expiry, confirmation and protection settings. It is a mutable
 * object whose every setter calls checkReadOnly first, and setReadOnly extends the freeze to the
 * three nested transfer objects. It can also be cloned, compared, diffed and sent over a versioned
 * binary stream. writeSelf and readSelf handle the fields in one fixed alphabetical sequence and
 * skip fields newer than the stream's protocol version, so the two methods must stay in step.
 * Adding a field means updating copySelf, equals, hashCode, toString, writeSelf and readSelf
 * together.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.LongDecimal;

import java.io.IOException;

public class OrderEditorTO extends DiffableObject implements CustomSerializable {

	/**
	 * Shared default instance that getEmptyInstance returns. It is marked read-only in the static
	 * block below, which runs during class initialization, before any caller can reach it.
	 */
	public static final OrderEditorTO EMPTY = new OrderEditorTO();

	static {
		EMPTY.setReadOnly();
	}

    private AccountTO account;
    private int contStopTrailingPipsFractional;

    private boolean contingentOco;
    private OrderExpirationTimeTO expireId;
    private boolean guaranteedStop;

    private InstrumentTO instrument;
    private boolean limitDirectionSell;
    private int limitPrice;
    private long limitPriceL;

    private boolean needConfirmation;
    private int orderId;
    private boolean parentDirectionSell;
    private int parentPrice;
    private long parentPriceL;
    private OrderTypeEnum parentType;
    private int protectTicketId;
    private int quantity;
    private boolean stopDirectionSell;
    private int stopPrice;
    private long stopPriceL;
    private String submissionCode;
    private int trailingPips;
    private int trailingPipsFractional;
    private OrderEditorTypeEnum type;

    /**
     * Starts every reference field at a non-null default: the EMPTY instances, the UNDEFINED enum
     * values and an empty string. Numeric fields start at 0 and booleans at false, and these are
     * also the values a fresh instance keeps when readSelf skips fields for an older protocol.
     */
    public OrderEditorTO() {
        this.account = AccountTO.EMPTY;
        this.instrument = InstrumentTO.EMPTY;
        this.expireId = OrderExpirationTimeTO.EMPTY;
        this.parentType = OrderTypeEnum.UNDEFINED;
        this.type = OrderEditorTypeEnum.UNDEFINED;
        this.submissionCode = "";
    }

    /**
     * Extends the freeze to the nested account, expiry and instrument only when the superclass
     * call returns true; otherwise nothing nested is touched and false is returned. The enum
     * fields and the string are not passed anything.
     */
    public boolean setReadOnly() {
        if (super.setReadOnly()) {
            account.setReadOnly();
            expireId.setReadOnly();
            instrument.setReadOnly();
            return true;
        }
        return false;
    }


    public AccountTO getAccount() {
        return account;
    }

    /**
     * checkReadOnly runs before the null test, so the read-only check applies even to a null
     * argument. A null argument throws NullPointerException and leaves the current account in
     * place. The same pattern guards instrument, parentType, submissionCode and type.
     */
    public void setAccount(AccountTO account) {
        checkReadOnly();
        if (account == null)
            throw new NullPointerException();
        this.account = account;
    }

    public int getContStopTrailingPipsFractional() {
        return contStopTrailingPipsFractional;
    }

    public void setContStopTrailingPipsFractional(int contStopTrailingPipsFractional) {
        checkReadOnly();
        this.contStopTrailingPipsFractional = contStopTrailingPipsFractional;
    }

    /**
     * Contingent One-Cancels-Other indicator
     */
    public boolean isContingentOco() {
        return contingentOco;
    }

    public void setContingentOco(boolean contingentOco) {
        checkReadOnly();
        this.contingentOco = contingentOco;
    }

    /**
     * specifies expiration time of the order
     */
    public OrderExpirationTimeTO getExpireId() {
        return expireId;
    }

    public void setExpireId(OrderExpirationTimeTO expireId) {
        checkReadOnly();
        // Here the null rejection is delegated to the inherited checkIfNull instead of the
        // explicit throw used by the other reference setters.
        checkIfNull(expireId);
        this.expireId = expireId;
    }

    public boolean isGuaranteedStop() {
        return guaranteedStop;
    }

    public void setGuaranteedStop(boolean guaranteedStop) {
        checkReadOnly();
        this.guaranteedStop = guaranteedStop;
    }

    /**
     * order instrument
     */
    public InstrumentTO getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        if (instrument == null)
            throw new NullPointerException();
        this.instrument = instrument;
    }

    /**
     * sell direction of limit (take profit) order
     */
    public boolean isLimitDirectionSell() {
        return limitDirectionSell;
    }

    public void setLimitDirectionSell(boolean limitDirectionSell) {
        checkReadOnly();
        this.limitDirectionSell = limitDirectionSell;
    }

    /**
     * price of limit (take profit) order
     */
    public int getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(int limitPrice) {
        checkReadOnly();
        this.limitPrice = limitPrice;
    }

    /**
     * Each price exists as an int and a long companion: limitPrice/limitPriceL,
     * parentPrice/parentPriceL and stopPrice/stopPriceL. The two are set independently, and
     * nothing in this class keeps them in agreement. toString formats the int with Decimal and the
     * long with LongDecimal, and the long is serialized only at protocol 27 or higher.
     */
    public long getLimitPriceL() {
        return limitPriceL;
    }

    public void setLimitPriceL(long limitPriceL) {
        checkReadOnly();
        this.limitPriceL = limitPriceL;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        checkReadOnly();
        this.orderId = orderId;
    }

    /**
     * sell direction of underlying parent order for contingent order
     */
    public boolean isParentDirectionSell() {
        return parentDirectionSell;
    }

    public void setParentDirectionSell(boolean parentDirectionSell) {
        checkReadOnly();
        this.parentDirectionSell = parentDirectionSell;
    }

    public int getParentPrice() {
        return parentPrice;
    }

    public void setParentPrice(int parentPrice) {
        checkReadOnly();
        this.parentPrice = parentPrice;
    }

    public long getParentPriceL() {
        return parentPriceL;
    }

    public void setParentPriceL(long parentPriceL) {
        checkReadOnly();
        this.parentPriceL = parentPriceL;
    }

    public OrderTypeEnum getParentType() {
        return parentType;
    }

    public void setParentType(OrderTypeEnum parentType) {
        checkReadOnly();
        if (parentType == null)
            throw new NullPointerException();
        this.parentType = parentType;
    }

    /**
     * flag whether the order needs confirmation
     */
    public boolean doNeedConfirmation() {
        return needConfirmation;
    }

    public void setNeedConfirmation(boolean needConfirmation) {
        checkReadOnly();
        this.needConfirmation = needConfirmation;
    }

    /**
     * amount of trading instruments in order
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        checkReadOnly();
        this.quantity = quantity;
    }

    /**
     * sell direction of stop (stop loss) order
     */
    public boolean isStopDirectionSell() {
        return stopDirectionSell;
    }

    public void setStopDirectionSell(boolean stopDirectionSell) {
        checkReadOnly();
        this.stopDirectionSell = stopDirectionSell;
    }

    /**
     * price of stop (stop loss) order
     */
    public int getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(int stopPrice) {
        checkReadOnly();
        this.stopPrice = stopPrice;
    }

    public long getStopPriceL() {
        return stopPriceL;
    }

    public void setStopPriceL(long stopPriceL) {
        checkReadOnly();
        this.stopPriceL = stopPriceL;
    }

    public String getSubmissionCode() {
        return submissionCode;
    }

    public void setSubmissionCode(String submissionCode) {
        checkReadOnly();
        if (submissionCode == null)
            throw new NullPointerException();
        this.submissionCode = submissionCode;
    }

    /**
     * trailing step for "trailing stop" order
     */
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

    /**
     * order type for the order
     */
    public OrderEditorTypeEnum getType() {
        return type;
    }

    public void setType(OrderEditorTypeEnum type) {
        checkReadOnly();
        if (type == null)
            throw new NullPointerException();
        this.type = type;
    }

    /**
     * ticket-id of position to protect
     */
    public int getProtectTicketId() {
        return protectTicketId;
    }

    public void setProtectTicketId(int protectTicketId) {
        checkReadOnly();
        this.protectTicketId = protectTicketId;
    }

    /**
     * Hands the shared frozen EMPTY instance to the DiffableObject base.
     */
    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }
    
    public String toString() {

        // Produces the orderId followed by every field inside braces and a trailing newline, e.g.
        // "7{instrument=..., ..., submissionCode=ABC}\n". The int and long prices and
        // trailingPipsFractional go through Decimal.toString or LongDecimal.toString, while
        // contStopTrailingPipsFractional is appended as a plain integer.
        return new StringBuffer()
            .append(orderId).append('{')
            .append("instrument=").append(instrument).append(", ")
            .append("account=").append(account).append(", ")
            .append("type=").append(type).append(", ")
            .append("quantity=").append(quantity).append(", ")
            .append("trailingPips=").append(trailingPips).append(", ")
            .append("trailingPipsFractional=").append(Decimal.toString(trailingPipsFractional)).append(", ")
            .append("parentPrice=").append(Decimal.toString(parentPrice)).append(", ")
            .append("parentPriceL=").append(LongDecimal.toString(parentPriceL)).append(", ")
            .append("parentType=").append(parentType).append(", ")
            .append("parentDirectionSell=").append(parentDirectionSell).append(", ")
            .append("contingentOco=").append(contingentOco).append(", ")
            .append("limitPrice=").append(Decimal.toString(limitPrice)).append(", ")
            .append("limitPriceL=").append(LongDecimal.toString(limitPriceL)).append(", ")
            .append("limitDirectionSell=").append(limitDirectionSell).append(", ")
            .append("stopPrice=").append(Decimal.toString(stopPrice)).append(", ")
            .append("stopPriceL=").append(LongDecimal.toString(stopPriceL)).append(", ")
            .append("stopDirectionSell=").append(stopDirectionSell).append(", ")
            .append("contStopTrailingPipsFractional=").append(contStopTrailingPipsFractional).append(", ")
            .append("guaranteedStop=").append(guaranteedStop).append(", ")
            .append("needConfirmation=").append(needConfirmation).append(", ")
            .append("expireId=").append(expireId).append(", ")
            .append("protectTicketId=").append(protectTicketId).append(", ")
            .append("submissionCode=").append(submissionCode).append('}')
            .append('\n')
            .toString();
    }

    /**
     * Only the account takes part in diffing: it is replaced by the result of its own diffEmpty
     * call, and every other field is left untouched.
     */
    protected void diffImpl(DiffableObject src) {
        account = (AccountTO) account.diffEmpty();
    }

    /**
     * Counterpart of diffImpl: only the account is patched, through its patchEmpty call.
     */
    protected void patchImpl(DiffableObject patch) {
        account.patchEmpty();
    }

    /**
     * Starts from a fresh instance, so the copy begins with the constructor defaults, and then
     * overwrites it through copySelf.
     */
    protected Object cloneInternal() {
        OrderEditorTO clone = new OrderEditorTO();
        copySelf(clone);
        return clone;
    }

    /**
     * Copies field by field after the superclass has copied its own state. account, instrument and
     * expireId are copied as references, so the clone shares those nested objects with this one. A
     * field left out here keeps its constructor default in the clone.
     */
    protected void copySelf(OrderEditorTO clone) {
        super.copySelf(clone);
        clone.orderId = orderId;
        clone.instrument = instrument;
        clone.account = account;
        clone.type = type;
        clone.quantity = quantity;
        clone.trailingPips = trailingPips;
        clone.trailingPipsFractional = trailingPipsFractional;
        clone.parentPrice = parentPrice;
        clone.parentPriceL = parentPriceL;
        clone.parentType = parentType;
        clone.parentDirectionSell = parentDirectionSell;
        clone.contingentOco = contingentOco;
        clone.limitPrice = limitPrice;
        clone.limitPriceL = limitPriceL;
        clone.limitDirectionSell = limitDirectionSell;
        clone.stopPrice = stopPrice;
        clone.stopPriceL = stopPriceL;
        clone.contStopTrailingPipsFractional = contStopTrailingPipsFractional;
        clone.stopDirectionSell = stopDirectionSell;
        clone.guaranteedStop = guaranteedStop;
        clone.needConfirmation = needConfirmation;
        clone.expireId = expireId;
        clone.submissionCode = submissionCode;
        clone.protectTicketId = protectTicketId;
    }

    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            // The cast relies on super.equals returning true only for an OrderEditorTO; if it
            // accepted another class, this line would throw ClassCastException. Reference fields
            // are compared null-safely, since readSelf assigns stream results without null checks.
            OrderEditorTO o = (OrderEditorTO) obj;
            return (account != null ? account.equals(o.account) : o.account == null)
                && contStopTrailingPipsFractional == o.contStopTrailingPipsFractional
                && contingentOco == o.contingentOco
                && (expireId != null ? expireId.equals(o.expireId) : o.expireId == null)
                && guaranteedStop == o.guaranteedStop
                && (instrument != null ? instrument.equals(o.instrument) : o.instrument == null)
                && limitDirectionSell == o.limitDirectionSell
                && limitPrice == o.limitPrice
                && limitPriceL == o.limitPriceL
                && needConfirmation == o.needConfirmation
                && orderId == o.orderId
                && parentDirectionSell == o.parentDirectionSell
                && parentPrice == o.parentPrice
                && parentPriceL == o.parentPriceL
                && (parentType != null ? parentType.equals(o.parentType) : o.parentType == null)
                && protectTicketId == o.protectTicketId
                && quantity == o.quantity
                && stopDirectionSell == o.stopDirectionSell
                && stopPrice == o.stopPrice
                && stopPriceL == o.stopPriceL
                && (submissionCode != null ? submissionCode.equals(o.submissionCode) : o.submissionCode == null)
                && trailingPips == o.trailingPips
                && trailingPipsFractional == o.trailingPipsFractional
                && (type != null ? type.equals(o.type) : o.type == null);
        }
        return false;
    }

    public int hashCode() {
        // Folds in the same 24 fields that equals compares, in the same order, using the
        // multiply-by-31 step. Booleans contribute 1 or 0, and null references contribute 0.
        int result = super.hashCode();
        result = result * 31 + (account != null ? account.hashCode() : 0);
        result = result * 31 + contStopTrailingPipsFractional;
        result = result * 31 + (contingentOco ? 1 : 0);
        result = result * 31 + (expireId != null ? expireId.hashCode() : 0);
        result = result * 31 + (guaranteedStop ? 1 : 0);
        result = result * 31 + (instrument != null ? instrument.hashCode() : 0);
        result = result * 31 + (limitDirectionSell ? 1 : 0);
        result = result * 31 + limitPrice;
        // The cast keeps only the low 32 bits of the long, so 0x100000005L and 5L both contribute
        // 5. Differences in the high bits affect equals but not this term.
        result = result * 31 + (int) limitPriceL;
        result = result * 31 + (needConfirmation ? 1 : 0);
        result = result * 31 + orderId;
        result = result * 31 + (parentDirectionSell ? 1 : 0);
        result = result * 31 + parentPrice;
        result = result * 31 + (int) parentPriceL;
        result = result * 31 + (parentType != null ? parentType.hashCode() : 0);
        result = result * 31 + protectTicketId;
        result = result * 31 + quantity;
        result = result * 31 + (stopDirectionSell ? 1 : 0);
        result = result * 31 + stopPrice;
        result = result * 31 + (int) stopPriceL;
        result = result * 31 + (submissionCode != null ? submissionCode.hashCode() : 0);
        result = result * 31 + trailingPips;
        result = result * 31 + trailingPipsFractional;
        result = result * 31 + (type != null ? type.hashCode() : 0);
        return result;
    }

    public void writeSelf(CustomOutputStream output) throws IOException {
        // The protocol version is read from the stream before anything is written and decides
        // which optional fields appear. readSelf must apply the same thresholds in the same order,
        // or every later field is read from the wrong position.
        final int protocol = output.getProtocolVersion();
        super.writeSelf(output);
        {
            // Fields go out in alphabetical order of name. The bare braces only scope each step
            // and change nothing.
            output.writeCustomSerializable(account);
        }
        // Worked case at protocol 30: the stream carries limitPriceL, parentPriceL and stopPriceL
        // (27 and up) and submissionCode (30 and up). It omits trailingPipsFractional (31),
        // guaranteedStop (38), contStopTrailingPipsFractional (43) and protectTicketId (53).
        if (protocol >= 43) {
            output.writeCompactInt(contStopTrailingPipsFractional);
        }
        {
            output.writeBoolean(contingentOco);
        }
        {
            output.writeCustomSerializable(expireId);
        }
        if (protocol >= 38) {
            output.writeBoolean(guaranteedStop);
        }
        {
            output.writeCustomSerializable(instrument);
        }
        {
            output.writeBoolean(limitDirectionSell);
        }
        {
            output.writeCompactInt(limitPrice);
        }
        if (protocol >= 27) {
            output.writeCompactLong(limitPriceL);
        }
        {
            output.writeBoolean(needConfirmation);
        }
        {
            output.writeCompactInt(orderId);
        }
        {
            output.writeBoolean(parentDirectionSell);
        }
        {
            output.writeCompactInt(parentPrice);
        }
        if (protocol >= 27) {
            output.writeCompactLong(parentPriceL);
        }
        {
            output.writeCustomSerializable(parentType);
        }
        if (protocol >= 53) {
            output.writeCompactInt(protectTicketId);
        }
        {
            output.writeCompactInt(quantity);
        }
        {
            output.writeBoolean(stopDirectionSell);
        }
        {
            output.writeCompactInt(stopPrice);
        }
        if (protocol >= 27) {
            output.writeCompactLong(stopPriceL);
        }
        if (protocol >= 30) {
            output.writeString(submissionCode);
        }
        {
            output.writeCompactInt(trailingPips);
        }
        if (protocol >= 31) {
            output.writeCompactInt(trailingPipsFractional);
        }
        {
            output.writeCustomSerializable(type);
        }
    }

    public void readSelf(CustomInputStream input) throws IOException {
        final int protocol = input.getProtocolVersion();
        super.readSelf(input);
        {
            // Each nested object or enum is cast from whatever readCustomSerializable returns, so
            // a different type in the stream ends in ClassCastException.
            account = (AccountTO) input.readCustomSerializable();
        }
        // When a gated field is absent at this protocol, it is not assigned and keeps its current
        // value. On a freshly constructed object that value is 0, false or the empty string.
        if (protocol >= 43) {
            contStopTrailingPipsFractional = input.readCompactInt();
        }
        {
            contingentOco = input.readBoolean();
        }
        {
            expireId = (OrderExpirationTimeTO) input.readCustomSerializable();
        }
        if (protocol >= 38) {
            guaranteedStop = input.readBoolean();
        }
        {
            instrument = (InstrumentTO) input.readCustomSerializable();
        }
        {
            limitDirectionSell = input.readBoolean();
        }
        {
            limitPrice = input.readCompactInt();
        }
        if (protocol >= 27) {
            limitPriceL = input.readCompactLong();
        }
        {
            needConfirmation = input.readBoolean();
        }
        {
            orderId = input.readCompactInt();
        }
        {
            parentDirectionSell = input.readBoolean();
        }
        {
            parentPrice = input.readCompactInt();
        }
        if (protocol >= 27) {
            parentPriceL = input.readCompactLong();
        }
        {
            parentType = (OrderTypeEnum) input.readCustomSerializable();
        }
        if (protocol >= 53) {
            protectTicketId = input.readCompactInt();
        }
        {
            quantity = input.readCompactInt();
        }
        {
            stopDirectionSell = input.readBoolean();
        }
        {
            stopPrice = input.readCompactInt();
        }
        if (protocol >= 27) {
            stopPriceL = input.readCompactLong();
        }
        if (protocol >= 30) {
            submissionCode = input.readString();
        }
        {
            trailingPips = input.readCompactInt();
        }
        if (protocol >= 31) {
            trailingPipsFractional = input.readCompactInt();
        }
        {
            type = (OrderEditorTypeEnum) input.readCustomSerializable();
        }
    }

}
