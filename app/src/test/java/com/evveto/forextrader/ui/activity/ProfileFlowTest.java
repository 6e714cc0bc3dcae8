/*
 * Changes the live account's profile end to end through the BrokerFlow rule: it checks the
 * personal info shown, submits a new e-mail, new phone numbers and a new address, checks each in
 * MetaData's profile data, then changes the password and proves it by logging off and in again.
 * type fills a row of the screen's table, and profile reads a value back. Each submit is followed
 * by a wait, as the profile data is updated after the click, not at it.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile screens (personal info, address, password) against the broker stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ProfileFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	/** Types into the edit field of the table's row. */
	private static void type(Activity screen, int row, String text) {
		// The row is the cell's index in section 0, so row 4 writes to cell_0_4; the cell must be
		// a CustomCell with an edit field.
		TableView table = (TableView) screen.findViewById(R.id.table);
		((CustomCell) table.getTableViewCell("cell_0_" + row)).editText.setText(text);
	}

	private static String profile(String key) {
		// The waits compare the expected value with this one, expected value first, so a value not
		// there yet only keeps them waiting.
		return MetaData.instance().mdProfileData.get(key);
	}

	@Test
	public void viewAndChangeTheProfileAndLogInWithTheNewPassword() {
		flow.startApp();
		LoginActivity login = flow.openLogin();
		// btnRight picks the live form before the live login is typed.
		flow.click(login.findViewById(R.id.btnRight));
		flow.typeLogin(login, "live", "live123");
		flow.next(AccountScreenActivity.class);
		flow.menu("Settings");
		SettingsActivity settings = flow.next(SettingsActivity.class);
		TableView table = (TableView) settings.findViewById(R.id.table);
		// cell_0_1 of the settings table opens the personal info screen.
		flow.click(table.getTableViewCell("cell_0_1"));
		PersonalInfoActivity info = flow.next(PersonalInfoActivity.class);
		String shown = BrokerFlow.texts(info.getWindow().getDecorView());
		// The live account's name, e-mail and phone as the server holds them, each ending with the
		// bar BrokerFlow.texts puts after every text.
		assertTrue(shown, shown.contains("Lee Live|") && shown.contains("lee@mail.example|") && shown.contains("555-0199|"));

		// Rows 1, 2 and 4 hold the e-mail, phone and mobile, as the profile keys checked after the
		// submit show.
		type(info, 1, "lee.new@mail.example");
		type(info, 2, "555-0200");
		type(info, 4, "555-0201");
		flow.click(info.findViewById(R.id.btnSubmit));
		// Only the e-mail is waited for; phone and mobile go with the same submit and are asserted
		// once it has arrived.
		flow.waitUntil("the new e-mail in the profile", () -> "lee.new@mail.example".equals(profile("Email")));
		assertEquals("555-0200", profile("Phone"));
		assertEquals("555-0201", profile("Mobile"));

		// cell_0_5 of the personal info table opens the address screen.
		flow.click(((TableView) info.findViewById(R.id.table)).getTableViewCell("cell_0_5"));
		AdressActivity address = flow.next(AdressActivity.class);
		// Rows 0, 2 and 3 hold the first address line, the city and the zip code.
		type(address, 0, "7 Elm Street");
		type(address, 2, "Cambridge");
		type(address, 3, "02139");
		flow.click(address.findViewById(R.id.btnSubmit));
		flow.waitUntil("the new address in the profile", () -> "Cambridge".equals(profile("City")));
		assertEquals("7 Elm Street", profile("Address1"));
		assertEquals("02139", profile("ZipCode"));
		// Two backs return through personal info to the settings screen, where the change-password
		// button is.
		flow.back();
		flow.back();

		flow.click(flow.top().findViewById(R.id.btnChangePassword));
		ChangePasswordActivity password = flow.next(ChangePasswordActivity.class);
		// Rows 0, 1 and 2: the old password, then the new one twice.
		type(password, 0, "live123");
		type(password, 1, "newpass99");
		type(password, 2, "newpass99");
		flow.click(password.findViewById(R.id.btnSubmit));
		// The success dialog is found by the app's own string resource.
		View done = flow.dialog(settings.getString(R.string.password_successfully_changed)).getWindow().getDecorView();
		flow.clickText(done, "OK");

		// log off, then in again: the old password is refused, the new one opens the account
		flow.click(flow.top().findViewById(R.id.rightButton));
		// The log-off question is matched by its question mark and answered Yes; the app then goes
		// through AnonymousLoginActivity to the Trade screen.
		flow.clickText(flow.dialog("?").getWindow().getDecorView(), "Yes");
		flow.next(AnonymousLoginActivity.class);
		flow.next(TradeActivity.class);
		login = flow.openLogin();
		flow.click(login.findViewById(R.id.btnRight));
		flow.typeLogin(login, "live", "live123");
		// The old password is now refused with the server's message, and OK closes it for the
		// second try.
		flow.clickText(flow.dialog("Invalid user name or password.").getWindow().getDecorView(), "OK");
		flow.typeLogin(login, "live", "newpass99");
		flow.next(AccountScreenActivity.class);
		assertTrue(Utils.isAccountTypeLive());
		// The e-mail changed earlier is still in the profile after the new login.
		assertEquals("lee.new@mail.example", profile("Email"));
	}
}
