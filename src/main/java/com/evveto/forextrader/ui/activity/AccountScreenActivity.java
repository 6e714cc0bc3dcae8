/*
 * Shows the account summary in an AccountView and keeps it current. getRequests supplies margin,
 * position and order blotter requests to the updatable base activity, and each successful
 * completion redraws the view. A rates blotter update also starts fresh rates and open-deal
 * requests. Results from activities started for a result come back through onActivityResult and
 * are shown in an UpdateNotifierDialog. When a deal makes up the whole position, that dialog also
 * offers to open the stop-loss screen.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetMarginBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetOpenDealBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetOrderBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetPositionBlotterRequest;
import com.evveto.forextrader.ui.dialogs.UpdateNotifierDialog;
import com.evveto.forextrader.ui.views.AccountView;
import com.evveto.forextrader.updates.RequestManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class AccountScreenActivity extends BaseUpdatableActivity {
	private AccountView	_contentView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is added, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		GoogleAnalyticsUtils.page("Summary", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
		
		_contentView = new AccountView(this);
		setContentView(_contentView);
	}
	
	@Override
	public void performOnResume() {
		refreshContent();
		// The existing view is updated first and then replaced by a new AccountView, so the screen
		// is rebuilt on every resume.
		_contentView = new AccountView(this);
		setContentView(_contentView);
	}
	
	@Override
	public ArrayList<BaseRequest> getRequests() {
		ArrayList<BaseRequest> requests = new ArrayList<BaseRequest>();
		
		GetMarginBlotterRequest mRequest = new GetMarginBlotterRequest();
		// All three blotter requests use the same interval of 30.
		mRequest.timeInterval = 30;
		
		GetPositionBlotterRequest pRequest = new GetPositionBlotterRequest();
		pRequest.timeInterval = 30;
		
		GetOrderBlotterRequest oRequest = new GetOrderBlotterRequest();
		oRequest.timeInterval = 30;
		
		requests.add(mRequest);
		requests.add(pRequest);
		requests.add(oRequest);
		return requests;
	}
	
	@Override
	public void onUpdateNotify(Constants.UpdatesType type) {
		// Other update types are ignored here.
		if (type == Constants.UpdatesType.eRatesBlotterUpdate) {
			RequestManager.instance().performRequest(new GetRatesBlotterRequest());
			RequestManager.instance().performRequest(new GetOpenDealBlotterRequest());
		}
	}
	
	// ===========================================
	// Callbacks
	
	@Override
	public void requestCompleted(BaseRequest object, Boolean success,
			Error error) {
		super.requestCompleted(object, success, error);
		
		// A failed request leaves the view as it was, while the superclass still sees every
		// completion.
		if (success) {
			refreshContent();
		}
	}
	
	private void refreshContent() {
		_contentView.update();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Constants.resultCodeAtMarket) {
			final MdDeal pos = (MdDeal) data.getSerializableExtra(Constants.extraNameDeal);
			final UpdateNotifierDialog dialog = new UpdateNotifierDialog(this, UpdateNotifierDialog.UpdateType.eUpdatePositionType);

			Hashtable<String, String> contract = MetaData.instance().mdTradingData.getPositionByPair(pos.pair);
			// If the pair has no position, no stop/limit button is added and only the deal dialog
			// appears.
			if (contract != null) {
				double posAmount = Double.parseDouble(contract.get(ClientServerConstants.cstrMdContract));
				// The stop/limit button is offered only when the deal equals the whole position.
				// The contract amount is signed, so a sell of 2 lots matches a contract of -2 and
				// a buy of 2 lots matches 2.
				if (posAmount == pos.lots * (pos.operation == Constants.BuySellOperation.eBSOperationSell ? -1 : 1)) {
					dialog.configureButton(ResourceManager.instance().getString(R.string.add_stop_limit), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							showAddStopLossActivity(pos);
						}
					});
				}
			}

			dialog.showWithDeal(pos);
		} else if (resultCode == Constants.resultCodeOrderType || resultCode == Constants.resultCodeAddStopLimit) {
			MdOrder order = (MdOrder) data.getSerializableExtra(Constants.extraNameOrder);
			UpdateNotifierDialog dialog = new UpdateNotifierDialog(this, UpdateNotifierDialog.UpdateType.eUpdateCreateOrder);
			dialog.showWithOrder(order);
		}
		else if (resultCode == RESULT_OK) { //cancel order, open deal or position
			// requestCode is used as an ordinal of AccountView.RequestCode, so the codes used to
			// start those activities must follow that enum's order.
			switch (AccountView.RequestCode.values()[requestCode]) {
			case eRequestCancelOrder:
				String referenceNumber = data.getStringExtra(Constants.cstrOrderDeleteUpdate);
				// Without a reference number, nothing is shown.
				if (referenceNumber != null) {
					UpdateNotifierDialog dialog = new UpdateNotifierDialog(this);
					dialog.showWithMessage(String.format(ResourceManager.instance().getString(R.string.format_order_cancelled), referenceNumber));
				}
				break;
			case eRequestCancelOpenDeal:
			case eRequestCancelPosition:
				MdDeal deal = (MdDeal) data.getSerializableExtra(Constants.cstrPositionDeleteUpdate);
				if (deal != null) {
					UpdateNotifierDialog dialog = new UpdateNotifierDialog(this, UpdateNotifierDialog.UpdateType.eUpdatePositionType);
					dialog.showWithDeal(deal);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void updateThemeElements() {
		//nop
	}

	private void showAddStopLossActivity(MdDeal deal) {
		Intent intent = new Intent(this, AddStopLossActivity.class);
		intent.putExtra(Constants.extraNameDeal, deal);
		// This uses request code 0, and its result also reaches onActivityResult, where it is
		// dispatched by its result code.
		startActivityForResult(intent, 0);
	}
}
