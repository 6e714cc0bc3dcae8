/*
 * Acts as a chart data source with no bars. Its size is zero, and every per-bar getter throws
 * ArrayIndexOutOfBoundsException for any index. Study counts are zero and the indexed study
 * getters return null. The fixed range DAY1, the period DAY, a NaN last price and an empty error
 * string give callers usable values without data, and the shared INSTANCE can be reused instead of
 * creating new objects.
 */
package gft.wap.chartlib;

public class EmptySource implements ChartDataSource {
    public static final EmptySource INSTANCE = new EmptySource();
    private FakeChartStudyData study = new FakeChartStudyData();

    public int size() {
        return 0;
    }

    public ChartlibRangeEnum getRange() {
        return ChartlibRangeEnum.DAY1;
    }

    /**
     * Returns the same placeholder study on every call, and that study reports itself empty.
     */
    public ChartStudyData getStudy() {
        return study;
    }

    public double getOpen(int index) {
        throw new ArrayIndexOutOfBoundsException();
    }

    public double getHigh(int index) {
        throw new ArrayIndexOutOfBoundsException();
    }

    public double getLow(int index) {
        throw new ArrayIndexOutOfBoundsException();
    }

    public double getClose(int index) {
        throw new ArrayIndexOutOfBoundsException();
    }

    public double getVolume(int index) {
        throw new ArrayIndexOutOfBoundsException();
    }

    public int getTimestamp(int index) {
        throw new ArrayIndexOutOfBoundsException();
    }

    public ChartlibAggregationPeriodEnum getAggregationPeriod() {
        return ChartlibAggregationPeriodEnum.DAY;
    }

    public int getPriceStudyCount() {
        return 0;
    }

    public ChartStudyData getPriceStudyWithIndex(int index) {
        return null;
    }

    public int getVolumeStudyCount() {
        return 0;
    }

    public ChartStudyData getVolumeStudyWithIndex(int index) {
        return null;
    }

    public int getBottomStudyCount() {
        return 0;  
    }

    public ChartStudyData getBottomStudyWithIndex(int index) {
        return null;
    }

    public int getLastDirection() {
        return 0;
    }

    /**
     * NaN, so any arithmetic with it stays NaN and any comparison with it is false.
     */
    public double getLast() {
        return Double.NaN;
    }

    public String getError() {
        return "";
    }
}
