package gft.wap.chartlib;

/**
 * Unlike ValueAxis, the range is used as given, with no padding. It starts unbounded.
 */
public class ValueRange {
    protected double maxValue = Double.POSITIVE_INFINITY;
    protected double minValue = Double.NEGATIVE_INFINITY;
    protected double span;

    private RangeLabelsContext rangeLabelsContext = new RangeLabelsContext(0, 0);

    public void setRange(double min_y, double max_y) {
        this.span = max_y - min_y;
        this.minValue = min_y;
        this.maxValue = max_y;
    }


    /**
     * @param price value for which you want to calculate on-screen y
     *
     * @return y value
     */
    public int getYbyPrice(double price, int height){
        int y;
        if (Double.isInfinite(price)) {
            y = price > 0 ? 0 : height;
        } else if (Double.isNaN(price)) {
            throw new IllegalArgumentException("Can't calculate Y for NaN price");
        } else {
            // Example: height 100, range 1.0..2.0, price 1.25 gives 100 - 25 = 75.
            y = height - (int) ((height * (price - minValue)) / span);
        }
        return y;
    }

    /**
     * @return true if the maximal value exceeds the minimal one
     */
    public boolean scaledProperly() {
        return maxValue > minValue;
    }


    /**
     * calculate label step and lowest label value for the given axis height
     */
    public RangeLabelsContext calculateLabels(int height, int labelHeight) {
        //find out how many labels physically fits in the axis
        int max_lbl_amnt = height / labelHeight;
        if (max_lbl_amnt > 20) {
            max_lbl_amnt *= 0.6;
        } else if (max_lbl_amnt > 12) {
            max_lbl_amnt *= 0.7;
        } else if (max_lbl_amnt > 5) {
            max_lbl_amnt *= 0.8;
        }
        //split the entire view range between all visible labels
        double step = span / max_lbl_amnt;

        //round label step to make it look prettier
        double label_step = Utils.roundStep(step);
        double lowest_label = Math.floor(minValue / label_step + 1) * label_step;
        // Only a label below the bottom edge is moved up one step.
        if (getYbyPrice(lowest_label, height) > height) {
            lowest_label += label_step;
        }

        // The same context object is returned and overwritten on every call.
        rangeLabelsContext.setLowestLabel(lowest_label);
        rangeLabelsContext.setLabelStep(label_step);

        return rangeLabelsContext;
    }

    public double getPriceByY(int y, int height) {
        return (1 - (double) y / height) * span + minValue;
    }

    boolean isValueInside(double price) {
        // Both bounds are inclusive. NaN, or a range that is not scaled, gives false.
        return !Double.isNaN(price) && scaledProperly() && (price <= maxValue) && (price >= minValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        ValueRange that = (ValueRange) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        return (Double.compare(that.maxValue, maxValue) == 0)
                && (Double.compare(that.minValue, minValue) == 0)
                && (Double.compare(that.span, span) == 0);
    }


    @Override
    public int hashCode() {
        // Both zeros hash to 0, which keeps equal ranges at equal hashes.
        long temp = (maxValue != 0.0d) ? Double.doubleToLongBits(maxValue) : 0L;
        int result = (int) (temp ^ (temp >>> 32));

        temp = (minValue != 0.0d) ? Double.doubleToLongBits(minValue) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = (span != 0.0d) ? Double.doubleToLongBits(span) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        return result;
    }

    public double getMaxValue() {
        return maxValue;
    }
}
