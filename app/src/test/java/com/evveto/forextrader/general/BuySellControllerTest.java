/*
 * Drives BuySellController against a SoapTestServer acting as the trading service, and checks
 * which SOAP methods are called, with what parameters, and which dialog follows. setUp fills
 * MetaData with one EUR/USD rate, its product settings and an empty position blotter, turns off
 * order confirmation, and binds the controller to a fresh activity. Each test scripts the answer
 * for a method with server.answer before acting. performBuySellOperation shows a BuySellDialog,
 * and submitting it sends DealRequestAtBest. On success GetPositionBlotter follows and an
 * UpdateNotifierDialog shows the result.
 */
package com.evveto.forextrader.general;

import static com.evveto.forextrader.requests.SoapTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.requests.SoapTestServer;
import com.evveto.forextrader.ui.activity.AddStopLossActivity;
import com.evveto.forextrader.ui.dialogs.BuySellDialog;
import com.evveto.forextrader.ui.dialogs.UpdateNotifierDialog;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuySellControllerTest {

	/**
	 * A successful deal answer with id D7 and rate 1.10025. The confirmation must show it as "@
	 * 1.10025".
	 */
	private static final String DEAL = "<Success>true</Success><dealId>D7</dealId><dealDate>2024-05-02</dealDate><Rate>1.10025</Rate>";

	private SoapTestServer server;
	private Activity activity;
	private final BuySellController controller = new BuySellController();

	/**
	 * Pairs alternating keys and values. An odd count would throw ArrayIndexOutOfBoundsException
	 * on the last key.
	 */
	private static Hashtable<String, String> row(String... keysAndValues) {
		Hashtable<String, String> row = new Hashtable<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	@Before
	public void setUp() throws Exception {
		server = new SoapTestServer().start();
		MetaData md = MetaData.instance();
		md.mdAuthenticationCredentials.mdToken = "T1";
		md.mdAuthenticationCredentials.mdTradingServicesList.clear();
		md.mdAuthenticationCredentials.mdTradingServicesList.add(server.url("/Trading.asmx"));
		md.mdTradingData.mdRatesBlotter.clear();
		// The offer of 1.10020 becomes the buy rate sent, 1.100200. TradeSize 1000 becomes the
		// amount.
		md.mdTradingData.mdRatesBlotter.add(row("Pair", "EUR/USD", "BID", "1.10000", "OFFER", "1.10020", "DECIMALS", "5", "IsHigherInCommon", "true"));
		md.mdTradingData.mdPositionBlotter.clear();
		md.mdCfdMap.put("EUR/USD", false);
		md.mdConfigurationData.mdProductSettings.clear();
		md.mdConfigurationData.mdProductSettings.add(row("Product", "EUR/USD", "TradeSize", "1000", "MaxOrderLots", "50"));
		// The tests expect a submit to send the deal straight away.
		md.userInfo.confirmOrder = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller.setActivity(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void clickInLatestDialog(int id) {
		// Running the main looper lets the work posted by the click finish before the test goes
		// on.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog dialogShowing(final Class<?> kind) throws Exception {
		// The deal answer arrives asynchronously, so this polls until the newest dialog is of the
		// wanted class and is showing.
		waitFor(() -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void buyAtMarketSendsTheDealAndShowsItWithStopLimitOffer() throws Exception {
		server.answer("DealRequestAtBest", DEAL);
		// A position of 1000 equals the deal's 1000, so the position is this deal alone. btnOther
		// then offers stop/limit and starts AddStopLossActivity with deal D7.
		server.answer("GetPositionBlotter", "<Positions><Position><Product>EUR/USD</Product><Contract>1000</Contract></Position></Positions>");
		controller.performBuySellOperation(Constants.BuySellOperation.eBSOperationBuy, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof BuySellDialog);
		clickInLatestDialog(R.id.btnSubmit);

		Dialog shown = dialogShowing(UpdateNotifierDialog.class);
		// methods() lists the calls in order: the deal, then the positions. Amount and rate are
		// sent with six decimals.
		assertEquals("[DealRequestAtBest, GetPositionBlotter]", server.methods().toString());
		assertEquals("EUR/USD B 1000.000000 1.100200", server.calls.get(0).get("Product") + " " + server.calls.get(0).get("BuySell") + " "
				+ server.calls.get(0).get("Amount") + " " + server.calls.get(0).get("Rate"));
		assertTrue(BrokerFlow.texts(shown.getWindow().getDecorView()).contains("@ 1.10025"));

		clickInLatestDialog(R.id.btnOther);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddStopLossActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("D7", ((MdDeal) next.getSerializableExtra(Constants.extraNameDeal)).dealId);
	}

	@Test
	public void stopLimitOnlyForTheWholePositionAndFailuresAreShown() throws Exception {
		// A sell that adds to a short position: the position is not this deal alone.
		server.answer("DealRequestAtBest", DEAL);
		// After a 1000 sell, a -3000 position is larger than the deal, so btnOther must be hidden.
		server.answer("GetPositionBlotter", "<Positions><Position><Product>EUR/USD</Product><Contract>-3000</Contract></Position></Positions>");
		controller.performBuySellOperation(Constants.BuySellOperation.eBSOperationSell, 0);
		clickInLatestDialog(R.id.btnSubmit);
		assertEquals(View.GONE, dialogShowing(UpdateNotifierDialog.class).findViewById(R.id.btnOther).getVisibility());

		// Cancel sends nothing.
		server.calls.clear();
		controller.performBuySellOperation(Constants.BuySellOperation.eBSOperationBuy, 0);
		clickInLatestDialog(R.id.btnCancel);
		assertTrue(server.calls.isEmpty());

		// A refused deal shows the server's message and fetches no positions.
		server.answer("DealRequestAtBest", "<Success>false</Success><Message>Not enough margin</Message>");
		controller.performBuySellOperation(Constants.BuySellOperation.eBSOperationBuy, 0);
		clickInLatestDialog(R.id.btnSubmit);
		waitFor(() -> BrokerFlow.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Not enough margin"));
		assertEquals("[DealRequestAtBest]", server.methods().toString());

		// No service: the no-connection message.
		MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList.set(0, SoapTestServer.deadUrl());
		controller.dismissBuySellDialog();
		controller.performBuySellOperation(Constants.BuySellOperation.eBSOperationBuy, 0);
		clickInLatestDialog(R.id.btnSubmit);
		final String noConnection = activity.getString(R.string.error_description_no_internet_connection);
		waitFor(() -> BrokerFlow.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(noConnection));
	}
}
