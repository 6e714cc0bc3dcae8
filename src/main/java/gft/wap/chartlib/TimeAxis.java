/*
 * Maps candle indices to x pixels and back, keeps the scroll position as the timestamp of the
 * first visible candle, and builds and draws the time labels of a chart. buildAxis runs
 * buildLabels once over all timestamps, leaving at most one label per candle, taken from the
 * coarsest time scale that fits. buildVisibleLabels then picks non-overlapping labels for a
 * visible index range and writes their x positions, and the static draw methods render that
 * vector. The geometry methods read graphics, metrics and source, so setGraphics and
 * setChartMetrics must be called before them.
 */
package gft.wap.chartlib;

import com.evveto.forextrader.metadata.MetaData;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TimeAxis {
    private final Calendar calendar = Calendar.getInstance();

    private int leftMargin = 0;

    private int rightMargin = 0;

    private ChartGraphics graphics;

    /**
     * Starts as EmptySource.INSTANCE rather than null until setDataSource replaces it.
     */
    private ChartDataSource source = EmptySource.INSTANCE;

    /**
     * One slot per timestamp passed to buildAxis, indexed like the candles; null where no label
     * was chosen.
     */
    private TimeAxisLabel[] labels;

    private ChartMetrics metrics;

    public static final int MARK_HEIGHT = 2;
    
    private int axisHeight;
    
    /**
     * Scroll position as a timestamp, not an index; getFirstVisibleIndex resolves it against the
     * current source on each call.
     */
    private int first_visible_time = 0;
    

    private Vector<TimeAxisLabel> visibleLabels = new Vector<TimeAxisLabel>();
    
    private int minorLabelIndex;
    private int labelMultIndex;
    private int nonDrawableOffsetLeft;
    private int nonDrawableOffsetRight;
    
    private int prevLabelLength;
    private int prevAggrPeriod;
    public void setGraphics(ChartGraphics graphics) {
        this.graphics = graphics;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setChartMetrics(ChartMetrics metrics) {
        this.metrics = metrics;
    }

    public void setDataSource(ChartDataSource source) {
        this.source = source;
    }

    public void updateAxisHeight(int height){
    	this.axisHeight = height;
    }
    
    public void setNonDrawableOffsetLeft(int offset){
    	this.nonDrawableOffsetLeft = offset;
    }
    
    public void setNonDrawableOffsetRight(int offset){
    	this.nonDrawableOffsetRight = offset;
    }
    
    
    public int getXbyIndex(int candleIndex) {
        return getXbyIndex(candleIndex, getFirstVisibleIndex());
    }

    /**
     * Example: leftMargin 10, candle width 8, spike offset 3, candleIndex 25 and firstVisible 20
     * give 10 + 8 * 5 + 3 = 53.
     */
    public int getXbyIndex(int candleIndex, int firstVisible){
        return leftMargin + metrics.getCandleWidth() * (candleIndex - firstVisible) + metrics.getSpikeOffset();
    }

    public int getIndexByX(int x) {
        return getIndexByX(x, getFirstVisibleIndex());
    }

    /**
     * Neither leftMargin nor the spike offset is subtracted here; e.g. x 53, candle width 8 and
     * firstVisibleIndex 20 give 6 + 20 = 26.
     */
    public int getIndexByX(int x,int firstVisibleIndex) {
        return x / metrics.getCandleWidth() + firstVisibleIndex;
    }

    int getTimeByIndex(int index) {
        return source.getTimestamp(index);
    }

    int getLastVisibleIndex() {
        // Last index that fits on screen, clamped to the last data index; e.g. first 90, 20
        // visible and 100 candles give min(109, 99) = 99.
        int last_screen = getFirstVisibleIndex() + getNumberOfVisibleAggregates() - 1;
        return Math.min(last_screen, source.size() - 1);
    }

    /**
     * Clamps pos into the scroll range and stores that candle's timestamp; ignored on an empty
     * source.
     */
    void setScrollPosition(int pos) {
        if (source.size() == 0) {
            return;
        }
        if (pos < 0)
            pos = 0;
        else if (pos >= getMaxScrollPosition()) {
            // When no candle fits, the maximum equals size, so one is subtracted to stay a valid
            // index; with 100 candles and 20 visible, pos 95 becomes 80, but with 0 visible it
            // becomes 99.
            pos = getMaxScrollPosition() - (getNumberOfVisibleAggregates() == 0 ? 1 : 0);
        }
        first_visible_time = source.getTimestamp(pos);
    }

    int getMaxScrollPosition() {
        return getMaxVisibleScrollPosition();
    }

    int getMaxVisibleScrollPosition() {
        // Largest first index that still fills the screen, or 0 when every candle fits; e.g. 100
        // candles and 20 visible give 80.
        return Math.max(0, source.size() - getNumberOfVisibleAggregates());
    }
    
    private int getChartWidth() {
        return graphics.getWidth() - leftMargin - rightMargin;
    }

    int getNumberOfVisibleAggregates() {
        // Whole candles only: 300 px at width 8 gives 37, and the result is never negative even
        // when the margins exceed the width.
        return Math.max(getChartWidth() / metrics.getCandleWidth(), 0);
    }

    /**
     * Binary search for the last candle whose timestamp is at or before first_visible_time,
     * assuming ascending timestamps; returns -1 for an empty source.
     */
    int getFirstVisibleIndex() {
    	int n = source.size();
    	if (n == 0)
    		return -1;
    	int l = 0, r = n - 1;
    	// Times before the first candle clamp to 0 and times at or after the last clamp to n - 1,
    	// so the loop can keep timestamp(l) <= time < timestamp(r).
    	if (first_visible_time < source.getTimestamp(0))
    		return 0;
    	if (first_visible_time >= source.getTimestamp(n - 1))
    		return n - 1;
    	// Example: timestamps 100, 200, 300, 400 and time 250: m = 1 moves l to 1, m = 2 moves r
    	// to 2, and index 1 is returned.
    	while (r - l > 1) {
    		int m = (l + r) / 2;
    		if (first_visible_time < source.getTimestamp(m))
    			r = m;
    		else if (first_visible_time > source.getTimestamp(m))
    			l = m;
    		else
    			return m;
    	}
    	return l;
    }


    static String calculateHourString(Calendar date) {
        // The hour is not padded but the minutes are: 9 h 5 min gives "9:05".
        return getHour(date) + ":" + addZeros(String.valueOf(date.get(Calendar.MINUTE)));
    }

    static int getHour(Calendar date) {
        return date.get(Calendar.HOUR_OF_DAY);
    }


    static String addZeros(int str){
        return addZeros(String.valueOf(str));
    }

    /**
     * A single character gets a leading zero ("5" becomes "05"); two or more characters are cut to
     * the first two.
     */
    static String addZeros(String str){
        return str.length() >= 2 ? str.substring(0, 2) : "0" + str;
    }

    public static final int FIVE_YEAR = 1775;



    private static final int MINUTE_LENGTH = 60;
    /**
     * All lengths are in seconds: 3600 per hour, a month counted as 30 days and a year as 365.
     */
    private static final int HOUR_LENGTH = MINUTE_LENGTH * MINUTE_LENGTH;
    private static final int DAY_LENGTH = HOUR_LENGTH * 24;
    private static final int MONTH_LENGTH = DAY_LENGTH * 30;
    private static final int YEAR_LENGTH = DAY_LENGTH * 365;
    private static final int SCALES[] = {MINUTE_LENGTH, HOUR_LENGTH, DAY_LENGTH, MONTH_LENGTH, YEAR_LENGTH};
    /**
     * Entry k lists the multiples tried for scale k of SCALES and STEP_LENGTHS, so both arrays
     * must keep the static block's order.
     */
    private static final Vector<int[]> MULTIPLIERS_VECTOR = new Vector<int[]>(5);
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, Sunday first; setDaysLabels and setMonthsLabels
     * replace these arrays for every axis.
     */
    private static String[] DAYS_OF_WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static String[] MONTHS = {"Jan","Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final int[] STEP_LENGTHS = {MINUTE_LENGTH, HOUR_LENGTH, DAY_LENGTH, MONTH_LENGTH, YEAR_LENGTH};
    
    

    static {
        MULTIPLIERS_VECTOR.addElement(new int[]{1, 5, 10, 15, 30});
        MULTIPLIERS_VECTOR.addElement(new int[]{1, 3, 6, 12});
        MULTIPLIERS_VECTOR.addElement(new int[]{1, 5, 10, 15});
        MULTIPLIERS_VECTOR.addElement(new int[]{1, 3, 6});
        MULTIPLIERS_VECTOR.addElement(new int[]{1, 5});
    }
	    
    private int calculateLabelStep(int labelAmount) {
        final int period = source.getAggregationPeriod().getValue();

        final int candles = getNumberOfVisibleAggregates();


        double candlesByLabel = (double) candles / (double) (labelAmount);
        int step = (int) Math.ceil(period * candlesByLabel);

        //find baseline scale: minutes, hours, days, months, years
        int i = SCALES.length - 1;
        while (step < SCALES[i] && i > 0) {
            i--;
        }
        int[] multipliers = (int[]) MULTIPLIERS_VECTOR.elementAt(i);

        int j = multipliers.length - 1;
        //find appropriate multiplier
        while (step < multipliers[j] * SCALES[i] && j > 0) {
            j--;
        }
        //find appropriate step
        int labelStep;
        if (j == multipliers.length - 1) {
            if (i < SCALES.length - 1) {
                minorLabelIndex = i + 1;
                labelMultIndex = 0;
                labelStep = SCALES[minorLabelIndex];
            } else {
                minorLabelIndex = i;
                labelMultIndex = j;
                labelStep = multipliers[j] * SCALES[i];
            }
        } else {
            minorLabelIndex = i;
            labelMultIndex = j + 1;
            labelStep = multipliers[j + 1] * SCALES[i];
        }
        
        return labelStep;
    }
    
    
    
    /**
     * Only the label array is filled; the new axis still needs its setters before any geometry
     * call.
     */
    public static TimeAxis buildAxis(int[] timestamps, int aggregationPeriod, ChartDrawContext ctx) {
        TimeAxis timeAxis = new TimeAxis();
        timeAxis.labels = buildLabels(timestamps, aggregationPeriod, ctx);
        return timeAxis;
    }


    /**
     * Passes xPos - 1 to xPos + 1 and y -1 to 1 to fillRect for each label, using the positions
     * written by buildVisibleLabels.
     */
    public static void drawDots(Vector<TimeAxisLabel> labels, ChartGraphics drawer, int labelsColor){
        drawer.setColor(labelsColor);
        for (int i = 0; i < labels.size(); i++) {
            TimeAxisLabel label = (TimeAxisLabel) labels.get(i);
            int xCenter = label.getXPos();
            drawer.fillRect(xCenter - 1, -1, xCenter + 1, 1);
        }
    }
    
    public static void drawVerticalTimeLines(Vector<TimeAxisLabel> labels, ChartGraphics drawer, int labelsColor,int height,int offsetLeft, int offsetBottom){
    	// The translation is reversed at the end, so the caller's origin is unchanged afterwards.
    	drawer.translate(offsetLeft, offsetBottom);
    	drawer.setColor(labelsColor);
    	
    	for (int i = 0; i < labels.size(); i++) {
    		TimeAxisLabel label = (TimeAxisLabel) labels.get(i);
            int xCenter = label.getXPos();
            drawer.drawDashedLine(xCenter, -height, xCenter, -height + height);
        }
    	
    	drawer.translate(-(offsetLeft), -offsetBottom);
    }

    public static void drawAxis(Vector<TimeAxisLabel> labels, ChartGraphics drawer, int labelsColor,int nonDrawableOffsetLeft, int nonDrawableOffsetBottom) {
    	drawer.translate(nonDrawableOffsetLeft, nonDrawableOffsetBottom);
        drawer.setColor(labelsColor);
        for (int i = 0; i < labels.size(); i++) {
            TimeAxisLabel label = (TimeAxisLabel) labels.get(i);         
            String text = label.getText();
            // Centres each text on its label x by shifting left by half its measured width.
            drawer.drawString(label.getXPos() - drawer.getStringWidth(text) / 2, 0, text);
        }
        drawer.translate(-nonDrawableOffsetLeft, -nonDrawableOffsetBottom);
    }
    
    
    /**
     * Scans label slots from lastIndex down to firstIndex, holding one pending label and
     * committing it once a candidate lies at least getMaxTimeLabelWidth() to its left; an
     * overlapping candidate replaces it only with a larger scale. The returned vector is this
     * axis's own field, cleared on every call, and x positions are written into the shared label
     * objects, measured from candle 0 rather than from firstIndex.
     */
    public Vector<TimeAxisLabel> buildVisibleLabels(ChartGraphics drawer,int firstIndex, int lastIndex, int aggregationPeriod, ChartDrawContext ctx) {
        visibleLabels.clear();
        
        TimeAxisLabel prevLabel = null;
        int prevLabelPos = 0;
        
        final int candleWidth = ctx.getCandleWidth();
        
        
        //time span covered by the widest label
        final int minScale = (int) ((float)aggregationPeriod * ctx.getMaxTimeLabelWidth() / candleWidth);
        
        
        int labelShift = 0;
        // When the user info's chart type equals 2, every committed x moves one candle width left.
        if (MetaData.instance().userInfo.chartType == 2)
        	labelShift = -ctx.getCandleWidth();
        
        if (lastIndex > labels.length)
        	lastIndex = labels.length;
        
        if (firstIndex < 0)
        	firstIndex = 0;
        
        final int startIndex = firstIndex;
        final int finishIdex = lastIndex;
        // Makes lastIndex inclusive: with 100 slots, 50 steps to 51 so slot 50 is examined first,
        // while a value clamped to 100 stays and slot 99 comes first; startIndex and finishIdex
        // keep the values from before this step.
        if (labels.length > lastIndex)
        	lastIndex++;
        while (lastIndex > firstIndex) {
            lastIndex--;
            TimeAxisLabel label = labels[lastIndex];

            if (label != null && label.getScale() * 2 >= minScale) { //TODO should be 2 times minimal length of text
                // Centre of the candle minus one pixel, plus the label offset in candle widths,
                // which is zero for labels from buildLabels.
                int candlePos = candleWidth * lastIndex + candleWidth / 2 - 1;
                int labelPos = candlePos + (int)(label.getOffset() * candleWidth);

				final int curLabelWidth = drawer.getStringWidth(label.getText());
             
                // With truncation on, labels whose half-width crosses the edges of candles
                // startIndex..finishIdex are skipped; e.g. width 8, range 10..20, a 30 px label at
                // x 165 reaches 180, past 168.
                if ( ctx.isTruncateTimeLabels() && (curLabelWidth / 2 + labelPos > (finishIdex + 1 ) * candleWidth || labelPos - curLabelWidth / 2 < Math.max(0, candleWidth * startIndex)) ) continue;
                
                if (prevLabel != null) {
                    // Scanning leftward, labelPos is below prevLabelPos; a gap of the widest label
                    // width lets the pending label be committed.
                    if (ctx.getMaxTimeLabelWidth() + labelPos <= prevLabelPos) {
                        prevLabel.setXPos(prevLabelPos + labelShift);
                        visibleLabels.addElement(prevLabel);
                        prevLabel = label;
                        prevLabelPos = labelPos;
                    } else if (label.getScale() > prevLabel.getScale()) {
                        prevLabel = label;
                        prevLabelPos = labelPos;
                    }
                 } else {
                    prevLabel = label;
                    prevLabelPos = labelPos;
                }
            }
        }

        // Commits the last pending label, which the loop itself never flushes.
        if (prevLabel != null) {
            prevLabel.setXPos(prevLabelPos + labelShift);
            visibleLabels.addElement(prevLabel);
        }
        return visibleLabels;
    }
	    
    /**
     * Formats the calendar's current time by step: under a day as "H:mm", under a month as weekday
     * and day of month such as "Mon 7", under a year as the month name, otherwise the year;
     * callers set the calendar first.
     */
    private static String buildLabelText(Calendar calendar, int labelStep) {
        String text;
        if (labelStep < DAY_LENGTH) {
            text = calculateHourString(calendar);
        } else if (labelStep < MONTH_LENGTH) {
            int intDay = calendar.get(Calendar.DAY_OF_WEEK);
            text = DAYS_OF_WEEK[intDay - 1];
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            text += " ";
            text += String.valueOf(day);
        } else if (labelStep < YEAR_LENGTH) {
            int monthInt = calendar.get(Calendar.MONTH);
            text = MONTHS[monthInt];
        } else {
            int year = calendar.get(Calendar.YEAR);
            text = String.valueOf(year);
        }
        return text;
    }

    public static void setDaysLabels(String[] labels) {
        DAYS_OF_WEEK = labels;
    }

    public static void setMonthsLabels(String[] labels) {
        MONTHS = labels;
    }

  
    
    /**
     * Fills slots from the coarsest scale (years) to the finest (minutes) and, within a scale,
     * from the largest multiplier down; a pass only fills slots still null, so each candle keeps
     * the coarsest label it qualifies for. Each candidate is compared with an anchor, the last
     * timestamp labelled or already holding a label; slot 0 is compared with itself and so never
     * qualifies.
     */
    private static TimeAxisLabel[] buildLabels(int[] timestamps, int aggregationPeriod, ChartDrawContext ctx) {
        int size = timestamps.length;
        TimeAxisLabel labels[] = new TimeAxisLabel[size];
        if (size == 0) {
            return labels;
        }

        int right = timestamps[size - 1];

        Calendar calendar = Calendar.getInstance();
 
        // For each aggregation scale
        for (int currScale = STEP_LENGTHS.length - 1; currScale >= 0; currScale--) {
            // Look through main scales like HOUR_LENGTH and DAY_LENGTH.
            // In these arrays (STEP_LENGTHS / MULTIPLIERS_VECTOR) main scale roots
            // are placed in the same order.
            int scaleLength = STEP_LENGTHS[currScale];
            int[] multOfCurrScale = (int[]) MULTIPLIERS_VECTOR.elementAt(currScale);

            //Start with the most farthest label then step to closer ones,
            //i.e. first look for 30-min label then consequently look for 10 min etc
            for (int multi = multOfCurrScale.length - 1; multi >= 0; multi--) {
                int currMult = multOfCurrScale[multi];
                // e.g. 60 * 15 = 900 s for the 15-minute pass; the largest, five years, is
                // 157680000 and still fits in an int.
                int currLenByMult = scaleLength * currMult;
                int prev = timestamps[0];
                int left;
                
                for (int i = -1; i < size - 1; i++) {
                    left = prev;
                    int curr = timestamps[i + 1];
                    
                    // A slot labelled in a coarser pass becomes the new anchor and is left as it
                    // is.
                    if (labels[i + 1] != null)
                    	prev = curr;
                    else{
                    
                    // Timestamps are in seconds; widening to long before multiplying by 1000 keeps
                    // the product from overflowing an int.
                    Date leftDate = new Date(((long) left * 1000L));
                    Date rightDate = new Date(((long) curr * 1000L));

                    // The calendar is read for the anchor first and then left on curr, which
                    // buildLabelText formats below.
                    calendar.setTime(leftDate);

                    int lDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int lMonth = calendar.get(Calendar.MONTH);
                    int lYear = calendar.get(Calendar.YEAR);

                    calendar.setTime(rightDate);

                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int month = calendar.get(Calendar.MONTH);
                    int year = calendar.get(Calendar.YEAR);



                    
                    if (currLenByMult < DAY_LENGTH) {
                        // Sub-day steps need at least one step since the anchor and a timestamp
                        // that is a multiple of the step in epoch seconds; e.g. a 900 s pass
                        // labels a time 1800 s after the anchor only if it divides by 900.
                        if (curr - left >= currLenByMult && curr % currLenByMult <= 0) {
                            prev = curr;
                        } else {
                            continue;
                        }
                    } else if (currLenByMult < MONTH_LENGTH) {
                        // Day steps compare day-of-month fields: in a 5-day pass, day 3 to day 8
                        // (difference 5) gets a label, day 3 to day 6 does not.
                        if (day == lDay || day - lDay < currLenByMult / DAY_LENGTH) { //TODO curr - left
                            continue;
                        }
                    } else if (currLenByMult < YEAR_LENGTH) {
                        // Same rule on month fields; a 3-month pass needs the month number to rise
                        // by at least 3.
                        if (month == lMonth || month - lMonth < currLenByMult / MONTH_LENGTH) {//TODO curr - left
                            continue;
                        }
                    } else {
                        // Same rule on year fields, in steps of 1 or 5 years.
                        if (year == lYear || year - lYear < currLenByMult / YEAR_LENGTH) { //TODO curr - left
                            continue;
                        }
                    }
                    
                    // A labelled timestamp becomes the anchor for the next comparison.
                    prev = curr;
                    
                    // The int literal 0 selects the xPos constructor, so offset stays 0.0; scale
                    // records this pass's length, which buildVisibleLabels uses to rank labels.
                    TimeAxisLabel label = new TimeAxisLabel(buildLabelText(calendar, currLenByMult), currLenByMult, 0);
                    labels[i + 1] = label;
                }
                }
            }
        }
        return labels;
    }   
    
}
