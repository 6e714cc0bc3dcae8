package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.controls.TableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News, forex insider, market updates and the economic calendar against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ResearchFlowTest {

	private BrokerFlow flow;

	@Before
	public void start() throws Exception {
		flow = new BrokerFlow();
	}

	@After
	public void stop() {
		flow.close();
	}

	/** The article screen's title and the HTML it shows. */
	private static String article(Activity screen) {
		WebView body = (WebView) screen.findViewById(R.id.tvNewDescription);
		return BrokerFlow.texts(screen.findViewById(R.id.tvNewTitle)) + shadowOf(body).getLastLoadedDataWithBaseURL().data;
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
		// the filter: forex insider only
		flow.click(flow.top().findViewById(R.id.rightButton));
		View filter = flow.dialog("Forex Insider").getWindow().getDecorView();
		flow.clickText(filter, "Forex Insider");
		flow.clickText(filter, "Done");
		assertFalse(BrokerFlow.texts(news), BrokerFlow.texts(news).contains("Dollar firm"));
		flow.clickItem(news, "EUR/USD: range trading into the data");
		shown = article(flow.next(NewsInfoActivity.class));
		assertTrue(shown, shown.contains("narrow range"));
		flow.back();

		flow.menu("Market Updates");
		final TableView updates = (TableView) flow.next(MarketUpdatesActivity.class).findViewById(R.id.table);
		flow.waitUntil("market updates", () -> BrokerFlow.texts(updates).contains("Midday market update"));
		flow.clickText(updates, "Midday market update");
		shown = article(flow.next(MarketUpdateInfoActivity.class));
		assertTrue(shown, shown.contains("weak German factory orders"));
		flow.back();

		flow.menu("Economic Calendar");
		EconomicCalendarActivity calendar = flow.next(EconomicCalendarActivity.class);
		final ExpandableListView events = (ExpandableListView) calendar.findViewById(R.id.expandableListCalendar);
		flow.row(events, "Initial Jobless Claims");
		assertFalse(BrokerFlow.texts(events).contains("Non-Farm Payrolls"));
		// the week holds today's events with the others of its days
		flow.click(calendar.findViewById(R.id.btnRight));
		flow.waitUntil("the week", () -> BrokerFlow.texts(events).matches(".*Total events - [1-9].*Total events.*Total events.*"));
		flow.row(events, "Services PMI");
		// filtered: medium impact off
		flow.click(calendar.findViewById(R.id.rightButton));
		filter = flow.dialog("Impact").getWindow().getDecorView();
		flow.click(((View) BrokerFlow.findText(filter, "Medium").getParent()).findViewById(R.id.checkbox));
		flow.clickText(filter, "OK");
		flow.waitUntil("medium impact gone", () -> !BrokerFlow.texts(events).contains("Services PMI"));
		flow.clickItem(events, "Household Spending");
		EventActivity event = flow.next(EventActivity.class);
		shown = BrokerFlow.texts(event.getWindow().getDecorView());
		assertTrue(shown, shown.contains("JPY: Household Spending|") && shown.contains("-1.8"));
	}
}
