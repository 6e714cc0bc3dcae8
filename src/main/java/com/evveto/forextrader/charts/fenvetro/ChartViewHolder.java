/*
 * Runs the chart screen: the chart view, a loading spinner, a no-data label, nine period buttons
 * and a price panel shown during a long press. updateChartLoadingState makes exactly one of chart,
 * spinner and label visible. startLoadingTimer shows the spinner and posts a delayed check that
 * switches to no-data if nothing has loaded after five seconds. A period click saves the interval,
 * disables the buttons, restarts the timer and asks the datasource for new points.
 * onPointsLoadedInDatasource then shows the chart and enables the buttons again. Long-press
 * callbacks from ChartView swap the period buttons for the price panel that onInfoUpdated fills.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetro.gftmob.api.ChartResponseTO;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.data.Datasource.DatasourceListener;
import com.evveto.forextrader.charts.data.Datasource.PointsKind;
import com.evveto.forextrader.charts.data.Datasource.TimeInterval;
import com.evveto.forextrader.charts.fenvetro.ChartView.OnLongPressPanelListener;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;

import java.util.concurrent.atomic.AtomicInteger;

public class ChartViewHolder
    extends GenericViewHolder<ChartResponseTO> implements DatasourceListener, OnLongPressPanelListener {

    /**
     * Milliseconds, as passed to Handler.postDelayed.
     */
    private static final long LOADING_THRESHOLD = 5000;

    public enum ChartState {
        UPTODATE, LOADING, NODATA;
    }

    protected ChartView chartView;

    private ProgressBar loadingBar;
    private TextView noDataView;

    /**
     * Each timer takes the next id from this counter, so an expirator can tell whether a newer
     * timer has replaced it.
     */
    private AtomicInteger idCounter = new AtomicInteger();
    /**
     * A Handler built without a Looper binds to the current thread's looper, so the holder must be
     * built on the UI thread for the timers to reach the views.
     */
    private Handler uiHandler = new Handler();

    /**
     * Index order matches the time_interval string array and the TimeInterval tags assigned in
     * setupPeriods.
     */
    private Button[] periodButtons = new Button[9];

    private TextView closePriceView;

    private TextView highPriceView;

    private TextView lowPriceView;

    private TextView openPriceView;

    private TextView studyIndicatorsInfoView;

    private View dealInfoPanel;

    private View periodButtonsPanel;

    /**
     * Reused by onInfoUpdated for the number-format suffix and cleared at the start of each call.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    public ChartViewHolder(Context context, View containerView) {
        super(context, containerView);

        // main ui
        chartView = (ChartView) containerView.findViewById(R.id.chartView);
        loadingBar = (ProgressBar) containerView.findViewById(R.id.chartProgress);
        noDataView = (TextView) containerView.findViewById(R.id.chartNoData);

        closePriceView = (TextView) containerView.findViewById(R.id.close_price);
        highPriceView = (TextView) containerView.findViewById(R.id.high_price);
        lowPriceView = (TextView) containerView.findViewById(R.id.low_price);
        openPriceView = (TextView) containerView.findViewById(R.id.open_price);
        studyIndicatorsInfoView =(TextView) containerView.findViewById(R.id.study_indicators_info);
        dealInfoPanel = containerView.findViewById(R.id.deal_info);
        periodButtonsPanel = containerView.findViewById(R.id.period_buttons);
        setupPeriods(context, containerView);

        // The screen starts in the loading state, and shows no-data if no points arrive within the
        // threshold.
        startLoadingTimer();
        // Passing this rather than chartView as sender makes updateFromParams also call
        // chartView.dataChanged(false).
        updateFromParams(this);

        chartView.setOnLongPressPanelListener(this);
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    protected void setupPeriods(Context context, View root) {
        periodButtons[0] = (Button) root.findViewById(R.id.period1Button);
        periodButtons[1] = (Button) root.findViewById(R.id.period2Button);
        periodButtons[2] = (Button) root.findViewById(R.id.period3Button);
        periodButtons[3] = (Button) root.findViewById(R.id.period4Button);
        periodButtons[4] = (Button) root.findViewById(R.id.period5Button);
        periodButtons[5] = (Button) root.findViewById(R.id.period6Button);
        periodButtons[6] = (Button) root.findViewById(R.id.period7Button);
        periodButtons[7] = (Button) root.findViewById(R.id.period8Button);
        periodButtons[8] = (Button) root.findViewById(R.id.period9Button);

        // The array must hold at least nine labels, in the same order as the tags set below.
        String[] timeIntervals = context.getResources().getStringArray(R.array.time_interval);

        periodButtons[0].setText(timeIntervals[0]);
        periodButtons[0].setTag(TimeInterval.ONE_MINUTE);
        periodButtons[1].setText(timeIntervals[1]);
        periodButtons[1].setTag(TimeInterval.FIVE_MINUTE);
        periodButtons[2].setText(timeIntervals[2]);
        periodButtons[2].setTag(TimeInterval.FIFTEEN_MINUTE);
        periodButtons[3].setText(timeIntervals[3]);
        periodButtons[3].setTag(TimeInterval.THIRTY_MINUTE);
        periodButtons[4].setText(timeIntervals[4]);
        periodButtons[4].setTag(TimeInterval.ONE_HOUR);
        periodButtons[5].setText(timeIntervals[5]);
        periodButtons[5].setTag(TimeInterval.FOUR_HOUR);
        periodButtons[6].setText(timeIntervals[6]);
        periodButtons[6].setTag(TimeInterval.DAILY);
        periodButtons[7].setText(timeIntervals[7]);
        periodButtons[7].setTag(TimeInterval.WEEKLY);
        periodButtons[8].setText(timeIntervals[8]);
        periodButtons[8].setTag(TimeInterval.MONTHLY);

        // In portrait the monthly button is hidden. A saved monthly interval is changed to weekly
        // and the datasource is asked to reload.
        if (getContext().getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT) {
            periodButtons[8].setVisibility(View.GONE);
            if (MetaData.instance().userInfo.getChartTimeInterval().ordinal() == ((TimeInterval) periodButtons[8].getTag())
                    .ordinal()) {
                MetaData.instance().userInfo.saveChartTimeInterval(TimeInterval.WEEKLY);
                selectTimeInterval(periodButtons[7]);
            }
        } else if (getContext().getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE) {
            periodButtons[8].setVisibility(View.VISIBLE);
        }

        // One listener serves all nine buttons. Clicking the interval that is already selected
        // does nothing.
        View.OnClickListener periodButtonsListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimeInterval period = (TimeInterval) v.getTag();
                if (period.ordinal() != MetaData.instance().userInfo.getChartTimeInterval().ordinal()) {
                    // Every button is disabled while the new interval loads. Only
                    // onPointsLoadedInDatasource enables them again.
                    for (Button b : periodButtons) {
                        b.setEnabled(false);
                    }
                    MetaData.instance().userInfo.saveChartTimeInterval(period);
                    startLoadingTimer();
                    selectTimeInterval(v);
                    updateMiscUI();
                }
            }
        };
        for (Button button : periodButtons) {
            button.setOnClickListener(periodButtonsListener);
            // updateMiscUI later replaces this background with the selected or cleared style.
            button.setBackgroundResource(R.drawable.btn_chart);
        }
    }

    /**
     * The preferred kind is cloned so that only the copy gets the new interval. The datasource is
     * asked to update, and the analytics event sent, only if the copy is valid. A failed clone is
     * just logged.
     */
    private void selectTimeInterval(View v) {
        TimeInterval timeIntervalChecked = ((TimeInterval) v.getTag());
        try {
            PointsKind tmpPointsKind = (PointsKind) chartView.getSource().getPreferredPointsKind().clone();
            tmpPointsKind.timeInterval = timeIntervalChecked;
            if (tmpPointsKind.isValid()) {
                chartView.getSource().updatePointsToKind(tmpPointsKind);
                GoogleAnalyticsUtils.event("ChartSetInterval",
                    GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getContext().getApplicationContext(),
                    timeIntervalChecked.toString());
            }
        } catch (CloneNotSupportedException e) {
            Log.e("SelectTimeIntervalView", e.toString());
        }
    }

    public void startLoadingTimer() {
        updateChartLoadingState(ChartState.LOADING);
        // incrementAndGet gives this timer a fresh id and makes every earlier pending expirator a
        // no-op.
        uiHandler.postDelayed(new ChartLoadingExpirator(idCounter.incrementAndGet()), LOADING_THRESHOLD);
    }

    /**
     * The button tagged with the saved interval gets the themed selected background and white
     * text. Every other button loses its background, gets 5-pixel padding and black text.
     */
    protected void updateMiscUI() {
        for (Button button : periodButtons) {
            Resources res = getContext().getResources();
            if (MetaData.instance().userInfo.getChartTimeInterval().ordinal() == ((TimeInterval) button.getTag())
                    .ordinal()) {
                button.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.btn_default1_selected));
                button.setTextColor(res.getColor(android.R.color.white));
            } else {
                button.setBackgroundResource(0);
                button.setPadding(5, 5, 5, 5);
                button.setTextColor(res.getColor(android.R.color.black));
            }
        }
    }

    private class ChartLoadingExpirator implements Runnable {

        private int id = 0;

        public ChartLoadingExpirator(int id) {
            this.id = id;
        }

        public void run() {
            // Only the latest timer counts: a chart still loading by then has no data to show.
            if (id == idCounter.get() && loadingBar.getVisibility() == View.VISIBLE) {
                updateChartLoadingState(ChartState.NODATA);
            }
        }
    }

    @Override
    public void setDataFromObject(ChartResponseTO item) {
        // A response with no data leaves the current state alone, so the spinner stays until the
        // timer or onPointsLoadedInDatasource changes it.
        if (item.getDataLength() > 0) {
            updateChartLoadingState(ChartState.UPTODATE);
        }
        // Passing chartView as sender skips dataChanged(false), since dataChanged(true) follows.
        updateFromParams(chartView);
        chartView.dataChanged(true);
    }

    public void showProgress() {
        startLoadingTimer();
    }

    public void resetPosition() {
        chartView.resetPosition();
    }

    private void updateChartLoadingState(ChartState s) {
        switch (s) {
        case LOADING:
            loadingBar.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
            break;
        case NODATA:
            noDataView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
            break;
        case UPTODATE:
            chartView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            break;
        }
    }

    private void updateFromParams(Object sender) {
        updateMiscUI();
        if (chartView != sender) {
            chartView.dataChanged(false);
        }
    }

    @Override
    protected ChartResponseTO getObjectFromUpdate(Object sender) {
        if (sender instanceof ChartResponseTO) {
        return (ChartResponseTO) sender;
        } else
            return null;
    }

    // DatasourceListener
    @Override
    public void onPointsLoadedInDatasource(Datasource sender) {
        updateChartLoadingState(ChartState.UPTODATE);
        for (Button b : periodButtons) {
            b.setEnabled(true);
        }
        // The view refreshes fully only after the state is up to date and the buttons are usable
        // again.
        updateFromParams(chartView);
        chartView.dataChanged(true);
    }

    @Override
    public void onStartUpdatingPointsToKind(Datasource sender, PointsKind oldKind) {

    }

    @Override
    public void onLongPressStarted(ChartView cw) {
        periodButtonsPanel.setVisibility(View.GONE);
        dealInfoPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLongPressFinished(ChartView cw) {
        periodButtonsPanel.setVisibility(View.VISIBLE);
        dealInfoPanel.setVisibility(View.GONE);
    }

    @Override
    public void onInfoUpdated(ChartView cw, Double openPrice, Double closePrice, Double highPrice, Double lowPrice, String studyPlotValues) {
        // Builds a suffix like ":%.5f" from the instrument's fraction digit count. With precision
        // 5 and an open of 1.234567, the open view shows its label followed by ":1.23457".
        int precision = cw.getSource().getInsFracCount();
        stringBuilder.setLength(0);
        stringBuilder.append(":%.");
        stringBuilder.append(precision);
        stringBuilder.append("f");

        // Each price must be non-null because isNaN is called on it. A NaN price turns its view
        // INVISIBLE, which keeps its space, while its text is still set.
        openPriceView.setVisibility(openPrice.isNaN() ? View.INVISIBLE : View.VISIBLE);
        openPriceView.setText(String.format(cw.getContext().getString(R.string.chart_open) + stringBuilder.toString(), openPrice));
        closePriceView.setVisibility(closePrice.isNaN() ? View.INVISIBLE : View.VISIBLE);
        closePriceView.setText(String.format(cw.getContext().getString(R.string.chart_close) + stringBuilder.toString(), closePrice));
        highPriceView.setVisibility(highPrice.isNaN() ? View.INVISIBLE : View.VISIBLE);
        highPriceView.setText(String.format(cw.getContext().getString(R.string.chart_high) + stringBuilder.toString(), highPrice));
        lowPriceView.setVisibility(lowPrice.isNaN() ? View.INVISIBLE : View.VISIBLE);
        lowPriceView.setText(String.format(cw.getContext().getString(R.string.chart_low) + stringBuilder.toString(), lowPrice));
        studyIndicatorsInfoView.setText(studyPlotValues);
    }
}
