/*
 * Feeds CalendarManager economic events from a SoapTestServer set as the server URL, and checks
 * how they are split into days and filtered. The adapter callback counts notifications. Each
 * setPeriod sends GetEconomicCalendarForPeriod, and the test waits for the count to rise before
 * reading events by day index and position. A weekly period spreads events over the seven days
 * from the start date, and a daily period lists only the chosen day.
 */
package com.evveto.forextrader.general;

import static com.evveto.forextrader.requests.SoapTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.SoapTestServer;
import com.evveto.forextrader.ui.activity.EconomicCalendarActivity.CalendarPeriod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest {

	private int received;

	/**
	 * Builds one Event element. Every event shares id 1, the date may or may not carry a time, and
	 * the impact is a number.
	 */
	private static String event(String currency, String name, String releasedOn, int impact) {
		return "<Event><cEventID>1</cEventID><cCountry>" + currency + "</cCountry><cName>" + name + "</cName><cReleased_On>"
				+ releasedOn + "</cReleased_On><cImpact>" + impact + "</cImpact><cDescription/></Event>";
	}

	@Test
	public void fillsTheWeekAndTheDayFromTheResearchServiceAndFiltersThem() throws Exception {
		SoapTestServer server = new SoapTestServer().start();
		try {
			ClientServerConstants.setServerUrl(server.url(""));
			MetaData.instance().currentAccountType = 0;
			// Monday the 8th at 08:30, Wednesday the 10th with no time, and Sunday the 14th, the
			// end day, at 09:00.
			server.answer("GetEconomicCalendarForPeriod", "<Events>" + event("USD", "Payrolls", "01/08/2024 08:30:00 AM", 0)
					+ event("EUR", "CPI", "01/10/2024", 2) + event("GBP", "GDP", "01/14/2024 09:00:00 AM", 1)
					+ "</Events><Success>true</Success>");
			CalendarManager manager = new CalendarManager(RuntimeEnvironment.getApplication());
			manager.setAdapter(() -> received++);
			manager.setCalendarPeriod(CalendarPeriod.eCPeriodWeekly);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			manager.setPeriod(day.parse("2024-01-08"), day.parse("2024-01-14"));
			waitFor(() -> received == 1);

			// Both request dates are sent as yyyy-MM-dd.
			assertEquals("2024-01-08", server.calls.get(0).get("startDate"));
			assertEquals("2024-01-14", server.calls.get(0).get("endDate"));
			// Monday's and Wednesday's events; the one on the end day is left out
			assertEquals(Arrays.asList(1, 0, 1, 0, 0, 0, 0), Arrays.asList(manager.getEventsCount(0), manager.getEventsCount(1),
					manager.getEventsCount(2), manager.getEventsCount(3), manager.getEventsCount(4), manager.getEventsCount(5),
					manager.getEventsCount(6)));
			// getEvent(day, index): day 2 is Wednesday, which holds CPI, and Tuesday has nothing,
			// so the lookup gives null.
			assertEquals("CPI", manager.getEvent(0, 2).get(Constants.cstrECName));
			assertNull(manager.getEvent(1, 2));

			// The filter notifies right away, so received is 2 without waiting. The USD event with
			// impact 0 stays on day 0, and the EUR event with impact 2 leaves day 2.
			manager.setFilter(new ArrayList<String>(Arrays.asList("High", "Medium")),
					new ArrayList<String>(Arrays.asList("USD", "EUR")));
			assertEquals(2, received);
			assertEquals(1, manager.getEventsCount(0));
			assertEquals(0, manager.getEventsCount(2));
			// A fresh manager is expected to report Low as not subscribed after this filter.
			assertEquals(false, new CalendarManager(RuntimeEnvironment.getApplication()).isImpactSubscribed("Low"));

			// a day's answer runs to the same time of the next day: only the selected day's events are listed
			server.answer("GetEconomicCalendarForPeriod", "<Events>" + event("USD", "Claims", "01/10/2024 12:30:00 PM", 1)
					+ event("EUR", "Rates", "01/11/2024 12:30:00 AM", 0) + "</Events><Success>true</Success>");
			// The daily request runs from 10:00 on the 10th to 10:00 on the 11th. Claims at 12:30
			// PM on the 10th is listed. Rates at 00:30 on the 11th is inside the request but not
			// on the chosen day, so it is left out.
			manager.setCalendarPeriod(CalendarPeriod.eCPeriodDaily);
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			manager.setPeriod(time.parse("2024-01-10 10:00"), time.parse("2024-01-11 10:00"));
			waitFor(() -> received == 3);
			assertEquals(1, manager.getEventsCount(0));
			assertEquals("Claims", manager.getEvent(0, 0).get(Constants.cstrECName));
		} finally {
			server.stop();
		}
	}
}
