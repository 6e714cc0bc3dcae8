package gft.wap.chartlib;

import android.content.Context;
import android.graphics.RectF;

import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.charts.CursorView;
import com.evveto.forextrader.charts.fenvetro.StudyPlotTOAdapter;
import com.evveto.forextrader.general.Utils;

import java.util.Vector;

/**
 * Represents a starting-point class for drawing the chart
 * 
 * 
 */
public class ChartCore {
    
    /**
     * This string is appended to labels shortened to fit the available width.
     */
    private static final String DOTS = "...";

    /**
     * draw linear price data
     * @param model the model to draw
     * @param graphics the graphics
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param drawContext the draw context
     * @param gridHeight the grid height
     * @param squeeze the squees factor
     */
    public static void drawLinearPriceData(ChartModelContext model, ChartGraphics graphics, int startX, int startY,
            ChartDrawContext drawContext, int gridHeight, int squeeze) {

        // Every exit path must undo this translation with the opposite call.
        graphics.translate(startX, startY);

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();

        ChartDataSource dataSource = model.dataSource();

        // This is the offset of a candle's centre within its slot, using integer division.
        // Example: width 9 gives 4, and width 8 gives 3.
        int gridHalfCandleWidth = (drawContext.getCandleWidth() - 1) / 2;
        double prevValue;
        // At index 0 there is no earlier close, so close 0 becomes the anchor and drawing starts
        // at index 1. Otherwise the close just before the window anchors the first segment, so the
        // line enters from the left edge.
        if (firstIndex == 0) {
            prevValue = dataSource.getClose(0);
            firstIndex++;
        } else {
            prevValue = dataSource.getClose(firstIndex - 1);
        }

        // If the anchor close is NaN nothing is drawn, and the translation must be undone before
        // returning.
        if (Double.isNaN(prevValue)) {
            graphics.translate(-startX, -startY);
            return;
        }

        ValueRange priceValueRange = model.getPriceRange();

        // The previous point sits one slot to the left of the first drawn index.
        int prevPoint_X = (firstIndex - 1) * drawContext.getCandleWidth() + gridHalfCandleWidth;
        int prevPoint_Y = priceValueRange.getYbyPrice(prevValue, gridHeight);

        int nextPoint_X = firstIndex * drawContext.getCandleWidth() + gridHalfCandleWidth;
        int nextPoint_Y;

        double nextValue;
        // squeeze must be at least 1, or the index never advances. X advances by candleWidth *
        // squeeze per step, so point i stays at slot i.
        for (int i = firstIndex; i <= lastIndex; i += squeeze) {

            nextValue = dataSource.getClose(i);
            // A NaN close advances X but keeps the previous point. The next valid close is then
            // joined directly to the last valid one, bridging the gap.
            if (Double.isNaN(nextValue)) {
                nextPoint_X += drawContext.getCandleWidth() * squeeze;
                continue;
            }

            nextPoint_Y = priceValueRange.getYbyPrice(nextValue, gridHeight);

            // The colour compares against the previous drawn close, and an equal close counts as
            // rising.
            if (prevValue <= nextValue) {
                graphics.setColor(drawContext.getGreenColor());
            } else {
                graphics.setColor(drawContext.getRedColor());
            }

            graphics.drawLine(nextPoint_X, nextPoint_Y, prevPoint_X, prevPoint_Y);

            prevPoint_X = nextPoint_X;
            prevPoint_Y = nextPoint_Y;
            prevValue = nextValue;

            nextPoint_X += drawContext.getCandleWidth() * squeeze;
        }

        graphics.translate(-startX, -startY);
    }

    /**
     * Gap between neighbouring candles: 0 px up to width 3, 1 px up to width 6, and 2 px above
     * that.
     */
    private static int getCandleGap(int candleWidth) {
        int gap = 0;
        if (candleWidth <= 3) {
            gap = 0;
        } else if (candleWidth <= 6) {
            gap = 1;
        } else {
            gap = 2;
        }
        return gap;
    }

    private static int getCandleSpikeWidth() {
        return 1;
    }

    /**
     * Gets the width of the left part of the candle
     * @param candleWidth the width of the candle
     * @return the width of the left part of the candle
     */    
    public static int getCandleLeftWidth(int candleWidth) {
        // Width remaining after the gap and the 1 px spike, halved for the left side. Example:
        // width 9 gives (9 - 2 - 1) / 2 = 3. Width 0 makes this -1 and throws, so candleWidth must
        // be at least 1.
        int leftWidth = (candleWidth - getCandleGap(candleWidth) - getCandleSpikeWidth());
        if (leftWidth < 0) {
            throw new IllegalStateException();
        }
        leftWidth /= 2;
        return leftWidth;
    }

    private static int getCandleRightWidth(int candleWidth) {
        // The right side takes whatever the left did not, so left + spike + right + gap equals the
        // full width. Example: width 10 gives left 3, spike 1, right 4, gap 2.
        int candleRightWidth = candleWidth - getCandleGap(candleWidth) - getCandleSpikeWidth()
                - getCandleLeftWidth(candleWidth);
        return candleRightWidth;
    }

    /**
     * returns the Open price data for the specified X position
     * @param x the position
     * @param model the model which holds the data
     * @param drawContext the draw context
     * @return the Open price data
     */
    public static Double getOpenPriceByX(int x, ChartModelContext model, ChartDrawContext drawContext) {
        // Slot i covers [i * width, (i + 1) * width) in the same translated coordinates used for
        // drawing. An x outside the visible slots returns NaN. The Close, Low and High variants
        // below differ only in the field they read.
        int candleWidth = drawContext.getCandleWidth();

        ChartDataSource dataSource = model.dataSource();

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();
        int currentX = 0;
        int nextX = 0;
        Double value = Double.NaN;
        currentX = candleWidth * firstIndex;
        for (int i = firstIndex; i <= lastIndex; i++) {
            nextX = currentX + candleWidth;
            if (x >= currentX && x < nextX) {
                value = dataSource.getOpen(i);
                break;
            }
            currentX = nextX;
        }

        return value;
    }

    /**
     * returns the Close price data for the specified X position
     * @param x the position
     * @param model the model which holds the data
     * @param drawContext the draw context
     * @return the Close price data
     */    
    public static Double getClosePriceByX(int x, ChartModelContext model, ChartDrawContext drawContext) {
        int candleWidth = drawContext.getCandleWidth();

        ChartDataSource dataSource = model.dataSource();

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();
        int currentX = 0;
        int nextX = 0;
        Double value = Double.NaN;
        currentX = candleWidth * firstIndex;
        for (int i = firstIndex; i <= lastIndex; i++) {
            nextX = currentX + candleWidth;
            if (x >= currentX && x < nextX) {
                value = dataSource.getClose(i);
                break;
            }
            currentX = nextX;
        }

        return value;
    }

    /**
     * returns the Low price data for the specified X position
     * @param x the position
     * @param model the model which holds the data
     * @param drawContext the draw context
     * @return the Low price data
     */    
    public static Double getLowPriceByX(int x, ChartModelContext model, ChartDrawContext drawContext) {
        int candleWidth = drawContext.getCandleWidth();

        ChartDataSource dataSource = model.dataSource();

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();
        int currentX = 0;
        int nextX = 0;
        Double value = Double.NaN;
        currentX = candleWidth * firstIndex;
        for (int i = firstIndex; i <= lastIndex; i++) {
            nextX = currentX + candleWidth;
            if (x >= currentX && x < nextX) {
                value = dataSource.getLow(i);
                break;
            }
            currentX = nextX;
        }

        return value;
    }

    /**
     * returns the High price data for the specified X position
     * @param x the position
     * @param model the model which holds the data
     * @param drawContext the draw context
     * @return the High price data
     */    
    public static Double getHighPriceByX(int x, ChartModelContext model, ChartDrawContext drawContext) {
        int candleWidth = drawContext.getCandleWidth();

        ChartDataSource dataSource = model.dataSource();

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();
        int currentX = 0;
        int nextX = 0;
        Double value = Double.NaN;
        currentX = candleWidth * firstIndex;
        for (int i = firstIndex; i <= lastIndex; i++) {
            nextX = currentX + candleWidth;
            if (x >= currentX && x < nextX) {
                value = dataSource.getHigh(i);
                break;
            }
            currentX = nextX;
        }

        return value;
    }

    /**
     * returns the timestamp for the specified X position
     * @param x the position
     * @param model the model which holds the data
     * @param drawContext the draw context
     * @return the timestamp
     */    
    public static long getTimestampByX(int x, ChartModelContext model, ChartDrawContext drawContext) {
        int candleWidth = drawContext.getCandleWidth();

        ChartDataSource dataSource = model.dataSource();

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();
        int currentX = 0;
        int nextX = 0;
        // -1 means x lies outside the visible slots. A hit returns the source timestamp multiplied
        // by 1000.
        long value = -1;
        currentX = candleWidth * firstIndex;
        for (int i = firstIndex; i <= lastIndex; i++) {
            nextX = currentX + candleWidth;
            if (x >= currentX && x < nextX) {
                value = dataSource.getTimestamp(i) * 1000l;
                break;
            }
            currentX = nextX;
        }

        return value;
    }

    /**
     * returns average value of (Hi + Lo) / 2 for a position X
     * @param x the position
     * @param model the model which holds the data
     * @param drawContext the draw context
     * @param gridHeight the grid height
     * @return the data value
     */    
    public static int getMiddlePointByX(int x, ChartModelContext model, ChartDrawContext drawContext, int gridHeight) {
        int candleWidth = drawContext.getCandleWidth();

        ChartDataSource dataSource = model.dataSource();

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();
        int currentX = 0;
        int nextX = 0;
        // -1 means no slot matched. The result is the mean of the high and low Y positions,
        // truncated. Example: Ys 40 and 75 give 57.
        int point_Y = -1;
        ValueRange valueRange = model.getPriceRange();
        double h_value;
        double l_value;
        int h_point_Y;
        int l_point_Y;
        currentX = candleWidth * firstIndex;
        for (int i = firstIndex; i <= lastIndex; i++) {
            nextX = currentX + candleWidth;
            if (x >= currentX && x < nextX) {
                h_value = dataSource.getHigh(i);
                l_value = dataSource.getLow(i);
                if (!Double.isNaN(h_value) && !Double.isNaN(l_value)) {
                    h_point_Y = valueRange.getYbyPrice(h_value, gridHeight);
                    l_point_Y = valueRange.getYbyPrice(l_value, gridHeight);
                    point_Y = (h_point_Y + l_point_Y) / 2;
                    break;
                }
            } else {
                currentX = nextX;
            }
        }

        return point_Y;
    }
    /**
     * draw candle price data chart
     * @param model the model which holds the data
     * @param graphics the graphics
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param drawContext the draw context
     * @param gridHeight the grid height
     */
    public static void drawCandlePriceData(ChartModelContext model, ChartGraphics graphics, int startX, int startY,
            ChartDrawContext drawContext, int gridHeight) {
        graphics.translate(startX, startY);

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();

        int candleWidth = drawContext.getCandleWidth();

        ChartDataSource dataSource = model.dataSource();

        int candleLeftWidth = getCandleLeftWidth(candleWidth);
        int candleRightWidth = getCandleRightWidth(candleWidth);

        ValueRange priceValueRange = model.getPriceRange();

        // nextPoint_X is the spike column, which is the slot start plus the left width.
        int nextPoint_X = firstIndex * candleWidth + candleLeftWidth;

        double currentClose;
        double currentOpen;
        double currentHigh;
        double currentLow;

        int currentClosePoint_Y;
        int currentOpenPoint_Y;
        int currentHighPoint_Y;
        int currentLowPoint_Y;

        for (int i = firstIndex; i <= lastIndex; i++) {
            currentClose = dataSource.getClose(i);
            currentOpen = dataSource.getOpen(i);
            currentHigh = dataSource.getHigh(i);
            currentLow = dataSource.getLow(i);

            // A candle with any NaN price is skipped, but X still advances so later candles stay
            // in their slots.
            if (Double.isNaN(currentClose) || Double.isNaN(currentOpen) || Double.isNaN(currentHigh)
                    || Double.isNaN(currentLow)) {
                nextPoint_X += candleWidth;
                continue;
            }

            currentClosePoint_Y = priceValueRange.getYbyPrice(currentClose, gridHeight);
            currentOpenPoint_Y = priceValueRange.getYbyPrice(currentOpen, gridHeight);
            currentHighPoint_Y = priceValueRange.getYbyPrice(currentHigh, gridHeight);
            currentLowPoint_Y = priceValueRange.getYbyPrice(currentLow, gridHeight);

            // A candle is green when the open is at or below the close.
            if (currentOpen <= currentClose) {
                graphics.setColor(drawContext.getGreenColor());
            } else {
                graphics.setColor(drawContext.getRedColor());
            }
            // The body runs from the close Y to the open Y and spans left + spike + right pixels.
            // Example: width 9 gives 3 + 1 + 3 = 7 px. The wick is drawn afterwards, so it lies
            // over the body.
            graphics.drawRect(nextPoint_X - candleLeftWidth, currentClosePoint_Y, nextPoint_X + getCandleSpikeWidth()
                    + candleRightWidth - 1, currentOpenPoint_Y);
            graphics.fillRect(nextPoint_X - candleLeftWidth, currentClosePoint_Y, nextPoint_X + getCandleSpikeWidth()
                    + candleRightWidth - 1, currentOpenPoint_Y);
            graphics.drawLine(nextPoint_X, currentHighPoint_Y, nextPoint_X, currentLowPoint_Y);

            nextPoint_X += candleWidth;
        }

        graphics.translate(-startX, -startY);
    }
    /**
     * draw bar chart
     * @param model the model which holds the data
     * @param graphics the graphics
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param drawContext the draw context
     * @param gridHeight the grid height
     */    
    public static void drawBarPriceData(ChartModelContext model, ChartGraphics graphics, int startX, int startY,
            ChartDrawContext drawContext, int gridHeight) {
        graphics.translate(startX, startY);

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();

        int barWidth = drawContext.getCandleWidth();

        ChartDataSource dataSource = model.dataSource();

        int candleLeftWidth = getCandleLeftWidth(barWidth);
        int candleRightWidth = getCandleRightWidth(barWidth);

        // At index 0 there is no earlier close, so an infinite sentinel fixes the first bar's
        // colour. +infinity makes it red, used when there are fewer than two candles or the close
        // falls from 0 to 1. -infinity makes it green when the close rises or stays equal.
        double prevClose;
        if (firstIndex == 0) {

            if (dataSource.size() <= 1) {
                prevClose = Double.POSITIVE_INFINITY;
            } else if (dataSource.getClose(0) > dataSource.getClose(1)) {
                prevClose = Double.POSITIVE_INFINITY;
            } else {
                prevClose = Double.NEGATIVE_INFINITY;
            }
        } else {
            prevClose = dataSource.getClose(firstIndex - 1);
        }

        ValueRange priceValueRange = model.getPriceRange();

        int nextPoint_X = firstIndex * barWidth + candleLeftWidth;

        double nextClose;
        double nextOpen;
        double nextHigh;
        double nextLow;

        int nextClosePoint_Y;
        int nextOpenPoint_Y;
        int nextHighPoint_Y;
        int nextLowPoint_Y;

        for (int i = firstIndex; i <= lastIndex; i++) {

            nextClose = dataSource.getClose(i);
            nextOpen = dataSource.getOpen(i);
            nextHigh = dataSource.getHigh(i);
            nextLow = dataSource.getLow(i);

            // A bar with any NaN price is skipped, but X still advances. prevClose is kept, so the
            // next bar's colour compares against the last drawn bar.
            if (Double.isNaN(nextClose) || Double.isNaN(nextOpen) || Double.isNaN(nextHigh) || Double.isNaN(nextLow)) {
                nextPoint_X += barWidth;
                continue;
            }

            nextClosePoint_Y = priceValueRange.getYbyPrice(nextClose, gridHeight);
            nextOpenPoint_Y = priceValueRange.getYbyPrice(nextOpen, gridHeight);
            nextHighPoint_Y = priceValueRange.getYbyPrice(nextHigh, gridHeight);
            nextLowPoint_Y = priceValueRange.getYbyPrice(nextLow, gridHeight);

            if (prevClose <= nextClose) {
                graphics.setColor(drawContext.getGreenColor());
            } else {
                graphics.setColor(drawContext.getRedColor());
            }

            // The high-low spike is drawn at nextPoint_X, the open tick extends to the left, and
            // the close tick extends to the right.
            graphics.drawLine(nextPoint_X, nextHighPoint_Y, nextPoint_X, nextLowPoint_Y);
            graphics.drawLine(nextPoint_X - candleLeftWidth, nextOpenPoint_Y, nextPoint_X + 1, nextOpenPoint_Y);
            graphics.drawLine(nextPoint_X, nextClosePoint_Y, nextPoint_X + candleRightWidth + 1, nextClosePoint_Y);

            prevClose = nextClose;
            nextPoint_X += barWidth;
        }

        graphics.translate(-startX, -startY);
    }
    
    /**
     * draw area chart
     * @param model the model which holds the data
     * @param graphics the graphics
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param fillColor the fill color
     * @param candleWidth the candle width
     * @param gridHeight the grid height
     */
    public static void drawAreaPriceData(ChartModelContext model, ChartGraphics graphics, int startX, int startY,
            int fillColor, int candleWidth, int gridHeight) {
        graphics.translate(startX, startY);

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();

        ChartDataSource dataSource = model.dataSource();

        // The area is built from two triangles per slot. Together they fill the quadrilateral
        // between the close segment and the baseline at gridHeight.
        int gridHalfCandleWidth = (candleWidth - 1) / 2;
        double prevValue;
        if (firstIndex == 0) {
            prevValue = dataSource.getClose(0);
            firstIndex++;
        } else {
            prevValue = dataSource.getClose(firstIndex - 1);
        }

        ValueRange priceValueRange = model.getPriceRange();

        int prevPoint_X = (firstIndex - 1) * candleWidth + gridHalfCandleWidth;
        int prevPoint_Y = priceValueRange.getYbyPrice(prevValue, gridHeight);

        int nextPoint_X = firstIndex * candleWidth + gridHalfCandleWidth;
        int nextPoint_Y;

        double nextValue;
        graphics.setColor(fillColor);
        // The loop stops before lastIndex, so the last visible slot gets no fill. Close values are
        // not checked for NaN here.
        for (int i = firstIndex; i < lastIndex; i++) {

            nextValue = dataSource.getClose(i);
            nextPoint_Y = priceValueRange.getYbyPrice(nextValue, gridHeight);

            // draw the triangles
            if (prevPoint_Y != Integer.MAX_VALUE) {
                graphics.fillTriangle(nextPoint_X, nextPoint_Y, prevPoint_X, prevPoint_Y, prevPoint_X, gridHeight);
                graphics.fillTriangle(nextPoint_X, nextPoint_Y, prevPoint_X, gridHeight, nextPoint_X, gridHeight);
            }

            prevPoint_X = nextPoint_X;
            prevPoint_Y = nextPoint_Y;

            nextPoint_X += candleWidth;
        }

        graphics.translate(-startX, -startY);
    }
    
    /**
     * draw volume price data with gradient
     * @param model the model which holds the data
     * @param graphics the graphics
     * @param topColor top of gradient color
     * @param bottomColor bottom of gradient color
     * @param candleWidth the candle width
     * @param gridHeight the grid height
     */
    public static void drawVolumeWithGradient(ChartModelContext model, ChartGraphics graphics, int topColor,
            int bottomColor, int candleWidth, int gridHeight) {

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();

        VolumeRange volumeValueRange = model.getVolumeRange();
        // Volume is drawn only when the volume range reports a proper scale. There is no
        // translation, so coordinates are relative to the current origin.
        if (!volumeValueRange.scaledProperly()) {
            return;
        }

        ChartDataSource dataSource = model.dataSource();

        int gridHalfCandleWidth = (candleWidth - 1) / 2;

        // Bars use two-thirds of the half slot. Example: width 9 gives halfBarWidth 4 * 2 / 3 = 2,
        // so the bar is 5 px wide around the centre.
        int halfBarWidth = gridHalfCandleWidth * 2 / 3;

        double currentPrice;

        int nextPoint_X = firstIndex * candleWidth + gridHalfCandleWidth;
        int nextPoint_Y;
        graphics.setGradient(topColor, bottomColor);
        // The loop stops before lastIndex, so the last visible slot has no volume bar.
        for (int i = firstIndex; i < lastIndex; i++) {

            currentPrice = dataSource.getVolume(i);
            nextPoint_Y = volumeValueRange.getYbyPrice(currentPrice, gridHeight);

            graphics.fillGradientRect(nextPoint_X - halfBarWidth, nextPoint_Y, nextPoint_X + halfBarWidth, gridHeight);

            nextPoint_X += candleWidth;
        }
    }

    /**
     * draw volume
     * @param model the model which holds the data
     * @param graphics the graphics
     * @param fillColor the color to fill
     * @param candleWidth the candle width
     * @param gridHeight the grid height
     */    
    public static void drawVolume(ChartModelContext model, ChartGraphics graphics, int fillColor, int candleWidth,
            int gridHeight) {

        int firstIndex = model.firstIndex();
        int lastIndex = model.lastIndex();

        VolumeRange volumeValueRange = model.getVolumeRange();
        if (!volumeValueRange.scaledProperly()) {
            return;
        }

        ChartDataSource dataSource = model.dataSource();

        int gridHalfCandleWidth = (candleWidth - 1) / 2;

        int halfBarWidth = gridHalfCandleWidth * 2 / 3;

        double currentPrice;

        int nextPoint_X = firstIndex * candleWidth + gridHalfCandleWidth;
        int nextPoint_Y;

        graphics.setColor(fillColor);
        for (int i = firstIndex; i < lastIndex; i++) {

            currentPrice = dataSource.getVolume(i);
            nextPoint_Y = volumeValueRange.getYbyPrice(currentPrice, gridHeight);

            graphics.fillRect(nextPoint_X - halfBarWidth, nextPoint_Y, nextPoint_X + halfBarWidth, gridHeight);

            nextPoint_X += candleWidth;
        }
    }

    /**
     * All labels are assumed to share the height of this sample string.
     */
    private static int getLabeHeight(ChartGraphics graphics) {
        String oneString = "0.00";
        return graphics.getStringHeight(oneString);
    }
    /**
     * draw horizontal grid 
     * @param graphics the graphics
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param valueRange the scale
     * @param drawContext the draw context
     * @param gridWidth the grid width
     * @param gridHeight the grid height
     * @param priceViewTop top value
     */
    public static void drawHorizontalGrid(ChartGraphics graphics, int startX, int startY, ValueRange valueRange,
            ChartDrawContext drawContext, int gridWidth, int gridHeight, int priceViewTop) {

        // This returns before translating, so there is nothing to undo.
        if (gridHeight < 0)
            return;

        graphics.translate(startX, startY);

        if (valueRange.scaledProperly()) {
            int labelHeight = getLabeHeight(graphics);

            RangeLabelsContext rangeLabelsContext = valueRange.calculateLabels(gridHeight, labelHeight);

            double label = rangeLabelsContext.getLowestLabel();
            int y = valueRange.getYbyPrice(label, gridHeight);

            int x, decimal;
            String str;
            ValueLabel prLabel;
            int x2 = gridWidth - 1 - drawContext.getLabelsOffset();
            // Labels go from the lowest label upward until Y passes priceViewTop, so Y must fall
            // as the label rises. getLabelStep must be positive, or the loop never ends.
            while (y > priceViewTop) {
                if (!drawContext.isLabelsOnLeft()) {
                    graphics.setColor(drawContext.getGridColor());
                    if (drawContext.isHorizontalLinesEnabled())
                        graphics.drawLine(0, y, x2, y);

                    if (!drawContext.isForexPrice()) {
                        str = Decimal.toString(Decimal.compose(label));
                        graphics.setColor(drawContext.getLabelsColor());
                        // The label sits 6 px right of the line end and is raised by half its
                        // height, so it is centred on the line.
                        graphics.drawString(6 + x2, y - labelHeight / 2, str);
                    } else {
                        // Forex prices are composed with the instrument precision and drawn
                        // through the shared ValueLabel.
                        decimal = Decimal.compose(label, drawContext.getInstrumentPrecision(), drawContext
                                .getInstrumentPrecision());
                        graphics.setColor(drawContext.getLabelsColor());
                        prLabel = getValueLabel(graphics, decimal, drawContext.isPrice(), drawContext
                                .getPointPrecision());
                        prLabel.draw(6 + x2, y - labelHeight / 2);
                    }
                } else {
                    if (!drawContext.isForexPrice()) {
                        str = Decimal.toString(Decimal.compose(label));
                        graphics.setColor(drawContext.getLabelsColor());
                        x = graphics.getStringWidth(str);
                        // On the left side, labels are right-aligned 4 px before the labels
                        // offset, and the grid line starts at that offset.
                        graphics.drawString(drawContext.getLabelsOffset() - x - 4, y - labelHeight / 2, str);
                    } else {
                        decimal = Decimal.compose(label, drawContext.getInstrumentPrecision(), drawContext
                                .getInstrumentPrecision());
                        graphics.setColor(drawContext.getLabelsColor());
                        prLabel = getValueLabel(graphics, decimal, drawContext.isPrice(), drawContext
                                .getPointPrecision());
                        x = prLabel.getWidth();
                        prLabel.draw(drawContext.getLabelsOffset() - x - 4, y - labelHeight / 2);
                    }
                    graphics.setColor(drawContext.getGridColor());
                    if (drawContext.isHorizontalLinesEnabled())
                        graphics.drawLine(drawContext.getLabelsOffset(), y, gridWidth - 1, y);
                }
                label += rangeLabelsContext.getLabelStep();
                y = valueRange.getYbyPrice(label, gridHeight);
            }
        }

        graphics.translate(-startX, -startY);
    }
    
    /**
     * draw border for last close value
     * @param context context
     * @param graphics the graphics
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param dataSource the data for the chart
     * @param valueRange the scale
     * @param gridHeight the grid height
     * @param drawContext the draw context
     * @param isArrowVisible is arrow visible?
     */    
    public static void drawBorderForLastCloseValue(Context context, ChartGraphics graphics, int startX, int startY, ChartDataSource dataSource, ValueRange valueRange, int gridHeight, ChartDrawContext drawContext, boolean isArrowVisible) {
    graphics.translate(startX, startY);
        
            if (valueRange.scaledProperly()) {

                if (dataSource.size() > 0) {
                    int labelHeight = getLabeHeight(graphics);
                    double value = dataSource.getLast();
                    // A last value outside the range draws no marker. The translation is undone on
                    // this early return too.
                    if (value > valueRange.maxValue || value < valueRange.minValue) {
                        graphics.translate(-startX, -startY);
                        return;
                    }

                    int y = valueRange.getYbyPrice(value, gridHeight);
                    int decimal = Decimal.compose(value, drawContext.getInstrumentPrecision(),
                            drawContext.getInstrumentPrecision());
                    ValueLabel prLabel = getValueLabel(graphics, decimal, true, drawContext.getPointPrecision());

                    int labelWidth = prLabel.getWidth();
                    
                    int x;
                    
                    if (drawContext.isLabelsOnLeft()) {
                        x = drawContext.getLabelsOffset();
                    } else {
                        x = graphics.getWidth() - drawContext.getLabelsOffset();
                    }
                    
                    int y0 = y - labelHeight / 2 - 1;
                    int y1 = y + labelHeight / 2 + 1;

                    graphics.setColor(drawContext.getLabelsColor());
                    
                    int x0;
                    int x1;
                    
                    if (drawContext.isLabelsOnLeft()) {
                        // The frame's left edge is clamped at 0, so a wide label on the left
                        // cannot start off-screen.
                        x0 = Math.max(0, x - labelWidth - 6);
                        x1 = x - 3;
                        
                        x -= labelWidth + 4;
                    } else {
                        x0 = Math.max(0, x + 4);
                        x1 = x + 9 + labelWidth;
                        
                        x += 6;
                    }
                    
                    RectF frame = new RectF(x0, y0, x1, y1);
                    
                    // A new CursorView is created and drawn on every call.
                    CursorView cursorView = new CursorView(context);
                    cursorView.setArrowVisible(isArrowVisible);
                    cursorView.setCurrentFrame(frame);
                    
                    // The title shows one more fractional digit than the point precision.
                    cursorView.setTitle(Utils.formatCurrencyValueWithFractionalDigits(dataSource.getLast(), drawContext
                            .getPointPrecision() + 1));
                    
					cursorView.draw(graphics.getCanvas());
						
                }
            }

        
        graphics.translate(-startX, -startY);
    }
    
   
    /**
     * A single shared instance is used for all labels.
     */
    private static ValueLabel valueLabel = new ValueLabel();

    /**
     * Every call reinitialises and returns the same ValueLabel, so a returned label is valid only
     * until the next call.
     */
    protected static ValueLabel getValueLabel(ChartGraphics graphics, int decimal, boolean isPrice, int pointPrecision) {
        valueLabel.init(graphics, decimal, isPrice, pointPrecision);
        return valueLabel;
    }

    /**
     * Draw price studies
     * @param modelContext context
     * @param graphics the graphics
     * @param drawContext the draw context
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param height the height
     */    
    public static void drawPriceStudies(ChartModelContext modelContext, ChartDrawContext drawContext, ChartGraphics graphics,
            int startX, int startY, int height) {
        
        ChartDataSource dataSource = modelContext.dataSource();
        ValueRange priceRange = modelContext.getPriceRange();
        ChartStudyData priceStudy;
        for (int i = 0; i < dataSource.getPriceStudyCount(); i++) {
            priceStudy = dataSource.getPriceStudyWithIndex(i);
            // Size is lastIndex + 1, so plots are clipped at the last visible index.
            drawStudy(modelContext, drawContext, graphics, startX, startY, priceStudy, priceRange, height, modelContext.lastIndex() + 1);
        }
    }

    /**
     * Draw volumes study
     * @param modelContext context         
     * @param graphics the graphics
     * @param drawContext the draw context
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param height the height
     */    
    public static void drawVolumeStudies(ChartModelContext modelContext, ChartDrawContext drawContext, ChartGraphics graphics,
            int startX, int startY, int height) {
        ChartDataSource dataSource = modelContext.dataSource();
        ValueRange volumeRange = modelContext.getVolumeRange();
        ChartStudyData volumeStudy;
        for (int i = 0; i < dataSource.getVolumeStudyCount(); i++) {
            volumeStudy = dataSource.getVolumeStudyWithIndex(i);
            drawStudy(modelContext, drawContext, graphics, startX, startY, volumeStudy, volumeRange, height, modelContext.lastIndex() + 1);
        }
    }

    /**
     * Draw study
     * @param modelContext context
     * @param graphics the graphics
     * @param drawContext the draw context
     * @param startX horizontal shift
     * @param startY vertical shift
     * @param chartStudyData study
     * @param valeRange the range
     * @param gridHeight the grid height
     * @param size the number of candles to draw
     */    
    public static void drawStudy(ChartModelContext modelContext, ChartDrawContext drawContext, ChartGraphics graphics, int startX, int startY,
            ChartStudyData chartStudyData, ValueRange valeRange, int gridHeight, int size) {
        graphics.translate(startX, startY);
        // Clouds are drawn before plots, so plot lines appear on top of the fills.
        for (int i = 0; i < chartStudyData.getCloudCount(); i++) {
            drawCloudForAxis(modelContext, drawContext, chartStudyData, valeRange, gridHeight, chartStudyData.getCloud(i), graphics, size);
        }
        drawPlotsForAxis(modelContext, drawContext, chartStudyData, valeRange, gridHeight, graphics, size);
        graphics.translate(-startX, -startY);
    }

    private static void drawPlotsForAxis(ChartModelContext modelContext, ChartDrawContext drawContext, ChartStudyData chartStudyData,
            ValueRange valeRange, int gridHeight, ChartGraphics graphics, int size) {

        int firstIndex = modelContext.firstIndex();
        int lastIndex = modelContext.lastIndex();
        // With a single visible index no segment can be drawn, so nothing is plotted.
        if (firstIndex == lastIndex)
            return;

        // The centre offset here is width / 2 - 1, while price lines use (width - 1) / 2. Example:
        // width 9 gives 3 here and 4 for price data.
        int gridHalfCandleWidth = drawContext.getCandleWidth() / 2 - 1;
        double prevValue;
        int prevClosePrice_Y;
        int nextClosePrice_Y;

        IStudyPlotTO plot;
        int plotType;
        int plotShift;
        for (int i = 0; i < chartStudyData.getPlotCount(); i++) {
            plot = chartStudyData.getPlot(i);

            plotType = plot.getType();
            // The shift is negated here and then subtracted, so lIndexOnView = last virtual index
            // + shift. Example: last virtual index 100 and shift 5 give 105, which is then clipped
            // to size - 1.
            plotShift = -plot.getShift();

            int lIndexOnView = drawContext.getLastVirtuallyIndex() - plotShift;

            // draw plot only inside grid
            lIndexOnView = Math.min(size - 1, lIndexOnView);

            int zeroYPos = valeRange.getYbyPrice(0d, gridHeight);

            // Without the extend flag, or at index 0, the previous value starts as NaN. The first
            // visible point then only serves as the anchor for the next segment.
            if (drawContext.isExtendIndexForPriceStudy()) {
                if (firstIndex == 0) {
                    prevValue = Double.NaN;
                } else {
                    prevValue = chartStudyData.getPlotValue(i, firstIndex - 1);
                }
            } else {
                prevValue = Double.NaN;
            }

            int nextClosePrice_X;
            int prevClosePrice_X;
            double nextValue;

            graphics.setColor(plot.getColor());
            nextClosePrice_X = firstIndex * drawContext.getCandleWidth() + gridHalfCandleWidth;
            for (int j = firstIndex; j <= lIndexOnView; j++) {
                nextValue = chartStudyData.getPlotValue(i, j);
                // A NaN breaks the plot line. prevValue takes the NaN, so the next valid point
                // also only starts a new segment. Price lines bridge NaN gaps instead.
                if (Double.isNaN(prevValue) || Double.isNaN(nextValue)) {
                    prevValue = nextValue;
                    nextClosePrice_X += drawContext.getCandleWidth();
                    continue;
                }

                prevClosePrice_X = nextClosePrice_X - drawContext.getCandleWidth();
                prevClosePrice_Y = valeRange.getYbyPrice(prevValue, gridHeight);
                nextClosePrice_Y = valeRange.getYbyPrice(nextValue, gridHeight);

                switch (plotType) {

                // Type 3 draws a vertical bar from the zero line, green for positive values and
                // red for zero or negative. It also draws the zero-line segment from the previous
                // slot in the plot colour, then restores that colour for the next point.
                case 3: // bars from the zero line
                    if (nextValue > 0) {
                        graphics.setColor(drawContext.getGreenColor());
                    } else {
                        graphics.setColor(drawContext.getRedColor());
                    }
                    graphics.drawLine(nextClosePrice_X, zeroYPos, nextClosePrice_X, nextClosePrice_Y);

                    graphics.setColor(plot.getColor());
                    graphics.drawLine(prevClosePrice_X, zeroYPos, nextClosePrice_X, zeroYPos);

                    break;
                case 4: // dots
                    // The dot size scales with screen density. Example: density 2.0 gives 4 px,
                    // drawn with its centre offset by 2 px right and down.
                    final int DOT_RADIUS = (int) (2.0f * ForexTraderApplication.density);
                    graphics.drawCircle(DOT_RADIUS / 2 + nextClosePrice_X, DOT_RADIUS / 2 + nextClosePrice_Y,
                            DOT_RADIUS);
                    break;
                default:
                    graphics.drawLine(prevClosePrice_X, prevClosePrice_Y, nextClosePrice_X, nextClosePrice_Y);
                }

                prevValue = nextValue;

                nextClosePrice_X += drawContext.getCandleWidth();
            }
        }
    }

    private static StringBuilder studyValueResultBuilder = new StringBuilder();

    /**
     * Gets the study value at the specified point
     * @param pointX the point
     * @param modelContext the context
     * @param drawContext the draw context
     * @param chartStudyData the study
     * @param size the number of points
     * @param precision the precision
     * @return the textual representation of the values
     */    
    public static String getStudyValueAtPoint(int pointX, ChartModelContext modelContext, ChartDrawContext drawContext, ChartStudyData chartStudyData, int size, int precision) {

        int firstIndex = modelContext.firstIndex();
        int gridHalfBarWidth = 0;

        double currentValue;

        StudyPlotTOAdapter plot;
        int pointType;
        int plotShift;
        int lIndexOnView;
        int currentX;
        int nextX;

        // The shared builder is cleared on every call. The returned String is built from its
        // contents at return time.
        studyValueResultBuilder.setLength(0);
        for (int i = 0; i < chartStudyData.getPlotCount(); i++) {
            // Every plot must be a StudyPlotTOAdapter, or this cast throws.
            plot = (StudyPlotTOAdapter) chartStudyData.getPlot(i);
            pointType = plot.getType();
            // Plots of type 1 and type 3 contribute no value text.
            if (pointType != 1 && pointType != 3) {
                plotShift = -plot.getShift();

                lIndexOnView = drawContext.getLastVirtuallyIndex() - plotShift;

                // draw plot only inside grid
                lIndexOnView = Math.min(size - 1, lIndexOnView);

                // With a zero offset, slot j covers [j * width, (j + 1) * width).
                currentX = firstIndex * drawContext.getCandleWidth() + gridHalfBarWidth;
                for (int j = firstIndex; j <= lIndexOnView; j++) {
                    currentValue = chartStudyData.getPlotValue(i, j);
                    nextX = currentX + drawContext.getCandleWidth();
                    if (pointX >= currentX && pointX < nextX) {
                        if (!Double.isNaN(currentValue)) {
                            // Each entry is "name:value ", with a trailing space. Example:
                            // precision 4 builds "%.4f". String.format follows the default locale
                            // for the decimal separator.
                            studyValueResultBuilder.append(plot.study.getLocalizedName()).append(":").append(
                                    String.format("%." + precision + "f", currentValue)).append(" ");
                        }
                        break;
                    }
                    currentX = nextX;
                }
            }
        }
        return studyValueResultBuilder.toString();
    }
    
    /**
     * draws cloud for axis
     * @param modelContext the model holding the data
     * @param drawContext the draw context
     * @param chartStudyData the study
     * @param valueRange the range
     * @param gridHeight the grid height
     * @param cloud the cloud to draw
     * @param graphics the graphics
     * @param size the number of points
     */    
    public static void drawCloudForAxis(ChartModelContext modelContext, ChartDrawContext drawContext,
            ChartStudyData chartStudyData, ValueRange valueRange, int gridHeight, IStudyCloudTO cloud,
            ChartGraphics graphics, int size) {
        int firstIndex = modelContext.firstIndex();
        int lastIndex = modelContext.lastIndex();
        if (firstIndex == lastIndex)
            return;

        int upPlotIndex = cloud.getUpperPlot();
        IStudyPlotTO upPlot = chartStudyData.getPlot(upPlotIndex);

        int lowPlotIndex = cloud.getLowerPlot();
        IStudyPlotTO lowPlot = chartStudyData.getPlot(lowPlotIndex);

        // Both plots are clipped at the index allowed by the larger of the two shifts, so the
        // cloud never runs past either edge.
        int plotShift = -Math.max(upPlot.getShift(), lowPlot.getShift());

        int lIndexOnView = drawContext.getLastVirtuallyIndex() - plotShift;

        // draw plot only inside grid
        lIndexOnView = Math.min(size - 1, lIndexOnView);

        double prevValueUp;
        double prevValueDown;

        if (drawContext.isExtendIndexForPriceStudy()) {
            if (firstIndex == 0) {
                prevValueUp = Double.NaN;
            } else {
                prevValueUp = chartStudyData.getPlotValue(upPlotIndex, firstIndex - 1);
            }

            if (firstIndex == 0) {
                prevValueDown = Double.NaN;
            } else {
                prevValueDown = chartStudyData.getPlotValue(lowPlotIndex, firstIndex - 1);
            }
        } else {
            prevValueUp = Double.NaN;
            prevValueDown = Double.NaN;
        }

        double nextValueUp;
        double nextValueDown;

        int x;
        int prevUpY;
        int prevDownY;
        int nextUpY;
        int nextDownY;
        for (int i = firstIndex; i <= lIndexOnView; i++) {
            // X is the slot centre, using the same width / 2 - 1 offset as the study plot lines.
            // Example: width 9 gives 4 * 9 + 3 = 39 for index 4.
            x = i * drawContext.getCandleWidth() + (drawContext.getCandleWidth() / 2 - 1);
            // Slots left of the origin are skipped without updating the previous values.
            if (x < 0){
                continue;
            }
            
            nextValueUp = chartStudyData.getPlotValue(upPlotIndex, i);
            nextValueDown = chartStudyData.getPlotValue(lowPlotIndex, i);

            // A NaN on either edge at either end skips the slot but still records the current
            // values. The cloud therefore breaks at gaps instead of bridging them.
            if (Double.isNaN(prevValueUp) || Double.isNaN(prevValueDown) || Double.isNaN(nextValueUp)
                    || Double.isNaN(nextValueDown)) {
                prevValueUp = nextValueUp;
                prevValueDown = nextValueDown;
                continue;
            }

            prevUpY = valueRange.getYbyPrice(prevValueUp, gridHeight);
            prevDownY = valueRange.getYbyPrice(prevValueDown, gridHeight);
            nextUpY = valueRange.getYbyPrice(nextValueUp, gridHeight);
            nextDownY = valueRange.getYbyPrice(nextValueDown, gridHeight);

            int curX = x - drawContext.getCandleWidth();
            // The edges cross or touch when the upper-minus-lower Y difference changes sign
            // between the previous and current slot. Equal Ys count as touching.
            if ((nextUpY >= nextDownY && prevUpY <= prevDownY) || (nextUpY <= nextDownY && prevUpY >= prevDownY)) {
                // intersected
                if (prevUpY == prevDownY || nextUpY == nextDownY) {
                    if (prevUpY == prevDownY) {
                        if (nextUpY > nextDownY) {
                            graphics.setColor(cloud.getPositiveColor());
                        } else {
                            graphics.setColor(cloud.getNegativeColor());
                        }
                        graphics.fillTriangle(curX, prevUpY, x, nextUpY, x, nextDownY);
                    } else {
                        if (prevUpY > prevDownY) {
                            graphics.setColor(cloud.getPositiveColor());
                        } else {
                            graphics.setColor(cloud.getNegativeColor());
                        }
                        graphics.fillTriangle(curX, prevUpY, curX, prevDownY, x, nextDownY);
                    }
                } else {
                    if (prevUpY > prevDownY) {
                        graphics.setColor(cloud.getPositiveColor());
                    } else {
                        graphics.setColor(cloud.getNegativeColor());
                    }
                    // On a strict crossing, the slot is split at the intersection. The two
                    // triangles take opposite colours because the edges swap order there.
                    int[] intP = getLineIntersection(curX, new Double(prevDownY).intValue(), x, new Double(nextDownY)
                            .intValue(), curX, new Double(prevUpY).intValue(), x,
                            new Double(nextUpY).intValue());
                    graphics.fillTriangle(curX, prevDownY, curX, prevUpY, intP[0], intP[1]);

                    if (prevUpY > prevDownY) {
                        graphics.setColor(cloud.getNegativeColor());
                    } else {
                        graphics.setColor(cloud.getPositiveColor());
                    }

                    graphics.fillTriangle(intP[0], intP[1], x, nextUpY, x, nextDownY);
                }
            } else {
                // Without a crossing, the two triangles together fill the quadrilateral between
                // the previous and current edge points. Positive colour is used when the upper
                // plot's Y is greater than the lower plot's.
                if (nextUpY > nextDownY) {
                    graphics.setColor(cloud.getPositiveColor());
                } else {
                    graphics.setColor(cloud.getNegativeColor());
                }
                graphics.fillTriangle(curX, prevDownY, curX, prevUpY, x, nextUpY);
                graphics.fillTriangle(curX, prevDownY, x, nextUpY, x, nextDownY);

            }

            prevValueUp = nextValueUp;
            prevValueDown = nextValueDown;
        }
    }
    
    /**
     * Intersection of the line through (x11,y11)-(x12,y12) with the line through
     * (x21,y21)-(x22,y22), using integer arithmetic, so results are truncated toward zero.
     * Example: (0,0)-(10,10) and (0,10)-(10,0) give div = -200 and the point (5,5). div is zero
     * for parallel lines. The only caller reaches this when the two cloud edges strictly cross
     * between two different X positions, so the lines are not parallel there.
     */
    private static int[] getLineIntersection(int x11, int y11, int x12, int y12, int x21, int y21, int x22, int y22) {
        int div = (y11 - y12) * (x22 - x21) - (y21 - y22) * (x12 - x11);
        int xIntersect = ((x12 - x11) * (x21 * y22 - x22 * y21) - (x22 - x21) * (x11 * y12 - x12 * y11)) / div;
        int yintersect = ((x11 * y12 - x12 * y11) * (y21 - y22) - (x21 * y22 - x22 * y21) * (y11 - y12)) / div;
        return new int[] { xIntersect, yintersect };
    }
    
    private static Vector<Label> labels = new Vector<Label>(4);
    private static Vector<Label> labelsBuffer = new Vector<Label>(4);
    /**
     * gets list of study label
     * @param study the study
     * @return an array of labels
     */
    public static Vector<Label> getStudyLabels(ChartStudyData study) {

        // labels and labelsBuffer are static. The returned Vector and its Label objects are
        // overwritten by the next call.
        labels.clear();
        // draw labels, only if there is at least one param to show
        if (study.getPlotCount() == 0) {
            // With no plots, this returns null, and drawLabels then draws nothing.
            return null;
        }
        IStudyPlotTO pl;
        Label label;
        for (int i = 0; i < study.getPlotCount(); i++) {
            pl = study.getPlot(i);
            // The buffer grows to the largest plot count seen, and its Label objects are reused.
            if (i >= labelsBuffer.size()) {
                labelsBuffer.add(new Label("", 0));
            }
            label = labelsBuffer.get(i);
            label.text = pl.getName();
            label.color = pl.getColor();
            labels.addElement(label);
        }
        // A NEWLINE marker ends the list, so drawLabels starts a new line after this study.
        labels.addElement(Label.NEWLINE);
        return labels;
    }
    
    /**
     * Draw labels for study
     * @param graphics the graphics
     * @param labels the label to draw
     * @param x starting X coordinate
     * @param y starting Y coordinate
     * @param actual true to draw the labels, false to fill their background
     * @param drawContext context
     */
    public static void drawLabels(ChartGraphics graphics, Vector<Label> labels, int x, int y, boolean actual,
            ChartDrawContext drawContext) {

        int startX = x;
        int dotLen = graphics.getStringWidth(DOTS);
        int fontheight = graphics.getStringHeight(DOTS);
        int insetWidth = graphics.getStringWidth("AA");
        int maxX = graphics.getWidth();
        // if there is an not enough space - leave

        if (maxX <= (dotLen + insetWidth) * 2 || labels == null)
            return;

        int inset = 0; // width insets between labels
        boolean newline = false;

        Label label;
        for (int i = 0; i < labels.size(); i++) {
            label = (Label) labels.elementAt(i);
            if (label.isNewLine()) {
                newline = true; // set flag to draw label in a new line
                continue;
            }
            int dw = graphics.getStringWidth(label.text);

            // shorten labels that do not fit into a line and append dots
            if (startX + dw > maxX) {
                while (startX + dw > maxX && label.text.length() > 0) {
                    label.text = label.text.substring(0, label.text.length() - 1);
                    dw = graphics.getStringWidth(label.text) + dotLen;
                }

                label.text += DOTS;
            }

            // Any other label that does not fit moves to the next line, one font height lower.
            if (x + dw + inset > maxX) { // move to new line
                newline = true;
            }
            if (newline) {
                x = startX;
                inset = 0; // no inset before the first label of a line
                y += fontheight;
                newline = false;
            }

            // drawing and shift X
            if (actual) {
                graphics.setColor(label.color);
                graphics.drawString(x + inset, y, label.text);
            } else {
                graphics.setColor(drawContext.getColorLabelsBackground());
                // With actual false, the label's area is filled with the background colour,
                // including the inset before it, instead of drawing the text.
                graphics.fillRect(x - 1, y - 1, x + inset + dw, y + fontheight);
            }
            x += inset + dw;
            // After the first label on a line, each label is preceded by an inset the width of
            // "AA".
            inset = insetWidth;
        }
    }
    /**
     * prepares and draws labels for study
     * @param dataSource the source
     * @param graphics the graphics
     * @param x starting X coordinate
     * @param y starting Y coordinate
     * @param drawContext the context
     */
    public static void prepareAndDrawLabels(ChartDataSource dataSource, ChartGraphics graphics, int x, int y, ChartDrawContext drawContext) {
        // Labels are drawn at (x, y) whether or not the study overlays.
        if (dataSource.getStudy().isOverlaying()) {
            Vector<Label> study = getStudyLabels(dataSource.getStudy());
            drawLabels(graphics, study, x, y, true, drawContext);
        }
            
        if (!dataSource.getStudy().isOverlaying()) {
            Vector<Label> study = getStudyLabels(dataSource.getStudy());
            drawLabels(graphics, study, x, y, true, drawContext);
        }
        
    }

}
