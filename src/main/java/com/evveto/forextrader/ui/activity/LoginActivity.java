/*
 * Runs the sign-in screen for a practice or a live trading account and, on success, hands off to
 * the account screen. onCreate picks one of three starts from the intent extras: a re-login view
 * locked to one account type, a login that fills in given user details and submits them after a
 * delay, or the normal view with a segmented control for switching types. onLoginClick sends an
 * authentication request, and requestCompleted then chains configuration, trade settings, profile
 * and rates requests, each started when the one before it succeeds. After the last one,
 * credentials are saved, other screens are logged off, and a broadcast receiver counts finished
 * activities before AccountScreenActivity is opened. MetaData is backed up before the attempt and
 * restored on back, on destroy, or when the user cancels.
 */
package com.evveto.forextrader.ui.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.CurrencyPairsManager;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.UserInfo;
import com.evveto.forextrader.requests.AutentificationRequest;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.configuration.GetAccountTradeSettingsRequest;
import com.evveto.forextrader.requests.configuration.GetConfigurationSettingsRequest;
import com.evveto.forextrader.requests.profile.GetProfileRequest;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetMarginBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetOrderBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetPositionBlotterRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.SegmentedControl;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements BaseRequest.RequestListener, View.OnClickListener,
		View.OnFocusChangeListener, TableView.TableViewAdapter,
		SegmentedControl.SegmentedControlAdapter {
	/**
	 * Row indexes of the single table section; eRowsCount must stay one past the last index
	 * because getNumberOfRows returns it.
	 */
	private static final int eRowUserName = 0;
	private static final int eRowPassword = 1;
	private static final int eRowRememberMe = 2;
	private static final int eRowsCount = 3;

	private EditText _etUserName;
	private EditText _etPassword;
	private CheckBox _cbRememberMe;
	private Button _btnLogin;
	private Button _btnOpenFreeAccount;
	private LinearLayout segmentedControlLayout;
	private LinearLayout loginLayout;
	private ScrollView loginScrollView;

	// 0 - practice account, 1 - live account
	private int _accountType;
	/**
	 * Activities still running in this task when logoff starts; each finished-activity broadcast
	 * lowers it by one.
	 */
	private int _numRunning;
	private TextView _tvAccountType;
	private TableView _table = null;
	private SegmentedControl _segmentedControl = null;
	private TextView forgotPassword;

	/**
	 * These two flags let a login that ends while the screen is paused wait: requestCompleted
	 * skips the hand-off when paused, and performOnResume runs it once the screen is back.
	 */
	private boolean _isPaused;
	private boolean _isLoginFinished;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content view is set, so this comes
		// before super.onCreate and the init methods.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		if (killFlag == null) {
			killFlag = new Object();
		}

		Bundle extras = getIntent().getExtras();
		// An account-type extra opens the re-login view locked to that type. A user-info extra
		// starts an automatic practice login. With no extras, the type last stored in the
		// credentials storage is used.
		if (extras != null && extras.containsKey(Constants.extraAccountType)) {
			_accountType = extras.getInt(Constants.extraAccountType);
			initReloginView();
		} else if (extras != null && extras.containsKey(Constants.extraUserInfo)) {
			_accountType = 0;
			initLoginView();
			UserInfo userInfo = (UserInfo) extras.getSerializable(Constants.extraUserInfo);
			loginWithUserInfo(userInfo);
		} else {
			_accountType = MetaData.instance().mdCredentialsStorage.accountType();
			initLoginView();
		}

		_intentFilter = new IntentFilter();
		_intentFilter.addAction("com.package.ACTIVITY_FINISHED");
		GoogleAnalyticsUtils.page("Login", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplication());
		TypefaceManager.typeface(this);

		// Counts down the finished-activity broadcasts set up by finishAllActivities. Once the
		// count reaches zero or below, it unregisters itself, stops the progress screen, opens
		// AccountScreenActivity on top of a cleared stack, and drops the MetaData backup so that
		// onDestroy's restore has nothing to bring back. For example, a task with 3 running
		// activities needs three broadcasts.
		_receiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				_numRunning--;
				if (_numRunning <= 0) {
					unregisterReceiver(_receiver);
					ActivityScreen.instance().activityStop();

					Intent intent2 = new Intent(ForexTraderApplication.context, AccountScreenActivity.class);
					// Close all views on top
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent2);

					MetaData.clearBackup();

					finish();
				}
			}
		};
	}

	/**
	 * Builds the layout for a fixed account type: the shield and the type switcher are hidden, and
	 * the header title names the type.
	 */
	private void initReloginView() {
		setContentView(R.layout.a_login);
		((Shield) findViewById(R.id.shield)).setVisibility(View.GONE);
		((SegmentedControl)findViewById(R.id.segmentedControl)).setVisibility(View.GONE);
		segmentedControlLayout = (LinearLayout) findViewById(R.id.layoutSegment);
		segmentedControlLayout.setVisibility(View.GONE);
		_btnOpenFreeAccount = (Button) findViewById(R.id.btnFreeAccount);
		// The open-account button always shows for practice. For live it shows only when OLS is
		// available and the build-target check returns false.
		_btnOpenFreeAccount.setVisibility((_accountType == 0)
				|| (_accountType == 1 && Utils.isOLSAvailable() && !ForexTraderApplication.isTradeKingTarget()) ? View.VISIBLE : View.GONE);
		if (_accountType == 0) {
			_btnOpenFreeAccount.setText(R.string.login_free_account);
		} else if (_accountType == 1) {
			_btnOpenFreeAccount.setText(R.string.login_account);
		}

		loginScrollView = (ScrollView) findViewById(R.id.loginScrollView);
		loginLayout = (LinearLayout) findViewById(R.id.loginLinearLayout);
		_btnLogin = (Button) findViewById(R.id.btnLogin);
		forgotPassword = (TextView) findViewById(R.id.loginForgotPassword);
		// The forgot-password link is hidden when the language short name is "jp".
		forgotPassword.setVisibility(getString(R.string.language_short_name).equals("jp") ? View.GONE : View.VISIBLE);
		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForexTraderApplication.context, ForgotPasswordActivity.class);
				intent.putExtra("EXTRA_IS_LIVE_TAB", _accountType == 1);
				startActivity(intent);
			}
		});

		_tvAccountType = (TextView) findViewById(R.id.tvSelectedTypeAccount);
		_tvAccountType.setText(getString(_accountType == 1 ? R.string.login_live_account_details
				: R.string.login_practice_account_details));
		
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		header.setTitle(getString(_accountType == 1 ? R.string.live_login : R.string.practice_login));
		
		TableView table = (TableView) findViewById(R.id.table);
		table.setAdapter(this);
		
		// _cbRememberMe is only assigned in getView, so this line needs the table to have built
		// its rows after setAdapter.
		_cbRememberMe.setChecked(false);
	}

	private void initLoginView() {
		setContentView(R.layout.a_login);
		// A stored type of 2 is replaced by the type last picked on the segmented control, and the
		// result is written back to storage.
		_accountType = _accountType == 2 ? MetaData.instance().getSelectedAccountType()
				: _accountType;
		MetaData.instance().mdCredentialsStorage.setAccountType(_accountType);

		segmentedControlLayout = (LinearLayout) findViewById(R.id.layoutSegment);
		loginScrollView = (ScrollView) findViewById(R.id.loginScrollView);
		loginLayout = (LinearLayout) findViewById(R.id.loginLinearLayout);
		_btnLogin = (Button) findViewById(R.id.btnLogin);
		Shield shield = (Shield) findViewById(R.id.shield);
		shield.setUpdatable(false);
		shield.setLeftText("");
		shield.btnInfo.setVisibility(View.GONE);
		forgotPassword = (TextView) findViewById(R.id.loginForgotPassword);
		forgotPassword.setVisibility(getString(R.string.language_short_name).equals("jp") ? View.GONE : View.VISIBLE);
		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForexTraderApplication.context, ForgotPasswordActivity.class);
				intent.putExtra("EXTRA_IS_LIVE_TAB", _accountType == 1);
				startActivity(intent);
			}
		});

		_table = (TableView) findViewById(R.id.table);
		_table.setAdapter(this);

		Resources res = getResources();

		_tvAccountType = (TextView) findViewById(R.id.tvSelectedTypeAccount);
		_tvAccountType.setText(res.getString(R.string.login_practice_account_details));
		_btnOpenFreeAccount = (Button) findViewById(R.id.btnFreeAccount);
		_btnOpenFreeAccount.setVisibility((_accountType == 0)
				|| (_accountType == 1 && Utils.isOLSAvailable() && !ForexTraderApplication.isTradeKingTarget()) ? View.VISIBLE : View.GONE);
		if (_accountType == 0) {
			_btnOpenFreeAccount.setText(R.string.login_free_account);
		} else if (_accountType == 1) {
			_btnOpenFreeAccount.setText(R.string.login_account);
		}

		// Pre-fills the saved user name and password only if remember-me was set for this account
		// type.
		if (MetaData.instance().mdCredentialsStorage.rememberMe(_accountType)) {
			_etUserName.setText(MetaData.instance().mdCredentialsStorage.userName());
			_etPassword.setText(MetaData.instance().mdCredentialsStorage.password());
		}
		 
		 _segmentedControl = (SegmentedControl) findViewById(R.id.segmentedControl);
		 _segmentedControl.setLeftButtonText(getString(R.string.login_practice_account));
		 _segmentedControl.setRightButtonText(getString(R.string.login_live_account));
		 _segmentedControl.setSelected(_accountType);
		 _segmentedControl.setAdapter(this);
		 
		 // Called directly so that the label, checkbox, fields and button match the initial
		 // selection without waiting for a tap.
		 onSegmentedButton(_segmentedControl);

	}

	@Override
	protected void onDestroy() {
		ActivityScreen.instance().activityStop();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered or was already removed by its own onReceive, so that case is ignored.
			unregisterReceiver(_receiver);
		} catch (IllegalArgumentException e) {
		}
		// Brings back the MetaData saved by onLoginClick; a completed hand-off has already cleared
		// that backup.
		MetaData.restore();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_isPaused = true;
		// While no login has finished, the stored type is reset to MetaData's current account
		// type, or to this screen's type when the current one is 2.
		if (!_isLoginFinished) {
			int currentType = MetaData.instance().currentAccountType == 2 ? _accountType
					: MetaData.instance().currentAccountType;
			MetaData.instance().mdCredentialsStorage.setAccountType(currentType);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same extra handling as onCreate, but the view is not rebuilt; only the segmented
		// selection is updated.
		Bundle extras = intent.getExtras();

		if (extras != null && extras.containsKey(Constants.extraAccountType)) {
			_accountType = extras.getInt(Constants.extraAccountType);
		} else if (extras != null && extras.containsKey(Constants.extraUserInfo)) {
			_accountType = 0;
			UserInfo userInfo = (UserInfo) extras.getSerializable(Constants.extraUserInfo);
			loginWithUserInfo(userInfo);
		} else {
			_accountType = MetaData.instance().mdCredentialsStorage.accountType();
		}
		selectAccountType(_accountType);
	}

	@Override
	public void performOnResume() {
		super.performOnResume();
		_isPaused = false;
		if (_isLoginFinished) {
			finishAllActivities();
		}
	}
	
	/**
	 * The parameter shadows the field. Only 0 and 1 are applied, and nothing happens in the
	 * re-login view, where _segmentedControl stays null.
	 */
	public void selectAccountType(int _accountType) {
		if ((_accountType == 1 || _accountType == 0) && _segmentedControl != null) {
			_segmentedControl.setSelected(_accountType);
		}
	}

	/**
	 * Stores the new type, then fills the fields from saved credentials or clears them, and
	 * refreshes the open-account button with the same visibility rule used at setup.
	 */
	private void accountTypeChanged() {
		MetaData.instance().mdCredentialsStorage.setAccountType(_accountType);
		if (MetaData.instance().mdCredentialsStorage.rememberMe(_accountType)) {
			_etUserName.setText(MetaData.instance().mdCredentialsStorage.userName());
			_etPassword.setText(MetaData.instance().mdCredentialsStorage.password());
		} else {
			_etUserName.setText(Constants.cstrEmptyString);
			_etPassword.setText(Constants.cstrEmptyString);
		}
		hideKeyboard();

		_btnOpenFreeAccount.setVisibility((_accountType == 0)
				|| (_accountType == 1 && Utils.isOLSAvailable() && !ForexTraderApplication.isTradeKingTarget()) ? View.VISIBLE : View.GONE);
		if (_accountType == 0) {
			_btnOpenFreeAccount.setText(R.string.login_free_account);
		} else if (_accountType == 1) {
			_btnOpenFreeAccount.setText(R.string.login_account);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			hideKeyboard();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Both fields must be non-empty. The MetaData backup is taken before anything is changed, so
	 * it can be restored if the user leaves before login completes.
	 */
	public void onLoginClick(View v) {
		if (!Utils.isEmptyEditText(_etPassword) && !Utils.isEmptyEditText(_etUserName)) {
			MetaData.backup();
			setMetaDataURLs();

			AutentificationRequest request = new AutentificationRequest(_etUserName.getText().toString(), _etPassword
					.getText().toString(), _accountType);
			ActivityScreen.instance().activityStart(this);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_etPassword.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(_etUserName.getWindowToken(), 0);

			// The authentication type and this listener are what send the result back into
			// requestCompleted to start the chain.
			request.type = BaseRequest.RequestType.eRequestAuthentification;
			request.setListener(this);
			request.performRequest();

			_etPassword.clearFocus();

		} else {
			Utils.showDialogWithButtons(this, getString(R.string.dialog_title),
					getString(R.string.dialog_login_fields_required), getString(R.string.dialog_btn_ok), null, null);
		}
	}

	// Select the rates and profile service URLs for the current account type
	private void setMetaDataURLs() {
		// The rates URL list is replaced on each call, but the profile URLs are appended, so each
		// call adds two more entries.
		ArrayList<String> urls = new ArrayList<String>();
		if (_accountType == 1) {
			urls.add(ClientServerConstants.cstrUrlLiveRatesServicePrimary);
			urls.add(ClientServerConstants.cstrUrlLiveRatesServiceSecondary);
		} else {
			urls.add(ClientServerConstants.cstrUrlDemoRatesServicePrimary);
			urls.add(ClientServerConstants.cstrUrlDemoRatesServiceSecondary);
		}
		MetaData.instance().mdRatsServiceUrls = urls;

		if (_accountType == 0) {
			MetaData.instance().mdProfileServiceURLs.add(ClientServerConstants.cstrUrlDemoProfileServicePrimary);
			MetaData.instance().mdProfileServiceURLs.add(ClientServerConstants.cstrUrlDemoProfileServiceSecondary);
		} else {
			MetaData.instance().mdProfileServiceURLs.add(ClientServerConstants.cstrUrlLiveProfileServicePrimary);
			MetaData.instance().mdProfileServiceURLs.add(ClientServerConstants.cstrUrlLiveProfileServiceSecondary);
		}

	}

	/**
	 * Opens the practice sign-up for type 0 or the live account form for type 1. Both use request
	 * code 0, and onActivityResult ignores the code.
	 */
	public void onFreeAccountClick(View v) {
		if (_accountType == 0) {
			Intent intent = new Intent(ForexTraderApplication.context, CreateFreeAccountActivity.class);
			intent.putExtra(Constants.extraOpenAccountFromLogin, true);
			startActivityForResult(intent, 0);
		} else if (_accountType == 1) {
			GoogleAnalyticsUtils.event("Login Page", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
					getApplicationContext(), "Open A Live Account");
			Intent intent = new Intent(ForexTraderApplication.context, CreateAccountActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Drives the login as a chain keyed by the class of the finished request: authentication, then
	 * configuration, account trade settings, profile, and rates. Any other request object takes
	 * the final branch. If the activity is finishing, only the progress screen is stopped and the
	 * chain ends.
	 */
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		if (isFinishing()) {
			ActivityScreen.instance().activityStop();
		} else if (!success) {
			ActivityScreen.instance().activityStop();
			Utils.showDialogWithButtons(this, getString(R.string.dialog_title), error.getLocalizedMessage(),
					getString(R.string.dialog_btn_ok), null, null);
			return;
		} else if (object instanceof AutentificationRequest) {
			// User data is cleared after authentication succeeds, and the service URLs are set
			// again right after.
			MetaData.instance().clearUserData();
			setMetaDataURLs();
			GetConfigurationSettingsRequest nextRequest = new GetConfigurationSettingsRequest();
			nextRequest.type = BaseRequest.RequestType.eRequestAuthentification;
			nextRequest.setListener(this);
			nextRequest.performRequest();
		} else if (object instanceof GetConfigurationSettingsRequest) {
			GetAccountTradeSettingsRequest nextRequest = new GetAccountTradeSettingsRequest();
			nextRequest.type = BaseRequest.RequestType.eRequestAuthentification;
			nextRequest.setListener(this);
			nextRequest.performRequest();

		} else if (object instanceof GetAccountTradeSettingsRequest) {
			// The position, margin and order blotter requests have no listener, so the chain does
			// not wait for them; only the profile request continues it.
			BaseRequest nextRequest = new GetPositionBlotterRequest();
			nextRequest.performRequest();
			BaseRequest marginRequest = new GetMarginBlotterRequest();
			marginRequest.performRequest();
			BaseRequest orderRequest = new GetOrderBlotterRequest();
			orderRequest.performRequest();

			CurrencyPairsManager instance = CurrencyPairsManager.getInstance();
			instance.updateSubscribedPairs();

			BaseRequest profileRequest = new GetProfileRequest();
			profileRequest.type = BaseRequest.RequestType.eRequestAuthentification;
			profileRequest.setListener(this);
			profileRequest.performRequest();
		} else if (object instanceof GetProfileRequest) {
			// For live accounts, the typed password is kept in the profile data under the
			// live-password key.
			if (_accountType == 1) {
				MetaData.instance().mdProfileData.put(ClientServerConstants.cstrAuthLiveAccountPassword, _etPassword.getText()
						.toString());
			}
			GetRatesBlotterRequest nextRequest = new GetRatesBlotterRequest();
			nextRequest.type = BaseRequest.RequestType.eRequestAuthentification;
			nextRequest.setListener(this);
			nextRequest.performRequest();

		} else {
			// Final step: saves or clears the auto-login credentials according to the checkbox,
			// loads user info, and stops a chat session that is in the chatting state.
			MetaData.instance().mdCredentialsStorage.setAutoLogin(_cbRememberMe.isChecked(),
					_etUserName.getText().toString(), _etPassword.getText().toString(), _accountType);
			MetaData.instance().userInfo.load();
			// Stop a running live chat session
			if (LivePersonChatService.STATE_CHATTING == LivePersonChatService.getInstance().getState()) {
				try {
					LivePersonChatService.getInstance().stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MetaData.instance().currentAccountType = _accountType;
			_isLoginFinished = true;
			// If the screen is paused, the hand-off waits for performOnResume, which sees
			// _isLoginFinished.
			if (!_isPaused) {
				finishAllActivities();
			}
		}
	}

	/**
	 * The receiver is registered before performLogOff so that no finished-activity broadcast is
	 * missed. _numRunning comes from the top running task, and the receiver counts it down.
	 */
	private void finishAllActivities() {
		registerReceiver(_receiver, _intentFilter);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).get(0);
		_numRunning = task.numRunning;
		performLogOff();
	}

	/**
	 * Tapping or focusing the password field clears it, so the user always re-enters it.
	 */
	public void onClick(View v) {
		if (v == _etPassword) {
			((TextView) v).setText(Constants.cstrEmptyString);
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (v == _etPassword) {
				((TextView) v).setText(Constants.cstrEmptyString);
			}
		}
	}

	public void requestFailed(BaseRequest request, Error error) {
		ActivityScreen.instance().activityStop();
		Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection),
				getString(R.string.error_description_no_internet_connection), getString(R.string.dialog_btn_ok), null, null);
	}

	/**
	 * Only the progress screen is stopped; no message is shown.
	 */
	public void badResponseReceived(BaseRequest request) {
		ActivityScreen.instance().activityStop();
	}

	/**
	 * Fills the user name with the email and the password field with firstName, ticks remember-me,
	 * and shows the progress screen. onLoginClick runs 3000 ms later through mLaunchTask.
	 */
	private void loginWithUserInfo(UserInfo userInfo) {
		_etUserName.setText(userInfo.email);
		_etPassword.setText(userInfo.firstName);
		_cbRememberMe.setChecked(true);
		ActivityScreen.instance().activityStart(this);
		final Handler mHandler = new Handler();
		mHandler.postDelayed(mLaunchTask, 3000);
	}
	
	private Runnable mLaunchTask = new Runnable() {
		public void run() {
			onLoginClick(null);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK that carries user info starts the automatic login.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.containsKey(Constants.extraUserInfo)) {
				UserInfo userInfo = (UserInfo) extras.getSerializable(Constants.extraUserInfo);
				loginWithUserInfo(userInfo);
			}
		}
	}

	public int getNumberOfSection() {
		return 1;
	}

	public int getNumberOfRows(int section) {
		return eRowsCount;
	}

	public TableViewCell getView(TableView table, int section, int row) {
		// Cells are reused by an identifier built from section and row; for example, row 1 of
		// section 0 gives "cell_0_1".
		String cellIdentifier = String.format("cell_%d_%d", section, row);
		CustomCell tableViewCell = (CustomCell) table.getTableViewCell(cellIdentifier);
		if (tableViewCell == null) {
			tableViewCell = new CustomCell(this, cellIdentifier, CustomCell.CustomCellFontType.eCCFontTypeDefault);
		}

		switch (row) {
		case eRowUserName: {
			tableViewCell.setType(CustomCell.CustomCellType.eCCLabelWithEditText);
			tableViewCell.setText(getString(R.string.login_username));

			_etUserName = tableViewCell.editText;
			// The visible-password variation stops the keyboard from offering word suggestions for
			// the user name.
			_etUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			_etUserName.setTextColor(getResources().getColor(R.color.solid_black));
			
			if (UICustomizer.shouldCustomizeEditText())	UICustomizer.customizeEditText(_etUserName);
		}
			break;
		case eRowPassword: {
			tableViewCell.setType(CustomCell.CustomCellType.eCCLabelWithEditText);
			tableViewCell.setText(getString(R.string.login_password));
			_etPassword = tableViewCell.editText;
			_etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

			_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			_etPassword.setTextColor(getResources().getColor(R.color.solid_black));
			if (UICustomizer.shouldCustomizeEditText()) {
				UICustomizer.customizeEditText(_etPassword);
			}
			_etPassword.setOnClickListener(this);
			_etPassword.setOnFocusChangeListener(this);
			// Any editor action on the password field submits the login. Returning false lets the
			// default action handling run too.
			_etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					onLoginClick(null);
					return false;

				}
			});
		}
			break;
		case eRowRememberMe: {
			tableViewCell.setType(CustomCell.CustomCellType.eCCLabelWithCheck);
			tableViewCell.setText(getString(R.string.login_rememberme));
			_cbRememberMe = tableViewCell.checkBox;
			break;
		}
		}
		return tableViewCell;
	}

	public View getHeader(int section) {
		return null;
	}

	public void onTableRowClick(TableViewCell cell) {

	}

	/**
	 * Index 0 means practice and any other index means live. The checkbox is set before
	 * accountTypeChanged refills the fields, and the index is stored in MetaData for initLoginView
	 * to read back when the stored type is 2.
	 */
	public void onSegmentedButton(SegmentedControl segmentedControl) {
		Resources res = getResources();

		if (segmentedControl.selectedIndex == 0) {
			_tvAccountType.setText(res.getString(R.string.login_practice_account_details));

			_accountType = 0;
			_cbRememberMe.setChecked(MetaData.instance().mdCredentialsStorage.rememberMe(_accountType));
			accountTypeChanged();
		} else {
			_tvAccountType.setText(res.getString(R.string.login_live_account_details));

			_accountType = 1;
			_cbRememberMe.setChecked(MetaData.instance().mdCredentialsStorage.rememberMe(_accountType));
			accountTypeChanged();
		}
		MetaData.instance().setSelectedAccountType(segmentedControl.selectedIndex);

		_etPassword.clearFocus();
		_etUserName.clearFocus();
	}

	private BroadcastReceiver _receiver;
	private IntentFilter _intentFilter;

	/**
	 * The positive button of the exit dialog clears all MetaData, finishes the activity and stops
	 * the chat service; the negative button does nothing.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				MetaData.instance().clearData();
				finish();
				LivePersonChatService.ensureStopped();
			}

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		return CustomAlertDialog.CABuilder.build(this)
				.setTitle(getString(R.string.dialog_title).toUpperCase())
				.setMessage(R.string.exit_message)
				.configureDoneButton(R.string.dialog_btn_yes, listener).configureCancelButton(R.string.dialog_btn_no, listener)
				.getValidDialog();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back restores the MetaData backup before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MetaData.restore();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void updateThemeElements() {
		_btnLogin.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		_btnOpenFreeAccount.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.green_button_background));
		loginScrollView.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
		loginLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
		segmentedControlLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.sc_layout_bg));
		// The re-login view hides the control but keeps it in the layout; the null check covers
		// layouts without it.
		View controlView = segmentedControlLayout.findViewById(R.id.segmentedControl);
		if (controlView != null) {
			SegmentedControl sc = (SegmentedControl) controlView;
			sc.updateThemeElements();
		}
		int themeColor = getResources().getColor(ApplicationTheme.resThemeFilter(R.color.selectedAccountTextColor));
		forgotPassword.setTextColor(themeColor);
		_tvAccountType.setTextColor(themeColor);
	}
}
