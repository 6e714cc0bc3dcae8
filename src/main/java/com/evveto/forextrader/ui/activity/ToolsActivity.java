/*
 * Shows the tools menu: one table row per entry of a ToolsCells list that is filtered once in
 * onCreate. The filters depend on feature availability, account type, start theme and target.
 * getView and onTableRowClick both treat the row index as a position in that filtered list, never
 * as an enum ordinal, so labels and destinations stay aligned when entries are skipped. Each row
 * opens an activity or an external page.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;

public class ToolsActivity extends BaseActivity implements TableView.TableViewAdapter {

    /**
     * Declaration order is the display order; filtering can only remove entries, never reorder
     * them.
     */
    private enum ToolsCells {

        eTCMarketUpdates, eTCNews, eTCCalendar, eTCAlerts, eTCReports, eTCFeedback, eTCOpenLiveAccount, eTCLiveChat;

    };

    private LinearLayout toolsLayout;

    /**
     * Filled by createDataSource, which must run before the table adapter is set because
     * getNumberOfRows and getView read it; the filters are not re-evaluated while the activity
     * lives.
     */
    private ArrayList<ToolsCells> dataSource = null;

    private void createDataSource() {

        dataSource = new ArrayList<ToolsCells>();

        // Example: a live account (type 1) with alerts visible, calendar available, no live chat,
        // a non-Chinese target and feedback allowed yields MarketUpdates, News, Calendar, Alerts,
        // Reports and Feedback, six rows.
        for (ToolsCells cell : ToolsCells.values()) {

            if (cell == ToolsCells.eTCCalendar && !Utils.isEconomicCalendarAvailable())
                continue;

            // Alert available only for live account and when alerts are visible
            if (cell == ToolsCells.eTCAlerts) {
            	 // Alerts need both conditions: account type 1 and visible alerts; failing either
            	 // one skips the row.
            	 if (MetaData.instance().mdCredentialsStorage.accountType() != 1 ||
            			!Utils.isVisibleAlerts())
            		 continue;
            }

            if (cell == ToolsCells.eTCLiveChat && !Utils.isLiveChatAvailable())
                continue;

            // Hide feed back link in Tradeking theme
            if (cell == ToolsCells.eTCFeedback && ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING)
                continue;

            // Hide open live account link in live mode or not Chinese version
            if (cell == ToolsCells.eTCOpenLiveAccount  &&
                    (!ForexTraderApplication.isChineseTarget() ||
                     MetaData.instance().mdCredentialsStorage.accountType() == 1))
                continue;

            // Only entries that passed every filter reach this line.
            dataSource.add(cell);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tools);
        TypefaceManager.typeface(this);

        toolsLayout = (LinearLayout) findViewById(R.id.toolsLayout);

        RateHeader header = (RateHeader) findViewById(R.id.header);
        header.setTitle(getString(R.string.tools).toUpperCase());

        Shield shield = (Shield) findViewById(R.id.shield);
        shield.setUpdatable(false);

		// Built before the table gets its adapter so the first row-count query sees the list.
		createDataSource();

        TableView table = (TableView) findViewById(R.id.table);
        table.setAdapter(this);
    }

    @Override
    protected void onStart() {

        super.onStart();
        GoogleAnalyticsUtils.page("Tools", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
    }

    ;

    @Override
    public int getNumberOfSection() {

        return 1;
    }

    @Override
    public int getNumberOfRows(int section) {

		// Row count equals the number of entries that survived filtering.
		return dataSource.size();
    }

    @Override
    public TableViewCell getView(TableView table, int section, int row) {

        final String cellIdentifier = String.format("cell_%d_%d", section, row);
        CustomCell cell = (CustomCell) table.getTableViewCell(cellIdentifier);
        if (cell == null) {

            cell = new CustomCell(this, cellIdentifier, CustomCell.CustomCellFontType.eCCFontTypeDefault);
            // Every row uses the same cell type, so the type is set only when a cell is first
            // created; the label is set on every call.
            cell.setType(CustomCell.CustomCellType.eCCLabelWithButton);
        }

		// The row index maps to the filtered list. With the calendar hidden, row 2 is Alerts (when
		// shown) rather than Calendar.
		switch (dataSource.get(row)) {
        case eTCMarketUpdates:

            cell.setText(getString(R.string.market_updates));
            break;

        case eTCNews:

            cell.setText(getString(R.string.news_and_forexinsider));
            break;

        case eTCCalendar:

            cell.setText(getString(R.string.economic_calendar));
            break;

        case eTCAlerts:

            cell.setText(getString(R.string.alerts));
            break;

        case eTCReports:

            cell.setText(getString(R.string.reports));
            break;

        case eTCFeedback:

            cell.setText(getString(R.string.feedback));
            break;

        case eTCOpenLiveAccount:

            cell.setText(getString(R.string.open_live_account));
            break;

        case eTCLiveChat:

            cell.setText(getString(R.string.chat_title));
            break;

        default:

            break;
        }

        return cell;
    }

    @Override
    public View getHeader(int section) {

        return null;
    }

    @Override
    public void onTableRowClick(TableViewCell cell) {

        Intent intent = null;

        // Uses the same position-based lookup as getView, so the tapped row opens the destination
        // matching its label.
        switch (dataSource.get(cell.row)) {

        case eTCMarketUpdates:

            intent = new Intent(this, MarketUpdatesActivity.class);
            break;

        case eTCNews:

            intent = new Intent(this, NewsActivity.class);
            break;

        case eTCCalendar:

            intent = new Intent(this, EconomicCalendarActivity.class);
            break;

        case eTCAlerts:

            intent = new Intent(this, RateAlertActivity.class);
            break;

        case eTCReports:

            intent = new Intent(this, ReportsActivity.class);
            break;

        case eTCFeedback:

            // ACTION_VIEW with a web address hands the page to whatever app handles web links.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.surveymonkey.com/s/AppAndroidFeedback"));
            break;

        case eTCOpenLiveAccount:

            intent = new Intent(this, CreateAccountActivity.class);
            break;

        case eTCLiveChat:

            intent = LearnActivity.getLiveChatIntent(this);
            break;

        default:

            break;
        }

        // intent remains null only for the default branch, or if the live-chat helper returns
        // null; in that case nothing is started.
        if (intent != null) {

            startActivity(intent);
        }
    }

    @Override
    public void updateThemeElements() {

        // resThemeFilter swaps the base drawable for the active theme's resource.
        toolsLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
    }
}
