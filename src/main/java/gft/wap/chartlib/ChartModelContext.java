/*
 * Computes the value ranges a chart needs for a window of a ChartDataSource. setIndexRange scans
 * bars firstIndex to lastIndex to fill the price range, the volume range and one range per bottom
 * study, taking overlaying, price, volume and bottom studies into account. The high and low index
 * getters are computed lazily over the whole series and cached until the next setIndexRange.
 * Equality looks only at the price and volume ranges.
 */
package gft.wap.chartlib;

import java.util.Vector;

public class ChartModelContext
{
    /**
     * Fixed at construction; every scan reads bars, studies and size from this source.
     */
    private final ChartDataSource source;

    /**
     * Both range objects are created once and overwritten in place by each setIndexRange, so
     * callers holding them see the new values.
     */
    private ValueRange priceRange=new ValueRange();
    private VolumeRange volumeRange=new VolumeRange();
    /**
     * Filled in bottom-study order and never shrunk, so slots from an earlier call with more
     * studies remain.
     */
    private Vector<ValueRange>  studyRanges;

    /**
     * -1 means setIndexRange has not run yet.
     */
    private int firstIndex = -1;
    private int lastIndex = -1;

    /**
     * -1 marks the index as not computed; setIndexRange resets all four to -1 so the next getter
     * recomputes.
     */
    private int highIndex=-1;
    private int lowIndex=-1;

    private int highCloseIndex=-1;
    private int lowCloseIndex=-1;


    public ChartModelContext(ChartDataSource source)
    {
        this.source = source;
        this.studyRanges = new Vector<ValueRange>();
    }

    /**
     * sets the first number of <em>firstIndex</em> and the last number
     * <em>lastIndex</em> of the time series for which you want to use the
     * graphic model to calculate panel and price range.
     *
     */
    public void setIndexRange(int firstIndex, int lastIndex)
    {
        setIndexRange(firstIndex, lastIndex, false);
    }

    /**
     * sets the first number of <em>firstIndex</em> and the last number
     * <em>lastIndex</em> of the time series for which you want to use the
     * graphic model to calculate panel and price the study range.
     * When <em>useClosePrice</em> is true, set the close price range.
     *
     */
    public void setIndexRange(int firstIndex, int lastIndex, boolean useClosePrice)
    {
        // Requires 0 <= firstIndex <= lastIndex < size; with an empty source every call throws.
        if(firstIndex<0 || lastIndex<firstIndex || lastIndex>=source.size())
        {
            throw new IllegalArgumentException();
        }

        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;

        highIndex=-1;
        lowIndex=-1;
        highCloseIndex=-1;
        lowCloseIndex=-1;

        double max_y = Double.NEGATIVE_INFINITY;
        double min_y = Double.POSITIVE_INFINITY;
        double max_v = Double.NEGATIVE_INFINITY;
        // Volume minimum starts at 0, not infinity, so the volume range includes 0 unless a
        // volume-axis study value lowers it.
        double min_v = 0.0;
        double max_sy = Double.NEGATIVE_INFINITY;
        double min_sy = Double.POSITIVE_INFINITY;

        for(int i = firstIndex; i<=lastIndex; ++i) {
            if (useClosePrice) {
                double value = source.getClose(i);
                // A NaN close skips the bar entirely, including its volume.
                if (Double.isNaN(value))
                    continue;
                if (value > max_y) {
                    max_y = value;
                }
                if (value < min_y) {
                    min_y = value;
                }
            } else {
                              // Comparisons with NaN are false, so a NaN high or low cannot change
                              // the extremes; the check below only skips the bar's volume.
                              if(source.getHigh(i)>max_y)
                {
                    max_y=source.getHigh(i);
                }
                if(source.getLow(i)<min_y)
                {
                    min_y=source.getLow(i);
                }
                if(Double.isNaN(source.getLow(i)) || Double.isNaN(source.getHigh(i)))
                {
                    continue;
                }
            }
            if( source.getVolume(i)>max_v )
                max_v=source.getVolume(i);

        }

        // study scale 2 puts an overlaying study on the volume axis
        if(source.getStudy() != null && source.getStudy().isOverlaying() && source.getStudy().getStudyScale()!=2) {
            // Plot values are read at i - shift, clamped to 0..size-1. With size 100 and shift 3,
            // bar 1 reads index 0; with shift -5, bar 98 reads index 99.
            ChartStudyData study = source.getStudy();
            int cnt = study.getPlotCount();
            for (int ind = 0; ind < cnt; ++ind) {
                int shift=study.getPlot(ind).getShift();
                for(int i = firstIndex; i<=lastIndex; ++i) {
                    double value = study.getPlotValue(ind, Math.min(source.size()-1,Math.max(0, i-shift)));
                    if (!Double.isNaN(value)) {
                        if (value > max_y) {
                            max_y = value;
                        }
                        if (value < min_y) {
                            min_y = value;
                        }
                    }
                }
            }
        }

        // Price and volume studies are read at the bar index directly, with no shift or clamping.
        int cnt = source.getPriceStudyCount();
        for(int ind = 0; ind< cnt; ++ind){
            ChartStudyData st = source.getPriceStudyWithIndex(ind);
            int locCnt = st.getPlotCount();
            for(int locInd = 0; locInd<locCnt; ++locInd){
                for(int i = firstIndex; i<=lastIndex; ++i) {
                    double value = st.getPlotValue(locInd, i);
                    if(!Double.isNaN(value)){
                        if(value > max_y){
                            max_y = value;
                        }
                        if(value < min_y){
                            min_y = value;
                        }
                    }
                }
            }
        }

        cnt = source.getVolumeStudyCount();
        for(int ind = 0; ind< cnt; ++ind){
            ChartStudyData st = source.getVolumeStudyWithIndex(ind);
            int locCnt = st.getPlotCount();
            for(int locInd = 0; locInd<locCnt; ++locInd){
                for(int i = firstIndex; i<=lastIndex; ++i) {
                    double value = st.getPlotValue(locInd, i);
                    if(!Double.isNaN(value)){
                        if(value > max_v){
                            max_v = value;
                        }
                        if(value < min_v){
                            min_v = value;
                        }
                    }
                }
            }
        }

        // Same shifted scan as the price overlay above, but it widens the volume range instead.
        if(source.getStudy() != null && source.getStudy().isOverlaying() && source.getStudy().getStudyScale()==2) {
            ChartStudyData study = source.getStudy();
            int cnt1 = study.getPlotCount();
            for (int ind = 0; ind < cnt1; ++ind) {
                int shift=study.getPlot(ind).getShift();

                for(int i = firstIndex; i<=lastIndex; ++i) {
                    double value = study.getPlotValue(ind, Math.min(source.size()-1,Math.max(0, i-shift)));
                    if (!Double.isNaN(value)) {
                        if (value > max_v) {
                            max_v = value;
                        }
                        if (value < min_v) {
                            min_v = value;
                        }
                    }
                }
            }
        }

        // If every value was NaN the price range falls back to 0..1.
        if(min_y==Double.POSITIVE_INFINITY) min_y = 0.0;
        if(max_y==Double.NEGATIVE_INFINITY) max_y = min_y+1.0;

        // Widens a flat range by a step taken from the decimal part. For 1.25, eps goes 2 to 0.2
        // to 0.02, giving 1.23..1.27; for a whole number like 5, eps stays 2, giving 3..7. The
        // loop runs at most twice.
        if(min_y == max_y) {
            double val = min_y;
            double eps = 2.0;
            double floor = Math.floor(val);
            while(eps > 0.1 && val - floor > 0.000001){
                val = (val - floor)*10.0;
                floor = Math.floor(val);
                eps = eps / 10.0;
            }
            min_y -= eps;
            max_y += eps;
        }

        // With no volume data the volume range collapses to min_v, normally 0..0.
        if(max_v==Double.NEGATIVE_INFINITY) max_v = min_v;

        priceRange.setRange(min_y, max_y);
        volumeRange.setRange(min_v, max_v);

        //converts bottom studies to graphic
        cnt = source.getBottomStudyCount();
        // Each bottom study gets the next slot in studyRanges, and the non-overlaying main study
        // takes the slot after them.
        int studyRangeIndex = 0;
        for(int ind = 0; ind<cnt; ++ind) {
            final ChartStudyData st = source.getBottomStudyWithIndex(ind);
            int locCnt = st.getPlotCount();
            for(int locInd = 0; locInd<locCnt; ++locInd ) {
                for(int i = firstIndex; i<=lastIndex; ++i) {
                    double value = st.getPlotValue(locInd, i);
                    if(!Double.isNaN(value)) {
                        if(value > max_sy) {
                            max_sy = value;
                        }
                        if(value < min_sy) {
                            min_sy = value;
                        }
                    }
                }
            }

            if(studyRangeIndex >= studyRanges.size()){
                studyRanges.add(new ValueRange());
            }

            ValueRange studyRange = studyRanges.get(studyRangeIndex++);
            // A study with no non-NaN values in the window gets the range 0..0.
            if(Double.POSITIVE_INFINITY == min_sy) {
                min_sy = 0.0;
            }
            if(Double.NEGATIVE_INFINITY == max_sy) {
                max_sy = min_sy;
            }
            if (Double.isInfinite(max_sy)) {
                min_sy = Double.POSITIVE_INFINITY;
                max_sy = min_sy;
            }
            studyRange.setRange(min_sy, max_sy);
            // Resetting here keeps each study's range independent of the previous study's values.
            max_sy = Double.NEGATIVE_INFINITY;
            min_sy = Double.POSITIVE_INFINITY;
        }

        // Uses the same clamped shift as the overlay scans; min_sy and max_sy start fresh here
        // because of the reset after each bottom study.
        if (source.getStudy() != null && !source.getStudy().isOverlaying()) {
            ChartStudyData study = source.getStudy();
            int cnt1 = study.getPlotCount();
            for (int ind = 0; ind < cnt1; ++ind) {
                int shift=study.getPlot(ind).getShift();

                for(int i = firstIndex; i<=lastIndex; ++i) {
                    double value = study.getPlotValue(ind, Math.min(source.size() - 1, Math.max(0, i - shift)));
                    if (!Double.isNaN(value)) {
                        if (value > max_sy) {
                            max_sy = value;
                        }
                        if (value < min_sy) {
                            min_sy = value;
                        }
                    }
                }
            }
            // plot type 3 is a histogram, whose range must include zero
            boolean flag = false;
            for (int i = 0;i < source.getStudy().getPlotCount(); i++){
                if(source.getStudy().getPlot(i).getType() == 3){
                    flag=true;
                    break;
                }
            }
            // Example: histogram values from 2 to 8 give the range 0..8.
            if(flag){
                if(min_sy > 0) min_sy = 0;
                if(max_sy < 0) max_sy = 0;
            }
            if(studyRangeIndex >= studyRanges.size()){
                studyRanges.add(new ValueRange());
            }

            // The slot index equals the number of bottom studies, so
            // getBottomStudyRange(getBottomStudyCount()) returns this range.
            ValueRange studyRange = studyRanges.get(studyRangeIndex++);
            if(Double.POSITIVE_INFINITY == min_sy) {
                min_sy = 0.0;
            }
            if(Double.NEGATIVE_INFINITY == max_sy) {
                max_sy = min_sy;
            }
            studyRange.setRange(min_sy, max_sy);
        }
    }

    public ChartDataSource dataSource()
    {
        return source;
    }

    public int firstIndex()
    {
        return firstIndex;
    }

    public int lastIndex()
    {
        return lastIndex;
    }


    /**
     * Unlike the ranges, these indices cover the whole series, not the window. With an empty
     * source they come out as 0.
     */
    public int highIndex(){
        if (highIndex==-1){
            calcHiLoIndices();
        }
        return highIndex;
    }

    public int lowIndex(){
        if (lowIndex==-1){
            calcHiLoIndices();
        }
        return lowIndex;
    }


    public int highCloseIndex(){
        if (highCloseIndex==-1){
            calcHiLoCloseIndices();
        }
        return highCloseIndex;
    }

    public int lowCloseIndex(){
        if (lowCloseIndex==-1){
            calcHiLoCloseIndices();
        }
        return lowCloseIndex;
    }

        /**
     * the price range for all values of the chart data source
     *
     * @return the price range
     */
    public ValueRange getPriceRange(){
        return priceRange;
    }

    /**
     * the volume range for all volume values of the chart data source
     *
     * @return the volume range
     */
    public VolumeRange getVolumeRange(){
      return volumeRange;
    }

    /**
     * return value range for studies in a bottom panel
     *
     * @return value range for study in bottom panel
     */
    public ValueRange getBottomStudyRange(int index){

       // An index at or beyond the number of slots filled so far throws
       // ArrayIndexOutOfBoundsException.
       return studyRanges.elementAt(index) ;
    }


    /**
     * The strict comparisons keep the first bar among ties, and NaN values never win; if none
     * compares, both indices stay 0.
     */
    private void calcHiLoIndices() {
        highIndex=0;
        lowIndex=0;

        double high = Double.NEGATIVE_INFINITY;
        double low = Double.POSITIVE_INFINITY;
        int size = source.size();
        for(int i = 0; i<size; i++) {
            if(source.getHigh(i) > high) {
                high = source.getHigh(i);
                highIndex=i;
            }
            if(source.getLow(i) < low) {
                low = source.getLow(i);
                lowIndex=i;
            }
        }
    }

    /**
     * Same scan as calcHiLoIndices but on close prices only.
     */
    private void calcHiLoCloseIndices() {
        highCloseIndex=0;
        lowCloseIndex=0;

        double high = Double.NEGATIVE_INFINITY;
        double low = Double.POSITIVE_INFINITY;
        int size = source.size();
        for(int i = 0; i<size; i++) {
            if(source.getClose(i) > high) {
                high = source.getClose(i);
                highCloseIndex=i;
            }
            if(source.getClose(i) < low) {
                low = source.getClose(i);
                lowCloseIndex=i;
            }
        }
    }


    /**
     * Source, index window and bottom-study ranges are ignored, so two contexts with equal price
     * and volume ranges are equal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChartModelContext that = (ChartModelContext) o;

        if ((priceRange!=null ? !priceRange.equals(that.priceRange) : that.priceRange != null))
            return false;
        if ((volumeRange!=null ? !volumeRange.equals(that.volumeRange) : that.volumeRange != null))
            return false;

        return true;
    }

    /**
     * Built from the same two fields that equals compares, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (priceRange != null ? priceRange.hashCode() : 0);
        result = 31 * result + (volumeRange != null ? volumeRange.hashCode() : 0);

        return result;
    }
}
