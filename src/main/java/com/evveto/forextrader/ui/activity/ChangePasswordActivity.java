/*
 * Collects the old, new and confirmation passwords in a three-row table and checks them locally.
 * It then sends an UpdatePasswordRequest and reports the outcome in dialogs. The table adapter
 * creates or reuses one CustomCell per row and keeps each row's EditText in a field, so onSubmit
 * relies on getView having run for all three rows. A shared InputFilter restricts every field to
 * letters and digits, and a successful change closes the screen once OK is pressed.
 */
package com.evveto.forextrader.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.profile.UpdatePasswordRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends BaseActivity implements TableView.TableViewAdapter, BaseRequest.RequestListener{
		
	/**
	 * These are assigned by getView for their row and stay null until the table has requested that
	 * row.
	 */
	private EditText _etOldPassword = null;
	private EditText _etNewPassword = null;
	private EditText _etConfirmPassword = null;
	private Button btnSubmit;
	private ScrollView baseScrollView;
	private LinearLayout changePassLayout;
	
	/**
	 * Created in onCreate before the adapter is set, so it already exists whenever getView
	 * attaches it.
	 */
	private InputFilter _filter = null;
	
	/**
	 * These row indices follow the display order within the three rows reported by
	 * getNumberOfRows.
	 */
	private static final int kRowOldPassword = 0;
	private static final int kRowNewPassword = 1;
	private static final int kRowConfirmPassword = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.a_change_password);
		TypefaceManager.typeface(this);
		baseScrollView = (ScrollView)findViewById(R.id.change_pass_scroll_view);
		changePassLayout = (LinearLayout)findViewById(R.id.change_pass_layout);
		
		// Checks each inserted chunk as a whole. Returning null keeps the chunk and returning
		// cstrEmptyString replaces it. Typing "a" is kept, but pasting "a!" rejects the whole
		// chunk, not just the "!".
		_filter = new InputFilter() { 
		    public CharSequence filter(CharSequence source, int start, int end, 
		    		Spanned dest, int dstart, int dend) { 
		    		String expression = "[a-zA-Z0-9]+";
			    	Pattern p = Pattern.compile(expression);
			    	Matcher m = p.matcher(source);
			    	if (m.matches()) 
			    		return null; 
			        return Constants.cstrEmptyString; 
		    } 
		};
		
		RateHeader header = (RateHeader)findViewById(R.id.header);
		header.setTitle(getString(R.string.change_password));
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setText(getString(R.string.btn_submit_title).toUpperCase());
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmit();	
			}
		});
		// The adapter is set last, after _filter and the other views are ready.
		TableView table = (TableView)findViewById(R.id.table);
		table.setAdapter(this);
	}
	
	@SuppressLint("DefaultLocale")
	private void onSubmit(){
		String oldPassword = _etOldPassword.getText().toString();
		String newPassword = _etNewPassword.getText().toString();
		String confirmPassword = _etConfirmPassword.getText().toString();
		
		// find(0) searches from the start, so a single digit anywhere makes containsNumbers true.
		Pattern pattern = Pattern.compile("\\d");	//digit
		Matcher match = pattern.matcher(newPassword);
		boolean containsNumbers = match.find(0);
		
		Pattern pattern2 = Pattern.compile("[a-zA-Z]");	// upper or lower case
		Matcher match2 = pattern2.matcher(newPassword);
		boolean containsLetters = match2.find(0);
		
		// The checks run in order: all fields filled, then the strength rule, then a match with
		// the confirmation. The first failure shows a dialog and nothing is sent. For example,
		// "abc12345" confirmed as "abc1234" passes the first two checks and fails the match.
		if(oldPassword.equalsIgnoreCase(Constants.cstrEmptyString) ||  newPassword.equalsIgnoreCase(Constants.cstrEmptyString) || confirmPassword.equalsIgnoreCase(Constants.cstrEmptyString)) {
			 Utils.showDialogWithButtons(this, 
		        		getString(R.string.error), 
			            getString(R.string.all_the_fields_should_be_specified), 
				         getString(R.string.dialog_btn_ok).toUpperCase(), null, null);
		}
		else{
			// "abc1234" fails on length because it has 7 characters, and "abcdefgh" fails because
			// it has no digit. "abcdefg1" passes.
			if(newPassword.length() < 8 || containsNumbers == false || containsLetters == false){
				Utils.showDialogWithButtons(this, 
		        		getString(R.string.error), 
			            getString(R.string.password_should_be_at_least_8_characters_and_contain_both_letters_and_numbers), 
				         getString(R.string.dialog_btn_ok).toUpperCase(), null, null);
			}
			else{
				if(!newPassword.equals(confirmPassword)){
					 Utils.showDialogWithButtons(this, 
				        		getString(R.string.error), 
					            getString(R.string.new_password_doesnt_match_confirmation_password_field), 
						         getString(R.string.dialog_btn_ok).toUpperCase(), null, null);
				}
				else{
					 // The indicator started here is stopped in requestCompleted or requestFailed.
					 ActivityScreen.instance().activityStart(this);
					 UpdatePasswordRequest request = new UpdatePasswordRequest();
					 request.setListener(this);
					 request.performRequest(oldPassword, newPassword);
				}
			}
		}
	}
	
	@Override
	public int getNumberOfSection() {
		return 1;
	}

	@Override
	public int getNumberOfRows(int section) {
		return 3;
	}
	
	@Override
	public TableViewCell getView(TableView table, int section, int row) {
		// Each row has a stable identifier such as "cell_0_2" for the confirmation row, which lets
		// the table hand back a previously built cell.
		String cellIdentifier = String.format("cell_%d_%d", section, row);		
		CustomCell tableViewCell = (CustomCell)table.getTableViewCell(cellIdentifier);
		TypefaceManager.typeface(tableViewCell);
		
		// Only a newly built cell is styled and masked. A reused cell keeps these settings from
		// when it was built.
		if (tableViewCell == null){
			tableViewCell = new CustomCell(this, cellIdentifier, CustomCell.CustomCellFontType.eCCFontTypeDefault);
			tableViewCell.setType(CustomCell.CustomCellType.eCCLabelWithEditText); 
			if (UICustomizer.shouldCustomizeEditText()) {
				tableViewCell.editText.setTextColor(getResources().getColor(R.color.solid_black));
				UICustomizer.customizeEditText(tableViewCell.editText);
			}	
			tableViewCell.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		
		switch (row)
		{
		case kRowOldPassword:
		{			
			tableViewCell.setText(getString(R.string.old_password));
			this._etOldPassword = tableViewCell.editText;
		}
			break;
		case kRowNewPassword:
			tableViewCell.setText(getString(R.string.new_password));
			this._etNewPassword = tableViewCell.editText;
			break;
		case kRowConfirmPassword:
		{
			tableViewCell.setText(getString(R.string.confirm_password));
			this._etConfirmPassword = tableViewCell.editText;
		}
			break;
		}
		// The filter is set on every call, so it applies to both new and reused cells.
		tableViewCell.editText.setFilters(new InputFilter[]{_filter});
		return tableViewCell;
	}
	
	@Override
	public View getHeader(int section) {
		return null;
	}
	
	@Override
	public void onTableRowClick(TableViewCell cell) {
	}

	@Override
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		ActivityScreen.instance().activityStop();
		
		 // On success the screen finishes only when the user presses OK. On failure the dialog
		 // shows the localized message from the returned Error.
		 if (success){
			 Utils.showDialogWithButtons(this, 
		        		getString(R.string.app_name), 
			            getString(R.string.password_successfully_changed), 
				         getString(R.string.dialog_btn_ok).toUpperCase(), null, new DialogInterface.OnClickListener() {
								
					 @Override
					public void onClick(DialogInterface dialog, int which) {
						ChangePasswordActivity.this.finish();
					}
				});			 					
		 }else{
			 Utils.showDialogWithButtons(this, 
		        		getString(R.string.error), 
			            error.getLocalizedMessage(), 
				         getString(R.string.dialog_btn_ok).toUpperCase(), null, null);
		 }		
	}

	@Override
	public void requestFailed(BaseRequest request, Error error) {
		// A transport failure also clears the indicator, then shows the generic no-connection
		// dialog.
		ActivityScreen.instance().activityStop();
		
		Utils.showDialogWithButtons(this, 
        		getString(R.string.error_title_no_internet_connection), 
	            getString(R.string.error_description_no_internet_connection), 
		        getString(R.string.dialog_btn_ok), null, null);
	}

	@Override
	public void badResponseReceived(BaseRequest request) {
	}
	
	@Override
	public void updateThemeElements() {
		// Each background goes through the theme filter, so the drawable matches the current
		// theme.
		btnSubmit.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.green_button_background));
		baseScrollView.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
		changePassLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
	}

}
