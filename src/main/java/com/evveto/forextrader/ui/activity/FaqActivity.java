/*
 * Shows a help handbook page in a WebView, picking the page from the device language and the legal
 * entity in MetaData. onCreate turns on zoom and JavaScript and installs a client that shows the
 * ActivityScreen loading indicator while a page loads. onStart starts the indicator and loads the
 * URL from getArticlesURL, so the page is loaded again each time the activity becomes visible.
 * LocalEntity lists the entity_language keys that getArticlesURL switches on.
 */
package com.evveto.forextrader.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Locale;

public class FaqActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // don't show AppName

		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_web_view);

		TypefaceManager.typeface(this);

		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.faq).toUpperCase());

		Shield s = (Shield) findViewById(R.id.shield);
		s.setUpdatable(false);

		webView = (WebView) findViewById(R.id.customWebView);
		
		// Zoom and wide-viewport settings, with the initial scale of 1 set below, let the user
		// zoom into a page that opens at a small scale.
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);

		final FaqActivity activity = this;
		webView.setWebViewClient(new WebViewClient() {
			// Every link is loaded inside this WebView, not handed to another app; the indicator
			// started here is stopped in onPageFinished.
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
		GoogleAnalyticsUtils.page("PageLearnFAQ", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
				getApplicationContext());
		// Started before the load; onPageFinished stops it.
		ActivityScreen.instance().activityStart(this);
		webView.loadUrl(getArticlesURL());
	}

	/**
	 * Builds the key as upper-case legal entity, "_", and upper-case language code; for example,
	 * entity "uk" with language "ru" gives "UK_RU".
	 */
	private String getArticlesURL() {
		String country = Locale.getDefault().getLanguage().toUpperCase();
		String legalEntity = MetaData.instance().legalEntity.toUpperCase();
		String countryEntity = legalEntity + "_" + country; 
		
		String contentPageUrl = null;
		
		// Depending on the language the user has selected, we need to navigate them to a different page
		// (because the content is different/not available on all country sites).		
		if (MetaData.isCIMACountry()) {
			// For CIMA countries, only English and Chinese have fixed pages; any other language
			// leaves contentPageUrl null and goes on to the switch below.
			if (country.equals("EN")) {
				contentPageUrl = "https://www.evveto.com/en/support/platform-handbooks";				
			} else if (country.equals("ZH")) {
				contentPageUrl = "http://www.evveto.com/cn/forex_trading_handbook.html";			
			}

			if (contentPageUrl != null) {
				return contentPageUrl;
			}
			
			// If we're a CIMA country with a different locale (RU/JA) we fall through to the non CIMA section below.
		} 

		// Depending on the LE/locale that the user has selected, we need to navigate them to a different page
		// (because the content is different/not available on all country sites).
		try {
			// valueOf throws for a key that is not a LocalEntity constant, such as "UK_DE", and
			// the catch then picks the general handbook page.
			switch(LocalEntity.valueOf(countryEntity)) {
				case UK_EN:
				case UK_JA:
					contentPageUrl = "http://www.evveto.com/uk/support/terms-handbooks/FOREXTrader.html";
					break;
				case UK_ZH:
					contentPageUrl = "http://www.evveto.com/uk/cns/forex_trading_handbook.html";
					break;
				case UK_RU:
					contentPageUrl = "http://www.evveto.com/ru/support/terms-handbooks/FOREXTrader.html";
					break;
				case US_EN:
				case US_ZH:
				case US_RU:
				case US_JA:
					contentPageUrl = "http://www.evveto.com/forextrader-trading-handbook.html";
					break;
				case AU_EN:
				case AU_RU:
				case AU_JA:
					contentPageUrl = "http://www.evveto.com/au/support/terms-handbooks/FOREXTrader.html";
					break;
				case AU_ZH:
					contentPageUrl = "http://www.evveto.com/au/cns/funding-withdrawals.html";
					break;
				case JP_EN:
				case JP_ZH:
				case JP_RU:
				case JP_JA:
					contentPageUrl = "http://www.evveto.com/jp/support/faq.shtml";
					break;
				case CA_EN:
				case CA_ZH:
				case CA_RU:
				case CA_JA:
					contentPageUrl = "http://www.evveto.com/ca/support/terms-handbooks/forextrader.html";
					break;
				default:
					break;
			}
		} catch(Exception e) {
			contentPageUrl = "http://www.evveto.com/forextrader-trading-handbook.html";
		}

		return contentPageUrl;
	}

	@Override
	public void updateThemeElements() {

	}
	
	/**
	 *	Enum for legal entity and language combinations.
	 */
	public enum LocalEntity {		
		/**
		 * Names follow the ENTITY_LANGUAGE form that getArticlesURL builds; a key missing here
		 * takes its catch branch, while a listed key with no case reaches default and returns
		 * null.
		 */
		US_EN,
		US_ZH,
		US_RU,
		US_JA,	
		UK_EN,
		UK_ZH,
		UK_RU,
		UK_JA,	
		AU_EN,
		AU_ZH,
		AU_RU,
		AU_JA,	
		JP_EN,
		JP_ZH,
		JP_RU,
		JP_JA,	
		CA_EN,
		CA_ZH,
		CA_RU,
		CA_JA,
	}
	
	
}
