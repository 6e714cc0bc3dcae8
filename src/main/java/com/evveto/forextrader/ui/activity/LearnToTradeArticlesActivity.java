/*
 * Lists the article titles of one learn-to-trade section in a single-section TableView and opens
 * the chosen article. onCreate reads the section index from the intent extras and fetches that
 * LearnSection from MetaData. The adapter methods then read its articles list for the row count
 * and the cell titles. A row click passes the same section index and the row to
 * LearnToTradeDetailsActivity.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.LearnSection;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class LearnToTradeArticlesActivity extends BaseActivity implements TableView.TableViewAdapter {
	
	/**
	 * Set once in onCreate from the intent extras; the adapter methods and onStart all read it.
	 */
	private LearnSection _section = null;
	/**
	 * Kept so that a row click can pass the section index on, which lets the details screen look
	 * up the same section again.
	 */
	private int _indexSection = -1;
	
	// ------------------------------------------------------------------------------------
	// MARK: - LIFE CYCLE
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_tools);
		
		TypefaceManager.typeface(this);
		
		Bundle intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			
			_indexSection = intentExtras.getInt(Constants.extraArticles);
			_section = MetaData.instance().mdArticlesSections.get(_indexSection);
		}
		
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.learn_to_trade).toUpperCase());
		
		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		
		TableView table = (TableView) findViewById(R.id.table);
		table.setAdapter(this);
		
		TextView txtViewTitle = (TextView) findViewById(R.id.txtViewTitle);
		txtViewTitle.setVisibility(View.VISIBLE);
		txtViewTitle.setText(_section.title);
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		GoogleAnalyticsUtils.page("LearnLearnToTrade", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
				getApplicationContext(), _section.title);
	}
	
	// ------------------------------------------------------------------------------------
	// MARK: - TABLE VIEW DELEGATE
	
	@Override
	public int getNumberOfSection() {
		
		// All articles fill a single section, with one row per entry in the section's articles
		// list.
		return 1;
	}
	
	@Override
	public int getNumberOfRows(int section) {
		
		return _section.articles.size();
		
	}
	
	@Override
	public TableViewCell getView(TableView table, int section, int row) {
		
		// One identifier per position, e.g. row 3 gives "cell_0_3", so a cell fetched back from
		// the table is the one built for this row. A new cell is made only when none exists, and
		// its text is set again on each call.
		String cellIdentifier = String.format("cell_%d_%d", section, row);
		
		CustomCell cell = (CustomCell) table.getTableViewCell(cellIdentifier);
		
		if (null == cell) {
			
			cell = new CustomCell(this, cellIdentifier, CustomCell.CustomCellFontType.eCCFontTypeDefault);
			TypefaceManager.typeface(cell);
			cell.setType(CustomCell.CustomCellType.eCCLabelWithButton);
		}
		
		Hashtable<String, String> dict = _section.articles.get(row);
		
		cell.setText(dict.get(Constants.cstrATitle));
		
		return cell;
	}
	
	@Override
	public android.view.View getHeader(int section) {
		
		// No section header is drawn.
		return null;
	}
	
	@Override
	public void onTableRowClick(TableViewCell cell) {
		
		Intent detailsIntent = new Intent(LearnToTradeArticlesActivity.this, LearnToTradeDetailsActivity.class);
		
		detailsIntent.putExtra(Constants.extraArticles, _indexSection);
		detailsIntent.putExtra(Constants.extraArticleDetails, cell.row);
		// false tells the details screen to read the article from mdArticlesSections rather than
		// from the FAQ list.
		detailsIntent.putExtra(Constants.extraBoolean, false);
		
		startActivity(detailsIntent);
	}
	
	@Override
	public void updateThemeElements() {
		
	}
	
}
