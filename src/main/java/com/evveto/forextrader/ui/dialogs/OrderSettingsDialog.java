/*
 * Edits one sub-order of a trading order: its buy or sell side, its quantity, and either its rate
 * or, for a trailing stop, its trailing distance in pips. The constructor copies the order and the
 * selected sub-order's parameters, and works out the rate decimals and the ASSP mode. onCreate
 * looks up the views and attaches listeners, then initDefault lays out the quantity and rate
 * pickers and loads their starting values. Switching side recalculates the rate through
 * updateParams. OK or Cancel reports to the caller's listener before the dialog closes, and the
 * caller reads the edited copy through getOrder().
 */
package com.evveto.forextrader.ui.dialogs;

import static com.evveto.forextrader.general.ClientServerConstants.cstrMdBuy;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdBuySell;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdContract;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdMaxTradeLots;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdProduct;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdRate;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdSell;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdTradeSize;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdTrailingPoints;
import static com.evveto.forextrader.utils.TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.MultiNumberPicker;
import com.evveto.forextrader.ui.controls.NumberPicker;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;
import java.util.Locale;

public class OrderSettingsDialog extends BaseThemeDialog implements View.OnClickListener {

    final static int  kTypeComponent = 0;
    final static int  kQuantity = 1;
    final static int  kRate = 2;

    LinearLayout llContainer;
    ScrollView rootLayer;
    NumberPicker   npRate;
    RadioGroup group;
    TextView   tvRate, tvQuantity;

    boolean    _asspMode = false;
    MdOrder _order;
    int        _selectedSubOrder;
    private     Hashtable<String,String> _orderParams; // copy of the selected sub-order params of _order
    private     Button     btOk, btCancel;


    /*
     *
     * this dialog controls disappearance itself. Please don't assume that it will be closed "at once" as you call "show()"
     *
     */


    DialogInterface.OnClickListener _listener;


    /**
     * The side the user has chosen, cstrMdBuy or cstrMdSell. It is set by initDefault and the
     * radio listener, and getOrder() writes it back into the order.
     */
    private String     _type;

    private Context _context;

    Hashtable<String, String> _currentRate;


    /**
     * Static so that the static RatePickerFormatter can read it. Every constructor overwrites it,
     * so it holds the value of the most recently constructed dialog. It is 0 for trailing stops,
     * whose picker shows whole pips.
     */
    static int _decimals;
    // ranges
    private static final double kMaxValue = 50000;
    //
    double     _rateValue;
    /**
     * getOrder() writes this field to the order as the contract size, whereas the rate is read
     * straight from npRate.
     */
    double     _quantityValue; // this is 'contract size'


    // The constructor receives only data related to selected order
    public OrderSettingsDialog(Context from, DialogInterface.OnClickListener listener, MdOrder order, int selectedSubOrder) {
        super(from);
        _context = from;
        // Works on a copy made by MdOrder's copy constructor. updateParams and getOrder change
        // this copy's sub-order parameters, and getOrder returns it.
        _order = new MdOrder(order);
        _orderParams = new Hashtable<String, String> (_order.subOrdersParams.get(selectedSubOrder));
        if (_order.orderType != MdOrder.OrderTypes.eTrailingStop)
            _decimals = ForexCalculation.decimalsForPair(_orderParams.get(cstrMdProduct));
        else
            _decimals = 0;


        _selectedSubOrder = selectedSubOrder;
        _listener = listener;

        _currentRate = MetaData.instance().mdTradingData.getRateByPair(_orderParams.get(cstrMdProduct));

        // ASSP mode follows the first sub-order's flag. initDefault instead checks the selected
        // sub-order's own flag when it decides whether to lock the quantity.
        _asspMode = Boolean.parseBoolean(_order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdASSP));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_order_settings);
        rootLayer = (ScrollView) findViewById(R.id.d_order_settings_root_layout);
        TypefaceManager.typeface(rootLayer);

        llContainer = (LinearLayout) this.findViewById(R.id.llContainer);
        this.npRate = (NumberPicker) this.findViewById(R.id.npRate);
        TypefaceManager.typeface(this.npRate, REGULAR_COLLECTION);
        this.group = (RadioGroup) findViewById(R.id.radio_group);
        tvRate = (TextView)findViewById(R.id.tvRate);
        tvQuantity = (TextView)findViewById(R.id.tvQuantity);

        // A trailing stop edits a distance in pips rather than a price, so the rate label is
        // replaced.
        if (_order.orderType == MdOrder.OrderTypes.eTrailingStop )
            tvRate.setText(ResourceManager.instance().getString(R.string.order_pips));

        // In ASSP mode the side cannot be changed, so the buy/sell choice is hidden.
        group.setVisibility(_asspMode ? View.GONE : View.VISIBLE);



// Only npRate gets this listener here. Its else branch would route any other NumberPicker's value
// into the quantity.
NumberPicker.OnChangedListener pickerListener = new NumberPicker.OnChangedListener() {
    public void onChanged(NumberPicker picker, double mPrevious, double mCurrent) {
        if(picker == OrderSettingsDialog.this.npRate)
            _rateValue = mCurrent;
        else
            _quantityValue = mCurrent;
    }
};

npRate.setOnChangeListener(pickerListener);

// Registered before initDefault, so the group.check() call there fires this listener too. Because
// that check matches the stored side, no recalculation happens on start-up.
group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        {
            if (checkedId == R.id.radio_buy) {
                _type = ClientServerConstants.cstrMdBuy;
                // Recalculates only when the chosen side differs from the side stored in the
                // order's sub-order. updateParams stores the new side, so switching back
                // recalculates again.
                if (!ClientServerConstants.cstrMdBuy.equalsIgnoreCase(_order.subOrdersParams
                        .get(_selectedSubOrder).get(ClientServerConstants.cstrMdBuySell)))
                {
                    updateParams();
                }
            }
            else {
                _type = ClientServerConstants.cstrMdSell;
                if (!ClientServerConstants.cstrMdSell.equalsIgnoreCase(_order.subOrdersParams
                        .get(_selectedSubOrder).get(ClientServerConstants.cstrMdBuySell)))
                {

                    updateParams();
                }
            }
        }
    }
});

        btOk = (Button)findViewById(R.id.btnDialogOk);
        btOk.setOnClickListener(this);
        btCancel = (Button)findViewById(R.id.btnDialogCancel);
        btCancel.setOnClickListener(this);
        // Runs last because it needs every view above looked up and the radio listener already
        // attached.
        initDefault();
    }

    // called when user switches between buy and sell
    private void updateParams() {
        // re-calculate the rate for the new side and present it onscreen
        if (_order.orderType != MdOrder.OrderTypes.eTrailingStop) {
            // The new side is written into the order first, because calculateRateForOrder receives
            // the order and the sub-order index rather than _type.
            _order.subOrdersParams.get(_selectedSubOrder).put(cstrMdBuySell, _type);
            // Trailing Stop order has no related params: Rate or isBuy
            double value = ForexCalculation.calculateRateForOrder(_order, _selectedSubOrder);
            _rateValue = value;
            this.npRate.setCurrent( value );
        }
    }

    private void initDefault() {
        // working with forex type product
        final String pair = _orderParams.get(cstrMdProduct);
        Hashtable<String, String> tradeSettings = MetaData.instance().mdConfigurationData.tradeSettingsForPair(pair);
        // The quantity pickers below use tradeSize as their step or multiplier and tradeSize *
        // maxTrade as their ceiling. For example, 1000 and 50 give a ceiling of 50000.
        final float tradeSize = Float.parseFloat(tradeSettings.get(cstrMdTradeSize));
        final float maxTrade = Float.parseFloat(tradeSettings.get(cstrMdMaxTradeLots));
        float quantityPickerCurValue;
        boolean quantityPickerEnable = true;

        final boolean isASSP = Boolean.parseBoolean(_orderParams.get(ClientServerConstants.cstrMdASSP));
        // For an ASSP sub-order the quantity is the open position's contract size as a positive
        // number, so -20000 shows as 20000, and the picker is locked.
        if(isASSP) {
            Hashtable<String, String> positions = MetaData.instance().mdTradingData.getPositionByPair(pair);
            quantityPickerCurValue = Math.abs( Float.parseFloat(positions.get(cstrMdContract)) );
            quantityPickerEnable = false;
        }else{
            // Otherwise the sub-order's own contract size is shown as a positive number. When the
            // sub-order has none, the picker falls back to one trade size.
            quantityPickerCurValue = _orderParams.get(cstrMdContract) != null
                    ? Math.abs( Float.parseFloat(_orderParams.get(cstrMdContract)) )
                    : Math.abs( Float.parseFloat(tradeSettings.get(cstrMdTradeSize)) );
            _quantityValue = quantityPickerCurValue;
        }
        // The multi-digit picker is used only when micros are enabled, the trade size passes
        // Utils.isPower with base 10, and the sub-order is not ASSP. Every ASSP quantity therefore
        // goes to the plain picker in the else branch.
        if(MetaData.instance().mdConfigurationData.IsMicrosEnabled() && Utils.isPower(tradeSize, 10.0) && !isASSP) {
            MultiNumberPicker quantityPicker = new MultiNumberPicker(_context);
            TypefaceManager.typeface(quantityPicker, REGULAR_COLLECTION);
            MultiNumberPicker.OnChangedListener quantityPickerListener = new MultiNumberPicker.OnChangedListener() {
                @Override
                public void onChanged(MultiNumberPicker picker, double mCurrent) {
                    _quantityValue = mCurrent;
                }
            };
            quantityPicker.setOnChangedListener(quantityPickerListener);
            quantityPicker.setMultiplier(tradeSize);
            quantityPicker.setMaxValue(tradeSize * maxTrade);
            quantityPicker.setCurValue(quantityPickerCurValue);
            quantityPicker.setEnabled(quantityPickerEnable);

            // locate quantity picker to R.id.llContainer
            llContainer.addView(quantityPicker, 2);
        }
        else{
            LinearLayout llTextViews = new LinearLayout(_context);
            llTextViews.setOrientation(LinearLayout.HORIZONTAL);
            // A view can have only one parent, and Android throws if a view that still has a
            // parent is added elsewhere. Both labels are therefore removed from llContainer before
            // they join the new row.
            llContainer.removeView(this.tvRate);
            llContainer.removeView(this.tvQuantity);
            llTextViews.addView(tvQuantity);
            llTextViews.addView(tvRate);
            // The label row takes index 1 and the picker row index 2 in llContainer, so in both
            // rows the quantity column sits to the left of the rate column.
            llContainer.addView(llTextViews, 1, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );

            LinearLayout llPickers = new LinearLayout(_context);
            llPickers.setOrientation(LinearLayout.HORIZONTAL);
            // npRate is detached for the same one-parent reason before it joins the picker row.
            llContainer.removeView(npRate);

            // create quantity picker
            NumberPicker quantityPicker = new NumberPicker(_context);
            TypefaceManager.typeface(quantityPicker, REGULAR_COLLECTION);
            NumberPicker.OnChangedListener quantityPickerListener = new NumberPicker.OnChangedListener() {
                @Override
                public void onChanged(NumberPicker picker, double mPrevious, double mCurrent) {
                    _quantityValue = mCurrent;
                }
            };
            quantityPicker.setOnChangeListener(quantityPickerListener);
            quantityPicker.setStep(tradeSize);
            // With a trade size of 1000 and 50 lots, the picker runs from 1000 to 50000 in steps
            // of 1000.
            quantityPicker.setRange(tradeSize, tradeSize * maxTrade);
            quantityPicker.setFormatter(new QuantityPickerFormatter());
            quantityPicker.setInputFilter(NumberPicker.PickerInputFilter.ePIFQuantity, null);
            quantityPicker.setEnabled(quantityPickerEnable);
            quantityPicker.setCurrent( quantityPickerCurValue );

            // place quantity and rate pickers side by side
            float pickerSize = 140 * _context.getResources().getDisplayMetrics().density;
            // The quantity picker is 140 dp wide, converted to pixels; at density 2.0 that is 280
            // px. The rate picker keeps its own layout params.
            LinearLayout.LayoutParams layoutParamsQuantity = new LinearLayout.LayoutParams( (int) pickerSize, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsQuantity.gravity = Gravity.CENTER_HORIZONTAL;
            llPickers.addView(quantityPicker, layoutParamsQuantity);

            llPickers.addView(npRate);
            llContainer.addView(llPickers, 2, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // The stored side is matched exactly. If it is neither buy nor sell, no radio is checked
        // and _type stays unset until the user picks one.
        if (_orderParams.get(cstrMdBuySell).compareTo(cstrMdBuy)==0) {
            // Checking the radio also fires the listener attached in onCreate, which sets _type as
            // well.
            this.group.check(R.id.radio_buy);
            _type = cstrMdBuy;
        }
        else if (_orderParams.get(cstrMdBuySell).compareTo(cstrMdSell)==0) {
            this.group.check(R.id.radio_sell);
            _type = cstrMdSell;
        }

        Hashtable<String, Object>   filterParams = new Hashtable<String, Object>();
        // The decimals go to the rate input filter. The trailing-stop branch adds a pip range to
        // the same table.
        filterParams.put(Constants.cstrFilterParamsDecimals, _decimals);


        if (_order.orderType == MdOrder.OrderTypes.eTrailingStop) {
            // формируем значения для отображения в соответствии с полученными от сервера
            this.npRate.setFormatter(new PipsPickerFormatter());
            // A trailing-stop sub-order must carry cstrMdTrailingPoints, because the value is
            // parsed here without a null check.
            _rateValue = Double.parseDouble( _orderParams.get(cstrMdTrailingPoints) );
            // Whole pips from 10 upward. onClick clamps the value back into this range before OK
            // is reported.
            this.npRate.setRange(10, Integer.MAX_VALUE);
            this.npRate.setStep(1);
            this.npRate.setCurrent( _rateValue );
            filterParams.put(Constants.cstrFilterParamsMinPips, 10);
            filterParams.put(Constants.cstrFilterParamsMaxPips, Integer.MAX_VALUE);
            this.npRate.setInputFilter(NumberPicker.PickerInputFilter.ePIFPips, filterParams);

        }
        else {
            // формируем значения для отображения в соответствии с полученными от сервера
            this.npRate.setFormatter(new RatePickerFormatter());
            // A sub-order with no rate starts the picker at 0.
            _rateValue = _orderParams.get(cstrMdRate) != null ? Double.parseDouble(_orderParams.get(cstrMdRate)) : 0;
            this.npRate.setRange(0, kMaxValue);
            // The step is one unit of the last shown digit: 5 decimals give 0.00001, and 3 give
            // 0.001.
            this.npRate.setStep( 1./Math.pow(10., (double)_decimals) );
            this.npRate.setCurrent( _rateValue );
            this.npRate.setInputFilter(NumberPicker.PickerInputFilter.ePIFRates, filterParams);
        }
    }

    /**
     * Custom format of rate picker
     */
    private static class RatePickerFormatter implements NumberPicker.Formatter {
        @Override
        public String toString(double current, int fractDigits) {
            // Ignores fractDigits and uses the static _decimals of the most recently constructed
            // dialog.
            return Utils.formatCurrencyValueWithFractionalDigits(current, _decimals);
        }
    }

    /**
     * Custom format of quantity picker
     */
    private static class QuantityPickerFormatter implements NumberPicker.Formatter {
        @Override
        public String toString(double current, int fractDigits) {
            // Contract sizes always use the shared contract fractional-digit setting, whatever the
            // picker passes in.
            return Utils.formatCurrencyValueWithFractionalDigits(current, Constants.CommonIntParameters.eContractFractionalDigits.getValue());
        }
    }

    /**
     * Custom format of Pips picker
     */
    private static class PipsPickerFormatter implements NumberPicker.Formatter {
        @Override
        public String toString(double current, int fractDigits) {
            // Rounds to a whole number, so 12.6 shows as 13.
            return String.format("%.0f", current);
        }
    }

    @Override
    public void onClick(View v) {
        //  return result via _listener
        if (_listener!=null) {

            // The listener runs before dismiss(), so it can still call getOrder() while npRate
            // holds the edited value.
            if(v == this.btOk){
                if (_order.orderType == MdOrder.OrderTypes.eTrailingStop) // keep trailing points within the picker range
                {
                    // The trailing points are clamped into npRate's start and end, 10 and
                    // Integer.MAX_VALUE as set in initDefault, before the listener reads them.
                    if(npRate.getCurrent() > npRate.getEnd()) {
                        npRate.setCurrent(npRate.getEnd());
                    }
                    else if(npRate.getCurrent() < npRate.getStart()) {
                        npRate.setCurrent(npRate.getStart());
                    }
                }
                _listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }else {
                _listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
        // Closes the dialog on either button, and also when no listener is set.
        this.dismiss();
    }

    /**
     * Writes the edited quantity, the rate or trailing points, and the side into the selected
     * sub-order of the copied order, then returns that copy. Calling it again rewrites the same
     * values.
     */
    public MdOrder  getOrder() {
        // return our NEW order to caller
        _order.subOrdersParams.get(_selectedSubOrder).put(cstrMdContract, String.format(Locale.ENGLISH, "%f", _quantityValue));
        // Locale.ENGLISH keeps the decimal separator a point, so 1000 becomes "1000.000000" on any
        // device. Trailing points are truncated by the int cast, so 25.9 is stored as "25".
        if (_order.orderType != MdOrder.OrderTypes.eTrailingStop)
            _order.subOrdersParams.get(_selectedSubOrder).put(cstrMdRate, String.format(Locale.ENGLISH, "%f", this.npRate.getCurrent()));
        else
            _order.subOrdersParams.get(_selectedSubOrder).put(cstrMdTrailingPoints, String.format(Locale.ENGLISH, "%d", (int)this.npRate.getCurrent()));

        _order.subOrdersParams.get(_selectedSubOrder).put(cstrMdBuySell, _type);


        return _order;
    }

    @Override
    public void updateThemeElements() {
        // Reapplies the light gray button style and the themed background that
        // ApplicationTheme.resThemeFilter resolves.
        ApplicationTheme.setLightGrayButtonStyle(btOk, getContext() );
        ApplicationTheme.setLightGrayButtonStyle(btCancel, getContext());
        rootLayer.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory) );
    }
}
