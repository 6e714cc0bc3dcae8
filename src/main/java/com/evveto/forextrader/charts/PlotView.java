/*
 * Hosts a single ChartDrawView that fills it, and ties touch input to the crosshair of the shared
 * PlotHelper. onLayout stores the bounds it receives and calls refresh, which updates the
 * crosshair, re-lays the child at those bounds and invalidates. onDataUpdated recomputes the
 * child's major points before the same refresh. Touches and setCursorOnX update lastTouchX, which
 * refreshCrosshair reads, but only while crosshair input is enabled.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.data.DummyPointsDatasource;

/**
 * Отображение графика.
 * Содержит в себе chartDrawView.
 */
public class PlotView extends ViewGroup {

	private PlotHelper plotHelper;

	/**
	 * Computed once when the class is initialised, from the density value at that moment.
	 */
	public static float INTERVAL_BETWEEN_POINTS_X = 8 * ForexTraderApplication.density;

	
	private PropertiesSource propertiesSource;
	public ChartDrawView chartDrawView;

	public PlotView(Context context, PlotHelper plotHelper) {
		super(context);
		this.plotHelper = plotHelper;
		this.propertiesSource = plotHelper.propertiesSource;

		chartDrawView = new ChartDrawView(context, plotHelper);
		chartDrawView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(chartDrawView);

		setWillNotDraw(false);
	}

	protected void refresh() {
		plotHelper.refreshCrosshair();
		// Uses the bounds saved by the last onLayout, which are all zero before the first layout.
		chartDrawView.layout(oldL, oldT, oldR, oldB);
		invalidate();
	}
	
	public void onDataUpdated() {
		Datasource datasource = propertiesSource.getDatasource();
		// When more points fit than are displayed, major points are computed from a
		// DummyPointsDatasource sized to canBeDisplayingPointsCount instead of from the source
		// itself.
		if (plotHelper.reusableVars.canBeDisplayingPointsCount > plotHelper.reusableVars.pointsCountDisplaying) {
			datasource = new DummyPointsDatasource(datasource, plotHelper.reusableVars.canBeDisplayingPointsCount);
		}

		chartDrawView.majorPoints = Utils.calculateMajorPointsForDataSource(datasource);

		refresh();
	}

	private int oldL, oldT, oldR, oldB;

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		oldL = l; oldT = t; oldR = r; oldB = b;
		refresh();
	}

	public int lastTouchX = 0;

	private boolean isCrosshairEnabled;
	
	public boolean isCrosshairEnabled() {
		return isCrosshairEnabled;
	}

	public void setCrosshairEnabled(boolean isCrosshairEnabled) {
		this.isCrosshairEnabled = isCrosshairEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isCrosshairEnabled) {
			return super.onTouchEvent(event);
		}

		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:

				lastTouchX = Math.round(event.getX());
				if (propertiesSource.getState() == PropertiesSource.State.CROSSHAIR) {
					plotHelper.refreshCrosshair();
				}

				break;
		}
		// Returning false, including for ACTION_DOWN, leaves the gesture unconsumed.
		return false;
	}
	
	public void setNormalState() {
		propertiesSource.setState(PropertiesSource.State.NORMAL);
		plotHelper.refreshCrosshair();
	}
	public void setCrosshairState() {
		// Ignored while crosshair input is disabled, unlike setNormalState, which always applies.
		if(isCrosshairEnabled){
			propertiesSource.setState(PropertiesSource.State.CROSSHAIR);
			plotHelper.refreshCrosshair();
		}
	}

	public void setCursorOnX(final int x) {
		// An unchanged X returns early, so repeated calls with the same position trigger no
		// crosshair refresh.
		if (!isCrosshairEnabled || lastTouchX == x) return;

		lastTouchX = x;
		if (propertiesSource.getState() == PropertiesSource.State.CROSSHAIR) {
			plotHelper.refreshCrosshair();
		}
	}

	public static interface PropertiesSource {
		public static enum State {NORMAL, CROSSHAIR}

		Datasource getDatasource();

		void setState(State newState);
		State getState();
		
		void setNeedUpdateScrollBar(boolean need);
		boolean getNeedUpdateScrollBar();
	}

}
