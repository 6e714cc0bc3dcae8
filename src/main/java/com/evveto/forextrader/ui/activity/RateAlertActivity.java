/*
 * Shows the user's rate alerts as a one-section table whose rows are read from MetaData's mdAlerts
 * list, and lets the user add, edit or delete them. A blotter request runs on create and after
 * every successful place or modify, and its completion stops the busy indicator and reloads the
 * table. Adding or editing goes through two dialogs in order: the EditAlertView dialog, then an
 * email dialog whose submit button validates the address and sends a place or modify request. The
 * header button toggles edit mode, which reveals per-row delete buttons that send a cancel request
 * for that row's alert id. The flags _isEditingMode and _isAlertRemoved are shared between the
 * click handlers and getView to decide each cell's delete button and slide-in animation.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.other.CancelRateAlertRequest;
import com.evveto.forextrader.requests.other.GetRateAlertsBlotterRequest;
import com.evveto.forextrader.requests.other.ModifyRateAlertsRequest;
import com.evveto.forextrader.requests.other.PlaceRateAlertRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.AlertCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.ui.views.EditAlertView;
import com.evveto.forextrader.ui.views.TextInputView;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class RateAlertActivity extends BaseActivity implements TableView.TableViewAdapter, View.OnClickListener,
		BaseRequest.RequestListener, DialogInterface.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each id maps to one dialog.
	 */
	private static int kDialogEditAlert = 0;
	private static int kDialogConfirmWithEmail = 1;
	private static int kDialogInvalidEmail = 2;
	
	private TableView _lvAlert = null;
	private EditAlertView  _viewEditAlert = null;
	private TextInputView _viewEmail = null;
	private CustomAlertDialog.CABuilder     _dialogBuilder = null;
	/**
	 * Read by getView on each reload; true shows delete buttons on alerts not yet sent.
	 */
	private boolean       _isEditingMode = false;
	/**
	 * Suppresses the slide-in animation on reloads that follow a blotter response, so only the
	 * reload from toggling edit mode animates the rows.
	 */
	private boolean       _isAlertRemoved = false;
	private Button addAlertButton;
	private LinearLayout alertsLayout;
	private ScrollView scrollLayout;
	/**
	 * Row index of the alert whose cancel request was last sent; stays -1 until the first delete.
	 */
	private int           _removePosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_alerts);

		alertsLayout = (LinearLayout)findViewById(R.id.alerts_layout);
		scrollLayout = (ScrollView)findViewById(R.id.alerts_scroll_layout);

		TypefaceManager.typeface(this);
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.alerts).toUpperCase());
		header.setRightButtonWithTitle(getString(R.string.btn_edit_title), this);
		// Replaces the listener passed to setRightButtonWithTitle above, so a header tap toggles
		// edit mode instead of reaching this activity's add-alert onClick.
		header.rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_isEditingMode = !_isEditingMode;
				Button btn = ((Button)v);
				btn.setText(getString(_isEditingMode ? R.string.btn_done_title : R.string.btn_edit_title));
				onEdit();
			}
		});
		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);

		_lvAlert = (TableView) findViewById(R.id.table);
		_lvAlert.setAdapter(this);

		addAlertButton = (Button) findViewById(R.id.addAlert);
		addAlertButton.setOnClickListener(this);
		addAlertButton.setText(getString(R.string.add_rate_alert).toUpperCase());

		_viewEditAlert = new EditAlertView(this);
		_viewEditAlert.btnSubmit.setOnClickListener(editAlertListener);
		_viewEditAlert.btnCancel.setOnClickListener(editAlertListener);

		_viewEmail = new TextInputView(this);
		_viewEmail.editText.setTextColor(android.graphics.Color.BLACK);

		_dialogBuilder = CustomAlertDialog.CABuilder.build(this)
				.setView(_viewEditAlert)
				.setControlsAvailability(false);

		// The blotter response reloads the table; the busy indicator started just below stays up
		// until requestCompleted, requestFailed or badResponseReceived stops it.
		performGerAlertsBlotterRequest();
		
		ActivityScreen.instance().activityStart(this);
		
		//initialize state  from Bundle
		Bundle bundle = getIntent().getExtras();
		// A "pair" extra opens the add dialog straight away with that pair preselected;
		// setAlert(null) clears any previous alert first.
		if (bundle != null){
			String pair = bundle.getString("pair");
			if (pair != null){
				//show Add alert dialog with defined pair  
				_viewEditAlert.setAlert(null);
				_viewEditAlert.setSelectedPair(pair);
				_dialogBuilder.setTitle(getString(R.string.add_alert).toUpperCase());
		        showDialog(kDialogEditAlert);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.page("ToolsRateAlerts", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
		GoogleAnalyticsUtils.page("ToolsRateAlertManager", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
		// Google Analytics / Online Marketing
	}


	private void onEdit() {
		// Resetting the flag lets this reload play the slide-in animation on each deletable row.
		_isAlertRemoved = false;
		_lvAlert.reloadData();
	}

	private void onDelete(Button btn)  {
        // The tag is the row index set in getView, so a button tagged 2 removes mdAlerts entry 2.
        _removePosition = Integer.parseInt(btn.getTag().toString());
	
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put(ClientServerConstants.cstrMdalertID, MetaData.instance().mdAlerts.get(_removePosition).get(ClientServerConstants.cstrMdAlertID));

        ActivityScreen.instance().activityStart(this);
        CancelRateAlertRequest request = new CancelRateAlertRequest();
        request.setListener(this);
        request.performRequest(params);
    }

	private void performGerAlertsBlotterRequest() {
		GetRateAlertsBlotterRequest request = new GetRateAlertsBlotterRequest();
		request.setListener(this);
		request.performRequest();
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {		
		// Activity's managed dialogs cache the result per id, so each branch normally runs once
		// and later showDialog calls reuse that dialog and its shared views.
		if (id == kDialogEditAlert)
			return  _dialogBuilder.getValidDialog();
		else if (id == kDialogConfirmWithEmail)
			return   CustomAlertDialog.CABuilder.build(this)
					.setTitle(R.string.enter_email_address)
					.setView(_viewEmail)
					.configureDoneButton(R.string.btn_submit_title, this)
					.configureCancelButton(R.string.dialog_btn_cancel, this)
					.getValidDialog();
		else if (id == kDialogInvalidEmail)
			return   CustomAlertDialog.CABuilder.build(this)
					.setTitle(R.string.dialog_title)
					.setMessage(R.string.error_invalid_email)
					.configureCancelButton(R.string.dialog_btn_ok)
					.getValidDialog();
					
		return null;
	}


	// **************************** TableView datasource protocol support *********************************************

	@Override
	public int getNumberOfSection() {
		return 1; // one section by default
	}

	@Override
	public int getNumberOfRows(int section) {
		return MetaData.instance().mdAlerts.size();
	}

	@Override
	public TableViewCell getView(TableView table, int section, int row) {
		
		// Cells are cached by section and row, e.g. "cell_0_3", so a reload reuses the same cell
		// and only its contents are reset.
		String cellIdentifier = String.format("cell_%d_%d",section, row);
		AlertCell tableViewCell = (AlertCell) table.getTableViewCell(cellIdentifier);
		
		if (tableViewCell == null){
			tableViewCell = new AlertCell(this, cellIdentifier);
			TypefaceManager.typeface(tableViewCell);
		}

		//listener to delete button
	    tableViewCell.btnDelete.setTag(row);
	    tableViewCell.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete((Button)v);
			}
		});
	    
	    // alerts already sent can't be deleted
	    boolean isStatusSent = (MetaData.instance().mdAlerts.get(row).get(ClientServerConstants.cstrMdAlertStatus)).equalsIgnoreCase(ClientServerConstants.cstrMdAlertStatusSent);
	    
	    	    // Only unsent alerts slide in, and only when edit mode was just toggled rather
	    	    // than after a blotter reload.
	    	    if (_isEditingMode && !isStatusSent && !_isAlertRemoved){
	            tableViewCell.layoutRight.setAnimation(AnimationUtils.loadAnimation(this, R.anim.sliding_left));
	    	    }
	    	    if (!isStatusSent){
	   	           tableViewCell.btnDelete.setVisibility(_isEditingMode ? View.VISIBLE : View.GONE);
	   	        }
	   	        else{
	   	            // Sent alerts never show a delete button, even in edit mode.
	   	            if (tableViewCell.btnDelete.getVisibility() == View.VISIBLE)
	   	            	tableViewCell.btnDelete.setVisibility(View.GONE);
	   	        }
	    	    
	   	    	Hashtable<String, String> alert = MetaData.instance().mdAlerts.get(row);
 	     
	   	        String strCriteria = alert.get(ClientServerConstants.cstrMdCriteria);
	   	  
	   	        // An at-or-above criterion uses entry 0 of rate_is, and any other criterion uses
	   	        // entry 1.
	   	        if (strCriteria.equalsIgnoreCase(ClientServerConstants.cstrMdAtAbove)) { 
		    	       tableViewCell.tvRateIs.setText(ResourceManager.instance().getStringArray(R.array.rate_is)[0]);	        
	   	        }
	   	        else {	 
		    	       tableViewCell.tvRateIs.setText(ResourceManager.instance().getStringArray(R.array.rate_is)[1]);	   	
	   	        }
	   	        
	   	        String product = alert.get(ClientServerConstants.cstrMdCurrencyPair);
	   	        // The alias looked up for the pair is shown as the label, while the raw pair goes
	   	        // to the rate label.
	   	        String aliasName =  MetaData.instance().mdAliasMap.get(product);
	   	        
	   	        tableViewCell.tvPair.setText(aliasName);
	   	        tableViewCell.rateLabel.setPair(alert.get(ClientServerConstants.cstrMdCurrencyPair));
	   	        // Strips grouping commas, so "1,234.5" becomes "1234.5"; without this parseDouble
	   	        // would throw, and storing it back means later reads such as the edit dialog get
	   	        // the plain number.
	   	        String rateValue = (alert.get(ClientServerConstants.cstrMdFillRate)).replace(",", Constants.cstrEmptyString);
	   	        alert.put(ClientServerConstants.cstrMdFillRate, rateValue);	   	        
	   	        tableViewCell.rateLabel.setValue1(Double.parseDouble(rateValue));      
	   	        tableViewCell.rateLabel.resetState();       
	   	       
		return tableViewCell;
	} 


	@Override
	public View getHeader(int section) {
		return null;
	}

	@Override
	public void onTableRowClick(TableViewCell cell) {
		// Sent alerts cannot be edited, so clicks on them are ignored.
		boolean isStatusSent = (MetaData.instance().mdAlerts.get(cell.row).get(ClientServerConstants.cstrMdAlertStatus)).equalsIgnoreCase(ClientServerConstants.cstrMdAlertStatusSent);
		if (!isStatusSent) {
            _viewEditAlert.setAlert(MetaData.instance().mdAlerts.get(cell.row));
             _dialogBuilder.setTitle(getString(R.string.edit_alert).toUpperCase());
             showDialog(kDialogEditAlert);
		}
	}


	// *** AddAlert button listener **********	

	@Override
	public void onClick(View v) {
		// A null alert puts the edit view into add mode before the dialog is shown.
		_viewEditAlert.setAlert(null);
		 _dialogBuilder.setTitle(getString(R.string.add_alert).toUpperCase());
         showDialog(kDialogEditAlert);
	}

	// **** RequestListener protocol support **********************************
	
	@Override
	public void requestCompleted(BaseRequest object, Boolean success,
			Error error) {
		// A successful place or modify closes the edit dialog and refreshes through a new blotter
		// request, leaving the busy indicator from submitAlert running until that blotter response
		// arrives.
		if (success) {
			if (object instanceof GetRateAlertsBlotterRequest) {
				ActivityScreen.instance().activityStop();
				_isAlertRemoved = true;
				_lvAlert.reloadData();
				return;
			}
			if ((object instanceof PlaceRateAlertRequest)
					|| (object instanceof ModifyRateAlertsRequest)) {
			    if (_dialogBuilder != null)
			        _dialogBuilder.getValidDialog().dismiss();
				performGerAlertsBlotterRequest();
			}
		} else {
			ActivityScreen.instance().activityStop();		
			// On an unsuccessful response the server's error text is shown.
			Utils.showDialogWithButtons(this, getString(R.string.alert_error), error.getLocalizedMessage(),
					getString(R.string.dialog_btn_ok), null, null);	
		}
	}

	@Override
	public void requestFailed(BaseRequest request, Error error) {
		// Any transport failure is reported as a missing connection, whatever the error says.
		ActivityScreen.instance().activityStop();
		Utils.showDialogWithButtons(this,getString(R.string.error_title_no_internet_connection),
				getString(R.string.error_description_no_internet_connection),
				getString(R.string.dialog_btn_ok), null, null);
	}

	@Override
	public void badResponseReceived(BaseRequest request) {
		ActivityScreen.instance().activityStop();
	}

	
	// **** Email Alert dialog protocol support ****************************

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Only BUTTON1 is acted on; other buttons leave the dialog to close on its own.
		if (which == DialogInterface.BUTTON1)
		{
			String email = _viewEmail.editText.getText().toString();
			// An invalid address opens a separate error dialog and no request is sent.
			if (!Utils.isEmailValid(email))
				showDialog(kDialogInvalidEmail);
			else
				submitAlert(email);
		}
	}
	
	
	/**
	 * Collects the pair, rate, expiry and criteria from the edit view, records the email on
	 * userInfo, and sends PlaceRateAlertRequest in add mode or ModifyRateAlertsRequest with the
	 * alert id otherwise; both use email as the notification method.
	 */
	private void submitAlert(String email) {
		
		String pair      = _viewEditAlert.getPair();
		String rate      = Utils.floatToString(_viewEditAlert.getRate());
		String expiry    = _viewEditAlert.getExpiry();
		String option    = _viewEditAlert.getCriteria();
		
		MetaData.instance().userInfo.saveUserEmail(email);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put(ClientServerConstants.cstrMdproduct, pair);
        params.put(ClientServerConstants.cstrMdrate, rate);
        params.put(ClientServerConstants.cstrMdcriteria, option);
        params.put(ClientServerConstants.cstrMdexpiry, expiry);
        params.put(ClientServerConstants.cstrMdnotificationAddress, email);
        params.put(ClientServerConstants.cstrMdnotificationMethod, ClientServerConstants.cstrMdBy_Email);
        
        ActivityScreen.instance().activityStart(this);
        
        if (_viewEditAlert.isAddMode)
        {           
            PlaceRateAlertRequest request = new PlaceRateAlertRequest();
            request.setListener(this);
            request.performRequest(params);
        }
        else
        {
            ModifyRateAlertsRequest request = new ModifyRateAlertsRequest();
            request.setListener(this);
            params.put(ClientServerConstants.cstrMdalertID, _viewEditAlert.getAlertID());
            request.performRequest(params);
        }
        
        GoogleAnalyticsUtils.event("SubmitAlert", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), rate, pair);
        // Google Analytics / Online Marketing
	}
	

	/**
	 * Shared by the edit view's submit and cancel buttons, which are told apart by the ButtonTypes
	 * value stored in each button's tag.
	 */
	View.OnClickListener editAlertListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditAlertView.ButtonTypes selectedBtnType = (EditAlertView.ButtonTypes)((Button)v).getTag();
			if ( selectedBtnType == EditAlertView.ButtonTypes.eBtnSumbmitAlert ){

		        // Prefills the email dialog from userInfo.userEmail, which submitAlert updates
		        // through saveUserEmail.
		        _viewEmail.editText.setText(MetaData.instance().userInfo.userEmail);
	            showDialog(kDialogConfirmWithEmail);
			}
			else if ( selectedBtnType == EditAlertView.ButtonTypes.eBtnCancel ){
			    // Cancel only closes the edit dialog; no request is sent.
			    _dialogBuilder.getValidDialog().dismiss();
			}
		}
	};
	
    @Override
    public void updateThemeElements() {
		addAlertButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		alertsLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
		scrollLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));

		UICustomizer.customizeEditTextIfPossible(_viewEmail.editText, R.drawable.edit_text_fill_and_dark_border);
    }
	
}
