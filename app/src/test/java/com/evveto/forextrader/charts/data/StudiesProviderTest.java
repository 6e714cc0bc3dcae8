/*
 * Checks the indicator values that CachedChartDatasource.updateStudies computes against numbers
 * the test works out itself or gets from TA-Lib's Core. The datasource helper builds hourly points
 * from ChartServer.close and stores the same highs, lows and closes in the high, low and close
 * arrays, so each expected value comes from exactly the data the datasource saw. Each test picks
 * indicators in a ChartSettings, installs it in MetaData, builds the points and only then calls
 * updateStudies. mid gives the window midpoint that the Ichimoku lines use.
 */
package com.evveto.forextrader.charts.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evveto.forextrader.charts.settings.ChartSettings;
import com.evveto.forextrader.metadata.MetaData;
import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MInteger;

import gft.wap.chartlib.ChartStudyData;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StudiesProviderTest {

	/**
	 * 120 bars is more than the longest window checked here, Ichimoku's 52-bar Senkou B, plus its
	 * 26-bar shift.
	 */
	private static final int N = 120;
	/**
	 * These arrays are shared by both tests and sized N, but datasource(count) fills only the
	 * first count entries. With 30 bars the rest stay zero, so mid must stay inside the filled
	 * range.
	 */
	private final double[] high = new double[N], low = new double[N], close = new double[N];

	/** Hourly points whose closes are ChartServer.close(i). */
	private CachedChartDatasource datasource(int count) {
		CachedChartDatasource ds = new CachedChartDatasource(RuntimeEnvironment.getApplication());
		for (int i = 0; i < count; i++) {
			Datasource.Point p = new Datasource.Point();
			// Each open is the previous close, as in ChartServer.putBars, so bar 0 opens at
			// close(-1). High and low pad the body by 0.0008 and 0.0006, exactly as the server
			// does.
			p.open = (float) ChartServer.close(i - 1);
			p.close = (float) ChartServer.close(i);
			p.high = Math.max(p.open, p.close) + 0.0008f;
			p.low = Math.min(p.open, p.close) - 0.0006f;
			// The base time plus i hours gives consecutive hourly points. correctedTime is set to
			// the same value, so both time fields agree.
			p.dateTime = new TimeSerializable(new Date(1704672000000L + i * 3600000L));
			p.correctedTime = p.dateTime;
			ds.points.add(p);
			// The arrays take the float-rounded values, so the expected results below use the
			// precision the datasource really has.
			high[i] = p.high;
			low[i] = p.low;
			close[i] = p.close;
		}
		return ds;
	}

	/**
	 * Midpoint of the highest high and the lowest low over from..to inclusive. For example, mid(N
	 * - 9, N - 1) covers the last 9 bars, the Tenkan window.
	 */
	private double mid(int from, int to) {
		double h = high[from], l = low[from];
		for (int i = from; i <= to; i++) {
			h = Math.max(h, high[i]);
			l = Math.min(l, low[i]);
		}
		return (h + l) / 2;
	}

	@Test
	public void computesEveryOfferedStudyAlignedWithThePoints() {
		ChartSettings settings = new ChartSettings();
		// Selecting every offered indicator makes updateStudies build all 12 price overlays and
		// all 14 bottom studies.
		settings.getSelectedIndicatorList().addAll(settings.getIndicatorList());
		MetaData.instance().userInfo.chartSettings = settings;
		CachedChartDatasource ds = datasource(N);
		ds.updateStudies();

		// 12 overlays (the moving averages, Bollinger, linear regression, Ichimoku, SAR) and 14
		// studies in their own panes; every plot runs bar by bar with the points, and Ichimoku's
		// Senkou lines 26 bars further, which the time axis follows.
		assertEquals(12, ds.getPriceStudyCount());
		assertEquals(14, ds.getBottomStudyCount());
		// Overlay 10 is Ichimoku. Its Senkou lines reach 26 bars past the last point, so its size
		// is 120 + 26 = 146.
		for (int i = 0; i < 12; i++) {
			assertEquals(i == 10 ? N + 26 : N, ds.getPriceStudyWithIndex(i).getStudySize());
		}
		for (int i = 0; i < 14; i++) {
			assertEquals(N, ds.getBottomStudyWithIndex(i).getStudySize());
		}
		// The datasource grows to N + 26 as well. Timestamp N + 25 lies after the last real bar,
		// so the axis has times for the projected bars.
		assertEquals(N + 26, ds.size());
		assertTrue(ds.getTimestamp(N + 25) > ds.getTimestamp(N - 1));

		// SMA(20), and Bollinger(20, 2) around it
		double sum = 0, squares = 0;
		// The sum of the last 20 closes gives SMA(20) at N - 1. The squares give the population
		// variance (divided by 20, not 19), which sets the Bollinger width.
		for (int i = N - 20; i < N; i++) {
			sum += close[i];
		}
		for (int i = N - 20; i < N; i++) {
			squares += (close[i] - sum / 20) * (close[i] - sum / 20);
		}
		ChartStudyData sma = ds.getPriceStudyWithIndex(0), bollinger = ds.getPriceStudyWithIndex(2);
		// SMA(20) first has a value at index 19, the twentieth bar, so index 18 is NaN.
		assertTrue(Double.isNaN(sma.getPlotValue(0, 18)));
		assertEquals(sum / 20, sma.getPlotValue(0, N - 1), 1e-6);
		assertEquals(sum / 20, bollinger.getPlotValue(0, N - 1), 1e-6);
		// Plot 1 is the upper band, so its distance from the mean is two standard deviations.
		assertEquals(2 * Math.sqrt(squares / 20), bollinger.getPlotValue(1, N - 1) - sum / 20, 1e-6);

		// Ichimoku(9, 26, 52): Tenkan, Kijun, Senkou A and B 26 bars ahead, Chikou 26 bars back,
		// and a cloud between the Senkou lines
		ChartStudyData ichimoku = ds.getPriceStudyWithIndex(10);
		assertEquals(5, ichimoku.getPlotCount());
		// Tenkan is the 9-bar midpoint and Kijun the 26-bar midpoint at the last bar. Senkou A
		// averages the two and is drawn 26 bars ahead, at N + 25.
		assertEquals(mid(N - 9, N - 1), ichimoku.getPlotValue(0, N - 1), 1e-6);
		assertEquals(mid(N - 26, N - 1), ichimoku.getPlotValue(1, N - 1), 1e-6);
		assertEquals((mid(N - 9, N - 1) + mid(N - 26, N - 1)) / 2, ichimoku.getPlotValue(2, N + 25), 1e-6);
		assertEquals(mid(N - 52, N - 1), ichimoku.getPlotValue(3, N + 25), 1e-6);
		// Senkou B needs 52 bars, so its first value is at index 51 and, shifted 26 ahead, lands
		// at 77. Index 76 is therefore still NaN.
		assertTrue(Double.isNaN(ichimoku.getPlotValue(3, 52 + 24)));
		// Chikou is the close drawn 26 bars back: close[119] lands at 93, and nothing lands from
		// 94 on.
		assertEquals(close[N - 1], ichimoku.getPlotValue(4, N - 27), 1e-6);
		assertTrue(Double.isNaN(ichimoku.getPlotValue(4, N - 26)));
		assertEquals(1, ichimoku.getCloudCount());
		assertEquals(2, ichimoku.getCloud(0).getUpperPlot());
		assertEquals(3, ichimoku.getCloud(0).getLowerPlot());
		assertEquals(4, ds.getPriceStudyWithIndex(11).getPlot(0).getType());

		// DMI(14): ADX, +DI and -DI
		double[] plusDI = new double[N], minusDI = new double[N];
		// TA-Lib writes its first valid value, which for period 14 belongs to bar 14, at output
		// index 0. So plusDI[k] matches chart index k + 14, which is why plusDI[0] pairs with 14
		// and plusDI[N - 15] with N - 1.
		new Core().plusDI(0, N - 1, high, low, close, 14, new MInteger(), new MInteger(), plusDI);
		new Core().minusDI(0, N - 1, high, low, close, 14, new MInteger(), new MInteger(), minusDI);
		ChartStudyData dmi = ds.getBottomStudyWithIndex(9);
		assertEquals(3, dmi.getPlotCount());
		assertTrue(Double.isNaN(dmi.getPlotValue(1, 13)));
		assertEquals(plusDI[0], dmi.getPlotValue(1, 14), 1e-4);
		assertEquals(plusDI[N - 15], dmi.getPlotValue(1, N - 1), 1e-4);
		assertEquals(minusDI[N - 15], dmi.getPlotValue(2, N - 1), 1e-4);

		// MACD(12, 26, 9): the histogram is MACD minus its signal
		ChartStudyData macd = ds.getBottomStudyWithIndex(0);
		assertEquals(3, macd.getPlot(2).getType());
		// At the last bar the histogram must equal MACD minus its signal line.
		assertEquals(macd.getPlotValue(0, N - 1) - macd.getPlotValue(1, N - 1), macd.getPlotValue(2, N - 1), 1e-6);
	}

	@Test
	public void ichimokuLeavesOutTheLinesTheBarsAreTooFewFor() {
		ChartSettings settings = new ChartSettings();
		// Entry 24 of the offered list is taken as Ichimoku here. It is the only selection, so it
		// becomes price study 0.
		settings.getSelectedIndicatorList().add(settings.getIndicatorList().get(24));
		MetaData.instance().userInfo.chartSettings = settings;
		CachedChartDatasource ds = datasource(30);
		ds.updateStudies();

		// 30 bars are too few for Senkou B (52): Tenkan, Kijun, Senkou A and Chikou remain
		ChartStudyData ichimoku = ds.getPriceStudyWithIndex(0);
		// Without Senkou B the plots shift down: Kijun is plot 1, Senkou A plot 2 and Chikou plot
		// 3. mid(4, 29) is the 26-bar Kijun window ending at bar 29, Senkou A sits at 29 + 26 =
		// 55, and close[29] appears at 29 - 26 = 3.
		assertEquals(4, ichimoku.getPlotCount());
		assertEquals(mid(4, 29), ichimoku.getPlotValue(1, 29), 1e-6);
		assertEquals((mid(21, 29) + mid(4, 29)) / 2, ichimoku.getPlotValue(2, 55), 1e-6);
		assertEquals(close[29], ichimoku.getPlotValue(3, 3), 1e-6);
		// 30 bars plus the 26 projected bars.
		assertEquals(56, ds.size());
	}
}
