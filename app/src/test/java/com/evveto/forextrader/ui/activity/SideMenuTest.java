/*
 * Starts the app at the Trade screen, opens the sliding menu with its button and reads the label
 * of each menu row. Header views and rows that have neither an item label nor a separator title
 * are skipped. The first nine labels must match a fixed order, Login must appear somewhere, and
 * the News icon and the rate header's background must both be the redesign drawables. Tapping News
 * must then open the news screen.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.controls.RateHeader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side menu of the Trade screen, reached as the app starts: its entries, one opening its screen, in the configured theme. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();

	@Test
	public void menuListsItsEntriesAndOpensOne() {
		final TradeActivity screen = flow.startApp();

		// The menu must be closed before the tap, so the wait below proves that the button opened
		// it.
		assertFalse(screen.getSlidingMenu().isBehindShowing());
		flow.click(screen.findViewById(R.id.slideButton));
		flow.waitUntil("the side menu open", () -> screen.getSlidingMenu().isBehindShowing());

		ListView menu = (ListView) screen.findViewById(R.id.sidebar_list);
		List<String> entries = new ArrayList<String>();
		// Starts after the header views, so i is a position in the adapter and its labelled rows.
		for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// A row is either an entry with item_label or a separator with separator_title.
			TextView label = (TextView) (row.findViewById(R.id.item_label) != null ? row.findViewById(R.id.item_label) : row.findViewById(R.id.separator_title));
			if (label == null) {
				continue;
			}
			entries.add(label.getText().toString());
			if (label.getText().toString().equals("News")) {
				// the configured theme's icon set
				assertEquals(R.drawable.menu_news_redesign, shadowOf(((ImageView) row.findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId());
			}
		}
		// subList throws if fewer than nine labels were found, and it fails the test that way.
		assertEquals("[TRADE, Markets Overview, Rates, Alerts, TOOLS, Charts, Market Updates, News, Economic Calendar]",
				entries.subList(0, 9).toString());
		assertTrue(entries.toString(), entries.contains("Login"));

		flow.clickItem(menu, "News");
		flow.next(NewsActivity.class);

		RateHeader header = (RateHeader) screen.findViewById(R.id.header);
		// Checked after News has opened, on the Trade screen's header.
		assertEquals(R.drawable.rate_header_background_redesign, shadowOf(header.rateHeaderLayout.getBackground()).getCreatedFromResId());
	}
}
