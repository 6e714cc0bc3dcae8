/*
 * Lets the user build and submit a new forex order for one currency pair, chosen by the order
 * type, pair and ASSP flag passed in the launching intent. The activity builds an MdOrder template
 * and shows one NewOrderListItem row per sub-order leg, where row index i always matches
 * subOrdersParams index i. Row taps open OrderSettingsDialog, whose confirmed order replaces
 * _order and is re-checked and redrawn. Submitting validates the legs, sends a place-order
 * request, then refreshes the order blotter and returns the order to the caller with RESULT_OK.
 * Live rates and the current position for the pair are refreshed through the updatable-activity
 * callbacks.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.Constants.UpdatesType;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.GoogleAnalyticsUtils.TrackerName;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.metadata.tradingdata.MdOrder.OrderTypes;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.BaseRequest.RequestType;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetOrderBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetPositionBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceIfThenOCOOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceIfThenOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceOCOASSPOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceOCOOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceSingleASSPOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceSingleOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceTrailingStopASSPOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceTrailingStopOrderRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.CurrentPositionButton;
import com.evveto.forextrader.ui.controls.LiveRateControl;
import com.evveto.forextrader.ui.controls.NewOrderListItem;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.dialogs.OrderSettingsDialog;
import com.evveto.forextrader.ui.dialogs.UpdateNotifierDialog;
import com.evveto.forextrader.ui.dialogs.UpdateNotifierDialog.UpdateType;
import com.evveto.forextrader.ui.views.AccountView.RequestCode;
import com.evveto.forextrader.ui.views.CustomSpiner;
import com.evveto.forextrader.updates.RequestManager;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class CreateOrderActivity extends BaseUpdatableActivity implements	DialogInterface.OnClickListener, NewOrderListItem.NewOrderListItemAdapter {

	/**
	 * Spinner item indices for a leg's basis; onChangedOrderBasisSelected and
	 * autoChangeTypeForChangedLegs map 0 to the limit basis and 1 to the stop basis.
	 */
	private static final int kOrderTypeLimit = 0;
	private static final int kOrderTypeStop = 1;
	
	/**
	 * Set just before a programmatic spinner selection so that the basis callback it may trigger
	 * does not recalculate the rate; onChangedOrderBasisSelected clears it after every call.
	 */
	private boolean _ignoreSpinnerAction;
	/**
	 * Stays null until a position for the pair is first seen, either in onCreate or later in
	 * updateData.
	 */
	private CurrentPositionButton _curPositionButton = null;
	private LiveRateControl _liveRateControl = null;
	private Shield _shield = null;
	
	private boolean _asspMode;
	private int _orderType;
	private String _pair;
	private MdOrder _order;
	/**
	 * Leg index of the row last tapped; it selects which leg the settings dialog edits and which
	 * leg autoChangeTypeForChangedLegs checks.
	 */
	private int _selectedIndex;

	private ScrollView createOrderScroll;
	
	TableLayout _tlOrders;
	Button _btnSubmit;

	private TextView tvOrderType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_create_order);
		
		createOrderScroll = (ScrollView) findViewById(R.id.create_order_scroll);
		
		// Without extras the type, pair and ASSP flag keep their defaults (0, null, false) before
		// the order template is built.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			_orderType = extras.getInt(Constants.order_type);
			_pair = extras.getString(Constants.extraNamePair);
			_asspMode = extras.getBoolean(Constants.extraNameAsspMode);
		}

		// The template's orderType decides the row layout and request class below, and its
		// subOrdersParams supply each leg's side, contract, rate, basis and expiry.
		_order = ForexCalculation.createOrder(_orderType, _pair, _asspMode);
		
		Hashtable<String, String> position = MetaData.instance().mdTradingData.getPositionByPair(_pair);
		if(position != null) {
			_curPositionButton = (CurrentPositionButton) findViewById(R.id.curPosButton);
			_curPositionButton.setVisibility(View.VISIBLE);
			_curPositionButton.setOnClickListener(curPosBtnListener);
		}
		
		Resources res = getResources();
		
		tvOrderType = (TextView) findViewById(R.id.tvOrderType);
		tvOrderType.setText(Utils.getOrderName(_orderType));
		
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(MetaData.instance().mdAliasMap.get(_pair).toUpperCase());
		
		_shield = (Shield) findViewById(R.id.shield);
		
		_liveRateControl = (LiveRateControl) findViewById(R.id.liveRate);

		_tlOrders = (TableLayout) findViewById(R.id.tlOrders);
		_btnSubmit = (Button) findViewById(R.id.btnSubmitOrder);
		
		NewOrderListItem view = null;
		int count = 0;
		
		// Single and trailing-stop orders get one row with the basis spinner hidden; multi-leg
		// types only set count here and get their rows from the loop below.
		switch(_order.orderType) {
			case eSingleLimit:
			case eSingleStopLoss: {
				view = new NewOrderListItem(this);
				view.getSpinner().setVisibility(View.GONE);
				view.setAdapter(this);
				_tlOrders.addView(view);
				
				break;
			}
			case eOCO: {
				count = 2;
				break;
			}
			case eTrailingStop: {
				view = new NewOrderListItem(this);
				view.getSpinner().setVisibility(View.GONE);
				view.setAdapter(this);
				_tlOrders.addView(view);
				
				break;
			}
			case eIfThen: {
				count = 2;
				break;
			}
			case eIfThenOCO: {
				count = 3;
				break;
			}
		}
				
		// Trailing-stop legs hold a distance in pips rather than a price, so the right-hand label
		// changes to match what reloadData shows.
		if(_order.orderType == OrderTypes.eTrailingStop) {
			view.setRightLabelText(ResourceManager.instance().getString(R.string.order_pips));
		}
		
		// Rows are added in leg order, so getChildAt(i) later finds leg i. Even legs default to
		// Limit and odd legs to Stop; for an If-Then-OCO that gives Limit, Stop, Limit.
		for(int i = 0; i < count; i++) {
			view = new NewOrderListItem(this);
			view.setAdapter(this);
			
			if(!_asspMode) {
				// Outside ASSP mode each leg gets a two-item spinner whose item order must match
				// kOrderTypeLimit and kOrderTypeStop.
				String[] spinnerContent = { 
						String.format("%s %d - %s", res.getString(R.string.order), i + 1, res.getString(R.string.order_item_limit)),  
						String.format("%s %d - %s", res.getString(R.string.order), i + 1, res.getString(R.string.order_item_stoploss)) };
				
				view.setSpinnerValues(spinnerContent);
				view.setPosition(i);
				view.getSpinner().setSelection(i % 2 == 0 ? kOrderTypeLimit : kOrderTypeStop);
				view.getSpinner().setEnabled(!_asspMode);
			}
			else {
				// In ASSP mode the basis is fixed, so a plain label replaces the spinner.
				view.setSingleLeftLabel(String.format("Order %d - %s", i + 1, i % 2 == 0 ? 
						res.getString(R.string.order_item_limit) : res.getString(R.string.order_item_stoploss)));
			}
			
			view.setPosition(i);
			_tlOrders.addView(view);
		} 

		// The initial selection mirrors the first leg's expiry; if it is neither EOD nor GTC, no
		// button is checked.
		RadioGroup rdg = (RadioGroup) findViewById(R.id.create_order_radio_group);
		if (_order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdExpiry)
				.compareTo(ClientServerConstants.cstrMdEOD) == 0) {
			rdg.check(R.id.radio_end_of_day);
		} else if (_order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdExpiry)
				.compareTo(ClientServerConstants.cstrMdGTC) == 0) {
			rdg.check(R.id.radio_good_till_canceled);
		}

		rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
				// Any button other than end-of-day counts as GTC, and the choice is written to
				// every leg so all legs share one expiry.
				String expiry = paramInt == R.id.radio_end_of_day ? ClientServerConstants.cstrMdEOD : ClientServerConstants.cstrMdGTC;
				
				for (int i = 0; i < _order.subOrdersParams.size(); i++) 
					_order.subOrdersParams.get(i).put(ClientServerConstants.cstrMdExpiry, expiry);
			}
		});

		// In ASSP mode one of the two radio buttons, picked by child index from the first leg's
		// expiry, is disabled and greyed.
		if(_asspMode) {
			if (_order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdExpiry).equalsIgnoreCase(ClientServerConstants.cstrMdGTC)) {
				rdg.getChildAt(0).setEnabled(false);
				((RadioButton)rdg.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray));
			}
			else {
				rdg.getChildAt(1).setEnabled(false);
				((RadioButton)rdg.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray));	
			}
		}
		
		TypefaceManager.typeface(this);
		
		// reloadData fills the rows from _order, then updateData fills the position button, live
		// rate and shield.
		reloadData();		
		updateData();
	}
	
	/**
	 * CLEAR_TOP drops activities above an existing PositionDetailsActivity in the task; the
	 * request code ordinal is turned back into a RequestCode in onActivityResult.
	 */
	private void openPositionDetails() {
		Intent intent = new Intent(this, PositionDetailsActivity.class);
		intent.putExtra(Constants.cstrPositionPair, _pair);
		intent.putExtra(Constants.cstrPositionChild, false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, RequestCode.eRequestCancelPosition.ordinal());
	}
	
	/**
	 * The position is looked up again at click time, because it may have closed since the button
	 * was shown; in that case the button is hidden instead of opening details.
	 */
	View.OnClickListener curPosBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			Hashtable<String, String> update = MetaData.instance().mdTradingData.getPositionByPair(_pair);
			
			if(update != null) {
				openPositionDetails();
			}
			else {
				if(_curPositionButton.getVisibility() != View.GONE)
					_curPositionButton.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
		GoogleAnalyticsUtils.page("CreateOrder", TrackerName.APP_TRACKER, getApplicationContext());
	}
	
	/**
	 * paramView is a NewOrderListItem row, and its stored position is the leg index that the
	 * dialog will edit.
	 */
	@Override
	public void onNewOrderClick(View paramView) {
		_selectedIndex = ((NewOrderListItem)paramView).getPosition();
		
		ShowDialog();
	}
	
	/**
	 * row is the chosen spinner item and position is the leg index. After a user change the basis
	 * is stored, ForexCalculation recalculates that leg's rate, and the rows are redrawn.
	 */
	@Override
	public void onChangedOrderBasisSelected(int row, int position) {
		if(!_ignoreSpinnerAction) {
			if(row == kOrderTypeLimit) 
				_order.subOrdersParams.get(position).put(ClientServerConstants.cstrMdBasis, ClientServerConstants.cstrMdLimit);
			else if(kOrderTypeStop == row) 
				_order.subOrdersParams.get(position).put(ClientServerConstants.cstrMdBasis, ClientServerConstants.cstrMdStop);

			ForexCalculation.calculateRateForOrder(_order, position);
			
			reloadData();
		}
		// Reset on every call, so the flag suppresses exactly one callback.
		_ignoreSpinnerAction = false;
	}
	
	private void ShowDialog() {
		// This activity is passed as the dialog's click listener, so the dialog's buttons come
		// back to onClick below.
		OrderSettingsDialog dialog = new OrderSettingsDialog(this, this, _order, _selectedIndex);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Only the positive button applies changes; any other button leaves _order untouched.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		OrderSettingsDialog orderDialog = (OrderSettingsDialog)dialog;
		if(which == Dialog.BUTTON_POSITIVE) {
			// The dialog's edited order replaces the whole order, then the edited leg's basis is
			// re-checked before the rows are redrawn.
			_order = orderDialog.getOrder();
			
			autoChangeTypeForChangedLegs();
			
			reloadData();
		}
	}
	
	/**
	 * For If-Then and If-Then-OCO orders, flips the edited leg between limit and stop when its
	 * rate sits on the wrong side of a reference rate. Other order types are left unchanged.
	 */
	private void autoChangeTypeForChangedLegs() {
		Hashtable<String, String> rate = new Hashtable<String, String>();
		double realRate = 0.0;
		double saveRate = 0.0;
		boolean basis = false;
		boolean side = false;
		boolean shouldBeChanged = false;
		OrderTypes orderType = _order.orderType;
		
		if(orderType == OrderTypes.eIfThen || orderType == OrderTypes.eIfThenOCO) {
			Hashtable<String, String> orderParams = _order.subOrdersParams.get(_selectedIndex);
			
			// Later legs are compared with the first leg's rate; the first leg is compared with
			// the live offer when buying and the live bid when selling.
			if(_selectedIndex != 0) {
				saveRate = Double.parseDouble(_order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdRate));
			}
			else {
				String pair = orderParams.get(ClientServerConstants.cstrMdProduct);
				rate = MetaData.instance().mdTradingData.getRateByPair(pair);
				if(orderParams.get(ClientServerConstants.cstrMdBuySell)
						.compareTo(ClientServerConstants.cstrMdBuy) == 0) {
					//Change on OFFER (Buy)
					saveRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
				}
				else {
					//Change on BID (Sell)
					saveRate = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
				}
			}
			
			realRate = Double.parseDouble(orderParams.get(ClientServerConstants.cstrMdRate));
			
			basis = orderParams.get(ClientServerConstants.cstrMdBasis).equals(ClientServerConstants.cstrMdStop);
			side = orderParams.get(ClientServerConstants.cstrMdBuySell).equals(ClientServerConstants.cstrMdBuy);

			// A buy stop below the reference, a buy limit above it, a sell stop above it or a sell
			// limit below it gets the opposite basis. Example: a buy limit at 1.2050 against a
			// reference of 1.2000 has realRate > saveRate, so the basis becomes stop.
			if(side && basis) {
				if(realRate < saveRate) {
					shouldBeChanged = true;
				}
			}
			else if (side && !basis) {
				if(realRate > saveRate) {
					shouldBeChanged = true;
				}
			}
			else if (!side && basis) {
				if(realRate > saveRate) {
					shouldBeChanged = true;
				}
			}
			else {
				if(realRate < saveRate) {
					shouldBeChanged = true;
				}
			}

			// The spinner is moved to match the new basis; the flag stops the resulting callback
			// from recalculating the rate the user just set.
			if(shouldBeChanged) {
				CustomSpiner spinner = ((NewOrderListItem)_tlOrders.getChildAt(_selectedIndex)).getSpinner();
				
				_ignoreSpinnerAction = true;
				
				if(basis) {
					orderParams.put(ClientServerConstants.cstrMdBasis, ClientServerConstants.cstrMdLimit);
					spinner.setSelection(kOrderTypeLimit);
				}
				else {
					orderParams.put(ClientServerConstants.cstrMdBasis, ClientServerConstants.cstrMdStop);
					spinner.setSelection(kOrderTypeStop);
				}
			}
		}
	}

	/**
	 * Redraws every leg row from _order. Each leg needs a side, a contract and, by order type,
	 * either a rate or trailing points, or parsing fails.
	 */
	public void reloadData() {
		for(int i = 0; i < _order.subOrdersParams.size(); i++)  {
			NewOrderListItem orderItemView = (NewOrderListItem)_tlOrders.getChildAt(i);
			
			String type = _order.subOrdersParams.get(i).get(ClientServerConstants.cstrMdBuySell);
			
			if(type.compareTo(ClientServerConstants.cstrMdBuy) == 0) {
				orderItemView.setType(ResourceManager.instance().getString(R.string.order_item_buy));
			}
			else {
				orderItemView.setType(ResourceManager.instance().getString(R.string.order_item_sell));
			}
			
			// Short positions may carry a negative contract, so the absolute value is shown; for
			// example -10000 is displayed as 10000.
			double value = Math.abs(Double.parseDouble(_order.subOrdersParams.get(i).get(ClientServerConstants.cstrMdContract)));
			orderItemView.setQuantity(Utils.formatCurrencyValueWithFractionalDigits(value, Constants.CommonIntParameters.eContractFractionalDigits.getValue()));
			
			// Price precision comes from the leg's own product, so each pair is shown with its
			// usual number of decimals.
			int fractionalDigits = ForexCalculation.decimalsForPair(
					_order.subOrdersParams.get(i).get(ClientServerConstants.cstrMdProduct));
			
			if(_order.orderType != OrderTypes.eTrailingStop) {
				orderItemView.setOrderRate(Utils.formatCurrencyValueWithFractionalDigits(Double.parseDouble(
					_order.subOrdersParams.get(i).get(ClientServerConstants.cstrMdRate)), fractionalDigits));
			}
			else {
				orderItemView.setOrderRate(_order.subOrdersParams.get(i).get(ClientServerConstants.cstrMdTrailingPoints));
			}
		}
	}
	
	/**
	 * Refreshes the pair's position button, live bid/offer and the shield's time. The rate lookup
	 * must return BID and OFFER for the pair, or parsing fails.
	 */
	public void updateData() {
		Hashtable<String, String> update = null;
		update = MetaData.instance().mdTradingData.getPositionByPair(_pair);
		
		if(update != null) {
			// The button is bound lazily when a position first appears after the screen opened.
			if(_curPositionButton == null) {
				_curPositionButton = (CurrentPositionButton) findViewById(R.id.curPosButton);
				_curPositionButton.setOnClickListener(curPosBtnListener);
			}
			if(_curPositionButton.getVisibility() != View.VISIBLE)
				_curPositionButton.setVisibility(View.VISIBLE);
			_curPositionButton.resetState(update);
		}
		else {
			// The button exists only once a position has been seen. A closed position hides
			// it.
			if(_curPositionButton != null) {
				if(_curPositionButton.getVisibility() != View.GONE)
					_curPositionButton.setVisibility(View.GONE);
			}
		}
		
		update = MetaData.instance().mdTradingData.getRateByPair(_pair);
		
		_liveRateControl.resetState(_pair, Double.parseDouble(update.get(ClientServerConstants.cstrMdBID)), 
				Double.parseDouble(update.get(ClientServerConstants.cstrMdOFFER)), 
				Boolean.parseBoolean(update.get(ClientServerConstants.cstrMdIsHigherInCommon)));
		
		_shield.updateTime();
	}
	
	/**
	 * The button's selected state acts as an in-flight flag, so repeated taps do nothing. The flag
	 * is cleared on a validation error, in requestCompleted and in requestFailed.
	 */
	public void onSubmitClick(View view) {
		if(!_btnSubmit.isSelected()) {
			_btnSubmit.setSelected(true);
			
			String possibleError = null;

			// The first leg's error, if any, is shown and submission stops.
			for(int i = 0; i < _order.subOrdersParams.size(); i++) {
				// Only the first leg of If-Then orders is validated
				if (i > 0 && (_order.orderType == OrderTypes.eIfThen || 
						_order.orderType == OrderTypes.eIfThenOCO)) {
					continue;
				}
				possibleError = checkSubOrderOnPossibleError(_order.subOrdersParams.get(i));
				
				if(possibleError != null) {
					Utils.showDialogWithButtons(this, getString(R.string.error_problem_with_order), 
							possibleError, getString(R.string.dialog_btn_ok), null, (DialogInterface.OnClickListener)null);
					_btnSubmit.setSelected(false);
					return;
				}
			}
			
			// Clears the connection-failure flag from the base class before a new request is sent.
			_isConnectionFailed = false;
			
			ActivityScreen.instance().activityStart(this);
			
			// Every place-order class is held in a PlaceSingleOrderRequest or
			// PlaceSingleASSPOrderRequest variable, which requestCompleted relies on to recognise
			// a placed order. The ASSP switch handles only single, OCO and trailing-stop orders.
			if(!_asspMode) {
				PlaceSingleOrderRequest request = null;
				switch (_order.orderType) {
				case eSingleLimit:
				case eSingleStopLoss:
					request = new PlaceSingleOrderRequest();
					break;
				case eOCO:
					request = new PlaceOCOOrderRequest(); 
					break;
				case eTrailingStop:
					request = new PlaceTrailingStopOrderRequest(); 
					break;
				case eIfThen:
					request = new PlaceIfThenOrderRequest(); 
					break;
				case eIfThenOCO:
					request = new PlaceIfThenOCOOrderRequest(); 
					break;
				}
				
				request.setListener(RequestManager.instance());
				// The activity id lets the request manager route the result back to this screen.
				request.activityId = getUpdatableId();
				request.performRequest(_order);
			}
			else {
				PlaceSingleASSPOrderRequest request = null;
				switch (_order.orderType) {
				case eSingleLimit:
				case eSingleStopLoss:
					request = new PlaceSingleASSPOrderRequest();
					break;
				case eOCO:
					request = new PlaceOCOASSPOrderRequest(); 
					break;
				case eTrailingStop:
					request = new PlaceTrailingStopASSPOrderRequest(); 
					break;
				}
				
				request.setListener(RequestManager.instance());
				request.activityId = getUpdatableId();
				request.performRequest(_order);
			}
		}
	}
	
	/**
	 * Returns null if the leg passes or an error text otherwise. A missing contract, side, or rate
	 * (trailing points for trailing stops) gives the incomplete-order error. Rate checks against
	 * live prices run only outside ASSP mode and not for trailing stops.
	 */
	private String checkSubOrderOnPossibleError(Hashtable<String, String> params) {
		String result = null;
		String pair = params.get(ClientServerConstants.cstrMdProduct);
		Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(pair);
		
		String rateToCheck  = null;
		
		if(_order.orderType != OrderTypes.eTrailingStop) {
			rateToCheck = params.get(ClientServerConstants.cstrMdRate);
		}
		else { 
			rateToCheck = params.get(ClientServerConstants.cstrMdTrailingPoints);
		}
		
		if(params.get(ClientServerConstants.cstrMdContract) != null && 
				params.get(ClientServerConstants.cstrMdBuySell) != null && rateToCheck != null) {
			if(_order.orderType != OrderTypes.eTrailingStop) {
				// A buy limit above the current offer is rejected. For example, with bid 1.1000
				// and offer 1.1002, a buy limit at 1.1010 fails this check.
				if(params.get(ClientServerConstants.cstrMdBuySell)
						 .compareTo(ClientServerConstants.cstrMdBuy) == 0 && 
						 params.get(ClientServerConstants.cstrMdBasis)
						 .compareTo(ClientServerConstants.cstrMdLimit) == 0) {
					
					if(!_asspMode) {
						if(Double.parseDouble(params.get(ClientServerConstants.cstrMdRate)) > 
						   Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER))) {
							result = ResourceManager.instance().getString(R.string.error_lbuy_rate_not_less);
						}
					}
				}
				else if(params.get(ClientServerConstants.cstrMdBuySell)
						.compareTo(ClientServerConstants.cstrMdSell) == 0 && 
						params.get(ClientServerConstants.cstrMdBasis)
						.compareTo(ClientServerConstants.cstrMdLimit) == 0) {
					
					if(!_asspMode) {
						if(Double.parseDouble(params.get(ClientServerConstants.cstrMdRate)) < 
						   Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID))) {
							result = ResourceManager.instance().getString(R.string.error_lsell_rate_not_greater);
						}
					}
				}
				else if(params.get(ClientServerConstants.cstrMdBuySell)
						.compareTo(ClientServerConstants.cstrMdBuy) == 0 && 
						params.get(ClientServerConstants.cstrMdBasis)
						 .compareTo(ClientServerConstants.cstrMdStop) == 0) {
					
					if(!_asspMode) {
						if(Double.parseDouble(params.get(ClientServerConstants.cstrMdRate)) < 
						  Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID))) {
							result = ResourceManager.instance().getString(R.string.error_slbuy_rate_not_greater);
						}
					}
				}
				else if(params.get(ClientServerConstants.cstrMdBuySell)
						.compareTo(ClientServerConstants.cstrMdSell) == 0 && 
						params.get(ClientServerConstants.cstrMdBasis)
						.compareTo(ClientServerConstants.cstrMdStop) == 0) {
					
					if(!_asspMode) {
						if(Double.parseDouble(params.get(ClientServerConstants.cstrMdRate)) > 
						   Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER))) {
							result = ResourceManager.instance().getString(R.string.error_slsell_rate_not_less);
						}
					}
				}
			}
		}
		else {
			result = ResourceManager.instance().getString(R.string.error_not_all_suborders_specified);
		}
		return result;
	}
	
	/**
	 * Handles three cases in turn: a placed order starts an immediate order-blotter refresh, that
	 * refresh's completion closes the screen, and any other completed request refreshes the
	 * displayed data.
	 */
	@Override
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		super.requestCompleted(object, success, error);
		
		_btnSubmit.setSelected(false);
		
		// On failure the busy screen is stopped and the request's error message is shown.
		if(!success) {
			ActivityScreen.instance().activityStop();
			Utils.showDialogWithButtons(this, getString(R.string.error_problem_with_order), 
					error.getLocalizedMessage(), getString(R.string.dialog_btn_ok), null, (DialogInterface.OnClickListener)null);
		} else {
			// The order-blotter refresh is sent as a transaction request, which the next branch
			// uses to tell it apart from routine updates.
			if (object instanceof PlaceSingleOrderRequest || object instanceof PlaceSingleASSPOrderRequest) {
				GetOrderBlotterRequest request = new GetOrderBlotterRequest();
				request.setListener(RequestManager.instance());
				RequestManager.instance().performRequestImmediate(request, RequestType.eRequestTransaction);

				String OrderTypstr = "";
				// The label sent to analytics for each order type.
				switch (_order.orderType) {
				case eSingleLimit:
					OrderTypstr  = "Limit";
					break;
				case eSingleStopLoss:
					OrderTypstr = "Stop";
					break;
				case eTrailingStop:
					OrderTypstr = "Trailingstop";
					break;
				case eOCO:
					OrderTypstr = "OCO";
					break;
				case eIfThen:
					OrderTypstr = "ifthen";
					break;
				case eIfThenOCO:
					OrderTypstr = "ifthenOCO";
					break;
				}

				GoogleAnalyticsUtils.event("SubmitOrder", TrackerName.APP_TRACKER, getApplicationContext(), _asspMode ? "Assoc" : "NonAssoc", OrderTypstr);
				
				// One order event is logged per leg, using the leg's contract and the order's
				// reference number, and only when both are non-empty.
				for (Hashtable<String, String> OrderParams : _order.subOrdersParams) {
					String orderValue = OrderParams.get(ClientServerConstants.cstrMdContract);
					String orderNumber = _order.orderRefNumber;

					if (orderValue.length() > 0 && orderNumber.length() > 0) {
						GoogleAnalyticsUtils.createOrderEvent(orderValue, orderNumber);
					}
				}
			} else if (object instanceof GetOrderBlotterRequest && 
					object.type == RequestType.eRequestTransaction) {
				ActivityScreen.instance().activityStop();
				
				Intent data = new Intent();  
				data.putExtra(Constants.extraNameOrder, _order);
				setResult(RESULT_OK, data);
				
				finish();
			} else {
				updateData();
			}
		}
	}
	
	@Override
	public void requestFailed(BaseRequest request, Error error) {
		ActivityScreen.instance().activityStop();
		
		_btnSubmit.setSelected(false);
		
		super.requestFailed(request, error);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode == RESULT_OK) {
			switch(RequestCode.values()[requestCode]) {
				case eRequestCancelPosition: {
					MdDeal deal = (MdDeal)data.getSerializableExtra(Constants.cstrPositionDeleteUpdate);
					
					if(deal != null) {
						UpdateNotifierDialog dialog = new UpdateNotifierDialog(this, UpdateType.eUpdatePositionType);
						dialog.showWithDeal(deal);
					}
					break;
				}
			}
		}
	};
	
	@Override
	public void onUpdateNotify(UpdatesType type) {
		if(type == UpdatesType.eRatesBlotterUpdate) {
			RequestManager.instance().performRequest(new GetRatesBlotterRequest());
		}
	};
	
	/**
	 * For callers that receive this activity's result: reads the order returned with RESULT_OK and
	 * shows it in an order-created dialog.
	 */
	public static void showOrderUpdatedDialogForIntent(Intent data, Context dialogContext) {
		MdOrder order = (MdOrder)data.getSerializableExtra(Constants.extraNameOrder);
		
		UpdateNotifierDialog dialog = new UpdateNotifierDialog(dialogContext, UpdateType.eUpdateCreateOrder);
		dialog.showWithOrder(order);
	}
	
	/**
	 * Shows a position update dialog when the result intent carries a deal; without one, nothing
	 * is shown.
	 */
	public static void showPositionUpdatedDialogForIntent(Intent data, Context dialogContext) {
		MdDeal deal = (MdDeal)data.getSerializableExtra(Constants.cstrPositionDeleteUpdate);
		
		if(deal != null) {
			UpdateNotifierDialog dialog = new UpdateNotifierDialog(dialogContext, UpdateType.eUpdatePositionType);
			dialog.showWithDeal(deal);
		}
	};
	
	@Override
	public ArrayList<BaseRequest> getRequests() {
		ArrayList<BaseRequest> result = new ArrayList<BaseRequest>();
		
		GetPositionBlotterRequest pRequest = new GetPositionBlotterRequest();
		pRequest.timeInterval = 30;
		result.add(pRequest);
		
		return result;
	}
	
	@Override
	public void updateThemeElements() {
		createOrderScroll.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
		tvOrderType.setBackgroundResource(ApplicationTheme.resThemeFilter(R.color.black_gray_bg));
		_btnSubmit.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
	}
}
