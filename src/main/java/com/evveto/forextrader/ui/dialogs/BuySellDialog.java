/*
 * Dialog for placing a market buy or sell order on one row of the rates blotter. The caller sets
 * the rate number and operation before showing it. onCreate builds a quantity picker from the
 * pair's trade settings, and the picker's listener keeps _quantity current. Submit, after an
 * optional confirmation dialog, builds an MdDeal from the live bid or offer and reports
 * BUTTON_POSITIVE to the listener, which reads the order back through getDeal; any other click
 * reports BUTTON_NEGATIVE.
 */
package com.evveto.forextrader.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.LiveRateControl;
import com.evveto.forextrader.ui.controls.MultiNumberPicker;
import com.evveto.forextrader.ui.controls.NumberPicker;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class BuySellDialog extends BaseThemeDialog implements View.OnClickListener {
	private Context _context;
	private RateHeader _header;
	private Button _btnSubmit;
	private Button _btnCancel;
	private TextView _tvActionPair;
	private TextView _tvQuantity;
	/**
	 * Written only by the picker change callbacks, so it stays 0 unless the picker reports a
	 * value.
	 */
	private double _quantity;
	private DialogInterface.OnClickListener _listener;
	/**
	 * Kept so a repeated Submit can replace it and dismiss() can close it along with this dialog.
	 */
	private Dialog _confirmDialog;
	private LiveRateControl _liveRateControl;
	private MdDeal _deal;

	private Constants.BuySellOperation _operation;
	/**
	 * Index into mdRatesBlotter; must be set before the first show, because onCreate reads the row
	 * through initDefault and updateData.
	 */
	private int _rateNumber;
	private LinearLayout _rootLayout;

	public BuySellDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context);

		_context = context;
		_listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_buy_sell);
		TypefaceManager.typeface((View)findViewById(R.id.d_buy_sell_root_layout));

		_rootLayout = (LinearLayout)findViewById(R.id.d_buy_sell_root_layout);

		_liveRateControl = (LiveRateControl) findViewById(R.id.liveRate);
		_tvActionPair = (TextView) findViewById(R.id.tvActionPair);
		_tvQuantity = (TextView) findViewById(R.id.tvQuantity);
		_pickerContainer = (LinearLayout) findViewById(R.id.llPickerContainer);

		_btnSubmit = (Button) findViewById(R.id.btnSubmit);
		_btnSubmit.setOnClickListener(this);

		_btnCancel = (Button) findViewById(R.id.btnCancel);
		_btnCancel.setOnClickListener(this);
		_btnCancel.setText(ResourceManager.instance().getString(R.string.dialog_btn_cancel).toUpperCase());

		// Both steps read the blotter row for _rateNumber, and initDefault fills _pickerContainer,
		// which is assigned just above.
		initDefault();
		updateData();
	}

	private LinearLayout _pickerContainer;
	private void initDefault() {
		_header = (RateHeader) findViewById(R.id.header);
		_header.setTitle(String.format("%s %s", getOperationText().toUpperCase(), ForexCalculation
				.getFirstPartOfPair(_rateNumber)));
		_tvActionPair.setText(String.format("%s %s %s", getOperationText(),
				ForexCalculation.getPairName(_rateNumber),
				_context.getString(R.string.at_market)));

		// The pair name keys the CFD map and the per-pair trade settings below.
		String pair = MetaData.instance().mdTradingData.mdRatesBlotter.get(_rateNumber)
				.get(ClientServerConstants.cstrMdPair);
		// CFD pairs are sized in contracts, so only then is the quantity label replaced; otherwise
		// the layout's text stays.
		if (MetaData.instance().mdCfdMap.get(pair)) {
			_tvQuantity.setText(ResourceManager.instance().getString(R.string.contracts));
		}

		Hashtable<String, String> ts =
				MetaData.instance().mdConfigurationData.tradeSettingsForPair(pair);
		// The trade size is both the smallest order and the step, and the largest order is trade
		// size times max lots: size 1000 with 50 lots gives 1000 to 50000 in steps of 1000.
		double min = Double.parseDouble(ts.get(ClientServerConstants.cstrMdTradeSize));
		int maxLots = Integer.parseInt(ts.get(ClientServerConstants.cstrMdMaxOrderLots));

		// The multi-digit picker is used only when micros are enabled and Utils.isPower accepts
		// the trade size with base 10; every other case falls back to the single stepping picker.
		if (MetaData.instance().mdConfigurationData.IsMicrosEnabled() && Utils.isPower(min, 10)) {

			MultiNumberPicker mPicker = new MultiNumberPicker(_context);
			TypefaceManager.typeface(mPicker, TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION);

			MultiNumberPicker.OnChangedListener el = new MultiNumberPicker.OnChangedListener() {
				@Override
				public void onChanged(MultiNumberPicker picker, double mCurrent) {
					_quantity = mCurrent;
				}
			};
			mPicker.setOnChangedListener(el);
			mPicker.setMultiplier(min);
			mPicker.setMaxValue(min * maxLots);
			mPicker.setCurValue(min);
			_pickerContainer.addView(mPicker, 0);
		} else {
			NumberPicker picker = new NumberPicker(_context);
			TypefaceManager.typeface(picker, TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION);
			NumberPicker.OnChangedListener el = new NumberPicker.OnChangedListener() {
				@Override
				public void onChanged(NumberPicker picker, double mPrevious, double mCurrent) {
					_quantity = mCurrent;
				}
			};
			picker.setOnChangeListener(el);
			picker.setFormatter(new QuantityPickerFormatter());
			// Starts at the minimum, so a fresh dialog offers one trade size as its quantity.
			picker.setCurrent((float) min);
			picker.setStep((float) min);
			picker.setRange((float) min, (float) (min * maxLots));
			picker.setInputFilter(NumberPicker.PickerInputFilter.ePIFQuantity, null);

			// The 170 dp width is converted to pixels by the screen density, e.g. density 2.0
			// gives 340 px.
			float density = _context.getResources().getDisplayMetrics().density;
			_pickerContainer.addView(picker,
					0,
					new LinearLayout.LayoutParams(
							(int)(170 * density),
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Buy text only for eBSOperationBuy; any other value, including an unset null operation,
	 * yields the sell text.
	 */
	private String getOperationText() {
		String operation = _operation == Constants.BuySellOperation.eBSOperationBuy ? ResourceManager.instance().getString(R.string.order_item_buy)
				: ResourceManager.instance().getString(R.string.order_item_sell);
		return operation;
	}

	public void setRateNumber(int rateNumber) {
		_rateNumber = rateNumber;
	}

	public void setOperation(Constants.BuySellOperation operation) {
		_operation = operation;
	}

	/**
	 * Refreshes the live rate control from the current blotter row; callable again when rates
	 * change, but only after onCreate has created _liveRateControl.
	 */
	public void updateData() {
		Hashtable<String, String> currentRate = MetaData.instance().mdTradingData.mdRatesBlotter
				.get(_rateNumber);

		String pair = currentRate.get(ClientServerConstants.cstrMdPair);
		_liveRateControl.resetState(pair,
				Double.parseDouble(currentRate.get(ClientServerConstants.cstrMdBID)),
				Double.parseDouble(currentRate.get(ClientServerConstants.cstrMdOFFER)),
				Boolean.parseBoolean(currentRate.get(ClientServerConstants.cstrMdIsHigherInCommon)));
	}

	@Override
	public void onClick(View v) {
		// Only the Submit button places an order; any other click, which here is Cancel, counts as
		// a negative answer.
		if (v == _btnSubmit) {
			boolean shouldShowConfirmationDialog = MetaData.instance().userInfo.confirmOrder;
			if (shouldShowConfirmationDialog) {
				// Builds two lines: operation, quantity with the contract fraction digits and pair
				// name, then the at-market text followed by a question mark.
				String confirmMessage = "";

				confirmMessage = confirmMessage.concat(String.format("%s %s %s\n", getOperationText(),
						Utils.formatCurrencyValueWithFractionalDigits(_quantity,
								Constants.CommonIntParameters.eContractFractionalDigits.getValue()),
								ForexCalculation.getPairName(_rateNumber)));
				confirmMessage = confirmMessage.concat(String
						.format("%s?", ResourceManager.instance().getString(R.string.at_market)));

				// Closes a confirmation left from an earlier tap so two never stack.
				if (_confirmDialog != null)
					_confirmDialog.dismiss();
				_confirmDialog = Utils.showDialogWithButtons(_context,
						ResourceManager.instance().getString(R.string.dialog_please_confirm_order),
						confirmMessage, ResourceManager.instance()
						.getString(R.string.dialog_btn_cancel).toUpperCase(), ResourceManager
						.instance().getString(R.string.dialog_btn_confirm_order)
						.toUpperCase(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button submits; any other button leaves this order
						// dialog open.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
							// Dismissing first means the listener is called after both dialogs
							// have closed.
							dismiss();

							performSubmit();
						}
					}
				});
			} else {
				dismiss();
				performSubmit();
			}
		} else {
			// The listener is told before the dialog closes.
			_listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			dismiss();
		}
	}

	/**
	 * Reads the rate at the moment of submission, not when the dialog opened: a buy takes the
	 * OFFER and a sell the BID, so with bid 1.1000 and offer 1.1002 a buy records 1.1002.
	 */
	private void performSubmit() {
		Hashtable<String, String> currentRate = MetaData.instance().mdTradingData.mdRatesBlotter
				.get(_rateNumber);
		_deal = new MdDeal();
		_deal.operation = _operation;
		_deal.pair = currentRate.get(ClientServerConstants.cstrMdPair);
		_deal.rate = Double.parseDouble(currentRate.get(_operation == Constants.BuySellOperation.eBSOperationBuy
				? ClientServerConstants.cstrMdOFFER : ClientServerConstants.cstrMdBID));
		_deal.lots = _quantity;

		// The listener receives this dialog and is expected to read the order through getDeal.
		_listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
	}

	public Constants.BuySellOperation getOperation() {
		return _operation;
	}

	public double getQuantity() {
		return _quantity;
	}

	public MdDeal getDeal() {
		return _deal;
	}

	/**
	 * Ignores the fraction digits the picker passes and always uses the contract fraction digits.
	 */
	private static class QuantityPickerFormatter implements NumberPicker.Formatter {
		@Override
		public String toString(double value, int fractionDigits) {
			return Utils.formatCurrencyValueWithFractionalDigits(value,
					Constants.CommonIntParameters.eContractFractionalDigits.getValue());
		}
	}

	/**
	 * Refreshes the title and action text because the same instance can be shown again after
	 * setRateNumber or setOperation; on the first show these views are still null and onCreate
	 * sets them instead.
	 */
	@Override
	public void show() {
		if (_header != null) {
			_header.setTitle(String.format("%s %s", getOperationText().toUpperCase(), ForexCalculation
					.getFirstPartOfPair(_rateNumber)));
		}
		if (_tvActionPair != null) {
			_tvActionPair.setText(String.format("%s %s %s", getOperationText(),
					ForexCalculation.getPairName(_rateNumber), _context.getString(R.string.at_market)));
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// Closes a pending confirmation too, so it cannot outlive the order dialog.
		if (_confirmDialog != null) {
			_confirmDialog.dismiss();
		}

		super.dismiss();
	}

	/**
	 * Called from onStart and on theme changes; the quantity label stays black whatever the theme.
	 */
	@Override
	public void updateThemeElements() {
		_tvQuantity.setTextColor(Color.BLACK);
		_rootLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
		_btnSubmit.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		ApplicationTheme.setLightGrayButtonStyle(_btnCancel, getContext());
	}
}
