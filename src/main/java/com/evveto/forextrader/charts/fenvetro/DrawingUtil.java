/*
 * Converts between a chart x coordinate and a candle timestamp. Candles are candleWidth apart
 * starting at x 0, and positions past the last candle are extrapolated by the last interval.
 */
package com.evveto.forextrader.charts.fenvetro;

import gft.wap.chartlib.ChartDataSource;

public class DrawingUtil {

    /**
     * Timestamps must be ascending. With zero or one candle the result is 0, and a time before the
     * first candle maps to index 0.
     */
    public static int getXByTimestamp(ChartDataSource series, int candleWidth, int timestamp) {
        int index = 0;
        int first = 0;
        int last = series.size();
        if (last > 1) {
            int lastTimestamp = series.getTimestamp(last - 1);
            if (timestamp > lastTimestamp) {
                // Past the last candle the index is extrapolated by the last interval. With last
                // times 100 and 160, size 5 and target 280, the index is 4 + 120/60 = 6. Equal
                // last two timestamps make the divisor zero.
                index = last - 1 + (timestamp - lastTimestamp)
                        / (lastTimestamp - series.getTimestamp(last - 2));
            } else {
                // Binary search keeps first at the last candle whose timestamp is at or below the
                // target.
                while (last - first > 1) {
                    index = (first + last) / 2;
                    if (timestamp >= series.getTimestamp(index)) {
                        first = index;
                    } else {
                        last = index;
                    }
                }
                index = first;
            }
        }
        return index * candleWidth;
    }

    /**
     * Integer division truncates toward zero, so x from -candleWidth+1 to -1 still gives index 0.
     * A candleWidth of 0 throws ArithmeticException.
     */
    public static int getTimestampByX(ChartDataSource series, int candleWidth, int x) {
        int result = 0;
        int index = x / candleWidth;
        if (index < 0) {
            result = series.getTimestamp(0);
        } else {
            int size = series.size();
            // With last times 100 and 160 and size 5, index 6 gives 60 * 2 + 160 = 280. With fewer
            // than two candles the result stays 0.
            if (index >= size) {
                if (size >= 2) {
                    int last = series.getTimestamp(size - 1);
                    int diff = last - series.getTimestamp(size - 2);
                    result = (diff * (index - size + 1)) + last;
                }
            } else {
                result = series.getTimestamp(index);
            }
        }
        return result;
    }

}
