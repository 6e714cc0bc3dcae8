package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.CachedChartDatasource;
import com.evveto.forextrader.charts.fenvetro.ChartView;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.PageControlCharts;
import com.evveto.forextrader.ui.controls.pages.PageChart;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The charts against the broker stand-in, from the app's start; drawn for real, as touches on a chart need. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ChartFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	private static PageChart chartPage(View screen) {
		return (PageChart) ((PageControlCharts) screen.findViewById(R.id.pager)).getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
	}

	@Test
	public void chartShowsBarsForEachIntervalAndFollowsTheRates() {
		TradeActivity trade = flow.startApp();
		final PageChart page = chartPage(trade.getWindow().getDecorView());
		final ChartView chart = page.getChartView();
		final CachedChartDatasource bars = chart.getSource();
		// portrait's period buttons (monthly is landscape's) and their bars' length in seconds
		int[][] periods = { { R.id.period2Button, 300 }, { R.id.period3Button, 900 }, { R.id.period4Button, 1800 },
				{ R.id.period5Button, 3600 }, { R.id.period6Button, 14400 }, { R.id.period7Button, 86400 },
				{ R.id.period8Button, 604800 }, { R.id.period1Button, 60 } };
		for (final int[] period : periods) {
			flow.click(page.findViewById(period[0]));
			flow.waitUntil(period[1] + " s bars", () -> chart.isShown() && bars.size() > 100
					&& bars.getTimestamp(bars.size() - 1) - bars.getTimestamp(bars.size() - 2) == period[1]);
		}
		// tapping the interval already shown loads nothing and leaves the other intervals to tap
		flow.click(page.findViewById(R.id.period1Button));
		assertTrue(page.findViewById(R.id.period2Button).isEnabled());
		// ten minutes on, the one-minute chart has the new bars, and its last closes at the rate
		final int last = bars.getTimestamp(bars.size() - 1);
		flow.broker.advanceClock(600000);
		flow.waitUntil("ten more bars", () -> bars.getTimestamp(bars.size() - 1) >= last + 600);
		double bid = Double.parseDouble(MetaData.instance().mdTradingData.getRateByPair("EUR/USD").get(ClientServerConstants.cstrMdBID));
		assertEquals(bid, bars.getClose(bars.size() - 1), 0.00001);
	}

	@Test
	public void studiesAndDrawingsApplyOnTheLandscapeChart() {
		flow.startApp();
		final View screen = flow.rotate("+land").getWindow().getDecorView();
		final ChartView chart = chartPage(screen).getChartView();
		final CachedChartDatasource bars = chart.getSource();
		flow.waitUntil("the chart", () -> chart.isShown() && bars.size() > 20);
		// the SELL caption over its rate, not cut at the top
		assertTrue(BrokerFlow.whole(((ViewGroup) screen.findViewById(R.id.sellButton)).getChildAt(0)));

		flow.click(screen.findViewById(R.id.btn_chart_settings));
		View settings = flow.dialog("Chart settings").getWindow().getDecorView();
		flow.click(settings.findViewById(R.id.btn_add));
		View indicator = flow.dialog("Bollinger bands").getWindow().getDecorView();
		flow.clickText(indicator, "Bollinger bands");
		flow.click(indicator.findViewById(R.id.btn_done));
		flow.click(settings.findViewById(R.id.btn_done));
		// the bands (20 bars, 2 deviations) over the price: the middle one is the bars' mean
		assertEquals(1, bars.getPriceStudyCount());
		int end = bars.size() - 1;
		double[] bands = new double[3];
		for (int plot = 0; plot < 3; plot++) {
			bands[plot] = bars.getPriceStudyWithIndex(0).getPlotValue(plot, end);
		}
		Arrays.sort(bands);
		double mean = 0;
		for (int i = end - 19; i <= end; i++) {
			mean += bars.getClose(i) / 20;
		}
		assertEquals(mean, bands[1], 0.0005);
		assertTrue(bands[0] < bands[1] && bands[1] < bands[2]);

		// a Fibonacci retracement drawn with two taps is kept with the pair's drawings
		flow.click(screen.findViewById(R.id.btn_instruments));
		flow.click(screen.findViewById(R.id.drawing_fibonacci));
		flow.draw(chart);
		tap(chart, chart.getWidth() / 3, chart.getHeight() / 3);
		tap(chart, chart.getWidth() * 2 / 3, chart.getHeight() * 2 / 3);
		flow.click(screen.findViewById(R.id.apply_changes));
		flow.click(screen.findViewById(R.id.close_instrument_board));
		SharedPreferences stored = ((ForexTraderApplication) flow.app).getConfig().getStoredPreferences();
		assertEquals("EUR/USD", stored.getString("chart.drawing.0.ins", null));
		assertEquals("Fibonacci", stored.getString("chart.drawing.0.0.name", null));
	}

	/** A finger's tap on the view, and the frame drawn after it. */
	private void tap(View view, int x, int y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		flow.draw(view);
	}
}
