/*
 * Lists news items and insider articles held in MetaData, filtered by login state, interface
 * language and the user's saved publisher type. Fetching is kept apart from display.
 * performOnResume calls onUpdateNotify, which builds the news requests, hands them to
 * RequestManager and tags them with this screen's updatable id. When a completion reaches
 * requestCompleted, the shield time is updated and refreshNews rebuilds _dataSource from MetaData
 * and notifies the ListView adapter. The filter button opens a radio dialog whose Done button
 * saves the choice and refreshes the list, and tapping a row opens NewsInfoActivity with that
 * cell's item.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.NewsInfo;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.other.GetForexInsiderRequest;
import com.evveto.forextrader.requests.rss.GetNewsRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.cells.NewsCell;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.updates.RequestManager;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Collections;

public class NewsActivity extends BaseUpdatableActivity implements
		AdapterView.OnItemClickListener {
	private ListView _listNews = null;
	/**
	 * Backing list for _adapter. refreshNews clears and refills it in place, so the adapter keeps
	 * reading the same list object.
	 */
	private ArrayList<NewsInfo> _dataSource = null;
	private LinearLayout newsLayout;

	private Shield _shield = null;
	/**
	 * Ordinal of the publisher type checked in the filter dialog. It is seeded from the saved type
	 * in onCreate and changes as radios are tapped, but it is only persisted on Done.
	 */
	private int lastSelectedNewsType = 0;

	private BaseAdapter _adapter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a NewsInfo; onItemClick takes the item from
			// the cell view instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Leaves a breadcrumb with the current thread name in crash reports each time a row is
			// bound.
			Crashlytics.log(Thread.currentThread().getName() + " : "
					+ getClass().getSimpleName());

			// Recycled views are only rebound, so each NewsCell is created and given its typeface
			// once.
			if (convertView == null) {
				convertView = new NewsCell(NewsActivity.this);
				TypefaceManager.typeface(convertView);
			}

			((NewsCell) convertView).setNew(_dataSource.get(position));
			return convertView;
		}

		@Override
		public int getCount() {
			return (_dataSource != null ? _dataSource.size() : 0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_news);
		TypefaceManager.typeface(this);

		newsLayout = (LinearLayout) findViewById(R.id.newsLayout);

		String languageShortName = getResources().getString(
				R.string.language_short_name);

		// Russian gets a plain news title with no filter. Other languages get a news-plus-insider
		// title and, when logged in, a filter button.
		boolean isRussian = languageShortName.equalsIgnoreCase("ru");
		boolean isEnglish = languageShortName.equalsIgnoreCase("en");

		final RateHeader header = (RateHeader) findViewById(R.id.header);
		if (isRussian) {
			header.setTitle(getString(R.string.news).toUpperCase());
		} else {
			header.setTitle(getString(R.string.news_and_forexinsider)
					.toUpperCase());
			if (Utils.isLoggedIn()) {
				header.setRightButtonWithTitle(getString(R.string.filter), this);
			}
		}

		// For English, the right button gets a 1.7 weight and a 2-pixel top margin. rightButton
		// can be null here because it is only added for logged-in users.
		if (isEnglish) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.7f);
			params.topMargin = 2;

			if (header.rightButton != null) {
				header.rightButton.setLayoutParams(params);
			}
		}

		header.layoutLeft.setVisibility(View.GONE);
		if (header.rightButton != null) {
			header.rightButton.setOnClickListener(onFilterListener);
		}

		// The list must exist before refreshNews runs below and before the adapter is first asked
		// for a count.
		_dataSource = new ArrayList<NewsInfo>();
		_listNews = (ListView) findViewById(R.id.table);
		_listNews.setAdapter(_adapter);
		_listNews.setOnItemClickListener(this);

		_shield = (Shield) findViewById(R.id.shield);
		// Read before refreshNews so that the dialog opens on the type currently in use.
		lastSelectedNewsType = MetaData.instance().userInfo.publishType
				.ordinal();
		refreshNews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.page("ToolsInsiderNews",
				GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
				getApplicationContext());
	}

	@Override
	public void performOnResume() {
		// Every resume starts a fresh fetch of news.
		onUpdateNotify(Constants.UpdatesType.eNewsUpdates);
	}

	@Override
	public void requestCompleted(BaseRequest object, Boolean success,
			Error error) {
		ActivityScreen.instance().activityStop();
		if (success) {
			// Both GetNewsRequest classes and the insider request are accepted, matching either
			// set that onUpdateNotify can send.
			if (object instanceof GetNewsRequest
					|| object instanceof com.evveto.forextrader.requests.other.GetNewsRequest
					|| object instanceof GetForexInsiderRequest) {
				_shield.updateTime();
				refreshNews();
			}
		}
	}

	@Override
	public void requestFailed(BaseRequest request, Error error) {
		ActivityScreen.instance().activityStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent(NewsActivity.this, NewsInfoActivity.class);
		// The cast to NewsCell holds for every row the adapter builds.
		data.putExtra(Constants.extraNewsInfo, ((NewsCell) view).news);
		startActivity(data);
	}

	View.OnClickListener onFilterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Managed dialog id 0. The Activity creates it through onCreateDialog on the first
			// show and reuses it afterwards.
			showDialog(0);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		return CustomAlertDialog.CABuilder
				.build(NewsActivity.this)
				.setTitle(R.string.dialog_title)
				.setRadioArray(R.array.news_filter, lastSelectedNewsType,
						new CustomAlertDialog.OnCARadioCheckListener() {
							@Override
							public void onRadioChecked(CompoundButton button,
									DialogInterface dialog, int checkedId) {
								lastSelectedNewsType = checkedId;
							}
						})
				.configureDoneButton(R.string.dialog_btn_done,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Saved before refreshNews runs, because refreshNews reads
								// publishType from userInfo rather than lastSelectedNewsType.
								MetaData.instance().userInfo.savePublishType(lastSelectedNewsType);
								refreshNews();
							}
						}).getValidDialog();

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

	}

	/**
	 * Rebuilds the list from MetaData's cached news and insider lists. Logged-out users see
	 * insiders only, and logged-in Russian users see news only. Other logged-in users get their
	 * saved publisher type: ePublisherAll merges both lists and sorts them by NewsInfo's natural
	 * order, while insider or news picks a single list. For example, with 5 news and 3 insider
	 * items, All yields 8 sorted rows and Insider yields 3.
	 */
	private void refreshNews() {
		_dataSource.clear();

		boolean isRussian = getResources().getString(
				R.string.language_short_name).equalsIgnoreCase("ru");
		if (!Utils.isLoggedIn()) {
			_dataSource.addAll(MetaData.instance().mdInsiders);
			_adapter.notifyDataSetChanged();
		} else {
			if (isRussian) {
				_dataSource.addAll(MetaData.instance().mdNews);
				_adapter.notifyDataSetChanged();
			} else {
				if (MetaData.instance().userInfo.publishType == NewsInfo.PublisherType.ePublisherAll) {
					_dataSource.addAll(MetaData.instance().mdNews);
					_dataSource.addAll(MetaData.instance().mdInsiders);
					Collections.sort(_dataSource);
				} else if (MetaData.instance().userInfo.publishType == NewsInfo.PublisherType.ePublisherInsider) {
					_dataSource.addAll(MetaData.instance().mdInsiders);
				} else if (MetaData.instance().userInfo.publishType == NewsInfo.PublisherType.ePublisherNews) {
					_dataSource.addAll(MetaData.instance().mdNews);
				}
				_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onUpdateNotify(Constants.UpdatesType type) {
		BaseRequest request = null;
		ArrayList<BaseRequest> requests = new ArrayList<BaseRequest>();

		if (type == Constants.UpdatesType.eNewsUpdates) {
			// With the Reuters setting on, the other-package GetNewsRequest and the insider
			// request are both sent; otherwise only the RSS GetNewsRequest is sent.
			if (MetaData.instance().mdConfigurationData.IsReutersNewsEnabled()) {
				request = new com.evveto.forextrader.requests.other.GetNewsRequest();
				requests.add(request);

				request = new GetForexInsiderRequest();
				requests.add(request);
			} else {
				request = new GetNewsRequest();
				requests.add(request);
			}
		}
		// Any type other than eNewsUpdates leaves the list empty, so nothing is sent.
		if (requests.size() > 0) {
			for (BaseRequest r : requests) {
				// The listener is RequestManager, not this activity, and activityId ties each
				// request to this screen.
				r.setListener(RequestManager.instance());
				r.activityId = getUpdatableId();
				r.performRequest();
			}
		}
	}

	@Override
	public ArrayList<BaseRequest> getRequests() {
		return null;
	}

	@Override
	public void updateThemeElements() {
		newsLayout.setBackgroundResource(ApplicationTheme
				.resThemeFilter(R.drawable.screen_background_ivory));
	}
}
