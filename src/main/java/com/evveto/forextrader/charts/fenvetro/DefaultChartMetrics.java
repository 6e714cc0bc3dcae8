/*
 * Supplies the chart library with colors, sizes and texts. Each color and string is read from the
 * app resources once in the constructor, and the getters return these cached values; candle width
 * and spike offset are fixed numbers.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;

import com.evveto.forextrader.R;

import gft.wap.chartlib.ChartMetrics;

public class DefaultChartMetrics implements ChartMetrics {

    private int colorRed;
    private int colorGreen;
    private int colorBackground;
    private int colorLabelsBackground;
    private int colorAxis;
    private int colorAxisFont;
    private int colorFrame;
    private int colorNoChart;
    private String stringNoChart;
    private String stringLoading;
    
    public DefaultChartMetrics(Context context) {
        this.colorRed = context.getResources().getColor(R.color.chart_metrics_red);
        this.colorGreen = context.getResources().getColor(R.color.chart_metrics_green);
        this.colorBackground = context.getResources().getColor(R.color.chart_metrics_background);
        // Label backgrounds use the app-wide default_bg color rather than a chart_metrics color.
        this.colorLabelsBackground = context.getResources().getColor(R.color.default_bg);
        this.colorAxis = context.getResources().getColor(R.color.chart_metrics_axis);
        this.colorAxisFont = context.getResources().getColor(R.color.chart_metrics_axis_font);
        this.colorFrame = context.getResources().getColor(R.color.chart_metrics_frame);
        this.colorNoChart = context.getResources().getColor(R.color.chart_metrics_no_chart);
        this.stringNoChart = context.getResources().getString(R.string.no_chart);
        this.stringLoading = context.getResources().getString(R.string.loading_chart);
    }

    /**
     * Fixed at 4; getSpikeOffset derives its value from this, so changing it moves the offset too.
     */
    @Override
    public int getCandleWidth() {
        return 4;
    }

    /**
     * Uses integer division: with a candle width of 4 the offset is 4/2 - 1 = 1.
     */
    @Override
    public int getSpikeOffset() {
        return getCandleWidth()/2-1;
    }

    @Override
    public int getColorAxisFont() {
        return colorAxisFont;
    }

    @Override
    public int getGreenColor() {
        return colorGreen;
    }

    @Override
    public int getRedColor() {
        return colorRed;
    }

    /**
     * Grid and axis share colorAxis, and getLabelsColor returns the same colorAxisFont as
     * getColorAxisFont.
     */
    @Override
    public int getGridColor() {
        return colorAxis;
    }

    @Override
    public int getLabelsColor() {
        return colorAxisFont;
    }

    @Override
    public int getLabelsBackgroundColor() {
        return colorLabelsBackground;
    }
    
    @Override
    public int getBackGroundColor() {
        return colorBackground;
    }

    @Override
    public int getAxisColor() {
        return colorAxis;
    }

    public int getFrameColor() {
        return colorFrame;
    }
    
}
