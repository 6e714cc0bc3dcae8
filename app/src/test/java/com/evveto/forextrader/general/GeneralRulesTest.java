/*
 * Pins the number formatting of Utils and FilterHelper, and the order-rate and pip rules of
 * ForexCalculation, to fixed inputs. setLocale makes US the default before each test, so grouping
 * uses commas and decimals use a point. Rates and product settings are written into the shared
 * MetaData singleton. The last test puts legalEntity back in finally, since other tests share that
 * singleton.
 */
package com.evveto.forextrader.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evveto.forextrader.metadata.MetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralRulesTest {

	@Before
	public void setLocale() {
		Locale.setDefault(Locale.US);
	}

	/**
	 * Pairs alternating keys and values. An odd count would throw on the last key.
	 */
	private static Hashtable<String, String> map(String... keysAndValues) {
		Hashtable<String, String> map = new Hashtable<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	@Test
	public void utilsFormatNumbersForScreenAndServer() {
		assertEquals("1,234.50", Utils.formatCurrencyValueWithFractionalDigits(1234.5, 2));
		assertEquals("50,000", Utils.formatCurrencyValue(50000));
		// Trailing zeros are dropped, and the point goes too when nothing follows it.
		assertEquals("0.0001", Utils.formatValueRemoveExtraZeroes("0.000100"));
		assertEquals("2", Utils.formatValueRemoveExtraZeroes("2.000"));
		// Sent to the server: plain digits, no grouping or exponent
		assertEquals("1.2345", Utils.floatToString(1.2345f));
		assertEquals("100000", Utils.floatToString(100000));
		assertEquals("0.0001", Utils.floatToString(0.0001));
		assertEquals("1000", Utils.stringAbs("-1000"));
		// 1000 is 10 cubed, while 50 is no power of 10.
		assertTrue(Utils.isPower(1000, 10));
		assertFalse(Utils.isPower(50, 10));

		ArrayList<String> list = new ArrayList<String>(Arrays.asList("EUR/USD 1", "GBP/USD 1"));
		// The predicate compares the first seven characters, the pair. So GBP/USD 2 replaces
		// GBP/USD 1 in place, and USD/JPY 1 has no match and is appended.
		Utils.addOrReplace(list, "GBP/USD 2", (a, b) -> a.substring(0, 7).equals(b.substring(0, 7)));
		Utils.addOrReplace(list, "USD/JPY 1", (a, b) -> a.substring(0, 7).equals(b.substring(0, 7)));
		assertEquals(Arrays.asList("EUR/USD 1", "GBP/USD 2", "USD/JPY 1"), list);
	}

	@Test
	public void filterHelperKeepsTheDecimalsWhileTyping() {
		final String[] result = new String[1];
		final int[] cursor = new int[1];
		// Typing 5 after 12.34 gives 123.45 with the cursor at 6, so two decimals are kept by
		// moving the point. Typing 7 after .5 gives 0.57, with a leading zero added.
		FilterHelper.replaceSeparator("12.34", "5", 2, 5, (str, position, removed) -> {
			result[0] = str;
			cursor[0] = position;
		});
		assertEquals("123.45", result[0]);
		assertEquals(6, cursor[0]);
		FilterHelper.replaceSeparator(".5", "7", 2, 2, (str, position, removed) -> result[0] = str);
		assertEquals("0.57", result[0]);
		// "1,234.5" with 1000 is expected to come back as 1000, while 12.5 with 100 comes back
		// unchanged.
		assertEquals(1000.0, FilterHelper.getNumberFromInputs("1,234.5", 1000), 0);
		assertEquals(12.5, FilterHelper.getNumberFromInputs("12.5", 100), 0);
	}

	@Test
	public void forexCalculationPlacesOrdersPipsAwayOnTheRightSide() {
		MetaData metaData = MetaData.instance();
		metaData.mdTradingData.mdRatesBlotter.clear();
		metaData.mdTradingData.mdRatesBlotter.add(map(ClientServerConstants.cstrMdPair, "EUR/USD", ClientServerConstants.cstrMdBID, "1.1000",
				ClientServerConstants.cstrMdOFFER, "1.1002", ClientServerConstants.cstrMdDECIMALS, "5"));
		metaData.mdConfigurationData.mdProductSettings.clear();
		metaData.mdConfigurationData.mdProductSettings.add(map(ClientServerConstants.cstrMdProduct, "EUR/USD",
				ClientServerConstants.cstrMdBoldIndex, "3", ClientServerConstants.cstrMdOrderPipsAway, "30"));

		Hashtable<String, String> limitBuy = map(ClientServerConstants.cstrMdProduct, "EUR/USD", ClientServerConstants.cstrMdBuySell,
				ClientServerConstants.cstrMdBuy, ClientServerConstants.cstrMdBasis, ClientServerConstants.cstrMdLimit);
		// A pip is 0.0001 here. A limit buy sits 30 pips under the offer, 1.1002 - 0.0030 =
		// 1.0972. A custom 10 pips gives 1.0992, and a stop buy 30 pips above gives 1.1032.
		assertEquals(1.0972, ForexCalculation.getRateForOrderBasis(limitBuy, 1.1002), 1e-9);
		limitBuy.put(Constants.cstrCustomPipsAway, Utils.floatToString(10));
		assertEquals(1.0992, ForexCalculation.getRateForOrderBasis(limitBuy, 1.1002), 1e-9);
		Hashtable<String, String> stopBuy = map(ClientServerConstants.cstrMdProduct, "EUR/USD", ClientServerConstants.cstrMdBuySell,
				ClientServerConstants.cstrMdBuy, ClientServerConstants.cstrMdBasis, ClientServerConstants.cstrMdStop);
		assertEquals(1.1032, ForexCalculation.getRateForOrderBasis(stopBuy, 1.1002), 1e-9);

		// A short position is valued at the offer and gains when the rate falls
		Hashtable<String, String> shortPosition = map(ClientServerConstants.cstrMdProduct, "EUR/USD", ClientServerConstants.cstrMdContract,
				"-1000", ClientServerConstants.cstrMdAverageRate, "1.1010");
		// A short of 1000 opened at 1.1010 and valued at the 1.1002 offer has gained 0.0008, which
		// is 8 pips.
		assertEquals(8.0, ForexCalculation.unrealizedPipForPosition(shortPosition), 1e-6);
	}

	@Test
	public void quickPairsOfAnEntityWithoutDefaultsStayEmpty() {
		// a CIMA account ("CI") with no quick pair flagged: there are no defaults for its entity
		MetaData metaData = MetaData.instance();
		// An entity "CI" whose only product is not flagged as a quick pair must end up with no
		// subscribed pairs. legalEntity goes back to "US" afterwards.
		metaData.legalEntity = "CI";
		metaData.mdConfigurationData.mdProductSettings.clear();
		metaData.mdConfigurationData.mdProductSettings.add(map(ClientServerConstants.cstrMdProduct, "EUR/USD",
				ClientServerConstants.cstrMdQuickPair, "false"));
		try {
			CurrencyPairsManager.getInstance().updateSubscribedPairs();
			assertTrue(CurrencyPairsManager.getInstance().getSubscribedPairs().isEmpty());
		} finally {
			metaData.legalEntity = "US";
		}
	}
}
