/*
 * Shows one market update article: the header shows the article label in upper case, the title
 * goes into a text view, and the HTML body followed by a research disclaimer goes into a web view.
 * Views are looked up once in onCreate, while the content is filled in onStart from the serialized
 * MarketUpdateInfo in the intent extras, so it is loaded again on every start.
 */
package com.evveto.forextrader.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.MarketUpdateInfo;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.utils.TypefaceManager;
import com.evveto.forextrader.utils.WebStylesUtils;

public class MarketUpdateInfoActivity extends BaseActivity 
{
	private TextView _tvTitle = null;
	private WebView _descriptionWebView = null;

	private MarketUpdateInfo _marketUpdate = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_news_info);
        TypefaceManager.typeface(this);

        GoogleAnalyticsUtils.page("MarketUpdateInfo", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());

		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.article).toUpperCase());
				
		_tvTitle = (TextView) findViewById(R.id.tvNewTitle);
		_descriptionWebView = (WebView) findViewById(R.id.tvNewDescription);
	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			// Expects the extras to carry a MarketUpdateInfo; without extras the views stay empty.
			_marketUpdate = (MarketUpdateInfo) extras.getSerializable(Constants.extraMarketUpdatesInfo);
			
			_tvTitle.setText(_marketUpdate.title);
            // The disclaimer is built from a format string with a header and a body, then
            // unescaped, and its newlines become br tags so the line breaks survive as HTML once
            // it is appended to the article body.
            String disclaimer = String.format(getString(R.string.research_disclaimer_format_web), getString(R.string.research_disclaimer_header), getString(R.string.research_disclaimer_body));

             _descriptionWebView.loadDataWithBaseURL(Constants.cstrEmptyString, _marketUpdate.body.concat(WebStylesUtils.unescapeText(disclaimer).replace("\n", "<br>")), "text/html", "utf-8", Constants.cstrEmptyString);
		}
	}

	@Override
	public void updateThemeElements() {
		// Only the web view's background follows the theme.
		_descriptionWebView.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
	}
}
