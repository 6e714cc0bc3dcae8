/*
 * Shows the settings screen for the logged-in user. It has a fixed three-row table: a remember-me
 * checkbox, a personal-information link and an order-confirmation checkbox. It also has a
 * practice/live segmented control that reopens LoginActivity when the other account type is
 * picked, a change-password button and a log-off button. The account type is read from credentials
 * storage once in onCreate. It drives the segment selection and whether the change-password button
 * is shown. Checkbox changes are routed by their SettingsCells tag, written back to MetaData and
 * reported to analytics only when the value really differs from what is stored.
 */
package com.evveto.forextrader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeLoader;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.SegmentedControl;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

public class SettingsActivity extends BaseActivity implements TableView.TableViewAdapter, CompoundButton.OnCheckedChangeListener, SegmentedControl.SegmentedControlAdapter {

	private TableView _table = null;
	private SegmentedControl _segmentedControl = null;
	/**
	 * Snapshot of the stored account type taken in onCreate; it is not re-read later, so
	 * performOnResume restores this captured value rather than the current storage value.
	 */
	private int _accountType = 0;
	
	private LinearLayout settingsLayout;
	private LinearLayout settingsScrollLayout;
	private LinearLayout scSettingContainer;

	private Button changePasswordBtn;
	
	/**
	 * Ordinals double as table row indexes (0, 1, 2), so constant order fixes row order and must
	 * stay in step with getNumberOfRows returning 3. The constants also serve as checkbox tags for
	 * onCheckedChanged.
	 */
	private enum SettingsCells {
		eSCellRememberMe,
		eSCellPersonalInfo,
		eSCellConfirmOrder
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_settings);
		TypefaceManager.typeface(this);
		
		settingsLayout = (LinearLayout)findViewById(R.id.settingsLayout);
		settingsScrollLayout = (LinearLayout)findViewById(R.id.settingsScrollLayout);
		scSettingContainer =(LinearLayout)findViewById(R.id.sc_settings_container);
		_accountType = MetaData.instance().mdCredentialsStorage.accountType();
		
		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.settings));
		header.setRightButtonWithTitle(getString(R.string.log_off), this);
		// Clicks on the header's right button go to logOffButtonListener, which leads to the
		// log-off confirmation.
		header.rightButton.setOnClickListener(logOffButtonListener);
		String language = this.getResources().getString(R.string.language_short_name);
		
		// Hide the header's left layout for JP
		if ( language.equalsIgnoreCase("jp") ) {
			header.layoutLeft.setVisibility(View.GONE);
		}
		
		_segmentedControl = (SegmentedControl) findViewById(R.id.segmentedControl);
		_segmentedControl.setLeftButtonText(getString(R.string.login_practice_account));
		_segmentedControl.setRightButtonText(getString(R.string.login_live_account));
		_segmentedControl.setSelected(_accountType);
		_segmentedControl.setAdapter(this);
		
		changePasswordBtn = (Button)findViewById(R.id.btnChangePassword);
		changePasswordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View btn) {
				
				onChangePassword();
			}
		});
		
		// Password change is available for live accounts only
		if (_accountType == 1) {
			changePasswordBtn.setVisibility(View.VISIBLE);
		}
		
		_table = (TableView) findViewById(R.id.table);
		// Attaching the adapter makes the table query getNumberOfSection, getNumberOfRows and
		// getView on this activity.
		_table.setAdapter(this);
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		GoogleAnalyticsUtils.page("Settings", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
	};
	
	@Override
	public void performOnResume() {
		
		// Resets the segment to the type captured in onCreate, so a segment tap that opened
		// LoginActivity is not still shown when this screen comes back.
		_segmentedControl.setSelected(_accountType);
	};
	
	/**
	 * The analytics event is sent as soon as the button is tapped, before and regardless of the
	 * user's answer in the confirmation dialog.
	 */
	View.OnClickListener logOffButtonListener = new View.OnClickListener() {
	    
		@Override
	    public void onClick(View v) {
	        
	    	onLogOff();
	    	
	    	GoogleAnalyticsUtils.event("Logoff", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
	    }
	};
	
	public void onLogOff() {
		
		Utils.showDialogWithButtons(this, getString(R.string.app_name), 
				getString(R.string.log_off_confirm), getString(R.string.dialog_btn_no),
				getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Only the positive button continues to performLogOff; any other button
						// just closes the dialog with no change.
						if (which == DialogInterface.BUTTON_POSITIVE)
							performLogOff();
					}
				});
	}
	
	public void onChangePassword() {
		
		Intent intent = new Intent(this, ChangePasswordActivity.class);
    	startActivity(intent);
	}
	
	@Override
	public void performLogOff() {
		
		// Logout runs in a fixed order: stop auto log-off, stop chat, clear session data,
		// broadcast the logout action, reset the account type and theme, then open the anonymous
		// login screen.
		cancelAutoLogOff();
		
		// A failure while stopping chat is printed and swallowed so the remaining logout steps
		// still run.
		try {
        	LivePersonChatService.getInstance().stop();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        MetaData.instance().clearData();
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.package.ACTION_LOGOUT");
        // Any receiver registered for this action string is told about the logout after session
        // data has already been cleared.
        sendBroadcast(broadcastIntent);		  
		  
		// The current account type is set to 2 before the anonymous login screen starts.
		MetaData.instance().currentAccountType = 2;
		   
		// Restores the theme the application started with, replacing any theme tied to the
		// logged-out account.
		ThemeLoader.loadTheme(ForexTraderApplication.getStartThemeType());

		Intent intent = new Intent(this, AnonymousLoginActivity.class);
    	startActivity(intent);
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
		
		// Identifier is unique per position, e.g. section 0, row 2 gives "cell_0_2", so a cached
		// cell is reused only for the same row.
		final String cellIdentifier = String.format("cell_%d_%d", section, row);
        CustomCell	cell = (CustomCell)table.getTableViewCell(cellIdentifier);
		if (cell == null) {
        	
			cell = new CustomCell(this, cellIdentifier, CustomCell.CustomCellFontType.eCCFontTypeSettings);
		}
		
		if (row == SettingsCells.eSCellRememberMe.ordinal()) {
			
			cell.setType(CustomCell.CustomCellType.eCCLabelWithCheck);
			cell.setText(getString(R.string.login_rememberme));
			// The listener is attached before setChecked. If setChecked changes the state it fires
			// onCheckedChanged, but the comparison there against the stored value turns that call
			// into a no-op.
			cell.checkBox.setTag(SettingsCells.eSCellRememberMe);
			cell.checkBox.setOnCheckedChangeListener(this);
			// Remember-me is stored per account type, so the current type selects which flag is
			// shown.
			cell.checkBox.setChecked(MetaData.instance().mdCredentialsStorage.rememberMe(
					MetaData.instance().mdCredentialsStorage.accountType()));
		}
		else if (row == SettingsCells.eSCellPersonalInfo.ordinal()) {
			
			cell.setType(CustomCell.CustomCellType.eCCLabelWithButton);
			cell.setText(getString(R.string.personal_information));
		}
		else if (row == SettingsCells.eSCellConfirmOrder.ordinal()) {
			
			cell.setType(CustomCell.CustomCellType.eCCLabelWithCheck);
			cell.setText(getString(R.string.confirm_order_prompt));
			cell.checkBox.setTag(SettingsCells.eSCellConfirmOrder);
			cell.checkBox.setOnCheckedChangeListener(this);
			cell.checkBox.setChecked(MetaData.instance().userInfo.confirmOrder);
		}

		return cell;
	}

	@Override
	public View getHeader(int section) {
		
		return null;
	}

	@Override
	public void onTableRowClick(TableViewCell cell) {
	
		// Only the personal-information row reacts to a row click; the checkbox rows act through
		// onCheckedChanged.
		if (cell.row == SettingsCells.eSCellPersonalInfo.ordinal()) {
			
			Intent intent = new Intent(this, PersonalInfoActivity.class);
	    	startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		
		String checkBoxName = null;
		
		CheckBox chBx = (CheckBox) view;
		switch ((SettingsCells)chBx.getTag()) {

		case eSCellRememberMe:
			
			// The value is written and logged only when it differs from storage, which ignores the
			// echo from getView's initial setChecked.
			if (isChecked != MetaData.instance().mdCredentialsStorage.rememberMe(MetaData.instance()
					.mdCredentialsStorage.accountType())) {
				
				MetaData.instance().mdCredentialsStorage.setRememberMe(isChecked, 
						MetaData.instance().mdCredentialsStorage.accountType());
				
				checkBoxName = "RememberMe";
			}
			break;

		case eSCellConfirmOrder:
			
			if (isChecked != MetaData.instance().userInfo.confirmOrder) {
				
				MetaData.instance().userInfo.saveConfirmOrder(isChecked);
				
				checkBoxName = "ConfirmOrderPrompt";
			}
			break;
		default:
		break;
		}
		
		// checkBoxName stays null when nothing changed, so no event is sent; otherwise the label
		// is "On" or "Off".
		if (checkBoxName != null) {
			GoogleAnalyticsUtils.event(checkBoxName, GoogleAnalyticsUtils.TrackerName.APP_TRACKER, 
					getApplicationContext(), isChecked ? "On" : "Off");
		}
	}

	@Override
	public void onSegmentedButton(SegmentedControl segmentedControl) {
		
		// Picking the segment that matches the stored type does nothing. Picking the other one
		// opens LoginActivity with the chosen index. CLEAR_TOP with SINGLE_TOP reuses an existing
		// LoginActivity in the task and removes the activities above it.
		if (segmentedControl.selectedIndex != MetaData.instance().mdCredentialsStorage.accountType()) {
			
			cancelAutoLogOff();
			
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(Constants.extraAccountType, segmentedControl.selectedIndex);					
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    	startActivity(intent);
		}
	}
	
	@Override
	public void updateThemeElements() {
		
		changePasswordBtn.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.gray_button_background));
		
		int resId = ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark);
		settingsLayout.setBackgroundResource(resId);
		settingsScrollLayout.setBackgroundResource(resId);
		scSettingContainer.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.sc_layout_bg));
	}
}
