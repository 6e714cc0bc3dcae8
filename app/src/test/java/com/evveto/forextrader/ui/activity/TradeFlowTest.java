/*
 * Runs with native graphics so that text is measured for real. A guest start must show Trade rates
 * that change after the broker's clock is moved forward. After a demo login the first pair's
 * screen buys and then sells 1,000 at market. Each time, the deal dialog's quantity input and
 * buttons must show in full, the order is submitted and confirmed, and the result dialog and
 * position are checked. The EUR/USD contract goes from 10000 to 11000 after the buy and back to
 * 10000 after the sell.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Trade screen and a pair's screen against the broker stand-in, from the app's start; texts measured for real, as the deal dialog's sizes need. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class TradeFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	@Test
	public void guestStartReachesTradeScreenAndItsRatesMove() {
		TradeActivity trade = flow.startApp();
		final ListView rates = (ListView) trade.findViewById(R.id.table);
		// The texts are taken before the clock moves, so any later change shows up as a different
		// string.
		final String before = BrokerFlow.texts(rates);
		// Moves the broker's clock forward so that its next quotes differ from the ones shown.
		flow.broker.advanceClock(3600000);
		flow.waitUntil("rates moved", () -> !BrokerFlow.texts(rates).equals(before));
		assertNotEquals(before, BrokerFlow.texts(rates));
	}

	@Test
	public void buyAndSellAtMarketFromAPairsScreenAndTheDealShows() {
		flow.login("demo", "demo123");
		flow.click(flow.top().findViewById(R.id.ratesButton));
		ListView rates = (ListView) flow.next(TradeActivity.class).findViewById(R.id.table);
		// the seed's demo account is 10,000 EUR/USD long
		for (String side : new String[] { "bought", "sold" }) {
			// Row 0 is EUR/USD, as the deal dialog's title expects.
			flow.clickItem(rates, 0);
			MarketActivity market = flow.next(MarketActivity.class);
			flow.click(market.findViewById(side.equals("bought") ? R.id.buyButton : R.id.sellButton));
			View dialog = flow.dialog("EUR/USD At market").getWindow().getDecorView();
			// the quantity's digits and its buttons show whole, the − buttons not under Cancel / Submit
			for (int id : new int[] { R.id.timepicker_input, R.id.picker_input, R.id.decrement, R.id.btnCancel, R.id.btnSubmit }) {
				// The resource's entry name is the failure message, so a failure names the control
				// that is cut off.
				assertTrue(dialog.getResources().getResourceEntryName(id), BrokerFlow.whole(dialog.findViewById(id)));
			}
			flow.click(dialog.findViewById(R.id.btnSubmit));
			flow.clickText(flow.dialog("Please confirm your order").getWindow().getDecorView(), "Confirm order");
			View deal = flow.dialog("You " + side).getWindow().getDecorView();
			assertTrue(BrokerFlow.texts(deal), BrokerFlow.texts(deal).contains("You " + side + "|1,000 EUR/USD|@ 1."));
			// Each 1,000 deal lands on the 10000 long: 10000 + 1000 gives "11000" after the buy,
			// and 11000 − 1000 gives "10000" after the sell.
			assertEquals(side.equals("bought") ? "11000" : "10000",
					MetaData.instance().mdTradingData.getPositionByPair("EUR/USD").get(ClientServerConstants.cstrMdContract));
			flow.clickText(deal, "Close");
		}
	}
}
