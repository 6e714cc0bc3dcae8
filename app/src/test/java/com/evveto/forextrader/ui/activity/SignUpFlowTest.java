/*
 * Walks the login screen's sign-up paths from the app's start. Forgot Password must load the
 * broker's page at the local port. The Live tab's button must open a form with its own label, an
 * https URL with LANG, ENTY and ORGSRC=Android in the query, a title without "practice" and an
 * empty contact button. The practice sign-up is then filled with a name, an email, Norway and EUR.
 * The test checks the welcome dialog's text and that the app ends logged in to a practice account
 * whose user name and stored password match what the dialog reported.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sign-up ways of the login screen against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SignUpFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	@Test
	public void forgotPasswordAndLiveFormOpenAndAFreeDemoAccountLogsIn() {
		flow.startApp();
		LoginActivity login = flow.openLogin();
		flow.click(login.findViewById(R.id.loginForgotPassword));
		WebView page = (WebView) flow.next(ForgotPasswordActivity.class).findViewById(R.id.customWebView);
		// The exact URL, built from the local broker's port and path.
		assertEquals("http://127.0.0.1:" + flow.broker.getPort() + "/mobile/ForgotPassword.aspx", shadowOf(page).getLastLoadedUrl());
		flow.back();

		flow.click(login.findViewById(R.id.btnRight));
		// the Live tab's button opens the live form, and says so rather than Log in
		Button open = (Button) login.findViewById(R.id.btnFreeAccount);
		// The button's label must differ from the login button's label.
		assertNotEquals(((Button) login.findViewById(R.id.btnLogin)).getText().toString(), open.getText().toString());
		flow.click(open);
		CreateAccountActivity live = flow.next(CreateAccountActivity.class);
		// its title is not the practice form's, and its contact icon carries no text
		RateHeader header = (RateHeader) live.findViewById(R.id.header);
		assertFalse(header.tvTitle.getText().toString().toLowerCase().contains("practice"));
		// An empty text means the contact button shows its icon only.
		assertEquals("", header.rightButton.getText().toString());
		page = (WebView) live.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches("https://.*\\?LANG=.*&ENTY=.*&ORGSRC=Android"));
		flow.back();

		// Back to the left tab for the practice sign-up form.
		flow.click(login.findViewById(R.id.btnLeft));
		flow.click(login.findViewById(R.id.btnFreeAccount));
		CreateFreeAccountActivity signUp = flow.next(CreateFreeAccountActivity.class);
		TableView form = (TableView) signUp.findViewById(R.id.table);
		((CustomCell) form.getTableViewCell("cell_0_2")).editText.setText("Sam");
		((CustomCell) form.getTableViewCell("cell_0_3")).editText.setText("sam@mail.example");
		// The country cell opens a list dialog, found by one of its entries, and Norway is picked
		// from it.
		flow.click(form.getTableViewCell("cell_0_0"));
		View countries = flow.dialog("Norway").getWindow().getDecorView();
		flow.clickText(countries, "Norway");
		flow.clickText(countries, "OK");
		// The currency dialog is found by "GBP" in it, then EUR is chosen instead.
		flow.click(form.getTableViewCell("cell_0_5"));
		View currencies = flow.dialog("GBP").getWindow().getDecorView();
		flow.clickText(currencies, "EUR");
		flow.clickText(currencies, "OK");
		flow.click(signUp.findViewById(R.id.btnLogin));
		// The welcome dialog is found by the email entered in the form.
		View welcome = flow.dialog("sam@mail.example").getWindow().getDecorView();
		// The texts are read before OK closes the dialog.
		String told = BrokerFlow.texts(welcome);
		flow.clickText(welcome, "OK");
		// the login screen logs in with the new account, in the chosen currency
		AccountScreenActivity account = flow.next(AccountScreenActivity.class);
		// The balance shows only once the broker has answered, so the test waits for it; "€"
		// proves the chosen currency.
		flow.waitUntil("the balance in euros", () -> BrokerFlow.texts(account.getWindow().getDecorView()).contains("Account balance|€50,000.00|"));
		assertTrue(told, told.contains("account in EUR with 50,000"));
		assertTrue(Utils.isLoggedIn() && Utils.isAccountTypePractice());
		assertEquals("sam@mail.example", MetaData.instance().mdCredentialsStorage.userName());
		// The password is one the app stored, so the dialog's text is compared with the stored
		// credentials.
		assertTrue(told, told.contains("Your password: " + MetaData.instance().mdCredentialsStorage.password() + "|"));
	}
}
