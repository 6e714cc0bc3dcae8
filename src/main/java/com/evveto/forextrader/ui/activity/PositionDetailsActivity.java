/*
 * Shows the details of one open forex position in a single-section table, or of a single opened
 * deal inside it when the screen is launched as a child, and lets the user add or modify the
 * associated order or close the position. onStart reads the pair, the child flag and the deal
 * sequence from the intent extras, looks up the position and its associated order in the MetaData
 * singleton, and binds this activity as the table adapter. Periodic blotter refreshes arrive in
 * requestCompleted, which reloads both from MetaData and redraws the table. Closing takes two
 * stages: confirming the dialog first requests a fresh position blotter, and only when that
 * refresh succeeds is CloseDealRequest or ClosePosition sent. The success of that request removes
 * the local entry, asks for a new blotter and finishes with the closing deal as the result.
 */
package com.evveto.forextrader.ui.activity;

import static com.evveto.forextrader.general.ClientServerConstants.cstrMdAverageRate;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdBID;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdBaseCurrencyValue;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdContract;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdCurrencyValue;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdDealSequence;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdOFFER;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdProduct;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdRate;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdUSDValue;
import static com.evveto.forextrader.general.Constants.cstrEmptyString;
import static com.evveto.forextrader.general.Constants.cstrOrderRefNumber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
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
import com.evveto.forextrader.requests.tradingservice.CloseDealRequest;
import com.evveto.forextrader.requests.tradingservice.ClosePosition;
import com.evveto.forextrader.requests.tradingservice.GetOpenDealBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetOrderBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetPositionBlotterRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.SummaryCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.ui.controls.headers.SummaryCellHeader;
import com.evveto.forextrader.ui.dialogs.UpdateNotifierDialog;
import com.evveto.forextrader.ui.views.AccountView.RequestCode;
import com.evveto.forextrader.updates.RequestManager;
import com.evveto.forextrader.utils.TypefaceManager;
import com.evveto.forextrader.utils.TypefaceManager.TypefaceCollectionKind;

import java.util.ArrayList;
import java.util.Hashtable;

public class PositionDetailsActivity extends	BaseUpdatableActivity implements TableView.TableViewAdapter,
																			 DialogInterface.OnClickListener
{
	//<------------------------------------------------------------------------------------------------------------------------
	// PositionDetailsActivity: Constants
	//------------------------------------------------------------------------------------------------------------------------>
	private static final int eBtnModifyTag		= 0x00;
	/**
	 * Tags stored on the buttons and switched on in btnListener to choose modify, add or close;
	 * the close button always carries eBtnCancelTag.
	 */
	private static final int eBtnAddTag			= 0x01;
	private static final int eBtnCancelTag	= 0x02;
	
	/**
	 * Row indices used by getView; rows 0 to 4 always appear for a position, and the ASSP rows
	 * follow, one per sub-order of the associated order.
	 */
	private static final int eRowQuantity			= 0x00;
	private static final int eRowCostBasis		= 0x01;
	private static final int eRowLiveRate			= 0x02;
	private static final int eRowPL						= 0x03;
	private static final int eRowPipPL				= 0x04;
	private static final int eRowASSP1				= 0x05;
	private static final int eRowASSP2				= 0x06;
	/**
	 * Equals eRowASSP1 (5), so the fixed rows are 0..4 and the first order row index follows
	 * directly; for example, an order with two sub-orders gives 5 + 2 = 7 rows, ending at
	 * eRowASSP2.
	 */
	private static final int defaultCount			= eRowASSP1;
	
	//<------------------------------------------------------------------------------------------------------------------------
	// PositionDetailsActivity: Variables
	//------------------------------------------------------------------------------------------------------------------------>
	private Hashtable<String, String> _position = null;
	/**
	 * Associated order for _pair from getAssociatedOrder, or null when there is none; read by
	 * getNumberOfRows and the ASSP rows.
	 */
	private MdOrder _order = null;
	private String _pair;
	/**
	 * True when the screen shows a single deal from mdOpenedDeals, picked by _dealSequence,
	 * instead of the aggregated position.
	 */
	private Boolean _isChild = false;
	private String _dealSequence = null;
	/**
	 * Set once a close request has been sent, so that the refresh finding the position gone does
	 * not raise the "position closed" dialog; cleared again if the close fails.
	 */
	private Boolean _isClosePositionMode = false;
	/**
	 * Opposite trade built in performClosePositionRequest and handed back to the caller in
	 * closeActivity.
	 */
	private MdDeal _closingDeal;
	private Button btnAssOrder = null;
	private Button btnClosePos = null;
	/**
	 * True from the user confirming the close until the next successful refresh sends the close
	 * request, or until a request fails; it blocks repeated confirmations in closePosition and
	 * onClick.
	 */
	private boolean _isClosePositionInProgress = false;
		
	private LinearLayout	positionDetailsLayout;
	private ScrollView		positionDetailsScroll;
	
	private TableView _table;
	private Shield _shield;
	
	//<------------------------------------------------------------------------------------------------------------------------
  // PositionDetailsActivity: onCreate / onStart
  //------------------------------------------------------------------------------------------------------------------------>
	@Override
  public void onCreate(Bundle savedInstanceState)
  {
	  // Must run before any content is set on the window, so it comes before setContentView.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_position_details);
    
    positionDetailsLayout = (LinearLayout) findViewById(R.id.position_details_layout);
    positionDetailsScroll = (ScrollView) findViewById(R.id.position_details_scroll);
    
    TypefaceManager.typeface(this);
    
    _table	= (TableView) findViewById(R.id.table);
    _shield	= (Shield) findViewById(R.id.shield);

    btnAssOrder = (Button) findViewById(R.id.btnAddOrder);
    btnAssOrder.setOnClickListener(btnListener);
    
    btnClosePos = (Button) findViewById(R.id.btnCloseposition);
    btnClosePos.setOnClickListener(btnListener);
    // The close button's tag is fixed here, while the add/modify button gets its tag in onStart
    // and requestCompleted, depending on whether an order exists.
    btnClosePos.setTag(eBtnCancelTag);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    
    // onStart runs every time the screen becomes visible, so position and order are re-read from
    // MetaData when returning from MarketActivity or OrderDetailsActivity.
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
    	_pair = extras.getString(Constants.cstrPositionPair);
    	_isChild = extras.getBoolean(Constants.cstrPositionChild);
    	_dealSequence = extras.getString(Constants.cstrPositionDeal);
    	_order = getAssociatedOrder(_pair);
    	_position = getPosition(_isChild);
    	// The adapter is bound only after _position and _order are loaded, because getNumberOfRows
    	// reads both.
    	_table.setAdapter(this);
    	// Child deals hide the order button; otherwise the text and tag show whether an associated
    	// order already exists, and btnListener reads that tag.
    	if (_isChild)
    	{
    		btnAssOrder.setVisibility(View.GONE);
    	}
    	else if (_order != null)
    	{
    		btnAssOrder.setText(R.string.modify_ass_order);
    		btnAssOrder.setTag(eBtnModifyTag);
    	}
    	else 
    	{
    		btnAssOrder.setText(R.string.add_ass_order);
    		btnAssOrder.setTag(eBtnAddTag);
    	}    		
    }
    GoogleAnalyticsUtils.page("PositionsPosition", TrackerName.APP_TRACKER, getApplicationContext());
  }
 
  //<------------------------------------------------------------------------------------------------------------------------
  // PositionDetailsActivity: Utilities
  //------------------------------------------------------------------------------------------------------------------------>
  private Hashtable<String,String> getPosition(Boolean isChild)
  {
  	// For a child with a deal sequence and an existing parent position, this finds the deal whose
  	// sequence matches ignoring case and returns null if there is none. If the flag is false, or
  	// the sequence or the parent position is missing, the aggregated position is returned instead,
  	// which may be null.
  	Hashtable<String, String> result = null;
  	Hashtable<String,String> position = MetaData.instance().mdTradingData.getPositionByPair(_pair);
  	if (isChild && _dealSequence != null && position != null)
  	{
  		ArrayList<Hashtable<String,String>> deals = MetaData.instance().mdOpenedDeals.get(_pair);
  		if (deals != null)
  		{
	  		for (Hashtable<String, String> deal : deals)
				{
					if (deal.get(cstrMdDealSequence).equalsIgnoreCase(_dealSequence))
					{
						result = deal;
						// result is the same Hashtable held in mdOpenedDeals, so these puts change
						// the shared deal entry and give it the position fields the
						// ForexCalculation helpers read.
						result.put(cstrMdBaseCurrencyValue, position.get(cstrMdBaseCurrencyValue));
						result.put(cstrMdUSDValue, position.get(cstrMdUSDValue));
						result.put(cstrMdCurrencyValue, position.get(cstrMdCurrencyValue));
						// The deal's own rate becomes its average rate, so the cost basis row
						// shows this deal's entry rate, not the position average.
						result.put(cstrMdAverageRate, deal.get(cstrMdRate));
						break;
					}
				}
  		}  		
  	}
  	else
  	{
  		result = position;	
  	}
  	
  	return result;
  }
  
  private MdOrder getAssociatedOrder(String pair)
  {
  	// Returns the first order in the blotter whose first sub-order is flagged ASSP and whose
  	// product matches the pair ignoring case. Each order is expected to have at least one
  	// sub-order entry.
  	MdOrder result = null;
  	for (MdOrder item : MetaData.instance().mdTradingData.mdOrderBlotter)
		{
			// Boolean.valueOf yields true only for the string "true" in any case; null or any
			// other text counts as not associated.
			Boolean isAssOrder = Boolean.valueOf(item.subOrdersParams.get(0).get(ClientServerConstants.cstrMdASSP));
			String orderPair = item.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);
			if (isAssOrder && orderPair.equalsIgnoreCase(pair))
			{
				result = item;
				break;
			}
		}
		return result;
  }
  
  //<------------------------------------------------------------------------------------------------------------------------
  // PositionDetailsActivity: OnClickListener
  //------------------------------------------------------------------------------------------------------------------------>
  View.OnClickListener btnListener = new View.OnClickListener()
  {	
		@Override
		public void onClick(View v) 
		{
			// Tags are boxed ints set in onCreate, onStart and requestCompleted, so the cast
			// matches the constants.
			switch((Integer)v.getTag())
			{
				case PositionDetailsActivity.eBtnModifyTag:	modifyAssociatedOrder(); break;
				case PositionDetailsActivity.eBtnAddTag: addAssociatedOrder(); break;
				case PositionDetailsActivity.eBtnCancelTag: closePosition(); break;
				default: break;	
			}
		}
	};

  //<------------------------------------------------------------------------------------------------------------------------
  // PositionDetailsActivity: TableView.TableViewAdapter
  //------------------------------------------------------------------------------------------------------------------------>
  @Override
  public View getHeader(int section) 
  {
    // The single section's header shows only the pair.
    SummaryCellHeader header = new SummaryCellHeader(this);
    header.setPair(_pair);
    
    return header;
  }

  @Override
  public int getNumberOfRows(int section) 
  {
  	int viewCount = 0;
  	// With no position, no rows are reported, so getView never reads a null _position.
  	if (_position == null)
  	{
  		viewCount = 0;	
  	}
  	else
  	{
  		viewCount = defaultCount;
  		// Order rows are added only for a non-child screen with an order; that is what makes the
  		// ASSP cases in getView safe to dereference _order.
  		if (_order != null && !_isChild)
  		{
  			viewCount += _order.subOrdersParams.size();
  		}    		
  	}
    return viewCount;
  }

  @Override
  public int getNumberOfSection() { return 1; }

  @Override
  public TableViewCell getView(TableView table, int section, int row) 
  {
    // One identifier per section and row lets the table hand back the existing cell on reload; a
    // new cell is created and given its typeface only the first time.
    String cellIdentifier = String.format("cell_%d_%d", section, row);
    
    SummaryCell tableViewCell = (SummaryCell)table.getTableViewCell(cellIdentifier);
    
    if (null == tableViewCell)
    {
    	tableViewCell = new SummaryCell(PositionDetailsActivity.this, cellIdentifier);
    	TypefaceManager.typeface(tableViewCell, TypefaceCollectionKind.LIGHT_COLLECTION);
    }
    
    String title = cstrEmptyString, value = cstrEmptyString;
    // Left at 0 for every row except P/L and pip P/L, which set green or red.
    int colorId = 0;
    switch (row) 
    {
    	case eRowQuantity:
    		title = ResourceManager.instance().getString(R.string.summary_quantity);
    		// The contract value keeps its sign; performClosePositionRequest treats a negative one
    		// as a short position closed by a buy.
    		value = Utils.formatCurrencyValueWithFractionalDigits(Double.parseDouble(_position.get(cstrMdContract)),
    																												  Constants.CommonIntParameters.eContractFractionalDigits.getValue());
    		break;
    	case eRowCostBasis:
    		title = ResourceManager.instance().getString(R.string.cp_button_costbasis);
    		value = Utils.formatCurrencyValueWithFractionalDigits(Double.parseDouble(_position.get(cstrMdAverageRate)),
    																												  ForexCalculation.decimalsForPair(_pair));
    		break;
    	case eRowLiveRate:
    		title = ResourceManager.instance().getString(R.string.position_live_rate);
    		
    		value = Utils.formatCurrencyValueWithFractionalDigits(ForexCalculation.liveRateForPosition(_position),
    																												  ForexCalculation.decimalsForPair(_pair));
    		break;
    	case eRowPL:
    		title = ResourceManager.instance().getString(R.string.cp_button_pl);
    		double dProfit = ForexCalculation.unrealizedProfitLossForPosition(_position);
    		// Values strictly between -0.01 and 0.01 are snapped to 0, so a tiny loss such as
    		// -0.004 shows as zero and is coloured green by the check below.
    		if (dProfit < 0.01 && dProfit > -0.01) dProfit = 0;
    		value = Utils.formatCurrencyValueWithFractionalDigits(dProfit,Constants.CommonIntParameters.ePLFractionalDigits.getValue());

    		if (dProfit>= 0)
    		{
    			colorId = R.color.pl_green;
    		}
    		else
    		{
    			colorId = R.color.pl_red;
    		}
    		break;
    	case eRowPipPL:
	    	title = ResourceManager.instance().getString(R.string.cp_button_pippl);
	    	
	    	value = Utils.formatCurrencyValueWithFractionalDigits(ForexCalculation.unrealizedPipForPosition(_position),
	    																											  ForexCalculation.decimalsForPair(_pair)%2);
	    	// The pip value is computed a second time here only to pick the colour by its sign.
	    	if (ForexCalculation.unrealizedPipForPosition(_position) >= 0)
	    	{
	    		colorId = R.color.pl_green;
	    	}
	    	else
	    	{
	    		colorId = R.color.pl_red;
	    	}
    		break;
    	case eRowASSP1:
	    	// A trailing-stop order gets its own title; any other order is titled limit or stop
	    	// loss from the basis of its first sub-order.
	    	if (_order.orderType != OrderTypes.eTrailingStop)
	    	{
	    		Hashtable<String, String> leg1Params = _order.subOrdersParams.get(0);
	    		if (leg1Params.get(ClientServerConstants.cstrMdBasis).equalsIgnoreCase(ClientServerConstants.cstrMdLimit))
	    		{
	    			title = ResourceManager.instance().getString(R.string.order_item_limit);
	    		}
	    		else
	    		{
	    			title = ResourceManager.instance().getString(R.string.order_item_stoploss);	
	    		}
	    	}
	    	else
	    	{
	    		title = ResourceManager.instance().getString(R.string.position_trailing_stop);
	    	}
    		value = Utils.formatCurrencyValueWithFractionalDigits(Double.parseDouble(_order.subOrdersParams.get(0).get(cstrMdRate)),
                  															                    ForexCalculation.decimalsForPair(_pair));
    		break;
    	case eRowASSP2:
    		// The second sub-order is always shown as the stop loss.
    		title = ResourceManager.instance().getString(R.string.order_item_stoploss);;
    		value =  Utils.formatCurrencyValueWithFractionalDigits(Double.parseDouble(_order.subOrdersParams.get(1).get(cstrMdRate)),
                  															                    ForexCalculation.decimalsForPair(_pair));
    		break;
    	default: break;	
    }
    
    tableViewCell.setLeftLabelText(title);
    tableViewCell.setRightLabelText(value, colorId);
    
    return tableViewCell;
  }

  @Override
  public void onTableRowClick(TableViewCell cell) { }
  
  //<------------------------------------------------------------------------------------------------------------------------
  // PositionDetailsActivity: Overrides
  //------------------------------------------------------------------------------------------------------------------------>
  @Override
  public void requestCompleted(BaseRequest object, Boolean success, Error error)
  {
  	// Three paths: the reply to a close request, any other successful request (blotter refreshes),
  	// and any other failure; after these, each success refreshes the order button, and the
  	// superclass is always called last.
  	if (object instanceof CloseDealRequest || object instanceof ClosePosition)
  	{
  		if (success)
    	{
  			BaseRequest request;
  			if (object instanceof CloseDealRequest)
  			{
  				// The closed deal is removed from the local list at once, so it is gone before the
  				// refreshed open-deal blotter arrives.
  				ArrayList<Hashtable<String, String>> openDeals =  MetaData.instance().mdOpenedDeals.get(_pair);
  				for (Hashtable<String, String> deal : openDeals)
					{
						if (deal.get(cstrMdDealSequence).equalsIgnoreCase(_dealSequence))
						{
							openDeals.remove(deal);
							// Breaking right after remove keeps the for-each iterator from being
							// advanced over the changed list, which would throw
							// ConcurrentModificationException.
							break;
						}
					}
  				request = new GetOpenDealBlotterRequest();
  			}
  			else
  			{
  				// Removal is by equality with the shown position hash; any associated order for
  				// the pair is also dropped from the local order blotter.
  				MetaData.instance().mdTradingData.mdPositionBlotter.remove(_position);
  				MdOrder order = getAssociatedOrder(_pair);
    			if (order != null)
    				MetaData.instance().mdTradingData.mdOrderBlotter.remove(order);
    			request = new GetPositionBlotterRequest();
  			}
  			
  		  // The follow-up refresh is sent as a transaction tagged with this activity's updatable
  		  // id, then the screen finishes with the closing deal.
  		  request.type = BaseRequest.RequestType.eRequestTransaction;
    		request.activityId = getUpdatableId();
    		request.performRequest();
    		closeActivity();
    	}
      else
      {
      	ActivityScreen.instance().activityStop();
      	
      	Utils.showDialogWithButtons(this, getString(R.string.error_title_trading_error), error.getLocalizedMessage(),
      															getString(R.string.dialog_btn_ok), null, null);
      	// Clearing the mode lets a later disappearance of the position show the closed dialog
      	// again; _isClosePositionInProgress was already cleared before the close was sent.
      	_isClosePositionMode = false;
      }
  	}
  	else if (success)
  	{
  		// Any other successful response reloads the order and position, since a refresh may have
  		// changed or removed either.
  		_order = getAssociatedOrder(_pair);
  		_position = getPosition(_isChild);
	  	if (_position != null)
	  	{
	  		_table.reloadData();
	  		// The first successful refresh after the user confirms (normally the immediate
	  		// position blotter request from onClick) triggers the real close with current data.
	  		if (_isClosePositionInProgress)
	  		{
		  		_isClosePositionInProgress = false;
		  		performClosePositionRequest(_isChild);
	  		}
	  	}
	  	else if (!_isClosePositionMode || _isClosePositionInProgress)
	  	{
	  		// Any previous dialog is dismissed first, so repeated refreshes do not stack dialogs.
	  		if (_dialog != null && _dialog.isShowing())
					_dialog.dismiss();
				_dialog = Utils.showDialogWithButtons(this, getString(R.string.error_title_position_closed),
																							getString(R.string.error_description_unable_display_position),
																							getString(R.string.dialog_btn_ok), null,
																							new DialogInterface.OnClickListener() 
																							{
																								@Override
																								public void onClick(DialogInterface dialog, int which) 
																								{
																									dialog.dismiss();
																									PositionDetailsActivity.this.finish();
																								}
																							});
	  	}
	  	_shield.updateTime();
  	}
  	else 
  	{
  		// Other failed requests only stop the activity indicator.
  		ActivityScreen.instance().activityStop();
  	}
  	if (success)
		{
  		// The button text and tag are recomputed after every success; on a child screen the button
  		// is hidden, so this has no visible effect.
  		_order = getAssociatedOrder(_pair);
  		if (_order == null)
  		{
  			btnAssOrder.setText(R.string.add_ass_order);
    		btnAssOrder.setTag(eBtnAddTag);
  		}
    	else
    	{
    		btnAssOrder.setText(R.string.modify_ass_order);
    		btnAssOrder.setTag(eBtnModifyTag);
    	}
		}
  	super.requestCompleted(object, success, error);
  }
  
  @Override
  public void requestFailed(BaseRequest request, Error error)
  {
  	// A failure always clears the in-progress flag, so the user can confirm the close again.
  	ActivityScreen.instance().activityStop();
  	_isClosePositionInProgress = false;
  	// Only close requests get the no-connection dialog here and set the base class flag; other
  	// failures are left to the superclass.
  	if (request instanceof CloseDealRequest || request instanceof ClosePosition)
  	{
	  	Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection),
	  																	getString(R.string.error_description_no_internet_connection),
	  																	getString(R.string.dialog_btn_ok), null, null);
	  	_isConnectionFailed = true;
  	}
  	else 
  	{
  		super.requestFailed(request, error);
  	}
  }
  //<------------------------------------------------------------------------------------------------------------------------
	// PositionDetailsActivity: Close Position Actions
	//------------------------------------------------------------------------------------------------------------------------>
  public void closePosition()
  {
    // While a close is under way, further taps are ignored; otherwise a confirmation naming the
    // pair's alias is shown with this activity as the listener, handled in
    // onClick(DialogInterface, int).
    if (!_isClosePositionInProgress)
    {
	    String message = String.format(ResourceManager.instance().getString(R.string.dialog_close_position),
																			MetaData.instance().mdAliasMap.get(_pair));
	    
	    Utils.showDialogWithButtons(this,
	    													getString(R.string.dialog_title),
	    													message,
	    													getString(R.string.dialog_btn_no),
	    													getString(R.string.dialog_btn_yes),
	    													this);
    }
  }
  
  public void addAssociatedOrder()
  {
  	// Only proceeds while the aggregated position still exists; otherwise isPairExist shows the
  	// closed dialog.
  	if (isPairExist())
	  {
	    Hashtable<String, String> position = MetaData.instance().mdTradingData.getPositionByPair(_pair);
			Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(position.get(ClientServerConstants.cstrMdProduct));
	    // The rate's number in the rate blotter is passed to MarketActivity as the reference
	    // number.
	    int refNumber = MetaData.instance().mdTradingData.getNumberOfRateInBlotter(rate);
	    
	    Intent intent = new Intent(this, MarketActivity.class);
	    intent.putExtra(Constants.extraNameRefNumber, refNumber);
	    intent.putExtra(Constants.extraNameAsspMode, true);
	    // The outcome comes back through onActivityResult.
	    this.startActivityForResult(intent, RequestCode.eRequestAddedOrder.ordinal());
	  }
  }
  
  public void modifyAssociatedOrder()
  {
  	if (isPairExist())
  	{
  		// The order is looked up again because the blotter may have changed since onStart.
  		_order = getAssociatedOrder(_pair);
  		if (_order != null)
	  	{
		    Intent intent = new Intent(PositionDetailsActivity.this, OrderDetailsActivity.class);
		    intent.putExtra(cstrOrderRefNumber, _order.orderRefNumber);
		    startActivityForResult(intent, RequestCode.eRequestCancelOrder.ordinal());
	  	}
  	}
  }
  
  private boolean isPairExist()
  {
  	// Checks the aggregated position for _pair even on a child screen. If it is gone, a dialog is
  	// shown whose OK button finishes the activity, and false is returned.
  	boolean result = true;
  	Hashtable<String, String> position = MetaData.instance().mdTradingData.getPositionByPair(_pair);
  	if (position == null)
		{
  		result = false;
  		Utils.showDialogWithButtons(PositionDetailsActivity.this, getString(R.string.error_title_position_closed),
				getString(R.string.error_description_unable_display_position),
				getString(R.string.dialog_btn_ok), null,
		    new DialogInterface.OnClickListener() 
				{							
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{		
							dialog.dismiss();
							PositionDetailsActivity.this.finish();
						}
				});
		}
  	return result;
  }
    
  @Override
	public void onClick(DialogInterface dialog, int which) 
	{
    // Ignored while a close is already in progress. A positive answer only sets the flag, starts
    // the indicator and requests an immediate position blotter, and requestCompleted then sends
    // the close. Any other button is logged as "No".
    if (!_isClosePositionInProgress)
    {
	  	String answer = "No";
    	if (which == DialogInterface.BUTTON_POSITIVE)
    	{
    		dialog.dismiss();
        
        _isClosePositionInProgress = true;

        ActivityScreen.instance().activityStart(this);
        RequestManager.instance().performRequestImmediate(new GetPositionBlotterRequest(), RequestType.eRequestTransaction);
        answer = "Yes";
    	}
    	GoogleAnalyticsUtils.event("ClosePosition", TrackerName.APP_TRACKER, getApplicationContext(), answer);
    }
	}
  
  private void performClosePositionRequest(Boolean isChild)
  {
  	// Does nothing without a position; otherwise it marks close mode and builds _closingDeal as
  	// the opposite trade. For example, a contract of -10000 gives a buy of 10000 at the OFFER, and
  	// 5000 gives a sell of 5000 at the BID.
  	if (_position != null)
  	{
  		_isClosePositionMode = true;
    	_closingDeal = new MdDeal();
    	_closingDeal.pair = _pair;
    	_closingDeal.lots = Double.parseDouble(_position.get(cstrMdContract));
    	_closingDeal.operation = (_closingDeal.lots < 0) ? Constants.BuySellOperation.eBSOperationBuy : Constants.BuySellOperation.eBSOperationSell;
    	_closingDeal.lots = Math.abs(_closingDeal.lots);
    	
    	Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(_pair);
    	// The closing price comes from the current rate for the pair: a sell uses the bid, a buy
    	// the offer.
    	_closingDeal.rate = Double.parseDouble(rate.get(_closingDeal.operation == Constants.BuySellOperation.eBSOperationSell ? cstrMdBID : cstrMdOFFER));
    	
    	// A child closes only its deal by sequence, while the parent closes the whole position by
    	// product; both report to RequestManager under this activity's updatable id.
    	if (isChild)
    	{
	  		CloseDealRequest request = new CloseDealRequest();  	  
				request.setListener(RequestManager.instance());
				request.activityId = getUpdatableId();
				request.performRequest(_position, _dealSequence);
    	}
    	else
    	{
    		ClosePosition request = new ClosePosition();
    		request.setListener(RequestManager.instance());
				request.activityId = getUpdatableId();
				request.performRequest(_position.get(cstrMdProduct));
    	}
  	}
  }
  	  	
  private void closeActivity()
  {
  	// Stops the indicator and returns _closingDeal to the caller under cstrPositionDeleteUpdate
  	// with RESULT_OK before finishing.
  	ActivityScreen.instance().activityStop();
	  
	  Intent data = new Intent();
	  data.putExtra(Constants.cstrPositionDeleteUpdate, _closingDeal);
	  
	  setResult(Activity.RESULT_OK, data);
	  finish();
  }
	  
  //<------------------------------------------------------------------------------------------------------------------------
  // PositionDetailsActivity: Result / Callback action
  //------------------------------------------------------------------------------------------------------------------------>	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    // The request code is not checked: RESULT_OK from either child screen is passed up unchanged
    // and this screen finishes too.
    if (resultCode == RESULT_OK)
    {
    	setResult(resultCode,data);
    	finish();
    }
    else if (resultCode == Constants.resultCodeOrderType)
    {
    	// For the order-type result, data is expected to carry the created order, which the
    	// notifier dialog shows.
    	MdOrder order = (MdOrder) data.getSerializableExtra(Constants.extraNameOrder);
    	UpdateNotifierDialog dialog = new UpdateNotifierDialog(this, UpdateNotifierDialog.UpdateType.eUpdateCreateOrder);
      dialog.showWithOrder(order);
    }
  }
	
	//<------------------------------------------------------------------------------------------------------------------------
  // PositionDetailsActivity: BaseUpdatableActivity
  //------------------------------------------------------------------------------------------------------------------------>
	@Override
	public void onUpdateNotify(Constants.UpdatesType type) 
	{
    // Only rate updates are handled; a child screen also refreshes open deals, since its data
    // comes from mdOpenedDeals.
    if (type == Constants.UpdatesType.eRatesBlotterUpdate)
    {
      RequestManager.instance().performRequest(new GetRatesBlotterRequest());
      
      if (_isChild)
      	RequestManager.instance().performRequest(new GetOpenDealBlotterRequest());
    }
	}
	
	@Override
  public ArrayList<BaseRequest> getRequests()
  {
    // Periodic requests for the position and order blotters, each with a timeInterval of 30. Their
    // successful replies go through the refresh branch of requestCompleted.
    ArrayList<BaseRequest> requests = new ArrayList<BaseRequest>();
    
    GetPositionBlotterRequest pRequest = new GetPositionBlotterRequest();
    pRequest.timeInterval = 30;

    GetOrderBlotterRequest oRequest = new GetOrderBlotterRequest();
    oRequest.timeInterval = 30;

    requests.add(pRequest);
    requests.add(oRequest);    

    return requests;
  }
	
	@Override
  public void updateThemeElements()
  {
    int backgroundId = 0;

    //  Background
    backgroundId = ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory);
    
    positionDetailsScroll.setBackgroundResource(backgroundId);
    positionDetailsLayout.setBackgroundResource(backgroundId);
    
    btnAssOrder.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
    
    ApplicationTheme.setLightGrayButtonStyle(btnClosePos, this);
  }
}
