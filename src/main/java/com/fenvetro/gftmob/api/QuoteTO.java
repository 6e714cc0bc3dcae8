/*
 * Holds one market quote for an instrument as int and long fields, plus an exchange code, an
 * instrument reference and a minichart price list. Every setter, and changeMiniChart, calls
 * checkReadOnly before assigning, which ties each change to the read-only state that setReadOnly
 * sets. The bid, ask and last directions share one packed int. equals and hashCode cover the same
 * 21 fields, diffImpl and patchImpl pass each of those fields through Util, and readSelf and
 * writeSelf stream them in one fixed order. Whether a field is present in the stream depends on
 * the stream's protocol version.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.gftmob.api.util.ToStringHelper;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.Decimal;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.IntListTO;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;

/*
 * Quote Representation
 */
public final class QuoteTO extends DiffableObject implements CustomSerializable {
    /**
     * Shared default instance returned by getEmptyInstance; the static block marks it read-only
     * right after construction, during class initialisation.
     */
    public static final QuoteTO EMPTY = new QuoteTO();
    static {
        EMPTY.setReadOnly();
    }


    /**
     * Starts as InstrumentTO.EMPTY rather than null, and setInstrument rejects null, so
     * setReadOnly can call instrument.setReadOnly() without a check.
     */
    private InstrumentTO instrument = InstrumentTO.EMPTY;

    /**
     * The average price
     */
    private int avgPrice;

    /**
     * The bid quote
     */
    private int bid;

    /**
     * The ask quote
     */
    private int ask;

    /**
     * Days close
     */
    private int close;

    /**
     * The last quote
     */
    private int last;

    /**
     * Daily high
     */
    private int dailyHigh;

    /**
     * Daily low
     */
    private int dailyLow;

    /**
     * Quote directions, two bits each:
     * bits 4-5 contain bid quote direction,
     * bits 2-3 contain ask quote direction,
     * bits 0-1 contain last quote direction.
     */
    private int directions = 0;

    /**
     * The latest quote timestamp
     */
    private long timestamp;

    /**
     * Net change
     */
    private int netChange;

    /**
     * Net change percent
     */
    private int netChangePercent;

    /**
     * The exchange
     */
    private String exchange = "";

    /**
     * Days open
     */
    private int open;

    /**
     * Yearly high
     */
    private int yearHigh;

    /**
     * Yearly low
     */
    private int yearLow;

    /**
     * Potential profit or loss of the given instrument
     */
    private int fpl;

    /**
     * The total amount of shares traded
     */
    private int totalVolume;

    /**
     * Required means to open position
     */
    private int margin;

    /**
     * The price for one-pip
     */
    private int pipPL;

    /**
     * List of prices for the minichart
     */
    private IntListTO minichartData = IntListTO.EMPTY;

    public InstrumentTO getInstrument() {
        return instrument;
    }
    
    public void setInstrument(InstrumentTO instrument) {
        checkReadOnly();
        // Null is rejected to keep the field non-null for setReadOnly, which dereferences it
        // directly.
        if (instrument == null) throw new NullPointerException();
        this.instrument = instrument;
    }

    /**
     * @return  the bid quote
     */
    public int getBid() {
        return bid;
    }

    /**
     * @param bid  the bid quote
     */
    public void setBid(int bid) {
        checkReadOnly();
        this.bid = bid;
    }

    public int getAsk() {
        return ask;
    }

    public void setAsk(int ask) {
        checkReadOnly();
        this.ask = ask;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        checkReadOnly();
        this.last = last;
    }

    /**
     * @return  the bits directions, see field doc for details
     */
    public int getDirections() {
        return directions;
    }

    /**
     * @return  the bid quote direction
     */
    public int getBidDirection() {
        // Shifts the bid pair down to bits 0-1 and masks with 0x3 to drop the ask and last bits;
        // for example, directions 27 (binary 011011) gives 27 >> 4 = 1.
        return (directions >> 4) & 0x3;
    }

    /**
     * @return  the ask quote direction 
     */
    public int getAskDirection() {
        // With directions 27, 27 >> 2 = 6 (binary 110), and 6 & 0x3 = 2, so the bid bits above are
        // masked off.
        return (directions >> 2) & 0x3;
    }

    /**
     * @return  the last quote direction
     */
    public int getLastDirection() {
        // With directions 27, 27 & 0x3 = 3.
        return directions & 0x3;
    }

    /**
     * @param bidDirection   the bid quote direction
     * @param askDirection   the ask quote direction 
     * @param lastDirection  the last quote direction
     */
    public void setDirections(int bidDirection, int askDirection, int lastDirection) {
        checkReadOnly();
        // Packs by addition, so each direction must lie in 0..3 to stay inside its two bits. Bid
        // 1, ask 2, last 3 gives 16 + 8 + 3 = 27. A last direction of 4 with ask 2 gives 16 + 8 +
        // 4 = 28, which reads back as ask 3, last 0.
        this.directions = (bidDirection << 4) + (askDirection << 2) + lastDirection;
    }

    
    /**
     * @return  the latest quote timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp  the latest quote timestamp
     */
    public void setTimestamp(long timestamp) {
        checkReadOnly();
        this.timestamp = timestamp;
    }

    public int getNetChange() {
        return netChange;
    }

    public void setNetChange(int netChange) {
        checkReadOnly();
        this.netChange = netChange;
    }

    public int getNetChangePercent() {
        return netChangePercent;
    }

    public void setNetChangePercent(int netChangePercent) {
        checkReadOnly();
        this.netChangePercent = netChangePercent;
    }

    /**
     * @return the exchange code
     */
    public String getExchange() {
        return exchange;
    }

    /**
     * @param exchange the exchange code 
     */
    public void setExchange(String exchange) {
        checkReadOnly();
        // No null check here, unlike setInstrument and setMiniChart; equals and hashCode compare
        // and hash exchange in a null-aware way.
        this.exchange = exchange;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        checkReadOnly();
        this.open = open;
    }

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        checkReadOnly();
        this.close = close;
    }

    public int getDailyHigh() {
        return dailyHigh;
    }

    public void setDailyHigh(int dailyHigh) {
        checkReadOnly();
        this.dailyHigh = dailyHigh;
    }

    public int getDailyLow() {
        return dailyLow;
    }

    public void setDailyLow(int dailyLow) {
        checkReadOnly();
        this.dailyLow = dailyLow;
    }

    public int getYearHigh() {
        return yearHigh;
    }

    public void setYearHigh(int yearHigh) {
        checkReadOnly();
        this.yearHigh = yearHigh;
    }

    public int getYearLow() {
        return yearLow;
    }

    public void setYearLow(int yearLow) {
        checkReadOnly();
        this.yearLow = yearLow;
    }

    public int getFpl() {
        return fpl;
    }

    public void setFpl(int fpl) {
        checkReadOnly();
        this.fpl = fpl;
    }

    public int getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(int totalVolume) {
        checkReadOnly();
        this.totalVolume = totalVolume;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        checkReadOnly();
        this.margin = margin;
    }

    public int getPipPL() {
        return pipPL;
    }

    public void setPipPL(int pipPL) {
        checkReadOnly();
        this.pipPL = pipPL;
    }

    public int getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(int avgPrice) {
        checkReadOnly();
        this.avgPrice = avgPrice;
    }

    public IntListTO getMiniChart() {
        return minichartData;
    }
    
    public void setMiniChart(IntListTO miniChart) {
        checkReadOnly();
        // Null is rejected because setReadOnly, equals and hashCode call methods on minichartData
        // without a null check.
        if (miniChart == null) throw new NullPointerException();
        this.minichartData = miniChart;
    }

    /**
     * The held list can be the shared IntListTO.EMPTY, or one shared with a copy made by copySelf.
     * So the field is replaced by the result of minichartData.change(), and that same list is
     * returned to the caller.
     */
    public IntListTO changeMiniChart() {
        checkReadOnly();
        return minichartData = (IntListTO) minichartData.change();
    }

    public boolean equals(Object o) {
        // checkIncomplete runs before any comparison, including the identity shortcut, and
        // hashCode does the same.
        checkIncomplete();
        if (this == o) return true;
        // Requires the exact same runtime class, not just an instanceof match.
        if (o == null || getClass() != o.getClass()) return false;

        QuoteTO quote = (QuoteTO) o;

        if (ask != quote.ask) return false;
        if (avgPrice != quote.avgPrice) return false;
        if (bid != quote.bid) return false;
        if (close != quote.close) return false;
        if (dailyHigh != quote.dailyHigh) return false;
        if (dailyLow != quote.dailyLow) return false;
        if (directions != quote.directions) return false;
        if (fpl != quote.fpl) return false;
        if (last != quote.last) return false;
        if (netChange != quote.netChange) return false;
        if (netChangePercent != quote.netChangePercent) return false;
        if (open != quote.open) return false;
        if (pipPL != quote.pipPL) return false;
        if (timestamp != quote.timestamp) return false;
        if (totalVolume != quote.totalVolume) return false;
        if (margin != quote.margin) return false;
        if (yearHigh != quote.yearHigh) return false;
        if (yearLow != quote.yearLow) return false;
        // exchange can hold null because setExchange accepts it, hence the null-aware comparison;
        // instrument gets the same treatment.
        if (exchange != null ? !exchange.equals(quote.exchange) : quote.exchange != null) return false;
        if (instrument != null ? !instrument.equals(quote.instrument) : quote.instrument != null) return false;
        if (!minichartData.equals(quote.minichartData)) return false;

        return true;
    }

    public int hashCode() {
        checkIncomplete();
        // Folds the same 21 fields that equals compares, multiplying by 31 at each step, so equal
        // quotes yield equal hashes.
        int result = instrument != null ? instrument.hashCode() : 0;
        result = 31 * result + bid;
        result = 31 * result + ask;
        result = 31 * result + last;
        result = 31 * result + directions;
        // Folds the 64-bit timestamp into an int by XORing its high 32 bits onto its low 32 bits
        // before the usual 31-step fold.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + netChange;
        result = 31 * result + netChangePercent;
        result = 31 * result + (exchange != null ? exchange.hashCode() : 0);
        result = 31 * result + open;
        result = 31 * result + close;
        result = 31 * result + dailyHigh;
        result = 31 * result + dailyLow;
        result = 31 * result + yearHigh;
        result = 31 * result + yearLow;
        result = 31 * result + fpl;
        result = 31 * result + totalVolume;
        result = 31 * result + margin;
        result = 31 * result + pipPL;
        result = 31 * result + avgPrice;
        result = 31 * result + minichartData.hashCode();
        return result;
    }

    public String toString() {
        // Only bid, ask and last are formatted through Decimal.toString; the other price fields
        // print as raw ints. The instrument's own text leads the output, and the output ends with
        // a newline.
        return new StringBuffer()
        .append(instrument).append("{")
        .append("bid=").append(Decimal.toString(bid)).append(",")
        .append("ask=").append(Decimal.toString(ask)).append(",")
        .append("last=").append(Decimal.toString(last)).append(", ")
        .append("directions=").append(directions).append(", ")
        .append("netChange=").append(netChange).append(", ")
        .append("netChangePercent=").append(netChangePercent).append(", ")
        .append("exchange=").append(exchange).append(", ")
        .append("open=").append(open).append(", ")
        .append("close=").append(close).append(", ")
        .append("dailyHigh=").append(dailyHigh).append(", ")
        .append("dailyLow=").append(dailyLow).append(", ")
        .append("yearHigh=").append(yearHigh).append(", ")
        .append("yearLow=").append(yearLow).append(", ")
        .append("fpl=").append(fpl).append(", ")
        .append("totalVolume=").append(totalVolume).append(", ")
        .append("margin=").append(margin).append(", ")
        .append("pipPL=").append(pipPL).append(", ")
        .append("avgPrice=").append(avgPrice).append(", ")
        .append("minichartData=").append(ToStringHelper.intListToString(minichartData))
        .append("}\n").toString();
    }


    public boolean setReadOnly() {
        // When the superclass call returns true, the nested instrument and minichart list are also
        // passed setReadOnly, which extends it to the objects returned by getInstrument and
        // getMiniChart; the same boolean goes back to the caller.
        if (super.setReadOnly()) {
            instrument.setReadOnly();
            minichartData.setReadOnly();
            return true;
        }
        return false;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }


    protected void diffImpl(DiffableObject obj) {
        // obj is cast without a check, so it must be a QuoteTO. Each of the 21 fields is replaced
        // by Util.diff of its own value and rhs's value, and the result is stored in this object.
        QuoteTO rhs = (QuoteTO) obj;
        instrument = (InstrumentTO) Util.diff(instrument, rhs.instrument);
        bid = Util.diff(bid, rhs.bid);
        ask = Util.diff(ask, rhs.ask);
        last = Util.diff(last, rhs.last);
        directions = Util.diff(directions, rhs.directions);
        timestamp = Util.diff(timestamp, rhs.timestamp);
        netChange = Util.diff(netChange, rhs.netChange);
        netChangePercent = Util.diff(netChangePercent, rhs.netChangePercent);
        exchange = (String) Util.diff(exchange, rhs.exchange);
        open = Util.diff(open, rhs.open);
        close = Util.diff(close, rhs.close);
        dailyHigh = Util.diff(dailyHigh, rhs.dailyHigh);
        dailyLow = Util.diff(dailyLow, rhs.dailyLow);
        yearLow = Util.diff(yearLow, rhs.yearLow);
        yearHigh = Util.diff(yearHigh, rhs.yearHigh);
        fpl = Util.diff(fpl, rhs.fpl);
        totalVolume = Util.diff(totalVolume, rhs.totalVolume);
        margin = Util.diff(margin, rhs.margin);
        pipPL = Util.diff(pipPL, rhs.pipPL);
        avgPrice = Util.diff(avgPrice, rhs.avgPrice);
        minichartData = (IntListTO) Util.diff(minichartData, rhs.minichartData);
    }

    protected void patchImpl(DiffableObject obj) {
        // Mirrors diffImpl field by field with Util.patch. A field added to this class needs a
        // matching entry here, in diffImpl, equals, hashCode, copySelf, readSelf and writeSelf.
        QuoteTO rhs = (QuoteTO) obj;
        instrument = (InstrumentTO) Util.patch(instrument, rhs.instrument);
        bid = Util.patch(bid, rhs.bid);
        ask = Util.patch(ask, rhs.ask);
        last = Util.patch(last, rhs.last);
        directions = Util.patch(directions, rhs.directions);
        timestamp = Util.patch(timestamp, rhs.timestamp);
        netChange = Util.patch(netChange, rhs.netChange);
        netChangePercent = Util.patch(netChangePercent, rhs.netChangePercent);
        exchange = (String) Util.patch(exchange, rhs.exchange);
        open = Util.patch(open, rhs.open);
        close = Util.patch(close, rhs.close);
        dailyHigh = Util.patch(dailyHigh, rhs.dailyHigh);
        dailyLow = Util.patch(dailyLow, rhs.dailyLow);
        yearLow = Util.patch(yearLow, rhs.yearLow);
        yearHigh = Util.patch(yearHigh, rhs.yearHigh);
        fpl = Util.patch(fpl, rhs.fpl);
        totalVolume = Util.patch(totalVolume, rhs.totalVolume);
        margin = Util.patch(margin, rhs.margin);
        pipPL = Util.patch(pipPL, rhs.pipPL);
        avgPrice = Util.patch(avgPrice, rhs.avgPrice);
        minichartData = (IntListTO) Util.patch(minichartData, rhs.minichartData);
    }

    protected Object cloneInternal() {
        // Builds a fresh QuoteTO and fills it through copySelf, so the clone holds the same
        // instrument and minichart list objects as this quote.
        QuoteTO obj = new QuoteTO();
        copySelf(obj);
        return obj;
    }

    protected void copySelf(QuoteTO obj) {
        // Superclass state is copied first, then every field; instrument and minichartData are
        // assigned by reference, not duplicated.
        super.copySelf(obj);
        obj.instrument = instrument;
        obj.bid = bid;
        obj.ask = ask;
        obj.last = last;
        obj.directions = directions;
        obj.timestamp = timestamp;
        obj.netChange = netChange;
        obj.netChangePercent = netChangePercent;
        obj.exchange = exchange;
        obj.open = open;
        obj.close = close;
        obj.dailyHigh = dailyHigh;
        obj.dailyLow = dailyLow;
        obj.yearHigh = yearHigh;
        obj.yearLow = yearLow;
        obj.fpl = fpl;
        obj.totalVolume = totalVolume;
        obj.margin = margin;
        obj.pipPL = pipPL;
        obj.avgPrice = avgPrice;
        obj.minichartData = minichartData;
    }

    public void readSelf(CustomInputStream in) throws IOException {
        // After the superclass state, fields are read in alphabetical order of their names. This
        // order and every version threshold must match writeSelf exactly, or each later field is
        // read from the wrong bytes.
        int protocolVersion = in.getProtocolVersion();
        super.readSelf(in);
        ask = in.readCompactInt();
        // Most fields need version 10. The seven ungated ones (ask, bid, directions, instrument,
        // last, pipPL, yearLow) are read at any version; a field whose gate fails is not read and
        // keeps its current value.
        if (protocolVersion >= 10) {
            avgPrice = in.readCompactInt();
        }
        bid = in.readCompactInt();
        if (protocolVersion >= 10) {
            close = in.readCompactInt();
        }
        if (protocolVersion >= 10) {
            dailyHigh = in.readCompactInt();
        }
        if (protocolVersion >= 10) {
            dailyLow = in.readCompactInt();
        }
        directions = in.readCompactInt();
        if (protocolVersion >= 10) {
            exchange = in.readString();
        }
        if (protocolVersion >= 10) {
            fpl = in.readCompactInt();
        }
        // The cast is unchecked, so the stream must deliver an InstrumentTO at this position.
        instrument = (InstrumentTO) in.readCustomSerializable();
        last = in.readCompactInt();
        // margin needs version 12, so at version 11 it is skipped and keeps its current value.
        if (protocolVersion >= 12) {
            margin = in.readCompactInt();
        }
        // minichartData needs version 34; below that, a freshly built quote keeps IntListTO.EMPTY.
        if (protocolVersion >= 34) {
            minichartData = (IntListTO) in.readCustomSerializable();
        }
        if (protocolVersion >= 10) {
            netChange = in.readCompactInt();
        }
        if (protocolVersion >= 10) {
            netChangePercent = in.readCompactInt();
        }
        if (protocolVersion >= 10) {
            open = in.readCompactInt();
        }
        pipPL = in.readCompactInt();
        if (protocolVersion >= 10) {
            timestamp = in.readCompactLong();
        }
        if (protocolVersion >= 10) {
            totalVolume = in.readCompactInt();
        }
        if (protocolVersion >= 10) {
            yearHigh = in.readCompactInt();
        }
        yearLow = in.readCompactInt();
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        // Writes the exact sequence readSelf expects for the same protocol version. Fields above
        // the stream's version are not sent at all, so at version 9 only the seven ungated fields
        // follow the superclass state.
        int protocolVersion = out.getProtocolVersion();
        super.writeSelf(out);
        out.writeCompactInt(ask);
        if (protocolVersion >= 10) {
            out.writeCompactInt(avgPrice);
        }
        out.writeCompactInt(bid);
        if (protocolVersion >= 10) {
            out.writeCompactInt(close);
        }
        if (protocolVersion >= 10) {
            out.writeCompactInt(dailyHigh);
        }
        if (protocolVersion >= 10) {
            out.writeCompactInt(dailyLow);
        }
        out.writeCompactInt(directions);
        if (protocolVersion >= 10) {
            out.writeString(exchange);
        }
        if (protocolVersion >= 10) {
            out.writeCompactInt(fpl);
        }
        out.writeCustomSerializable(instrument);
        out.writeCompactInt(last);
        if (protocolVersion >= 12) {
            out.writeCompactInt(margin);
        }
        if (protocolVersion >= 34) {
            // Written only from version 34, matching the gate in readSelf.
            out.writeCustomSerializable(minichartData);
        }
        if (protocolVersion >= 10) {
            out.writeCompactInt(netChange);
        }
        if (protocolVersion >= 10) {
            out.writeCompactInt(netChangePercent);
        }
        if (protocolVersion >= 10) {
            out.writeCompactInt(open);
        }
        out.writeCompactInt(pipPL);
        if (protocolVersion >= 10) {
            out.writeCompactLong(timestamp);
        }
        if (protocolVersion >= 10) {
            out.writeCompactInt(totalVolume);
        }
        if (protocolVersion >= 10) {
            out.writeCompactInt(yearHigh);
        }
        out.writeCompactInt(yearLow);
    }

}
