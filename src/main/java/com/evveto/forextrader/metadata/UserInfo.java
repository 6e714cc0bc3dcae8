/*
 * Keeps per-user preferences and stores them in SettingsManager under keys built from the current
 * credentials' user name and account type, so each login and account keeps its own values. load()
 * reads every stored preference into the public fields. Each save method sets the field first and
 * then writes the value straight to storage. The credentials must be available before any of these
 * calls, because every key depends on them. The name, email, country, currency, language and
 * resolution fields are only copied by clone() and are never stored here.
 */
package com.evveto.forextrader.metadata;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.settings.ChartSettings;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.SettingsManager;

import java.io.Serializable;

public class UserInfo implements Serializable, Cloneable {
	/**
	 * Key layout is user name, account type and setting name joined by underscores. For example,
	 * user "u1" with account type 0 and setting "ChatUserName" gives "u1_0_ChatUserName". The
	 * account type must be an integer for %d.
	 */
	private static final String keyFormat = "%s_%d_%s";
	
	private static final long serialVersionUID = 3440058665791478933L;
	public String firstName;
	public String lastName;
	public String email;
	public String countryCode;
	public String baseCurrency;
	public int chartType;
	public String language;
	public String resolution;
	public boolean confirmOrder;
	public String userEmail;
	
	public String calendarSubscriptionCurrency;
	public String calendarSubscriptionImpact;
	public NewsInfo.PublisherType publishType;
	public int timeInterval;
	public ChartSettings chartSettings;
	
	/**
	 * Indexed directly by timeInterval, from 0 for "ONE_MINUTE" to 10 for "MONTHLY".
	 */
	private String[] timeIntervalStrings = new String[] {
			"ONE_MINUTE",
			"FIVE_MINUTE",
			"TEN_MINUTE",
			"FIFTEEN_MINUTE",
			"THIRTY_MINUTE",
			"ONE_HOUR",
			"TWO_HOUR",
			"FOUR_HOUR",
			"DAILY",
			"WEEKLY",
			"MONTHLY",
	};
	
	/**
	 * Indexed by chartType, so the default of 1 set in load() reads as "AREACHART".
	 */
	private String[] chartTypeStrings = new String[] {
			"CANDLE",
			"AREACHART",
	};
	
	/**
	 * Builds the same key layout as keyFormat, so the chat user name is stored separately for each
	 * account.
	 */
	private String fullKeyName(String key) {
		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		return String.format("%s_%d_%s",
				crStorage.userName(), crStorage.accountType(), key);
	}
	
	public String getChatUserName() {
		return SettingsManager.instance().getString(fullKeyName("ChatUserName"));
	}
	
	public void setChatUserName(String chatUserName) {
		SettingsManager.instance().putString(fullKeyName("ChatUserName"), chatUserName);		
	}
	
	/**
	 * Builds a fresh instance instead of calling super.clone(). Strings are copied into new
	 * objects, primitives and the enum are assigned, and the chart settings get their own clone,
	 * so changing the copy's chart settings leaves this object untouched.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		UserInfo result = new UserInfo();
		
		if (firstName != null)
			result.firstName = new String(firstName);
		if (lastName != null)
			result.lastName = new String(lastName);
		if (email != null)
			result.email = new String(email);
		if (countryCode != null)
			result.countryCode = new String(countryCode);
		if (baseCurrency != null)
			result.baseCurrency = new String(baseCurrency);
		if (language != null)
			result.language = new String(language);
		if (resolution != null)
			result.resolution = new String(resolution);
		if (userEmail != null)
			result.userEmail = new String(userEmail);
		if (calendarSubscriptionCurrency != null)
			result.calendarSubscriptionCurrency = new String(calendarSubscriptionCurrency);
		if (calendarSubscriptionImpact != null)
			result.calendarSubscriptionImpact = new String(calendarSubscriptionImpact);
		
		result.chartType = chartType;
		result.timeInterval = timeInterval;
		result.confirmOrder = confirmOrder;
		result.publishType = publishType;
		
		if (chartSettings != null) {
			result.chartSettings = (ChartSettings)chartSettings.clone();
		}
		
		return result;
	}
	
	/**
	 * Missing keys fall back to chart type 1, time interval 1 and confirmOrder true. The publisher
	 * read uses getInt without a default.
	 */
	public void load() {

		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		
		// Chart type
		if (SettingsManager.instance().hasKey(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyChartType))) {
			chartType = SettingsManager.instance().getInt(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyChartType));
		} else {
			chartType = 1;
		}
		
		// Time interval
		timeInterval = SettingsManager.instance().getInt(
				String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyTimeInterval),
				1);

		// News publishers
		int value = SettingsManager.instance().getInt(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyPublishType));
		// The stored int is the ordinal written by savePublishType, where 0 is All, 1 is News and
		// 2 is Insider. Any stored value outside 0 to 2 throws ArrayIndexOutOfBoundsException
		// here.
		publishType = NewsInfo.PublisherType.values()[value];
				
		confirmOrder = SettingsManager.instance().getBoolean(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyConfirmOrder), true);
		
		calendarSubscriptionImpact = SettingsManager.instance().getString(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyCalendarSubscriptionImpact));
		calendarSubscriptionCurrency = SettingsManager.instance().getString(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyCalendarSubscriptionCurrency));
		userEmail = SettingsManager.instance().getString(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyUserEmail));
		// Reads from the same per-account key that saveChartSettings writes, so a save followed by
		// a load round-trips.
		chartSettings = ChartSettings.getSettings(ForexTraderApplication.context, String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyChartSettings));
	}
	
	/**
	 * Needs chartSettings to be non-null, which normally means load() has already run.
	 */
	public void saveChartSettings() {
		
		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		chartSettings.SaveSettings(ForexTraderApplication.context, String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyChartSettings));
	}
	
	public void saveChartType(int chartType) {
		
		this.chartType = chartType;
		
		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		SettingsManager.instance().putInt(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyChartType), chartType);
		
	}
	
	public void saveChartTimeInterval(int ti) {
		
		timeInterval = ti;

		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		SettingsManager.instance().putInt(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyTimeInterval), ti);
	}
	
	/**
	 * Stores the ordinal, so reordering Datasource.TimeInterval would change which interval
	 * earlier saved numbers map to.
	 */
	public void saveChartTimeInterval(Datasource.TimeInterval ti) {
		saveChartTimeInterval(ti.ordinal());
	}
	
	/**
	 * An out-of-range value is reset to 0 in memory only and is not written back. For example, if
	 * timeInterval is 20 and there are fewer values, the first interval is returned and 0 is kept
	 * until the next save.
	 */
	public Datasource.TimeInterval getChartTimeInterval() {
		Datasource.TimeInterval [] tis = Datasource.TimeInterval.values();
		if (timeInterval < 0 || timeInterval >= tis.length) {
			timeInterval = 0; 
		}
		return tis[timeInterval];
	}
	
	public void savePublishType(int type) {
		// An index outside 0 to 2 throws here, before anything is written, so the stored value
		// stays unchanged.
		publishType = NewsInfo.PublisherType.values()[type];
		
		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		SettingsManager.instance().putInt(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyPublishType), type);
	}
	
	public void saveCalendarSubscriptionImpact(String impact) {
		calendarSubscriptionImpact = impact;
		
		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		SettingsManager.instance().putString(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyCalendarSubscriptionImpact), impact);
	}
	
	public void saveCalendarSubscriptionCurrency(String currency) {
		calendarSubscriptionCurrency = currency;
		
		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		SettingsManager.instance().putString(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyCalendarSubscriptionCurrency), currency);
	}
	
	public void saveConfirmOrder(boolean confirm) {
		confirmOrder = confirm;
		
		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		SettingsManager.instance().putBoolean(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyConfirmOrder), confirm);
	}
	
	public void saveUserEmail(String email) {
		userEmail = email;
		
		CredentialsStorage crStorage = MetaData.instance().mdCredentialsStorage;
		SettingsManager.instance().putString(String.format(keyFormat, crStorage.userName(), crStorage.accountType(), Constants.storageKeyUserEmail), email);
	}
	
	/**
	 * Unlike getChartTimeInterval, this does not range-check, so an index outside 0 to 10 throws.
	 */
	public String getTimeIntervalString() {
		return timeIntervalStrings[timeInterval];
	}
	
	public String getChartTypeString() {
		return chartTypeStrings[chartType];
	}
}
