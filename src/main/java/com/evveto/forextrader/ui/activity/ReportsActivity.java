/*
 * Lists the available report types in a one-section table, one row per value of
 * Constants.ReportType, and opens the chosen report. The row count depends on Utils.isVisibleFDM:
 * when it is false the list stops before the transaction data report. A click on that report opens
 * its URL in an external viewer, and a click on any other row starts ViewReportsActivity with the
 * report type as an extra. Each click also logs a page view named after the report.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

public class ReportsActivity extends BaseActivity implements TableView.TableViewAdapter{
	
	private LinearLayout toolsLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_tools);

		TypefaceManager.typeface(this);
		
		toolsLayout = (LinearLayout)findViewById(R.id.toolsLayout);
		
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.reports).toUpperCase());		
		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		TableView tableView = (TableView) findViewById(R.id.table);
		tableView.setAdapter(this);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics / Online Marketing
		GoogleAnalyticsUtils.page("Reports", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
	}

    // **************************** TableView datasource protocol support *********************************************

	@Override
	public int getNumberOfSection() {
		return 1; // one section by default
	}

	 @Override
	 public int getNumberOfRows(int section){
		 
		String legalEntityName = MetaData.instance().legalEntity;
		int accountType = MetaData.instance().currentAccountType;
		
		// When the check is false the count is the ordinal of eRTTransactionDataReport, hiding
		// that entry and any ReportType declared after it.
		if (Utils.isVisibleFDM())	 
		    return 	Constants.ReportType.values().length ;
		else
			return Constants.ReportType.eRTTransactionDataReport.ordinal();	
	 }
	
	
	@Override
	public TableViewCell getView(TableView table, int section, int row) {
		
		String cellIdentifier = String.format("cell_%d_%d",section, row);
		CustomCell tableViewCell = (CustomCell) table.getTableViewCell(cellIdentifier);
		
		if ( tableViewCell== null){
		tableViewCell =new CustomCell(this, cellIdentifier, CustomCell.CustomCellFontType.eCCFontTypeDefault);
			tableViewCell.setType(CustomCell.CustomCellType.eCCLabelWithButton);	
			TypefaceManager.typeface(tableViewCell);
		}
		// Rows map to report types by ordinal, which stays in range because getNumberOfRows never
		// exceeds the number of values.
		Constants.ReportType reportType  =  Constants.ReportType.values()[row];
		switch(reportType)
		{
		case eRTRecentActivity:
			tableViewCell.setText(getString(R.string.recent_activity)); 
			break;
		case eRTRealizedPL:	
			// Locales reported as AU or GB get the "realised" spelling.
			tableViewCell.setText(getString(Utils.isLocaleAuOrGb() ? R.string.realised_pl : R.string.realized_pl)); 
			break;
		case eRTRolloverHistory:
			tableViewCell.setText(getString(R.string.rollover_history)); 
			break;
		case eRTOrderHistory:
			tableViewCell.setText(getString(R.string.order_history)); 
			break;
		case eRTTransactionDataReport:
			tableViewCell.setText(getString(R.string.transaction_data)); 
			break;
		}		
 	
		return tableViewCell;
	}

	@Override
	public View getHeader(int section) {
		return null;
	}

	@Override
	public void onTableRowClick(TableViewCell cell) {
	
		Constants.ReportType reportType  =  Constants.ReportType.values()[cell.row];	
		
		if (reportType == Constants.ReportType.eRTTransactionDataReport)
        {
			String strReportUrl = Utils.FDMUrl();
			// Only this assignment is conditional; a fixed page is used when no report URL is
			// available, and the parse and start below always run in this branch.
			if(strReportUrl == null) 
			    strReportUrl = "https://www.broker.example/en-us/terms-and-policies/disclosures-and-risk-warning";
				Uri serviceURI = Uri.parse(strReportUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,serviceURI);
			    startActivity(intent);
        }
        else
        {
        	Intent intent = new Intent(this, ViewReportsActivity.class);
    		// ViewReportsActivity reads the report type back from this extra.
    		intent.putExtra(Constants.extraReportType, reportType);
    		startActivity(intent);
        }
		
		// Google Analytics / Online Marketing
		String kind = "";
		switch(reportType)
		{
		  case eRTRecentActivity:
			  kind = "RecentActivity";
			  break;
		  case eRTRealizedPL:
			  kind = "RealizedPL";
			  break;
		  case eRTRolloverHistory:
			  kind = "RolloverHistory";
			  break; 
		  case eRTOrderHistory:
			  kind = "OrderHistory";
			 break; 
		  case eRTTransactionDataReport:
			  kind = "TransactionDataReport";
			  break; 
		}
		// The page name is "ViewReports" plus the kind, e.g. "ViewReportsRealizedPL".
		GoogleAnalyticsUtils.page("ViewReports".concat(kind), GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
	}

    @Override
    public void updateThemeElements() {
		toolsLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
    }
}
