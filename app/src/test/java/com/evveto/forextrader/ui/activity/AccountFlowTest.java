/*
 * Runs the app through BrokerFlow from login to the account screen. Screens are read as one string
 * of their texts joined by '|', which amount parses. Tests wait for asynchronous data with
 * flow.waitUntil, move the broker's clock so rates change, pick up the next activity with
 * flow.next and answer dialogs found by their text. Because the account screen rebuilds its list
 * on each resume, positions looks the list up again on every call instead of keeping a reference
 * across detail screens.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.controls.PageControlCharts;
import com.evveto.forextrader.ui.controls.pages.PageNews;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account screen and the position/deal detail screen against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AccountFlowTest {

	/**
	 * JUnit applies the rule around each test.
	 */
	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	/** The amount shown right after the label, e.g. "Margin balance|$50,383.71|". */
	private static double amount(String texts, String label) {
		// The label is matched literally. Characters that are neither digits nor '-' are skipped,
		// so currency signs drop out, and the first signed number with grouping commas and a
		// decimal part is captured: "Margin balance|$50,383.71|" gives 50383.71.
		Matcher m = Pattern.compile(Pattern.quote(label + "|") + "[^0-9-]*(-?[0-9,]+\\.[0-9]+)").matcher(texts);
		assertTrue(label + " in " + texts, m.find());
		// Commas are stripped because parseDouble does not accept grouping separators.
		return Double.parseDouble(m.group(1).replace(",", ""));
	}

	@Test
	public void accountScreenShowsPositionsBalanceAndMarginThatFollowTheRates() {
		final View screen = flow.login("demo", "demo123").getWindow().getDecorView();
		flow.waitUntil("positions", () -> BrokerFlow.texts(screen).contains("EUR/USD|"));
		String before = BrokerFlow.texts(screen);
		// The pattern fixes the order of the rows and their signed sizes; a short position shows
		// as -10,000.
		assertTrue(before, before.matches(".*Positions\\|EUR/USD\\|10,000\\|.*USD/JPY\\|-10,000\\|.*AUD/USD\\|15,000\\|.*EUR/GBP\\|5,000\\|.*"));
		assertTrue(amount(before, "Margin utilized") > 0);
		final double unrealized = amount(before, "Unrealized P/L");
		// Two hours of broker time move the rates, and the unrealized P/L must follow them.
		flow.broker.advanceClock(2 * 3600000L);
		flow.waitUntil("the P/L to follow the rates", () -> amount(BrokerFlow.texts(screen), "Unrealized P/L") != unrealized);
		String after = BrokerFlow.texts(screen);
		// Margin balance must equal account balance plus realized and unrealized P/L to within
		// about a cent, which allows for each shown value being rounded to two decimals.
		assertEquals(amount(after, "Account balance") + amount(after, "Realized P/L") + amount(after, "Unrealized P/L"),
				amount(after, "Margin balance"), 0.011);
	}

	@Test
	public void closeADealAndAPositionFromTheirDetailScreens() {
		final AccountScreenActivity account = flow.login("demo", "demo123");
		// AUD/USD is two deals: its row's plus lists them
		flow.waitUntil("the plus of AUD/USD", () -> positionRow(account, "AUD/USD|15,000").findViewById(R.id.subPositionBtn).isShown());
		flow.click(positionRow(account, "AUD/USD|15,000").findViewById(R.id.subPositionBtn));
		// Expanding the row lists the deals; only the 5,000 deal is closed, which leaves 10,000.
		flow.clickItem(positions(account), "AUD/USD|5,000");
		flow.click(flow.next(PositionDetailsActivity.class).findViewById(R.id.btnCloseposition));
		flow.clickText(flow.dialog("AUD/USD").getWindow().getDecorView(), "Yes");
		// The second dialog confirms the sale of the 5,000 deal before it is dismissed.
		flow.clickText(flow.dialog("You sold|5,000 AUD/USD|").getWindow().getDecorView(), "Close");
		flow.waitUntil("AUD/USD 10,000 left", () -> BrokerFlow.texts(positions(account)).contains("AUD/USD|10,000|"));

		flow.clickItem(positions(account), "EUR/USD|10,000");
		flow.click(flow.next(PositionDetailsActivity.class).findViewById(R.id.btnCloseposition));
		flow.clickText(flow.dialog("EUR/USD").getWindow().getDecorView(), "Yes");
		flow.clickText(flow.dialog("You sold|10,000 EUR/USD|").getWindow().getDecorView(), "Close");
		// Closing all 10,000 removes the EUR/USD row, while AUD/USD stays.
		flow.waitUntil("EUR/USD closed", () -> !BrokerFlow.texts(positions(account)).contains("EUR/USD|"));
		assertTrue(BrokerFlow.texts(positions(account)).contains("AUD/USD|10,000|"));
	}

	@Test
	public void anOrderOnAPositionOpensTabsThatShowTheNewsAndStayInLandscape() {
		final AccountScreenActivity account = flow.login("demo", "demo123");
		flow.clickItem(positions(account), "EUR/USD|10,000");
		flow.click(flow.next(PositionDetailsActivity.class).findViewById(R.id.btnAddOrder));
		MarketActivity market = flow.next(MarketActivity.class);
		// no screen before had fetched the demo's news: the pair's screen fetches them and shows them
		PageControlCharts pages = (PageControlCharts) market.findViewById(R.id.pager);
		// The news page is taken from the pager at the index of its enum ordinal.
		final ListView news = ((PageNews) pages.getPageAtIndex(PageControlCharts.PageType.ePageNews.ordinal())).lvNews;
		flow.waitUntil("the news", () -> news.getAdapter().getCount() > 0);
		// the order is associated with the position, so landscape keeps the tabs, At Market's too
		TabHost tabs = (TabHost) flow.rotate("+land").findViewById(R.id.tabhost);
		flow.click(tabs.getTabWidget().getChildTabViewAt(0));
		// Same instance and still shown: the market screen kept its tabs after the rotation and
		// the tab click.
		assertTrue(market.findViewById(R.id.tabhost) == tabs && tabs.isShown());
	}

	/** The account screen's list (the screen builds it anew on each resume). */
	private static ExpandableListView positions(AccountScreenActivity account) {
		return (ExpandableListView) account.findViewById(R.id.summary_expandable_view);
	}

	private View positionRow(AccountScreenActivity account, String text) {
		return flow.row(positions(account), text);
	}
}
