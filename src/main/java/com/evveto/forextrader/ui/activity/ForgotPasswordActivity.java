/*
 * Loads the forgot-password web page for the account type chosen by the caller inside a WebView,
 * showing the ActivityScreen loading indicator while pages load. The caller sets EXTRA_IS_LIVE_TAB
 * and onCreate reads it and sets up the view. onStart loads the URL that
 * Utils.getForgotPasswordURL returns for that flag, so the page loads again each time the activity
 * becomes visible.
 */
package com.evveto.forextrader.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;

public class ForgotPasswordActivity extends BaseActivity {
	/**
	 * Boolean extra, true for the live tab; if it or all extras are missing, isLiveAccountType
	 * stays false.
	 */
	public static final String EXTRA_IS_LIVE_TAB = "EXTRA_IS_LIVE_TAB";

	private WebView webView;
	private boolean isLiveAccountType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // don't show AppName

		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_web_view);

		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.forgot_password).toUpperCase());

		Shield s = (Shield) findViewById(R.id.shield);
		s.setUpdatable(false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isLiveAccountType = extras.getBoolean(EXTRA_IS_LIVE_TAB);
		}

		webView = (WebView) findViewById(R.id.customWebView);
		// A wide viewport with overview mode makes the page open zoomed out to fit the screen
		// width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setJavaScriptEnabled(true);

		final ForgotPasswordActivity activity = this;
		webView.setWebViewClient(new WebViewClient() {
			// Every link is loaded inside this WebView; the indicator started here is stopped when
			// the page finishes loading.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ActivityScreen.instance().activityStart(activity);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ActivityScreen.instance().activityStop();
			}
		});
		webView.setInitialScale(1);

	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.page("ForgotPassword", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
				getApplicationContext());
		// The indicator starts before the load, and onPageFinished hides it.
		ActivityScreen.instance().activityStart(this);
		webView.loadUrl(Utils.getForgotPasswordURL(isLiveAccountType));
	}

	class WebViewJavaScriptInterface{
		 
        @JavascriptInterface
        public void resultCallback(String result)
        {
        	
        }
    }
	
	@Override
	public void updateThemeElements() {

	}

}
