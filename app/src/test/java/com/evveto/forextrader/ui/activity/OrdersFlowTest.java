/*
 * Places, changes and cancels orders on the demo account through the BrokerFlow rule, reading the
 * results from the confirmation dialogs and from MetaData's order blotter. placeOrder takes one
 * pair from the Trade screen through its New Order tab to a submitted order and returns the
 * confirmation's texts; addStopLimitToANewDeal buys GBP/USD at market and opens the stop/limit
 * screen for that deal; legOf joins one leg's parameters into a string for comparison. A system
 * property switches on real spinner selection before the first test of the class and is cleared
 * after the last.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.ui.controls.NumberPicker;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.TableView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Entry orders, a deal's stop/limit and the reports, against the broker stand-in from the app's start; texts measured for real, as the legs' spinners need. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class OrdersFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();

	/**
	 * A spinner tells its listener of a selection at its next layout, as on a device; Robolectric's
	 * own shadow tells it at once, before CreateOrderActivity has added the rows the call redraws.
	 */
	@BeforeClass
	public static void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		// Cleared after the class, so later test classes get Robolectric's own spinner shadow
		// again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}


	/** From the Trade screen: a pair's New Order tab, the order type, Submit; returns the confirmation's texts. */
	private String placeOrder(ListView rates, int row, String type) {
		// row is the index in the Trade screen's rates list: 0 is EUR/USD, 2 GBP/USD and 3
		// USD/CAD.
		flow.clickItem(rates, row);
		MarketActivity market = flow.next(MarketActivity.class);
		TabHost tabs = (TabHost) market.findViewById(R.id.tabhost);
		// Tab index 1 is the New Order tab.
		flow.click(tabs.getTabWidget().getChildTabViewAt(1));
		// type is matched against the list's item text, such as Trailing stop.
		flow.clickItem((ListView) market.findViewById(R.id.listView), type);
		CreateOrderActivity order = flow.next(CreateOrderActivity.class);
		// each leg's spinner shows its whole text
		TableLayout legs = (TableLayout) order.findViewById(R.id.tlOrders);
		for (int i = 0; i < legs.getChildCount(); i++) {
			Spinner leg = (Spinner) legs.getChildAt(i).findViewById(R.id.spinner);
			// A hidden spinner passes; a shown one must fit its text, and type is the message so a
			// failure names the order kind.
			assertTrue(type, !leg.isShown() || BrokerFlow.whole(leg.getSelectedView()));
		}
		flow.click(order.findViewById(R.id.btnSubmitOrder));
		// The confirmation is found by its opening words, and its texts are read before Close
		// dismisses it.
		View done = flow.dialog("You added").getWindow().getDecorView();
		String texts = BrokerFlow.texts(done);
		flow.clickText(done, "Close");
		return texts;
	}

	/**
	 * Collects the blotter's order types in blotter order, so a test can compare them all at once
	 * as one string.
	 */
	private static List<MdOrder.OrderTypes> orderTypes() {
		List<MdOrder.OrderTypes> types = new ArrayList<MdOrder.OrderTypes>();
		for (MdOrder order : MetaData.instance().mdTradingData.mdOrderBlotter) {
			types.add(order.orderType);
		}
		return types;
	}

	@Test
	public void eachKindOfEntryOrderIsListedThenOneIsModifiedAndOneCancelled() {
		flow.login("demo", "demo123");
		flow.click(flow.top().findViewById(R.id.ratesButton));
		ListView rates = (ListView) flow.next(TradeActivity.class).findViewById(R.id.table);
		// rows: EUR/USD, USD/JPY, GBP/USD, USD/CAD...; the demo account holds no GBP/USD or USD/CAD
		String[][] orders = { { "2", "Limit" }, { "0", "OCO" }, { "0", "If/Then" }, { "0", "If/Then OCO" }, { "3", "Trailing stop" } };
		for (String[] order : orders) {
			String done = placeOrder(rates, Integer.parseInt(order[0]), order[1]);
			// The texts hold a bar and then "You added a", which covers both "a" and "an".
			assertTrue(done, done.contains("|You added a") && done.contains(order[1]));
		}
		flow.menu("Summary");
		ExpandableListView list = (ExpandableListView) flow.next(AccountScreenActivity.class).findViewById(R.id.summary_expandable_view);
		// The blotter fills after the Summary screen opens, hence the wait for all five.
		flow.waitUntil("five orders", () -> MetaData.instance().mdTradingData.mdOrderBlotter.size() == 5);
		assertEquals("[eSingleLimit, eOCO, eIfThen, eIfThenOCO, eTrailingStop]", orderTypes().toString());

		// the limit order's rate one step up
		flow.clickItem(list, "GBP/USD|Buy|1,000");
		OrderDetailsActivity details = flow.next(OrderDetailsActivity.class);
		// Index 0 of the blotter is the limit order, as the types string above shows.
		MdOrder limit = MetaData.instance().mdTradingData.mdOrderBlotter.get(0);
		double before = Double.parseDouble(limit.subOrdersParams.get(0).get("Rate"));
		RateHeader header = (RateHeader) details.findViewById(R.id.header);
		// The header's right button is pressed once before the rate is edited and once after, to
		// send the change, after which the modified-order dialog shows.
		flow.click(header.rightButton);
		// cell_0_2 of the details table opens the Order rate dialog.
		flow.click(((TableView) details.findViewById(R.id.table)).getTableViewCell("cell_0_2"));
		Dialog settings = flow.dialog("Order rate");
		// One increment raises the rate by one step, which the assert below takes as 0.00001: a
		// rate of r becomes r + 0.00001.
		flow.click(settings.findViewById(R.id.npRate).findViewById(R.id.increment));
		flow.click(settings.findViewById(R.id.btnDialogOk));
		flow.click(header.rightButton);
		flow.clickText(flow.dialog("You modified order " + limit.orderRefNumber).getWindow().getDecorView(), "Close");
		// The order is looked up again by its reference number, and its first leg's Rate must be
		// one step above the rate read before.
		MdOrder modified = MetaData.instance().mdTradingData.getOrder(limit.orderRefNumber);
		assertEquals(before + 0.00001, Double.parseDouble(modified.subOrdersParams.get(0).get("Rate")), 1e-9);
		// finish returns to the Summary list, so the next clickItem acts on it.
		details.finish();

		// the trailing stop cancelled
		flow.clickItem(list, "USD/CAD|Buy|1,000");
		details = flow.next(OrderDetailsActivity.class);
		// Cancelling takes a Yes on the question and then the cancelled notice; the trailing stop,
		// placed last, leaves the blotter, so four remain.
		flow.click(details.findViewById(R.id.btnCancelOrder));
		flow.clickText(flow.dialog("Cancel this USD/CAD order?").getWindow().getDecorView(), "Yes");
		flow.dialog("has been cancelled");
		flow.waitUntil("four orders", () -> MetaData.instance().mdTradingData.mdOrderBlotter.size() == 4);
		assertEquals("[eSingleLimit, eOCO, eIfThen, eIfThenOCO]", orderTypes().toString());
	}

	@Test
	public void aTrailingStopSwitchedToSellAndBackIsPlacedAsABuy() {
		flow.login("demo", "demo123");
		flow.click(flow.top().findViewById(R.id.ratesButton));
		// Row 3 is USD/CAD.
		flow.clickItem((ListView) flow.next(TradeActivity.class).findViewById(R.id.table), 3);
		MarketActivity market = flow.next(MarketActivity.class);
		TabHost tabs = (TabHost) market.findViewById(R.id.tabhost);
		flow.click(tabs.getTabWidget().getChildTabViewAt(1));
		flow.clickItem((ListView) market.findViewById(R.id.listView), "Trailing stop");
		CreateOrderActivity create = flow.next(CreateOrderActivity.class);
		// The first leg's row opens the Quantity dialog, where the side is chosen.
		flow.click(((TableLayout) create.findViewById(R.id.tlOrders)).getChildAt(0));
		Dialog settings = flow.dialog("Quantity");
		// Sell and then Buy again: the side switched away and back must end as a buy, so the leg's
		// BuySell is B.
		flow.click(settings.findViewById(R.id.radio_sell));
		flow.click(settings.findViewById(R.id.radio_buy));
		flow.click(settings.findViewById(R.id.btnDialogOk));
		flow.click(create.findViewById(R.id.btnSubmitOrder));
		flow.clickText(flow.dialog("You added").getWindow().getDecorView(), "Close");
		// Only one order is placed in this test, so the blotter holds exactly one.
		flow.waitUntil("the order", () -> MetaData.instance().mdTradingData.mdOrderBlotter.size() == 1);
		MdOrder order = MetaData.instance().mdTradingData.mdOrderBlotter.get(0);
		assertEquals(MdOrder.OrderTypes.eTrailingStop, order.orderType);
		assertEquals("B", order.subOrdersParams.get(0).get("BuySell"));
	}

	@Test
	public void aStopLossAndALimitAreAddedToADeal() {
		AddStopLossActivity stopLoss = addStopLimitToANewDeal();
		// The stop and limit the pickers show before the submit are the rates the OCO's legs must
		// carry.
		String stop = ((NumberPicker) stopLoss.findViewById(R.id.npStop)).getText();
		String limit = ((NumberPicker) stopLoss.findViewById(R.id.npLimit)).getText();
		flow.click(stopLoss.findViewById(R.id.btnSubmit));
		flow.dialog("You added an OCO order");
		flow.waitUntil("the order", () -> MetaData.instance().mdTradingData.mdOrderBlotter.size() == 1);
		MdOrder order = MetaData.instance().mdTradingData.mdOrderBlotter.get(0);
		assertEquals(MdOrder.OrderTypes.eOCO, order.orderType);
		// Leg 0 is the limit, with basis T, and leg 1 the stop, with basis S; both are on GBP/USD
		// with ASSP true and sell with S against the bought deal.
		assertEquals("GBP/USD true S T " + limit, legOf(order, 0));
		assertEquals("GBP/USD true S S " + stop, legOf(order, 1));
	}

	@Test
	public void aLimitSetByRateAfterNoneIsPlacedWithTheStop() {
		AddStopLossActivity stopLoss = addStopLimitToANewDeal();
		NumberPicker limitPicker = (NumberPicker) stopLoss.findViewById(R.id.npLimit);
		// in pips the limit goes down to None; back in rates the user sets it 20 pips up from there
		flow.click(stopLoss.findViewById(R.id.radio_pips));
		// At most 100 decrements until the picker shows None, so a picker that never reaches None
		// cannot loop forever.
		for (int i = 0; i < 100 && !"None".equals(limitPicker.getText()); i++) {
			flow.click(limitPicker.findViewById(R.id.decrement));
		}
		flow.click(stopLoss.findViewById(R.id.radio_rates));
		// Switching back to rates keeps None.
		assertEquals("None", limitPicker.getText());
		// 200 increment steps; at 0.00001 a step, as the order-rate test takes it, that is 0.002,
		// or 20 pips of 0.0001.
		for (int i = 0; i < 200; i++) {
			flow.click(limitPicker.findViewById(R.id.increment));
		}
		String stop = ((NumberPicker) stopLoss.findViewById(R.id.npStop)).getText();
		String limit = limitPicker.getText();
		flow.click(stopLoss.findViewById(R.id.btnSubmit));
		flow.dialog("You added an OCO order");
		flow.waitUntil("the order", () -> MetaData.instance().mdTradingData.mdOrderBlotter.size() == 1);
		MdOrder order = MetaData.instance().mdTradingData.mdOrderBlotter.get(0);
		// The limit set after None must still reach the order as leg 0, with the stop as leg 1.
		assertEquals("GBP/USD true S T " + limit, legOf(order, 0));
		assertEquals("GBP/USD true S S " + stop, legOf(order, 1));
	}

	private static String legOf(MdOrder order, int leg) {
		// Reads Product, ASSP, BuySell, Basis and Rate; a key the leg lacks shows as null in the
		// joined string.
		Hashtable<String, String> params = order.subOrdersParams.get(leg);
		return params.get("Product") + " " + params.get("ASSP") + " " + params.get("BuySell") + " " + params.get("Basis") + " "
				+ params.get("Rate");
	}

	@Test
	public void eachReportShowsTheAccountsHistory() {
		flow.login("demo", "demo123");
		flow.click(flow.top().findViewById(R.id.ratesButton));
		// A limit on row 2, GBP/USD, gives the Order history its placed line.
		placeOrder((ListView) flow.next(TradeActivity.class).findViewById(R.id.table), 2, "Limit");
		flow.menu("Reports");
		ReportsActivity reports = flow.next(ReportsActivity.class);
		// from the seed's deals of the last days and the order just placed
		String[][] shows = { { "Recent activity", "|Type|Buy|Pair|EUR/USD|Contracts|20,000|" },
				{ "Realized P/L", "|Sell|EUR/USD|10,000.00|" }, { "Rollover history", "|Product|EUR/USD|Contracts|20,000|" },
				{ "Order history", "|Placed: Buy 1000 GBP/USD limit at 1." } };
		// Each pair is a report's row text and a run of cell texts its table must contain.
		for (String[] report : shows) {
			flow.clickText(reports.findViewById(R.id.table), report[0]);
			ViewReportsActivity view = flow.next(ViewReportsActivity.class);
			final TableView table = (TableView) view.findViewById(R.id.table);
			// A report's table fills after its data comes in, so the wait is for the first row.
			flow.waitUntil(report[0], () -> table.getChildCount() > 0);
			String texts = BrokerFlow.texts(table);
			assertTrue(texts, texts.contains(report[1]));
			// Realized P/L must also end with a Total row holding a plain number, possibly
			// negative, such as "|Realized P/L|Total: -12.50|".
			assertTrue(texts, !report[0].equals("Realized P/L") || texts.matches(".*\\|Realized P/L\\|Total: -?[0-9.]+\\|"));
			// finish goes back to the reports list for the next row.
			view.finish();
		}
	}

	/** Buys GBP/USD at market and opens Add stop/limit on the deal. */
	private AddStopLossActivity addStopLimitToANewDeal() {
		flow.login("demo", "demo123");
		flow.click(flow.top().findViewById(R.id.ratesButton));
		// Row 2 is GBP/USD.
		flow.clickItem((ListView) flow.next(TradeActivity.class).findViewById(R.id.table), 2);
		// GBP/USD: the account holds none, so the deal is the whole position
		flow.click(flow.next(MarketActivity.class).findViewById(R.id.buyButton));
		// The market order dialog, then the confirmation, then the bought notice, whose Add
		// stop/limit button opens the screen returned.
		flow.click(flow.dialog("GBP/USD At market").findViewById(R.id.btnSubmit));
		flow.clickText(flow.dialog("Please confirm your order").getWindow().getDecorView(), "Confirm order");
		flow.clickText(flow.dialog("You bought").getWindow().getDecorView(), "Add stop/limit");
		return flow.next(AddStopLossActivity.class);
	}
}
