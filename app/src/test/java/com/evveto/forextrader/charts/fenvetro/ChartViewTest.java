/*
 * Renders a ChartView fed through ChartServer into an 800x480 bitmap and reads its pixels. It
 * counts pixels near the green and red chart colours, runs of price-coloured columns, and drawn
 * rows at the right and bottom edges where the labels go. The chart tests start the server, put
 * 200 hourly bars, load them with updatePointsToKind and wait for them, then measure and lay out
 * the view before drawing, because the view only gets its size from layout. The drawing test sends
 * taps through dispatchTouchEvent to create and pick a trend line. The last test points the
 * charting service at a port with nothing listening to check PageChart's no-data state.
 */
package com.evveto.forextrader.charts.fenvetro;

import static com.evveto.forextrader.requests.SoapTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.CachedChartDatasource;
import com.evveto.forextrader.charts.data.ChartServer;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.data.Datasource.PointsKind;
import com.evveto.forextrader.charts.data.Datasource.TimeInterval;
import com.evveto.forextrader.charts.settings.ChartSettings;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.pages.PageChart;
import com.fenvetro.mobtr.api.Decimal;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {

	/**
	 * The view is measured, laid out and drawn at this size, and every pixel scan below loops up
	 * to W and H, so bitmaps must be exactly W by H.
	 */
	private static final int W = 800, H = 480;
	/**
	 * Counts onPointsLoadedInDatasource calls, so the test can wait for the first load.
	 */
	private int loads;
	/**
	 * Read from resources in the first test only. price() uses them, which is why it is not
	 * static.
	 */
	private int green, red;

	@Test
	public void drawsBarsCandlesAndLinesWithTheirAxesAtTwoZooms() throws Exception {
		ChartServer server = new ChartServer().start();
		try {
			server.putBars("EUR/USD", TimeInterval.ONE_HOUR, 1704672000000L, 0, 200);
			MetaData.instance().userInfo.chartSettings = new ChartSettings();
			Application app = RuntimeEnvironment.getApplication();
			green = app.getResources().getColor(R.color.chart_metrics_green);
			red = app.getResources().getColor(R.color.chart_metrics_red);
			final ChartView view = new ChartView(app, null);
			CachedChartDatasource ds = new CachedChartDatasource(app);
			view.setDatasource(ds);
			// On each load the listener counts the load and calls dataChanged(true), so the view
			// picks up the new points.
			Datasource.DatasourceListener listener = new Datasource.DatasourceListener() {
				public void onPointsLoadedInDatasource(Datasource sender) {
					loads++;
					view.dataChanged(true);
				}

				public void onStartUpdatingPointsToKind(Datasource datasource, PointsKind kind) {
				}
			};
			ds.addListener(listener);
			// 200 requested points match the 200 bars the server holds.
			ds.setPreferredPointsCount(200);
			ds.updatePointsToKind(new PointsKind("EUR/USD", TimeInterval.ONE_HOUR));
			waitFor(() -> loads == 1);
			view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, W, H);

			// The time axis is built in the background after the first frame.
			MetaData.instance().userInfo.chartType = 1;
			waitFor(() -> timeLabelRows(render(view)) > 0);

			Bitmap candles = render(view);
			int[] narrow = price(candles);
			// More than 500 pixels of each colour means both rising and falling candles were
			// drawn. Bars are thinner, so only 200 are required, and a line only 50.
			assertTrue(count(candles, green) > 500 && count(candles, red) > 500);
			assertTrue("price labels", labelRows(candles) >= 4);

			MetaData.instance().userInfo.chartType = 0;
			Bitmap bars = render(view);
			assertTrue(count(bars, green) > 200 && count(bars, red) > 200);

			MetaData.instance().userInfo.chartType = 2;
			Bitmap line = render(view);
			assertTrue(count(line, green) > 50 && count(line, red) > 50);
			// More than 600 price-coloured columns means the line spans over three quarters of the
			// width.
			assertTrue("a line across the chart", price(line)[0] > W * 3 / 4);

			// Zoomed in: twice the candle width, half the candles, still following the last one
			MetaData.instance().userInfo.chartType = 1;
			// With the candle width doubled, the number of candle runs must halve within 2, and
			// the last price column must stay within 10 pixels, so the newest candle stays where
			// it was.
			view.setCandleWidth(view.getCandleWidth() * 2);
			Bitmap zoomed = render(view);
			int[] wide = price(zoomed);
			assertTrue(narrow[1] + " candles, zoomed " + wide[1], Math.abs(wide[1] * 2 - narrow[1]) <= 2);
			assertTrue(narrow[2] + " right end, zoomed " + wide[2], Math.abs(wide[2] - narrow[2]) <= 10);
			assertTrue("price labels", labelRows(zoomed) >= 4);
			assertTrue(timeLabelRows(zoomed) > 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void drawingsOnOneCandleOrOnePriceAreDrawnWhereSetAndCanBePicked() throws Exception {
		ChartServer server = new ChartServer().start();
		try {
			server.putBars("EUR/USD", TimeInterval.ONE_HOUR, 1704672000000L, 0, 200);
			MetaData.instance().userInfo.chartSettings = new ChartSettings();
			MetaData.instance().userInfo.chartType = 1;
			Application app = RuntimeEnvironment.getApplication();
			ChartView view = new ChartView(app, null);
			new FrameLayout(app).addView(view);
			final CachedChartDatasource ds = new CachedChartDatasource(app);
			view.setDatasource(ds);
			ds.setPreferredPointsCount(200);
			ds.updatePointsToKind(new PointsKind("EUR/USD", TimeInterval.ONE_HOUR));
			// This test has no listener, so it polls the size until all 200 points are in.
			waitFor(() -> ds.size() == 200);
			view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, W, H);
			render(view);

			// a vertex on a candle's time is drawn at that candle
			int w = view.getCandleWidth();
			for (int i = 0; i < ds.size(); i++) {
				assertEquals(i * w, DrawingUtil.getXByTimestamp(ds, w, ds.getTimestamp(i)));
			}

			// a vertical trend line stretched to the right is drawn
			SharedPreferences prefs = app.getSharedPreferences("drawing", 0);
			prefs.edit().putBoolean("v" + Drawing.SUFFIX_SETTINGS + TrendLineDrawing.SUFFIX_EXTEND_R, true).commit();
			TrendLineDrawing vertical = new TrendLineDrawing();
			vertical.restore(prefs, "v");
			// Both vertices share bar 190's time, so the line is vertical. Drawing it stretched to
			// the right must not log "Can not draw chart" under the GFT-UI tag.
			vertical.addVertex(new Vertex(Decimal.compose(1.30), ds.getTimestamp(190)));
			vertical.addVertex(new Vertex(Decimal.compose(1.32), ds.getTimestamp(190)));
			view.getDrawingOverlayHolder().addDrawing(vertical);
			render(view);
			for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("GFT-UI")) {
				assertNotEquals("Can not draw chart", log.msg);
			}

			// a trend line drawn with two taps at one height is picked by a tap a few pixels off it
			DrawingOverlayHolder holder = view.getDrawingOverlayHolder();
			// With the trend tool in DRAWING mode, taps at (200, 120) and (400, 120) make a
			// horizontal line. After switching to the selection tool, a tap at (300, 125), 5
			// pixels below the line, must select it.
			view.setTouchMode(ChartView.TouchMode.DRAWING);
			holder.selectDrawing(R.drawable.ic_drawing_trend);
			tap(view, W / 4, H / 4);
			tap(view, W / 2, H / 4);
			holder.selectDrawing(R.drawable.ic_drawing_selection);
			render(view);
			tap(view, W * 3 / 8, H / 4 + 5);
			assertNotNull(holder.getSelectedDrawing());
		} finally {
			server.stop();
		}
	}

	private static void tap(View view, int x, int y) {
		// One tap is a DOWN followed by an UP at the same point. Each event is recycled after it
		// is dispatched.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void aChartPageWithoutAnswerShowsThatThereIsNoData() {
		// Nothing listens on port 9 of 127.0.0.1. So the progress view shows first, and once the
		// main looper has run 5 seconds the no-data view replaces it.
		MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList.clear();
		MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList.add("http://127.0.0.1:9/Charts.asmx");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setTheme(R.style.AppTheme);
		PageChart page = new PageChart(activity);
		page.setPair("EUR/USD");
		assertEquals(View.VISIBLE, page.findViewById(R.id.chartProgress).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, page.findViewById(R.id.chartNoData).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.chartProgress).getVisibility());
	}

	private static Bitmap render(View view) {
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static boolean near(int pixel, int color) {
		// The sum of the absolute red, green and blue differences must be under 24, and alpha is
		// ignored. This lets anti-aliased edges count. A pixel 10 off in each channel sums to 30
		// and does not count.
		return Math.abs(((pixel >> 16) & 0xff) - ((color >> 16) & 0xff)) + Math.abs(((pixel >> 8) & 0xff) - ((color >> 8) & 0xff))
				+ Math.abs((pixel & 0xff) - (color & 0xff)) < 24;
	}

	private static int count(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				n += near(b.getPixel(x, y), color) ? 1 : 0;
			}
		}
		return n;
	}

	/** Columns holding price colours, their runs (one per candle, one for a line) and the last. */
	private int[] price(Bitmap b) {
		// Entry 0 counts columns holding green or red. Entry 1 counts runs of adjacent such
		// columns, each starting where the previous column had none. Entry 2 is the x of the last
		// such column. The inner loop stops at the first matching pixel in a column.
		int[] columnsAndRuns = new int[3];
		boolean inRun = false;
		for (int x = 0; x < W; x++) {
			boolean price = false;
			for (int y = 0; y < H && !price; y++) {
				price = near(b.getPixel(x, y), green) || near(b.getPixel(x, y), red);
			}
			columnsAndRuns[0] += price ? 1 : 0;
			columnsAndRuns[1] += price && !inRun ? 1 : 0;
			columnsAndRuns[2] = price ? x : columnsAndRuns[2];
			inRun = price;
		}
		return columnsAndRuns;
	}

	/** Groups of rows with drawn pixels right of the chart frame, where the price labels go. */
	private static int labelRows(Bitmap b) {
		// Scans only the rightmost 20 columns. The bitmap starts fully transparent, so any nonzero
		// alpha means something was drawn. A group is counted on entering a run of drawn rows, so
		// each label counts once.
		int groups = 0;
		boolean inGroup = false;
		for (int y = 0; y < H; y++) {
			boolean drawn = false;
			for (int x = W - 20; x < W && !drawn; x++) {
				drawn = (b.getPixel(x, y) >>> 24) != 0;
			}
			groups += drawn && !inGroup ? 1 : 0;
			inGroup = drawn;
		}
		return groups;
	}

	/** Rows with drawn pixels below the chart frame, where the time labels go. */
	private static int timeLabelRows(Bitmap b) {
		int rows = 0;
		// Walks up from the bottom over all but the rightmost 100 columns. It stops at the first
		// row with at least 400 drawn pixels, taken as the frame's bottom edge, and counts the
		// rows below it that have any drawn pixel.
		for (int y = H - 1; y >= 0 && drawn(b, y, W - 100) < W / 2; y--) {
			rows += drawn(b, y, W - 100) > 0 ? 1 : 0;
		}
		return rows;
	}

	private static int drawn(Bitmap b, int y, int width) {
		int n = 0;
		for (int x = 0; x < width; x++) {
			n += (b.getPixel(x, y) >>> 24) != 0 ? 1 : 0;
		}
		return n;
	}
}
