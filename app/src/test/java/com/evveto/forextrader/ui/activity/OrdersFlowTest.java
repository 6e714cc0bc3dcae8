package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.TableView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Entry orders and stop/limit orders against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class OrdersFlowTest {

	private BrokerFlow flow;

	/** A spinner tells its listener of a selection at its next layout, as on a device (the screens set their spinners while building them). */
	@BeforeClass
	public static void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Before
	public void start() throws Exception {
		flow = new BrokerFlow();
	}

	@After
	public void stop() {
		flow.close();
	}

	/** From the Trade screen: a pair's New Order tab, the order type, Submit; returns the confirmation's texts. */
	private String placeOrder(ListView rates, int row, String type) {
		flow.clickItem(rates, row);
		MarketActivity market = flow.next(MarketActivity.class);
		TabHost tabs = (TabHost) market.findViewById(R.id.tabhost);
		flow.click(tabs.getTabWidget().getChildTabViewAt(1));
		flow.clickItem((ListView) market.findViewById(R.id.listView), type);
		flow.click(flow.next(CreateOrderActivity.class).findViewById(R.id.btnSubmitOrder));
		View done = flow.dialog("You added").getWindow().getDecorView();
		String texts = BrokerFlow.texts(done);
		flow.clickText(done, "Close");
		return texts;
	}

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
		System.out.println("RATES " + BrokerFlow.texts(rates));
		// rows: EUR/USD, USD/JPY, GBP/USD, USD/CAD...; the demo account has no GBP/USD or USD/CAD position
		String[][] orders = { { "2", "Limit" }, { "0", "OCO" }, { "0", "If/Then" }, { "0", "If/Then OCO" }, { "3", "Trailing stop" } };
		for (String[] order : orders) {
			String done = placeOrder(rates, Integer.parseInt(order[0]), order[1]);
			System.out.println("PLACED " + done);
			assertTrue(done, done.contains("You added a") && done.contains(order[1]));
		}
		flow.menu("Summary");
		AccountScreenActivity account = flow.next(AccountScreenActivity.class);
		ExpandableListView list = (ExpandableListView) account.findViewById(R.id.summary_expandable_view);
		flow.waitUntil("five orders", () -> MetaData.instance().mdTradingData.mdOrderBlotter.size() == 5);
		assertEquals("[eSingleLimit, eOCO, eIfThen, eIfThenOCO, eTrailingStop]", orderTypes().toString());

		// the limit order one step up
		flow.clickItem(list, "GBP/USD|Buy|1,000");
		OrderDetailsActivity details = flow.next(OrderDetailsActivity.class);
		MdOrder limit = MetaData.instance().mdTradingData.mdOrderBlotter.get(0);
		double before = Double.parseDouble(limit.subOrdersParams.get(0).get("Rate"));
		RateHeader header = (RateHeader) details.findViewById(R.id.header);
		flow.click(header.rightButton);
		flow.click(((TableView) details.findViewById(R.id.table)).getTableViewCell("cell_0_2"));
		Dialog settings = flow.dialog("Order rate");
		flow.click(settings.findViewById(R.id.npRate).findViewById(R.id.increment));
		flow.click(settings.findViewById(R.id.btnDialogOk));
		assertEquals("Submit", header.rightButton.getText().toString());
		flow.click(header.rightButton);
		View modified = flow.dialog("You modified order " + limit.orderRefNumber).getWindow().getDecorView();
		flow.clickText(modified, "Close");
		double after = Double.parseDouble(MetaData.instance().mdTradingData.getOrder(limit.orderRefNumber).subOrdersParams.get(0).get("Rate"));
		assertEquals(before + 0.00001, after, 1e-9);
		details.finish();

		// the trailing stop cancelled
		flow.clickItem(list, "USD/CAD|Buy|1,000");
		details = flow.next(OrderDetailsActivity.class);
		flow.click(details.findViewById(R.id.btnCancelOrder));
		flow.clickText(flow.dialog("Cancel this USD/CAD order?").getWindow().getDecorView(), "Yes");
		flow.dialog("has been cancelled");
		flow.waitUntil("four orders", () -> MetaData.instance().mdTradingData.mdOrderBlotter.size() == 4);
		assertEquals("[eSingleLimit, eOCO, eIfThen, eIfThenOCO]", orderTypes().toString());
	}

	@Test
	public void aStopLossAndALimitAreAddedToADeal() {
		flow.login("demo", "demo123");
		flow.click(flow.top().findViewById(R.id.ratesButton));
		ListView rates = (ListView) flow.next(TradeActivity.class).findViewById(R.id.table);
		// GBP/USD: no position yet, so the deal is the whole position
		flow.clickItem(rates, 2);
		flow.click(flow.next(MarketActivity.class).findViewById(R.id.buyButton));
		flow.click(flow.dialog("GBP/USD At market").findViewById(R.id.btnSubmit));
		flow.clickText(flow.dialog("Please confirm your order").getWindow().getDecorView(), "Confirm order");
		flow.clickText(flow.dialog("You bought").getWindow().getDecorView(), "Add stop/limit");
		AddStopLossActivity stopLoss = flow.next(AddStopLossActivity.class);
		System.out.println("STOPLOSS " + BrokerFlow.texts(stopLoss.getWindow().getDecorView()));
		flow.click(stopLoss.findViewById(R.id.btnSubmit));
		View done = flow.dialog("You added").getWindow().getDecorView();
		System.out.println("DONE " + BrokerFlow.texts(done));
		flow.waitUntil("the order", () -> MetaData.instance().mdTradingData.mdOrderBlotter.size() == 1);
		MdOrder order = MetaData.instance().mdTradingData.mdOrderBlotter.get(0);
		System.out.println("ORDER " + order.orderType + " " + order.subOrdersParams);
	}
}
