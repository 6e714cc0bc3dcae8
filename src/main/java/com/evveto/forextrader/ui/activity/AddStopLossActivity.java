/*
 * Lets the user set a stop and a limit rate for the deal passed in the launching intent, and
 * places them as associated orders. onCreate builds a two-part OCO order, with the limit in
 * sub-order 0 and the stop in sub-order 1. It then computes the rate bounds for both pickers, and
 * fillDealInfo seeds default pips and shows rate mode. The radio group switches the two
 * NumberPickers between rates and pips, converting the stored values on each switch. onClick
 * checks the chosen bounds against the current bid or offer. It sends an OCO request when both
 * sides are set, or a single stop or limit otherwise. Completion then fetches the order blotter
 * and returns the order as the activity result.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetOrderBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceOCOASSPOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceSingleASSPOrderRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.CurrentPositionButton;
import com.evveto.forextrader.ui.controls.NumberPicker;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.updates.RequestManager;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class AddStopLossActivity extends BaseUpdatableActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RateHeader _header = null;
    private CurrentPositionButton _currentPos = null;
    private RadioGroup _group = null;
    private MdDeal _deal = null;
    private NumberPicker _stopPicker = null;
    private NumberPicker _limitPicker = null;
    private MdOrder _order = null;

    /**
     * Indexes into _order.subOrdersParams: the limit sub-order sits at 0 and the stop at 1. Some
     * methods use the literals 0 and 1 for the same slots.
     */
    private static final int kLimitOrder = 0;
    private static final int kStopOrder = 1;


    /**
     * Current rate of each side. In rate mode these follow the pickers; in pips mode onClick
     * derives them from the pips before submitting.
     */
    private double _rateStop;
    private double _rateLimit;

    /**
     * Signed pip distance of each side. Zero means that side is off: it shows as None and makes
     * the order a single order rather than an OCO.
     */
    private double _pipsStop;
    private double _pipsLimit;

    /**
     * Id of the checked radio button, either R.id.radio_rates or R.id.radio_pips; it decides how
     * picker edits and submitted values are read.
     */
    private int _modeId;

    /**
     * Set once the user moves that picker in rate mode, and cleared by any pip edit. While set,
     * switching back to rate mode keeps the typed rate instead of recomputing it from pips, and
     * onClick derives that side's pips from the rate.
     */
    private boolean _rateLimitIsModified = false;
    private boolean _rateStopIsModified = false;


    /**
     * Lower and upper rate bound of one picker in rate mode, filled by calculateRatePickersRanges.
     */
    private class PickerRange {
        public double min;
        public double max;
    }

    private PickerRange _rangeStopRate;
    private PickerRange _rangeLimitRate;

    /**
     * Pip bounds shared by both sides before the side's sign is applied. maxPips is the pair's max
     * order pips setting minus one, so a setting of 500 gives 499.
     */
    private int maxPips;
    private int minPips;

    /**
     * Set once configPickerForMode has set up that mode. Until then the picker values are not in
     * that unit, so onCheckedChanged does not read them back.
     */
    private boolean _isPipConfigured = false;
    private boolean _isRateConfigured = false;

    private ScrollView addStopLossScroll;
    private Button submitButton;

    /**
     * Copies each picker edit into the field for the current mode. A rate edit marks the side as
     * modified. A pip edit clears that mark, so the rate will be recomputed from pips, and a zero
     * pip value is shown as None, the text onClick checks to see that a side is unset.
     */
    NumberPicker.OnChangedListener pickerListener = new NumberPicker.OnChangedListener() {
        @Override
        public void onChanged(NumberPicker picker, double mPrevious, double mCurrent) {
            if (picker == _stopPicker) {
                if (_modeId == R.id.radio_rates) {
                    _rateStop = mCurrent;
                    _rateStopIsModified = true;
                } else {
                    _pipsStop = mCurrent;
                    _rateStopIsModified = false;
                    if (mCurrent == 0) {
                        _stopPicker.setText(getString(R.string.None));
                    }
                }
            } else if (picker == _limitPicker) {
                if (_modeId == R.id.radio_rates) {
                    _rateLimit = mCurrent;
                    _rateLimitIsModified = true;
                } else {
                    _pipsLimit = mCurrent;
                    _rateLimitIsModified = false;
                    if (mCurrent == 0) {
                        _limitPicker.setText(getString(R.string.None));
                    }
                }
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before the content view is set, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_stop_loss);
        TypefaceManager.typeface(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _deal = (MdDeal) extras.getSerializable(Constants.extraNameDeal);
        }

        // The OCO order must exist before calculateRatePickersRanges and fillDealInfo run, since
        // both read its sub-orders.
        this._order = ForexCalculation.createOrder(MdOrder.OrderTypes.eOCO.ordinal(), _deal.pair, true);

        _header = (RateHeader) findViewById(R.id.header);
        _currentPos = (CurrentPositionButton) findViewById(R.id.currentPosition);
        _currentPos.setType(CurrentPositionButton.CPButtonType.eCPTypeStopLossLimit);

        _group = (RadioGroup) findViewById(R.id.radio_group);
        _group.setOnCheckedChangeListener(this);

        this.addStopLossScroll = (ScrollView)this.findViewById(R.id.add_stop_loss_scroll);

        _stopPicker = (NumberPicker) findViewById(R.id.npStop);
        _limitPicker = (NumberPicker) findViewById(R.id.npLimit);

        TypefaceManager.TypefacePropertyListContainer listContainer = new TypefaceManager.TypefacePropertyListContainer(TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION);
        listContainer.addViewContainer(_stopPicker);
        listContainer.addViewContainer(_limitPicker);

        TypefaceManager.typeface(listContainer);

        _stopPicker.setOnChangeListener(pickerListener);
        _limitPicker.setOnChangeListener(pickerListener);

        this.submitButton = (Button)this.findViewById(R.id.btnSubmit);
        this.submitButton.setOnClickListener(this);

        // Rate mode is the starting mode. The ranges are computed before fillDealInfo because it
        // configures the rate pickers with them.
        _modeId = R.id.radio_rates;
        calculateRatePickersRanges();
        fillDealInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records a page view each time the screen becomes visible, not only when it is created.
        GoogleAnalyticsUtils.page("AddStopLoss", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, this.getApplicationContext());
    }

    /**
     * Derives the rate-mode bounds by pricing each sub-order at 0 pips and at maxPips away. It
     * writes the trial pip values into a new MdOrder built from _order.
     */
    private void calculateRatePickersRanges() {
        this._rangeStopRate = new PickerRange();
        this._rangeLimitRate = new PickerRange();

        MdOrder order = new MdOrder(this._order);
        Hashtable<String, String> tradeSettings = MetaData.instance().mdConfigurationData
                .tradeSettingsForPair(_deal.pair);

        this.minPips = 0;
        // A missing or non-numeric max order pips setting makes parseInt throw
        // NumberFormatException, and the screen fails to start.
        this.maxPips = Integer.parseInt(tradeSettings.get(ClientServerConstants.cstrMdMaxOrderPips)) - 1;

        //set min pips and calculate rates
        order.subOrdersParams.get(kLimitOrder).put(Constants.cstrCustomPipsAway, String.format("%d", (this.minPips)));

        this._rangeLimitRate.min = ForexCalculation.calculateRateForOrder(order, kLimitOrder);

        order.subOrdersParams.get(kStopOrder).put(Constants.cstrCustomPipsAway, String.format("%d", (this.minPips)));
        this._rangeStopRate.min = ForexCalculation.calculateRateForOrder(order, kStopOrder);

        //set max pips and calculate rates
        order.subOrdersParams.get(kLimitOrder).put(Constants.cstrCustomPipsAway, String.format("%d", this.maxPips));
        this._rangeLimitRate.max = (float) ForexCalculation.calculateRateForOrder(order, kLimitOrder);

        order.subOrdersParams.get(kStopOrder).put(Constants.cstrCustomPipsAway, String.format("%d", this.maxPips));
        this._rangeStopRate.max = (float) ForexCalculation.calculateRateForOrder(order, kStopOrder);

        //swap the bounds of the range whose rates fall as pips grow
        if (ForexCalculation.getPipSign(this._order.subOrdersParams.get(kLimitOrder)) < 0) {
            double rateBuf = this._rangeLimitRate.max;
            this._rangeLimitRate.max = this._rangeLimitRate.min;
            this._rangeLimitRate.min = rateBuf;
        } else {
            double rateBuf = this._rangeStopRate.max;
            this._rangeStopRate.max = this._rangeStopRate.min;
            this._rangeStopRate.min = rateBuf;
        }
    }

    /**
     * Sets up the screen for the deal: header title, rate mode and position, then default pips for
     * both sides and the matching rates. The defaults come from the pair's pips-away setting,
     * signed by each sub-order's pip sign. Does nothing when no deal was passed.
     */
    private void fillDealInfo() {
        if (this._deal != null) {
            _header.setTitle(MetaData.instance().mdAliasMap.get(_deal.pair));
            _group.check(R.id.radio_rates);
            setPosition();

            Hashtable<String, String> tradeSettings = MetaData.instance().mdConfigurationData.tradeSettingsForPair(this._deal.pair);
            // For example, a pips-away setting of 20 and a negative stop sign make _pipsStop -20.
            float sign = ForexCalculation.getPipSign(this._order.subOrdersParams.get(kStopOrder));

            //it is default stop pips value
            _pipsStop = sign * Float.parseFloat(tradeSettings.get(ClientServerConstants.cstrMdOrderPipsAway));
            sign = ForexCalculation.getPipSign(this._order.subOrdersParams.get(kLimitOrder));
            //it is default limit pips value
            _pipsLimit = sign * Float.parseFloat(tradeSettings.get(ClientServerConstants.cstrMdOrderPipsAway));
            // The sub-orders get the unsigned setting here, while the pips fields keep the signed
            // value.
            this._order.subOrdersParams.get(0).put(Constants.cstrCustomPipsAway, tradeSettings.get(ClientServerConstants.cstrMdOrderPipsAway));
            this._order.subOrdersParams.get(1).put(Constants.cstrCustomPipsAway, tradeSettings.get(ClientServerConstants.cstrMdOrderPipsAway));

            _rateLimit = ForexCalculation.calculateRateForOrder(this._order, 0);
            _rateStop = ForexCalculation.calculateRateForOrder(this._order, 1);
            // Called directly so the rates just computed reach the pickers. _isPipConfigured is
            // still false, so the pips come from the fields, not from the pickers.
            onCheckedChanged(_group, R.id.radio_rates);

            configPickerForMode(_group.getCheckedRadioButtonId());
        }
    }

    /**
     * Refreshes the position button from the current trading data. A pair without a position
     * leaves the button as it was.
     */
    private void setPosition() {
        Hashtable<String, String> position = MetaData.instance().mdTradingData.getPositionByPair(_deal.pair);
        if (position != null) {
            _currentPos.resetState(position);
        }
    }

    /**
     * Sets the input filter, formatter, step, range and current value of both pickers for the
     * given mode id; any other id leaves them unchanged. In either mode a side with zero pips is
     * labelled None.
     */
    private void configPickerForMode(int modeId) {
        Hashtable<String, String> tradeSettings = MetaData.instance().mdConfigurationData
                .tradeSettingsForPair(_deal.pair);

        float step = 1;
        if (modeId == R.id.radio_rates) {
            _isRateConfigured = true;

            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put(Constants.cstrFilterParamsDecimals, ForexCalculation.decimalsForPair(_deal.pair));

            _stopPicker.setInputFilter(NumberPicker.PickerInputFilter.ePIFRates, params);
            _limitPicker.setInputFilter(NumberPicker.PickerInputFilter.ePIFRates, params);

            // The step is one unit of the pair's last decimal, so a pair with 5 decimals gets
            // 0.00001.
            step = 1.0F / (float) Math.pow(10, ForexCalculation.decimalsForPair(_deal.pair));
            _stopPicker.setFormatter(formatForRates);
            _stopPicker.setStep(step);
            _stopPicker.setRange(_rangeStopRate.min - step, _rangeStopRate.max);
            // A set side starts at the rate stored in its sub-order. An unset side is placed at
            // one end of its range and labelled None, so it reads as off rather than as a rate.
            if (this._pipsStop != 0) {
                _stopPicker.setCurrent(Double.parseDouble(_order.subOrdersParams.get(kStopOrder).get(
                        ClientServerConstants.cstrMdRate)));
            } else {
                _stopPicker.setCurrent(ForexCalculation.getPipSign(this._order.subOrdersParams.get(kStopOrder)) < 0 ? _rangeStopRate.max
                        : _rangeStopRate.min);
                _stopPicker.setText(getString(R.string.None));
            }

            _limitPicker.setFormatter(formatForRates);
            _limitPicker.setStep(step);
            _limitPicker.setRange(_rangeLimitRate.min - step, _rangeLimitRate.max);
            if (this._pipsLimit != 0) {
                _limitPicker.setCurrent(Double.parseDouble(_order.subOrdersParams.get(kLimitOrder).get(
                        ClientServerConstants.cstrMdRate)));
            } else {
                _limitPicker.setCurrent(ForexCalculation.getPipSign(this._order.subOrdersParams.get(kLimitOrder)) < 0 ? _rangeLimitRate.max
                        : _rangeLimitRate.min);
                _limitPicker.setText(getString(R.string.None));
            }
        }
        if (modeId == R.id.radio_pips) {
            // Pip bounds take the side's sign. With sign -1 and maxPips 499, max is -499 and min
            // is 0, so the filter gets them in ascending order, -499 to 0.
            int max = ForexCalculation.getPipSign(this._order.subOrdersParams.get(kStopOrder)) * maxPips;
            int min = ForexCalculation.getPipSign(this._order.subOrdersParams.get(kStopOrder)) * minPips;

            this._isPipConfigured = true;

            Hashtable<String, Object> stopParams = new Hashtable<String, Object>();
            stopParams.put(Constants.cstrFilterParamsMinPips, min > max ? max : min);
            stopParams.put(Constants.cstrFilterParamsMaxPips, min > max ? min : max);
            _stopPicker.setInputFilter(NumberPicker.PickerInputFilter.ePIFPips, stopParams);
            max = ForexCalculation.getPipSign(this._order.subOrdersParams.get(kLimitOrder)) * maxPips;
            min = ForexCalculation.getPipSign(this._order.subOrdersParams.get(kLimitOrder)) * minPips;

            Hashtable<String, Object> limitParams = new Hashtable<String, Object>();
            limitParams.put(Constants.cstrFilterParamsMinPips, min > max ? max : min);
            limitParams.put(Constants.cstrFilterParamsMaxPips, min > max ? min : max);

            _limitPicker.setInputFilter(NumberPicker.PickerInputFilter.ePIFPips, limitParams);

            // Picker ranges depend on direction. When sub-order 0 buys, the stop runs from 0 to
            // max and the limit from minus max to 0; when sub-order 1 sells, it is the reverse. If
            // neither holds, the ranges are not changed here.
            if (this._order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBuySell).equalsIgnoreCase(ClientServerConstants.cstrMdBuy)) {
                _stopPicker.setRange(0, Integer.parseInt(tradeSettings.get(ClientServerConstants.cstrMdMaxOrderPips)) - 1);
                _limitPicker.setRange((Integer.parseInt(tradeSettings.get(ClientServerConstants.cstrMdMaxOrderPips)) - 1) * -1, 0);
            } else if (this._order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdBuySell).equalsIgnoreCase(ClientServerConstants.cstrMdSell)) {
                _limitPicker.setRange(0, Integer.parseInt(tradeSettings.get(ClientServerConstants.cstrMdMaxOrderPips)) - 1);
                _stopPicker.setRange((Integer.parseInt(tradeSettings.get(ClientServerConstants.cstrMdMaxOrderPips)) - 1) * -1, 0);
            }

            step = 1;
            _stopPicker.setFormatter(formatForPips);
            _stopPicker.setStep(step);
            int sign = ForexCalculation.getPipSign(this._order.subOrdersParams.get(kStopOrder));
            if (this._pipsStop != 0) {
                _stopPicker.setCurrent(sign * Double.parseDouble(_order.subOrdersParams.get(kStopOrder).get(Constants.cstrCustomPipsAway)));
            } else {
                _stopPicker.setText(getString(R.string.None));
            }

            _limitPicker.setFormatter(formatForPips);
            _limitPicker.setStep(step);
            sign = ForexCalculation.getPipSign(this._order.subOrdersParams.get(kLimitOrder));
            if (this._pipsLimit != 0) {
                _limitPicker.setCurrent(sign * Double.parseDouble(_order.subOrdersParams.get(kLimitOrder).get(Constants.cstrCustomPipsAway)));
            } else {
                _limitPicker.setText(getString(R.string.None));
            }
        }

    }

    /**
     * Converts the values held for the old mode into the new mode, then reconfigures the pickers.
     * Toward rates, each side not edited as a rate takes its pips, writes them unsigned into its
     * sub-order and recomputes its rate. The pips come from the picker once pips mode has been
     * shown; an edited rate is kept. Toward pips, each side's rate becomes pips through
     * getPipsForRate.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this._modeId = checkedId;
        if (checkedId == R.id.radio_rates) {
            if (!_rateLimitIsModified) {
                if (_isPipConfigured) {
                    this._pipsLimit = _limitPicker.getCurrent();
                }
                this._order.subOrdersParams.get(kLimitOrder).put(Constants.cstrCustomPipsAway, Utils.floatToString(Math.abs(this._pipsLimit)));
                this._rateLimit = ForexCalculation.calculateRateForOrder(this._order, kLimitOrder);
                _limitPicker.setCurrent(_rateLimit);
            }

            if (!_rateStopIsModified) {
                if (_isPipConfigured) {
                    this._pipsStop = _stopPicker.getCurrent();
                }
                this._order.subOrdersParams.get(kStopOrder).put(Constants.cstrCustomPipsAway, Utils.floatToString(Math.abs(this._pipsStop)));
                this._rateStop = ForexCalculation.calculateRateForOrder(this._order, kStopOrder);
                _stopPicker.setCurrent(_rateStop);
            }
        } else {
            if (_isRateConfigured) {
                this._rateStop = _stopPicker.getCurrent();
            }

            // A rate above the range max counts as unset: its pips become 0 and the side will show
            // None.
            if (this._rateStop <= _rangeStopRate.max) {
                this._order.subOrdersParams.get(kStopOrder).put(ClientServerConstants.cstrMdRate, Utils.floatToString(_rateStop));
                this._pipsStop = ForexCalculation.getPipsForRate(this._order, kStopOrder);
            } else {
                this._pipsStop = 0;
            }

            // The pips written here keep their sign, unlike the rate-mode path, which writes
            // Math.abs of the pips.
            this._order.subOrdersParams.get(kStopOrder)
                    .put(Constants.cstrCustomPipsAway, Utils.floatToString(_pipsStop));

            if (_isRateConfigured) {
                this._rateLimit = _limitPicker.getCurrent();
            }

            if (this._rateLimit <= _rangeLimitRate.max) {
                this._order.subOrdersParams.get(kLimitOrder).put(ClientServerConstants.cstrMdRate, Utils.floatToString(_rateLimit));
                this._pipsLimit = ForexCalculation.getPipsForRate(this._order, kLimitOrder);
            } else {
                this._pipsLimit = 0;
            }

            this._order.subOrdersParams.get(kLimitOrder)
                    .put(Constants.cstrCustomPipsAway, Utils.floatToString(_pipsLimit));
        }

        configPickerForMode(checkedId);
    }

    /**
     * A failure stops the ActivityScreen started in onClick and shows the error text, without
     * passing the result on to the superclass. On success, a rates blotter reply refreshes the
     * position button. A placed order triggers an order blotter request plus analytics, and the
     * order blotter reply closes the screen with the order as its result.
     */
    @Override
    public void requestCompleted(BaseRequest object, Boolean success, Error error) {
        if (!success) {
            ActivityScreen.instance().activityStop();
            Utils.showDialogWithButtons(this, getString(R.string.error_problem_with_order),
                    error.getLocalizedMessage(), getString(R.string.dialog_btn_ok), null, null);
        } else {
            if (object instanceof GetRatesBlotterRequest) {
                setPosition();
            } else if (object instanceof PlaceOCOASSPOrderRequest || object instanceof PlaceSingleASSPOrderRequest) {
                RequestManager.instance().performRequest(new GetOrderBlotterRequest());

                //--- send event
                String orderKind = "";
                // A single order carries only one side, so nonzero limit pips mean it was the
                // limit; otherwise it was the stop.
                if(object instanceof PlaceSingleASSPOrderRequest){
                    if(this._pipsLimit != 0){
                        orderKind = "Limit";
                    }
                    else{
                        orderKind = "Stop";
                    }
                }
                else if(object instanceof PlaceOCOASSPOrderRequest){
                    orderKind = "OCO";
                }

                GoogleAnalyticsUtils.event(
                        "SubmitOrder",
                        GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
                        this.getApplicationContext(),
                        "Assoc",
                        orderKind);

                // Sends one order event per sub-order that has both a contract amount and an order
                // reference number.
                for (Hashtable<String, String>orderParams : _order.subOrdersParams) {
                    String orderLots = orderParams.get(ClientServerConstants.cstrMdContract);
                    String refNumber = _order.orderRefNumber;

                    if(orderLots.length() > 0 && refNumber.length() > 0){
                        GoogleAnalyticsUtils.createOrderEvent(orderLots, refNumber);
                    }
                }
                //--- end send event
            } else if (object instanceof GetOrderBlotterRequest) {

                // For a single order, sub-order 0 holds the chosen side, so sub-order 1 is dropped
                // before the order is handed back to the caller.
                if ((this._pipsLimit == 0 || this._pipsStop == 0) && this._order.subOrdersParams.get(1) != null) {
                    this._order.subOrdersParams.remove(1);
                }

                ActivityScreen.instance().activityStop();
                Intent data = new Intent();
                data.putExtra(Constants.extraNameOrder, this._order);
                // The caller receives the order under extraNameOrder, with resultCodeAddStopLimit
                // as the result code.
                setResult(Constants.resultCodeAddStopLimit, data);
                finish();
            }
            super.requestCompleted(object, success, error);
        }

    }

    /**
     * Stops the ActivityScreen before passing the failure on, so a failed request does not leave
     * it running.
     */
    @Override
    public void requestFailed(BaseRequest request, Error error) {
        ActivityScreen.instance().activityStop();
        super.requestFailed(request, error);
    }

    /**
     * Checks the chosen rates against the live quote for the pair. For a buy deal the stop must
     * not be above the bid and the limit not below it; for a sell deal the stop must not be below
     * the offer and the limit not above it. Only sides with nonzero pips are checked, stop first,
     * and the first failure shows one dialog and returns false. For example, a buy deal with bid
     * 1.2000 rejects a stop of 1.2010.
     */
    private boolean isCorrectSubOrder() {
        Hashtable<String, String> currRate = MetaData.instance().mdTradingData.getRateByPair(_deal.pair);
        double currentBid = Double.parseDouble(currRate.get(ClientServerConstants.cstrMdBID));
        double currentOffer = Double.parseDouble(currRate.get(ClientServerConstants.cstrMdOFFER));
        if (_deal.operation == Constants.BuySellOperation.eBSOperationBuy) {
            if (this._pipsStop != 0 && _rateStop > currentBid) {
                Utils.showDialogWithButtons(this, getString(R.string.order_item_sell),
                        getString(R.string.error_slsell_rate_not_less), getString(R.string.dialog_btn_ok), null,
                        null);
                return false;
            } else if (this._pipsLimit != 0 && _rateLimit < currentBid) {
                Utils.showDialogWithButtons(this, getString(R.string.order_item_sell),
                        getString(R.string.error_lsell_rate_not_greater), getString(R.string.dialog_btn_ok), null,
                        null);
                return false;
            }
        } else if (_deal.operation == Constants.BuySellOperation.eBSOperationSell) {
            if (this._pipsStop != 0 && _rateStop < currentOffer) {
                Utils.showDialogWithButtons(this, getString(R.string.order_item_buy),
                        getString(R.string.error_slbuy_rate_not_greater), getString(R.string.dialog_btn_ok), null,
                        null);
                return false;
            } else if (this._pipsLimit != 0 && _rateLimit > currentOffer) {
                Utils.showDialogWithButtons(this, getString(R.string.order_item_buy),
                        getString(R.string.error_lbuy_rate_not_less), getString(R.string.dialog_btn_ok), null,
                        null);
                return false;
            }
        }

        return true;
    }

    /**
     * Submits the associated order. If both pickers read None, nothing is selected and only a
     * dialog appears. Otherwise rates and pips are brought in line for the current mode and
     * checked by isCorrectSubOrder. The order is then sent as an OCO when both sides have pips, or
     * as a single order otherwise.
     */
    @Override
    public void onClick(View v) {
        // Perform action on clicks
        if (_limitPicker.getText().equalsIgnoreCase(getString(R.string.None))
                && _stopPicker.getText().equalsIgnoreCase(getString(R.string.None))) {
            Utils.showDialogWithButtons(this, getString(R.string.associated_order),
                    getString(R.string.bounds_not_selected), getString(R.string.dialog_btn_ok), null, null);
        } else {
            if (_modeId == R.id.radio_rates) {
                // In rate mode a side whose rate was edited gets its pips derived from that rate.
                // The pips decide below whether the order is OCO or single.
                _rateLimit = _limitPicker.getCurrent();
                _rateStop = _stopPicker.getCurrent();
                // A side not edited as a rate keeps the pips set earlier, either by fillDealInfo
                // or by the last switch out of pips mode.
                if (_rateLimitIsModified) {
                    this._order.subOrdersParams.get(kLimitOrder).put(ClientServerConstants.cstrMdRate, Utils.floatToString(_rateLimit));
                    this._pipsLimit = ForexCalculation.getPipsForRate(this._order, kLimitOrder);
                }
                if (_rateStopIsModified) {
                    this._order.subOrdersParams.get(kStopOrder).put(ClientServerConstants.cstrMdRate, Utils.floatToString(_rateStop));
                    this._pipsStop = ForexCalculation.getPipsForRate(this._order, kStopOrder);
                }
            } else if (_modeId == R.id.radio_pips) {
                // In pips mode the pickers hold signed pips, while the rates are priced from their
                // absolute values.
                _pipsLimit = _limitPicker.getCurrent();
                _pipsStop = _stopPicker.getCurrent();

                this._order.subOrdersParams.get(kLimitOrder).put(Constants.cstrCustomPipsAway, Utils.floatToString(Math.abs(_pipsLimit)));
                this._rateLimit = ForexCalculation.calculateRateForOrder(this._order, kLimitOrder);
                this._order.subOrdersParams.get(kStopOrder).put(Constants.cstrCustomPipsAway, Utils.floatToString(Math.abs(_pipsStop)));
                this._rateStop = ForexCalculation.calculateRateForOrder(this._order, kStopOrder);
            }

            if (isCorrectSubOrder()) {
                ActivityScreen.instance().activityStart(this);
                // Both rates are written into their sub-orders so the OCO request carries the
                // values just checked.
                if (this._pipsLimit != 0 && this._pipsStop != 0) {
                    this._order.subOrdersParams.get(kStopOrder).put(ClientServerConstants.cstrMdRate, Utils.floatToString(_rateStop));
                    this._order.subOrdersParams.get(kLimitOrder).put(ClientServerConstants.cstrMdRate, Utils.floatToString(_rateLimit));

                    PlaceOCOASSPOrderRequest request = new PlaceOCOASSPOrderRequest();
                    request.setListener(RequestManager.instance());
                    request.activityId = this.getUpdatableId();
                    request.performRequest(this._order);
                } else {
                    // A single order reuses sub-order 0: its basis becomes limit or stop and its
                    // rate becomes that of the set side, so a stop-only order also travels in the
                    // limit slot.
                    _order.subOrdersParams.get(kLimitOrder).put(ClientServerConstants.cstrMdBasis,
                            (_pipsLimit != 0 ? ClientServerConstants.cstrMdLimit : ClientServerConstants.cstrMdStop));
                    _order.subOrdersParams.get(kLimitOrder).put(ClientServerConstants.cstrMdRate,
                            (_pipsLimit != 0 ? Utils.floatToString(_rateLimit) : Utils.floatToString(_rateStop)));

                    _order.orderType = (_pipsLimit != 0 ? MdOrder.OrderTypes.eSingleLimit
                            : MdOrder.OrderTypes.eSingleStopLoss);
                    _order.subOrdersParams.get(kLimitOrder).put(ClientServerConstants.cstrMdRate,
                            Utils.floatToString(_pipsLimit != 0 ? _rateLimit : _rateStop));
                    // orderName is derived from orderType, so it has to be set after the type is
                    // chosen.
                    _order.orderName = Utils.getOrderName(_order.orderType.ordinal());
                    PlaceSingleASSPOrderRequest request = new PlaceSingleASSPOrderRequest();
                    request.setListener(RequestManager.instance());
                    request.activityId = this.getUpdatableId();
                    request.performRequest(_order);
                }
            }
        }
    }

    // ***************************************************************************
    // *                      Formatters Implementation
    // ***************************************************************************
    private NumberPicker.Formatter formatForRates = new NumberPicker.Formatter() {

        // Ignores fractDigits and always formats with the pair's own decimal count.
        @Override
        public String toString(double value, int fractDigits) {
            return Utils.formatCurrencyValueWithFractionalDigits(value,
                    ForexCalculation.decimalsForPair(_deal.pair));
        }
    };

    private NumberPicker.Formatter formatForPips = new NumberPicker.Formatter() {

        @Override
        public String toString(double value, int fractDigits) {
            // Shows whole pips only; Locale.ENGLISH keeps the digits Western whatever the device
            // locale.
            return String.format(Locale.ENGLISH, "%.0f", value);
        }
    };

    /**
     * A rates blotter update triggers a fresh GetRatesBlotterRequest, whose completion in
     * requestCompleted refreshes the position button.
     */
    @Override
    public void onUpdateNotify(Constants.UpdatesType type) {
        if (type == Constants.UpdatesType.eRatesBlotterUpdate) {
            RequestManager.instance().performRequest(new GetRatesBlotterRequest());
        }
    }

    @Override
    public ArrayList<BaseRequest> getRequests() {
        return null;
    }

    /**
     * Reapplies the theme-dependent backgrounds of the scroll view and the submit button.
     */
    @Override
    public void updateThemeElements() {
        this.addStopLossScroll.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
        this.submitButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
    }
}
