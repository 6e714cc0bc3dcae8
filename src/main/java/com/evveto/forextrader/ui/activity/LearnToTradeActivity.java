/*
 * Shows a learn-to-trade web page in a WebView, picking its address from the legal entity in
 * MetaData and the device language. onCreate sets up the header, the shield and the WebView
 * settings, and installs a WebViewClient that pairs ActivityScreen.activityStart on each followed
 * link with activityStop when a page finishes. onStart starts the same indicator and loads the URL
 * from getArticlesURL, so the page loads again each time the activity becomes visible.
 */
package com.evveto.forextrader.ui.activity;

import android.annotation.SuppressLint;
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

public class LearnToTradeActivity extends BaseActivity {
	
	private WebView webView;
	
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_web_view);
		
		TypefaceManager.typeface(this);
		
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.learn_to_trade).toUpperCase());
		
		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		
		webView = (WebView) findViewById(R.id.customWebView);
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		final LearnToTradeActivity activity = this;
		webView.setWebViewClient(new WebViewClient() {
			
			// Returning true after loading the URL in the same view keeps navigation inside this
			// WebView, with the indicator started before the load and stopped in onPageFinished.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				ActivityScreen.instance().activityStart(activity);
				view.loadUrl(url);
				return true;
			}
			
			public void onPageFinished(WebView view, String url) {
				
				ActivityScreen.instance().activityStop();
			}
		});
		
		// A scale of 1 is the smallest, so with the wide viewport the page starts zoomed out to
		// its full width.
		webView.setInitialScale(1);
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		GoogleAnalyticsUtils.page("LearnLearnToTrade", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
				getApplicationContext());
		
		ActivityScreen.instance().activityStart(this);
		
		// Runs on every onStart, so returning to this screen loads the page again.
		webView.loadUrl(getArticlesURL());
		
	}	
	
	private String getArticlesURL() {
		
		String url = null;
		
		// getLanguage gives a lower-case code such as "zh", which is upper-cased here to match the
		// constant names.
		String lang = Locale.getDefault().getLanguage().toUpperCase();
		
		// Example: entity "uk" and language "zh" give the key "UK_ZH", which the switch below maps
		// to the UK Chinese page.
		String key = MetaData.instance().legalEntity.toUpperCase() + "_" + lang;
				
		// In these countries English and Chinese get fixed pages; any other language leaves url
		// null and falls through to the entity lookup.
		if (MetaData.isCIMACountry()) {
			
			if (lang.equals("EN")) {
				url = "https://www.broker.example/en/education/education-themes/trading-concepts/video-what-is-fx";
			} else if (lang.equals("ZH")) {
				url = "https://www.broker.example/cn/fx_intro.html";
			}
			
			if (url != null) {
				return url;				
			}
		}
		
		try {
			
			// Enum.valueOf throws IllegalArgumentException when no constant has this name, and the
			// catch below then uses the general page.
			FaqActivity.LocalEntity localQE = Enum.valueOf(FaqActivity.LocalEntity.class, key);
			
			switch (localQE) {
			
			case US_EN: {
				url = "https://www.broker.example/why-trade-fx.html";
				break;
			}
			case US_ZH: {
				url = "https://www.broker.example/why-trade-fx.html";
				break;
			}
			case US_RU: {
				url = "https://www.broker.example/why-trade-fx.html";
				break;
			}
			case US_JA: {
				url = "https://www.broker.example/why-trade-fx.html";
				break;
			}
			
			case UK_EN:
			case UK_JA: {
				url = "https://www.broker.example/uk/intro-fx-market.html";
				break;
			}
			
			case UK_ZH: {
				url = "https://www.broker.example/uk/cns/fx_intro.html";
				break;
			}
			
			case UK_RU: {
				url = "https://www.broker.example/ru/intro-fx-market.html";
				break;
			}
			
			case AU_EN:
			case AU_RU:
			case AU_JA: {
				url = "https://www.broker.example/au/intro-fx-market.html";
				break;
			}
			case AU_ZH: {
				url = "https://www.broker.example/au/cns/fx_intro.html";
				break;
			}
			
			case JP_EN:
			case JP_ZH:
			case JP_RU:
			case JP_JA: {
				url = "https://www.broker.example/jp/learn/fx_basic.shtml";
				break;
			}
			
			case CA_EN:
			case CA_ZH:
			case CA_RU:
			case CA_JA: {
				url = "https://www.broker.example/ca/intro-fx-market.html";
				break;
			}
			
			default:
				break;
			}
			
		} catch (Exception e) {
			
			url = "https://www.broker.example/why-trade-fx.html";
		}
		
		return url;
	}
	
	@Override
	public void updateThemeElements() {
		
	}
}
