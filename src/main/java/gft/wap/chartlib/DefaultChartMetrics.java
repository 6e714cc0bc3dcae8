/*
 * Supplies default chart drawing metrics, mostly colors taken from constants visible through
 * ChartMetrics, and keeps one process-wide ChartMetrics that callers fetch with getInstance and
 * can replace with setInstance.
 */
package gft.wap.chartlib;

public class DefaultChartMetrics implements ChartMetrics {
    private static ChartMetrics INSTANCE = null;

    public int getCandleWidth() {
        return 7;
    }

    /**
     * With the candle width of 7, integer division gives 7 / 2 - 1 = 2.
     */
    public int getSpikeOffset() {
        return getCandleWidth() / 2 - 1;
    }

    public int getGreenColor() {
        return GREEN_COLOR;
    }

    public int getRedColor() {
        return RED_COLOR;
    }

    public int getGridColor() {
        return GRID_COLOR;
    }

    public int getLabelsColor() {
        return LABELS_COLOR;
    }

    public int getLabelsBackgroundColor() {
        return LABELS_BACKGROUND_COLOR;
    }

    public int getBackGroundColor() {
        return BACKGROUND_COLOR;
    }

    public int getAxisColor() {
        return AXIS_COLOR;
    }

    public int getColorAxisFont() {
        return 0x000000;
    }

    /**
     * Creates the default lazily on the first call, unless setInstance has already stored one.
     */
    public synchronized static ChartMetrics getInstance() {
        if (INSTANCE == null)
            INSTANCE = new DefaultChartMetrics();
        return INSTANCE;
    }

    /**
     * Null is rejected with NullPointerException, leaving the current instance in place.
     */
    public static void setInstance(ChartMetrics instance) {
        if (instance == null)
            throw new NullPointerException();
        INSTANCE = instance;
    }
}
