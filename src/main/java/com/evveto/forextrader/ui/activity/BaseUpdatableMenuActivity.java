/*
 * Adds the shared options menu to updatable screens. The navigation items open their screen with
 * CLEAR_TOP and SINGLE_TOP, so an existing instance in the back stack is reused and the activities
 * above it are removed instead of a copy being stacked. Contact Us builds resource keys from a
 * suffix and shows one of three dialogs, chosen by entity and language and then by telephony
 * support. Items not handled here are passed to the superclass.
 */
package com.evveto.forextrader.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.utils.LogUtils;

public abstract class BaseUpdatableMenuActivity extends BaseUpdatableActivity{

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean bProcessed = false;
		if (item.getItemId() == R.id.menu_trade){
			Intent intent = new Intent(this, TradeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		              Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			bProcessed = true;
		}
		else if (item.getItemId() == R.id.menu_summary){
			Intent intent = new Intent(this, AccountScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		              Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			bProcessed = true;
		}
		else if (item.getItemId() == R.id.menu_settings){
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		              Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			bProcessed = true;
		}
		else if (item.getItemId() == R.id.menu_tools){
			Intent intent = new Intent(this, ToolsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		              Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			bProcessed = true;
		}
		else if (item.getItemId() == R.id.menu_learn){
			Intent intent = new Intent(this, LearnActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		              Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			bProcessed = true;
		}
		else if (item.getItemId() == R.id.menu_contact_us){
			// The suffix comes from the legal entity, but the TradeKing theme replaces the entity
			// and a CIMA country replaces the suffix. For example, the TradeKing theme outside a
			// CIMA country gives the keys "strKeyTitle_TradeKing" and "strKeyText_TradeKing".
			boolean isTradeKing = ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING;
			
			String legalEntity = MetaData.instance().legalEntity;
			if (isTradeKing) legalEntity = "TradeKing";
			String strSuffix = legalEntity;
			if (MetaData.isCIMACountry()) strSuffix = MetaData.CIMA;
			String strKeyTitle = String.format("strKeyTitle_%s", strSuffix);
			String strKeyText = String.format("strKeyText_%s", strSuffix);
			// This final copy lets the anonymous click listener below capture the suffix.
			final String s = strSuffix;
			
			// Only the "uk" entity combined with the language short name "chs" gets the dialog
			// with no phone number.
			boolean noContactNumber = legalEntity.equalsIgnoreCase("uk") && ResourceManager.instance().getString(R.string.language_short_name).equalsIgnoreCase("chs");
			
			TelephonyManager tm = (TelephonyManager)ForexTraderApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Telephony counts as available only when a TelephonyManager exists and reports a
			// phone type other than PHONE_TYPE_NONE.
			boolean supportsTelephony = tm != null;
			if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				supportsTelephony = false;
			
			if (noContactNumber) {
				// This key uses the lowercased suffix, so the suffix "UK" becomes
				// "customer_supportInfo_uk".
				strKeyText = String.format("customer_supportInfo_%s", strSuffix.toLowerCase());
				
				Utils.showDialogWithButtons(this, ResourceManager.instance().getString(strKeyTitle),
						ResourceManager.instance().getString(strKeyText),
						getString(R.string.dialog_btn_ok), null, null);
			}
			else if (!supportsTelephony)
			{
				// Without telephony, the dialog uses the strKeyTextOther_ text and offers only an
				// OK button, with no call option.
				strKeyText = String.format("strKeyTextOther_%s", strSuffix);
				
				Utils.showDialogWithButtons(this, ResourceManager.instance().getString(strKeyTitle),
						ResourceManager.instance().getString(strKeyText),
						getString(R.string.dialog_btn_ok), null, null);
			}
			else
			{	
				// With telephony available, the dialog shows No and Yes buttons, and only the
				// positive button places the call.
				Utils.showDialogWithButtons(this, ResourceManager.instance().getString(strKeyTitle),
					ResourceManager.instance().getString(strKeyText),
					ResourceManager.instance().getString(R.string.dialog_btn_no),
					ResourceManager.instance().getString(R.string.dialog_btn_yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								String strKeySalesURLPhone = String.format("strKeySalesPhoneURL_%s", s);
								// The TradeKing theme always uses the TradeKing phone key, even
								// when the suffix was switched to CIMA.
								if (ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING) {
									strKeySalesURLPhone = "strKeySalesPhoneURL_TradeKing";
								}
								
								// ACTION_CALL dials directly. A missing call permission raises a
								// SecurityException and a missing handler raises an
								// ActivityNotFoundException, and both are logged so the tap
								// doesn't crash the screen.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(ResourceManager.instance().getString(strKeySalesURLPhone)));
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									LogUtils.logException(e);
								} catch (SecurityException e) {
									LogUtils.logException(e);
								}
							}
						}
					});
			}
			// The page view is logged on every Contact Us tap, whichever dialog was shown.
			GoogleAnalyticsUtils.page("ContactUs", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
			bProcessed = true;
		}
		
		// Items this menu doesn't handle fall through to the base activity's handling.
		if (!bProcessed)
			bProcessed = super.onOptionsItemSelected(item);
		
		return bProcessed;
	}	
}
