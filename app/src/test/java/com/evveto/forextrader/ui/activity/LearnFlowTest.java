/*
 * Walks the learning screens from a fresh start through the BrokerFlow rule: the side menu's
 * Videos list with its thumbnails and a video's URL, the Articles and FAQ web pages, then the rows
 * of the Learn and Tools screens. Screens reached from the side menu are awaited with flow.next,
 * while each row of Learn and Tools is checked only through the intent its click starts, taken
 * from Robolectric's shadow of the application.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The video tutorials and the learn, FAQ and tools screens against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LearnFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	/** The URL the web page screen on top loads. */
	private String page() {
		// Robolectric's WebView shadow records the last URL loaded, so the page check needs no
		// network and no rendering.
		return shadowOf((WebView) flow.top().findViewById(R.id.customWebView)).getLastLoadedUrl();
	}

	@Test
	public void videosWithThumbnailsAndTheLearnFaqAndToolsScreensOpenTheirPages() {
		// the guest's legal entity is US
		flow.startApp();
		flow.menu("Videos");
		final TableView videos = (TableView) flow.next(VideoTutorialsActivity.class).findViewById(R.id.table);
		// Five video rows are expected for that entity.
		assertEquals(5, videos.getChildCount());
		// The thumbnails arrive later, so the wait polls every cell until each holds a bitmap 160
		// pixels wide; a missing drawable, a drawable that is no bitmap, or a bitmap of another
		// width keeps it waiting.
		flow.waitUntil("the thumbnails", () -> {
			for (TableViewCell cell : videos.getCells()) {
				Drawable image = ((ImageView) cell.findViewById(R.id.image)).getDrawable();
				// the stand-in's frames are 160 x 90
				if (!(image instanceof BitmapDrawable) || ((BitmapDrawable) image).getBitmap() == null
						|| ((BitmapDrawable) image).getBitmap().getWidth() != 160) {
					return false;
				}
			}
			return true;
		});
		// BrokerFlow.texts ends every text with a bar, so the bar pins the whole title.
		assertTrue(BrokerFlow.texts(videos).contains("What is forex?|"));
		// cell_0_0 is the first row of section 0, the video whose file is checked next.
		flow.click(videos.getTableViewCell("cell_0_0"));
		VideoView video = (VideoView) flow.next(VideoActivity.class).findViewById(R.id.VideoView);
		// The video is served from the broker's own local port, under /mobile/videos.
		assertEquals("http://127.0.0.1:" + flow.broker.getPort() + "/mobile/videos/what_is_forex.mp4", shadowOf(video).getVideoURIString());
		flow.back();

		flow.menu("Articles");
		flow.next(LearnToTradeActivity.class);
		// Articles load the broker's page over https and FAQ the handbook over http; each check
		// reads the URL the WebView on top loaded last.
		assertEquals("https://www.broker.example/why-trade-fx.html", page());
		flow.menu("FAQ");
		flow.next(FaqActivity.class);
		assertEquals("http://www.evveto.com/forextrader-trading-handbook.html", page());

		// the Learn and Tools screens, as the options menu of BaseMenuActivity opens them
		flow.start(new Intent(flow.top(), LearnActivity.class));
		// Each pair is a row's text and the activity class its tap must start.
		String[][] rows = { { "Video tutorials", VideoTutorialsActivity.class.getName() },
				{ "Learn to trade forex", LearnToTradeActivity.class.getName() }, { "FAQ", FaqActivity.class.getName() } };
		for (String[] row : rows) {
			flow.clickText(flow.top().findViewById(R.id.table), row[0]);
			// getNextStartedActivity takes the intent off Robolectric's queue, so each row's check
			// sees only the intent of its own click.
			assertEquals(row[1], shadowOf(flow.app).getNextStartedActivity().getComponent().getClassName());
		}
		flow.start(new Intent(flow.top(), ToolsActivity.class));
		rows = new String[][] { { "Market Updates", MarketUpdatesActivity.class.getName() },
				{ "News and Forex Insider", NewsActivity.class.getName() },
				{ "Economic Calendar", EconomicCalendarActivity.class.getName() }, { "Reports", ReportsActivity.class.getName() } };
		for (String[] row : rows) {
			flow.clickText(flow.top().findViewById(R.id.table), row[0]);
			assertEquals(row[1], shadowOf(flow.app).getNextStartedActivity().getComponent().getClassName());
		}
		// Feedback starts no screen of the app but an ACTION_VIEW intent, so only its action is
		// checked.
		flow.clickText(flow.top().findViewById(R.id.table), "Feedback");
		Intent feedback = shadowOf(flow.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
	}
}
