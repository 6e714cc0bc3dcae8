/*
 * Shows one economic calendar event that the caller passes in as a serialized string map in the
 * intent extras. The screen has a flag and a "country: name" title, a table of up to four
 * sub-items drawn by EventCell, and an HTML block in a WebView built from the release date,
 * highlights, definition and description. onCreate builds everything once, and calls
 * calculateItemCount before setting the table adapter, so getNumberOfRows and getHeader already
 * see the count. The header's right button shares the event by sending a text that includes a page
 * link built from the event ID.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.CalendarManager;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.EventCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;
import com.evveto.forextrader.utils.WebStylesUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class EventActivity extends BaseActivity implements TableView.TableViewAdapter,
		View.OnClickListener {

	/**
	 * Layout of the shared link block: country and event name on one line, then the page link on
	 * the next.
	 */
	private static String cstrLinkWrapper = "\n %s: %s \n %s";
	/**
	 * Page link template; the single %s takes the event ID from the event map.
	 */
	private static String cstrLinkToPage = "http://evveto.com/economic-report.html?eventId=%s";

	/**
	 * Copy of the event map from the intent; the title, flag, table cells, HTML block and share
	 * text all read their values from it by ClientServerConstants keys.
	 */
	private Hashtable<String, String> _event = null;
	private TextView _tvTitle = null;
	/**
	 * Number of item rows the table shows, from 0 to 4, set by calculateItemCount.
	 */
	private int itemCount = 0;
	private TableView _tableItem = null;
	private WebView _webView = null;	
	private ScrollView eventScroll;
	private LinearLayout titleEventContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // don't show AppName

		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_event);
		
		titleEventContainer = (LinearLayout) findViewById(R.id.title_event_container);
		eventScroll = (ScrollView) findViewById(R.id.event_scroll);

		TypefaceManager.typeface(this);

		// The extra is read as a Serializable, cast to a string map and copied into a Hashtable.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_event = new Hashtable<String, String>(
					(Map<String, String>) extras
							.getSerializable(Constants.extraEvent));
		}

		Shield s = (Shield) findViewById(R.id.shield);
		s.setUpdatable(false);

		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.event).toUpperCase());
		header.setRightButtonWithTitle(getString(R.string.info_email), this);
		header.rightButton.setOnClickListener(this);
		
		// With Japanese language resources, the right header button gets MATCH_PARENT size with
		// weight 0.9 and a small top margin, and the left header area is removed from the layout.
		if (getResources().getString(R.string.language_short_name)
				.equalsIgnoreCase("jp")) {
			LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f);
			btnLayoutParams.setMargins(0, 2, 0, 0);
			header.rightButton.setLayoutParams(btnLayoutParams);
			header.layoutLeft.setVisibility(View.GONE);
		}
		

		calculateItemCount();
		ImageView imageViewFlag = (ImageView) findViewById(R.id.imageViewFlag);
		// The flag is looked up by the event's country; with no entry, the key "empty" is passed
		// to ResourceManager.getFlag.
		String imagePath = (String) CalendarManager.getCountryFlags().get(_event.get(Constants.cstrECCountry));
		if (imagePath == null) {
			imagePath = "empty";
		}
		imageViewFlag.setImageBitmap(ResourceManager.getFlag(imagePath));
		_tvTitle = (TextView) findViewById(R.id.tvTitle);
		_webView = (WebView) findViewById(R.id.webview);

		_tableItem = (TableView) findViewById(R.id.itemTable);
		_tableItem.setAdapter(this);

		_tvTitle.setText(String.format("%s: %s",
				_event.get(ClientServerConstants.cstrECCountry),
				_event.get(ClientServerConstants.cstrECName)));

		String cstrKeyItemHtml = Constants.cstrEmptyString;
		String cstrReleaseOn = Constants.cstrEmptyString;
		// since we can have event without ForOn, adding check here;
		if (_event.get(ClientServerConstants.cstrECReleasedFor) != null) {
			// With a "released for" value, both the local release date and that value are shown;
			// with only a release date, just the date; with neither, cstrReleaseOn stays empty and
			// the grey line below has no text.
			cstrReleaseOn = String.format(getString(R.string.released_on_for),
					convertUSDateToLocalDate(_event.get(ClientServerConstants.cstrECReleasedOn)),
					_event.get(ClientServerConstants.cstrECReleasedFor));
		} else if (_event.get(ClientServerConstants.cstrECReleasedOn) != null) {
			cstrReleaseOn = String.format(getString(R.string.released_on), 
					convertUSDateToLocalDate(_event.get(ClientServerConstants.cstrECReleasedOn)));
		}

		// The grey release line comes first and opens a paragraph; each section below is appended
		// after it.
		cstrKeyItemHtml = String.format("<font color='#656565' size='2'>%s</font><br/><p>", cstrReleaseOn);
		// The div template takes two values, a section title and its text, as the format calls
		// below show.
		String templateHTML = WebStylesUtils.getCstrKeyItemDivTemplate();
		// check If event contains data
		if (_event.get(ClientServerConstants.cstrECHighlights).length() > 0) {
			// Each section is appended only when its text is non-empty, always in the order
			// highlights, definition, why this is important.
			cstrKeyItemHtml = cstrKeyItemHtml.concat(String.format(templateHTML, 
					getString(R.string.highlights), _event.get(ClientServerConstants.cstrECHighlights)));
		}
		if (_event.get(ClientServerConstants.cstrECDefination).length() > 0) {
			cstrKeyItemHtml = cstrKeyItemHtml.concat(String.format(templateHTML,
					getString(R.string.definition), _event.get(ClientServerConstants.cstrECDefination)));
		}
		if (_event.get(ClientServerConstants.cstrECDescription).length() > 0) {
			cstrKeyItemHtml = cstrKeyItemHtml.concat(String.format(templateHTML,
					getString(R.string.why_this_is_important), _event.get(ClientServerConstants.cstrECDescription)));
		}

		// Wraps all fragments in the body template, with #E9E9E9 as its colour value.
		cstrKeyItemHtml = String.format(WebStylesUtils.getCstrKeyItemBodyTemplate(), "#E9E9E9", cstrKeyItemHtml);
		// With a null base URL, the HTML is loaded as inline data, so relative links in it have
		// nothing to resolve against.
		_webView.loadDataWithBaseURL(null, cstrKeyItemHtml, "text/html", "utf-8", null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each return of the screen to the foreground is counted as a page
		// view.
		GoogleAnalyticsUtils.page("Event", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
				getApplicationContext());
	}

	@Override
	public void onClick(View view) {
		// Only the header's right button registers this listener, so every click here shares the
		// event.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");

		String linkToPage = String.format(cstrLinkToPage,
				_event.get(ClientServerConstants.cstrECEventID));
		
		// Example: country "US", name "CPI" and ID 42 give "\n US: CPI \n " followed by the page
		// link ending in eventId=42.
		linkToPage = String.format(cstrLinkWrapper,
				_event.get(ClientServerConstants.cstrECCountry),
				_event.get(ClientServerConstants.cstrECName), linkToPage);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.news_article_mail_topic));
		// The mail body template gets three values in this order: the link block, the disclaimer
		// header and the disclaimer body.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(
				getString(R.string.enjoy_article_mail), linkToPage,
				getString(R.string.research_disclaimer_header),
				getString(R.string.research_disclaimer_body)));
		
		// A chooser lets the user pick which app sends the text.
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.info_email)));
	}
	
	@Override
	public int getNumberOfSection() {
		return 1;
	}

	@Override
	public int getNumberOfRows(int section) {
		return itemCount;
	}

	@Override
	public TableViewCell getView(TableView tableView, int section, int row) {
		EventCell tableViewCell = null;

		// A new cell is built on every call and gets the app typeface; none is reused.
		tableViewCell = new EventCell(this);
		TypefaceManager.typeface(tableViewCell);

		// The cell gets the whole event map plus the row index and picks out that row's item
		// fields.
		tableViewCell.setEvent(_event, row);

		return tableViewCell;
	}

	@Override
	public android.view.View getHeader(int section) {
		View header = null;
		// The column header is inflated only when there is at least one item; otherwise null is
		// returned and the table shows no header.
		if (itemCount != 0) {
			LayoutInflater mInflater = LayoutInflater.from(this);
			header = mInflater.inflate(R.layout.header_event_cell, null);
			TypefaceManager.typeface(header);
		}

		return header;
	}

	@Override
	public void onTableRowClick(TableViewCell row) {
	}

	/**
	 * Reads the keys ItemName prefix plus 0 to 3. Example: names at 0 and 1 are non-empty and at 2
	 * empty, so itemCount becomes 2; with all four non-empty it stays 4.
	 */
	private void calculateItemCount() {
		// The count stops at the first item with an empty name
		itemCount = 4;

		for (int i = 0; i < 4; i++) {
			String cstrName = String.format("%s%d",
					ClientServerConstants.cstrECItemName, i);
			String cstrItemName = _event.get(cstrName);
			if (cstrItemName.length() <= 0) {
				itemCount = i;
				break;
			}
		}
	}

	@Override
	public void updateThemeElements() {
		// resThemeFilter maps each base drawable to the one for the current theme.
		eventScroll.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
		titleEventContainer.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.event_title_bg));
		_webView.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.event_description_bg));	
	}
	
	/**
	 * Tries the 12-hour date-time pattern with an AM/PM marker first, then date only, and keeps
	 * the first that parses; a date-only string fails the first pattern and matches the second, so
	 * its time is midnight in the default time zone.
	 */
	private String convertUSDateToLocalDate(String _dateString) {
        String[] dateGMTFormats = {
                "MM/dd/yyyy hh:mm:ss a",
                "MM/dd/yyyy",
        };
        Date _date = null;
        for (String format : dateGMTFormats) {
            // Locale.US makes the AM/PM markers parse as English whatever the device locale is.
            SimpleDateFormat readFormat = new SimpleDateFormat(format, Locale.US);

            try {
                _date = readFormat.parse(_dateString);
                break;
            } catch (ParseException e) {
                // try the next format
            }
        }

        // The output uses the device's default locale and default date and time styles.
        DateFormat writeFormatter = DateFormat.getDateTimeInstance();
        return writeFormatter.format(_date);
    }
}
