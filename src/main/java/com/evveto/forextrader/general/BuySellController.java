package com.evveto.forextrader.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.tradingservice.DealRequestAtBest;
import com.evveto.forextrader.requests.tradingservice.GetPositionBlotterRequest;
import com.evveto.forextrader.ui.activity.AddStopLossActivity;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.dialogs.BuySellDialog;
import com.evveto.forextrader.ui.dialogs.UpdateNotifierDialog;
import com.evveto.forextrader.updates.ForexUpdater;

import java.util.Hashtable;

/**
 * A market buy or sell from a screen that has no At Market tab (the landscape market summary):
 * the order dialog, the deal sent at best, the positions fetched again, then the deal shown as
 * processDeal shows the deals that MarketActivity hands back.
 */
public class BuySellController implements DialogInterface.OnClickListener, BaseRequest.RequestListener
{
	private Activity _activity;
	private BuySellDialog _dialog;
	private Dialog _errorDialog;
	private MdDeal _deal;

	public void setActivity(Activity activity)
	{
		_activity = activity;
	}

	/**
	 * Opens the order dialog for the pair at refNumber in the rates blotter. A dialog that is
	 * already open stays as it is.
	 */
	public void performBuySellOperation(Constants.BuySellOperation operation, int refNumber)
	{
		if (_dialog == null)
		{
			_dialog = new BuySellDialog(_activity, this);
			_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		if (!_dialog.isShowing())
		{
			_dialog.setRateNumber(refNumber);
			_dialog.setOperation(operation);
			_dialog.show();
			_dialog.updateData();
		}
	}

	public void dismissBuySellDialog()
	{
		if (_dialog != null && _dialog.isShowing())
			_dialog.dismiss();
		if (_errorDialog != null && _errorDialog.isShowing())
			_errorDialog.dismiss();
	}

	/**
	 * The order dialog's answer: on submit its deal is sent at best; a cancel drops it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (which != DialogInterface.BUTTON_POSITIVE)
		{
			_deal = null;
			return;
		}
		ActivityScreen.instance().activityStart(_activity);
		_deal = ((BuySellDialog) dialog).getDeal();
		DealRequestAtBest request = new DealRequestAtBest();
		request.setListener(this);
		request.performRequestWithDeal(_deal);
	}

	@Override
	public void requestCompleted(BaseRequest request, Boolean success, Error error)
	{
		if (request instanceof DealRequestAtBest && success)
		{
			GetPositionBlotterRequest positions = new GetPositionBlotterRequest();
			positions.setListener(this);
			positions.performRequest();
			GoogleAnalyticsUtils.createOrderEvent(Utils.formatCurrencyValueWithFractionalDigits(((DealRequestAtBest) request).getDealLots(), 2),
					((DealRequestAtBest) request).getDealId());
		}
		else if (request instanceof GetPositionBlotterRequest)
		{
			// The deal is made even when the positions could not be fetched again.
			ActivityScreen.instance().activityStop();
			MdDeal deal = _deal;
			_deal = null;
			if (deal != null)
				processDeal(deal, _activity, _activity instanceof ForexUpdater.Updatable ? (ForexUpdater.Updatable) _activity : null);
		}
		else
		{
			_deal = null;
			showError(_activity.getString(R.string.error_title_trading_error), error != null ? error.getLocalizedMessage() : "");
		}
	}

	@Override
	public void requestFailed(BaseRequest request, Error error)
	{
		if (request instanceof GetPositionBlotterRequest)
			requestCompleted(request, false, error);
		else
		{
			_deal = null;
			showError(_activity.getString(R.string.error_title_no_internet_connection), _activity.getString(R.string.error_description_no_internet_connection));
		}
	}

	@Override
	public void badResponseReceived(BaseRequest request)
	{
		requestFailed(request, null);
	}

	private void showError(String title, String message)
	{
		ActivityScreen.instance().activityStop();
		if (_errorDialog != null && _errorDialog.isShowing())
			_errorDialog.dismiss();
		_errorDialog = Utils.showDialogWithButtons(_activity, title, message, _activity.getString(R.string.dialog_btn_ok), null, null);
	}

	/**
	 * Shows a deal just made. When it makes up the pair's whole position (signed, sells negative)
	 * a stop/limit can be added to it at once; the activity gets AddStopLossActivity's result. The
	 * updatable screen fetches its rates again, so that it shows the new position.
	 */
	public static void processDeal(final MdDeal deal, final Activity activity, ForexUpdater.Updatable updatable)
	{
		final UpdateNotifierDialog dialog = new UpdateNotifierDialog(activity, UpdateNotifierDialog.UpdateType.eUpdatePositionType);
		Hashtable<String, String> position = MetaData.instance().mdTradingData.getPositionByPair(deal.pair);
		if (position != null)
		{
			double amount = Double.parseDouble(position.get(ClientServerConstants.cstrMdContract));
			if (amount == deal.lots * (deal.operation == Constants.BuySellOperation.eBSOperationSell ? -1 : 1))
			{
				dialog.configureButton(ResourceManager.instance().getString(R.string.add_stop_limit), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						Intent intent = new Intent(activity, AddStopLossActivity.class);
						intent.putExtra(Constants.extraNameDeal, deal);
						activity.startActivityForResult(intent, 0);
					}
				});
			}
		}
		dialog.showWithDeal(deal);
		if (updatable != null)
			updatable.onUpdateNotify(Constants.UpdatesType.eRatesBlotterUpdate);
	}
}
