package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.NumberPicker;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.TableView;

import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rate alerts (a live account's service) against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AlertsFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	/** Submits the shown alert dialog and confirms with the e-mail address. */
	private void submit(Dialog edit) {
		flow.click(edit.findViewById(R.id.btnSubmitAlert));
		View email = flow.dialog("Enter your e-mail address").getWindow().getDecorView();
		editText(email).setText("lee@mail.example");
		flow.clickText(email, "Submit");
	}

	private static EditText editText(View view) {
		EditText found = view instanceof EditText ? (EditText) view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = editText(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}

	@Test
	public void addEditAndDeleteARateAlert() {
		RateAlertActivity alerts = openAlerts();
		final TableView table = (TableView) alerts.findViewById(R.id.table);

		flow.click(alerts.findViewById(R.id.addAlert));
		submit(flow.dialog("ADD ALERT"));
		flow.waitUntil("the alert listed", () -> table.getChildCount() == 1);
		Hashtable<String, String> alert = MetaData.instance().mdAlerts.get(0);
		assertEquals("EUR/USD At_or_Above Good_Till_Cancelled lee@mail.example", alert.get("CurrencyPair") + " "
				+ alert.get("Criteria") + " " + alert.get("Expiry") + " " + alert.get("NotificationAddress"));
		assertTrue(BrokerFlow.texts(table), BrokerFlow.texts(table).startsWith("EUR/USD|At or above|"));
		final double rate = Double.parseDouble(alert.get("FillRate"));

		// one step up, end of day, after the session has expired (the app logs in again)
		flow.broker.advanceClock(31 * 60000L);
		flow.click(table.getTableViewCell("cell_0_0"));
		Dialog edit = flow.dialog("When the");
		flow.click(edit.findViewById(R.id.npRate).findViewById(R.id.increment));
		flow.clickText(edit.getWindow().getDecorView(), "End of day");
		submit(edit);
		// the list is empty while the app logs in again and fetches it anew
		flow.waitUntil("the alert changed", () -> !MetaData.instance().mdAlerts.isEmpty() && "End_Of_Day".equals(MetaData.instance().mdAlerts.get(0).get("Expiry")));
		assertEquals(alert.get("AlertID"), MetaData.instance().mdAlerts.get(0).get("AlertID"));
		assertEquals(rate + 0.00001, Double.parseDouble(MetaData.instance().mdAlerts.get(0).get("FillRate")), 1e-9);

		flow.click(((RateHeader) alerts.findViewById(R.id.header)).rightButton);
		flow.click(table.getTableViewCell("cell_0_0").findViewById(R.id.btnDelete));
		flow.waitUntil("no alert", () -> table.getChildCount() == 0);
		assertTrue(MetaData.instance().mdAlerts.isEmpty());
	}

	@Test
	public void anAtOrBelowAlertOpensWithItsOwnRate() {
		// a spinner tells its listener of a selection once, at its next layout, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			RateAlertActivity alerts = openAlerts();
			final TableView table = (TableView) alerts.findViewById(R.id.table);

			// an at-or-below alert five steps up from the rate offered
			flow.click(alerts.findViewById(R.id.addAlert));
			Dialog add = flow.dialog("ADD ALERT");
			((Spinner) add.findViewById(R.id.spinnerRate).findViewById(R.id.spinner)).setSelection(1);
			flow.step(0);
			for (int i = 0; i < 5; i++) {
				flow.click(add.findViewById(R.id.npRate).findViewById(R.id.increment));
			}
			submit(add);
			flow.waitUntil("the alert listed", () -> table.getChildCount() == 1);
			Hashtable<String, String> alert = MetaData.instance().mdAlerts.get(0);
			assertEquals("At_or_Below", alert.get("Criteria"));

			// the add dialog opened and cancelled, then the alert opened: it shows its own rate
			flow.click(alerts.findViewById(R.id.addAlert));
			flow.click(flow.dialog("ADD ALERT").findViewById(R.id.btnCancel));
			flow.click(table.getTableViewCell("cell_0_0"));
			Dialog edit = flow.dialog("When the");
			flow.step(0);
			assertEquals(Double.parseDouble(alert.get("FillRate")), ((NumberPicker) edit.findViewById(R.id.npRate)).getCurrent(), 1e-9);
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** Logs in to the live account and opens the Alerts screen from the side menu. */
	private RateAlertActivity openAlerts() {
		flow.startApp();
		LoginActivity login = flow.openLogin();
		flow.click(login.findViewById(R.id.btnRight));
		flow.typeLogin(login, "live", "live123");
		flow.next(AccountScreenActivity.class);
		flow.menu("Alerts");
		return flow.next(RateAlertActivity.class);
	}
}
