package gft.wap.chartlib;

public class DefaultChartMetrics implements ChartMetrics {
    private static ChartMetrics INSTANCE = null;

    public int getCandleWidth() {
        return 7;
    }

    public int getSpikeOffset() {
        // Integer division: with width 7 this gives 7 / 2 - 1 = 2.
        return getCandleWidth() / 2 - 1;
    }

    public int getGreenColor() {
        return 0x178C00;
    }

    public int getRedColor() {
        return 0xE50000;
    }

    public int getGridColor() {
        return 0xd4d1c8;
    }

    public int getLabelsColor() {
        return 0x000000;
    }

    public int getLabelsBackgroundColor() {
        return 0x202020;
    }

    public int getBackGroundColor() {
        return 0xffffff;
    }

    public int getAxisColor() {
        return 0x736D55;
    }

    public int getColorAxisFont() {
        return 0x000000;
    }

    /**
     * Created lazily on first call unless setInstance has already supplied one.
     */
    public synchronized static ChartMetrics getInstance() {
        if (INSTANCE == null)
            INSTANCE = new DefaultChartMetrics();
        return INSTANCE;
    }

    /**
     * Null is rejected, so a replacement stays in place and is never overwritten by a fresh
     * default.
     */
    public static void setInstance(ChartMetrics instance) {
        if (instance == null)
            throw new NullPointerException();
        INSTANCE = instance;
    }
}
