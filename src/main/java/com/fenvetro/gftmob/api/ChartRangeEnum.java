/*
 * Defines named chart time ranges, each pairing a count with a unit code and a default aggregation
 * period. The constructor registers each constant in a name table and in the ordered VALUES list,
 * and valueOf and readResolve map names back to those registered instances. Building these
 * constants first initialises ChartAggregationPeriodEnum, because each one refers to one of its
 * constants. Equality and hashing go by name only, while readSelf and writeSelf move all four
 * fields over the custom stream.
 */
package com.fenvetro.gftmob.api;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Range of chart timeframe.
 */
public class ChartRangeEnum
	implements
		Serializable,
		com.fenvetro.mobtr.api.CustomSerializable
{/**
     * Unit is undefined.
     */
    public static final int UNIT_UNDEFINED = 0;

    /**
     * Unit is "TODAY".
     */
    public static final int UNIT_TODAY = 1;

    /**
     * Unit is DAYS.
     */
    public static final int UNIT_DAY = 2;

    /**
     * Unit is MONTHS.
     */
    public static final int UNIT_MONTH = 3;

    /**
     * Unit is "YTD".
     */
    public static final int UNIT_YTD = 4;

    /**
     * Unit is YEARS.
     */
    public static final int UNIT_YEAR = 5;

    /**
     * Must stay above the constants, because the constructor stores into it during static
     * initialisation, which runs in declaration order.
     */
    private static final Hashtable MAP_BY_NAME = new Hashtable();

    public static final Vector VALUES = new Vector();

    /**
     * TODAY pairs count 1 with UNIT_TODAY (1) and defaults to one-minute bars (60 seconds).
     */
    public static final ChartRangeEnum TODAY = new ChartRangeEnum("TODAY", 1, UNIT_TODAY, ChartAggregationPeriodEnum.MIN1);

    /**
     * Day ranges get longer default bars as the count grows: DAY1 uses MIN5 (300 seconds), DAY4
     * uses MIN30 (1,800 seconds) and DAY20 uses HOUR4 (14,400 seconds).
     */
    public static final ChartRangeEnum DAY1 = new ChartRangeEnum("DAY1", 1, UNIT_DAY, ChartAggregationPeriodEnum.MIN5);

    public static final ChartRangeEnum DAY2 = new ChartRangeEnum("DAY2", 2, UNIT_DAY, ChartAggregationPeriodEnum.MIN15);

    public static final ChartRangeEnum DAY3 = new ChartRangeEnum("DAY3", 3, UNIT_DAY, ChartAggregationPeriodEnum.MIN15);

    public static final ChartRangeEnum DAY4 = new ChartRangeEnum("DAY4", 4, UNIT_DAY, ChartAggregationPeriodEnum.MIN30);

    public static final ChartRangeEnum DAY5 = new ChartRangeEnum("DAY5", 5, UNIT_DAY, ChartAggregationPeriodEnum.HOUR1);

    public static final ChartRangeEnum DAY10 = new ChartRangeEnum("DAY10", 10, UNIT_DAY, ChartAggregationPeriodEnum.HOUR1);

    public static final ChartRangeEnum DAY15 = new ChartRangeEnum("DAY15", 15, UNIT_DAY, ChartAggregationPeriodEnum.HOUR1);

    public static final ChartRangeEnum DAY20 = new ChartRangeEnum("DAY20", 20, UNIT_DAY, ChartAggregationPeriodEnum.HOUR4);

    /**
     * Month ranges, YTD, YEAR1 and YEAR2 default to DAY bars (86,400 seconds). YEAR3 to YEAR5 use
     * WEEK and YEAR10 to YEAR20 use MONTH.
     */
    public static final ChartRangeEnum MONTH1 = new ChartRangeEnum("MONTH1", 1, UNIT_MONTH, ChartAggregationPeriodEnum.DAY);

    public static final ChartRangeEnum MONTH3 = new ChartRangeEnum("MONTH3", 3, UNIT_MONTH, ChartAggregationPeriodEnum.DAY);

    public static final ChartRangeEnum MONTH6 = new ChartRangeEnum("MONTH6", 6, UNIT_MONTH, ChartAggregationPeriodEnum.DAY);

    public static final ChartRangeEnum MONTH9 = new ChartRangeEnum("MONTH9", 9, UNIT_MONTH, ChartAggregationPeriodEnum.DAY);

    public static final ChartRangeEnum YTD = new ChartRangeEnum("YTD", 1, UNIT_YTD, ChartAggregationPeriodEnum.DAY);

    public static final ChartRangeEnum YEAR1 = new ChartRangeEnum("YEAR1", 1, UNIT_YEAR, ChartAggregationPeriodEnum.DAY);

    public static final ChartRangeEnum YEAR2 = new ChartRangeEnum("YEAR2", 2, UNIT_YEAR, ChartAggregationPeriodEnum.DAY);

    public static final ChartRangeEnum YEAR3 = new ChartRangeEnum("YEAR3", 3, UNIT_YEAR, ChartAggregationPeriodEnum.WEEK);

    public static final ChartRangeEnum YEAR4 = new ChartRangeEnum("YEAR4", 4, UNIT_YEAR, ChartAggregationPeriodEnum.WEEK);

    public static final ChartRangeEnum YEAR5 = new ChartRangeEnum("YEAR5", 5, UNIT_YEAR, ChartAggregationPeriodEnum.WEEK);

    public static final ChartRangeEnum YEAR10 = new ChartRangeEnum("YEAR10", 10, UNIT_YEAR, ChartAggregationPeriodEnum.MONTH);

    public static final ChartRangeEnum YEAR15 = new ChartRangeEnum("YEAR15", 15, UNIT_YEAR, ChartAggregationPeriodEnum.MONTH);

    public static final ChartRangeEnum YEAR20 = new ChartRangeEnum("YEAR20", 20, UNIT_YEAR, ChartAggregationPeriodEnum.MONTH);

    private String name;

    private int count;

    private int unit;

    /**
     * Holds one of the ChartAggregationPeriodEnum constants; readSelf restores it through
     * readCustomSerializable.
     */
    private ChartAggregationPeriodEnum default_period;

    public String name() { return name; }
    /**
     * @return number of units (days/months/years) in the chart range
     */
    public int getCount() { return count; }

    /**
     * @return one of the chart range unit constants (TODAY/DAY/MONTH/YTD/YEAR)
     */
    public int getUnit() { return unit; }

    /**
     * @return default aggregation period for the chart
     */
    public ChartAggregationPeriodEnum getDefaultPeriod() { return default_period; }

    /**
     * Exact-name lookup in the registry. An unknown name throws IllegalArgumentException carrying
     * that name.
     */
    public static ChartRangeEnum valueOf(String s) {
        ChartRangeEnum result = (ChartRangeEnum)MAP_BY_NAME.get(s);
        if (result == null)
            throw new IllegalArgumentException(s);
        return result;
    }

    /**
     * Java serialization calls this to replace the freshly read copy with the registered constant
     * of the same name. An unregistered name fails with InvalidObjectException.
     */
    Object readResolve() throws ObjectStreamException {
        ChartRangeEnum result = (ChartRangeEnum)MAP_BY_NAME.get(name);
        if (result == null)
            throw new InvalidObjectException("Unknown ChartRangeEnum: " + name);
        return result;
    }

    /**
     * Hashes on the name only, matching equals; a null name hashes to 0.
     */
    public int hashCode() {
        return name!=null ? name.hashCode() : 0;
    }

    /**
     * Only the names are compared, so count, unit and default period play no part; a null name on
     * the argument's side gives false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ChartRangeEnum) {
            String that = ((ChartRangeEnum)obj).name();
            return that!=null && that.equals(name);
        }
        return false;
    }

    public String toString() {
        return "ChartRangeEnum(" + name + ", " + "count=" + count + "unit=" + unit + ")";
    }

    /**
     * The constructor is public, so every instance built here is registered; a repeated name
     * replaces the earlier map entry, but both instances stay in VALUES.
     */
    public ChartRangeEnum(String name, int count, int unit, ChartAggregationPeriodEnum default_period) {
        this.name = name;
        this.count = count;
        this.unit = unit;
        this.default_period = default_period;
        MAP_BY_NAME.put(name, this);
        VALUES.addElement(this);
    }

    /******************************************
     *********** Serialization ****************
     ******************************************/
   /*
    *  Custom serialization support.
    */

    public ChartRangeEnum() {
    }

    /**
     * Reads count, default period, name and unit in exactly the order writeSelf writes them. A
     * protocol version below 11 is refused before any field is read.
     */
    public void readSelf(com.fenvetro.mobtr.api.CustomInputStream in) throws IOException {
        int protocol_version = in.getProtocolVersion();
        if (protocol_version < 11)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol_version);
        count = in.readCompactInt();
        default_period = (ChartAggregationPeriodEnum)in.readCustomSerializable();
        name = in.readString();
        unit = in.readCompactInt();
    }
    
    /**
     * This field order defines the stream layout that readSelf mirrors, so a change here needs the
     * same change there.
     */
    public void writeSelf(com.fenvetro.mobtr.api.CustomOutputStream out) throws IOException {
        int protocol_version = out.getProtocolVersion();
        if (protocol_version < 11)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol_version);
        out.writeCompactInt(count);
        out.writeCustomSerializable(default_period);
        out.writeString(name);
        out.writeCompactInt(unit);
    }
}
