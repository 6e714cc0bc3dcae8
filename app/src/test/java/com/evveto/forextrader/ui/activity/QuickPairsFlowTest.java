package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.CurrencyPairsManager;

import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Editing the quick pairs of the rates list against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class QuickPairsFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	/** The rates list of the Trade screen, opened from the account screen. */
	private String rates() {
		flow.click(flow.top().findViewById(R.id.ratesButton));
		final ListView rates = (ListView) flow.next(TradeActivity.class).findViewById(R.id.table);
		flow.waitUntil("rates listed", () -> rates.getChildCount() > 0);
		StringBuilder pairs = new StringBuilder();
		for (Hashtable<String, String> pair : CurrencyPairsManager.getInstance().getSubscribedPairs()) {
			pairs.append(pair.get(ClientServerConstants.cstrMdProduct)).append('|');
		}
		return pairs.toString();
	}

	@Test
	public void editedQuickPairsAreThereAfterANewLogin() {
		flow.login("demo", "demo123");
		String before = rates();
		assertTrue(before, before.contains("USD/CAD|") && !before.contains("NZD/USD|"));
		flow.click(flow.top().findViewById(R.id.rightButton));
		View edit = flow.dialog("NZD/USD").getWindow().getDecorView();
		for (String pair : new String[] { "USD/CAD", "NZD/USD" }) {
			flow.click(((View) BrokerFlow.findText(edit, pair).getParent()).findViewById(R.id.checkbox));
		}
		// the pairs fill the window; the OK button still shows below them
		assertTrue(BrokerFlow.whole(BrokerFlow.findText(edit, "OK")));
		flow.clickText(edit, "OK");
		flow.waitUntil("the rates list changed", () -> BrokerFlow.texts(flow.top().findViewById(R.id.table)).contains("NZD/USD"));
		// the progress screen stays, and keeps the user from the menu, until the broker has saved them
		flow.waitUntil("the pairs saved", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

		// log out and in again
		flow.menu("Logout");
		flow.clickText(flow.dialog("?").getWindow().getDecorView(), "Yes");
		flow.next(AnonymousLoginActivity.class);
		flow.next(TradeActivity.class);
		flow.typeLogin(flow.openLogin(), "demo", "demo123");
		flow.next(AccountScreenActivity.class);
		String after = rates();
		assertTrue(after, after.contains("NZD/USD|"));
		assertFalse(after, after.contains("USD/CAD|"));
	}
}
