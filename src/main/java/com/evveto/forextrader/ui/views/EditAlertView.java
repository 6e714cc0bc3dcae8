/*
 * A form for creating or editing a rate alert, with a pair spinner, a criteria spinner, a rate
 * picker and an expiry segment. init inflates the layout, fills the pair spinner with alias names
 * in subscribed-pairs order, wires both spinners to one shared selection listener, and seeds the
 * picker through initPair(0) and updateContent. setAlert loads an existing alert into the
 * controls, or resets them for a new one. _counter is shared by init, setAlert and the listener:
 * it counts spinner callbacks caused by code, and each such callback is absorbed instead of
 * replacing the picker rate with a computed default. The getters read the chosen values back for
 * submission.
 */
package com.evveto.forextrader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.CurrencyPairsManager;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.NumberPicker;
import com.evveto.forextrader.ui.controls.SegmentedControl;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class EditAlertView extends BaseThemeLinearLayout
{
	private Context _context = null;
	private CustomSpiner spinnerType = null;
	private CustomSpiner spinnerPeriod = null;
	private String _selectedPair = null;
	private int _selectedRateType = 0;
	/**
	 * These values are stored as the spinners' tags, and the listener compares against them to
	 * tell which spinner fired.
	 */
	public static int kSpinnerPair = 0;
	public static int kSpinnerRate = 1;
	private ArrayList<String> _pairs;
	/**
	 * Static so the static PickerFormatter can read it, which means every instance shares it and
	 * the latest initPair call sets it for all of them.
	 */
	private static int _decimals = 0;
	
	/**
	 * Position 0 of the criteria spinner means at/above; calculateRate and getCriteria both
	 * compare _selectedRateType against it.
	 */
	private static int kAtAbove = 0;
	private NumberPicker _pickerRate = null;
	private SegmentedControl _segment = null;
	
	private TextView tvWhenThe;
	private TextView tvRateIs;
	private TextView tvAtLevel;
	private LinearLayout addAlertLayout;

	public Button btnSubmit = null;
	public Button btnCancel = null;
	/** number of pending spinner selection callbacks that must not refresh the content */
	private int _counter = 0;
	/**
	 * Stays true until the first setAlert call finishes; during that first call the counter keeps
	 * the value init gave it and is not incremented.
	 */
	private boolean _isFirstStart = true;
	public boolean isAddMode = true;
	
	public enum ButtonTypes
	{
		eBtnSumbmitAlert,
		eBtnCancel
	};
	
	/**
	 * Null means add mode; getAlertID reads from it, so it is only usable after setAlert with a
	 * non-null alert.
	 */
	Hashtable<String, String> _alert = null;
	
	public EditAlertView(Context context) {
		super(context);
		_context = context;
		init();
	}
	
	public EditAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}
	
	public void setSelectedPair(String pair){
		// Unlike the listener path, this applies initPair and updateContent at once rather than
		// waiting for the spinner callback.
		Integer position = CurrencyPairsManager.getInstance().getPairIndexByName(pair);
		spinnerType.setSelection(position);
		initPair(position);
		updateContent();
	}
	
	public void setAlert(Hashtable<String, String> alert){
		if(!_isFirstStart){
			// On later calls, discard any pending count so only the selection changes made in this
			// call are suppressed.
			_counter = 0;
		}
		
		_alert = alert;
		if(_alert != null){
			String product = _alert.get(ClientServerConstants.cstrMdCurrencyPair);
			String aliasName = MetaData.instance().mdAliasMap.get(product);
			// A spinner only calls back when its position actually changes, so the count grows
			// only in that case.
			if(_pairs.indexOf(aliasName) != spinnerType.getSelectedItemPosition()){
				if(!_isFirstStart)
					_counter++;
			}
			spinnerType.setSelection(_pairs.indexOf(aliasName));
			// The criteria is compared case-insensitively, and any value other than at/above maps
			// to position 1.
			int ratePosition = _alert.get(ClientServerConstants.cstrMdCriteria).equalsIgnoreCase(ClientServerConstants.cstrMdAtAbove) ? 0 : 1;
			if(spinnerPeriod.getSelectedItemPosition() != ratePosition && !_isFirstStart){
				_counter++;
			}
			
			if(_alert.get(ClientServerConstants.cstrMdCriteria).equalsIgnoreCase(ClientServerConstants.cstrMdAtAbove)){
				spinnerPeriod.setSelection(0);
			}else{
				spinnerPeriod.setSelection(1);
			}
		
			// The stored fill rate is placed in the picker directly; because the spinner callbacks
			// above are counted, the listener will not overwrite it with a default rate.
			_pickerRate.setCurrent(Double.parseDouble(_alert.get(ClientServerConstants.cstrMdFillRate)));
			// Good-till-cancelled maps to segment 0 and any other expiry to 1, the same mapping
			// getExpiry uses in reverse.
			if(_alert.get(ClientServerConstants.cstrMdExpiry).equalsIgnoreCase(ClientServerConstants.cstrMdGood_Till_Cancelled)){
				_segment.setSelected(0);
			}else{
				_segment.setSelected(1);
			}
			isAddMode = false;
		}else{
			// In add mode the controls go back to their first entries, and the default rate is
			// computed at once instead of through the listener.
			isAddMode = true;
			spinnerPeriod.setSelection(0);
			spinnerType.setSelection(0);
			_segment.setSelected(0);
			initPair(0);
			updateContent();
		}
		
		_isFirstStart = false;
	}

	/** inner initialization function */
	private void init() {
		// One count for each spinner's initial selection callback, so those callbacks do not
		// repeat the updateContent that ends this method.
		_counter = 2;
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.v_add_alert, this);
		TypefaceManager.typeface(this);
		
		tvWhenThe = (TextView) findViewById(R.id.tv_when_the);
		tvRateIs = (TextView) findViewById(R.id.tv_rate_is);
		tvAtLevel = (TextView) findViewById(R.id.tv_at);
		addAlertLayout = (LinearLayout) findViewById(R.id.add_alert_layout);
		
		btnSubmit = (Button)findViewById(R.id.btnSubmitAlert);
		btnSubmit.setText(ResourceManager.instance().getString(R.string.submit_alert).toUpperCase());

		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setText(ResourceManager.instance().getString(R.string.dialog_btn_cancel).toUpperCase());

		btnSubmit.setTag(ButtonTypes.eBtnSumbmitAlert);
		btnCancel.setTag(ButtonTypes.eBtnCancel);
		
		//type
		spinnerType = (CustomSpiner) findViewById(R.id.spinnerPair);
		// Spinner position i matches subscribed pair i, which is the index initPair reads.
		_pairs = new ArrayList<String>();
		for(Hashtable<String, String> pair : CurrencyPairsManager.getInstance().getSubscribedPairs()){
			String product = pair.get(ClientServerConstants.cstrMdProduct);
			_pairs.add(MetaData.instance().mdAliasMap.get(product));
		}
		ArrayAdapter<String> adapter = new CustomSpiner.SpinnerArrayAdapter(_context, CustomSpiner.SpinnerArrayAdapter.SpinnerItemStyle.BORDERED, _pairs);
		spinnerType.setAdapter(adapter);
		spinnerType.setTag(kSpinnerPair);
		spinnerType.setOnItemSelectedListener(_listener);
		
		//period
		spinnerPeriod = (CustomSpiner) findViewById(R.id.spinnerRate);
		ArrayAdapter<String> adapter1 = new CustomSpiner.SpinnerArrayAdapter( _context, CustomSpiner.SpinnerArrayAdapter.SpinnerItemStyle.BORDERED,
			ResourceManager.instance().getStringArray(R.array.rate_is));
		spinnerPeriod.setAdapter(adapter1);
		spinnerPeriod.setTag(kSpinnerRate);
		spinnerPeriod.setOnItemSelectedListener(_listener);
		
		_segment = (SegmentedControl) findViewById(R.id.segmentedControl);
		_segment.setLeftButtonText(_context.getString(R.string.order_good_till_cancelled));
		_segment.setRightButtonText(_context.getString(R.string.order_end_of_day));
		
		_pickerRate = (NumberPicker) findViewById(R.id.npRate);
		_pickerRate.setOnChangeListener(pickerListener);
		
		// The picker accepts rates from 0 to 50000.
		_pickerRate.setRange(0., 50000.);
		TypefaceManager.typeface(_pickerRate, TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION);
		// This must run before updateContent so that _selectedPair and _decimals are set when the
		// default rate is computed.
		initPair(0);
		
		updateThemeElements();
		updateContent();
	}
	
	private AdapterView.OnItemSelectedListener _listener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			
			// The tags were set as int values, and this parses them back through their string
			// form.
			int spinnerId = Integer.parseInt(parent.getTag().toString());
			if(spinnerId == kSpinnerPair){
				initPair(pos);
			}else if(spinnerId == kSpinnerRate){
				_selectedRateType = pos;
			}
			// The pair and criteria state above is updated on every callback; the counter only
			// decides whether the picker is reset to a default rate.
			if(_counter > 0){
				_counter--;
			}else{
				updateContent();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * init state after change spinner state;
	 * @param id id of selected spinner item
	 */
	public void initPair(int id){
		// The id is an index into the subscribed pairs and must be in range. The product code and
		// its decimal count set here drive calculateRate and the picker formatting.
		_selectedPair = CurrencyPairsManager.getInstance().getSubscribedPairs().get(id).get(ClientServerConstants.cstrMdProduct);
		_decimals = ForexCalculation.decimalsForPair(_selectedPair);
	}
	
	/**
	 * update content after change spinner state
	 */
	public void updateContent(){
		double rate = calculateRate();
		_pickerRate.setFormatter(new PickerFormatter());
	    _pickerRate.setCurrent(rate);
	    // The step is one unit in the last decimal place; for example, 5 decimals give 1/10^5 =
	    // 0.00001.
	    _pickerRate.setStep(1.0/Math.pow(10, _decimals));
	    
	    Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put(Constants.cstrFilterParamsDecimals, _decimals);
	    // The input filter is given the same decimal count, so typed input matches the step
	    // precision.
	    _pickerRate.setInputFilter(NumberPicker.PickerInputFilter.ePIFRates, params);
	}
	
	/**
	 * calculate the default rate, 30 pips above or below the current offer
	 * @return rate
	 */
	private double calculateRate(){
		Hashtable<String, String> currentRate = MetaData.instance().mdTradingData.getRateByPair(_selectedPair);
		Hashtable<String, String> settings = MetaData.instance().mdConfigurationData.tradeSettingsForPair(_selectedPair);

		// For example, with an offer of 1.20000 and a pip value of 0.0001, 30 pips is 0.0030,
		// giving 1.20300 for at/above and 1.19700 for at/below.
		int direction = _selectedRateType == kAtAbove ? 1 : -1;
		// The offer side is the base for both directions.
		double rate = Double.parseDouble(currentRate.get(ClientServerConstants.cstrMdOFFER));
		double pips = 30 * ForexCalculation.getPipValue(settings);
		rate = rate + direction* pips;
		return rate;
	}
	
	/**
	 * listener for update rate value after changed in picker
	 */
	NumberPicker.OnChangedListener pickerListener = new NumberPicker.OnChangedListener() {	
		@Override
		public void onChanged(NumberPicker picker, double mPrevious, double mCurrent) {
		}
	};
	
	public double getRate(){
		return _pickerRate.getCurrentFromEditTex();
	}
	
	/**
	 * helper class to format the display of a rate value
	 */
	private static class PickerFormatter implements NumberPicker.Formatter {
		@Override
		public String toString(double mCurrent, int mFractDigits) {
			// Formats with the shared static _decimals and ignores the mFractDigits argument.
			return Utils.formatCurrencyValueWithFractionalDigits(mCurrent, _decimals);
		}
    }
	
	public String getExpiry(){
		// Segment 0 maps to good-till-cancelled and any other index to end of day.
		return _segment.selectedIndex == 0 ? ClientServerConstants.cstrMdGood_Till_Cancelled : ClientServerConstants.cstrMdEnd_Of_Day;
	}
	
	public String getCriteria(){
		// Compares against the stored spinner position, so position 0 maps to at/above and
		// anything else to at/below.
		return _selectedRateType == kAtAbove ? ClientServerConstants.cstrMdAtAbove : ClientServerConstants.cstrMdAtBelow;
	}
	
	public String getPair(){
		return _selectedPair;
	}
	
	public String getAlertID(){
		return _alert.get(ClientServerConstants.cstrMdAlertID);
	}

	/**
	 * method which sets the necessary styles for the screen elements
	 */
	@Override
	public void updateThemeElements() 
	{
		// Every resource id passes through the theme filter, so the colours and backgrounds follow
		// the active theme.
		int alertTextColor = getResources().getColor(ApplicationTheme.resThemeFilter(R.color.create_alert_text_color));
		tvAtLevel.setTextColor(alertTextColor);
		tvRateIs.setTextColor(alertTextColor);
		tvWhenThe.setTextColor(alertTextColor);
		addAlertLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
		btnSubmit.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		ApplicationTheme.setLightGrayButtonStyle(btnCancel, getContext());
	}
}
