/*
 * Chart page that owns a cached chart datasource: the constructor inflates the chart layout,
 * attaches the datasource to the ChartView and registers a ChartViewHolder as the datasource
 * listener. setPair stores the pair and calls updateData, which requests points for that pair at
 * the user's chosen time interval; onRatesUpdated forwards live rate changes to the datasource.
 */
package com.evveto.forextrader.ui.controls.pages;

import android.content.Context;
import android.view.LayoutInflater;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.CachedChartDatasource;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.fenvetro.ChartView;
import com.evveto.forextrader.charts.fenvetro.ChartViewHolder;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.metadata.MetaData;

public class PageChart extends PageControlView {
    public static final int PREFERRED_POINTS_COUNT = 500;

    private String _pair;
    private CachedChartDatasource datasource;
    private ChartViewHolder chartViewHolder;

    public ChartView getChartView() {
        // Looks the view up on each call rather than caching it.
        return (ChartView) findViewById(R.id.chartView);
    }

    public ChartViewHolder getChartViewHolder() {
        return chartViewHolder;
    }

    public PageChart(Context context) {
        super(context, context.getString(R.string.charts));

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.page_chart, this);

        hasSettings = true;

        datasource = new CachedChartDatasource(context);
        getChartView().setDatasource(datasource);

        chartViewHolder = new ChartViewHolder(context, this);

        this.datasource.addListener(chartViewHolder);
    }

    public void setPair(String pair) {
        _pair = pair;
        updateData();
    }

    public void updateData() {
        if (_pair != null && !_pair.equalsIgnoreCase(Constants.cstrEmptyString)) {
            // The preferred count of 500 points is set before each request for points.
            datasource.setPreferredPointsCount(PREFERRED_POINTS_COUNT);
            datasource.updatePointsToKind(new Datasource.PointsKind(_pair, MetaData.instance().userInfo.getChartTimeInterval()));
        }
    }

    public void onRatesUpdated() {
        this.datasource.onRatesUpdated();
    }
}
