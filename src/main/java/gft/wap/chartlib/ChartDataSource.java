package gft.wap.chartlib;

/**
 * Interface representing the time series data which
 * the chart component will read values from in order to draw them
 */
public interface ChartDataSource
{
    /**
     * Values returned by getLastDirection(). The sign carries the direction: UP is positive, DOWN
     * is negative and NONE is zero.
     */
    public static final int DIRECTION_NONE = 0;
    /**
     * ChartModelContext reads every series getter and every study plot with the same index, from
     * firstIndex to lastIndex inclusive. NaN close values and NaN study values are skipped when
     * ranges are computed.
     */
    public static final int DIRECTION_DOWN = -1;
    public static final int DIRECTION_UP = 1;

    /**
     * the range of this chart data source
     *
     * @return range - the range of this data source
     */
    public ChartlibRangeEnum getRange();

    /**
     * the aggregation period of this data source
     *
     * @return the aggregation period
     */
    public ChartlibAggregationPeriodEnum getAggregationPeriod();

    /**
     * the number of values contained in this time series
     *
     * @return the number of values in this time series
     */
    public int size();

    /**
     * the high value at <em>index</em>
     *
     * @param index - the index of the value
     * @return the high value at <em>index</em>
     */
    public double getHigh(int index);

    /**
     * the low value at <em>index</em>
     *
     * @param index - the index of the value
     * @return the low value at <em>index</em>
     */
    public double getLow(int index);

    /**
     * the close value at <em>index</em>
     *
     * @param index - the index of the value
     * @return the close value at <em>index</em>
     */
    public double getClose(int index);

    /**
     * the open value at <em>index</em>
     *
     * @param index - the index of the value
     * @return the open value at <em>index</em>
     */
    public double getOpen(int index);

    /**
     * the volume value at <em>index</em>
     *
     * @param index - the index of the value
     * @return the volume value at <em>index</em>
     */
    public double getVolume(int index);

    /**
     * returns the price represented by this object.
     * the price is the close price of the last time series value
     *
     * @return the price
     */
    public double getLast();

    /**
     * the timestamp at <em>index</em> represented as seconds since January 1, 1970, 00:00:00 GMT
     *
     * @param index - the index of the timestamp
     * @return the timestamp at <em>index</em>
     */
    public int getTimestamp(int index);

    /**
     * direction on the near of the current point
     * @return <strong>DIRECTION_UP</strong> or <strong>DIRECTION_DOWN</strong> or <strong>DIRECTION_NONE</strong>
     */
    public int getLastDirection();

    /**
     * return <strong>null</strong> if data is load successfully, or error string otherwise
     * @return <strong>null</strong> or error string
     */
    public String getError();

    /**
     * returns study object of this object.
     * @return instance of ChartStudyData interface with study plots.
     */
    public ChartStudyData getStudy();

    /**
     * the number of price studies in this time series
     *
     * @return the number of price studies in this time series
     */
    public int getPriceStudyCount();

    /**
     * the volume study at index
     *
     * @param index - the index of the study
     * @return volume study at index
     */
    public ChartStudyData getVolumeStudyWithIndex(int index);

     /**
     * the number of volume studies in this time series
     *
     * @return the number of volume studies in this time series
     */
    public int getVolumeStudyCount();

    /**
     * the price study at index
     *
     * @param index - the index of the study
     * @return price study at index
     */
    public ChartStudyData getPriceStudyWithIndex(int index);

    /**
     * the number of bottom studies
     *
     * @return the number of bottom studies
     */
    public int getBottomStudyCount();

    /**
     * the bottom study with index
     *
     * @param index - the index of the study
     * @return bottom study at index
     */
    public ChartStudyData getBottomStudyWithIndex(int index);


}
