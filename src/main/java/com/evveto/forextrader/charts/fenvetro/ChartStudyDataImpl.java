/*
 * Presents a chart study and its computed values to the chart library through the ChartStudyData
 * interface. Name, overlay flag and counts are read straight from the StudyTO. Plots, clouds and
 * parameters are wrapped in a new adapter on every call. Plot values come from the values list,
 * where entry i holds the points of plot i.
 */
package com.evveto.forextrader.charts.fenvetro;

import com.fenvetro.gftmob.api.StudyTO;
import com.fenvetro.mobtr.api.IntListTO;

import gft.wap.chartlib.ChartStudyData;
import gft.wap.chartlib.IStudyCloudTO;
import gft.wap.chartlib.IStudyParameterTO;
import gft.wap.chartlib.IStudyPlotTO;

import java.util.List;

public class ChartStudyDataImpl implements ChartStudyData {
    private StudyTO study;
    private List<IntListTO> values;
    private int scale;

    public ChartStudyDataImpl(StudyTO study, List<IntListTO> values, int scale) {
        this.study = study;
        this.values = values;
        this.scale = scale;
    }

    @Override
    public String getName() {
        return study.getName();
    }

    @Override
    public boolean isOverlaying() {
        return study.isOverlaying();
    }

    @Override
    public int getPlotCount() {
        return study.getPlotsCount();
    }

    @Override
    public IStudyPlotTO getPlot(int index) {
        return new StudyPlotTOAdapter(study.getPlot(index));
    }

    @Override
    public int getCloudCount() {
        return study.getCloudsCount();
    }

    @Override
    public IStudyCloudTO getCloud(int index) {
        return new StudyCloudTOAdapter(study.getCloud(index));
    }

    @Override
    public int getParameterCount() {
        return study.getParametersCount();
    }

    @Override
    public IStudyParameterTO getParameter(int index) {
        return new StudyParameterTOAdapter(study.getParameter(index));
    }

    @Override
    public boolean isEmpty() {
        return study.isEmpty();
    }

    @Override
    public double getPlotValue(int plotIndex, int valueIndex) {
        IntListTO plot = values.get(plotIndex);
        // An index past the end of this plot gives NaN rather than an exception, so a plot shorter
        // than the others reads as a gap. For example, a plot of 5 values asked for index 7
        // returns NaN.
        return (valueIndex < plot.size()) ? values.get(plotIndex).getDouble(valueIndex) : Double.NaN;
    }

    @Override
    public int getStudyScale() {
        return scale;
    }

    @Override
    public int getStudySize() {
        // The size is that of the longest plot, e.g. plots of 10 and 7 values give 10, and zero
        // plots give 0. The values list must hold at least getPlotCount() entries.
        int plotSize = 0;
        for (int i = 0; i < getPlotCount(); i++) {
            IntListTO plot = values.get(i);
            plotSize = Math.max(plotSize, plot.size());
        }

        return plotSize;
    }

    @Override
    public int getPlotWidth() {
        return 1;
    }
}
