/*
 * Defines a fixed, serializable set of chart time ranges, each made of a count, a unit code and a
 * default aggregation period. Every constructor call adds the new instance to a name map and to
 * the ordered VALUES list, which lets valueOf and readResolve find ranges by name. Equality and
 * hashing use only the name. Deserialization replaces the copy it reads with the registered
 * instance of the same name.
 */
package gft.wap.chartlib;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Type-safe enumeration pattern implementation of the chart range.
 */
public class ChartlibRangeEnum implements Serializable {
    /**
     * Unit codes stored in each range next to its count; DAY5, for example, pairs count 5 with
     * UNIT_DAY, while TODAY and YTD each use count 1 with their own unit.
     */
    public static final int UNIT_UNDEFINED = 0;
    public static final int UNIT_TODAY = 1;
    public static final int UNIT_DAY = 2;
    public static final int UNIT_MONTH = 3;
    public static final int UNIT_YTD = 4;
    public static final int UNIT_YEAR = 5;

    // Static part

    private static final Hashtable MAP_BY_NAME = new Hashtable();
    /**
     * Every constructed range in creation order, so for the constants below it runs from TODAY to
     * YEAR20.
     */
    public static final Vector VALUES = new Vector();

    /**
     * These constants must stay below MAP_BY_NAME and VALUES, because static initializers run top
     * to bottom and each constructor call writes into both collections, which would otherwise
     * still be null.
     */
    public static final ChartlibRangeEnum TODAY = new ChartlibRangeEnum("TODAY", 1, UNIT_TODAY, ChartlibAggregationPeriodEnum.MIN1);
    public static final ChartlibRangeEnum DAY1 = new ChartlibRangeEnum("DAY1", 1, UNIT_DAY, ChartlibAggregationPeriodEnum.MIN5);
    public static final ChartlibRangeEnum DAY2 = new ChartlibRangeEnum("DAY2", 2, UNIT_DAY, ChartlibAggregationPeriodEnum.MIN15);
    public static final ChartlibRangeEnum DAY3 = new ChartlibRangeEnum("DAY3", 3, UNIT_DAY, ChartlibAggregationPeriodEnum.MIN15);
    public static final ChartlibRangeEnum DAY4 = new ChartlibRangeEnum("DAY4", 4, UNIT_DAY, ChartlibAggregationPeriodEnum.MIN30);
    public static final ChartlibRangeEnum DAY5 = new ChartlibRangeEnum("DAY5", 5, UNIT_DAY, ChartlibAggregationPeriodEnum.HOUR1);
    public static final ChartlibRangeEnum DAY10 = new ChartlibRangeEnum("DAY10", 10, UNIT_DAY, ChartlibAggregationPeriodEnum.HOUR1);
    public static final ChartlibRangeEnum DAY15 = new ChartlibRangeEnum("DAY15", 15, UNIT_DAY, ChartlibAggregationPeriodEnum.HOUR1);
    public static final ChartlibRangeEnum DAY20 = new ChartlibRangeEnum("DAY20", 20, UNIT_DAY, ChartlibAggregationPeriodEnum.HOUR4);
    public static final ChartlibRangeEnum MONTH1 = new ChartlibRangeEnum("MONTH1", 1, UNIT_MONTH, ChartlibAggregationPeriodEnum.DAY);
    public static final ChartlibRangeEnum MONTH3 = new ChartlibRangeEnum("MONTH3", 3, UNIT_MONTH, ChartlibAggregationPeriodEnum.DAY);
    public static final ChartlibRangeEnum MONTH6 = new ChartlibRangeEnum("MONTH6", 6, UNIT_MONTH, ChartlibAggregationPeriodEnum.DAY);
    public static final ChartlibRangeEnum MONTH9 = new ChartlibRangeEnum("MONTH9", 9, UNIT_MONTH, ChartlibAggregationPeriodEnum.DAY);
    public static final ChartlibRangeEnum YTD = new ChartlibRangeEnum("YTD", 1, UNIT_YTD, ChartlibAggregationPeriodEnum.DAY);
    public static final ChartlibRangeEnum YEAR1 = new ChartlibRangeEnum("YEAR1", 1, UNIT_YEAR, ChartlibAggregationPeriodEnum.DAY);
    public static final ChartlibRangeEnum YEAR2 = new ChartlibRangeEnum("YEAR2", 2, UNIT_YEAR, ChartlibAggregationPeriodEnum.DAY);
    public static final ChartlibRangeEnum YEAR3 = new ChartlibRangeEnum("YEAR3", 3, UNIT_YEAR, ChartlibAggregationPeriodEnum.WEEK);
    public static final ChartlibRangeEnum YEAR4 = new ChartlibRangeEnum("YEAR4", 4, UNIT_YEAR, ChartlibAggregationPeriodEnum.WEEK);
    public static final ChartlibRangeEnum YEAR5 = new ChartlibRangeEnum("YEAR5", 5, UNIT_YEAR, ChartlibAggregationPeriodEnum.WEEK);
    public static final ChartlibRangeEnum YEAR10 = new ChartlibRangeEnum("YEAR10", 10, UNIT_YEAR, ChartlibAggregationPeriodEnum.MONTH);
    public static final ChartlibRangeEnum YEAR15 = new ChartlibRangeEnum("YEAR15", 15, UNIT_YEAR, ChartlibAggregationPeriodEnum.MONTH);
    public static final ChartlibRangeEnum YEAR20 = new ChartlibRangeEnum("YEAR20", 20, UNIT_YEAR, ChartlibAggregationPeriodEnum.MONTH);

    private String name;

    private int count;

    private int unit;

    /**
     * Aggregation period offered with this range, e.g. MIN15 for DAY2 and WEEK for YEAR3.
     */
    private ChartlibAggregationPeriodEnum default_period;

    /**
     * Public, so any caller that builds a range also registers it under n; a null name makes
     * Hashtable.put throw NullPointerException after the fields are set.
     */
    public ChartlibRangeEnum(String n, int cnt, int u, ChartlibAggregationPeriodEnum _default_period) {
        name = n;
        count = cnt;
        unit = u;
        default_period = _default_period;
        MAP_BY_NAME.put(n, this);
        VALUES.addElement(this);
    }

    public String name() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getUnit() {
        return unit;
    }

    public ChartlibAggregationPeriodEnum getDefaultPeriod() {
        return default_period;
    }

    /**
     * Looks a range up by its exact name, such as "MONTH3"; an unknown name throws
     * IllegalArgumentException carrying that name, and a null name fails in the Hashtable lookup
     * with NullPointerException.
     */
    public static ChartlibRangeEnum valueOf(String name) {
        ChartlibRangeEnum result = (ChartlibRangeEnum)MAP_BY_NAME.get(name);
        if (result == null) {
            throw new IllegalArgumentException(name);
        }
        return result;
    }

    /**
     * Java serialization calls this after reading an instance. Returning the registered range of
     * the same name keeps one shared instance per name, and a name with no registered range aborts
     * the read with InvalidObjectException.
     */
    Object readResolve() throws ObjectStreamException {
        ChartlibRangeEnum result = (ChartlibRangeEnum)MAP_BY_NAME.get(name);
        if (result == null) {
            throw new InvalidObjectException("Unknown ChartlibRangeEnum: " + name);
        }
        return result;
    }

    /**
     * Uses the name to match equals; a null name hashes to 0.
     */
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Two ranges are equal when their names match, whatever their count, unit or period; an
     * instance whose name is null equals nothing, not even itself.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ChartlibRangeEnum) {
            String other_name = ((ChartlibRangeEnum)obj).name();
            return other_name != null && other_name.equals(name);
        } else
            return false;
    }

    /**
     * For DAY2 this gives "ChartlibRangeEnum(DAY2, count=2, unit=2)".
     */
    public String toString() {
        return "ChartlibRangeEnum(" + name + ", count=" + count + ", unit=" + unit + ")";
    }
}
