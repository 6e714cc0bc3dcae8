/*
 * Shows a pre-registration screen with cancel and continue buttons, plus a call button when the
 * device can place calls. onCreate works out the legal entity, adds a locale-based exception
 * suffix, keeps either the call button or a no-phone text according to telephony support, and
 * fills it from an entity-keyed string. Continue opens CreateAccountActivity. The call button runs
 * makeCall, which reuses the suffixed entity kept in _legalEntity for its dialog text and phone
 * keys.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.utils.LogUtils;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Locale;

public class CreateAccountSplashActivity extends BaseThemeActivity implements
		View.OnClickListener {

	// *** CREATE ACCOUNT widgets ***//
	private Button continueButton;
	private Button callButton;
	/**
	 * Entity key part set in onCreate, possibly with an _EXCEPTION suffix or replaced by
	 * TradeKing; makeCall and its dialog read it.
	 */
	private String _legalEntity;

	/**
	 * Each of these distinct tags lets the single onClick dispatch on the clicked button.
	 */
	private static final int cancelBtnTag = 100;
	private static final int continueBtnTag = 101;
	private static final int callButtonTag = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide android title bar
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_register_splash);

		TypefaceManager.typeface(this);

		// header
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(ResourceManager.instance().getString(
				R.string.login_register));
		header.setRightButtonWithTitle(ResourceManager.instance().getString(
				R.string.dialog_btn_cancel), this);
		header.rightButton.setTag(cancelBtnTag);
		header.rightButton.setOnClickListener(this);

		final Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		shield.setLeftText("");
		shield.btnInfo.setVisibility(View.GONE);

		this.continueButton = (Button) findViewById(R.id.register_continue_btn);
		continueButton.setTag(continueBtnTag);
		continueButton.setOnClickListener(this);

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) ForexTraderApplication.context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Telephony counts as unsupported when the service is missing or reports PHONE_TYPE_NONE.
		boolean bSupportsTelephony = false;
		if (mTelephonyMgr != null) {
			// Telephony is supported.
			bSupportsTelephony = true;
		}

		// A device without a phone radio cannot place calls
		if ((mTelephonyMgr != null)
				&& (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			bSupportsTelephony = false;
		}

		_legalEntity = MetaData.instance().legalEntity;
		if (_legalEntity == null) {
			_legalEntity = "UK";
		}

		// Three-letter language and country codes of the device's default locale, for example zho
		// and CHN, compared case-insensitively below.
		String language = Locale.getDefault().getISO3Language();
		String country_code = Locale.getDefault().getISO3Country();

		// UK Chinese Exceptions
		if (_legalEntity.equalsIgnoreCase("UK")
				&& (language.equalsIgnoreCase("zho")
						&& (country_code.equalsIgnoreCase("CHN")))) {
			// Entity UK on a zho/CHN locale becomes UK_CHN_EXCEPTION, so keys such as
			// strKeyBtnCallText_UK_CHN_EXCEPTION must exist.
			_legalEntity = _legalEntity + "_CHN_EXCEPTION";
		}
		// Australian Exceptions
		else if (_legalEntity.equalsIgnoreCase("AU")
				&& (language.equalsIgnoreCase("eng")
						&& (country_code.equalsIgnoreCase("AUS")))) {
			_legalEntity = _legalEntity + "_AUS_EXCEPTION";
		}
		// UK Exceptions
		else if (_legalEntity.equalsIgnoreCase("UK")
				&& (language.equalsIgnoreCase("eng")
						&& (country_code.equalsIgnoreCase("GBR")))) {
			_legalEntity = _legalEntity + "_GBR_EXCEPTION";
		}

		// The TRADEKING theme replaces any entity, suffixed or not, so all its keys end in
		// _TradeKing.
		boolean isTradeKing = ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING;
		if (isTradeKing)
			_legalEntity = "TradeKing";

		this.callButton = (Button) findViewById(R.id.register_call_btn);
		final TextView callText = (TextView) findViewById(R.id.register_splash_no_phone_tv);

		String strDialogTitle;
		// Only one of the call button and the no-phone text stays; the other is removed from its
		// parent, so it takes no space.
		if (!bSupportsTelephony) {

			ViewGroup parent = (ViewGroup) this.callButton.getParent();
			if (parent != null) {
				parent.removeView(this.callButton);
			}

			strDialogTitle = String.format("strKeyTvCallUsText_%s",
					_legalEntity);
			callText.setText(ResourceManager.instance()
					.getString(strDialogTitle));

		} else {

			ViewGroup parent = (ViewGroup) callText.getParent();
			if (parent != null) {
				parent.removeView(callText);
			}

			strDialogTitle = String.format("strKeyBtnCallText_%s", _legalEntity);

			callButton.setTag(callButtonTag);
			callButton.setOnClickListener(this);

			callButton.setText(ResourceManager.instance().getString(
					strDialogTitle));

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Cancel closes this screen, and continue opens the application form with request code 0.
		if (view.getTag().equals(cancelBtnTag)) {
			GoogleAnalyticsUtils.event("Side Nav",
					GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
					getApplicationContext(), "Register Cancel");
			finish();
		} else if (view.getTag().equals(continueBtnTag)) {
			GoogleAnalyticsUtils.event("Side Nav",
					GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
					getApplicationContext(), "Register Continue");
			Intent createAccount = new Intent(getBaseContext(),
					CreateAccountActivity.class);
			startActivityForResult(createAccount, 0);
		}

		else if (view.getTag().equals(callButtonTag)) {
			GoogleAnalyticsUtils.event("Side Nav",
					GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
					getApplicationContext(), "Register Call");
			makeCall();
		}
	}

	// ***************** INTERNAL FUNCTIONS ********************* //

	public void makeCall() {
		// The title key uses the unsuffixed entity, or TradeKing, while the text and phone keys
		// use _legalEntity; for example, UK on an eng/GBR locale gives strKeyTitle_UK and
		// strKeyDialogText_UK_GBR_EXCEPTION.
		String legalEntity = MetaData.instance().legalEntity;
		if (legalEntity == null) {
			legalEntity = "UK";
		}

		boolean isTradeKingEntity = ForexTraderApplication
				.getStartThemeType() == ThemeType.TRADEKING;
		if (isTradeKingEntity)
			legalEntity = "TradeKing";

		String strDialogTitle = String.format("strKeyTitle_%s", legalEntity);
		String strDialogText = String.format("strKeyDialogText_%s",
				_legalEntity);

		final Activity activity = this;
		Utils.showDialogWithButtons(this, ResourceManager.instance().getString(
				strDialogTitle), ResourceManager.instance().getString(
				strDialogText), ResourceManager.instance().getString(
				R.string.dialog_btn_no), ResourceManager.instance().getString(
				R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the yes button dials; the call intent and its logged failures work as in
				// CreateAccountActivity.makeCall.
				if (which == DialogInterface.BUTTON_POSITIVE) {

					String strSalesURLPhone = String.format(
							"strKeyOlsPhoneURL_%s", _legalEntity);
					if (ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING) {
						strSalesURLPhone = "strKeySalesPhoneURL_TradeKing";
					}
					// Make a call to the marketing number
					String uri = ResourceManager.instance().getString(
							strSalesURLPhone);
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse(uri));
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException error) {
						LogUtils.logException(error);
					} catch (SecurityException error) {
						LogUtils.logException(error);
					}
				}
			}
		});
	}

	@Override
	public void updateThemeElements() {
		// Both buttons get the theme-filtered green background; callButton is still assigned even
		// when it was removed from the layout.
		callButton.setBackgroundResource(ApplicationTheme.resThemeFilter(
				R.drawable.green_button_background));
		continueButton
				.setBackgroundResource(ApplicationTheme.resThemeFilter(
						R.drawable.green_button_background));
	}

	// ********************************************************* //
}
