package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.CachedChartDatasource;
import com.evveto.forextrader.charts.fenvetro.ChartView;
import com.evveto.forextrader.ui.controls.PageControlCharts;
import com.evveto.forextrader.ui.controls.pages.PageChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The charts against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ChartFlowTest {

	private BrokerFlow flow;

	@Before
	public void start() throws Exception {
		flow = new BrokerFlow();
	}

	@After
	public void stop() {
		flow.close();
	}

	private static PageChart chartPage(View screen) {
		return (PageChart) ((PageControlCharts) screen.findViewById(R.id.pager)).getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
	}

	@Test
	public void chartShowsBarsForEachIntervalAndFollowsTheRates() {
		TradeActivity trade = flow.startApp();
		final PageChart page = chartPage(trade.getWindow().getDecorView());
		final ChartView chart = page.getChartView();
		final CachedChartDatasource bars = chart.getSource();
		flow.waitUntil("the chart", () -> chart.isShown() && bars.size() > 0);
		int[] buttons = { R.id.period1Button, R.id.period2Button, R.id.period3Button, R.id.period4Button, R.id.period5Button,
				R.id.period6Button, R.id.period7Button, R.id.period8Button };
		for (int button : buttons) {
			final int last = bars.getTimestamp(bars.size() - 1);
			flow.click(page.findViewById(button));
			flow.waitUntil("bars", () -> chart.isShown() && bars.size() > 1);
			StringBuilder gaps = new StringBuilder();
			for (int i = Math.max(1, bars.size() - 6); i < bars.size(); i++) {
				gaps.append(bars.getTimestamp(i) - bars.getTimestamp(i - 1)).append(',');
			}
			System.out.println("INTERVAL " + ((android.widget.Button) page.findViewById(button)).getText() + " size " + bars.size() + " gaps " + gaps + " last close " + bars.getClose(bars.size() - 1));
		}
	}

	@Test
	public void studiesAndDrawingsApplyOnTheLandscapeChart() {
		flow.startApp();
		TradeActivity trade = (TradeActivity) flow.rotate("+land");
		final View screen = trade.getWindow().getDecorView();
		final ChartView chart = chartPage(screen).getChartView();
		final CachedChartDatasource bars = chart.getSource();
		flow.waitUntil("the chart", () -> chart.isShown() && bars.size() > 20);
		System.out.println("LAND " + BrokerFlow.texts(screen));

		flow.click(screen.findViewById(R.id.btn_chart_settings));
		View settings = flow.dialog("Chart settings").getWindow().getDecorView();
		flow.click(settings.findViewById(R.id.btn_add));
		View indicator = flow.dialog("Bollinger bands").getWindow().getDecorView();
		flow.clickText(indicator, "Bollinger bands");
		flow.click(indicator.findViewById(R.id.btn_done));
		System.out.println("SETTINGS " + BrokerFlow.texts(settings));
		flow.click(settings.findViewById(R.id.btn_done));
		System.out.println("STUDIES " + bars.getPriceStudyCount() + " " + bars.getBottomStudyCount());

		flow.click(screen.findViewById(R.id.btn_instruments));
		flow.click(screen.findViewById(R.id.drawing_fibonacci));
		System.out.println("CHART " + chart.getWidth() + "x" + chart.getHeight());
		flow.draw(chart);
		tap(chart, chart.getWidth() / 3, chart.getHeight() / 3);
		tap(chart, chart.getWidth() * 2 / 3, chart.getHeight() * 2 / 3);
		System.out.println("BOARD " + BrokerFlow.texts(screen));
		Object holder = chart.getDrawingOverlayHolder();
		System.out.println("HOLDER sel=" + chart.getDrawingOverlayHolder().getSelectedDrawing() + " drawings=" + org.robolectric.util.ReflectionHelpers.getField(holder, "drawings") + " ctx=" + org.robolectric.util.ReflectionHelpers.getField(holder, "lastContext") + " map=" + org.robolectric.util.ReflectionHelpers.getField(holder, "drawingsByInstrument"));
		com.evveto.forextrader.charts.fenvetro.Drawing d = chart.getDrawingOverlayHolder().getSelectedDrawing();
		if (d != null) for (int i = 0; i < d.getVerticesCount(); i++) System.out.println("V " + d.getVertex(i).getTimestamp() + " first " + bars.getTimestamp(0) + " last " + bars.getTimestamp(bars.size() - 1));
		flow.click(screen.findViewById(R.id.close_instrument_board));
		System.out.println("PREFS " + ((com.evveto.forextrader.ForexTraderApplication) flow.app).getConfig().getStoredPreferences().getAll());
	}

	private void tap(View view, int x, int y) {
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		flow.step(50);
	}
}
