package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.ui.controls.RateHeader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.broker.BrokerServer;

/** The side menu of the Trade screen, reached as the app starts: its entries, one opening its screen, in the configured theme. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	private BrokerServer broker;
	private Application app;
	private ActivityController<AnonymousLoginActivity> guest;
	private ActivityController<TradeActivity> trade;

	@Before
	public void startBroker() throws Exception {
		broker = new BrokerServer(0);
		ClientServerConstants.setServerUrl("http://127.0.0.1:" + broker.getPort());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void closeScreensAndStopBroker() {
		// as the screens go away on a device: they stop their updates and let go of their receivers
		if (trade != null) {
			trade.pause().stop().destroy();
		}
		if (guest != null) {
			guest.pause().stop().destroy();
		}
		if (broker != null) {
			broker.stop();
		}
	}

	@Test
	public void menuListsItsEntriesAndOpensOne() throws Exception {
		guest = Robolectric.buildActivity(AnonymousLoginActivity.class).setup();
		View accept = guest.get().findViewById(R.id.btnAccept);
		if (accept != null) {
			accept.performClick();
		}
		Intent tradeIntent = started();
		trade = Robolectric.buildActivity(TradeActivity.class, tradeIntent).setup();
		TradeActivity screen = trade.get();

		assertFalse(screen.getSlidingMenu().isBehindShowing());
		screen.findViewById(R.id.slideButton).performClick();
		step(5);
		assertTrue(screen.getSlidingMenu().isBehindShowing());

		ListView menu = (ListView) screen.findViewById(R.id.sidebar_list);
		List<String> entries = new ArrayList<String>();
		int news = -1;
		for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			TextView label = (TextView) (row.findViewById(R.id.item_label) != null ? row.findViewById(R.id.item_label) : row.findViewById(R.id.separator_title));
			if (label == null) {
				continue;
			}
			entries.add(label.getText().toString());
			if (label.getText().toString().equals("News")) {
				news = i;
				// the configured theme's icon set
				assertEquals(R.drawable.menu_news_redesign, shadowOf(((ImageView) row.findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId());
			}
		}
		assertEquals("[TRADE, Markets Overview, Rates, Alerts, TOOLS, Charts, Market Updates, News, Economic Calendar]",
				entries.subList(0, 9).toString());
		assertTrue(entries.toString(), entries.contains("Login"));

		shadowOf(app).clearNextStartedActivities();
		menu.performItemClick(menu.getAdapter().getView(news, null, menu), news, news);
		assertEquals(NewsActivity.class.getName(), started().getComponent().getClassName());

		RateHeader header = (RateHeader) screen.findViewById(R.id.header);
		assertEquals(R.drawable.rate_header_background_redesign, shadowOf(header.rateHeaderLayout.getBackground()).getCreatedFromResId());
	}

	private Intent started() throws Exception {
		for (int i = 0; i < 200; i++) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			step(1);
		}
		throw new AssertionError("no screen started");
	}

	private static void step(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
