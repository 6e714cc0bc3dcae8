/*
 * Logs in, switches accounts and logs out through the BrokerFlow rule, checking the state in
 * Utils, MetaData and ApplicationTheme as well as what the screens show. The first test shows that
 * a refused password keeps the app logged out and that the practice login then opens the account
 * screen with the demo's position. The second logs in as gray, checks its theme and background,
 * turns off two settings, logs in to the live account, logs off, and finds the practice login form
 * empty.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Logging in and out, and the settings screen, against the broker stand-in from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LoginFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();


	@Test
	public void wrongPasswordShowsTheServersMessageAndThePracticeLoginOpensTheAccount() {
		flow.startApp();
		LoginActivity login = flow.openLogin();
		flow.typeLogin(login, "demo", "demo12");
		// The dialog is found by the server's message text, and OK closes it before the second try
		// on the same form.
		View refusal = flow.dialog("Invalid user name or password.").getWindow().getDecorView();
		flow.clickText(refusal, "OK");
		// A refused login leaves no user logged in.
		assertFalse(Utils.isLoggedIn());
		flow.typeLogin(login, "demo", "demo123");
		final View screen = flow.next(AccountScreenActivity.class).getWindow().getDecorView();
		assertTrue(Utils.isAccountTypePractice());
		// The account screen fills its positions after the login, so the wait polls for the demo's
		// EUR/USD row of 10,000.
		flow.waitUntil("demo's positions", () -> BrokerFlow.texts(screen).contains("Positions|EUR/USD|10,000|"));
	}

	@Test
	public void grayColorStyleSettingsLiveSwitchAndLogOff() {
		// gray's configuration has ColorStyle Gray
		flow.login("gray", "gray123");
		// gray's color style gives the TRADEKING theme type, and with it the dark TradeKing
		// background checked on the settings screen.
		assertEquals(ThemeType.TRADEKING, ApplicationTheme.getCurrentTheme().getThemeType());
		flow.menu("Settings");
		SettingsActivity settings = flow.next(SettingsActivity.class);
		assertEquals(R.drawable.screen_background_dark_tradeking_redesign,
				shadowOf(settings.findViewById(R.id.settingsLayout).getBackground()).getCreatedFromResId());
		TableView table = (TableView) settings.findViewById(R.id.table);
		// The two check boxes are both on at first and one click each turns them off; after the
		// loop, MetaData has remember-me for index 0 and order confirmation both off.
		for (String cell : new String[] { "cell_0_0", "cell_0_2" }) {
			CheckBox box = ((CustomCell) table.getTableViewCell(cell)).checkBox;
			assertTrue(box.isChecked());
			flow.click(box);
		}
		assertFalse(MetaData.instance().mdCredentialsStorage.rememberMe(0));
		assertFalse(MetaData.instance().userInfo.confirmOrder);

		// btnRight on the settings screen leads to the live login form.
		flow.click(settings.findViewById(R.id.btnRight));
		LoginActivity live = flow.next(LoginActivity.class);
		flow.typeLogin(live, "live", "live123");
		flow.next(AccountScreenActivity.class);
		assertTrue(Utils.isAccountTypeLive());
		// The live account gets the DEFAULT theme, not gray's.
		assertEquals(ThemeType.DEFAULT, ApplicationTheme.getCurrentTheme().getThemeType());

		flow.menu("Settings");
		settings = flow.next(SettingsActivity.class);
		// rightButton logs off; its question dialog is matched by the question mark in its text.
		flow.click(settings.findViewById(R.id.rightButton));
		flow.clickText(flow.dialog("?").getWindow().getDecorView(), "Yes");
		// Logging off passes through AnonymousLoginActivity to the Trade screen, and the theme
		// stays DEFAULT.
		flow.next(AnonymousLoginActivity.class);
		flow.next(TradeActivity.class);
		assertFalse(Utils.isLoggedIn());
		assertEquals(ThemeType.DEFAULT, ApplicationTheme.getCurrentTheme().getThemeType());
		// remember me is off for practice: its login form comes up empty
		LoginActivity login = flow.openLogin();
		// btnLeft picks the practice form, whose user name is in cell_0_0.
		flow.click(login.findViewById(R.id.btnLeft));
		TableView form = (TableView) login.findViewById(R.id.table);
		assertEquals("", ((CustomCell) form.getTableViewCell("cell_0_0")).editText.getText().toString());
	}
}
