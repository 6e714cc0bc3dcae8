/*
 * Shows an untitled, themed dialog that reports the result of a trade action: a filled deal, a
 * created or modified order, or a plain message. The constructor inflates the layout and binds
 * every view, and the UpdateType passed to it decides what the show methods render. Each show
 * method calls show() first and then fills the text views. showWithDeal renders a deal only for
 * position updates, showWithOrder builds one text line per sub-order, and showWithMessage hides
 * the lot and time lines. The Close button dismisses through onClick, and configureButton hands an
 * optional second button to a caller's listener.
 */
package com.evveto.forextrader.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class UpdateNotifierDialog extends BaseThemeDialog implements View.OnClickListener {

	/**
	 * showWithDeal branches on the first two values and showWithOrder on the last two, so a type
	 * that does not match the show method called leaves parts of the text unset.
	 */
	public enum UpdateType {
		eUpdatePositionType, eUpdateOrderType, eUpdateModifyOrder, eUpdateCreateOrder 
	}

	private UpdateType _type;
	
	private RateHeader _header 				= null;
	private LinearLayout _contentContainer	= null;
	private TextView _tvOperation;
	private TextView _tvLot;
	private TextView _tvTime;
	
	private Button _btnClose;
	private Button _btnOther;
	
	public UpdateNotifierDialog(Context context,UpdateType type) {
		super(context);	
		initDefault();
		_type = type;
	}

	public UpdateNotifierDialog(Context context) {
		super(context);
		initDefault();
	}
	
	private void initDefault() {
		// Android requires the title feature to be requested before setContentView. Binding the
		// views here lets the show and configure methods use them even before onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_update_notify);
		TypefaceManager.typeface((View)findViewById(R.id.d_update_notifier_root_layout));
		
		_header = (RateHeader)findViewById(R.id.header);
		_contentContainer = (LinearLayout)findViewById(R.id.container_view);
		_tvOperation = (TextView)findViewById(R.id.tvOperation);
		_tvLot = (TextView)findViewById(R.id.tvLot);
		_tvTime = (TextView)findViewById(R.id.tvDateTime);
		
		_btnClose = (Button)findViewById(R.id.btnClose);
		_btnClose.setOnClickListener(this);
		// The Close label is upper-cased at runtime, whatever case the string resource uses.
		_btnClose.setText(ResourceManager.instance().getString(R.string.btn_close).toUpperCase());
		_btnOther = (Button)findViewById(R.id.btnOther);
	}

	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The header shows the same transaction-update title for every UpdateType.
		_header.setTitle(ResourceManager.instance().getString(R.string.transaction_update));
	}
	
	private void setDealForPositionUpdate(MdDeal deal) {
		
		// Any operation other than buy is reported as sold.
		if (deal.operation == Constants.BuySellOperation.eBSOperationBuy) {
			_tvOperation.setText(ResourceManager.instance().getString(R.string.you_bought_operation));
		} else {
			_tvOperation.setText(ResourceManager.instance().getString(R.string.you_sold_operation));
		}
		
		String product = deal.pair;
		
		// A display alias from MetaData replaces the raw pair when one exists, but the rate below
		// still takes its decimal count from the raw pair.
		String alias = MetaData.instance().mdAliasMap.get(product);
		
		if (alias != null) {
			product = alias;
		}
				
		// Lots are shown with no fractional digits, then the product name, and the rate line is
		// prefixed with "@".
		_tvLot.setText(String.format("%s %s", 
				Utils.formatCurrencyValueWithFractionalDigits(deal.lots, 0), 
				product));
		_tvTime.setText(String.format("@ %s", 
				Utils.formatCurrencyValueWithFractionalDigits(deal.rate,
						ForexCalculation.decimalsForPair(deal.pair))));
		
	}
	
	private void setDealFoOrderUpdate(MdDeal deal) {
		
	}

	
	/**
	 * The caller's listener replaces any handler on the second button, so that button dismisses
	 * the dialog only if the given listener does so.
	 */
	public void configureButton(String title, android.view.View.OnClickListener listener) {
		
		_btnOther.setVisibility(View.VISIBLE);
		_btnOther.setText(title);
		_btnOther.setOnClickListener(listener);
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Only the Close button is registered with this handler, so any call here closes the
		// dialog.
		dismiss();
	}
	
	public void showWithDeal(MdDeal deal) {
		show();
	
		switch (_type) {
			case eUpdatePositionType:
				setDealForPositionUpdate(deal);
				break;
				
			case eUpdateOrderType:
				setDealFoOrderUpdate(deal);
				break;
	
			default:
				break;
		}
	}
	
	public void showWithMessage(String strMessage) {
		
		show();
		
		// Only the operation line stays visible and holds the whole message.
		_tvLot.setVisibility(View.GONE);
		_tvTime.setVisibility(View.GONE);
		_tvOperation.setText(strMessage);
	}
	
	
	
	public void showWithOrder(MdOrder order){
		
		show();
		String strOperationName = Constants.cstrEmptyString;
		String strOperationDetails = Constants.cstrEmptyString;
		String strContract = Constants.cstrEmptyString;
		String strRateOrTrailingPoints = Constants.cstrEmptyString;
		String strBuySell = Constants.cstrEmptyString;
		String strProduct = Constants.cstrEmptyString;
		String strPips = Constants.cstrEmptyString;
		

		// In create mode, a trailing stop first sets the pips suffix and then falls through to the
		// "you added a" wording it shares with single limit and single stop-loss. OCO sets the
		// order's own orderName and then falls through to the default "you added an" wording,
		// which every other type also gets.
		if (_type == UpdateType.eUpdateCreateOrder) {
			switch (order.orderType) {
				case eTrailingStop:
					strPips = ResourceManager.instance().getString(R.string.order_pips);
				case eSingleLimit:
				case eSingleStopLoss:
					strOperationName = ResourceManager.instance().getString(R.string.you_added_a);
					break;
				case eOCO:
					order.orderName = ResourceManager.instance().getString(
							R.string.order_oco);
				default:
					strOperationName = ResourceManager.instance().getString(R.string.you_added_an);
			}

			// The article-bearing phrase is joined with the order's name, so after an OCO the OCO
			// label is what shows.
			strOperationName = String.format("%s %s", strOperationName,
					order.orderName);
		} else if (_type == UpdateType.eUpdateModifyOrder) {
			// In modify mode, the order reference number is placed into the order_modified_with
			// format string. The pips suffix stays empty, so trailing-stop lines carry no unit.
			strOperationName = String.format(ResourceManager.instance().getString(R.string.order_modified_with),
					order.orderRefNumber);
		}

		for (int i = 0; i < order.subOrdersParams.size(); i++) {

			Hashtable<String, String> params = order.subOrdersParams.get(i);

			// The alias lookup falls back to the raw product code, and the result is upper-cased.
			strProduct = MetaData.instance().mdAliasMap.get(params.get(ClientServerConstants.cstrMdProduct));
			if (strProduct == null) {
				strProduct = params.get(ClientServerConstants.cstrMdProduct);
			}
			strProduct = strProduct.toUpperCase();

			// The absolute value is shown because the side comes from the buy/sell field, not from
			// the sign of the contract.
			double contract = Math.abs(Double.parseDouble(params.get(ClientServerConstants.cstrMdContract)));
			strContract = Utils.formatCurrencyValueWithFractionalDigits(contract,
					Constants.CommonIntParameters.eContractFractionalDigits.getValue());

			// Non-trailing orders show their rate with pair-specific decimals. Trailing stops show
			// the raw trailing-points string as sent.
			if (order.orderType != MdOrder.OrderTypes.eTrailingStop) {
				strRateOrTrailingPoints = Utils.formatCurrencyValueWithFractionalDigits(
								Double.parseDouble(params.get(ClientServerConstants.cstrMdRate)),
								ForexCalculation.decimalsForPair(params.get(ClientServerConstants.cstrMdProduct)));
			} else {
				strRateOrTrailingPoints = params.get(ClientServerConstants.cstrMdTrailingPoints);
			}

			// A line counts as a buy only when the field equals cstrMdBuy exactly. Any other value
			// is shown as a sell.
			if (params.get(ClientServerConstants.cstrMdBuySell).compareTo(ClientServerConstants.cstrMdBuy) == 0) {
				strBuySell = ResourceManager.instance().getString(R.string.order_item_buy);
			} else {
				strBuySell = ResourceManager.instance().getString(R.string.order_item_sell);
			}
			// For example, "Buy", "EURUSD", a contract of "10000", a rate of "1.2345" and empty
			// pips give "Buy EURUSD - 10000 @ 1.2345 \n". Lines accumulate in sub-order order.
			String strResult = String.format("%s %s - %s @ %s %s\n", strBuySell, strProduct, strContract,
					strRateOrTrailingPoints, strPips);	
			strOperationDetails = strOperationDetails.concat(strResult);

		}

		// This drops the newline after the last line. It expects at least one sub-order, because
		// an empty result would make the end index -1.
		strOperationDetails = strOperationDetails.substring(0, strOperationDetails.length() -1);
		_tvLot.setVisibility(View.GONE);
		// The order details go in the time view while the lot view is hidden.
		_tvTime.setText(strOperationDetails);
		_tvOperation.setText(strOperationName);
	}
	
	@Override
	public void updateThemeElements() {
	
		// The drawables pass through resThemeFilter, so they follow the active theme each time
		// this method runs.
		ApplicationTheme.setLightGrayButtonStyle(_btnClose, getContext());
		_btnOther.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		_contentContainer.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
	}
}
