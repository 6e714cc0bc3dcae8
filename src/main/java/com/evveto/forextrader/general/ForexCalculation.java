/*
 * Static helpers turn live market data from the MetaData singleton into forex figures: pip
 * scaling, live and revaluation rates, unrealized pips and profit/loss, margin, conversion into
 * the account base currency, and new orders with default legs and rates. Rate rows, positions,
 * settings and order legs are all string-keyed Hashtables, and numbers are parsed from their
 * string values on each call. Profit/loss runs from unrealizedPipForPosition, through a
 * quoting-dependent conversion to dollars, and then through convertUSDtoBaseCurrency. createOrder
 * builds leg maps and then calculateRates rewrites each leg's rate in place, with later if-then
 * legs offset from the rate already stored in leg 0.
 */
package com.evveto.forextrader.general;

import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class ForexCalculation {

	/**
	 * Default trailing distance that createOrder writes into the first leg of a trailing-stop
	 * order.
	 */
	private static String cstrBaseTrailingPointsValue = "10";

	/**
	 * Returns the factor that turns a price difference into pips, taken from the pair's decimals
	 * field; with no decimals field it stays 10000.
	 */
	public static int pipCostForPair(String pair){
		int res = 10000;
		Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(pair);
		
		String decimals = rate.get(ClientServerConstants.cstrMdDECIMALS);
		if(decimals != null){
			int dec = Integer.parseInt(decimals);
			// Subtracting dec % 2 rounds the digit count down to an even number, so 5 decimals
			// gives 10^4 = 10000 and 3 decimals gives 10^2 = 100.
			res = (int)Math.pow(10, dec - dec % 2);
		}
		return res;
	}
	
	/**
	 * A long position (contract > 0) is valued at the bid and a short one at the offer; a flat
	 * position returns 0.0.
	 */
	public static double liveRateForPosition(Hashtable<String,String> position){
		Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(position.get(ClientServerConstants.cstrMdProduct));
		double liveRate = 0.0;
		double contract = Double.parseDouble(position.get(ClientServerConstants.cstrMdContract));
		if (contract > 0) {
			liveRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
		} else if (contract < 0) {
			liveRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
		}
		return liveRate;
	}
	
	/**
	 * Only an exact, case-sensitive match of the buy constant prices at the offer; every other
	 * side value falls through to the bid.
	 */
	public static double liveRateForOrder(Hashtable<String, String> order) {
		Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(order.get(ClientServerConstants.cstrMdProduct));
		double liveRate = 0.0;
		if(order.get(ClientServerConstants.cstrMdBuySell).compareTo(ClientServerConstants.cstrMdBuy) == 0) {
			liveRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
		} else {
			liveRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
		}
		return liveRate;
	}

	/**
	 * Chooses bid or offer by the position's sign and by which side of the pair is USD; a flat
	 * position or a pair with USD on neither side returns 1.0. The product must have the form X/Y,
	 * since both split parts are read.
	 */
	private static double revalRateForPosition(Hashtable<String,String> position){
		double revalRate = 1.0;
		Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(position.get(ClientServerConstants.cstrMdProduct));
		String[] currProducts = position.get(ClientServerConstants.cstrMdProduct).split("/");
		double contract = Double.parseDouble(position.get(ClientServerConstants.cstrMdContract));
		
		if (contract > 0) {
			if (currProducts[1].compareTo("USD") == 0) {
				revalRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
			} else if (currProducts[0].compareTo("USD") == 0){
				revalRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
			}
		} else if (contract < 0) {
			if (currProducts[0].compareTo("USD") == 0) {
				revalRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
			} else if(currProducts[1].compareTo("USD") == 0){
				revalRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
			}
		} else {
			revalRate = 1.0;
		}
		
		return revalRate;
	}
	
	/**
	 * Converts an amount into dollars using the first rate row whose pair matches product
	 * case-insensitively. Rows with notation "E" divide the amount by the rate, others multiply;
	 * the side depends on the amount's sign. With no matching row the amount comes back unchanged.
	 * Example: 50 with an "E" row whose offer is 1.25 gives 50 / 1.25 = 40.
	 */
	private static double dollarPnLFromValueForPosition(double value, String product){
		double pnl = 0.0;
	
		int rateCount = MetaData.instance().mdTradingData.mdRatesBlotter.size();
		for(int i=0;i<rateCount;i++){
			Hashtable<String, String> rate = MetaData.instance().mdTradingData.mdRatesBlotter.get(i);
			String pairName = rate.get(ClientServerConstants.cstrMdPair);
			if(!pairName.equalsIgnoreCase(product))
				continue;
			if (rate.get(ClientServerConstants.cstrMdNOTATION).compareTo("E") == 0) {
				if (value > 0.0) {
					pnl = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
				} else {
					pnl = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
				}
				value /= pnl;
			} else {
				if (value > 0.0) {
					pnl = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
				} else {
					pnl = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
				}
				value *= pnl;
			}
			break;
		}
		return value;
	}
	
	
	/**
	 * Pips are the gap between the live closing rate and the average rate, scaled by
	 * pipCostForPair. Example: long at 1.1000 with bid 1.1025 and 5 decimals gives 0.0025 * 10000
	 * = 25; the same short position gives -25.
	 */
	public static double unrealizedPipForPosition(Hashtable<String, String> position){
		
		double pip = 0.0;

		double contract = Double.parseDouble(position.get(ClientServerConstants.cstrMdContract));
		double liveRate = liveRateForPosition(position);
		double averageRate = Double.parseDouble(position.get(ClientServerConstants.cstrMdAverageRate));
		double pipCost = pipCostForPair(position.get(ClientServerConstants.cstrMdProduct));
		
		pip = (liveRate - averageRate) * pipCost;

		if (contract < 0) {
			pip = pip * -1;
		}
		
		return pip;
	}
	
	/**
	 * pip * contract / pipCost cancels the pip scaling and leaves the price move times the
	 * contract size, an amount in the counter currency. Example: 25 pips on 100000 with pipCost
	 * 10000 gives 250. That amount is then turned into dollars according to where USD sits in the
	 * pair, and finally into the account base currency.
	 */
	public static double unrealizedProfitLossForPosition(Hashtable<String, String> position){
		double pl = 0.0;

		double pip = unrealizedPipForPosition(position);
		double contract = Math.abs(Double.parseDouble(position.get(ClientServerConstants.cstrMdContract)));
		double pipCost = Math.abs(pipCostForPair(position.get(ClientServerConstants.cstrMdProduct))) ;
		double baseCurrVal = Math.abs(Double.parseDouble(position.get(ClientServerConstants.cstrMdBaseCurrencyValue)));
		double currVal = Math.abs(Double.parseDouble(position.get(ClientServerConstants.cstrMdCurrencyValue)));
		String[] currProducts = position.get(ClientServerConstants.cstrMdProduct).split("/");
		String baseAccountProduct = MetaData.instance().mdConfigurationData.mdAccountSettings.get(ClientServerConstants.cstrMdBasePair);
		
		// If pipCost or the currency value is zero, pl stays 0.0 and only the base-currency step
		// below still runs.
		if (pipCost != 0 && currVal != 0){

			// The account currency is found by removing "USD" and "/" from the base pair; for
			// "USD/USD" this leaves an empty string, which no counter currency equals.
			String baseCCY = baseAccountProduct.replaceAll("USD", "");
			baseCCY = baseCCY.replaceAll("/", "");

			// When the counter currency already is the account currency, the amount is returned at
			// once and skips the base-currency conversion at the end.
			if (currProducts[1].compareTo(baseCCY) == 0) {
				pl = pip * contract / pipCost;
				return pl;
			}

			double profitLoss;
			if (CurrencyPairsManager.getInstance().isCrossCurrencyPair(position.get(ClientServerConstants.cstrMdProduct)) == false) {
				profitLoss = pip * contract / pipCost;
			} else {
				profitLoss = pip * contract / pipCost * baseCurrVal / currVal;
			}

			// With USD first, the counter-currency amount is divided by the revaluation rate.
			// Example: USD/JPY with 3 decimals, 25 pips on 100000 gives 25 * 100000 / 100 = 25000,
			// and at 150 that is about 166.67.
			if (currProducts[0].compareTo("USD") == 0) {

				double revalRate = revalRateForPosition(position);
				pl = pip * contract / pipCost / revalRate;

			} else if (currProducts[1].compareTo("USD") == 0) {

				// With USD as counter currency, the amount is already in dollars.
				pl = pip * contract / pipCost;

			} else {
				// For a pair without USD, the conversion uses the rate row named by this pair's
				// counter-pair field.
				Hashtable<String, String> product = MetaData.instance().mdTradingData
						.getRateByPair(position.get(ClientServerConstants.cstrMdProduct));
				String counterProductName = product.get(ClientServerConstants.cstrMdCOUNTERPAIR);
				
				pl = dollarPnLFromValueForPosition(pip * contract / pipCost, counterProductName);
			}
		}


		// Accounts whose base pair is not USD/USD get the dollar figure converted at the base
		// pair's rate.
		if(baseAccountProduct.equalsIgnoreCase("USD/USD") == false)
			pl = convertUSDtoBaseCurrency(pl, baseAccountProduct);
		return pl;
	}
	
	
	/**
	 * Sums unrealized profit/loss over every row of the position blotter; an empty blotter gives
	 * 0.0.
	 */
	public static double unrealizedProfitLossForAccount(){
		double res = 0.0;

		ArrayList<Hashtable<String,String>> vals = MetaData.instance().mdTradingData.mdPositionBlotter;
		for(int i=0; i < vals.size(); i++){
			res += unrealizedProfitLossForPosition(vals.get(i));
		}
		
	return res;
	}	
	
	/**
	 * Each position adds |USD value| / (100 / margin factor), that is |USD value| * factor / 100;
	 * a USD value of 100000 with factor 2 adds 2000. Rows without a contract field are skipped,
	 * and the total is converted for non-USD accounts.
	 */
	public static double marginRequired(){
		double requiredMargin = 0.0;
		String baseAccountProduct = MetaData.instance().mdConfigurationData.mdAccountSettings.get(ClientServerConstants.cstrMdBasePair);
	
		ArrayList<Hashtable<String,String>> vals = MetaData.instance().mdTradingData.mdPositionBlotter;
		for(Hashtable<String,String> position : vals){
			String contract = position.get(ClientServerConstants.cstrMdContract);
			if(contract != null){
				Hashtable<String, String> productSettings = MetaData.instance().mdConfigurationData.tradeSettingsForPair(position.get(ClientServerConstants.cstrMdProduct));
			
				requiredMargin += Math.abs(Double.parseDouble(position.get(ClientServerConstants.cstrMdUSDValue))) /
					(100.0/Double.parseDouble(productSettings.get(ClientServerConstants.cstrMdMarginFactor)));
			}	
		}
		
		if(baseAccountProduct.equalsIgnoreCase("USD/USD") == false)
			requiredMargin = convertUSDtoBaseCurrency(requiredMargin, baseAccountProduct);
		
	return requiredMargin;
	}	
	
	public static String getCurrencySymbolForBaseProduct(){
		String baseProduct = MetaData.instance().mdConfigurationData.mdAccountSettings.get(ClientServerConstants.cstrMdBasePair);
		return getCurrencySymbolForProduct(baseProduct);
	}
	
	/**
	 * The first currency code found, checked in the order GBP, EUR, JPY, AUD, NZD, picks the
	 * symbol, so "EUR/GBP" yields the pound sign; AUD and NZD return their code text, and anything
	 * else gets "$".
	 */
	private static String getCurrencySymbolForProduct(String product){
		return (product.indexOf("GBP") == -1 ? (product.indexOf("EUR") == -1 ? (product.indexOf("JPY") == -1 ? (product.indexOf("AUD")==-1?(product.indexOf("NZD") == -1 ? "$":"NZD"): "AUD"):"\u00A5") : "\u20ac") : "\u00A3"); //£ €
	}
	
	/**
	 * Finds the rate row for the base pair. Notation "E" multiplies the value (offer for negative,
	 * bid otherwise); other notation divides it (offer for zero or positive, bid for negative).
	 * Example: with "E" and bid 0.8, 100 becomes 80. With no matching row the value is returned
	 * unchanged.
	 */
	public static double convertUSDtoBaseCurrency(double value, String baseAccountProduct){
		double pnl = 0.0;
		int rateCount = MetaData.instance().mdTradingData.mdRatesBlotter.size();
		for(int i=0;i<rateCount;i++){
			Hashtable<String, String> rate = MetaData.instance().mdTradingData.mdRatesBlotter.get(i);
			String pairName = rate.get(ClientServerConstants.cstrMdPair);
			if(!pairName.equalsIgnoreCase(baseAccountProduct))
				continue;
			if (rate.get(ClientServerConstants.cstrMdNOTATION).compareTo("E") == 0) {
				if (value < 0.0) {
					pnl = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
				} else {
					pnl = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
				}
				value *= pnl;
			} else {
				if (value >= 0.0) {
					pnl = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
				} else {
					pnl = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
				}
				value /= pnl;
			}
			break;
		}
		
	return value;
	}
	
	/**
	 * True for any even decimal count, which includes 0, the value returned when the rate row has
	 * no decimals field.
	 */
	public static boolean isPairXAOorOil(String pair) {
		boolean result = false;
		int decimals = decimalsForPair(pair);
		if (decimals % 2 == 0)
			result = true;

		return result;
	}
	
	/**
	 * Signed gap between the live rate for the order's side and its requested rate; positive means
	 * the market is above the order.
	 */
	public static double ptsDifferenceForOrderParams(
			Hashtable<String, String> orderParams) {
		double result = 0.0;
		double orderRate = Double.parseDouble(orderParams.get(ClientServerConstants.cstrMdRate));
		double liveRate = liveRateForOrder(orderParams);

		result = liveRate - orderRate;

		return result;
	}

	/**
	 * A positive bold index b gives 10^-(b+1), so 3 gives 0.0001; zero or negative b gives
	 * 10^(|b|-2), so 0 gives 0.01 and -2 gives 1.
	 */
	public static double getPipValue(Hashtable<String, String> tradeSettings) {
		double res = 1.0;
		int boldIndex = Integer.parseInt(tradeSettings
				.get(ClientServerConstants.cstrMdBoldIndex));

		if (boldIndex > 0) {
			res = Math.pow(10.0, -(boldIndex + 1));
		} else {
			res = Math.pow(10.0, Math.abs(boldIndex) - 2);
		}

		return res;
	}


	/**
	 * Returns 0 when the pair's rate row has no decimals field.
	 */
	public static int decimalsForPair(String pair) {
		int result = 0;
		String decimals = (String) MetaData.instance().mdTradingData
				.getRateByPair(pair).get(ClientServerConstants.cstrMdDECIMALS);
		if (decimals != null)
			result = Integer.parseInt(decimals);

		return result;
	}

	/**
	 * A custom pips-away value in the order overrides the pair setting; if parsing throws, the
	 * 30-pip default remains. The result is a price distance, e.g. 30 * 0.0001 = 0.003.
	 */
	public static double getPipsAway(Hashtable<String, String> orderParams) {
		Hashtable<String, String> settings = MetaData.instance().mdConfigurationData
				.tradeSettingsForPair(orderParams.get(ClientServerConstants.cstrMdProduct));

		double pipsAway = 30.0;
		try {
			if (orderParams.get(Constants.cstrCustomPipsAway) == null) {
                pipsAway = Double.parseDouble(settings.get(ClientServerConstants.cstrMdOrderPipsAway));
            } else {
                pipsAway = Double.parseDouble(orderParams.get(Constants.cstrCustomPipsAway));
            }
		} catch (Exception e) {
		}

		double pip = getPipValue(settings);
		return pipsAway * pip;
	}

	/**
	 * Moves the base rate by the pips-away distance in the direction given by getPipSign.
	 */
	public static double getRateForOrderBasis(
			Hashtable<String, String> orderParams, double baseRate) {

		double pipsAway = getPipsAway(orderParams);

		return baseRate + getPipSign(orderParams) * pipsAway;
	}

	/**
	 * Limit buys and stop sells are placed below the base rate (sign -1); every other basis and
	 * side combination is placed above it.
	 */
	public static int getPipSign(Hashtable<String, String> orderParams) {
		int result = 1; // +
		String orderBasis = orderParams.get(ClientServerConstants.cstrMdBasis);
		String operation = orderParams.get(ClientServerConstants.cstrMdBuySell);

		//if limit buy/stop sell than pips sign -
		if ((orderBasis.equalsIgnoreCase(ClientServerConstants.cstrMdLimit) && operation
				.equalsIgnoreCase(ClientServerConstants.cstrMdBuy))
				|| (orderBasis.equalsIgnoreCase(ClientServerConstants.cstrMdStop) && operation
				.equalsIgnoreCase(ClientServerConstants.cstrMdSell))) {
			result *= -1;
		}

		return result;
	}

	/**
	 * Non-ASSP orders start from the live offer for buys or the bid otherwise; ASSP orders start
	 * from the average rate of the open position in the pair, which must exist.
	 */
	public static double getBaseRate(Hashtable<String, String> orderParams, boolean isASSP) {
		double rate;
		if (!isASSP) {
			Hashtable<String, String> currentRate = MetaData.instance().mdTradingData
					.getRateByPair(orderParams
							.get(ClientServerConstants.cstrMdProduct));
			if (orderParams.get(ClientServerConstants.cstrMdBuySell)
					.compareTo(ClientServerConstants.cstrMdBuy) == 0) {
				rate = Double.parseDouble(currentRate
						.get(ClientServerConstants.cstrMdOFFER));
			} else {
				rate = Double.parseDouble(currentRate
						.get(ClientServerConstants.cstrMdBID));
			}

		} else {
			Hashtable<String, String> position = MetaData.instance().mdTradingData
					.getPositionByPair(orderParams
							.get(ClientServerConstants.cstrMdProduct));
			rate = Double.parseDouble(position
					.get(ClientServerConstants.cstrMdAverageRate));
		}
		return rate;
	}

	/**
	 * Distance in pips between the leg's stored rate and its base rate, always non-negative and
	 * rounded to the nearest integer after a float cast; a gap of 0.0025 with pip 0.0001 gives 25.
	 */
	public static int getPipsForRate(MdOrder order, int selectedSubOrder) {
		double baseRate = ForexCalculation.getBaseRate(
				order.subOrdersParams.get(selectedSubOrder), order.isASSP);
		double currentRate = Double
				.parseDouble(order.subOrdersParams.get(selectedSubOrder).get(
						ClientServerConstants.cstrMdRate));

		double pip = getPipValue(MetaData.instance().mdConfigurationData
				.tradeSettingsForPair(order.subOrdersParams
						.get(selectedSubOrder).get(
								ClientServerConstants.cstrMdProduct)));

		double rateDiff = Math.abs(currentRate - baseRate);

		return Math.round((float) (rateDiff / pip));
	}
	
	/**
	 * Computes the rate of one leg and writes it back into the order. For if-then orders, leg 0 is
	 * offset from the market or position rate and then every later leg is re-offset from leg 0's
	 * new rate; a later leg alone is offset from leg 0's stored rate. OCO and single orders are
	 * offset from the base rate. Other order types write nothing and return the base rate. Only
	 * the returned value is clamped at 0; the stored string is not.
	 */
	public static double calculateRateForOrder(MdOrder order, int selectedSubOrder){
		double rate;
		boolean isLeg;
		if(selectedSubOrder != 0)
			isLeg = true;
		else
			isLeg = false;
		
		// A copy, so the rates written into the order's own maps below do not change what this
		// method reads from orderParams.
		Hashtable<String, String> orderParams = new Hashtable<String, String>(order.subOrdersParams.get(selectedSubOrder));
		// firstLeg is the order's own map, so for leg 0 it already holds the rate written just
		// above when the loop reads it.
		Hashtable<String, String> firstLeg = order.subOrdersParams.get(0);
		MdOrder.OrderTypes orderType = order.orderType;
		
		
		// rate for baseRate
		if (!order.isASSP) {
			Hashtable<String, String> currentRate = MetaData.instance().mdTradingData
					.getRateByPair(orderParams.get(ClientServerConstants.cstrMdProduct));
			if (orderParams.get(ClientServerConstants.cstrMdBuySell).compareTo(ClientServerConstants.cstrMdBuy) == 0) {
				rate = Double.parseDouble(currentRate.get(ClientServerConstants.cstrMdOFFER));
			} else {
				rate = Double.parseDouble(currentRate.get(ClientServerConstants.cstrMdBID));
			}

		} else {
			Hashtable<String, String> position = MetaData.instance().mdTradingData
					.getPositionByPair(orderParams.get(ClientServerConstants.cstrMdProduct));
			rate = Double.parseDouble(position.get(ClientServerConstants.cstrMdAverageRate));
		}

		//rate for basis
		switch (orderType) {
		case eIfThen:
		case eIfThenOCO: {
			if (!isLeg) {
				rate = getRateForOrderBasis(orderParams, rate);
				order.subOrdersParams.get(selectedSubOrder).put(
						ClientServerConstants.cstrMdRate,
						String.format(Locale.ENGLISH, "%f", rate));

				for (int i = 1; i < order.subOrdersParams.size(); i++) {
					double legRate = Double.parseDouble(firstLeg
							.get(ClientServerConstants.cstrMdRate));
					legRate = getRateForOrderBasis(order.subOrdersParams.get(i),
							legRate);
					order.subOrdersParams.get(i).put(
							ClientServerConstants.cstrMdRate,
							String.format(Locale.ENGLISH, "%f", legRate));
				}
			} else {
				rate = Double.parseDouble(firstLeg
						.get(ClientServerConstants.cstrMdRate));
				rate = getRateForOrderBasis(orderParams, rate);
				order.subOrdersParams.get(selectedSubOrder).put(
						ClientServerConstants.cstrMdRate,
						String.format(Locale.ENGLISH, "%f", rate));

			}
			break;
		}
		case eOCO: {
			rate = getRateForOrderBasis(orderParams, rate);
			order.subOrdersParams.get(selectedSubOrder).put(
					ClientServerConstants.cstrMdRate,
					String.format(Locale.ENGLISH, "%f", rate));
			break;
		}
		case eSingleLimit:
		case eSingleStopLoss: {
			rate = getRateForOrderBasis(orderParams, rate);
			order.subOrdersParams.get(selectedSubOrder).put(
					ClientServerConstants.cstrMdRate,
					String.format(Locale.ENGLISH, "%f", rate));

			break;
		}
		default:
			break;
		}
		// A negative result from a large offset is returned as 0, but the stored rate keeps its
		// negative value.
		if (rate < 0) {
			rate = 0;
		}

		return rate;
	}

	public static double getPipValueForPair(String pair){
		// Inverse of the pip cost, so a pair with 5 decimals gives 1 / 10000 = 0.0001.
		return 1.0 / ForexCalculation.pipCostForPair(pair);
	}

	public static int getSuperscriptIndexForPair(String pair){
		// The setting must hold an integer string; a missing or non-numeric value makes parseInt
		// throw.
		Hashtable<String, String> settings = MetaData.instance().mdConfigurationData.settingsForProduct(pair);
		String index = settings.get(ClientServerConstants.cstrMdSuperScriptIndex);
		
		return Integer.parseInt(index);
	}

	public static int getBoldIndexForPair(String pair){
		// Same lookup as the superscript index, reading the bold index field instead.
		Hashtable<String, String> settings = MetaData.instance().mdConfigurationData.settingsForProduct(pair);
		String index = settings.get(ClientServerConstants.cstrMdBoldIndex);
		
		return Integer.parseInt(index);
	}

	// order creation

	public static MdOrder createOrder(int type, String pair, Boolean isAssOrder) {
		// type is used as an ordinal into OrderTypes.values(). An ASSP order with no open position
		// returns null. The first leg closes an existing position for ASSP orders (GTC, opposite
		// side) and otherwise is a buy expiring end of day. If-then types add a sell leg, OCO adds
		// a buy or position-opposite leg, if-then-OCO adds a third sell leg. Rates are then filled
		// in for every type except trailing stop.
		Hashtable<String, String> productSettings = MetaData.instance().mdConfigurationData
				.tradeSettingsForPair(pair);

		MdOrder order = new MdOrder();
		order.orderName = Utils.getOrderName(type);
		order.isASSP = isAssOrder;

		order.orderType = MdOrder.OrderTypes.values()[type];
		String defaultBasis, defaultSecondBasis;

		if (order.orderType == MdOrder.OrderTypes.eSingleStopLoss || order.orderType == MdOrder.OrderTypes.eTrailingStop) {
			defaultBasis = ClientServerConstants.cstrMdStop;
		} else {
			defaultBasis = ClientServerConstants.cstrMdLimit;
		}

		if (order.orderType == MdOrder.OrderTypes.eIfThen || order.orderType == MdOrder.OrderTypes.eIfThenOCO || order.orderType == MdOrder.OrderTypes.eOCO) {
			defaultSecondBasis = ClientServerConstants.cstrMdStop;
		} else {
			defaultSecondBasis = ClientServerConstants.cstrMdLimit;
		}

		Hashtable<String, String> position = MetaData.instance().mdTradingData.getPositionByPair(pair);
		if (position == null && isAssOrder) {
			order = null;
		} else {

			// setup first order
			Hashtable<String, String> subParams = new Hashtable<String, String>();
			subParams.put(ClientServerConstants.cstrMdBasis, defaultBasis);
			subParams.put(ClientServerConstants.cstrMdProduct, pair);
			if (position != null && isAssOrder) {
				subParams.put(ClientServerConstants.cstrMdContract, position.get(ClientServerConstants.cstrMdContract));
			} else {
				subParams.put(ClientServerConstants.cstrMdContract, productSettings.get(ClientServerConstants.cstrMdTradeSize));
			}
			
			if(order.orderType== MdOrder.OrderTypes.eTrailingStop)
				subParams.put(ClientServerConstants.cstrMdTrailingPoints, cstrBaseTrailingPointsValue);

			if (isAssOrder == true) {
				subParams.put(ClientServerConstants.cstrMdExpiry, ClientServerConstants.cstrMdGTC);
				// sell if buy in position
				if (Integer.parseInt(position.get(ClientServerConstants.cstrMdContract)) > 0) {
					subParams.put(ClientServerConstants.cstrMdBuySell, ClientServerConstants.cstrMdSell);
                    // buy if sell in position
				} else {
					subParams.put(ClientServerConstants.cstrMdBuySell, ClientServerConstants.cstrMdBuy);
				}
				subParams.put(ClientServerConstants.cstrMdASSP,
						Constants.cstrTrue);

			} else {
				subParams.put(ClientServerConstants.cstrMdBuySell, ClientServerConstants.cstrMdBuy);
				subParams.put(ClientServerConstants.cstrMdExpiry, ClientServerConstants.cstrMdEOD);
				subParams.put(ClientServerConstants.cstrMdASSP,
						Constants.cstrFalse);
			}

			order.subOrdersParams.add(subParams);

			// add second order
			if (order.orderType == MdOrder.OrderTypes.eIfThen || order.orderType == MdOrder.OrderTypes.eIfThenOCO) {
				order.subOrdersParams.add(getSubParamsForOrder(defaultSecondBasis, ClientServerConstants.cstrMdSell, pair, isAssOrder));

			} else if (order.orderType == MdOrder.OrderTypes.eOCO) {

				if (isAssOrder == false) {// buy
					order.subOrdersParams.add(getSubParamsForOrder(defaultSecondBasis, ClientServerConstants.cstrMdBuy, pair, isAssOrder));
				} else {
					// sell if buy in position
					if (Integer.parseInt(position.get(ClientServerConstants.cstrMdContract)) > 0) {
						order.subOrdersParams.add(getSubParamsForOrder(defaultSecondBasis, ClientServerConstants.cstrMdSell, pair, isAssOrder));
					} else
					// buy
					{
						order.subOrdersParams.add(getSubParamsForOrder(defaultSecondBasis, ClientServerConstants.cstrMdBuy, pair, isAssOrder));
					}

				}

			}

			// add third order
			if (order.orderType == MdOrder.OrderTypes.eIfThenOCO) {
				order.subOrdersParams.add(getSubParamsForOrder(defaultBasis, ClientServerConstants.cstrMdSell, pair, isAssOrder));
			}


			if(order.orderType!= MdOrder.OrderTypes.eTrailingStop)
				calculateRates(order);

		}
		return order;
	}

	/**
	 * Every extra leg is GTC; its size is the position's contract for ASSP orders with a position,
	 * otherwise the pair's default trade size.
	 */
	private static Hashtable<String, String> getSubParamsForOrder(
			String orderBasis, String orderBuySell, String pair, Boolean isAssOrder) {
		Hashtable<String, String> productSettings = MetaData.instance().mdConfigurationData
				.tradeSettingsForPair(pair);

		Hashtable<String, String> position = MetaData.instance().mdTradingData
				.getPositionByPair(pair);

		Hashtable<String, String> subParams = new Hashtable<String, String>();
		subParams.put(ClientServerConstants.cstrMdBuySell, orderBuySell);
		subParams.put(ClientServerConstants.cstrMdBasis, orderBasis);
		subParams.put(ClientServerConstants.cstrMdProduct, pair);
		subParams.put(ClientServerConstants.cstrMdExpiry, ClientServerConstants.cstrMdGTC);
		subParams.put(ClientServerConstants.cstrMdASSP,
				isAssOrder ? Constants.cstrTrue : Constants.cstrFalse);

		if (position != null && isAssOrder == true) {// ASS specific info
			subParams
					.put(ClientServerConstants.cstrMdContract, position
							.get(ClientServerConstants.cstrMdContract));
		} else {
			subParams.put(ClientServerConstants.cstrMdContract,
					productSettings.get(ClientServerConstants.cstrMdTradeSize));
		}

		return subParams;
	}

	/**
	 * Legs are processed from index 0 upward, so leg 0's rate is written before later if-then legs
	 * read it.
	 */
	private static void calculateRates(MdOrder order) {
		for (int i = 0; i < order.subOrdersParams.size(); i++) {
			calculateRateForOrder(order, i);
		}
	}

	public static String getFirstPartOfPair(int refNumber) {
		// refNumber is an index into the rates blotter and must be in range.
		Hashtable<String, String> rate = MetaData.instance().mdTradingData.mdRatesBlotter.get(refNumber);
		return getFirstPartOfPairByRate(rate);

	}
	
	public static String getFirstPartOfPairByRate(Map<String, String> rate) {
		// Non-CFD products return the part before the slash; CFD products return their entry in
		// the alias map instead.
		String[] pairs = rate.get(ClientServerConstants.cstrMdPair).split("\\/");
				
		String cstrEmptyString = Constants.cstrEmptyString;
		
		String firstPart;
		if(MetaData.isProductCFD(rate.get(ClientServerConstants.cstrMdPair)) == false){
			firstPart = pairs[0];
		}else
			firstPart = MetaData.instance().mdAliasMap.get(rate.get(ClientServerConstants.cstrMdPair));

		return firstPart;
	}
	
	public static String getPairName(int refNumber){
		
		// Non-CFD rows return the full pair string, while CFD rows return the alias found by
		// getFirstPartOfPair.
		Hashtable<String,String> rate = MetaData.instance().mdTradingData.mdRatesBlotter.get(refNumber);
		String result;
		if(MetaData.isProductCFD(rate.get(ClientServerConstants.cstrMdPair)) == false)
			result = rate.get(ClientServerConstants.cstrMdPair);
		else
			result = getFirstPartOfPair(refNumber);
		
		return result;
	}
	

}
