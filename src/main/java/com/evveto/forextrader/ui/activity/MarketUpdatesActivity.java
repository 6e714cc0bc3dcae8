/*
 * Shows a single-section table of market updates fetched once per creation. onCreate binds the
 * views, registers itself as the table's adapter and fires a GetMarketUpdatesRequest while the
 * busy indicator runs. When the request reports back, each listener callback stops that indicator.
 * Only a successful GetMarketUpdatesRequest stores its list and reloads the table, which then
 * pulls row counts and cells through the adapter methods. Tapping a row opens
 * MarketUpdateInfoActivity with the cell's update attached as an extra, and updateThemeElements
 * repaints the three container views with the theme's dark background.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.MarketUpdateInfo;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.other.GetMarketUpdatesRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.MarketUpdateCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;

public class MarketUpdatesActivity extends BaseActivity implements
		BaseRequest.RequestListener, TableView.TableViewAdapter {

	private TableView _tableView = null;
	/**
	 * Null until a successful request arrives; getNumberOfRows treats null as zero rows, so the
	 * table starts empty.
	 */
	private ArrayList<MarketUpdateInfo> _news = null;

	private LinearLayout marketUpdatesLayout = null;
	private ScrollView marketUpdatesScroll = null;
	private LinearLayout marketTableContainer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_market_updates);
		TypefaceManager.typeface(this);

		marketUpdatesLayout = (LinearLayout) findViewById(R.id.marketUpdatesLayout);
		marketUpdatesScroll = (ScrollView) findViewById(R.id.market_updates_scroll_v);
		marketTableContainer = (LinearLayout) findViewById(R.id.market_updates_table_container);

		final RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.market_updates).toUpperCase());

		_tableView = (TableView) findViewById(R.id.table);
		_tableView.setAdapter(this);

		// Starts the busy indicator that requestCompleted, requestFailed and badResponseReceived
		// each stop.
		ActivityScreen.instance().activityStart(this);

		GetMarketUpdatesRequest request = new GetMarketUpdatesRequest(
				getString(R.string.language_short_name));
		request.setListener(this);
		request.performRequest();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.page("ToolsMarketUpdate",
				GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
	}

	@Override
	public void requestCompleted(BaseRequest object, Boolean success,
			Error error) {
		// Stopped before the success check so that a failed or unrelated completion still clears
		// the indicator.
		ActivityScreen.instance().activityStop();
		if (success) {
			if (object instanceof GetMarketUpdatesRequest) {
				_news = ((GetMarketUpdatesRequest) object).marketUpdates;
				_tableView.reloadData();
			}
		}
	}

	@Override
	public void requestFailed(BaseRequest request, Error error) {
		ActivityScreen.instance().activityStop();
	}

	@Override
	public void badResponseReceived(BaseRequest request) {
		ActivityScreen.instance().activityStop();
	}

	@Override
	public int getNumberOfSection() {
		return 1;
	}

	@Override
	public int getNumberOfRows(int section) {
		return _news != null ? _news.size() : 0;
	}

	@Override
	public TableViewCell getView(TableView table, int section, int row) {
		// Cells are cached by section and row, for example "cell_0_3" for the fourth row. The
		// update is bound only when a cell is first created, so a cached cell keeps what it was
		// given then.
		String cellIdentifier = String.format("cell_%d_%d", section, row);

		MarketUpdateCell cell = (MarketUpdateCell) table
				.getTableViewCell(cellIdentifier);
		if (cell == null) {
			cell = new MarketUpdateCell(this);
			TypefaceManager.typeface(cell,
					TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);

			MarketUpdateInfo marketUpdate = _news.get(row);
			cell.setMarketUpdate(marketUpdate);
		}

		return (cell);
	}

	@Override
	public View getHeader(int section) {
		return null;
	}

	@Override
	public void onTableRowClick(TableViewCell cell) {
		Intent intent = new Intent(this, MarketUpdateInfoActivity.class);

		// The cast relies on every row being a MarketUpdateCell, which is what getView creates.
		intent.putExtra(Constants.extraMarketUpdatesInfo,
				((MarketUpdateCell) cell).marketUpdate);
		startActivity(intent);
	}

	@Override
	public void updateThemeElements() {
		// A single resolved resource id is applied to all three containers so that their
		// backgrounds match.
		int bgColor = ApplicationTheme
				.resThemeFilter(R.drawable.screen_background_dark);

		marketUpdatesLayout.setBackgroundResource(bgColor);
		marketUpdatesScroll.setBackgroundResource(bgColor);
		marketTableContainer.setBackgroundResource(bgColor);
	}
}
