package gft.wap.chartlib;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Enumeration of supported aggregation periods. supported values are :<br/>
 * Intraday Aggregation Periods: <br/>
 * <em>MIN1</em> : One minute interval <br/>
 * <em>MIN2</em> : Two minute interval <br/>
 * <em>MIN3</em> : Three minute interval <br/>
 * <em>MIN4</em> : Four minute interval <br/>
 * <em>MIN5</em> : Five minute interval <br/>
 * <em>MIN10</em> : Ten minute interval <br/>
 * <em>MIN15</em> : Fifteen minute interval <br/>
 * <em>MIN20</em> : Twenty minute interval <br/>
 * <em>MIN25</em> : Twenty five minute interval <br/>
 * <em>MIN30</em> : Thirty minute interval <br/>
 * <em>MIN35</em> : Thirty five minute interval <br/>
 * <em>MIN40</em> : Fourty minute interval <br/>
 * <em>MIN45</em> : Fourty five minute interval <br/>
 * <em>MIN50</em> : Fifty minute interval <br/>
 * <em>MIN55</em> : Fifty five minute interval <br/>
 * <em>HOUR1</em> : One hour interval <br/>
 * <em>HOUR2</em> : Two hours interval <br/>
 * <em>HOUR4</em> : Four hours interval <br/>
 * <em>HOUR8</em> : Eight hours interval <br/>
 * <br/>
 * Historical Aggregation Periods:<br/>
 * <em>DAY</em> : One day interval <br/>
 * <em>WEEK</em> : One week interval <br/>
 * <em>MONTH</em> : One month interval <br/>
 */
public class ChartlibAggregationPeriodEnum implements Serializable{

    /**
     * Lengths are in seconds, matching the timestamps from ChartDataSource.getTimestamp. A month
     * is a fixed length here, not a calendar month.
     */
    private static final int MONTH_LENGTH = 2592000; // 30 days in seconds
    private static final int WEEK_LENGTH = 604800; // 7 days in seconds
    private static final int DAY_LENGTH = 86400; // 24 hours in seconds
    private static final int HOUR_LENGTH = 3600; // 60 min in seconds
    private static final int MINUTE_LENGTH = 60;

    /**
     * MAP_BY_NAME and VALUES must stay declared above the constants. Static initializers run in
     * textual order, and the constructor writes into both, so moving them below would throw
     * NullPointerException during class initialization.
     */
    private static final Hashtable MAP_BY_NAME = new Hashtable();
    public static final Vector VALUES = new Vector();

    /**
     * Each value is a length in seconds, for example MIN5 = 300 and HOUR4 = 14400.
     */
    public static final ChartlibAggregationPeriodEnum MIN1 = new ChartlibAggregationPeriodEnum("MIN1", MINUTE_LENGTH);
    public static final ChartlibAggregationPeriodEnum MIN2 = new ChartlibAggregationPeriodEnum("MIN2", MINUTE_LENGTH*2);
    public static final ChartlibAggregationPeriodEnum MIN3 = new ChartlibAggregationPeriodEnum("MIN3", MINUTE_LENGTH*3);
    public static final ChartlibAggregationPeriodEnum MIN4 = new ChartlibAggregationPeriodEnum("MIN4", MINUTE_LENGTH*4);
    public static final ChartlibAggregationPeriodEnum MIN5 = new ChartlibAggregationPeriodEnum("MIN5", MINUTE_LENGTH*5);
    public static final ChartlibAggregationPeriodEnum MIN10 = new ChartlibAggregationPeriodEnum("MIN10", MINUTE_LENGTH*10);
    public static final ChartlibAggregationPeriodEnum MIN15 = new ChartlibAggregationPeriodEnum("MIN15", MINUTE_LENGTH*15);
    public static final ChartlibAggregationPeriodEnum MIN20 = new ChartlibAggregationPeriodEnum("MIN20", MINUTE_LENGTH*20);
    public static final ChartlibAggregationPeriodEnum MIN25 = new ChartlibAggregationPeriodEnum("MIN25", MINUTE_LENGTH*25);
    public static final ChartlibAggregationPeriodEnum MIN30 = new ChartlibAggregationPeriodEnum("MIN30", MINUTE_LENGTH*30);
    public static final ChartlibAggregationPeriodEnum MIN35 = new ChartlibAggregationPeriodEnum("MIN35", MINUTE_LENGTH*35);
    public static final ChartlibAggregationPeriodEnum MIN40 = new ChartlibAggregationPeriodEnum("MIN40", MINUTE_LENGTH*40);
    public static final ChartlibAggregationPeriodEnum MIN45 = new ChartlibAggregationPeriodEnum("MIN45", MINUTE_LENGTH*45);
    public static final ChartlibAggregationPeriodEnum MIN50 = new ChartlibAggregationPeriodEnum("MIN50", MINUTE_LENGTH*50);
    public static final ChartlibAggregationPeriodEnum MIN55 = new ChartlibAggregationPeriodEnum("MIN55", MINUTE_LENGTH*55);

    public static final ChartlibAggregationPeriodEnum HOUR1 = new ChartlibAggregationPeriodEnum("HOUR1", HOUR_LENGTH);
    public static final ChartlibAggregationPeriodEnum HOUR2 = new ChartlibAggregationPeriodEnum("HOUR2", HOUR_LENGTH*2);
    public static final ChartlibAggregationPeriodEnum HOUR4 = new ChartlibAggregationPeriodEnum("HOUR4", HOUR_LENGTH*4);
    public static final ChartlibAggregationPeriodEnum HOUR8 = new ChartlibAggregationPeriodEnum("HOUR8", HOUR_LENGTH*8);

    public static final ChartlibAggregationPeriodEnum DAY = new ChartlibAggregationPeriodEnum("DAY", DAY_LENGTH);
    public static final ChartlibAggregationPeriodEnum WEEK = new ChartlibAggregationPeriodEnum("WEEK", WEEK_LENGTH);
    public static final ChartlibAggregationPeriodEnum MONTH = new ChartlibAggregationPeriodEnum("MONTH", MONTH_LENGTH);


    private String name;
    private int value;

    /**
     * Every construction registers itself. Reusing an existing name replaces that entry for
     * valueOf but adds a second element to VALUES. A null name makes Hashtable.put throw
     * NullPointerException.
     */
    public ChartlibAggregationPeriodEnum(String name, int value) {
        this.name = name;
        this.value = value;
        MAP_BY_NAME.put(name, this);
        VALUES.addElement(this);
    }

    public String name() {
        return name;
    }

    public int getValue() { return value; }

    /**
     * An unknown name throws IllegalArgumentException. A null name throws NullPointerException
     * from Hashtable.get.
     */
    public static ChartlibAggregationPeriodEnum valueOf(String name) {
        ChartlibAggregationPeriodEnum result = (ChartlibAggregationPeriodEnum) MAP_BY_NAME.get(name);

        if(result == null) {
            throw new IllegalArgumentException(name);
        }

        return result;
    }

    /**
     * Consistent with equals: both use only the name.
     */
    public int hashCode() {
        return((name != null) ? name.hashCode() : 0);
    }

    /**
     * Matching is by name only, and value is ignored. Deserialization does not run the
     * constructor, so a deserialized instance is a distinct, unregistered object. Compare
     * instances with equals, not ==.
     */
    public boolean equals(Object obj) {
        if(obj instanceof ChartlibAggregationPeriodEnum) {
            String other_name = ((ChartlibAggregationPeriodEnum)obj).name();

            return (other_name != null) ? other_name.equals(name) : false;
        }

        return false;
    }

    /**
     * Example: MIN5 prints as AggregationPeriod(MIN5, value=300).
     */
    public String toString() {
        return "AggregationPeriod(" + name + ", value=" + value + ")";
    }

}
