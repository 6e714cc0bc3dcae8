/*
 * Shows the user's address from MetaData's profile data in a six-row table and, for account type
 * 1, lets it be edited and submitted. The activity is its own table adapter: it builds or reuses
 * cells by an identifier made from section and row. The submit handler reads the typed values back
 * through the same identifiers. Submitting sends an UpdateAddressRequest and shows the activity
 * indicator. On success the profile is fetched again, and the indicator stops when that fetch ends
 * or any request fails.
 */
package com.evveto.forextrader.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.profile.GetProfileRequest;
import com.evveto.forextrader.requests.profile.UpdateAddressRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class AdressActivity extends BaseActivity implements TableView.TableViewAdapter, View.OnClickListener, BaseRequest.RequestListener {
	
	/**
	 * These row indexes serve as the switch cases in getView and as the row part of each cell
	 * identifier. rowCount must stay one past the last row.
	 */
	private static final int rowAddressLine1 = 0;
	private static final int rowAddressLine2 = 1;
	private static final int rowCity = 2;
	private static final int rowZipCode = 3;
	private static final int rowState = 4;
	private static final int rowCountry = 5;
	private static final int rowCount = 6;
	
	private TableView _table = null;
	private Button btnSubmit;
	
	private LinearLayout personalInfoLayout = null;
	private LinearLayout personalInfoContainer = null;
	private ScrollView personalInfoScroll = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_personal_info);
		
		personalInfoLayout = (LinearLayout)findViewById(R.id.personal_info_layout);
		personalInfoContainer = (LinearLayout)findViewById(R.id.personal_info_table_container);
		personalInfoScroll = (ScrollView)findViewById(R.id.personal_info_scroll);
		
		TypefaceManager.typeface(this);
		
		RateHeader header = (RateHeader)findViewById(R.id.header);
		header.setTitle(getString(R.string.info_address).toUpperCase());
		
		Shield shield = (Shield)findViewById(R.id.shield);
		shield.setUpdatable(false);
		
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		// Only account type 1 can submit. For any other type the button is hidden and every row is
		// a read-only label.
		if (MetaData.instance().mdCredentialsStorage.accountType() == 1) {
			btnSubmit.setText(getString(R.string.btn_submit_title).toUpperCase());
			btnSubmit.setOnClickListener(this);
		} else {
			btnSubmit.setVisibility(View.GONE);
		}
		
		_table = (TableView) findViewById(R.id.table);
		_table.setAdapter(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		GoogleAnalyticsUtils.page("Adress", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
	}
	
	@Override
	public int getNumberOfSection() {
		return 1;
	}
	
	@Override
	public int getNumberOfRows(int section) {
		return rowCount;
	}
	
	@Override
	public TableViewCell getView(TableView table, int section, int row) {
		// getTextValue uses the same identifier format. For example, section 0 row 3 gives
		// "cell_0_3", the zip code cell.
		final String cellIdentifier = String.format("cell_%d_%d", section, row);
		
		// A cell cached under this identifier is reused, otherwise a new one is created. Its type
		// and texts are set again either way.
		CustomCell cell = (CustomCell)table.getTableViewCell(cellIdentifier);
		if (cell == null) {
			cell = new CustomCell(this, cellIdentifier, CustomCell.CustomCellFontType.eCCFontTypeSettings);
		}
		
		
		// The country row stays a label even when editing is allowed, which is why getTextValue
		// reads it from the right label.
		if ((MetaData.instance().mdCredentialsStorage.accountType() == 1) && row < rowCountry) {
			cell.setType(CustomCell.CustomCellType.eCCLabelWithEditText);
			UICustomizer.customizeEditText(cell.editText);
			cell.editText.setTextColor(getResources().getColor(R.color.solid_black));
		} else {
			cell.setType(CustomCell.CustomCellType.eCCLabelWithLabel);
		}
		
		// A key missing from the profile data gives null as that row's value.
		Hashtable<String, String> data = MetaData.instance().mdProfileData;
		switch (row) {
		case rowAddressLine1: {
			cell.setRightText(data.get(ClientServerConstants.cstrMdAddress1));
			cell.setText(getString(R.string.adress_adress_line_1));
			break;
		}
		case rowAddressLine2: {
			cell.setRightText(data.get(ClientServerConstants.cstrMdAddress2));
			cell.setText(getString(R.string.adress_adress_line_2));
			break;
		}
		case rowCity: {
			cell.setRightText(data.get(ClientServerConstants.cstrMdCity));
			cell.setText(getString(R.string.adress_city_town));
			break;
		}
		case rowZipCode: {
			cell.setRightText(data.get(ClientServerConstants.cstrMdZipCode));
			cell.setText(getString(R.string.adress_zip_code));
			break;
		}
		case rowState: {
			cell.setRightText(data.get(ClientServerConstants.cstrMdState));
			cell.setText(getString(R.string.adress_country_state));
			break;
		}
		case rowCountry: {
			cell.setRightText(data.get(ClientServerConstants.cstrMdCountry));
			cell.setText(getString(R.string.adress_country));
			break;
		}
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
	}
	
	private String getTextValue(int row) {
		String result = new String();
		// This is reached only from the submit button, which is wired only for account type 1, so
		// every row before the country row holds an edit text here.
		CustomCell cell = (CustomCell)_table.getTableViewCell(String.format("cell_%d_%d", 0, row));
		if (row != rowCountry) {
			result = cell.editText.getText().toString();
		} else {
			result = cell.rightLabel.getText().toString();
		}
		return result;
	}
	
	@Override
	public void onClick(View v) { //submit new adress
		// Keys are the field constants prefixed with "str". The address-line and zip keys use
		// different constants from the ones getView reads for display.
		Hashtable<String, String> fields = new Hashtable<String, String>();
		fields.put("str" + ClientServerConstants.cstrMdAddressLine1, getTextValue(rowAddressLine1));
		fields.put("str" + ClientServerConstants.cstrMdAddressLine2, getTextValue(rowAddressLine2));
		fields.put("str" + ClientServerConstants.cstrMdCity, getTextValue(rowCity));
		fields.put("str" + ClientServerConstants.cstrMdState, getTextValue(rowState));
		fields.put("str" + ClientServerConstants.cstrMdZip, getTextValue(rowZipCode));
		fields.put("str" + ClientServerConstants.cstrMdCountry, getTextValue(rowCountry));
		
		UpdateAddressRequest request = new UpdateAddressRequest();
		request.setListener(this);
		request.performRequest(fields);
		// The indicator started here is stopped by whichever callback ends the request chain.
		ActivityScreen.instance().activityStart(this);
	}
	
	// === RequestListener  =============
	
	@Override
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		if (success) {
			// A successful address update is followed by a profile fetch that uses this same
			// listener. That fetch's completion lands in the else branch and stops the indicator.
			if (object instanceof UpdateAddressRequest) {
				GetProfileRequest request = new GetProfileRequest();
				request.setListener(this);
				request.performRequest();
			} else {
				ActivityScreen.instance().activityStop();
			}
		} else {
			ActivityScreen.instance().activityStop();
			Utils.showDialogWithButtons(this, getString(R.string.error), error.getLocalizedMessage(), getString(R.string.dialog_btn_ok), null, null);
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
	public void updateThemeElements() {
		// Each base drawable id goes through ApplicationTheme.resThemeFilter before use. The
		// layout, container and scroll view share one resulting background id.
		int themedId = ApplicationTheme.resThemeFilter(R.drawable.blue_button_background);
		btnSubmit.setBackgroundResource(themedId);
		
		themedId = ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark);
		personalInfoLayout.setBackgroundResource(themedId);
		personalInfoContainer.setBackgroundResource(themedId);
		personalInfoScroll.setBackgroundResource(themedId);
	}
}
