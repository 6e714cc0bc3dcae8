/*
 * Shows one article or FAQ entry as a title and an HTML body in a WebView. onCreate uses the
 * boolean extra to choose the source. For articles, the section and article indices select an
 * entry in MetaData.mdArticlesSections; for FAQ content, the index selects an entry in mdFaq. The
 * entry is a Hashtable read by its title and body keys, and onStart reports its title to
 * analytics.
 */
package com.evveto.forextrader.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

@SuppressLint("NewApi")
public class LearnToTradeDetailsActivity extends BaseActivity {
	
	/**
	 * Holds the selected entry; it stays null when the intent has no extras, and every later step
	 * reads from it.
	 */
	private Hashtable<String, String> _article = null;
	private boolean _isFaqContent = false;
	private WebView contentWebView = null;
	private LinearLayout articleDetailsLayout;
	
	// ------------------------------------------------------------------------------------
	// MARK: - LIFE CYCLE
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_article_details);
		
		articleDetailsLayout = (LinearLayout)findViewById(R.id.article_details_layout);
		TypefaceManager.typeface(this);
		
		Bundle intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			
			_isFaqContent = intentExtras.getBoolean(Constants.extraBoolean);
			if (!_isFaqContent) {
				
				int indexSection = intentExtras.getInt(Constants.extraArticles);
				int indexDetails = intentExtras.getInt(Constants.extraArticleDetails);		
				
				_article = MetaData.instance().mdArticlesSections.get(indexSection).articles.get(indexDetails);
				
			} else {
				
				int indexDetails = intentExtras.getInt(Constants.extraArticleDetails);
				_article = MetaData.instance().mdFaq.get(indexDetails);
			}
			
		}
		
		RateHeader header = (RateHeader) findViewById(R.id.header);
		// The header title follows the same flag, showing either FAQ or learn to trade.
		header.setTitle(getString((_isFaqContent) ? (R.string.faq) : (R.string.learn_to_trade)).toUpperCase());
		
		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		
		TextView txtViewTitle = (TextView) findViewById(R.id.tvTitle);
		txtViewTitle.setText(_article.get(Constants.cstrATitle));
		
		String description = _article.get(Constants.cstrABody);
		if (!_isFaqContent) {
			
			// Article bodies get the research disclaimer appended, built by filling the web format
			// string with the disclaimer header and body.
			String htmlDescription = String.format(getString(R.string.research_disclaimer_format_web),
					getString(R.string.research_disclaimer_header), getString(R.string.research_disclaimer_body));
			description = description.concat(htmlDescription);
			// Runs after the concat, so newlines in both the body and the disclaimer become <br>,
			// since HTML otherwise collapses them into spaces; FAQ bodies are loaded unchanged.
			description = description.replace("\n", "<br>");
		}
		
		contentWebView = (WebView)findViewById(R.id.tvContent);
		// The body is passed as inline UTF-8 HTML, with Constants.cstrEmptyString as both the base
		// URL and the history URL.
		contentWebView.loadDataWithBaseURL(Constants.cstrEmptyString, description,
				"text/html", "utf-8", Constants.cstrEmptyString);
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		GoogleAnalyticsUtils.page("LearnFAQ", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(),
				_article.get(Constants.cstrATitle));
	}
	
	@Override
	public void updateThemeElements() {
		
		// Each drawable id is passed through ApplicationTheme.resThemeFilter before it is set as a
		// background.
		articleDetailsLayout.setBackgroundResource(ApplicationTheme
				.resThemeFilter(R.drawable.screen_background_ivory));
		
		contentWebView.setBackgroundResource(ApplicationTheme
				.resThemeFilter(R.drawable.screen_background_dark));
	}
}
