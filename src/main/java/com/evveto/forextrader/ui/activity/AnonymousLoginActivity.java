/*
 * Signs in with a fixed anonymous account, optionally after the user accepts the terms, and then
 * opens TradeActivity. onCreate shows either the disclaimer or a blank login view and calls
 * login(). requestCompleted then chains authentication, configuration, account trade settings,
 * profile and rates blotter requests, each started from the previous one's success. The
 * terms-accepted preference and the _isAuthorized and _isPaused flags decide which of three places
 * opens the trading screen: the final callback, onResume or onAcceptClick.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.CurrencyPairsManager;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.AutentificationRequest;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.configuration.GetAccountTradeSettingsRequest;
import com.evveto.forextrader.requests.configuration.GetConfigurationSettingsRequest;
import com.evveto.forextrader.requests.profile.GetProfileRequest;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetMarginBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetOrderBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetPositionBlotterRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.utils.TypefaceManager;
import com.evveto.forextrader.utils.WebStylesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AnonymousLoginActivity extends BaseThemeActivity implements BaseRequest.RequestListener {

	private String _userName;
	private String _password;
	private int _accountType;
	/**
	 * _isAuthorization is true while the request chain runs; initLoginView reads it. _isAuthorized
	 * becomes true only when the chain finishes.
	 */
	private boolean _isAuthorization;
	private boolean _isAuthorized;
	/**
	 * While paused, the final callback does not open the trading screen; onResume opens it
	 * instead.
	 */
	private boolean _isPaused;
	
	/**
	 * Only one of disclaimerLayout or loginView is built at first, so updateThemeElements checks
	 * each for null.
	 */
	private LinearLayout disclaimerLayout;
	private LinearLayout loginView;
	private Button acceptButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // BaseActivity.onResume logs off and finishes whenever this flag is null, so it must be
        // set before any trading screen resumes.
        if (BaseActivity.killFlag == null) {
			BaseActivity.killFlag = new Object();
		}

        HashMap<String, String> creds = MetaData.getAnonymousCreds();
        
		_userName = creds.get(Constants.cstrCredsLoginKey);
		_password = creds.get(Constants.cstrCredsPassKey);
		_accountType = 2;

		Boolean isDisclaimer = MetaData.instance().mdPresets.getBoolean(Constants.cstrTermsAccepted, false);

        // Show the disclaimer until the terms have been accepted
        if(!isDisclaimer) {
            initDisclaimerView();
        } else {
            initLoginView();
        }

		TypefaceManager.typeface(this);
		
		// Login starts at once, even behind the disclaimer, so authentication can finish while the
		// user reads; onAcceptClick continues from whatever state it finds.
		login();
	}

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsUtils.page("AnonymousLogin", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
    }

	@Override
	protected void onPause() {
		_isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		_isPaused = false;

		Boolean isDisclaimer = MetaData.instance().mdPresets.getBoolean(Constants.cstrTermsAccepted, false);

		// Handles a chain that finished while paused, when requestCompleted skipped the launch.
		if (_isAuthorized && isDisclaimer) {
			startTradeActivity();
		}
	}

	private void initLoginView(){
		loginView = new LinearLayout(this);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		loginView.setLayoutParams(params);
		
		setContentView(loginView);

		// Called from onCreate, this is still false. Called from onAcceptClick during a login, it
		// is true, and the progress screen appears here because login() skipped it while the terms
		// were unaccepted.
		if (_isAuthorization) {
			ActivityScreen.instance().activityStart(this);
		}
	}
	
	private void initDisclaimerView() {
		setContentView(R.layout.a_disclaimer);

		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.login_disclaimer));
		
		disclaimerLayout = (LinearLayout) findViewById(R.id.disclaimer_layout);
		acceptButton = (Button) disclaimerLayout.findViewById(R.id.btnAccept);
		
		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		shield.setLeftText("");
		shield.btnInfo.setVisibility(View.GONE);
		
		WebView tv = (WebView) findViewById(R.id.webview);

		String content = loadTerms();
		tv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
	
	/**
	 * Builds the terms page from a template asset and a body asset picked by the
	 * language_short_name string. The template's two %s slots take the header style and the body.
	 * If the template could not be read, termFormat still equals its initial value, so no
	 * formatting is done and that value is returned.
	 */
	private String loadTerms() {
		String termFormat = Constants.cstrEmptyString;
		
		String strTerm = null;
		try {
			InputStream instream = getAssets().open("terms_template.html");
			termFormat = Utils.loadFromFile(instream);
			instream.close();
			
			instream = getAssets().open(String.format("terms_%s.html", getString(R.string.language_short_name)));
			strTerm = Utils.loadFromFile(instream);
			instream.close();
		}
		catch (IOException e) {}
		
		String result = Constants.cstrEmptyString;
		String headerStyle = WebStylesUtils.getCstrKeyItemHeaderStyleTemplate();
		
		if(!termFormat.equalsIgnoreCase(result)) {
			
			result = String.format(termFormat, headerStyle, strTerm);
			
		}

		return result;
	}

	/**
	 * commit() writes the flag synchronously, so later reads see it. If login already finished,
	 * trading opens now; otherwise the login view is shown and requestCompleted opens trading
	 * later.
	 */
	public void onAcceptClick(View v) {
		
		SharedPreferences.Editor editor = MetaData.instance().mdPresets.edit();
		editor.putBoolean(Constants.cstrTermsAccepted, true);
		editor.commit();
		
		if (_isAuthorized) { // and wait is over...
			startTradeActivity();
		} else {
			initLoginView();
		}
	}
	
	/**
	 * Starts the request chain, and restarts it from the retry dialog and from
	 * badResponseReceived. The progress screen is shown only once the terms are accepted, so the
	 * disclaimer stays usable.
	 */
	public void login() {

		_isAuthorization = true;

		setMetaDataURLs();

		AutentificationRequest request = new AutentificationRequest(
				_userName, _password, _accountType);

		Boolean isDisclaimer = MetaData.instance().mdPresets.getBoolean(Constants.cstrTermsAccepted, false);

		if(isDisclaimer)
			ActivityScreen.instance().activityStart(this);
		
		// Each step carries the authentication type and this listener, so its result comes back to
		// requestCompleted.
		request.type = BaseRequest.RequestType.eRequestAuthentification;
		request.setListener(this);
		request.performRequest();
	}
	
	private void setMetaDataURLs() {
		if (_accountType == 2) {
			
			MetaData.instance().mdRatsServiceUrls
					.add(ClientServerConstants.cstrUrlDemoRatesServicePrimary);
			MetaData.instance().mdRatsServiceUrls
					.add(ClientServerConstants.cstrUrlDemoRatesServiceSecondary);

			MetaData.instance().mdProfileServiceURLs
					.add(ClientServerConstants.cstrUrlDemoProfileServicePrimary);
			MetaData.instance().mdProfileServiceURLs
					.add(ClientServerConstants.cstrUrlDemoProfileServiceSecondary);
		}
	}

	@Override
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		if (!success) {
			
			ActivityScreen.instance().activityStop();

			Utils.showDialogWithButtons(this, 
					getString(R.string.dialog_title),
					error.getLocalizedMessage(),
					getString(R.string.dialog_btn_ok),
					null, null);
			
		} else if (object instanceof AutentificationRequest) {

			MetaData.instance().clearUserData();
			setMetaDataURLs();
			
			GetConfigurationSettingsRequest nextRequest = new GetConfigurationSettingsRequest();
			nextRequest.type = BaseRequest.RequestType.eRequestAuthentification;
			nextRequest.setListener(this);
			nextRequest.performRequest();
			
		} else if (object instanceof GetConfigurationSettingsRequest) {

			GetAccountTradeSettingsRequest nextRequest = new GetAccountTradeSettingsRequest();
			nextRequest.type = BaseRequest.RequestType.eRequestAuthentification;
			nextRequest.setListener(this);
			nextRequest.performRequest();

		} else if (object instanceof GetAccountTradeSettingsRequest) {

			// These three blotters have no listener, so they do not hold up the chain; only the
			// profile request continues it.
			BaseRequest positionBlotterRequest = new GetPositionBlotterRequest();
			positionBlotterRequest.performRequest();
			
			BaseRequest marginBlotterRequest = new GetMarginBlotterRequest();
			marginBlotterRequest.performRequest();
			
			BaseRequest orderBlotterRequest = new GetOrderBlotterRequest();
			orderBlotterRequest.performRequest();
			
			CurrencyPairsManager.getInstance().updateSubscribedPairs();
			
			BaseRequest profileRequest = new GetProfileRequest();
			profileRequest.type = BaseRequest.RequestType.eRequestAuthentification;
			profileRequest.setListener(this);
			profileRequest.performRequest();

		} else if (object instanceof GetProfileRequest) {
			
			MetaData.instance().mdProfileData.put(ClientServerConstants.cstrMdProfileName, _userName);
			
			GetRatesBlotterRequest nextRequest = new GetRatesBlotterRequest();
			nextRequest.type = BaseRequest.RequestType.eRequestAuthentification;
			nextRequest.setListener(this);
			nextRequest.performRequest();
			
		} else {
			
			// Reached by any completed request not matched above, which in this chain is the rates
			// blotter. It records the account type, loads user info and clears the backup before
			// marking login done.
			ActivityScreen.instance().activityStop();
			MetaData.instance().mdCredentialsStorage.setAccountType(_accountType);
			MetaData.instance().userInfo.load();
			MetaData.clearBackup();
			
			// An error while stopping the chat is only printed, so login still completes.
			if (LivePersonChatService.STATE_CHATTING == LivePersonChatService.getInstance().getState()) {
				try {
					LivePersonChatService.getInstance().stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			MetaData.instance().currentAccountType = _accountType;
			
			Boolean isDisclaimer = MetaData.instance().mdPresets.getBoolean(Constants.cstrTermsAccepted, false);

			_isAuthorization = false;
			_isAuthorized = true;

			if (isDisclaimer && !_isPaused) {
				startTradeActivity();
			} 
		}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing TradeActivity and drops the activities above
	 * it. finish() keeps Back from returning here.
	 */
	private void startTradeActivity() {
		Intent intent = new Intent(ForexTraderApplication.context,
				TradeActivity.class);
		intent.putExtra(Constants.extraShouldShowChart, true);
		intent.putExtra(Constants.extraActivityTitle,
				getString(R.string.tab_markets_overview));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finish();
	}

	@Override
	public void requestFailed(BaseRequest request, Error error) {
		_isAuthorization = false;

		ActivityScreen.instance().activityStop();

		Utils.showDialogWithButtons(
				this,
				getString(R.string.error_title_no_internet_connection),
				getString(R.string.error_description_no_internet_connection),
				getString(R.string.dialog_btn_ok),
				null, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						login();
					}
				});
	}

	@Override
	public void badResponseReceived(BaseRequest request) {
		ActivityScreen.instance().activityStop();
		login();
	}
	
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// clear active data
				MetaData.instance().clearData();

				finish();

				LivePersonChatService.ensureStopped();
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return CustomAlertDialog.CABuilder.build(this).setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.exit_message))
				.configureDoneButton(R.string.dialog_btn_yes, listener)
				.configureCancelButton(R.string.dialog_btn_no, listener)
				.getValidDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(0);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	@Override
	public void updateThemeElements() {
		if(disclaimerLayout != null) {
			disclaimerLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
			acceptButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		}
		
		if(loginView != null)
			loginView.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
	}
}
