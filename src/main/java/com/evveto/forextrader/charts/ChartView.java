/*
 * Builds and positions the forex chart's child views by hand. Across the top sits either a
 * time-interval selector or a current-point info bar. Below it are a horizontally scrolling plot
 * and a fixed vertical-axis strip on the right, plus a centred progress spinner, two indicator
 * labels, a crosshair overlay and a cursor. Each child is stored in or reads from the shared
 * PlotHelper. As a Datasource listener, it hides the plot and shows the spinner when an unloaded
 * points kind is requested, then reveals the plot and calls PlotHelper.onDataUpdated once matching
 * points arrive. The one-shot isNeedChangeScrollPosition flag makes the next onLayout scroll the
 * plot to its right end.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.indicators.ChartIndicator;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.general.Config;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.MetaData;

import java.lang.reflect.Method;

public class ChartView extends ViewGroup implements Datasource.DatasourceListener, PlotView.PropertiesSource {

    /**
     * Decides which top bar is laid out: NORMAL lays out the time-interval selector, any other
     * state lays out the info bar, and setState makes the info bar visible only for CROSSHAIR.
     */
    private PlotView.PropertiesSource.State state;
    /**
     * One-shot flag consumed by onLayout: when true, the next layout scrolls the plot to its right
     * end and clears the flag.
     */
    protected boolean isNeedChangeScrollPosition;
    private Datasource datasource;
    private CurrentPointInfoView currentPointInfoView;
    private SelectTimeIntervalView selectTimeIntervalView;
    public ProgressBar progressBar;
    private boolean isLandscape;
    private TextView upperIndicatorLabel;
    private TextView lowerIndicatorLabel;
    private Paint backgroundPaint;
    /**
     * Last bounds passed to onLayout, replayed by refreshLayout.
     */
    private int oldLayoutL;
    private int oldLayoutT;
    private int oldLayoutR;
    private int oldLayoutB;
    private LinearLayout linearLayoutInScrollView;

    /**
     * Width left for the scrolling plot once the right-hand axis strip is subtracted.
     */
    private float chartScrollViewWidth;

    public PlotHelper plotHelper;
    /**
     * Axis strip width from the previous layout; a change forces the scroll position to be reset.
     */
    private float oldMajorW;
    public boolean isLongPress;
    public ChartScrollView horizontalScrollView;

    /**
     * Interval read from user settings during construction; setLandscape tries to reselect it on
     * each rebuilt selector.
     */
    private Datasource.TimeInterval oldTimeInterval;
    /**
     * Set through setNeedUpdateScrollBar; the next load of preferred points scrolls to the right
     * end and then clears it.
     */
    private boolean isNeedUpdateScrollBarByChangedTimeInterval;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = PlotView.PropertiesSource.State.NORMAL;
        // PlotHelper has to exist before init, since the children built there take it or are
        // stored in it.
        plotHelper = new PlotHelper(this, this);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);

        init(context);
    }

    @Override
    public PlotView.PropertiesSource.State getState() {
        return state;
    }

    @Override
    public void setState(PlotView.PropertiesSource.State state) {
        this.state = state;
        boolean isCurrentPointInfo = PlotView.PropertiesSource.State.CROSSHAIR.equals(state);
        currentPointInfoView.setVisibility(isCurrentPointInfo ? View.VISIBLE : View.INVISIBLE);
        selectTimeIntervalView.setVisibility(isCurrentPointInfo ? View.INVISIBLE : View.VISIBLE);
        // requestLayout is needed because onLayout lays out only the bar that matches the current
        // state.
        requestLayout();
    }

    @Override
    public Datasource getDatasource() {
        return datasource;
    }

    public void setDatasource(Datasource datasource) {
        // Registers this view as a listener, so loads come back through
        // onStartUpdatingPointsToKind and onPointsLoadedInDatasource.
        datasource.addListener(this);
        this.datasource = datasource;
    }

    public void setLandscape(boolean isLandscape) {
        // The page view is reported only on a switch into landscape, not when landscape is set
        // again or when switching back.
        if (isLandscape != this.isLandscape && isLandscape)
            GoogleAnalyticsUtils.page("LandscapeChart", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
                    getContext().getApplicationContext());
        this.isLandscape = isLandscape;
        // The crosshair is enabled only in landscape and only when the config allows it.
        plotHelper.plotView.setCrosshairEnabled(isLandscape && Config.isCrosshairEnabled() ? true : false);
        // The selector is rebuilt for the new orientation, so the old one is removed first to keep
        // a single selector among the children.
        if (selectTimeIntervalView != null)
            removeView(selectTimeIntervalView);

        selectTimeIntervalView = new SelectTimeIntervalView(getContext(), isLandscape);
        selectTimeIntervalView.setPropertiesSource(this);
        selectTimeIntervalView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // If the remembered interval can't be selected on the new selector, DAILY is saved, read
        // back and selected; otherwise the remembered interval is saved again.
        if (!selectTimeIntervalView.selectTimeInterval(oldTimeInterval)) {
            MetaData.instance().userInfo.saveChartTimeInterval(Datasource.TimeInterval.DAILY);
            selectTimeIntervalView.selectTimeInterval(MetaData.instance().userInfo.getChartTimeInterval());
        } else {
            MetaData.instance().userInfo.saveChartTimeInterval(oldTimeInterval);
        }

        // Added after every other child, so in drawing order the new selector now sits above the
        // overlay and cursor.
        addView(selectTimeIntervalView);
    }

    void sendLongPressEvent() {
        isLongPress = true;
        plotHelper.plotView.setCrosshairState();
    }

    protected void init(Context context) {
        // ViewGroups skip onDraw by default; this lets onDraw paint the gradient background.
        setWillNotDraw(false);
        // Must run before initPlotViewAndDependencies, which stores currentPointInfoView as
        // plotHelper.crosshairListener. Later children draw over earlier ones, so the crosshair
        // overlay and cursor go last.
        initCurrentPointInfoView(context);
        initSelectTimeIntervalView(context);
        initPlotViewAndDependencies(context);
        initProgressBar(context);
        initUpperAndLowerIndicatorLabel(context);
        initCrosshairOverlayView(context);
        initCursorViewForVerticalMajorPoints(context);
    }

    private TextView createIndicatorLabel(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Physical width in inches from pixels and horizontal dpi. For example, 1080 px at 400 dpi
        // is 2.7 in and keeps 8 dip, while 2560 px at 320 dpi is 8 in and gives (int)(8*1.5) = 12
        // dip.
        float screenWidthInches = dm.widthPixels / dm.xdpi;
        int indicatorLabelTextSize = 8;
        if (5 <= screenWidthInches) {
            indicatorLabelTextSize = (int) (indicatorLabelTextSize * 1.5);
        }
        TextView result = new TextView(context);
        // Hidden until updateVisibilityOfIndicatorsLabel shows it.
        result.setVisibility(View.INVISIBLE);
        result.setTypeface(null, Typeface.BOLD);
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, indicatorLabelTextSize);
        return result;
    }

    public void initUpperAndLowerIndicatorLabel(Context context) {
        upperIndicatorLabel = createIndicatorLabel(context);
        addView(upperIndicatorLabel);
        lowerIndicatorLabel = createIndicatorLabel(context);
        addView(lowerIndicatorLabel);
    }

    private void initCursorViewForVerticalMajorPoints(Context context) {
        CursorView cursorView = new CursorView(context, plotHelper);
        // Uses a copy of the vertical-axis font, so turning it white leaves the axis paint
        // unchanged.
        cursorView.setTextPaint(new Paint(plotHelper.reusableVars.axis_V_Font));
        cursorView.getTextPaint().setColor(Color.WHITE);
        cursorView.setVisibility(View.INVISIBLE);
        // The Boolean tag is false here and when a reload of unloaded points starts, and true once
        // preferred points are loaded.
        cursorView.setTag(Boolean.FALSE);

        addView(cursorView);
        plotHelper.cursorView = cursorView;
    }

    private void initCrosshairOverlayView(Context context) {
        CrosshairOverlayView crosshairOverlayView = new CrosshairOverlayView(context, plotHelper);
        Paint crosshairTitleFont = new Paint(plotHelper.reusableVars.axis_V_Font);
        crosshairTitleFont.setColor(Color.WHITE);
        crosshairOverlayView.setTitlePaint(crosshairTitleFont);
        // The title is drawn 2 px larger than the axis font it was copied from.
        crosshairOverlayView.getTitlePaint().setTextSize(crosshairTitleFont.getTextSize() + 2);
        crosshairOverlayView.setVisibility(View.INVISIBLE);

        addView(crosshairOverlayView);
        plotHelper.crosshairOverlayView = crosshairOverlayView;
    }

    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        // LightingColorFilter scales each channel by 1/255 and then adds 180, so the spinner
        // renders as nearly uniform grey around 180 whatever its own colours.
        indeterminateDrawable.setColorFilter(new LightingColorFilter(Color.rgb(1, 1, 1), Color.rgb(180, 180, 180)));
        addView(progressBar);
    }

    private void initPlotViewAndDependencies(Context context) {
        PlotView plotView = new PlotView(context, plotHelper);
        plotHelper.plotView = plotView;
        plotHelper.crosshairListener = currentPointInfoView;
        // onLayout later sizes the plot to the computed scroll width; this 4000 px width only
        // applies until then.
        LayoutParams params = new LayoutParams(4000, LayoutParams.MATCH_PARENT);
        plotView.setLayoutParams(params);
        horizontalScrollView = new ChartScrollView(this, context, plotHelper);
        horizontalScrollView.setFadingEdgeLength(0);
        // Hidden until preferred points are loaded.
        horizontalScrollView.setVisibility(INVISIBLE);
        // Makes the first layout scroll to the right end.
        isNeedChangeScrollPosition = true;
        addView(horizontalScrollView);
        plotHelper.horizontalScrollView = horizontalScrollView;
        horizontalScrollView.setScrollBarStyle(ChartScrollView.SCROLLBARS_INSIDE_OVERLAY);
        try {
            // Looked up by reflection; if the lookup or call fails, the stack trace is printed and
            // construction continues.
            Method m = horizontalScrollView.getClass().getMethod("setScrollbarFadingEnabled", boolean.class);
            if (m != null) {
                m.invoke(horizontalScrollView, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The plot sits inside a horizontal LinearLayout, which is the scroll view's only child.
        linearLayoutInScrollView = new LinearLayout(context);
        linearLayoutInScrollView.setOrientation(LinearLayout.HORIZONTAL);
        horizontalScrollView.addView(linearLayoutInScrollView);
        linearLayoutInScrollView.addView(plotView);
        // The axis strip is added to this view rather than the scroll view, so it stays fixed on
        // the right while the plot scrolls.
        VerticalMajorPointsView verticalMajorPointsView = new VerticalMajorPointsView(context, plotHelper);
        plotHelper.verticalMajorPointsView = verticalMajorPointsView;
        plotHelper.verticalMajorPointsView.setVisibility(View.INVISIBLE);
        addView(verticalMajorPointsView);
    }


    private void initSelectTimeIntervalView(Context context) {
        selectTimeIntervalView = new SelectTimeIntervalView(context, false);
        selectTimeIntervalView.setPropertiesSource(this);
        selectTimeIntervalView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // If the selector rejects the saved interval, DAILY is saved and selected so that the
        // setting and the selector agree.
        oldTimeInterval = MetaData.instance().userInfo.getChartTimeInterval();
        if (!selectTimeIntervalView.selectTimeInterval(oldTimeInterval)) {
            MetaData.instance().userInfo.saveChartTimeInterval(Datasource.TimeInterval.DAILY);
            selectTimeIntervalView.selectTimeInterval(MetaData.instance().userInfo.getChartTimeInterval());
        }
        addView(selectTimeIntervalView);
    }

    private void initCurrentPointInfoView(Context context) {
        currentPointInfoView = new CurrentPointInfoView(context);
        currentPointInfoView.setPropertiesSource(this);
        currentPointInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(currentPointInfoView);
    }

    @Override
    public void onPointsLoadedInDatasource(Datasource datasource) {
        Datasource.PointsKind pointKind = datasource.getPreferredPointsKind();
        // Only data for the preferred kind reveals the plot; other callbacks leave the view
        // unchanged.
        if (datasource.containsPointsOfKind(pointKind)) {
            if (isNeedUpdateScrollBarByChangedTimeInterval) {
                isNeedChangeScrollPosition = true;
                // Integer.MAX_VALUE requests the far right, and the flag makes onLayout scroll
                // again once the new width is known.
                horizontalScrollView.scrollTo(Integer.MAX_VALUE, 0);
            }

            plotHelper.cursorView.setTag(true);
            if (isNeedUpdateScrollBarByChangedTimeInterval) {
                isNeedChangeScrollPosition = true;
                // Cleared here so later loads for the same interval keep the user's scroll
                // position.
                isNeedUpdateScrollBarByChangedTimeInterval = false;
            }
            PlotView plotView = plotHelper.plotView;
            ChartDrawView chartDrawView = plotView.chartDrawView;
            (chartDrawView).invalidate();
            horizontalScrollView.setVisibility(VISIBLE);
            plotHelper.verticalMajorPointsView.setVisibility(VISIBLE);
            plotHelper.cursorView.setTag(true);
            progressBar.setVisibility(INVISIBLE);
            // Lets PlotHelper recompute from the new data for the current orientation.
            plotHelper.onDataUpdated(isLandscape);
        }
    }

    @Override
    public void onStartUpdatingPointsToKind(Datasource datasource, Datasource.PointsKind pointKind) {
        // The selector is synced to the requested interval even when its points are already
        // loaded.
        selectTimeIntervalView.selectTimeInterval(pointKind.timeInterval);
        // The plot parts are hidden and the spinner shown only for a kind with no points yet;
        // already loaded kinds switch without a loading state.
        if (!datasource.containsPointsOfKind(pointKind)) {
            progressBar.setVisibility(VISIBLE);
            horizontalScrollView.setVisibility(INVISIBLE);
            plotHelper.verticalMajorPointsView.setVisibility(INVISIBLE);
            plotHelper.cursorView.setVisibility(INVISIBLE);
            plotHelper.cursorView.setTag(false);
            upperIndicatorLabel.setVisibility(INVISIBLE);
            lowerIndicatorLabel.setVisibility(INVISIBLE);
            isNeedChangeScrollPosition = true;
            horizontalScrollView.scrollTo(Integer.MAX_VALUE, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Saved so refreshLayout can rerun layout with the same bounds.
        oldLayoutL = l; oldLayoutT = t; oldLayoutR = r; oldLayoutB = b;
        int w = r - l;
        int h = b - t;

        selectTimeIntervalView.measure(w, h);
        currentPointInfoView.measure(w, h);
        int topViewH = selectTimeIntervalView.getMeasuredHeight();
        // In landscape the top area is as tall as the taller bar, so toggling the crosshair
        // doesn't shift the plot.
        if (isLandscape) {
            topViewH = Math.max(selectTimeIntervalView.getMeasuredHeight(), currentPointInfoView.getMeasuredHeight());
        }
        (PlotView.PropertiesSource.State.NORMAL.equals(state) ? selectTimeIntervalView : currentPointInfoView).layout(0, 0, w, topViewH);

        horizontalScrollView.measure(w, h);
        linearLayoutInScrollView.measure(w, h);
        plotHelper.plotView.measure(w, h);

        ReusableVars reusableVars = plotHelper.reusableVars;

        // Right margin reserved for the vertical-axis strip.
        float majorW = reusableVars.rightMarginForMajorPoint;
        chartScrollViewWidth = w - majorW;
        float scrollWidth = getScrollWidth(chartScrollViewWidth);
        // When the content is no wider than the viewport, the plot is stretched to the viewport
        // and the scroll bar spans it from x 0.
        if (scrollWidth <= chartScrollViewWidth) { //graph fits the screen wholly
            scrollWidth = chartScrollViewWidth;
            reusableVars.scrollBarXPosition = 0;
            reusableVars.scrollBarWidth = scrollWidth;
        }
        horizontalScrollView.setLandscape(isLandscape);
        plotHelper.crosshairTopOffset = topViewH;
        horizontalScrollView.layout(0, topViewH, (int) chartScrollViewWidth, h);
        linearLayoutInScrollView.layout(0, 0, (int) (scrollWidth), h - topViewH);
        plotHelper.plotView.layout(0, 0, (int) (scrollWidth), h - topViewH);
        // Scrolls to the right end, e.g. a 2000 px plot in a 700 px viewport scrolls to x 1300. It
        // also runs when the axis width changed, since that changes the viewport width.
        if (isNeedChangeScrollPosition || oldMajorW != majorW) {
            isNeedChangeScrollPosition = false;
            horizontalScrollView.scrollTo((int) (scrollWidth - chartScrollViewWidth), 0);
        }
        oldMajorW = majorW;
        // The axis strip fills the rightmost majorW pixels below the top bar.
        plotHelper.verticalMajorPointsView.layout((int) (w - majorW), topViewH, w, h);

        progressBar.measure(w, h);
        // The spinner is shrunk to 70% and centred: a 100x100 spinner in a 720x1000 view becomes
        // 70x70 at (325, 465).
        int progressBarHeight = (int) Math.round(progressBar.getMeasuredHeight() * 0.7);
        int progressBarWidth = (int) Math.round(progressBar.getMeasuredWidth() * 0.7);
        int progressBarLeft = (int) Math.round((w - progressBarWidth) * 0.5);
        int progressBarTop = (int) Math.round((h - progressBarHeight) * 0.5);
        progressBar.layout(progressBarLeft, progressBarTop, progressBarLeft + progressBarWidth, progressBarTop + progressBarHeight);

        layoutUpperAndLowerIndicatorLabel(w, h, topViewH);
    }

    private float getScrollWidth(float chartScrollViewWidth) {
        ReusableVars reusableVars = plotHelper.reusableVars;
        // In landscape the width grows with the point count: 99 points at 10 px spacing give 0.5 +
        // 100*10 = 1000.5. Portrait uses the viewport width plus one spacing.
        float scrollWidth = isLandscape ? 0.5f + (plotHelper.propertiesSource.getDatasource().pointsCount() + 1) * reusableVars.X_intervalBetweenPoints : chartScrollViewWidth + reusableVars.X_intervalBetweenPoints;
        // The left margin and the axis notch space are added in both orientations.
        scrollWidth = scrollWidth + (reusableVars.leftMargin + reusableVars.spaceAxisVNotchEndForMajorPoint);
        return scrollWidth;
    }

    public void layoutUpperAndLowerIndicatorLabel(int w, int h, int topViewH) {
        // Labels sit 8 dp from the left and 2 dp below the top bar; the lower label is then moved
        // down by U_axisY_MainBar.
        int x = (int) (8 * ForexTraderApplication.density);
        int y = (int) (2 * ForexTraderApplication.density + topViewH);
        upperIndicatorLabel.measure(w, h);
        upperIndicatorLabel.layout(x, y, x + upperIndicatorLabel.getMeasuredWidth(), y + upperIndicatorLabel.getMeasuredHeight());
        y = y + plotHelper.reusableVars.U_axisY_MainBar;
        lowerIndicatorLabel.measure(w, h);
        lowerIndicatorLabel.layout(x, y, x + lowerIndicatorLabel.getMeasuredWidth(), y + lowerIndicatorLabel.getMeasuredHeight());
    }

    private void updateVisibilityOfIndicatorsLabel(TextView indicatorLabel, BaseIndicatorSettings indicatorSetting, ChartIndicator chartIndicator) {
        if (isLandscape && chartIndicator != null) {
            indicatorLabel.setTextColor(chartIndicator.getLineColor(0));
            indicatorLabel.setText(indicatorSetting.getTitleForDraw(getResources()));
            indicatorLabel.setVisibility(horizontalScrollView.getVisibility());
        } else {
            indicatorLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The white-to-grey gradient is painted only when no background drawable is set; the
        // shader is rebuilt on each draw to match the current height.
        if (null == getBackground()) {
            backgroundPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.rgb(235, 235, 235), Shader.TileMode.CLAMP));
            canvas.drawPaint(backgroundPaint);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the chart.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean getNeedUpdateScrollBar() {
        return this.isNeedUpdateScrollBarByChangedTimeInterval;
    }

    @Override
    public void setNeedUpdateScrollBar(boolean isNeed) {
        this.isNeedUpdateScrollBarByChangedTimeInterval = isNeed;
        // Also sets the one-shot scroll flag, so the next layout jumps to the right end.
        isNeedChangeScrollPosition = isNeed;
    }

    public void refreshLayout() {
        // Calls onLayout directly with the saved bounds instead of going through requestLayout;
        // before the first layout these bounds are all 0.
        onLayout(false, oldLayoutL, oldLayoutT, oldLayoutR, oldLayoutB);
    }
}
