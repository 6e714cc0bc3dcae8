/*
 * Displays trading controls for one entry of the rates blotter, chosen by _refNumber: sell and buy
 * rate buttons, a current-position button, a chart/news/details pager and a rate-alert button.
 * Pressing sell or buy opens a BuySellDialog for which this view is the DialogInterface listener.
 * A positive answer takes the dialog's deal and sends a DealRequestAtBest with RequestManager as
 * its listener. update() rereads the position and rates from MetaData and refreshes the buttons,
 * the details page and any open dialog, and onRatesUpdated also refreshes the chart page. The
 * hosting context is cast to Activity, BaseNavigationActivity and RequestManager.RequestUpdatable,
 * so it must be all three for every path to work.
 */
package com.evveto.forextrader.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.requests.tradingservice.DealRequestAtBest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;
import com.evveto.forextrader.ui.activity.BaseNavigationActivity;
import com.evveto.forextrader.ui.activity.PositionDetailsActivity;
import com.evveto.forextrader.ui.activity.RateAlertActivity;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.CurrentPositionButton;
import com.evveto.forextrader.ui.controls.PageControlCharts;
import com.evveto.forextrader.ui.controls.RateButton;
import com.evveto.forextrader.ui.controls.pages.PageChart;
import com.evveto.forextrader.ui.controls.pages.PageDetails;
import com.evveto.forextrader.ui.dialogs.BuySellDialog;
import com.evveto.forextrader.updates.RequestManager;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;
import java.util.Map;

public class AtMarketView extends LinearLayout implements DialogInterface.OnClickListener, ThemeUpdateContainer {

	private RateButton _sellButton = null;
	private RateButton _buyButton = null;
	private Button _setRateAlertButton = null;
	private CurrentPositionButton _curPositionButton = null;
	private PageControlCharts _pager = null;
	private BuySellDialog _dialog = null;
	private Context _context;
	private String _pair = null;
	/**
	 * This selects the blotter entry read by init and update. The AttributeSet constructor leaves
	 * it at 0.
	 */
	public int _refNumber = 0;
	/**
	 * This holds the last deal confirmed in the dialog and is cleared to null when the dialog is
	 * answered with any other button.
	 */
	public MdDeal deal = null;
	private LinearLayout atMarketLayout;
	
	View.OnClickListener curPosBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The position is checked again on click because it may have closed since init. If it
			// is gone, the button hides itself instead of opening details.
			if (MetaData.instance().mdTradingData.getPositionByPair(_pair) != null) {
				Intent intent = new Intent(getContext(), PositionDetailsActivity.class);
				intent.putExtra(Constants.cstrPositionPair, _pair);
				intent.putExtra(Constants.cstrPositionChild, false);
				// The details screen is opened for a result, tagged with the cancel-position
				// request code, for the pair as a non-child position.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity) getContext()).startActivityForResult(intent,
						AccountView.RequestCode.eRequestCancelPosition.ordinal());

			} else {
				if (_curPositionButton.getVisibility() != View.GONE) {
					_curPositionButton.setVisibility(View.GONE);
				}
			}
		}

	};

	View.OnClickListener sellBuyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each button's tag carries its BuySellOperation, set in init. Logged-out users are
			// sent to login instead of the dialog.
			if (Utils.isLoggedIn()) {
				showBuySellDialog((Constants.BuySellOperation) v.getTag());
			} else {
				((BaseNavigationActivity) _context).redirectToLogin(0);
			}
		}
	};

	public AtMarketView(Context context, int refNumber) {

		super(context);
		_refNumber = refNumber;
		init(context);
	}
	
	public AtMarketView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);
	}

	public void setRefNumber(int refNumber) {

		_refNumber = refNumber;
		// init inflates the layout anew, so the views of the old reference number go first.
		removeAllViews();
		init(_context);
	}

	/**
	 * Initializing AtMarket view
	 * @param context
	 */
	private void init(Context context) {

		_context = context;
		// The layout is inflated into this view itself. Every findViewById below depends on it,
		// which is why setRefNumber clears the children before calling init again.
		LayoutInflater.from(context).inflate(R.layout.v_atmarket, this);
		atMarketLayout = (LinearLayout) findViewById(R.id.atMarketLayout);
		_dialog = new BuySellDialog(context, this);
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TypefaceManager.typeface(this);

		String sellButtonText = getContext().getString(R.string.order_item_sell).toUpperCase();
		String buyButtonText = getContext().getString(R.string.order_item_buy).toUpperCase();

		// The blotter must hold an entry for _refNumber, otherwise the lookups below fail.
		Map<String, String> rate = MetaData.instance().mdTradingData.mdRatesBlotter.get(_refNumber);
		// CFD products show plain SELL/BUY, while every other product appends the first part of
		// its pair to both labels.
		if (!MetaData.isProductCFD(rate.get(ClientServerConstants.cstrMdPair))){
			String firstPair = ForexCalculation.getFirstPartOfPairByRate(rate);
			
			sellButtonText = String.format("%s %s", sellButtonText,
					firstPair);

			buyButtonText = String.format("%s %s", buyButtonText, 
					firstPair);
		}

		_sellButton = (RateButton) findViewById(R.id.sellButton);
		_sellButton.setOnClickListener(sellBuyListener);
		_sellButton.setTag(Constants.BuySellOperation.eBSOperationSell);
		_sellButton.setText(sellButtonText);

		_buyButton = (RateButton) findViewById(R.id.buyButton);
		_buyButton.setOnClickListener(sellBuyListener);
		_buyButton.setTag(Constants.BuySellOperation.eBSOperationBuy);
		_buyButton.setText(buyButtonText);

		_pair = MetaData.instance().mdTradingData.mdRatesBlotter.get(_refNumber).get(ClientServerConstants.cstrMdPair);
		Hashtable<String, String> position = MetaData.instance().mdTradingData.getPositionByPair(_pair);

		_curPositionButton = (CurrentPositionButton) findViewById(R.id.curPosButton);
		// The click listener is attached only when a position exists at init. Without a position,
		// the rate buttons get 15 px of top padding instead.
		if (position != null) {
			_curPositionButton.setVisibility(View.VISIBLE);
			_curPositionButton.setOnClickListener(curPosBtnListener);
		} else {
			_sellButton.setPadding(0, 15, 0, 0);
			_buyButton.setPadding(0, 15, 0, 0);
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		// In landscape the width is used as the height, so the check below sees the screen's
		// longer side in either orientation. A 480x320 landscape screen gives 480, the same as
		// 320x480 portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = width;
		}

		_pager = (PageControlCharts) findViewById(R.id.pager);
		// On screens whose tested side is at most 480 px, and only when a position button is
		// showing, the pager is capped at 150 density-scaled units high.
		if (height <= 480 && position != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) (150 * ForexTraderApplication.density));
			_pager.setLayoutParams(params);
		}

		// The news page is filled at init. The chart and details pages get the pair directly.
		_pager.updateContent(PageControlCharts.PageType.ePageNews);

		((PageChart) _pager.getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal())).setPair(_pair);
		((PageDetails) _pager.getPageAtIndex(PageControlCharts.PageType.ePageDetails.ordinal())).setPair(_pair);

		_setRateAlertButton = (Button) findViewById(R.id.btnSetRateAlert);
		// The button is shown only for live accounts with alerts enabled. Its click is separately
		// limited to logged-in, non-practice users.
		if (Utils.isAccountTypeLive() && Utils.isAlertsVisible()) {
			_setRateAlertButton.setVisibility(View.VISIBLE);
		} else {
			// invisible rather than gone, so the button keeps its space on the screen
			_setRateAlertButton.setVisibility(View.INVISIBLE);
		}

		_setRateAlertButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (Utils.isLoggedIn() && !Utils.isAccountTypePractice()) {
				
					Intent intent = new Intent(getContext(), RateAlertActivity.class);
					intent.putExtra("pair", _pair);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					((Activity) getContext()).startActivity(intent);
				}
			}
		});
		
		updateThemeElements();
		
		// update() runs last so the rate buttons and position button start with current data.
		update();

		// The pager is revealed 10 ms after init through a posted runnable rather than
		// immediately.
		_pager.postDelayed(new Runnable() {
			@Override
			public void run() {
				_pager.setVisibility(View.VISIBLE);
			}
		}, 10);
	}

	private void showBuySellDialog(Constants.BuySellOperation operation) {

		// A dialog that is already open is left alone. Otherwise its rate number and operation are
		// set before show, and its data is refreshed after show.
		if (!_dialog.isShowing()) {

			_dialog.setRateNumber(_refNumber);
			_dialog.setOperation(operation);
			_dialog.show();
			_dialog.updateData();
		
		}
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// On the positive button, an activity screen is started on the context before the deal
		// request is built.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			
			ActivityScreen.instance().activityStart(getContext());
			
			BuySellDialog bsDialog = (BuySellDialog) dialog;
			
			//deal for requesting
			deal = bsDialog.getDeal();

			DealRequestAtBest request = new DealRequestAtBest();
			
			request.setListener(RequestManager.instance());
			// Responses are routed through RequestManager to the activity whose updatable id is
			// taken from the hosting context.
			request.activityId = ((RequestManager.RequestUpdatable) _context).getUpdatableId();
			request.performRequestWithDeal(deal);
			
		} else {
			deal = null;
		}
	}

	public void update() {
		Hashtable<String, String> position=
		MetaData.instance().mdTradingData.getPositionByPair(_pair);
		
		if ( position != null) {
			// A live position refreshes the position button. A vanished one hides it, but update
			// never makes it visible again.
			_curPositionButton.resetState(position);
		} else {
			if (_curPositionButton.getVisibility() != View.GONE) {
				_curPositionButton.setVisibility(View.GONE);
			}
		}

		Hashtable<String, String> rate = MetaData.instance().mdTradingData.mdRatesBlotter.get(_refNumber);
		// Sell shows the bid and buy shows the offer. Each direction flag is parsed with
		// Boolean.parseBoolean, which yields false for null or any text other than "true".
		_sellButton.resetState(_pair, Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID)),
				Boolean.parseBoolean(rate.get(ClientServerConstants.cstrMdIsBidHigher)));
		_buyButton.resetState(_pair, Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER)),
				Boolean.parseBoolean(rate.get(ClientServerConstants.cstrMdIsOfferHigher)));

		_pager.updateContent(PageControlCharts.PageType.ePageDetails);

		// An open dialog is refreshed so its rates follow the blotter.
		if (_dialog.isShowing()) {
			_dialog.updateData();
		}
	}
	
	public void onRatesUpdated() {
		update();
		((PageChart) _pager.getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal())).onRatesUpdated();
	}
	
	public void invalidateCharts() {
		PageChart view = (PageChart) _pager.getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
		view.getChartView();
	}
	
	public void refreshScrollWidth() {
		PageChart view = (PageChart) _pager.getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
		view.getChartView();
	}
	
	public void dismissDialogs() {
		if (_dialog.isShowing()) {
			_dialog.dismiss();
		}
	}

	public boolean isBuySellDialpgShowing() {
		// The null check lets this be called safely before init has created the dialog.
		return _dialog != null && _dialog.isShowing();
	} 
	
	@Override
	public void updateThemeElements() {
		
		// The drawables pass through resThemeFilter, so they follow the active theme each time
		// this method runs.
		_setRateAlertButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.green_button_background_withou_round_rect));
		atMarketLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
	}
}
