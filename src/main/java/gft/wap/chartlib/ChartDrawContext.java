/*
 * Holds mutable per-chart drawing settings that callers set before drawing and read while drawing.
 * Plain flags and sizes live in fields with defaults, while each color getter reads through the
 * ChartMetrics held here at the moment of the call. Because those color getters call into
 * chartMetrics directly, setChartMetrics must run before any of them, or they throw
 * NullPointerException.
 */
package gft.wap.chartlib;

/**
 * It's a configuration of chart drawing
 */
public class ChartDrawContext {

    /**
     * Starts null and is the only source for the labels, red, green, grid, background,
     * labels-background and axis colors returned below; nothing here copies those colors, so
     * replacing the metrics changes every later color read.
     */
    private ChartMetrics chartMetrics = null;

    public ChartMetrics getChartMetrics() {
        return chartMetrics;
    }

    public void setChartMetrics(ChartMetrics chartMetrics) {
        this.chartMetrics = chartMetrics;
    }

    /**
     * Defaults to 0 because the constructor does not set it. ChartMetrics also declares
     * getCandleWidth and getSpikeOffset, but this class never reads them, so this field and
     * spikeOffset hold only what their setters store.
     */
    private int candleWidth;

    private boolean extendIndexForPriceStudy = false;

    private boolean isForexPrice = false;


    private int labelsOffset = 0;

    private boolean isPrice = false;

    private boolean isLabelsOnLeft = false;
    private boolean isTruncateTimeLabels = false;
    /**
     * Plain stored value with a default of 0; nothing in this class derives it or checks it
     * against any series size.
     */
    private int lastVirtuallyIndex = 0;

    public int getLastVirtuallyIndex() {
        return lastVirtuallyIndex;
    }

    public void setLastVirtuallyIndex(int lastVirtuallyIndex) {
        this.lastVirtuallyIndex = lastVirtuallyIndex;
    }

    private int spikeOffset = 0;

    /**
     * The two precisions are stored separately, both default to 0, and this class neither links
     * them nor checks their range.
     */
    private int pointPrecision = 0;
    private int instrumentPrecision = 0;

    private boolean isHorizontalLinesEnabled = true;

    private int maxTimeLabelWidth;

    /**
     * Setting maxTimeLabelWidth to 0 here matches the Java default for an int field, so the stored
     * width is 0 until setMaxTimeLabelWidth is called.
     */
    public ChartDrawContext() {
        maxTimeLabelWidth = 0;
    }

    public int getCandleWidth() {
        return candleWidth;
    }

    public int getPointPrecision() {
        return pointPrecision;
    }

    public void setPointPrecision(int pointPrecision) {
        this.pointPrecision = pointPrecision;
    }

    public int getInstrumentPrecision() {
        return instrumentPrecision;
    }

    public void setInstrumentPrecision(int instrumentPrecision) {
        this.instrumentPrecision = instrumentPrecision;
    }

    public int getLabelsColor() {
        return chartMetrics.getLabelsColor();
    }

    public void setCandleWidth(int candleWidth) {
        this.candleWidth = candleWidth;
    }

    public boolean isExtendIndexForPriceStudy() {
        return extendIndexForPriceStudy;
    }

    public void setExtendIndexForPriceStudy(boolean extendIndexForPriceStudy) {
        this.extendIndexForPriceStudy = extendIndexForPriceStudy;
    }

    /**
     * These color getters are protected, so code outside the package sees only the labels,
     * background and axis colors that are public.
     */
    protected int getRedColor() {
        return chartMetrics.getRedColor();
    }

    protected int getGreenColor() {
        return chartMetrics.getGreenColor();
    }

    protected int getGridColor() {
        return chartMetrics.getGridColor();
    }

    public boolean isForexPrice() {
        return isForexPrice;
    }

    public void setForexPrice(boolean forexPrice) {
        isForexPrice = forexPrice;
    }

    public int getLabelsOffset() {
        return labelsOffset;
    }

    public void setLabelsOffset(int labelsOffset) {
        this.labelsOffset = labelsOffset;
    }

    public boolean isPrice() {
        return isPrice;
    }

    public void setPrice(boolean price) {
        isPrice = price;
    }

    public boolean isLabelsOnLeft() {
        return isLabelsOnLeft;
    }

    public void setLabelsOnLeft(boolean labelsOnLeft) {
        isLabelsOnLeft = labelsOnLeft;
    }

    public int getSpikeOffset() {
        return spikeOffset;
    }

    public void setSpikeOffset(int spikeOffset) {
        this.spikeOffset = spikeOffset;
    }


    public int getColorBackground() {
        return chartMetrics.getBackGroundColor();
    }

    protected int getColorLabelsBackground() {
        return chartMetrics.getLabelsBackgroundColor();
    }

    public int getColorAxis() {
        return chartMetrics.getAxisColor();
    }

    public boolean isTruncateTimeLabels() {
        return isTruncateTimeLabels;
    }

    public void setTruncateTimeLabels(boolean truncateTimeLabels) {
        isTruncateTimeLabels = truncateTimeLabels;
    }

    public boolean isHorizontalLinesEnabled() {
        return isHorizontalLinesEnabled;
    }

    public void setHorizontalLinesEnabled(boolean horizontalLinesEnabled) {
        isHorizontalLinesEnabled = horizontalLinesEnabled;
    }

    public int getMaxTimeLabelWidth() {
        return maxTimeLabelWidth;
    }

    public void setMaxTimeLabelWidth(int maxLabelWidth) {
        this.maxTimeLabelWidth = maxLabelWidth;
    }

}
