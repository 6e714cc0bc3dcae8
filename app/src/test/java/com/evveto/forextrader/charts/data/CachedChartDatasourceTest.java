/*
 * Runs CachedChartDatasource against a local ChartServer and checks which chart requests it sends,
 * how many bars it holds and how it merges later bars. The first test follows one full load, a
 * rate tick that fetches and merges the latest bars, a second datasource that reuses the per-pair,
 * per-interval cache, and a separate interval that loads whole. The second test checks that the
 * app's onCreate deletes cached chart files only when the stored version differs. Each test starts
 * and stops its own server and clears the rates blotter first.
 */
package com.evveto.forextrader.charts.data;

import static com.evveto.forextrader.charts.data.ChartServer.close;
import static com.evveto.forextrader.requests.SoapTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.charts.data.Datasource.PointsKind;
import com.evveto.forextrader.charts.data.Datasource.TimeInterval;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachedChartDatasourceTest {

	/** Monday 8 January 2024, 00:00 GMT. */
	private static final long START = 1704672000000L;

	private ChartServer server;
	/**
	 * Both datasources in a test share this listener, so the waits below count cumulative totals:
	 * 1, then 3, 4 and 5.
	 */
	private int loads;
	private final Datasource.DatasourceListener listener = new Datasource.DatasourceListener() {
		public void onPointsLoadedInDatasource(Datasource ds) {
			loads++;
		}

		public void onStartUpdatingPointsToKind(Datasource datasource, PointsKind preferredPointsKind) {
		}
	};

	@Before
	public void startServer() throws Exception {
		server = new ChartServer().start();
		// MetaData is a static singleton, so clearing the blotter leaves the rate added in the
		// first test as the only one the datasource can find.
		MetaData.instance().mdTradingData.mdRatesBlotter.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void fillsFromTheServerAddsLatestBarsAndKeepsThemPerPairAndInterval() throws Exception {
		ForexTraderApplication app = (ForexTraderApplication) RuntimeEnvironment.getApplication();
		// This puts 80 hourly bars, indices 0 to 79, after START.
		server.putBars("EUR/USD", TimeInterval.ONE_HOUR, START, 0, 80);
		final CachedChartDatasource ds = new CachedChartDatasource(app);
		ds.addListener(listener);
		ds.setPreferredPointsCount(50);
		ds.updatePointsToKind(new PointsKind("EUR/USD", TimeInterval.ONE_HOUR));
		waitFor(() -> loads == 1);

		assertEquals(Arrays.asList("GetChartsBlotterWithFixedBars"), server.methods());
		assertEquals("chart-token", server.calls.get(0).get("Token"));
		assertEquals("EUR/USD", server.calls.get(0).get("Product"));
		assertEquals("ONE_HOUR", server.calls.get(0).get("TimeInterval"));
		assertEquals("50", server.calls.get(0).get("Bars"));
		// Fifty of the 80 bars were asked for, so the datasource holds the newest ones, 30 to 79.
		// That puts close(30) at index 0 and close(79) as the last close.
		assertEquals(50, ds.pointsCount());
		assertEquals(close(30), ds.getClose(0), 1e-5);
		assertEquals(close(79), ds.getLast(), 1e-5);

		// A rate tick: the last close follows the BID, and the bars from one interval before the
		// last one on are fetched and merged, the repeated bar replacing the held one.
		Hashtable<String, String> rate = new Hashtable<String, String>();
		rate.put(ClientServerConstants.cstrMdPair, "EUR/USD");
		rate.put(ClientServerConstants.cstrMdBID, "1.40000");
		MetaData.instance().mdTradingData.mdRatesBlotter.add(rate);
		server.putBars("EUR/USD", TimeInterval.ONE_HOUR, START, 80, 2);
		ds.onRatesUpdated();
		// This holds right after onRatesUpdated returns, before any waiting, so the bid reaches
		// the last close on the calling thread.
		assertEquals(1.4, ds.getLast(), 1e-5);
		waitFor(() -> loads == 3);
		assertEquals("GetLatestChartData", server.calls.get(1).get("method"));
		// The last held bar is START plus 79 hours, so the request starts one interval earlier, at
		// START plus 78 hours.
		assertEquals("2024-01-11T06:00:00", server.calls.get(1).get("Datetime"));
		// Bars the datasource already held replace the ones it keeps, so only bars 80 and 81 are
		// added: 50 + 2 = 52. Index 50 is bar 80 and index 51 is bar 81.
		assertEquals(52, ds.pointsCount());
		assertEquals(close(80), ds.getClose(50), 1e-5);
		assertEquals(1.4, ds.getLast(), 1e-5);
		assertEquals(1.4, ds.getHigh(51), 1e-5);

		// A second chart of the same pair and interval starts from the cache and only asks for
		// the latest bars; another interval has its own cache and is loaded whole.
		final CachedChartDatasource again = new CachedChartDatasource(app);
		again.addListener(listener);
		// No preferred count is set here. The second datasource starts from the 52 cached points
		// and sends only GetLatestChartData, the third call.
		again.updatePointsToKind(new PointsKind("EUR/USD", TimeInterval.ONE_HOUR));
		waitFor(() -> loads == 4);
		assertEquals("GetLatestChartData", server.calls.get(2).get("method"));
		assertEquals(52, again.pointsCount());
		assertEquals(close(30), again.getClose(0), 1e-5);

		server.putBars("EUR/USD", TimeInterval.FOUR_HOUR, START, 0, 10);
		again.updatePointsToKind(new PointsKind("EUR/USD", TimeInterval.FOUR_HOUR));
		// FOUR_HOUR has no cache yet, so all 10 bars come from a full
		// GetChartsBlotterWithFixedBars load.
		waitFor(() -> loads == 5);
		assertEquals("GetChartsBlotterWithFixedBars", server.calls.get(3).get("method"));
		assertEquals("FOUR_HOUR", server.calls.get(3).get("TimeInterval"));
		assertEquals(10, again.pointsCount());
	}

	@Test
	public void aNewAppVersionClearsTheChartCache() throws Exception {
		ForexTraderApplication app = (ForexTraderApplication) RuntimeEnvironment.getApplication();
		File cached = new File(CachedChartDatasource.getChartsCacheDir(app), "EUR_USD_ONE_HOUR");
		// An empty file named like a cache entry is enough to show whether onCreate deletes the
		// charts cache dir's contents.
		assertTrue(cached.createNewFile());
		app.onCreate();
		assertTrue("same version: kept", cached.exists());

		// commit writes synchronously, so the next onCreate sees "0.9", which differs from the
		// package version, and clears the cache.
		MetaData.instance().mdPresets.edit().putString("current_version", "0.9").commit();
		app.onCreate();
		assertFalse(cached.exists());
		// After clearing, the stored version becomes the package's versionName, so a later
		// onCreate keeps the cache.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				MetaData.instance().mdPresets.getString("current_version", ""));
	}
}
