/*
 * Runs the free demo-account sign-up screen: a six-row form rendered through the TableView adapter
 * callbacks, plus disclosure, privacy-policy and live-account links. The chosen country drives
 * most of the form. applyCountry refills the base-currency choices, the disclosure texts, the
 * solicitation checkbox and the phone row, then reloads the table so getView redraws the cells.
 * Submitting checks the first name and email, fills a UserInfo and sends a
 * CreateDemoAccountRequest with this activity as its listener. The request callbacks stop the busy
 * indicator and show success or error dialogs through showDialog, onCreateDialog and
 * onPrepareDialog.
 */
package com.evveto.forextrader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.AdWordsManager;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.GoogleAnalyticsUtils.TrackerName;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.UserInfo;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.CreateDemoAccountRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.CustomCell.CustomCellFontType;
import com.evveto.forextrader.ui.controls.cells.CustomCell.CustomCellType;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog.CABuilder;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog.ContentType;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog.OnCARadioCheckListener;
import com.evveto.forextrader.utils.TypefaceManager;
import com.evveto.forextrader.utils.TypefaceManager.TypefaceCollectionKind;
import com.evveto.forextrader.utils.TypefaceManager.TypefacePropertyListContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the table's adapter, as click listener for the tagged header, button and link views,
 * and as listener for the account-creation request.
 */
public class CreateFreeAccountActivity extends BaseThemeActivity implements TableView.TableViewAdapter, View.OnClickListener, BaseRequest.RequestListener
{
	/**
	 * Row indexes in the single table section; createNewAccount also uses them as child positions
	 * when it reads values back from the table.
	 */
	private static final int eRowCountry = 0;
	private static final int eRowSurname = 1;
	private static final int eRowFirstName = 2;
	private static final int eRowEmail = 3;
	private static final int eRowPhone = 4;
	private static final int eRowBaseCurrency = 5;
	private static final int eRowsCount = 6;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int dialogErrorRequiredField = 0;
	private static final int dialogErrorInvalidEmail = 1;
	private static final int dialogCreateAccountSuccess = 2;
	private static final int dialogErrorCreateAccount = 3;
	private static final int dialogFullDisclosure = 4;
	private static final int dialogPrivatepolicy = 5;

	/**
	 * Tags set on clickable views so the shared onClick can tell which view was pressed.
	 */
	private static final int cancelBtnTag = 100;
	private static final int createBtnTag = 101;
	private static final int fullDisclosureTag = 102;
	private static final int privatePolicyTag = 103;

	/**
	 * Demo balances shown in the success message: 5000000 when the country is JP, 50000 for all
	 * other countries.
	 */
	private static final int eFreeMoneyCountAll = 50000;
	private static final int eFreeMoneyCountJP = 5000000;

	private TableView _table = null;
	private Button _btnCreate = null;
	private TextView _tvShortDisclosure = null;
	private TextView _tvPhoneDisclosure = null;
	private TextView _tvFullDisclosure = null;
	private TextView _tvPrivatePolicy = null;
	private Button _btnOpenLiveAccount = null;
	private TextView _tvReadyForLiveAccount = null;
	private ScrollView registerScroll;
	private LinearLayout registerLayout;
	/**
	 * Shared by the first-name field only; built in onCreate and attached in getView.
	 */
	private InputFilter _filter;
	
	/**
	 * Set from the failed request's error before dialogErrorCreateAccount is shown, and re-read by
	 * onPrepareDialog.
	 */
	private String _errorMsg;
	private ArrayList<String> _currencies = new ArrayList<String>();
	/**
	 * Supported countries as Locales sorted by display name; positions match _sortedCountriesList,
	 * so a dialog index maps straight to a Locale.
	 */
	private ArrayList<Locale> _countries = null;
	private ArrayList<String> _sortedCountriesList = null;
	private UserInfo _usrInfo;
	private boolean _isGermany;
	private CheckBox _checkBox;	
	
	/**
	 * The committed country, which only applyCountry changes. _selectedIndex holds the pending
	 * choice while the country dialog is open.
	 */
	private Locale _selectedCountry;
	/**
	 * The committed currency; it is always one of the entries in _currencies.
	 */
	private String _baseCurrency;
	
	/**
	 * Country groups checked by Utils.isExist to choose currencies, disclosure texts and the demo
	 * balance.
	 */
	private String[] _countriesAU = { "AU", "NZ" };
	private String[] _countriesUS = { "US", };
	private String[] _countriesJP = { "JP", };
	private String[] _countriesDE = { "DE", };
	private String[] _countriesCA = { "CA", };
	
	private boolean _canShowPhoneField;
	
	/**
	 * Pending radio choice in the country dialog. The cancel handler resets it from
	 * _selectedCountry.
	 */
	private int _selectedIndex = 0;
	/**
	 * Pending radio choice in the currency dialog. applyCountry sets it back to 0, and the cancel
	 * handler resets it from _baseCurrency.
	 */
	private int _selectedIndexForCurrency = 0;	
	/**
	 * Gets padding and the success message text, but the dialogs shown here build their own
	 * content.
	 */
	TextView tvDialog = null;	
	/**
	 * ISO country codes offered in the country picker. GB must stay in the list, because it is the
	 * fallback for unsupported device countries.
	 */
	private static String[] _supportedCountries = 
		{ "US", "AL", "DZ", "AD", "AN", "AG" , "AR", "AM", "AW", "AT", "AZ",
		"BS", "BH", "BD", "BB", "BE", "BZ", "BJ", "BM", "BT", "BO", "BA", "BW", "BR", "VG", "BN", "BG", "BF",
		"GG", "KH", "CM", "CA", "CV", "KY", "CL", "CN", "TW", "CO", "CK", "CR","HR", "CY", "CZ",
		"DK", "DJ", "DM", "DO", "EC", "EG", "SV", "EE", "ET", "FO", "FJ", "FI", "FR", "GF",
		"GA", "GM", "GE",  "DE", "GH", "GI", "GR", "GL", "GD", "GP", "GT", "GY", "HN", "HK",
		"HU","IS", "IN", "IM", "ID", "IE", "IL","IT", "IR", "JM", "JP", "JO", "KZ", "KE", "KW", 
		"KG", "LA", "LV", "LS", "LI", "LT", "LU", "ME", "MO", "MK", "MG", "MW", "MY", "MV", "ML", "MT", "MQ", "MR", "MU", 
		"MX", "MD", "MC", "MN", "MA", "MZ", "MM", "NA", "NR", "NP", "NL", "NC", "NI", "NE", "NG", "NO",
		"OM", "PK", "PA", "PG", "PY", "PE", "PH", "PL", "PT", "QA", "RE", "RO", "RS", "RU", "RW", "WS", "SM", "SA", "SN", "SC", "SG", 
		"SK", "SI", "JE", "SB", "ZA", "KR", "ES", "LK", "KN", "LC", "PM", "VC", "SR", "SZ", "SE","CH", "TL", 
		"TJ", "PF", "TZ", "TH", "TG", "TO", "TT", "TN","TR", "UG", "UA", "AE", "GB", "UY", "VU","VA", "VN", "ZM", "ZW",
		"SO", "IC",
	};
	
	/**
	 * Builds the screen. Views are looked up and listeners wired before initDefaults runs, because
	 * applyCountry writes to the table, disclosure views and checkbox.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState)
	{		
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_register);
		
		registerLayout = (LinearLayout) findViewById(R.id.register_layout);
        registerScroll = (ScrollView) findViewById(R.id.register_scroll);
		
		TypefaceManager.typeface(this);
		
		// On API 9 and above, lifts all StrictMode thread checks for the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ThreadPolicy policy = new ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
	
		// Screens typed characters in the first-name field. Returning null keeps the input and
		// returning the empty string drops it.
		_filter = new InputFilter() {
			private String pattern = "[&\'#;=%()<>!?`]\"";

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
					int dstart, int dend)
			{
				CharSequence result = null;
				// For English UI each inserted chunk must wholly match letters or whitespace.
				// Typing "Ann" passes, while "Ann2" or a pasted "O'Neil" is dropped whole.
				if(getString(R.string.language_short_name).equalsIgnoreCase("en")) {
					String expression = "[a-zA-Z\\s]+";
					Pattern p = Pattern.compile(expression);
					Matcher m = p.matcher(source);
					if(!m.matches()) {
						result = Constants.cstrEmptyString;
					}
				}
				else {
					// For other languages the chunk is tested as plain text against the pattern
					// string, not as a regex. A typed "#" occurs in the string and is dropped.
					if(pattern.contains(source))
						result = Constants.cstrEmptyString;
				}
					
				return result;
			}
		};
	
		// Starts from the device locale. For a device locale of en with an unlisted country, the
		// selection becomes en_GB.
		Locale defaultLocale = Locale.getDefault();
		if (!Utils.isExist(_supportedCountries, defaultLocale.getCountry()))
			defaultLocale = new Locale(defaultLocale.getLanguage(), "GB");
				
		_selectedCountry = defaultLocale;		
		
		_table = (TableView) findViewById(R.id.table);		
		_table.setAdapter(this);
		
		_tvShortDisclosure = (TextView) findViewById(R.id.tvShortDisclosure);
		_tvPhoneDisclosure = (TextView) findViewById(R.id.tvPhoneDisclosure);
        TypefacePropertyListContainer propertyList = new TypefacePropertyListContainer(TypefaceCollectionKind.LIGHT_COLLECTION);
        propertyList.addViewContainer(_tvShortDisclosure);
        propertyList.addViewContainer(_tvPhoneDisclosure);
        TypefaceManager.typeface(propertyList);
		
		_tvFullDisclosure = (TextView) findViewById(R.id.tvFullDisclosure);
		_tvFullDisclosure.setTag(fullDisclosureTag);
		_tvFullDisclosure.setOnClickListener(this);

		_tvPrivatePolicy = (TextView) findViewById(R.id.tvPrivacyPolice);
		_tvPrivatePolicy.setTag(privatePolicyTag);
		_tvPrivatePolicy.setOnClickListener(this);
		
		_btnCreate = (Button) findViewById(R.id.btnLogin);
		_btnCreate.setTag(createBtnTag);
		_btnCreate.setOnClickListener(this);
		
		_checkBox = (CheckBox) findViewById(R.id.checkbox_solicite);
		
		_tvReadyForLiveAccount = (TextView) findViewById(R.id.tvReadyForLiveAccount);
		_btnOpenLiveAccount = (Button) findViewById(R.id.open_account_btn);
		// Upper-cases the label taken from the layout.
		_btnOpenLiveAccount.setText(_btnOpenLiveAccount.getText().toString().toUpperCase());
		
		final boolean isLoggedIn = Utils.isLoggedIn();
		
		// The live-account offer appears only when no user is logged in, the online-signup check
		// passes and the build is not the TradeKing target.
		if (!isLoggedIn && Utils.isOLSAvailable() && !ForexTraderApplication.isTradeKingTarget())
		{
			_btnOpenLiveAccount.setVisibility(View.VISIBLE);
			_tvReadyForLiveAccount.setVisibility(View.VISIBLE);
		}
		else
		{
			_btnOpenLiveAccount.setVisibility(View.GONE);
			_tvReadyForLiveAccount.setVisibility(View.GONE);
		}
		
		_btnOpenLiveAccount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Availability is checked again at click time before CreateAccountActivity starts.
				if (Utils.isOLSAvailable())
					startActivity(new Intent(getBaseContext(), CreateAccountActivity.class));
			}
		});		
		
		RateHeader rateHeader = (RateHeader) findViewById(R.id.header);
		rateHeader.setTitle(getResources().getString(R.string.login_register));
		rateHeader.setRightButtonWithTitle(ResourceManager.instance().getString(R.string.dialog_btn_cancel), this);
		// With the Japanese UI language the header's left area is hidden, leaving only the title
		// and the cancel button.
		if(getResources().getString(R.string.language_short_name).equalsIgnoreCase("jp"))
			rateHeader.layoutLeft.setVisibility(View.GONE);
		rateHeader.rightButton.setTag(cancelBtnTag);
		rateHeader.rightButton.setOnClickListener(this);		
		
		tvDialog = new TextView(this);
		tvDialog.setPadding(20, 5, 20, 5);
		tvDialog.setTextSize(16);
		
		Shield shield = (Shield) findViewById(R.id.shield);
		// Turns off updates on the screen's Shield.
		shield.setUpdatable(false);
		
		_canShowPhoneField = true;
		
		// Reset UI elements for applying new theme
		updateThemeElements();
		
		// Runs last because it sorts countries, picks the start index and calls applyCountry,
		// which needs the views found above.
		initDefaults();
	}	
	
    /**
     * Reports a "Signup" page view each time the activity becomes visible.
     */
    @Override
    protected void onStart()
    {
    	super.onStart();
    	GoogleAnalyticsUtils.page("Signup", TrackerName.APP_TRACKER, getApplicationContext());
    }
    
	/**
	 * Builds the sorted country list, finds the start country in it, and applies that country. It
	 * also creates the UserInfo that a submit fills.
	 */
	private void initDefaults()
	{
		_currencies = new ArrayList<String>();
			
		_countries = new ArrayList<Locale>();
		// Every Locale gets the selected country's language, so the language part is the same and
		// Locales are told apart by country code.
		for (int i = 0 ; i <_supportedCountries.length; i++)		
			_countries.add(new Locale(_selectedCountry.getLanguage(), _supportedCountries[i]));
		
		// Sorts by the country name in the device's display language, so the order shown in the
		// picker follows the user's language.
		Collections.sort(_countries, new Comparator<Locale>() {
			@Override
			public int compare(Locale lhs, Locale rhs)
			{
				return lhs.getDisplayCountry().compareTo(rhs.getDisplayCountry());
			}
		});
		
		_sortedCountriesList = new ArrayList<String>();
		for (int i = 0; i < _countries.size(); i++)
		{
			// The selected code is always in the list, either the device country or the GB
			// fallback, so a match is always found.
			if (_countries.get(i).getCountry().equals(_selectedCountry.getCountry()))
				_selectedIndex = i;
			
			_sortedCountriesList.add(_countries.get(i).getDisplayCountry());
		}
		
		// Creates _usrInfo only after the country is applied; createNewAccount relies on it
		// existing.
		applyCountry();
		
		_usrInfo = new UserInfo();	
	}
	
	/**
	 * The form has one section with eRowsCount rows and no section header.
	 */
	@Override
	public int getNumberOfSection()
	{
		return 1;
	}
	
	@Override
	public int getNumberOfRows(int section)
	{
		return eRowsCount;
	}
	
	/**
	 * Fills the cell for one row, reusing the table's cached cell with the same identifier when
	 * there is one. The redraw after reloadData comes through here.
	 */
	@Override
	public TableViewCell getView(TableView table, int section, int row)
	{	
		// An identifier such as "cell_0_3" gives each position its own cell, so a reused cell
		// comes back with its typed text.
		String cellIdentifier = String.format("cell_%d_%d", section, row);
		CustomCell tableViewCell = ((CustomCell) table.getTableViewCell(cellIdentifier));			
		
		// Creates the cell on first use and fills its content below.
		if (tableViewCell == null)
			tableViewCell = new CustomCell(this, cellIdentifier, CustomCellFontType.eCCFontTypeDefault);
		
		switch (row)
		{					
			case eRowCountry:
			{			
				tableViewCell.setType(CustomCellType.eCCLabelWithLabel);
				tableViewCell.setText(getString(R.string.country));
				tableViewCell.setRightText(_selectedCountry.getDisplayCountry());	
				break;
			}
		
			case eRowSurname:
			{
				tableViewCell.setType(CustomCellType.eCCLabelWithEditText);
				// The surname row is shown only for Japan. Elsewhere it is hidden with an empty
				// label, and a hidden cell's value is still read on submit.
				if(_selectedCountry.getCountry().equalsIgnoreCase("JP")) {
					tableViewCell.setText(getString(R.string.surname));									
					tableViewCell.setVisibility(View.VISIBLE);				
					tableViewCell.editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					TypefaceManager.typeface(tableViewCell.editText);
					tableViewCell.editText.setTextColor(getResources().getColor(R.color.solid_black));
					if (UICustomizer.shouldCustomizeEditText()) {
						UICustomizer.customizeEditText(tableViewCell.editText);
					}
				}
				else {
					tableViewCell.setText(Constants.cstrEmptyString);
					tableViewCell.setVisibility(View.GONE);
				}
				
				break;
			}
			
			case eRowFirstName:
			{
				tableViewCell.setType(CustomCellType.eCCLabelWithEditText);
				tableViewCell.setText(getString(R.string.first_name));
				
				// Only the first name gets the character filter.
				tableViewCell.editText.setFilters(new InputFilter[] { _filter });											
				tableViewCell.editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				TypefaceManager.typeface(tableViewCell.editText);
				tableViewCell.editText.setTextColor(getResources().getColor(R.color.solid_black));
				if (UICustomizer.shouldCustomizeEditText())
					UICustomizer.customizeEditText(tableViewCell.editText);				
				
				break;
			}
			
			case eRowEmail:
			{
				tableViewCell.setType(CustomCellType.eCCLabelWithEditText);
				tableViewCell.setText(getString(R.string.email_address));
				tableViewCell.editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				TypefaceManager.typeface(tableViewCell.editText);
				tableViewCell.editText.setTextColor(getResources().getColor(R.color.solid_black));
				if (UICustomizer.shouldCustomizeEditText())
					UICustomizer.customizeEditText(tableViewCell.editText);
				break;
			}
			
			case eRowPhone:
			{
				tableViewCell.setType(CustomCellType.eCCLabelWithLabelWithEditText);
				// Phone row is hidden when the country is JP or the UI language is "jp".
				if (shouldShowPhoneField()) {
					tableViewCell.setVisibility(View.VISIBLE);
					tableViewCell.setText(getString(R.string.info_phone));
					// The dialling-code prefix comes from a string resource named after the
					// country code, for example a resource named GB for en_GB.
					int id = getResources().getIdentifier(_selectedCountry.getCountry(), "string", getPackageName());
					String code = getString(id);
					tableViewCell.setCodeText(code);
	
					tableViewCell.editText.setInputType(InputType.TYPE_CLASS_PHONE);
					tableViewCell.editText.setTextColor(getResources().getColor(R.color.solid_black));
					if (UICustomizer.shouldCustomizeEditText())
						UICustomizer.customizeEditText(tableViewCell.editText);			
					
				} else {
					tableViewCell.setVisibility(View.GONE);
				}
				break;
			}
			
			// Shows the committed currency; the currency dialog changes it.
			case eRowBaseCurrency:
			{				
				tableViewCell.setType(CustomCellType.eCCLabelWithLabel);
				tableViewCell.setText(getString(R.string.base_currency));
				tableViewCell.setRightText(_baseCurrency);				
				break;
			}
			
			default:
			{			
				break;	
			}				
		}
				
		return tableViewCell;
	}	
	
	@Override
	public View getHeader(int section)
	{
		return null;
	}	

	/**
	 * Only the country and base-currency rows respond to taps, each opening a radio dialog that
	 * starts on the current pending index.
	 */
	@Override
	public void onTableRowClick(TableViewCell cell)
	{
		switch (cell.row)
		{			
			case eRowCountry:
			{
				CustomAlertDialog alertDialog = CABuilder.build(this)
						.setTitle(R.string.country)
						.setRadioArray(_sortedCountriesList, _selectedIndex, new OnCARadioCheckListener() {
							
							@Override
							public void onRadioChecked(CompoundButton buttonView, DialogInterface dialog, int which) {
								// Records the choice only as pending; nothing is applied until the
								// done button is pressed.
								_selectedIndex = which;
							}
						})
						.configureDoneButton(R.string.dialog_btn_ok, _selectCountriesListener)
						.configureCancelButton(R.string.dialog_btn_cancel, _selectCountriesListener)
						.getValidDialog();
				
				alertDialog.show();
				break;
			}

			case eRowBaseCurrency:
			{	
				CustomAlertDialog alertDialog = CABuilder.build(this)
						.setTitle(R.string.base_currency)
						.setRadioArray(_currencies, _selectedIndexForCurrency, new OnCARadioCheckListener() {
							
							@Override
							public void onRadioChecked(CompoundButton buttonView, DialogInterface dialog, int which) {
								_selectedIndexForCurrency = which;
							}
						})
						.configureDoneButton(R.string.dialog_btn_ok, _selectCurrencyListener)
						.configureCancelButton(R.string.dialog_btn_cancel, _selectCurrencyListener)
						.getValidDialog();
				
				alertDialog.show();		
				break;
			}

			default:
			{					
				break;
			}
		}
	}
	
	/**
	 * Done applies the pending country. Cancel resets the pending index to the committed country,
	 * so reopening the dialog shows the last applied choice.
	 */
	private DialogInterface.OnClickListener _selectCountriesListener = new DialogInterface.OnClickListener()
	{
		@Override			
		public void onClick(DialogInterface dialog, int which)
		{				
			if (which == Dialog.BUTTON_POSITIVE) {
				applyCountry();
			} else {
				// The lookup finds a match because _selectedCountry was taken from _countries and
				// has the same language and country.
				_selectedIndex = _countries.indexOf(_selectedCountry);				
			}
			
			dialog.dismiss();
		}
	};
	
	/**
	 * Shows the solicitation checkbox only for Germany with a German UI language; in every other
	 * case hides it and forces it checked.
	 */
	protected void setIsGermany(boolean isGermany) {
		// Does nothing unless the flag changes. Since the flag starts false, a first country other
		// than DE leaves the checkbox as the layout sets it.
		if(_isGermany != isGermany) {
			_isGermany = isGermany;
			boolean _isLanguageDE = getString(R.string.language_short_name).equals("de");
			int visible = View.VISIBLE;
			if(!_isGermany || !_isLanguageDE) {
				visible = View.GONE;
				_checkBox.setChecked(true);
			}
			_checkBox.setVisibility(visible);			
		}
	}
	
	/**
	 * The phone disclosure needs a visible phone field, a country outside the JP, US and AU/NZ
	 * groups, and a UI language other than "jp".
	 */
	private boolean shouldShowPhoneDisclosure() {
		return shouldShowPhoneField() && isSelectedCountryOfUKEntity() && !getString(R.string.language_short_name).equalsIgnoreCase("jp");
	}

	private boolean shouldShowPhoneField() {
		return !_selectedCountry.getCountry().equals("JP") && !getString(R.string.language_short_name).equalsIgnoreCase("jp");
	}

	/**
	 * True for every country outside the JP, US and AU/NZ groups, including CA, DE and those in
	 * MetaData.COUNTRIES_CIMA.
	 */
	private boolean isSelectedCountryOfUKEntity() {
		return !Utils.isExist(_countriesJP, _selectedCountry.getCountry())
				&& !Utils.isExist(_countriesUS, _selectedCountry.getCountry())
				&& !Utils.isExist(_countriesAU, _selectedCountry.getCountry());
	}
	
	/**
	 * Commits the pending country index and updates every view that depends on it, then resets the
	 * base currency to the new list's first entry.
	 */
	private void applyCountry() {
		// The country is committed first because the visibility checks below read it.
		_selectedCountry = _countries.get(_selectedIndex);
		setIsGermany(_selectedCountry.getCountry().equals("DE"));
		_tvPhoneDisclosure.setVisibility(shouldShowPhoneDisclosure() ? View.VISIBLE : View.GONE); 

		// First matching group wins, so a code that also sits in MetaData.COUNTRIES_CIMA is
		// handled there before the CA and DE checks. Every branch adds at least one currency.
		_currencies.clear();
		if (Utils.isExist(_countriesAU, _selectedCountry.getCountry()))
		{
			_currencies.add("AUD");
			_currencies.add("NZD");
			_currencies.add("USD");
			_tvShortDisclosure.setText(R.string.registershortdisclosure_au);
		}
		else if (Utils.isExist(_countriesUS, _selectedCountry.getCountry()))
		{
			_currencies.add("USD");
			_tvShortDisclosure.setText(R.string.registershortdisclosure_en);
		}
		else if(Utils.isExist(_countriesJP, _selectedCountry.getCountry()))
		{
			_currencies.add("JPY");
			_currencies.add("USD");			
			_tvShortDisclosure.setText(R.string.registershortdisclosure_jp);
		}
		else if(Utils.isExist(MetaData.COUNTRIES_CIMA, _selectedCountry.getCountry()))
		{
			_currencies.add("USD");
			_tvShortDisclosure.setText(R.string.registershortdisclosure_cn);
		}
		else if (Utils.isExist(_countriesCA, _selectedCountry.getCountry()))
		{
			_currencies.add("CAD");
			_currencies.add("USD");
			_tvShortDisclosure.setText(R.string.registershortdisclosure_ca);
		}
		else if (Utils.isExist(_countriesDE, _selectedCountry.getCountry()))
		{
			_currencies.add("EUR");
			_currencies.add("GBP");
			_currencies.add("USD");
			_tvShortDisclosure.setText(R.string.registershortdisclosure_uk);
		}
		else
		{
			_currencies.add("GBP");
			_currencies.add("EUR");
			_currencies.add("USD");
			_tvShortDisclosure.setText(R.string.registershortdisclosure_uk);
		}
		
		// The TradeKing theme overrides whichever disclosure text the country set.
		if (ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING)
			_tvShortDisclosure.setText(R.string.registershortdisclosure_tradeking);
		
		// Resets to the first currency, so choosing NZ gives AUD and choosing DE gives EUR.
		_selectedIndexForCurrency = 0;
		_baseCurrency = _currencies.get(_selectedIndexForCurrency);
		// Redraws the cells so the country, surname, phone and currency rows reflect the new
		// country.
		_table.reloadData();
	}
	
	/**
	 * Done commits the pending currency and redraws the table. Cancel resets the pending index to
	 * the committed currency.
	 */
	private DialogInterface.OnClickListener _selectCurrencyListener = new DialogInterface.OnClickListener()
	{			
		@Override			
		public void onClick(DialogInterface dialog, int which)
		{		
			if (which == Dialog.BUTTON_POSITIVE)
			{
				_baseCurrency = _currencies.get(_selectedIndexForCurrency);
				_table.reloadData();	
			}
			else
			{
				_selectedIndexForCurrency = _currencies.indexOf(_baseCurrency);						
			}
			
			dialog.dismiss();
		}
	}; 
	
	/**
	 * Reads the form, checks the required fields, fills _usrInfo and sends the demo-account
	 * request. One of the request callbacks ends the busy indicator started here.
	 */
	private void createNewAccount()
	{
		// Cells are read by child position, which assumes the table's children follow the row
		// order.
		String firstName = ((CustomCell) _table.getChildAt(eRowFirstName)).getRightText();
		String email = ((CustomCell) _table.getChildAt(eRowEmail)).getRightText();
		String surname = ((CustomCell) _table.getChildAt(eRowSurname)).getRightText();
		String strBaseCurrency = ((CustomCell) _table.getChildAt(eRowBaseCurrency)).getRightText();
		
		// Solicitation is sent as "true" or "false" only while the checkbox is visible, otherwise
		// as null.
		String bSolicit = null;
		if(_checkBox.getVisibility() == View.VISIBLE)
			bSolicit = Boolean.toString(_checkBox.isChecked());
		
		// Phone code and number stay null when the phone row is hidden.
		String phoneCode = null;
		String phoneSuffix = null;
		if (shouldShowPhoneField()) {
			phoneCode = ((CustomCell) _table.getChildAt(eRowPhone)).getCodeText();
			phoneSuffix = ((CustomCell) _table.getChildAt(eRowPhone)).getRightText();
		}
		
		// Only first name and email are required; surname and phone may be empty.
		if(!firstName.equalsIgnoreCase(Constants.cstrEmptyString) && !email.equalsIgnoreCase(Constants.cstrEmptyString))
		{			
			if(!Utils.isEmailValid(email))
			{
				showDialog(dialogErrorInvalidEmail);				
			}
			else
			{
				// The currency is sent as a pair against USD: JPY becomes "USD/JPY" for Japan, GBP
				// becomes "GBP/USD" elsewhere.
				if (Utils.isExist(_countriesJP, _selectedCountry.getCountry()))
					_usrInfo.baseCurrency = String.format("%s/%s", "USD", strBaseCurrency);
				else
					_usrInfo.baseCurrency = String.format("%s/%s", strBaseCurrency, "USD");
				_usrInfo.countryCode = _selectedCountry.getCountry();
				_usrInfo.email = email;
				_usrInfo.firstName = firstName;
				String lang = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
				_usrInfo.language = lang;
				_usrInfo.lastName = surname;
				// Sent as width and height with an upper-case X, for example "1080X1920".
				_usrInfo.resolution = String.format("%dX%d", getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
				
				CreateDemoAccountRequest request = new CreateDemoAccountRequest(_usrInfo, bSolicit, phoneCode, phoneSuffix);
				request.setListener(this);
				request.performRequest();
				
				// Starts the busy indicator after the request is sent.
				ActivityScreen.instance().activityStart(this);				
			}
		}		
		else
		{
			showDialog(dialogErrorRequiredField);
		}
	}
	
	/**
	 * Routes each click by the view's tag. The checks are separate ifs, but each tagged view
	 * carries one tag, so only one branch runs.
	 */
	@Override
	public void onClick(View v)
	{
		// Cancel records whether the phone field was visible when the user left, then closes the
		// screen.
		if (v.getTag().equals(cancelBtnTag))
		{
			if (shouldShowPhoneField())
				GoogleAnalyticsUtils.event("Signup", TrackerName.APP_TRACKER, getApplicationContext(), "PhoneNumberTest", "PhoneNumberVisibleAndAbandoned");
			else
				GoogleAnalyticsUtils.event("Signup", TrackerName.APP_TRACKER, getApplicationContext(), "PhoneNumberTest", "PhoneNumberNotVisibleAndAbandoned");
		
			finish();
		}
		
		// Hides the soft keyboard before validating, so error dialogs are not covered.
		if (v.getTag().equals(createBtnTag))
		{
	 	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	 	    
	 	    if (getCurrentFocus() != null)
	 	    	 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			
			createNewAccount();
		}
		
		if (v.getTag().equals(fullDisclosureTag))
		{
			showDialog(dialogFullDisclosure);
		}
		
		if (v.getTag().equals(privatePolicyTag))
		{
			showDialog(dialogPrivatepolicy);
		}		
	}
	
	/**
	 * Builds each dialog once per id. Later showDialog calls reuse it, so only content updated in
	 * onPrepareDialog changes between showings.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
			case dialogErrorRequiredField:
			{
				dialog = CABuilder.build(this)
                         .setTitle(R.string.dialog_title)
                         .setMessage(R.string.error_required_email_firstname)
                         .configureCancelButton(R.string.dialog_btn_ok)
                         .getValidDialog();                         
				break;
			}			

			case dialogErrorInvalidEmail:
			{
				dialog = CABuilder.build(this)
                         .setTitle(R.string.dialog_title)
                         .setMessage(R.string.error_invalid_email)
                         .configureCancelButton(R.string.dialog_btn_ok)
                         .getValidDialog();
				break;
			}
			
			case dialogCreateAccountSuccess:
			{
				dialog = CABuilder.build(this)
                        .setTitle(R.string.dialog_title)
                        .setMessage(String.format(TargetResourceGetter.getResourceString("success_create_demo_account", ForexTraderApplication.context), 
                                _currencies.get(_selectedIndexForCurrency),
                                getMoneyCountString(),  
                                _usrInfo.email,
                                _usrInfo.firstName), ContentType.TEXT_VIEW_SUCCESS)
                        .configureDoneButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {			
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                
                                // If the screen was opened from login with the flag set to true,
                                // it returns the new user info as its result. Otherwise it starts
                                // LoginActivity with that info.
                                Bundle extras = getIntent().getExtras();
                                if (extras != null && extras.containsKey(Constants.extraOpenAccountFromLogin) && extras.getBoolean(Constants.extraOpenAccountFromLogin))
                                {
                                    Intent intentData = new Intent();
                                    intentData.putExtra(Constants.extraUserInfo, _usrInfo);
    
                                    setResult(RESULT_OK, intentData);
                                    finish();
                                }
                                else
                                {
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.putExtra(Constants.extraUserInfo, _usrInfo);
                                    startActivity(intent);
                                    
                                    finish();
                                }
                            }
                        })
                        .getValidDialog();
				
				break;
			}
			
			case dialogErrorCreateAccount:
			{
				dialog = CABuilder.build(this)
                        .setTitle(R.string.dialog_title)
                        .setMessage(_errorMsg)
                        .configureCancelButton(R.string.dialog_btn_ok)                         
                        .getValidDialog();				
				break;
			}
			
			case dialogFullDisclosure:
			{		
				// If the asset cannot be opened the dialog shows empty content. The file name uses
				// the language resource, for example "full_disclosure_en.htm".
				String text = Constants.cstrEmptyString;		
				try {
					InputStream instream = getAssets().open(String.format("full_disclosure_%s.htm", getResources().getString(R.string.language_short_name)));
					text = Utils.loadFromFile(instream);											
				} catch (IOException e) {}
				
				dialog = CABuilder.build(this)
                                .setTitle(getString(R.string.full_disclosure).toUpperCase())
                                .setMessage(text, ContentType.WEB_VIEW)
                                .configureCancelButton(R.string.dialog_btn_ok)
                                .getValidDialog();                
				break;
			}
			
			case dialogPrivatepolicy:
			{
				String text = Constants.cstrEmptyString;		
				try {
					InputStream instream = getAssets().open(String.format("privacy_policy_%s.htm", getResources().getString(R.string.language_short_name)));
					text = Utils.loadFromFile(instream);											
				} catch (IOException e) {}
				
				dialog = CABuilder.build(this)
                             .setTitle(getString(R.string.privacy_police).toUpperCase())
                             .setMessage(text, ContentType.WEB_VIEW)
                             .configureCancelButton(R.string.dialog_btn_ok)                         
                             .getValidDialog();
				
				break;				
			}	
			
			default:
			{
				break;
			}
		}
	
		return dialog;		
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		// The error dialog is cached after its first showing, so its message is refreshed here
		// from the latest _errorMsg.
		switch (id)
		{
			case dialogErrorCreateAccount:
			{
				((CustomAlertDialog) dialog).updateMessageIfCan(_errorMsg);				
				break;
			}
			
			default:
			{
				break;
			}
		}		
	}
	
	/**
	 * Handles the server's answer. Success shows the demo-account details and reports analytics;
	 * failure shows the error message from the server.
	 */
	@Override
	public void requestCompleted(BaseRequest request, Boolean success, Error error)
	{
		ActivityScreen.instance().activityStop();
		
		if (success)
		{
			// The request's newPassword value replaces the stored first name when it is not empty;
			// the success dialog shows _usrInfo.firstName.
			String firstName = ((CreateDemoAccountRequest)request).newPassword;
			if (!firstName.equalsIgnoreCase(Constants.cstrEmptyString))
				_usrInfo.firstName = firstName;
			
			// Same balance rule as getMoneyCountString: 5000000 for JP, 50000 for any other
			// country.
			int moneyCount = eFreeMoneyCountAll;
			if(Utils.isExist(_countriesJP, _selectedCountry.getCountry()))
				moneyCount = eFreeMoneyCountJP;
			
			tvDialog.setText(String.format(TargetResourceGetter.getResourceString("success_create_demo_account", ForexTraderApplication.context), 
					_currencies.get(_selectedIndexForCurrency),
					Utils.formatCurrencyValue(moneyCount),  
					_usrInfo.email,
					_usrInfo.firstName));

			showDialog(dialogCreateAccountSuccess);
			
			GoogleAnalyticsUtils.page("SignupCompleteOK", TrackerName.APP_TRACKER, getApplicationContext());			
			AdWordsManager.report(getApplicationContext());
			
			// Records whether a phone number was offered and, if so, whether one was entered,
			// trimming blanks before the check.
			if (shouldShowPhoneField()) {
				String phone = ((CustomCell) _table.getChildAt(eRowPhone)).getRightText();
				if (phone != null && phone.trim().length() != 0) {
					GoogleAnalyticsUtils.event("Signup", TrackerName.APP_TRACKER, getApplicationContext(),
							"PhoneNumberTest", "PhoneNumberVisibleAndReceived");
				} else {
					GoogleAnalyticsUtils.event("Signup", TrackerName.APP_TRACKER, getApplicationContext(),
							"PhoneNumberTest", "PhoneNumberVisibleAndNotReceived");
				}
			} else {
				GoogleAnalyticsUtils.event("Signup", TrackerName.APP_TRACKER, getApplicationContext(), "PhoneNumberTest",
						"PhoneNumberNotVisibleAndNotReceived");
			}
		}			
		else
		{
			GoogleAnalyticsUtils.page("SignupCompleteDuplicate", TrackerName.APP_TRACKER, getApplicationContext());
			_errorMsg = error.getLocalizedMessage();
			showDialog(dialogErrorCreateAccount);
		}		
	}	
	
	/**
	 * Transport failure: stops the indicator and shows the no-connection dialog with a single OK
	 * button.
	 */
	@Override
	public void requestFailed(BaseRequest request, Error error) 
	{   	    	
    	ActivityScreen.instance().activityStop(); 
    	Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection), 
    			getString(R.string.error_description_no_internet_connection), getString(R.string.dialog_btn_ok), null, null); 	
	}
	
	/**
	 * A bad response only stops the busy indicator and shows nothing to the user.
	 */
	@Override
	public void badResponseReceived(BaseRequest request)
	{
		ActivityScreen.instance().activityStop();
	}
	
	/**
	 * Formats the demo balance for the success dialog, for example 5000000 for Japan.
	 */
	private String getMoneyCountString()
	{
		int i = eFreeMoneyCountAll;
		if (Utils.isExist(_countriesJP, _selectedCountry.getCountry()))
			i = eFreeMoneyCountJP;
		
		return Utils.formatCurrencyValue(i);
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void updateThemeElements()
    {
        // Each background goes through resThemeFilter, so the drawable matches the active theme.
        registerLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
        registerScroll.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
        _btnCreate.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
        _btnOpenLiveAccount.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.green_button_background));
    }
}
