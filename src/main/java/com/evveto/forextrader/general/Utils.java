/*
 * Static helpers with no state of their own: account and feature checks read the shared MetaData
 * instance each time they are called, number helpers follow the device's default locale, and the
 * dialog helpers build, show and return a CustomAlertDialog. The results change when the current
 * account type, the configuration data or the locale change.
 */
package com.evveto.forextrader.general;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.ui.views.TabElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and requests: the account state, the features the configuration
 * service switches on, number and text formatting, and the app's dialogs.
 */
public class Utils {

	private static final String TAG = "Utils";

	/** Account types: 0 practice (demo), 1 live, 2 guest (not logged in). */
	private static final int ciAccountTypePractice = 0;
	private static final int ciAccountTypeLive = 1;

	public enum SeparatorType { eSTDecimal, eSTGrouping }

	public interface Comparer<T> {
		Boolean compare(T obj1, T obj2);
	}

	/** Replaces the first element the comparer matches, or adds the object at the end. */
	public static <T> void addOrReplace(ArrayList<T> list, T object, Comparer<T> comparer) {
		// Only the first match is replaced; later elements the comparer would also match stay in
		// the list.
		for (int i = 0; i < list.size(); i++) {
			if (comparer.compare(list.get(i), object)) {
				list.set(i, object);
				return;
			}
		}
		list.add(object);
	}

	// Account state

	public static boolean isLoggedIn() {
		int type = MetaData.instance().currentAccountType;
		// Any other account type, such as the guest value 2, counts as not logged in.
		return type == ciAccountTypePractice || type == ciAccountTypeLive;
	}

	public static boolean isAccountTypeLive() {
		return MetaData.instance().currentAccountType == ciAccountTypeLive;
	}

	public static boolean isAccountTypePractice() {
		return MetaData.instance().currentAccountType == ciAccountTypePractice;
	}

	// Features the configuration service shows

	public static boolean isAlertsVisible() {
		// Alerts need a live account and the configuration service's alerts entry to be visible; a
		// practice account never sees them.
		return isAccountTypeLive() && MetaData.instance().mdConfigurationData.isVisibleServiceByName(ClientServerConstants.cstrMDAlerts);
	}

	public static boolean isVisibleAlerts() {
		return isAlertsVisible();
	}

	public static boolean isLiveChatAvailable() {
		return MetaData.instance().mdConfigurationData.isVisibleServiceByName(ClientServerConstants.cstrMDChat);
	}

	/** The chat help page, or null when chat runs in the app. */
	public static String getChatHelpURL() {
		return MetaData.instance().mdConfigurationData.serviceUrlByName(ClientServerConstants.cstrMDChat);
	}

	public static String siteIdForLiveChat() {
		return ClientServerConstants.cstrLiveChatSiteId;
	}

	public static boolean isVisibleFDM() {
		return MetaData.instance().mdConfigurationData.isVisibleServiceByName(ClientServerConstants.cstrMDFDM);
	}

	/** The transaction data report's address, or null when the service has none. */
	public static String FDMUrl() {
		return MetaData.instance().mdConfigurationData.serviceUrlByName(ClientServerConstants.cstrMDFDM);
	}

	public static boolean isEconomicCalendarAvailable() {
		return true;
	}

	public static boolean isVideoTutorialsAvailable() {
		return true;
	}

	/** Online account opening. */
	public static boolean isOLSAvailable() {
		return true;
	}

	public static boolean isLocaleAuOrGb() {
		String country = Locale.getDefault().getCountry();
		return country.equalsIgnoreCase("AU") || country.equalsIgnoreCase("GB");
	}

	public static String getForgotPasswordURL(boolean isLive) {
		return isLive ? ClientServerConstants.cstrUrlForgotPasswordLive : ClientServerConstants.cstrUrlForgotPasswordDemo;
	}

	public static String getSurveyLink(Context context) {
		return ClientServerConstants.cstrUrlSurvey;
	}

	public static void openMyAccountInBrowser(Context context) {
		openInBrowser(context, ClientServerConstants.cstrUrlMyAccount);
	}

	public static void openAddFundsInBrowser(Context context) {
		openInBrowser(context, ClientServerConstants.cstrUrlAddFunds);
	}

	private static void openInBrowser(Context context, String url) {
		try {
			// Only a missing browser is caught, and it is only logged, so the user sees nothing
			// happen.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no browser", e);
		}
	}

	public static String reutersDisclaimer() {
		return "Reuters content is the intellectual property of Reuters. Any copying, republication or "
				+ "redistribution of Reuters content is expressly prohibited without the prior written consent of Reuters.";
	}

	// Numbers and text

	public static char getSeparator(SeparatorType type) {
		// The symbols come from the default locale: "." and "," in the US, "," and "." in Germany.
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		return type == SeparatorType.eSTDecimal ? symbols.getDecimalSeparator() : symbols.getGroupingSeparator();
	}

	/** The value in the user's locale, grouped, with exactly the given number of fractional digits. */
	public static String formatCurrencyValueWithFractionalDigits(double value, int digits) {
		// NumberFormat rounds half-even by default, so 1234.5 with 0 digits gives "1,234" in a US
		// locale, and 2.345 with 2 digits may give "2.34" or "2.35" depending on the double's
		// binary value.
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(true);
		format.setMinimumFractionDigits(digits);
		format.setMaximumFractionDigits(digits);
		return format.format(value);
	}

	public static String formatCurrencyValue(double value) {
		return formatCurrencyValueWithFractionalDigits(value, 0);
	}

	public static String numberToString(int value) {
		// Grouped by locale: 12345 gives "12,345" in a US locale.
		return NumberFormat.getIntegerInstance().format(value);
	}

	/** "1.500" gives "1.5", "2.000" gives "2". */
	public static String formatValueRemoveExtraZeroes(String value) {
		String separator = String.valueOf(getSeparator(SeparatorType.eSTDecimal));
		// Without the locale's decimal separator the text has no fraction, so "100" keeps its
		// zeros; text using "." under a "," locale is also returned unchanged.
		if (!value.contains(separator))
			return value;
		// "2.000" first loses its trailing zeros to "2.", then the dangling separator, giving "2".
		return value.replaceAll("0+$", "").replaceAll(Pattern.quote(separator) + "$", "");
	}

	/** Plain text of the value at float precision, with no exponent, grouping or trailing zeros: 1.2345, 20. */
	public static String floatToString(double value) {
		// Going through float drops double noise, so 0.1 gives "0.1"; 20.0 strips to 2E+1 and
		// prints as "20". NaN or an infinite value makes the BigDecimal constructor throw
		// NumberFormatException.
		String text = new BigDecimal(Float.toString((float) value)).stripTrailingZeros().toPlainString();
		return text.equals("-0") ? "0" : text;
	}

	public static String stringAbs(String value) {
		// Only one leading minus is removed; null is returned as is.
		return value != null && value.startsWith("-") ? value.substring(1) : value;
	}

	/** Reads a number written in the user's locale. */
	public static Number stringToNumber(String value) throws ParseException {
		// Parsing stops at the first character that doesn't fit, so "12abc" gives 12; a
		// ParseException comes only when no number starts the text.
		return NumberFormat.getNumberInstance().parse(value);
	}

	public static String insertCharAt(String value, char c, int position) {
		// A position outside 0..length throws StringIndexOutOfBoundsException.
		return new StringBuilder(value).insert(position, c).toString();
	}

	public static String removeCharAt(String value, int position) {
		return new StringBuilder(value).deleteCharAt(position).toString();
	}

	public static String stringWithFirstUpperCaseLetter(String value) {
		if (value == null || value.length() == 0)
			return value;
		// The rest is lowercased too, in the default locale: "eUR" gives "Eur".
		return value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
	}

	public static boolean isExist(String[] array, String value) {
		for (String item : array) {
			// A null value matches nothing, while a null element of the array throws
			// NullPointerException.
			if (item.equalsIgnoreCase(value))
				return true;
		}
		return false;
	}

	public static boolean isEmailValid(String email) {
		return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isEmptyEditText(EditText editText) {
		// Text of spaces only counts as empty.
		return editText.getText().toString().trim().length() == 0;
	}

	/** True when value is base raised to a whole power (1, 10, 100... for base 10). */
	public static boolean isPower(double value, double base) {
		if (value <= 0)
			return false;
		// The exponent is the logarithm to the given base; 1000 with base 10 gives about 3, 0.01
		// gives about -2 and 1 gives 0, so all three are powers.
		double exponent = Math.log(value) / Math.log(base);
		// The tolerance absorbs floating-point error, since log(1000)/log(10) may come out as
		// 2.9999999999999996.
		return Math.abs(exponent - Math.rint(exponent)) < 1e-9;
	}

	public static String getOrderName(int orderType) {
		// orderType indexes the order_type string array directly; a value outside it throws
		// ArrayIndexOutOfBoundsException.
		return ResourceManager.instance().getStringArray(R.array.order_type)[orderType];
	}

	public static String formatUpdateTime(Date date, Context context) {
		// Follows the device's 12- or 24-hour setting.
		return DateFormat.getTimeFormat(context).format(date);
	}

	public static String loadFromFile(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Every line, the last included, gets '\n', so text without a final newline gains one
			// and "\r\n" line ends become '\n'.
			text.append(line).append('\n');
		}
		return text.toString();
	}

	// Views and dialogs

	public static int dpToPxI(Context context, float dp) {
		// Rounded to whole pixels: 24dp at density 1.5 gives 36.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static void fillTabContent(TabElement tab, int iconResId, String title) {
		TextView text = (TextView) tab.findViewById(R.id.text);
		text.setText(title);
		// -1 means no icon; otherwise the icon is drawn above the title.
		if (iconResId != -1)
			text.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
	}

	/**
	 * Shows a dialog with a cancel button and, when given, a positive button; the listener gets
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static Dialog showDialogWithButtons(Context context, String title, String message, String cancelButton,
			String positiveButton, DialogInterface.OnClickListener listener) {
		// The same listener serves both buttons and tells them apart by the button id; the dialog
		// is shown before it is returned so the caller can dismiss it.
		Dialog dialog = CustomAlertDialog.CABuilder.build(context).setTitle(title).setMessage(message)
				.configureCancelButton(cancelButton, listener).configureDoneButton(positiveButton, listener).getValidDialog();
		dialog.show();
		return dialog;
	}

	/** As showDialogWithButtons, with the text matching linkPattern opening link. */
	public static Dialog showDialogWithButtonsAndLink(Context context, String title, String message, String cancelButton,
			String positiveButton, String link, String linkPattern, DialogInterface.OnClickListener listener) {
		Dialog dialog = CustomAlertDialog.CABuilder.build(context).setTitle(title).setMessage(message).setLink(linkPattern, link)
				.configureCancelButton(cancelButton, listener).configureDoneButton(positiveButton, listener).getValidDialog();
		dialog.show();
		return dialog;
	}

	/** The listener gets BUTTON_NEGATIVE, BUTTON_POSITIVE or BUTTON_NEUTRAL. */
	public static Dialog showDialogWithThreeButtons(Context context, String title, String message, String cancelButton,
			String positiveButton, String neutralButton, DialogInterface.OnClickListener listener) {
		Dialog dialog = CustomAlertDialog.CABuilder.build(context).setTitle(title).setMessage(message)
				.configureCancelButton(cancelButton, listener).configureDoneButton(positiveButton, listener)
				.configureDefaultButton(neutralButton, listener).getValidDialog();
		dialog.show();
		return dialog;
	}
}
