package com.evveto.forextrader.general;

/**
 * Values shared inside the app: intent extras, activity result codes, preference and map keys,
 * calendar event keys and the enums the screens pass between each other.
 */
public class Constants {

	public enum BuySellOperation { eBSOperationBuy, eBSOperationSell }

	/** Sent through a Handler by ordinal, so only the names matter. */
	public enum UpdatesType { eRatesBlotterUpdate, eDefaultUpdates, eNewsUpdates }

	/** Row order of the reports screen; the transaction data report must stay last. */
	public enum ReportType { eRTRecentActivity, eRTRealizedPL, eRTRolloverHistory, eRTOrderHistory, eRTTransactionDataReport }

	/** Fractional digits shown for amounts, profit/loss and pips. */
	public enum CommonIntParameters {
		eContractFractionalDigits(0), ePLFractionalDigits(2), ePipFractionalDigits(1);

		private final int _value;

		CommonIntParameters(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}
	}

	public static final String cstrEmptyString = "";
	public static final String cstrTrue = "true";
	public static final String cstrFalse = "false";
	public static final String cstrCurrencySeparator = "/";
	public static final char cchrZero = '0';

	/** ApplicationSourceName of a new demo account, read by name (plus the theme suffix). */
	public static final String cstrFxAppSourceName = "ForexTraderAndroid";

	// Economic calendar event keys, as the research service sends them (its first item's, with 0)
	public static final String cstrECCountry = ClientServerConstants.cstrECCountry;
	public static final String cstrECName = ClientServerConstants.cstrECName;
	public static final String cstrECPrefix0 = ClientServerConstants.cstrECItemPrefix + "0";
	public static final String cstrECSuffix0 = ClientServerConstants.cstrECItemSuffix + "0";
	public static final String cstrECActual0 = ClientServerConstants.cstrECItemActual + "0";
	public static final String cstrECPrevious = ClientServerConstants.cstrECItemPrevious + "0";
	public static final String cstrECForecast = ClientServerConstants.cstrECItemForecast + "0";

	// Intent extras
	public static final String extraAccountType = "extraAccountType";
	public static final String extraActivityName = "extraActivityName";
	public static final String extraActivityTitle = "extraActivityTitle";
	public static final String extraArticleDetails = "extraArticleDetails";
	public static final String extraArticles = "extraArticles";
	public static final String extraBoolean = "extraBoolean";
	public static final String extraEvent = "extraEvent";
	public static final String extraMarketUpdatesInfo = "extraMarketUpdatesInfo";
	public static final String extraNameAsspMode = "extraNameAsspMode";
	public static final String extraNameDeal = "extraNameDeal";
	public static final String extraNameOrder = "extraNameOrder";
	public static final String extraNamePair = "extraNamePair";
	public static final String extraNameRefNumber = "extraNameRefNumber";
	public static final String extraNewsInfo = "extraNewsInfo";
	public static final String extraOpenAccountFromLogin = "extraOpenAccountFromLogin";
	public static final String extraReportType = "extraReportType";
	public static final String extraShouldShowChart = "extraShouldShowChart";
	public static final String extraUserInfo = "extraUserInfo";
	public static final String extraVideoUrl = "extraVideoUrl";
	public static final String order_type = "order_type";
	public static final String cstrOrderRefNumber = "cstrOrderRefNumber";
	public static final String cstrOrderDeleteUpdate = "cstrOrderDeleteUpdate";
	public static final String cstrPositionPair = "cstrPositionPair";
	public static final String cstrPositionChild = "cstrPositionChild";
	public static final String cstrPositionDeal = "cstrPositionDeal";
	public static final String cstrPositionDeleteUpdate = "cstrPositionDeleteUpdate";

	// Activity result codes (apart from RESULT_OK and RESULT_CANCELED)
	public static final int resultCodeAtMarket = 101;
	public static final int resultCodeOrderType = 102;
	public static final int resultCodeAddStopLimit = 103;
	public static final int resultCodeClosePosition = 104;

	// Preference keys; user settings are stored per user and account type
	public static final String cstrTermsAccepted = "TermsAccepted";
	public static final String storageKeyChartType = "ChartType";
	public static final String storageKeyTimeInterval = "TimeInterval";
	public static final String storageKeyPublishType = "PublishType";
	public static final String storageKeyConfirmOrder = "ConfirmOrder";
	public static final String storageKeyCalendarSubscriptionImpact = "CalendarSubscriptionImpact";
	public static final String storageKeyCalendarSubscriptionCurrency = "CalendarSubscriptionCurrency";
	public static final String storageKeyUserEmail = "UserEmail";
	public static final String storageKeyChartSettings = "ChartSettings";

	// Keys of local maps, apart from the server's keys
	public static final String cstrCredsLoginKey = "CredsLogin";
	public static final String cstrCredsPassKey = "CredsPass";
	public static final String cstrCustomPipsAway = "CustomPipsAway";
	public static final String cstrFilterParamsDecimals = "FilterParamsDecimals";
	public static final String cstrFilterParamsMinPips = "FilterParamsMinPips";
	public static final String cstrFilterParamsMaxPips = "FilterParamsMaxPips";
	public static final String cstrATitle = "ATitle";
	public static final String cstrABody = "ABody";
}
