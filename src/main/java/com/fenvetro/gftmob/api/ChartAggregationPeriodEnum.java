/*
 * Defines a fixed set of chart bar lengths, each a named instance holding its duration in seconds.
 * Each constructor call registers the new instance in a name lookup table and appends it to the
 * public VALUES list, so the order of the constant declarations fixes the order of VALUES. valueOf
 * and Java serialization's readResolve map a name back to the registered instance. readSelf and
 * writeSelf carry the name and the seconds over the custom stream, and equality and hashing use
 * the name alone.
 */
package com.fenvetro.gftmob.api;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Aggregation periods for the chart request.
 */
public class ChartAggregationPeriodEnum
	implements
		Serializable,
		com.fenvetro.mobtr.api.CustomSerializable
{
    /**
     * Seconds per unit; a month is a fixed 30 days, so MONTH holds 30*86,400 = 2,592,000 seconds
     * and WEEK holds 604,800.
     */
    private static final int MINUTE_LENGTH = 60;
    private static final int HOUR_LENGTH = 60 * 60;
    private static final int DAY_LENGTH = 24 * 60 * 60;
    private static final int WEEK_LENGTH = 7 * 24 * 60 * 60;
    private static final int MONTH_LENGTH = 30 * 24 * 60 * 60;

    /**
     * Both registries must be declared above the constants, because static fields are initialised
     * in text order and the constructor writes into them; declared lower, they would still be null
     * while the constants are built.
     */
    private static final Hashtable MAP_BY_NAME = new Hashtable();
    public static final Vector VALUES = new Vector();

    /**
     * Minute periods are multiples of 60 seconds; for example, MIN55 holds 55*60 = 3,300.
     */
    public static final ChartAggregationPeriodEnum MIN1 = new ChartAggregationPeriodEnum("MIN1", MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN2 = new ChartAggregationPeriodEnum("MIN2", 2 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN3 = new ChartAggregationPeriodEnum("MIN3", 3 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN4 = new ChartAggregationPeriodEnum("MIN4", 4 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN5 = new ChartAggregationPeriodEnum("MIN5", 5 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN10 = new ChartAggregationPeriodEnum("MIN10", 10 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN15 = new ChartAggregationPeriodEnum("MIN15", 15 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN20 = new ChartAggregationPeriodEnum("MIN20", 20 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN25 = new ChartAggregationPeriodEnum("MIN25", 25 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN30 = new ChartAggregationPeriodEnum("MIN30", 30 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN35 = new ChartAggregationPeriodEnum("MIN35", 35 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN40 = new ChartAggregationPeriodEnum("MIN40", 40 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN45 = new ChartAggregationPeriodEnum("MIN45", 45 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN50 = new ChartAggregationPeriodEnum("MIN50", 50 * MINUTE_LENGTH);

    public static final ChartAggregationPeriodEnum MIN55 = new ChartAggregationPeriodEnum("MIN55", 55 * MINUTE_LENGTH);

    /**
     * One hour (a duration of 60 minutes).
     */
    public static final ChartAggregationPeriodEnum HOUR1 = new ChartAggregationPeriodEnum("HOUR1", 1 * HOUR_LENGTH);

    /**
     * Two hours (a duration of 120 minutes).
     */
    public static final ChartAggregationPeriodEnum HOUR2 = new ChartAggregationPeriodEnum("HOUR2", 2 * HOUR_LENGTH);

    /**
     * Four hours (a duration of 240 minutes).
     */
    public static final ChartAggregationPeriodEnum HOUR4 = new ChartAggregationPeriodEnum("HOUR4", 4 * HOUR_LENGTH);

    /**
     * Eight hours (a duration of 480 minutes).
     */
    public static final ChartAggregationPeriodEnum HOUR8 = new ChartAggregationPeriodEnum("HOUR8", 8 * HOUR_LENGTH);

    /**
     * DAY is 86,400 seconds.
     */
    public static final ChartAggregationPeriodEnum DAY = new ChartAggregationPeriodEnum("DAY", DAY_LENGTH);

    public static final ChartAggregationPeriodEnum WEEK = new ChartAggregationPeriodEnum("WEEK", WEEK_LENGTH);

    public static final ChartAggregationPeriodEnum MONTH = new ChartAggregationPeriodEnum("MONTH", MONTH_LENGTH);

    private String name;
    private int value;

    public String name() { return name; }

    /**
     * Returns chart period duration in seconds
     * @return chart period duration in seconds
     */
    public int getValue() { return value; }

    /**
     * Looks up a registered constant by its exact name. An unknown name such as "MIN7" throws
     * IllegalArgumentException carrying that name instead of returning null.
     */
    public static ChartAggregationPeriodEnum valueOf(String s) {
        ChartAggregationPeriodEnum result = (ChartAggregationPeriodEnum)MAP_BY_NAME.get(s);
        if (result == null)
            throw new IllegalArgumentException(s);
        return result;
    }

    /**
     * Java serialization calls this after reading an instance. It swaps the fresh copy for the
     * registered constant with the same name, so comparisons by identity keep working, and it
     * rejects a name missing from the table.
     */
    Object readResolve() throws ObjectStreamException {
        ChartAggregationPeriodEnum result = (ChartAggregationPeriodEnum)MAP_BY_NAME.get(name);
        if (result == null)
            throw new InvalidObjectException("Unknown ChartAggregationPeriodEnum: " + name);
        return result;
    }

    /**
     * Hashes on the name alone to stay consistent with equals; a null name hashes to 0.
     */
    public int hashCode() {
        return name!=null ? name.hashCode() : 0;
    }

    /**
     * Two instances are equal when their names match, whatever their values, so a copy read
     * through readSelf equals the constant of the same name; a null name on the argument's side
     * gives false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ChartAggregationPeriodEnum) {
            String that = ((ChartAggregationPeriodEnum)obj).name();
            return that!=null && that.equals(name);
        }
        return false;
    }

    public String toString() {
        return "AggregationPeriod(" + name + ", " + "value=" + value + ")";
    }

    /**
     * The constructor is public, so any new instance joins the registry; a repeated name replaces
     * the earlier map entry, but both instances stay in VALUES.
     */
    public ChartAggregationPeriodEnum(String name, int value) {
        this.name = name;
        this.value = value;
        MAP_BY_NAME.put(name, this);
        VALUES.addElement(this);
    }

    /******************************************
     *********** Serialization ****************
     ******************************************/
   /*
    *  Custom serialization support.
    */

    public ChartAggregationPeriodEnum() {
    }

    /**
     * Reads the name and then the seconds, in the order writeSelf emits them. A protocol version
     * below 11 is refused with InvalidObjectException before anything is read, and the filled
     * instance is not added to the registry.
     */
    public void readSelf(com.fenvetro.mobtr.api.CustomInputStream in) throws IOException {
        int protocol_version = in.getProtocolVersion();
        if (protocol_version < 11)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol_version);
        name = in.readString();
        value = in.readCompactInt();
    }
    
    /**
     * Writing the name before the value defines the stream layout, so changing this order requires
     * the same change in readSelf.
     */
    public void writeSelf(com.fenvetro.mobtr.api.CustomOutputStream out) throws IOException {
        int protocol_version = out.getProtocolVersion();
        if (protocol_version < 11)
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + protocol_version);
        out.writeString(name);
        out.writeCompactInt(value);
    }
}
