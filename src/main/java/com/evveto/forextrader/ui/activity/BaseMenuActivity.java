/*
 * Adds the shared options menu to signed-in screens. Each navigation item brings its target
 * activity to the top. "Contact us" builds resource keys from a suffix: the legal entity, a fixed
 * name for one start theme, or CIMA. It then shows either support text or a prompt that can place
 * a call.
 */
package com.evveto.forextrader.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.utils.LogUtils;

public abstract class BaseMenuActivity extends BaseActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		if (item.getItemId() == R.id.menu_trade) {
			Intent intent = new Intent(this, TradeActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing target and removes the screens above
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			handled = true;
		} else if (item.getItemId() == R.id.menu_summary) {
			Intent intent = new Intent(this, AccountScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			handled = true;
		} else if (item.getItemId() == R.id.menu_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			handled = true;
		} else if (item.getItemId() == R.id.menu_tools) {
			Intent intent = new Intent(this, ToolsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			handled = true;
		} else if (item.getItemId() == R.id.menu_learn) {
			Intent intent = new Intent(this, LearnActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			handled = true;
		} else if (item.getItemId() == R.id.menu_contact_us) {
			boolean isTradeKing = false;

			if(ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING)
				isTradeKing = true;

			String legalEntity = MetaData.instance().legalEntity;

			if(isTradeKing)
				legalEntity = "TradeKing";

			// Example: legal entity "uk" outside a CIMA country gives the keys strKeyTitle_uk and
			// strKeyText_uk; strings are looked up by name through ResourceManager.
			String suffix = legalEntity;

			if(MetaData.isCIMACountry()) {
				suffix = MetaData.CIMA;
			}

			String strKeyTitle = String.format("strKeyTitle_%s", suffix);
			String strKeyText = String.format("strKeyText_%s", suffix);

			boolean bHasNoContactNumber  = false;

			// This check uses legalEntity, not the suffix, so the CIMA override does not change
			// it.
			if(legalEntity.equalsIgnoreCase("uk") && ResourceManager.instance().getString(R.string.language_short_name).equalsIgnoreCase("chs"))
				bHasNoContactNumber = true;

			TelephonyManager tm = (TelephonyManager) ForexTraderApplication.context.getSystemService(Context.TELEPHONY_SERVICE);

			boolean bSupportsTelephony  = tm != null;

			// A telephony service reporting no phone type counts as no telephony.
			if(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				bSupportsTelephony = false;

			if(bHasNoContactNumber) {
				// Example: suffix "UK" becomes customer_supportInfo_uk, since only this key
				// lowercases the suffix.
				strKeyText = String.format("customer_supportInfo_%s", suffix.toLowerCase());

				Utils.showDialogWithButtons(this,
						ResourceManager.instance().getString(strKeyTitle),
						ResourceManager.instance().getString(strKeyText),
						getString(R.string.dialog_btn_ok),
						null, null);
			} else if(!bSupportsTelephony) {

				strKeyText = String.format("strKeyTextOther_%s", suffix);
				Utils.showDialogWithButtons(this,
						ResourceManager.instance().getString(strKeyTitle),
						ResourceManager.instance().getString(strKeyText),
						getString(R.string.dialog_btn_ok),
						null, null);

			} else {

				// The suffix is copied into a final local so the listener can read it.
				final String finalSuffix = suffix;

				Utils.showDialogWithButtons(this,
						ResourceManager.instance().getString(strKeyTitle),
						ResourceManager.instance().getString(strKeyText),
						ResourceManager.instance().getString(R.string.dialog_btn_no),
						ResourceManager.instance().getString(R.string.dialog_btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {

									String strKeySalesURLPhone = String.format("strKeySalesPhoneURL_%s", finalSuffix);

									if(ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING)
										strKeySalesURLPhone = "strKeySalesPhoneURL_TradeKing";

									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(ResourceManager.instance().getString(strKeySalesURLPhone)));
									// A missing dialer or a denied call is only logged.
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

			GoogleAnalyticsUtils.page("ContactUs", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());

			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
