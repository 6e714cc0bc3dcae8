/*
 * Works out the labelled ticks ("major points") along a chart's time axis from a Datasource, and
 * formats times for those labels and for the crosshair. calculateMajorPointsForDataSource picks
 * one of three scanners by the data's time interval. Each scanner returns the next matching index
 * from a start index, or Integer.MAX_VALUE when none is left. The method then walks from candidate
 * to candidate, drops crowded ones and shortens labels where the year, month or day changes. The
 * per-interval rules sit in a static table filled once, the daily scanner shares a static
 * per-month cache, and small helpers lay out child views in a row.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Utils {

    /*
     * Flag for nextPointIndex: besides the :00 minutes time points, also
     * accept the :30 minutes time points.
     */
    private final static int ACCEPT_30_MIN = 1;

    public static enum TimeFormat {
        MONTH, MONTH_DAY, SHORT_WEEKDAY, YEAR, SHORT_MONTH, HOUR24_MINUTE
    }

    /**
     * Per-interval rule: a candidate's dateComponent field (a Time field constant) must be
     * divisible by divisibleBy, and its label uses timeformatOrdinal, which is HOUR24_MINUTE
     * unless given. FOUR_HOUR and DAILY have their own scanners, so for them the divisor and
     * component only set the span that seeds the label pass.
     */
    private static class TimeIntervalProperties {
        public TimeFormat timeformatOrdinal = TimeFormat.HOUR24_MINUTE;
        public int divisibleBy;
        public int dateComponent;

        public TimeIntervalProperties(int divisibleBy, int dateComponent) {
            this.divisibleBy = divisibleBy;
            this.dateComponent = dateComponent;
        }

        public TimeIntervalProperties(int divisibleBy, int dateComponent,
                                      TimeFormat timeformatOrdinal) {
            this(divisibleBy, dateComponent);
            this.timeformatOrdinal = timeformatOrdinal;
        }
    }

    private static Map<Datasource.TimeInterval, TimeIntervalProperties> intervalToProperties;

    static {
        // Every interval needs an entry, because calculateMajorPointsForDataSource reads it
        // without a null check. Example: ONE_HOUR takes hours 0, 5, 10, 15 and 20. MONTHLY takes
        // Time's zero-based months 0, 3, 6 and 9, that is January, April, July and October.
        intervalToProperties = new EnumMap<Datasource.TimeInterval, TimeIntervalProperties>(
                Datasource.TimeInterval.class);
        intervalToProperties.put(Datasource.TimeInterval.ONE_MINUTE,
                new TimeIntervalProperties(5, Time.MINUTE));
        intervalToProperties.put(Datasource.TimeInterval.FIVE_MINUTE,
                new TimeIntervalProperties(30, Time.MINUTE));
        intervalToProperties.put(Datasource.TimeInterval.FIFTEEN_MINUTE,
                new TimeIntervalProperties(2, Time.HOUR));
        intervalToProperties.put(Datasource.TimeInterval.THIRTY_MINUTE,
                new TimeIntervalProperties(3, Time.HOUR));
        intervalToProperties.put(Datasource.TimeInterval.ONE_HOUR,
                new TimeIntervalProperties(5, Time.HOUR));
        intervalToProperties.put(Datasource.TimeInterval.FOUR_HOUR,
                new TimeIntervalProperties(1, Time.MONTH_DAY,
                        TimeFormat.SHORT_WEEKDAY));
        intervalToProperties.put(Datasource.TimeInterval.DAILY,
                new TimeIntervalProperties(4, Time.MONTH_DAY,
                        TimeFormat.MONTH_DAY));
        intervalToProperties.put(Datasource.TimeInterval.WEEKLY,
                new TimeIntervalProperties(1, Time.MONTH,
                        TimeFormat.SHORT_MONTH));
        intervalToProperties.put(Datasource.TimeInterval.MONTHLY,
                new TimeIntervalProperties(3, Time.MONTH,
                        TimeFormat.SHORT_MONTH));
    }

    /**
     * Rough length of one unit of a Time field, where a day is always 24 hours and a month always
     * 30 days. Example: Time.MONTH gives 60,000 × 60 × 24 × 30 = 2,592,000,000 ms.
     */
    private static long millisForDateComponent(int dateComponent) {
        long millis = 0;

        switch (dateComponent) {
            case Time.MINUTE:
                millis = 60L * 1000L;
                break;
            case Time.HOUR:
                millis = millisForDateComponent(Time.MINUTE) * 60;
                break;
            case Time.MONTH_DAY:
                millis = millisForDateComponent(Time.HOUR) * 24;
                break;
            case Time.MONTH:
                millis = millisForDateComponent(Time.MONTH_DAY) * 30;

                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid dateComponent value.");
        }

        return millis;
    }

    /**
     * Lower edge of the first gap a scanner checks. It is the previous point's time, or, for index
     * 0, the first point moved back by timeIntervalInMillis so that the first point itself can
     * qualify. Index 0 needs at least one point. At or past the end, the Time is returned unset,
     * and the scanners' loops then do not run.
     */
    private static Time calculateLeftTime(Datasource datasource,
                                          int startIndex, long timeIntervalInMillis) {
        Time leftTime = new Time();

        // is it the first point
        if (startIndex > 0) {
            if (startIndex < datasource.pointsCount()) {
                // there is a previous point
                Datasource.Point point = datasource.pointAtIndex(startIndex - 1);
                leftTime.set(point.dateTime);
            }
        } else {
            Datasource.Point dataPoint = datasource.pointAtIndex(0);
            leftTime.set(dataPoint.dateTime.toMillis(false) - timeIntervalInMillis);
        }

        return leftTime;
    }

    /**
     * This method returns the index of the first point after 0 O'Clock in
     * the local time zone.
     */
    private static int nextPointIndexJustAfterMidnightInLocalTimeZone(
            Datasource datasource, int startIndex) {
        return nextPointIndexJustAfterMidnightInTimezone(datasource,
                startIndex, null);
    }

    /*
     * If the timezone is null local time zone is used.
     */
    private static int nextPointIndexJustAfterMidnightInTimezone(
            Datasource datasource, int startIndex, String inCustomTZ) {
        Time afterLeftTimeCustomTZ0h = new Time();
        // A fresh Time carries the default zone, which supplies the local zone name.
        String localTimeZoneName = afterLeftTimeCustomTZ0h.timezone;
        String timezone = inCustomTZ != null ? inCustomTZ : localTimeZoneName;

        // Sentinel for "no point found". Callers stop when the index reaches pointsCount.
        int result = Integer.MAX_VALUE;
        int countIndatasource = datasource.pointsCount();
        Time leftTime = calculateLeftTime(datasource, startIndex,
                millisForDateComponent(Time.HOUR));

        // Picks the first point at which the series crosses midnight in the chosen zone: the
        // previous point must lie strictly before that midnight and the current point at or after
        // it. Example with points at 22:00 and 02:00: 22:00 is after its own day's 00:00, so the
        // boundary moves on to the next 00:00; 22:00 is before it and 02:00 is not, so the 02:00
        // point is chosen.
        for (int i = startIndex; i < countIndatasource; i++) {
            Datasource.Point point = datasource.pointAtIndex(i);

            afterLeftTimeCustomTZ0h.set(leftTime);
            afterLeftTimeCustomTZ0h.switchTimezone(timezone);
            // set to 00:00 in custom timezone
            afterLeftTimeCustomTZ0h
                    .set(0, 0, 0, afterLeftTimeCustomTZ0h.monthDay,
                            afterLeftTimeCustomTZ0h.month,
                            afterLeftTimeCustomTZ0h.year);
            // convert back to local timezone
            afterLeftTimeCustomTZ0h.switchTimezone(localTimeZoneName);

            if (leftTime.after(afterLeftTimeCustomTZ0h)) {
                // if left point goes after 0:00 then it will be next day
                afterLeftTimeCustomTZ0h.set(afterLeftTimeCustomTZ0h
                        .toMillis(false) + millisForDateComponent(Time.MONTH_DAY));
            }

            if (leftTime.before(afterLeftTimeCustomTZ0h)
                    && !afterLeftTimeCustomTZ0h.after(point.dateTime)) {
                result = i;
                break;
            }

            leftTime = point.dateTime;
        }

        return result;
    }

    // the dateComponent argument corresponds to Time field values
    private static int nextPointIndex(Datasource datasource, int startIndex,
                                      int dateComponent, int divisibleByDivider, int flags,
                                      Datasource.TimeInterval timeInterval) {
        // Returns the first index from startIndex whose correctedTime fits the rule for
        // dateComponent, or Integer.MAX_VALUE.
        int result = Integer.MAX_VALUE;
        int countIndatasource = datasource.pointsCount();

        for (int i = startIndex; i < countIndatasource; i++) {
            Datasource.Point point = datasource.pointAtIndex(i);
            boolean divisibleOk = false;

            switch (dateComponent) {
                case Time.MINUTE:
                    divisibleOk = (point.correctedTime.minute % divisibleByDivider == 0);
                    break;
                case Time.HOUR:
                    // Besides the divisible hour, the point must be on the hour, or on half past
                    // when ACCEPT_30_MIN is set; the bit test compares with 1, which works because
                    // the flag's value is 1. Example for ONE_HOUR: 10:00 and 10:30 match, while
                    // 10:15 and 11:00 do not.
                    divisibleOk = (point.correctedTime.hour % divisibleByDivider == 0)
                            && (0 == point.correctedTime.minute || (1 == (flags & ACCEPT_30_MIN) && 30 == point.correctedTime.minute));
                    break;
                case Time.MONTH_DAY:
                    divisibleOk = (point.correctedTime.monthDay % divisibleByDivider == 0)
                            && (0 == point.correctedTime.hour);
                    break;
                case Time.MONTH:
                    // checking monthDay for weekly ensures the day is at the
                    // beginning of the month
                    divisibleOk = (point.correctedTime.month % divisibleByDivider == 0)
                            && (point.correctedTime.monthDay <= 7 || !Datasource.TimeInterval.WEEKLY.equals(timeInterval));
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Invalid dateComponent value.");
            }

            if (divisibleOk) {
                result = i;
                break;
            }
        }

        return result;
    }

    // non-trading days are taken into account for this function
    private static final int MAX_CACHE_SIZE = 128;
    /**
     * Cache key is year*100 + month, so month 3 of year Y is Y*100 + 3. When the cache reaches
     * MAX_CACHE_SIZE entries it is emptied completely before the next insert.
     */
    private static Map<Integer, Set<Integer>> majorPointsInMonthOfYearCache = new TreeMap<Integer, Set<Integer>>();

    // picks the first weekday of the month and every fourth weekday after it
    private static Set<Integer> majorPointsInMonthOfYear(int month, int year) {
        int key = year * 100 + (month % 100);
        Set<Integer> result = majorPointsInMonthOfYearCache.get(key);

        if (result == null) {
            result = new TreeSet<Integer>();
            Time safeMonth = new Time();
            // Noon on day 1 keeps the date stable when 24 hours are added across a DST change.
            safeMonth.set(0, 0, 12, 1, month, year); // safe month's date to
            // operate on
            safeMonth.normalize(false);

            int daysCountInMonth = safeMonth
                    .getActualMaximum(Time.MONTH_DAY);

            int gap = 0;
            Time refTime = new Time(safeMonth);

            // Counts weekdays only (weekDay 0 is Sunday, 6 Saturday). It always takes the first
            // weekday, and after that gap++ >= 3 takes every fourth weekday. Example for a 31-day
            // month starting on a Monday: days 1, 5, 11, 17, 23 and 29.
            for (int i = 1; refTime.month == safeMonth.month; i++) {
                if (!(refTime.weekDay == 6 || refTime.weekDay == 0)
                        && (gap++ >= 3 || result.size() < 1)) {
                    result.add(refTime.monthDay);
                    gap = 0;
                }

                refTime.set(refTime.toMillis(false)
                        + millisForDateComponent(Time.MONTH_DAY));

                // Breaks once i reaches daysCountInMonth - 2, so the last two days are never
                // examined; in a 30-day month only days 1 to 28 are checked.
                if ((daysCountInMonth - 3) < i) {
                    break;
                }
            }

            if (MAX_CACHE_SIZE <= majorPointsInMonthOfYearCache.size()) {
                majorPointsInMonthOfYearCache.clear();
            }

            majorPointsInMonthOfYearCache.put(key, result);
        }

        return result;
    }

    /**
     * Returns the first index whose gap since the previous point holds a major day of the point's
     * month, or Integer.MAX_VALUE. Because the whole gap is checked, a major day without data
     * moves to the next existing point. With points on days 10 and 12 and major day 11, the day-12
     * point is chosen.
     */
    private static int nextPointIndexForDailyTimeInterval(Datasource datasource,
                                                          int startIndex) {
        int countIndatasource = datasource.pointsCount();
        int result = Integer.MAX_VALUE;
        Time leftTime = calculateLeftTime(datasource, startIndex,
                millisForDateComponent(Time.MONTH_DAY));

        for (int i = startIndex; i < countIndatasource; i++) {
            Datasource.Point point = datasource.pointAtIndex(i);
            boolean numDayIsMajorPoint = false;
            Set<Integer> majorPoints = majorPointsInMonthOfYear(
                    point.dateTime.month, point.dateTime.year);
            int firstDayToCheck = leftTime.monthDay + 1;

            if (leftTime.month != point.dateTime.month
                    || leftTime.year != point.dateTime.year) {
                // the point is from the previous month. Make sure we will
                // iterate over the rest of the days without skiping anything
                firstDayToCheck = 1;
            }

            for (int numDay = firstDayToCheck; numDay <= point.dateTime.monthDay; numDay++) {
                numDayIsMajorPoint = majorPoints.contains(numDay);
                if (numDayIsMajorPoint) {
                    break;
                }
            }

            if (numDayIsMajorPoint) {
                result = i;
                break;
            }

            leftTime = point.dateTime;
        }

        return result;
    }

    /**
     * MONTH_DAY gives a zero-padded day such as "07". SHORT_WEEKDAY and SHORT_MONTH use strftime's
     * %a and %b to get the locale's abbreviated names. HOUR24_MINUTE gives an unpadded hour, such
     * as "9:05".
     */
    public static String stringFromTime(Time time, TimeFormat timeFormat) {
        String labelStr = "error";

        switch (timeFormat) {
            case MONTH:
                break;
            case MONTH_DAY:
                labelStr = String.format("%02d", time.monthDay);
                break;
            case SHORT_WEEKDAY:
                labelStr = time.format("%a");
                break;
            case YEAR:
                labelStr = String.valueOf(time.year);
                break;
            case SHORT_MONTH:
                labelStr = time.format("%b");
                break;
            case HOUR24_MINUTE:
                labelStr = String.format("%d:%02d", time.hour, time.minute);
                break;
            default:
                break;
        }

        return labelStr;
    }

    /**
     * correctedHours is the Date's hour plus hourCorrection, written as two digits; hour 9 with a
     * correction of 1 gives "10".
     */
    public static class CorrectedDate {
        public Date date;
        public int hourCorrection;
        public String correctedHours;

        public CorrectedDate(Date date, int hourCorrection) {
            this.date = date;
            this.hourCorrection = hourCorrection;
            correctedHours = String.format("%02d", date.getHours()
                    + hourCorrection);
        }
    }

    /**
     * Shows a point's wall-clock time as if today's DST offset applied to it. The calendar is
     * shifted by the offset difference. If the shifted time lands in today's DST state, which
     * happens only near a changeover, the shift is undone and the difference is carried as whole
     * hours instead. Example: now in DST (3,600,000 ms), point at 09:00 outside DST: the shifted
     * 10:00 is still outside DST, so the Date reads 10:00 with a correction of 0.
     */
    public static CorrectedDate convertTimeToDateWithDSTCorrection(Time time) {
        GregorianCalendar calendar = new GregorianCalendar(time.year,
                time.month, time.monthDay, time.hour, time.minute);
        GregorianCalendar currentDate = new GregorianCalendar();
        int desiredDstOffset = currentDate.get(GregorianCalendar.DST_OFFSET);
        int pointDstOffset = calendar.get(GregorianCalendar.DST_OFFSET);
        int dstDiff = desiredDstOffset - pointDstOffset;

        calendar.add(Calendar.MILLISECOND, dstDiff);

        int hourCorrection = 0;

        if (calendar.get(GregorianCalendar.DST_OFFSET) == desiredDstOffset) {
            calendar.add(Calendar.MILLISECOND, -dstDiff);
            hourCorrection = dstDiff / 60 / 60 / 1000;
        }

        Date date = calendar.getTime();
        return new CorrectedDate(date, hourCorrection);
    }

    /**
     * Chooses the date pattern by country code: GB, RU and AU share one, JP has another, and all
     * others get a default. It then appends the corrected hour digits and ":mm". The digits are
     * not pattern letters, so they pass through as literal text, and only the minutes come from
     * the Date.
     */
    public static String stringFromTimeForCrosshair(Time time,
                                                    TimeFormat timeFormat, Context context) {
        CorrectedDate cDate = convertTimeToDateWithDSTCorrection(time);
        Date date = cDate.date;
        int resID = R.string.crosshair_date_us_other;
        String country = Locale.getDefault().getCountry();

        if (country.equals("GB") || country.equals("RU") || country.equals("AU")) {
            // Russia, Great Britain, Australia
            resID = R.string.crosshair_date_gb_au_ru;
        } else if (country.equals("JP")) {
            resID = R.string.crosshair_date_us_jp;
        }

        String format = context.getResources().getString(resID);
        CharSequence str = DateFormat.format(
                format + " " + cDate.correctedHours + ":mm", date);

        return str.toString();
    }

    public static class MajorPoint {
        public int indexInDatasource;
        public String title;

        public MajorPoint(int indexInDatasource, String title) {
            this.indexInDatasource = indexInDatasource;
            this.title = title;
        }
    }

    public static ArrayList<MajorPoint> calculateMajorPointsForDataSource(
            Datasource dataSource) {
        ArrayList<MajorPoint> majorPoints = new ArrayList<MajorPoint>();
        int countIndatasource = dataSource.pointsCount();

        if (countIndatasource >= 1) {
            Datasource.TimeInterval timeInterval = dataSource
                    .getContainedPointsKind().timeInterval;
            TimeIntervalProperties properties = intervalToProperties
                    .get(timeInterval);

            int index;
            if (Datasource.TimeInterval.FOUR_HOUR.equals(timeInterval)) {
                index = nextPointIndexJustAfterMidnightInLocalTimeZone(
                        dataSource, 0);
            } else if (Datasource.TimeInterval.DAILY.equals(timeInterval)) {
                index = nextPointIndexForDailyTimeInterval(dataSource, 0);
            } else {
                index = nextPointIndex(
                        dataSource,
                        0,
                        properties.dateComponent,
                        properties.divisibleBy,
                        (Datasource.TimeInterval.ONE_HOUR.equals(timeInterval) ? ACCEPT_30_MIN
                                : 0), timeInterval);
            }

            int nextIndex;
            // A scanner result of Integer.MAX_VALUE ends the loop, and it also lets the last
            // candidate pass the spacing test.
            for (; index < countIndatasource; index = nextIndex) {
                if (Datasource.TimeInterval.FOUR_HOUR.equals(timeInterval)) {
                    nextIndex = nextPointIndexJustAfterMidnightInLocalTimeZone(
                            dataSource, index + 1);
                } else if (Datasource.TimeInterval.DAILY.equals(timeInterval)) {
                    nextIndex = nextPointIndexForDailyTimeInterval(dataSource,
                            index + 1);
                } else {
                    nextIndex = nextPointIndex(
                            dataSource,
                            index + 1,
                            properties.dateComponent,
                            properties.divisibleBy,
                            (Datasource.TimeInterval.ONE_HOUR.equals(timeInterval) ? ACCEPT_30_MIN
                                    : 0), timeInterval);
                }

                // keep the point only if the next major point is far enough
                if (3 <= (nextIndex - index)) {
                    // Candidates at 10, 12 and 20, with none after them, keep 12 and 20 and drop
                    // 10, which is only two points before 12. This first label uses correctedTime,
                    // while the pass below compares dateTime.
                    Datasource.Point point = dataSource.pointAtIndex(index);
                    String label = stringFromTime(point.correctedTime,
                            properties.timeformatOrdinal);
                    majorPoints.add(new MajorPoint(index, label));
                }
            }

            // now simplify the labels
            Datasource.Point point = dataSource.pointAtIndex(0);
            // The first tick is compared with a time one rule-span before the first point, for
            // example five hours for ONE_HOUR. Each later tick is compared with the previous kept
            // tick.
            Time leftTime = new Time();
            leftTime.set(point.dateTime.toMillis(false)
                    - properties.divisibleBy
                    * millisForDateComponent(properties.dateComponent));

            for (MajorPoint majorPoint : majorPoints) {
                Time majorPointTime = dataSource
                        .pointAtIndex(majorPoint.indexInDatasource).dateTime;
                // The broadest change wins: a new year shows the year, and a new month shows the
                // short month name. A new day before noon shows the weekday for intraday intervals
                // and the month name for WEEKLY and MONTHLY, and leaves DAILY labels as day
                // numbers.
                if (leftTime.year != majorPointTime.year) {
                    majorPoint.title = stringFromTime(majorPointTime,
                            TimeFormat.YEAR);
                } else if (leftTime.month != majorPointTime.month) {
                    majorPoint.title = stringFromTime(majorPointTime,
                            TimeFormat.SHORT_MONTH);
                } else if (leftTime.monthDay != majorPointTime.monthDay
                        && majorPointTime.hour < 12) {
                    if (!(Datasource.TimeInterval.WEEKLY.equals(timeInterval) || Datasource.TimeInterval.MONTHLY
                            .equals(timeInterval))) {
                        if (!Datasource.TimeInterval.DAILY
                                .equals(timeInterval)) {
                            majorPoint.title = stringFromTime(majorPointTime,
                                    TimeFormat.SHORT_WEEKDAY);
                        }
                    } else {
                        majorPoint.title = stringFromTime(majorPointTime,
                                TimeFormat.SHORT_MONTH);
                    }
                }

                leftTime = majorPointTime;
            }
        }

        return majorPoints;
    }

    // 2. Chartering utils
    public static float radiansToDeegrees(float radians) {
        return (float) (180.0 / Math.PI * radians);
    }

    public static int sumSubviewsWidth(ViewGroup viewGroup) {
        int num = viewGroup.getChildCount();
        int W = 0;

        for (int i = 0; i < num; i++) {
            W += viewGroup.getChildAt(i).getWidth();
        }

        return W;
    }

    /**
     * Splits the leftover width into childCount + 1 equal gaps, clamped to zero, and moves each
     * child sideways while keeping its top and bottom. The running edge stays a float and is
     * rounded per child so errors don't build up. Example: width 300 with two 50-pixel children
     * gives gaps of 66.67 and left edges 67 and 183.
     */
    public static void layoutSubviewsInHorizontalLinearLayoutWithFlexibleSpace(
            LinearLayout horizontalLinearLayout) {
        int sumSubviewsW = sumSubviewsWidth(horizontalLinearLayout);
        int childCount = horizontalLinearLayout.getChildCount();
        float flexibleSpace = (horizontalLinearLayout.getWidth() - sumSubviewsW)
                / (float) (childCount + 1);

        if (flexibleSpace < 0.0f) {
            flexibleSpace = 0.0f;
        }

        float insertionLeft = flexibleSpace;

        for (int i = 0; i < childCount; i++) {
            int roundedInsertionLeft = Math.round(insertionLeft);
            View child = horizontalLinearLayout.getChildAt(i);

            child.layout(roundedInsertionLeft, child.getTop(), roundedInsertionLeft
                    + child.getWidth(), child.getBottom());
            insertionLeft += child.getWidth() + flexibleSpace;
        }
    }

    /**
     * Returns a new array on every call.
     */
    public static String[] chartTypeStrings() {
        return new String[]{"Bar", "Candlestick", "Line"};
    }
}
