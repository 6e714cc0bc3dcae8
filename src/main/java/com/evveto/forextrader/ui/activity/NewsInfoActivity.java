/*
 * Shows one news item passed in the launching Intent. onCreate binds a title TextView and a
 * WebView and marks the shield as not updatable. onStart then reads the NewsInfo extra and renders
 * its description as HTML with a disclaimer appended. The header's email button runs onClick,
 * which shares the title, description and the same disclaimer choice through a mail chooser. Both
 * places use the Reuters disclaimer only when the configuration enables Reuters news and the
 * item's publisher is ePublisherNews; every other item gets the generic research disclaimer body.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.NewsInfo;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.utils.TypefaceManager;
import com.evveto.forextrader.utils.WebStylesUtils;

public class NewsInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView _tvTitle = null;
	private WebView _descriptionWebView = null;
	/**
	 * Set in onStart from the Intent extra and read again by onClick when the email is built.
	 */
	private NewsInfo _news;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_news_info);
		TypefaceManager.typeface(this);

		GoogleAnalyticsUtils.page("NewsInfo",
				GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
				getApplicationContext());

		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);

		final RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.article).toUpperCase());
		header.setRightButtonWithTitle(getString(R.string.info_email), this);
		header.rightButton.setOnClickListener(this);

		_tvTitle = (TextView) findViewById(R.id.tvNewTitle);
		_descriptionWebView = (WebView) findViewById(R.id.tvNewDescription);
	}

	@Override
	public void onStart() {
		super.onStart();
		boolean isNewsPublisher;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Because this runs in onStart, the page is rebuilt each time the screen becomes
			// visible.
			_news = (NewsInfo) extras.getSerializable(Constants.extraNewsInfo);

			_tvTitle.setText(_news.title);

			isNewsPublisher = (_news.type == NewsInfo.PublisherType.ePublisherNews) ? true
					: false;
			String str = null;
			if (MetaData.instance().mdConfigurationData
					.IsReutersNewsEnabled() && isNewsPublisher)
				str = String.format(getString(R.string.research_disclaimer_format_web),
						getString(R.string.research_disclaimer_header),
						Utils.reutersDisclaimer());
			else
				str = String.format(getString(R.string.research_disclaimer_format_web),
						getString(R.string.research_disclaimer_header),
						getString(R.string.research_disclaimer_body));

			// The disclaimer is unescaped and its newlines become <br/> so that it breaks lines as
			// HTML. It is then appended to the description, which is left as it is, and the
			// combined text fills the template together with the colour #ffffff.
			str = String.format(WebStylesUtils.getCstrKeyItemBodyTemplate(),
					"#ffffff",
					_news.description.concat(WebStylesUtils.unescapeText(str)
							.replace("\n", "<br/>")));
			// Loaded as UTF-8 HTML straight from the string, with empty base and history URLs.
			_descriptionWebView.loadDataWithBaseURL(Constants.cstrEmptyString, str,
					"text/html", "utf-8", Constants.cstrEmptyString);
		}
	}

	@Override
	public void onClick(View v) {
		Intent sendEmail = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		sendEmail.setType("message/rfc822");
		sendEmail.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.news_article_mail_topic));

		boolean isNewsPublisher = (_news.type == NewsInfo.PublisherType.ePublisherNews) ? true
				: false;
		if (MetaData.instance().mdConfigurationData
				.IsReutersNewsEnabled() && isNewsPublisher)
			sendEmail.putExtra(
					Intent.EXTRA_TEXT,
					String.format(getString(R.string.news_article_mail_body),
							_news.title, _news.description,
							getString(R.string.research_disclaimer_header),
							Utils.reutersDisclaimer()));
		else
			sendEmail.putExtra(
					Intent.EXTRA_TEXT,
					String.format(getString(R.string.news_article_mail_body),
							_news.title, _news.description,
							getString(R.string.research_disclaimer_header),
							getString(R.string.research_disclaimer_body)));
		// A chooser titled with the email label lets the user pick the sending app each time.
		startActivity(Intent.createChooser(sendEmail,
				getString(R.string.info_email)));

	}

	@Override
	public void updateThemeElements() {
		// Only the WebView's background follows the theme; the title view keeps its layout
		// styling.
		_descriptionWebView.setBackgroundResource(ApplicationTheme
				.resThemeFilter(R.drawable.screen_background_dark));
	}
}
