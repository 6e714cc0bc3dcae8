/*
 * Placeholder study that reports itself empty and overlaying, with no plots, clouds or parameters.
 * Count getters return zero, indexed getters return null and plot values read as 0, so loops
 * bounded by the counts never reach the null getters.
 */
package gft.wap.chartlib;

import com.fenvetro.mobtr.api.ListTO;

public class FakeChartStudyData implements ChartStudyData {
    public String getName() {
        return "";
    }

    /**
     * Builds a fresh ListTO on each call, so changes made to one do not reach the next.
     */
    public ListTO getCategory() {
        return new ListTO();
    }

    public boolean isOverlaying() {
        return true;
    }

    public int getPlotCount() {
        return 0;
    }

    public IStudyPlotTO getPlot(int i) {
        return null;
    }

    public int getCloudCount() {
        return 0;
    }

    public IStudyCloudTO getCloud(int i) {
        return null;
    }

    public int getParameterCount() {
        return 0;
    }

    public IStudyParameterTO getParameter(int i) {
        return null;
    }

    public boolean isEmpty() {
        return true;
    }

    public double getPlotValue(int plot, int i) {
        return 0;
    }

    public int getStudyScale() {
        return 0;
    }

    public int getStudySize() {
        return 0;
    }

    public int getPlotWidth() {
        return 1;
    }
}
