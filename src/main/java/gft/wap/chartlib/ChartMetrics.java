package gft.wap.chartlib;

public interface ChartMetrics {
    /*
* Chart metrics
*/
    public static final int AXIS_COLOR = 0x736D55;
    /**
     * The default colors use only the low 24 bits (0xRRGGBB). The top byte is zero.
     */
    public static final int BACKGROUND_COLOR = 0xFFFFFF;
    public static final int GREEN_COLOR = 0x178C00;
    public static final int RED_COLOR = 0xE50000;
    public static final int LABELS_BACKGROUND_COLOR = 0x202020;
    public static final int GRID_COLOR = 0xD4D1C8;
    public static final int LABELS_COLOR = 0x000000;
    /*
     * Chart types
     */
    public static final int TYPE_LINE = 2;
    public static final int TYPE_BAR = 0;
    public static final int TYPE_CANDLE = 1;
    public static final int TYPE_AREA = 3;

    int getAxisColor();

    int getBackGroundColor();

    int getGreenColor();

    int getRedColor();

    int getGridColor();

    int getLabelsColor();

    int getColorAxisFont();

    int getCandleWidth();

    int getSpikeOffset();

    int getLabelsBackgroundColor();
}
