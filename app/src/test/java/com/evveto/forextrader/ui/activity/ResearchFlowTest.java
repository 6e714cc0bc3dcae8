/*
 * Drives the research screens through the UI after a demo login. It opens a headline and reads the
 * article screen, filters the news to forex insider, opens a market update, and walks the economic
 * calendar from today to the week, applies an impact filter, and opens one event. The second test
 * logs in as gray and expects items from two feeds in the news list. The tests share only the
 * BrokerFlow rule, and each waitUntil gives the app time for the broker's answers before a list is
 * read.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.controls.TableView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News, forex insider, market updates and the economic calendar against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ResearchFlowTest {

	/**
	 * A new rule per test, since JUnit builds a new test instance for each method; all logins,
	 * taps and waits go through it.
	 */
	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	/** The article screen's title and the HTML it shows. */
	private static String article(Activity screen) {
		// The body is loaded as data rather than as a URL, so it is read from the shadow's last
		// loadDataWithBaseURL call.
		WebView body = (WebView) screen.findViewById(R.id.tvNewDescription);
		// BrokerFlow.texts ends each text with '|' (the filter button must read exactly
		// "Filter|"), so a check for title + "|" matches the whole title and not just a prefix.
		return BrokerFlow.texts(screen.findViewById(R.id.tvNewTitle)) + shadowOf(body).getLastLoadDataWithBaseURL().data;
	}

	/** The texts of all the list's rows, on screen or not. */
	private static String listed(ListView list) {
		// Builds a new view for each adapter position instead of reading the list's children, so
		// rows scrolled off the screen count too.
		StringBuilder texts = new StringBuilder();
		// For the calendar's ExpandableListView, getAdapter returns the flattened list, in which
		// children appear only under expanded groups.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.append(BrokerFlow.texts(list.getAdapter().getView(i, null, list)));
		}
		return texts.toString();
	}

	@Test
	public void newsInsiderMarketUpdatesAndTheCalendar() {
		flow.login("demo", "demo123");
		flow.menu("News");
		ListView news = (ListView) flow.next(NewsActivity.class).findViewById(R.id.table);
		flow.clickItem(news, "Dollar firm ahead of payrolls data");
		String shown = article(flow.next(NewsInfoActivity.class));
		assertTrue(shown, shown.contains("Dollar firm ahead of payrolls data|") && shown.contains("positioned for Friday's payrolls"));
		flow.back();
		// the filter: forex insider only; its button labelled, beside the title and not past the screen's edge
		View filterButton = flow.top().findViewById(R.id.rightButton);
		// getGlobalVisibleRect fills the rect with the visible part only, so a width equal to the
		// view's own width means the screen's edge cuts nothing off.
		Rect onScreen = new Rect();
		assertTrue(onScreen.toString(), filterButton.getGlobalVisibleRect(onScreen) && onScreen.width() == filterButton.getWidth()
				&& BrokerFlow.texts(filterButton).equals("Filter|"));
		flow.click(filterButton);
		// The dialog is found by a text it holds.
		View filter = flow.dialog("Forex Insider").getWindow().getDecorView();
		flow.clickText(filter, "Forex Insider");
		flow.clickText(filter, "Done");
		// Checked straight after Done, with no wait, so the filter must take effect at once.
		assertFalse(BrokerFlow.texts(news), BrokerFlow.texts(news).contains("Dollar firm"));
		flow.clickItem(news, "EUR/USD: range trading into the data");
		shown = article(flow.next(NewsInfoActivity.class));
		assertTrue(shown, shown.contains("narrow range"));
		flow.back();

		flow.menu("Market Updates");
		final TableView updates = (TableView) flow.next(MarketUpdatesActivity.class).findViewById(R.id.table);
		flow.waitUntil("market updates", () -> BrokerFlow.texts(updates).contains("Midday market update"));
		// The update is tapped through its cell key in the TableView.
		flow.click(updates.getTableViewCell("cell_0_1"));
		shown = article(flow.next(MarketUpdateInfoActivity.class));
		assertTrue(shown, shown.contains("weak German factory orders"));
		flow.back();

		flow.menu("Economic Calendar");
		EconomicCalendarActivity calendar = flow.next(EconomicCalendarActivity.class);
		final ExpandableListView events = (ExpandableListView) calendar.findViewById(R.id.expandableListCalendar);
		// This waits until today's list is loaded before the payrolls line is checked.
		flow.waitUntil("today's events", () -> listed(events).contains("USD: Initial Jobless Claims|"));
		assertFalse(listed(events).contains("Non-Farm Payrolls"));
		// the week holds today's events with the others of its days
		flow.click(calendar.findViewById(R.id.btnRight));
		// Waits for seven "Total events - N)" parts in one string, one per day header, each with a
		// one-digit count, and for an event that only the week shows.
		flow.waitUntil("the week", () -> listed(events).matches(".*(Total events - [0-9]\\).*){7}") && listed(events).contains("GBP: Services PMI"));
		// filtered: low impact off
		flow.click(calendar.findViewById(R.id.rightButton));
		filter = flow.dialog("Impact").getWindow().getDecorView();
		// The checkbox is a sibling of the "Low" label under the same row.
		flow.click(((View) BrokerFlow.findText(filter, "Low").getParent()).findViewById(R.id.checkbox));
		flow.clickText(filter, "OK");
		// The filter reloads the list, so the test waits for a low-impact event to go before it
		// checks that a kept one is still listed.
		flow.waitUntil("low impact gone", () -> !listed(events).contains("Household Spending"));
		assertTrue(listed(events).contains("GBP: Services PMI|"));
		flow.clickItem(events, "Initial Jobless Claims");
		// The event screen is read as the texts of its whole window.
		shown = BrokerFlow.texts(flow.next(EventActivity.class).getWindow().getDecorView());
		assertTrue(shown, shown.contains("USD: Initial Jobless Claims|") && shown.contains("215K"));
	}

	@Test
	public void withoutReutersTheNewsComeFromTheRssFeeds() {
		// gray's configuration turns the research service's news off
		flow.login("gray", "gray123");
		flow.menu("News");
		final ListView news = (ListView) flow.next(NewsActivity.class).findViewById(R.id.table);
		// The list is read only after items from both feeds are present, since they can arrive at
		// different times.
		flow.waitUntil("both feeds", () -> listed(news).contains("Gold holds near record") && listed(news).contains("Gold: momentum slows"));
		flow.clickItem(news, "Sterling edges up on services survey");
		String shown = article(flow.next(NewsInfoActivity.class));
		assertTrue(shown, shown.contains("fastest pace in several months"));
		flow.back();
		// the feed's first item keeps its own title, without the channel's title before it
		flow.clickItem(news, "Dollar firm ahead of payrolls data");
		shown = article(flow.next(NewsInfoActivity.class));
		// startsWith proves that nothing comes before the item's own title.
		assertTrue(shown, shown.startsWith("Dollar firm ahead of payrolls data|"));
	}
}
