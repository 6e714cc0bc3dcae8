/*
 * Builds the online account application URL from service configuration, the legal entity and
 * branding values, and loads it into a JavaScript-enabled web view, while the header's right
 * button offers contact by phone or chat. The form is set up once in onCreate through
 * initLiveRegisterView. onClick sends the header button either to a three-button contact dialog or
 * straight to makeCall. makeCall picks its dialog texts and phone number by string resource keys
 * built from the legal entity, so a new entity needs keys such as strKeyTitle_XX and
 * strKeyDialogText_XX.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import java.util.Hashtable;

// Shows the online account application form in a web view.

public class CreateAccountActivity extends BaseThemeActivity implements
		View.OnClickListener {

	// *** CREATE ACCOUNT widgets ***//
	private WebView webView;
	/**
	 * Legal entity set by makeCall, becoming "UK" only when the metadata value is null; the call
	 * dialog's yes handler reads it later to build the phone key, so it holds the value from the
	 * latest makeCall.
	 */
	private String _legalEntity;

	/**
	 * Tag put on the header's right button; onClick compares the view's tag with this boxed value
	 * to recognise the contact button.
	 */
	private static final int callBtnTag = 100;

	/**
	 * Fallback form address, used when no service entry named MOBILEOLS supplies one and the
	 * entity is neither CA nor US.
	 */
	private static final String cstrOLSMobileServiceProdUrl = "https://secure.olsbroker.example/OLSMobile/Default.aspx";
	/**
	 * CA uses this address and US the next one, replacing any configured address.
	 */
	private static final String cstrProdCanadaOLSMobileUrl = "https://apply.tradingbroker.example/OLSMobile/Default.aspx";
	private static final String cstrOlsForexUrl = "https://apply.tradingbroker.example/NewOLS_FRXC_EN/applyforex.aspx";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of the
		// setContentView call in initLiveRegisterView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide android title bar
		super.onCreate(savedInstanceState);
		initLiveRegisterView();
		TypefaceManager.typeface(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Records a page view each time the activity becomes visible, so returning from a call or
		// chat counts again.
		GoogleAnalyticsUtils.page("CreateAccount",
				GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplication());
	}

	private void initLiveRegisterView() {
		setContentView(R.layout.a_ols_register);

		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(ResourceManager.instance().getString(
				R.string.login_register));

		header.setRightImageButton(this);
		// The tag lets the shared onClick tell this button apart.
		header.rightButton.setTag(callBtnTag);
		header.rightButton.setOnClickListener(this);

		// For Russian the right button shows the menu_call drawable instead of its default image.
		if (ResourceManager.instance().getString(R.string.language_short_name)
				.equalsIgnoreCase("ru"))
			header.rightButton.setBackgroundResource(R.drawable.menu_call);

		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		shield.setLeftText("");
		// GONE removes the info button from layout, so it takes no space.
		shield.btnInfo.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webview);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Once a WebViewClient is set, links opened in the form load inside this web view rather
		// than being handed to an external browser.
		webView.setWebViewClient(new WebViewClient());

		// Starts empty so that a missing MOBILEOLS entry can be detected by its zero length below.
		String url = new String();

		// Scans the configured services for the MOBILEOLS entry; the loop does not stop at a
		// match, so when several entries match, the last one wins.
		if (MetaData.instance().mdConfigurationData.mdServices.size() > 0) {
			for (Hashtable<String, String> hTable : MetaData.instance().mdConfigurationData.mdServices) {
				if (hTable.get("Name").equalsIgnoreCase("MOBILEOLS"))
					url = hTable.get("Url");
			}
		}

		if (url.length() == 0)
			url = cstrOLSMobileServiceProdUrl;

		// A null or empty entity is treated as UK, which also selects the localized language and
		// the GCUK brand below.
		String strEntity = MetaData.instance().legalEntity;
		if (strEntity == null || strEntity.length() == 0)
			strEntity = "UK";

		// CA and US override the address chosen above, even a configured one.
		if (strEntity.equalsIgnoreCase("CA"))
			url = cstrProdCanadaOLSMobileUrl;
		else if (strEntity.equalsIgnoreCase("US"))
			url = cstrOlsForexUrl;

		String strBrand, strLanguage;
		// Only UK uses the localized register_language; every other entity sends ENG, and an
		// unrecognized entity gets brand GCUK.
		if (strEntity.equalsIgnoreCase("UK")) {
			strLanguage = ResourceManager.instance().getString(
					R.string.register_language);
			strBrand = "GCUK";
		} else {
			strLanguage = "ENG";

			if (strEntity.equalsIgnoreCase("US"))
				strBrand = "FRXC";
			else if (strEntity.equalsIgnoreCase("AU"))
				strBrand = "GCAU";
			else if (strEntity.equalsIgnoreCase("CA"))
				strBrand = "GCCA";
			else if (strEntity.equalsIgnoreCase("CI"))
				strBrand = "GCCI";
			else
				strBrand = "GCUK";
		}

		String strPCode;
		String strSBrand;
		String strOFRID;
		// Chinese-target builds take all four tracking values from application constants,
		// replacing the entity brand; other builds reuse the brand as sub-brand and product code,
		// with offer id 3.
		if (ForexTraderApplication.isChineseTarget()) {
			strPCode = ForexTraderApplication.PCODE;
			strSBrand = ForexTraderApplication.SBRND;
			strBrand = ForexTraderApplication.BRND;
			strOFRID = ForexTraderApplication.OFRID;
		} else {
			strSBrand = strBrand;
			strPCode = strBrand;
			strOFRID = "3";
		}

		// Worked example: entity US on a non-Chinese build gives the US address plus
		// ?LANG=ENG&ENTY=US&BRND=FRXC&SBRND=FRXC&PCODE=FRXC&OFRID=3&ORGSRC=Android. A configured
		// base URL must not already carry a query, because "?" is always appended.
		url = url.concat("?LANG=");
		url = url.concat(strLanguage);
		url = url.concat("&ENTY=");
		url = url.concat(strEntity);
		url = url.concat("&BRND=");
		url = url.concat(strBrand);
		url = url.concat("&SBRND=");
		url = url.concat(strSBrand);
		url = url.concat("&PCODE=");
		url = url.concat(strPCode);
		url = url.concat("&OFRID=");
		url = url.concat(strOFRID);
		url = url.concat("&ORGSRC=Android");

		webView.loadUrl(url);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view.getTag().equals(callBtnTag)) {
			GoogleAnalyticsUtils.event("Register",
					GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
					getApplicationContext(), "Contact Us");

			// if live chat available
			if (Utils.isLiveChatAvailable()) {
				// Kept so the dialog listener can start activities from this activity.
				final Activity activity = this;
				// The listener treats BUTTON_POSITIVE as call and BUTTON_NEUTRAL as chat; any
				// other button does nothing here.
				Utils.showDialogWithThreeButtons(
						this,
						ResourceManager.instance().getString(R.string.app_name),
						ResourceManager.instance().getString(
								R.string.contact_choose_message),
						ResourceManager.instance().getString(
								R.string.dialog_btn_cancel),
						ResourceManager.instance().getString(R.string.call)
								.toUpperCase(),
						ResourceManager.instance().getString(R.string.chat)
								.toUpperCase(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									GoogleAnalyticsUtils
											.event("Register",
													GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
													getApplicationContext(),
													"Call");
									makeCall();
								} else if (which == DialogInterface.BUTTON_NEUTRAL) {
									GoogleAnalyticsUtils
											.event("Register",
													GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
													getApplicationContext(),
													"Chat");

									// A non-null chat URL is opened in ChatPreviewActivity;
									// otherwise LearnActivity supplies a fallback live-chat
									// intent.
									String url = Utils.getChatHelpURL();

									if (url != null) {

										Intent chatIntent = new Intent(
												activity,
												ChatPreviewActivity.class);

										chatIntent.putExtra(
												"URL_EXTRA_STRING",
												url);
										// CLEAR_TOP with SINGLE_TOP reuses an instance already in
										// the task, clearing the activities above it, instead of
										// stacking a duplicate.
										chatIntent
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_SINGLE_TOP);

										activity.startActivity(chatIntent);
									} else {
										Intent chatIntent = LearnActivity
												.getLiveChatIntent(activity);

										chatIntent
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_SINGLE_TOP);

										activity.startActivity(chatIntent);
									}

								}

							}
						});
			} else {
				// if live chat is not available
				makeCall();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// set up the header
		RateHeader header = (RateHeader) findViewById(R.id.header);
		// Header title placement is recalculated after a configuration change such as rotation.
		header.fixTitlePosition(this);

	}

	// ***************** INTERNAL FUNCTIONS ********************* //

	public void makeCall() {
		String strDialogText;
		String strDialogTitle;
		boolean bSupportsTelephony = false;

		// The dialog text and phone keys use this UK-defaulted entity. The title key uses the
		// UK-defaulted, theme-adjusted value below.
		_legalEntity = MetaData.instance().legalEntity;
		if (_legalEntity == null)
			_legalEntity = "UK";

		TelephonyManager mTelephonyMgr;
		// Telephony counts as unsupported when the service is missing or reports PHONE_TYPE_NONE,
		// as on devices without a phone radio.
		mTelephonyMgr = (TelephonyManager) ForexTraderApplication.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Check The Telephony Support
		if (mTelephonyMgr != null) {
			// Telephony is supported.
			bSupportsTelephony = true;
		}
		// A device without a phone radio cannot place calls
		if ((mTelephonyMgr != null)
				&& (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			bSupportsTelephony = false;
		}

		String legalEntity = MetaData.instance().legalEntity;
		if (legalEntity == null) {
			legalEntity = "UK";
		}

		// Under the TRADEKING start theme the title key becomes strKeyTitle_TradeKing, while the
		// text keys keep the entity.
		boolean isTradeKingEntity = (ForexTraderApplication
				.getStartThemeType() == ThemeType.TRADEKING) ? true : false;

		if (isTradeKingEntity)
			legalEntity = "TradeKing";

		strDialogTitle = String.format("strKeyTitle_%s", legalEntity);
		strDialogText = String.format("strKeyDialogText_%s", _legalEntity);
		// Without telephony only an informational OK dialog appears, with the strKeyTextOther_
		// text, and no call is offered.
		if (!bSupportsTelephony) {
			strDialogText = String.format("strKeyTextOther_%s", _legalEntity);
			Utils.showDialogWithButtons(this, ResourceManager.instance()
					.getString(strDialogTitle), ResourceManager.instance()
					.getString(strDialogText),
					getString(R.string.dialog_btn_ok), null, null);
		} else
		if (getString(R.string.language_short_name).equalsIgnoreCase("chs")) {
			// Simplified Chinese: the China link text is appended after a blank line, and the
			// yes/no dialog also receives the support link.
			String stringWithStarInside = ResourceManager.instance().getString(
					strDialogText);
			String chLinkToWeb = String
					.format(getString(R.string.strKeyOLSChinaLinkText));
			stringWithStarInside = stringWithStarInside.concat("\n\n"
					+ chLinkToWeb + "\n");

			final Activity activity = this;
			Utils.showDialogWithButtonsAndLink(this, ResourceManager.instance()
					.getString(strDialogTitle), stringWithStarInside,
					ResourceManager.instance().getString(
							R.string.dialog_btn_no), ResourceManager.instance()
							.getString(R.string.dialog_btn_yes),
					ResourceManager.instance().getString(
							R.string.chsSupportLink), ".*.$",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// This branch dials the strKeySalesPhoneURL_ number for the
								// entity, unlike the default branch's strKeyOlsPhoneURL_;
								// TRADEKING uses its own key in both.
								String strSalesURLPhone = String.format(
										"strKeySalesPhoneURL_%s",
										_legalEntity);
								if (ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING) {
									strSalesURLPhone = "strKeySalesPhoneURL_TradeKing";
								}
								// Make a call to the marketing number
								String uri = ResourceManager.instance()
										.getString(strSalesURLPhone);
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse(uri));
								// ACTION_CALL needs the call permission and an app that handles
								// it; a SecurityException or ActivityNotFoundException is only
								// logged, and the user sees nothing further.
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
		else {
			final Activity activity = this;
			Utils.showDialogWithButtons(this, ResourceManager.instance()
					.getString(strDialogTitle), ResourceManager.instance()
					.getString(strDialogText), ResourceManager.instance()
					.getString(R.string.dialog_btn_no), ResourceManager
					.instance().getString(R.string.dialog_btn_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Built from _legalEntity as set by the latest makeCall; for
								// example, entity AU gives strKeyOlsPhoneURL_AU.
								String strSalesURLPhone = String.format(
										"strKeyOlsPhoneURL_%s", _legalEntity);
								if (ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING) {
									strSalesURLPhone = "strKeySalesPhoneURL_TradeKing";
								}
								// Make a call to the marketing number
								String uri = ResourceManager.instance()
										.getString(strSalesURLPhone);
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
	}

	@Override
	public void updateThemeElements() {
		// The background drawable is resolved through the current theme filter; webView must
		// already have been assigned by initLiveRegisterView.
		webView
				.setBackgroundResource(ApplicationTheme
						.resThemeFilter(R.drawable.screen_background_dark));
	}

	// ********************************************************* //
}
