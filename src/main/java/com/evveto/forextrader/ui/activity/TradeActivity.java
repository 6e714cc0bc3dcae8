/*
 * Shows the currency-rate blotter in portrait and a market summary view in landscape, rebuilding
 * the content each time the orientation changes. In portrait, choosing a row highlights its pair
 * and loads it into the chart pages of a bottom sliding drawer, while tapping a row opens
 * MarketActivity for a result. The intent extra extraShouldShowChart records whether the drawer is
 * open, so onResume and a rebuilt portrait layout can restore it. The edit button opens a dialog
 * of all pairs that changes subscriptions at once: a static snapshot allows Cancel to undo them,
 * and OK saves them through SaveQuickPairsSettings. Update notifications and request results are
 * turned into blotter, news and chart refreshes.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.fenvetro.ChartViewHolder;
import com.evveto.forextrader.general.BuySellController;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.CurrencyPairsManager;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.configuration.pairsubscription.SaveQuickPairsSettings;
import com.evveto.forextrader.requests.other.GetForexInsiderRequest;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;
import com.evveto.forextrader.requests.rss.GetNewsRequest;
import com.evveto.forextrader.slidingmenu.SlidingMenu;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.adapter.RateAdapter;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.PageControlCharts;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.ui.controls.pages.PageChart;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.ui.views.AccountView;
import com.evveto.forextrader.ui.views.MarketSummaryView;
import com.evveto.forextrader.updates.ForexUpdater;
import com.evveto.forextrader.updates.RequestManager;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class TradeActivity extends BaseUpdatableActivity implements View.OnClickListener {

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int dialogEditSubscription = 0;
	/**
	 * Copy of the subscribed list taken when the edit dialog opens; the Cancel button hands it
	 * back to CurrencyPairsManager to undo checkbox changes.
	 */
	private static ArrayList<Hashtable<String,String>> _defaultPairs = null;
	/**
	 * Boxed to Integer as the edit button's tag, so onClick can tell that button apart from
	 * blotter cells, whose tag is a TableViewCell.
	 */
	private static int editButtonTag = 0;
	private ListView			_table = null;				// rate blotter
	private Shield				_shield = null;
	private SlidingDrawer 		_slidingDrawer = null;
	private RateAdapter 		_lvAdapter;
	private RateHeader			_rateHeader = null;
	
	private PairsListAdapter 	_dialogAdapter = null;
	
	/**
	 * Blotter row of the selected pair; -1 means none, and it is forced to 0 when the drawer opens
	 * or landscape is built.
	 */
	private int _lastSelectedPos = -1;
	/**
	 * Product name of the highlighted pair, or null once the drawer closes.
	 */
	private String _selectedPair = null;
	/**
	 * Chart pager index saved in onConfigurationChanged before the content view is replaced, then
	 * reapplied by both init methods.
	 */
	private int _selectedPage = 0;
	/**
	 * Set when a row opens MarketActivity; the next deferred onResume step uses it to show the
	 * chart page, then clears it.
	 */
	private boolean isCellTapped = false;
	private MarketSummaryView marketSummaryView;
	/**
	 * Does nothing until initTrade has looked up the drawer.
	 */
	public void scrollToChart() {
		if(_slidingDrawer!=null){
			PageControlCharts pager = ((PageControlCharts)_slidingDrawer.findViewById(R.id.pager));
			pager.setSelectedPageIndex(PageControlCharts.PageType.ePageChart.ordinal());
		}
	}
	/**
	 * Open the bottom sliding chart panel 
	 */
	public void openSlidingDrawer() {
		if(_slidingDrawer!=null)
			_slidingDrawer.open();
	}
	
	/**
	 * Close the bottom sliding chart panel 
	 */
	public void closeSlidingDrawer() {
		if(_slidingDrawer!=null)
			_slidingDrawer.close();
	}
	
	/**
	 * Resize the table on open event
	 */
	private void openTable() {
		// Gives the table the whole visible frame minus the drawer handle, e.g. a 1800 px frame
		// with a 60 px handle gives a 1740 px table.
		Drawable slidingHandler = getResources().getDrawable(ApplicationTheme.resThemeFilter(R.drawable.sliding_handler));
		Rect rect = new Rect();
		_table.getWindowVisibleDisplayFrame(rect);
		int sliderHeight = slidingHandler.getMinimumHeight();
		ViewGroup.LayoutParams tableParams = _table.getLayoutParams();
		tableParams.height = rect.height() - sliderHeight;
		_table.requestLayout();
	}
	
	/**
	 * Resize the table on close event
	 */
	private void closeTable() {
		// With the drawer open, the table gets the display height minus the status bar and the
		// tab; e.g. density 2 makes the tab 440 px, so 1920 - 50 - 440 = 1430 px.
		Display display = getWindowManager().getDefaultDisplay(); 
		Rect rect = new Rect();
		_table.getWindowVisibleDisplayFrame(rect);
		int statusbarHeight = rect.top;
		int sbHeightSecond = (int) (220 * ForexTraderApplication.density); // this is height of sliding tab ~ 220dips
		int height = display.getHeight() - statusbarHeight - sbHeightSecond;
		ViewGroup.LayoutParams tableParams = _table.getLayoutParams();
		tableParams.height = height;
		_table.requestLayout();
	}
	
	protected PageControlCharts getCurrentPageControl() {
		return ((PageControlCharts)findViewById(R.id.pager));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	

		super.onCreate(savedInstanceState);

		GoogleAnalyticsUtils.page("TradeRates", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
		
		// Built once and reused by every initTrade call, so rebuilding the layout keeps the same
		// adapter.
		_lvAdapter = new RateAdapter(this,this);
		
		// For any orientation other than landscape or portrait, neither layout is built.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initMarketSummary();
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			initTrade();
		}
	}
	/**
	 * init market summary for landscape.
	 * 
	 */
	private void initMarketSummary() {
		if(getSlidingMenu().isBehindShowing()){
			showAbove();
		}
		getSlidingMenu().setTouchModeAbove(3);
		
		// When no pair is chosen yet, takes the one at the last row, or at row 0; with too few
		// subscribed pairs, _selectedPair stays null and the content view is not replaced.
		if (_lastSelectedPos<0) {
			_lastSelectedPos = 0;
		}
		
		ArrayList<Hashtable<String, String>> pairs = CurrencyPairsManager.getInstance().getSubscribedPairs();
		if ((_selectedPair==null) && (pairs.size()>_lastSelectedPos)) {
			_selectedPair = CurrencyPairsManager.getInstance().getSubscribedPairs().get(_lastSelectedPos).get(ClientServerConstants.cstrMdProduct);
		}
		
		if (_selectedPair != null){ 
			if(marketSummaryView == null) {
				marketSummaryView = new MarketSummaryView(this);
			}
			
			// The view must be set before getCurrentPageControl, because findViewById searches the
			// current content.
			setContentView(marketSummaryView);
			getCurrentPageControl().setSelectedPageIndex(_selectedPage);
			marketSummaryView.setPair(_selectedPair);
			getCurrentPageControl().setPair(_selectedPair);
		}
		// Lets the summary view react when chart drawing enters context mode; onPause clears this
		// and onResume sets it again.
		if(marketSummaryView != null) {
			PageChart pc = (PageChart)getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
			pc.getChartView().getDrawingOverlayHolder().setOnStartContextModeListener(marketSummaryView);
		}
		TypefaceManager.typeface(this);
	}
	
	/**
	 * init trade page for portrait.
	 * 
	 */
	private void initTrade() {
		// The layout is inflated anew on every portrait switch, so each view field below is
		// fetched again.
		setContentView(R.layout.a_trade);
		
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		ImageView imageView = (ImageView)findViewById(R.id.slideHandleButton);
		imageView.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.sliding_handler)); 
		TypefaceManager.typeface(this);
		
		// init rate blotter
		_table = (ListView) findViewById(R.id.table);
		_table.setAdapter(_lvAdapter);
		_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Open Market Order Screen!
	
				selectCellOnClick(arg2);
				
			}
		});
		
		_slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
		// Closed before the listeners are attached, so this close does not run onDrawerClosed.
		_slidingDrawer.close();
		_slidingDrawer.setOnDrawerOpenListener(onDrawerOpenListener);

		_slidingDrawer.setOnDrawerCloseListener(onDrawerCloseListener);
		
		_rateHeader = (RateHeader)findViewById(R.id.header);
		setHeaderTitle(getString(R.string.tab_rates));
		_rateHeader.setTitle(getResources().getString(R.string.tab_rates).toUpperCase());
		_shield = (Shield)findViewById(R.id.shield);

		getCurrentPageControl().setSelectedPageIndex(_selectedPage);
		// The Edit button is shown only to logged-in users.
		if(Utils.isLoggedIn()){
			_rateHeader.setRightButtonWithTitle(ResourceManager.instance().getString(R.string.btn_edit_title), this);
			_rateHeader.rightButton.setTag(editButtonTag);
			_rateHeader.rightButton.setOnClickListener(this);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if(extras.containsKey(Constants.extraActivityTitle))
				_rateHeader.setTitle(extras.getString(Constants.extraActivityTitle).toUpperCase());
			else
				_rateHeader.setTitle(getResources().getString(R.string.tab_rates).toUpperCase());
		}
		// Deferred 10 ms on the drawer's queue. With extraShouldShowChart true it reopens the
		// drawer on the last row; otherwise it closes the drawer or gives the table full height.
		// Without extras it does nothing.
		_slidingDrawer.postDelayed( new Runnable(){

			@Override
			public void run() {
				Bundle extras = getIntent().getExtras();
				boolean shouldShowChart = false;
				if (extras != null) {
					if(extras.containsKey(Constants.extraShouldShowChart))
						shouldShowChart = extras.getBoolean(Constants.extraShouldShowChart)	;
					if(shouldShowChart){
						openSlidingDrawer();
						selectCell(_lastSelectedPos); // open sliding drawer
					}
					else{
						if(_slidingDrawer.isOpened() )
							closeSlidingDrawer();
						else
							openTable();
					}
				}			
			}
			
		}, 10);
	}
	
	/**
	 * Shrinks the table, selects the last row (or row 0), scrolls to it, and records the open
	 * state in the intent for later resumes.
	 */
	SlidingDrawer.OnDrawerOpenListener onDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener(){

		@Override
		public void onDrawerOpened() {		
			closeTable();
			if (_lastSelectedPos<0) {
				_lastSelectedPos = 0;
			}
			selectCell(_lastSelectedPos); // sliding drawer is opened, so we call selectCell (it opens drawer) for _lastSelectedPos or 0 if _lastSelectedPos was not set
			
			scrollTable(_lastSelectedPos); // scroll table	
			getIntent().putExtra(Constants.extraShouldShowChart, true);
		}
	};
	
	/**
	 * Clears the highlight and the chosen pair, restores the table to full height, and records the
	 * closed state in the intent.
	 */
	SlidingDrawer.OnDrawerCloseListener onDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener(){

		@Override
		public void onDrawerClosed() {
			_lvAdapter.setCurrentPos(-1);
			_selectedPair = null;
			openTable();
			getIntent().putExtra(Constants.extraShouldShowChart, false);
		}
	};
	
	/**
	 * Grows the table while the drawer is dragged, then shrinks it again if the drawer settles
	 * open.
	 */
	SlidingDrawer.OnDrawerScrollListener onDrawerScrollListener = new SlidingDrawer.OnDrawerScrollListener(){

		@Override
		public void onScrollStarted() {
			openTable();
		}

		@Override
		public void onScrollEnded() {
			if(_slidingDrawer.isMoving())
				openTable();
			else if(_slidingDrawer.isOpened())
				closeTable();
		}
	};
	
	/**
	 * Asks for news, reloads the chart data and reloads the subscribed pairs before the blotter is
	 * redrawn.
	 */
	@Override
	public void performOnResume(){
		onUpdateNotify(Constants.UpdatesType.eNewsUpdates);
		PageChart pc = (PageChart)getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
		pc.updateData();
		CurrencyPairsManager.getInstance().updateSubscribedPairs();
		_lvAdapter.notifyDataSetChanged();
	}
	
	private void pauseUpdates() {
		ForexUpdater.instance().removeEventListener(this);
	}
	private void startUpdates() {
		ForexUpdater.instance().addEventListener(this);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  
	  // Read before the content view is replaced, because the new layout brings a new pager.
	  _selectedPage = getCurrentPageControl().getSelectedPageIndex();
	  
	  if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		  initMarketSummary();
	  }
	  else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		  // Dropping the summary view makes later checks such as onResume and onPause treat the
		  // activity as portrait.
		  if(marketSummaryView != null) {
			  marketSummaryView.dismissDialog();
			  marketSummaryView = null;
		  }
		  
		  initTrade();
		  updateThemeElements();
	  }

	}
	
	/**
	 * pos indexes the subscribed pairs in blotter order. The rate's blotter number goes to
	 * MarketActivity, and request code 0 comes back to onActivityResult.
	 */
	private void selectCellOnClick(int pos) {
		Hashtable<String, String> product = CurrencyPairsManager.getInstance().getSubscribedPairs().get(pos);
		Hashtable<String, String> curRate = MetaData.instance().mdTradingData.getRateByPair(product.get(ClientServerConstants.cstrMdProduct));
		int refNum = MetaData.instance().mdTradingData.getNumberOfRateInBlotter(curRate);
		CurrencyPairsManager.getInstance().setSelectedPair(product.get(ClientServerConstants.cstrMdProduct));
		isCellTapped = true;
		Intent intent = new Intent(this,MarketActivity.class);

		Bundle b = new Bundle();       		
		b.putInt(Constants.extraNameRefNumber, refNum);
		intent.putExtras(b);
		startActivityForResult(intent,0);
	}

	private void selectCell(int pos) {
		setSelectedCell(pos);
	}

	/**
	 * Highlights and sets non-default pair if needed
	 */
	private void setSelectedCell(int pos) {
		// Out-of-range rows are clamped, e.g. pos 7 with 5 pairs selects row 4; a negative pos or
		// an empty list changes nothing.
		if(pos < 0 || CurrencyPairsManager.getInstance().getSubscribedPairs().size() == 0){
			return; 
		}
		if(pos >= CurrencyPairsManager.getInstance().getSubscribedPairs().size())
			pos = CurrencyPairsManager.getInstance().getSubscribedPairs().size() - 1;
		// Must be set before open(), because open() runs onDrawerOpened at once, and that calls
		// selectCell again with _lastSelectedPos; the drawer is open by then, so it does not
		// recurse further.
		_lastSelectedPos = pos;
		_lvAdapter.setCurrentPos(pos);
		_selectedPair = CurrencyPairsManager.getInstance().getSubscribedPairs().get(pos).get(ClientServerConstants.cstrMdProduct);
		CurrencyPairsManager.getInstance().setSelectedPair(_selectedPair);
		if(_slidingDrawer!=null && !_slidingDrawer.isOpened()){			// open sliding drawer
			_slidingDrawer.open();
			scrollTable(pos);
		}
		// Starts the chart's loading timer before the new pair is passed to the pages.
		ChartViewHolder chartViewHolder = ((PageChart)(getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal()))).getChartViewHolder();
		chartViewHolder.startLoadingTimer();
		
		getCurrentPageControl().setPair(_selectedPair);
		_lvAdapter.notifyDataSetChanged();
	}
	
	private void scrollTable(final int pos) {
		// Posted so the selection is applied after the pending layout of the resized table.
		_table.post(new Runnable() {
		    @Override
		    public void run() {
		       _table.setSelection(pos);
		    }
		});
	}
	
	@Override
	public void onClick(View v) {
		// The edit button carries Integer 0; any other sender is taken to be a cell whose tag is a
		// TableViewCell giving its row.
		if(v.getTag().equals(editButtonTag)){
			if(_dialogAdapter == null)
				_dialogAdapter = new PairsListAdapter(this);
			CurrencyPairsManager.getInstance().updateSubscribedPairs();
			_lvAdapter.notifyDataSetChanged();
			_dialogAdapter.notifyDataSetChanged();
			
			// Copies the current list into the static snapshot for Cancel to restore.
			if(_defaultPairs != null)
				_defaultPairs.clear();
			else
				_defaultPairs = new ArrayList<Hashtable<String,String>>();
			_defaultPairs.addAll(CurrencyPairsManager.getInstance().getSubscribedPairs());
			
			// Stops ForexUpdater events while the dialog is open; dialogListener registers the
			// activity again for any button.
			pauseUpdates();
			
			// Android creates a managed dialog only once per id, so the adapter built above is the
			// one the dialog keeps.
			showDialog(dialogEditSubscription);
		}
		else{
			scrollToChart();
			int pos = ((TableViewCell)v.getTag()).row;
			setSelectedCell(pos);
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		
		case dialogEditSubscription:;
			GoogleAnalyticsUtils.page("TradeEdit", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
			dialog = CustomAlertDialog.CABuilder.build(this).setTitle(ResourceManager.instance().getString(R.string.edit_pair).toUpperCase())
		        .setAdapter(_dialogAdapter,null)
		        .configureDoneButton(R.string.dialog_btn_ok, dialogListener)
		        .configureCancelButton(R.string.dialog_btn_cancel, dialogListener)
		        .getValidDialog();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	// BUTTON1 sends the edited subscriptions to the server; BUTTON2 restores the snapshot
        	// taken when the dialog opened.
        	if(which == DialogInterface.BUTTON1){
        		performSubscribeRequest();
        	}
            if (which == DialogInterface.BUTTON2) {
            	CurrencyPairsManager.getInstance().replaceSubscribedPairs(_defaultPairs);
            	_lvAdapter.notifyDataSetChanged();
            }
            startUpdates();
        }
    };
	
	@Override
	public void requestCompleted(BaseRequest object,Boolean success,Error error){
		super.requestCompleted(object, success, error);
		
		// News results refresh only the news page, whether or not they succeeded.
		if ((object instanceof GetNewsRequest) || (object instanceof GetForexInsiderRequest)
				|| (object instanceof com.evveto.forextrader.requests.other.GetNewsRequest))
			getCurrentPageControl().updateContent(PageControlCharts.PageType.ePageNews);
		else
			if(success){
				getCurrentPageControl().updateContent(PageControlCharts.PageType.ePageDetails);
				if(object instanceof GetRatesBlotterRequest){
					PageChart pc = (PageChart)getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
					pc.onRatesUpdated();
				}
				else if(object instanceof SaveQuickPairsSettings){
					// Stops the progress screen that performSubscribeRequest started and confirms
					// the new subscription with the manager.
					ActivityScreen.instance().activityStop();
					CurrencyPairsManager.getInstance().confirmSubscribedPair();
				}
				
				if(marketSummaryView != null) {
					marketSummaryView.setPair(_selectedPair);
				}

				_lvAdapter.notifyDataSetChanged();
				
				// If the highlighted pair is no longer subscribed, falls back to the first row.
				if(_selectedPair != null){
					int idx = CurrencyPairsManager.getInstance().getPairIndexByName(_selectedPair);
					if(idx < 0)
						selectCell(0);
				}
				
				if(_shield != null)
					_shield.updateTime();
			}
			else{
				// A failed non-news request only stops the progress screen.
				ActivityScreen.instance().activityStop();
			}
	}
	
	@Override
	public ArrayList<BaseRequest> getRequests() {
		return null;
	}

	@Override
	public void requestFailed(BaseRequest object,Error error){
		ActivityScreen.instance().activityStop();
		// A failed subscription save replaces any open dialog with a no-connection alert and flags
		// the failure; other failures go to the base class.
		if(object instanceof SaveQuickPairsSettings){
			_isConnectionFailed = true;
			closeDialog();
			_dialog = Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection),
					getString(R.string.error_description_no_internet_connection), getString(R.string.dialog_btn_ok),
					null, null);
		}
		else
			super.requestFailed(object, error);
	}
	
	/**
	 * Sends every subscribed product name, shows the progress screen, and completes through
	 * requestCompleted or requestFailed.
	 */
	private void performSubscribeRequest(){
		ArrayList<String> arr = new ArrayList<String>();
		for(Hashtable<String,String> prod : CurrencyPairsManager.getInstance().getSubscribedPairs())
			arr.add(prod.get(ClientServerConstants.cstrMdProduct));
		SaveQuickPairsSettings request = new SaveQuickPairsSettings(arr);
		request.setListener(RequestManager.instance());
		request.activityId = this.getUpdatableId();
		request.performRequest();
		ActivityScreen.instance().activityStart(this);
	}
	
	/** 
	 * React to the results of open/cancel order activity
	 */ 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The request code indexes AccountView.RequestCode, so 0 from selectCellOnClick maps
			// to its first constant.
			AccountView.RequestCode request = AccountView.RequestCode.values()[requestCode];
			switch (request) {
			case eRequestAddedOrder:
				CreateOrderActivity.showOrderUpdatedDialogForIntent(data, this);
				break;

			case eRequestCancelPosition:;
				CreateOrderActivity.showPositionUpdatedDialogForIntent(data, this);
				break;
			default:
				break;
			}
		}
		else
			if (resultCode==Constants.resultCodeAtMarket) {	
				MdDeal deal = (MdDeal) data.getSerializableExtra(Constants.extraNameDeal);
				BuySellController.processDeal(deal, this, this);
			}
			else
				if ((resultCode==Constants.resultCodeOrderType) || (resultCode==Constants.resultCodeAddStopLimit)) {	
					CreateOrderActivity.showOrderUpdatedDialogForIntent(data, this);
				}
			
		
		// Checked apart from the chain above, so a close-position result is handled whatever
		// branch ran.
		if (resultCode==Constants.resultCodeClosePosition) {
			CreateOrderActivity.showPositionUpdatedDialogForIntent(data, this);
		}
	}
	
	@Override
	public void onUpdateNotify(Constants.UpdatesType type) {
		ArrayList<BaseRequest> requests = new ArrayList<BaseRequest>(); 
		// Only blotter updates and news updates send requests; any other type sends none.
		if(type == Constants.UpdatesType.eRatesBlotterUpdate){	
			BaseRequest reqBlotter  = new GetRatesBlotterRequest();
			requests.add(reqBlotter);
		}
		
		if(type == Constants.UpdatesType.eNewsUpdates){
			// With Reuters news enabled, two requests are sent, general news and Forex Insider;
			// otherwise one RSS news request.
			if (MetaData.instance().mdConfigurationData.IsReutersNewsEnabled()) {
				BaseRequest reqNewsNew  = new com.evveto.forextrader.requests.other.GetNewsRequest();
				requests.add(reqNewsNew);
				
				BaseRequest reqForexInsiderNews  = new GetForexInsiderRequest();
				requests.add(reqForexInsiderNews);				
			} else {
				BaseRequest reqNews  = new GetNewsRequest();
				requests.add(reqNews);	
			}
		}
		
		if(requests.size() > 0){
			for(BaseRequest r : requests){
				r.setListener(RequestManager.instance());
				r.activityId = this.getUpdatableId();
				r.performRequest();
			}
		}	
	}
	
	/**
	 * Lists every pair, subscribed or not, with a checkbox. Each checkbox's tag holds its product,
	 * and toggling it changes the subscription in CurrencyPairsManager right away and redraws the
	 * blotter.
	 */
	private static class PairsListAdapter extends BaseAdapter	implements View.OnClickListener 
	{
		static class ViewHolder{
			ImageView flag1, flag2;
			TextView positionText;
			CheckBox checkBox;
		}
		
		private TradeActivity _context;
		
		public PairsListAdapter(TradeActivity context){
			_context = context;
		}
		
		@Override
		public int getCount() {
			// Counts all pairs, not only the subscribed ones.
			return CurrencyPairsManager.getInstance().allPairs().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			Crashlytics.log( Thread.currentThread().getName() + " : " + getClass().getSimpleName());
			ViewHolder vi;
			if(convertView == null)
			{
				// Rows are reused through the ViewHolder stored as the view's tag, so the checkbox
				// listener is attached only once per row view.
				convertView = LayoutInflater.from(_context).inflate(R.layout.cell_edit_position, null);
				vi = new ViewHolder();
				vi.flag1 = (ImageView)convertView.findViewById(R.id.pos_flag_1);
				vi.flag2 = (ImageView)convertView.findViewById(R.id.pos_flag_2);
				vi.positionText = (TextView)convertView.findViewById(R.id.pos_pair);
				vi.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
				vi.checkBox.setOnClickListener(this);
				convertView.setTag(vi);
				TypefaceManager.typeface(convertView);
			}
			else
				vi = (ViewHolder)convertView.getTag();

			Hashtable<String,String> product = CurrencyPairsManager.getInstance().allPairs().get(position);
			String pair = product.get(ClientServerConstants.cstrMdProduct);
			// The first two parts of the split pair name select the two flags; CFD products show
			// an empty flag on both sides.
			String currency[] = pair.split(Constants.cstrCurrencySeparator);
			
			Boolean isCFD = MetaData.instance().mdCfdMap.get(pair);
			if(!isCFD){
				vi.flag1.setImageBitmap(ResourceManager.getFlagForCurrency(currency[0]));
				vi.flag2.setImageBitmap(ResourceManager.getFlagForCurrency(currency[1]));
			}
			else{
				Bitmap bMap = ResourceManager.getImageByName("flag_empty");
				vi.flag1.setImageBitmap(bMap);
				vi.flag2.setImageBitmap(bMap);
			}
			vi.positionText.setText(MetaData.instance().mdAliasMap.get(pair));
			
			Boolean isSubscribed = CurrencyPairsManager.getInstance().isSubscribedProduct(product);
			// Tag and checked state are reset on each bind, because reused rows move between
			// products.
			vi.checkBox.setTag(product);
			vi.checkBox.setChecked(isSubscribed);

			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			CheckBox ch = (CheckBox)v;
			Hashtable<String, String > product = (Hashtable<String, String > )ch.getTag();
			// By the time of the click the checkbox shows its new state, so unchecked means
			// unsubscribe. After a refusal, refresh redraws the box from the manager's state.
			if(!ch.isChecked()){
				tryUnsubscribe(product);
			}
			else{
				trySubscribe(product);
			}
			refresh();
		}
		
		private void refresh() {
			notifyDataSetChanged();
		}
		/**
		 * Try subscribe products and return true if successful.
		 */
		private boolean trySubscribe(Hashtable<String,String> product){
			boolean result = false;
			
			// Extra products required by this one are subscribed only when the whole set passes
			// couldSubscribeProduct.
			ArrayList<Hashtable<String, String>> additionalProducts = CurrencyPairsManager.getInstance().additionalProducts(product);
			
			CurrencyPairsManager.SubscriptionReason reason = CurrencyPairsManager.getInstance().couldSubscribeProduct(product, additionalProducts);
			if(reason != CurrencyPairsManager.SubscriptionReason.eSubNoReason){
				
				Utils.showDialogWithButtons(_context, _context.getString(R.string.error_title_subscribe_pair),
						CurrencyPairsManager.getInstance().errorMessage(reason), _context.getString(R.string.dialog_btn_ok),
						null, null);
			}
			else {
				CurrencyPairsManager.getInstance().subscribeProduct(product);
				if(additionalProducts != null)
  				for(Hashtable<String,String> item : additionalProducts)
  					CurrencyPairsManager.getInstance().subscribeProduct(item);
				_context._lvAdapter.notifyDataSetChanged();
				result = true;
			}
			
			return result;
		}
		/**
		 * Try unsubscribe product and return true if successful. 
		 */
		private boolean tryUnsubscribe(Hashtable<String,String> product){
			boolean result = false;
			
			CurrencyPairsManager.SubscriptionReason reason = CurrencyPairsManager.getInstance().couldUnsubscribeProduct(product);
			if(reason != CurrencyPairsManager.SubscriptionReason.eSubNoReason){
				Utils.showDialogWithButtons(_context, _context.getString(R.string.error_title_unsubscribe_pair),
						CurrencyPairsManager.getInstance().errorMessage(reason), _context.getString(R.string.dialog_btn_ok),
						null, null);
				
			}
			else{
				CurrencyPairsManager.getInstance().unsubscribeProduct(product);
				_context._lvAdapter.notifyDataSetChanged();
				result = true;
			}
			return result;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removes the summary view as the chart's context-mode listener while paused.
		if(marketSummaryView != null) {
			PageChart pc = (PageChart)getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
			pc.getChartView().getDrawingOverlayHolder().setOnStartContextModeListener(null);
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		if(marketSummaryView != null) {
			PageChart pc = (PageChart)getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
			pc.getChartView().getDrawingOverlayHolder().setOnStartContextModeListener(marketSummaryView);
		}
		
		// Only in portrait: the pair chosen elsewhere is read and cleared at once, so it is used a
		// single time. It is reselected when the intent asks for the chart, and the drawer is
		// closed when it does not.
		if (_slidingDrawer != null) {
			_slidingDrawer.postDelayed( new Runnable(){

				@Override
				public void run() {
					String pair = CurrencyPairsManager.getInstance().getSelectedPair();
					CurrencyPairsManager.getInstance().setSelectedPair(null);
					if(marketSummaryView == null) {
						Bundle extras = getIntent().getExtras();
						boolean shouldShowChart = false;
						if (extras != null) {
							if(extras.containsKey(Constants.extraShouldShowChart))
								shouldShowChart = extras.getBoolean(Constants.extraShouldShowChart)	;
							if(extras.containsKey(Constants.extraActivityTitle))
								_rateHeader.setTitle(extras.getString(Constants.extraActivityTitle).toUpperCase());
							else
								_rateHeader.setTitle(getResources().getString(R.string.tab_rates).toUpperCase());
							if(pair != null && shouldShowChart){
								if(isCellTapped) { 
									scrollToChart();
								}
								setPair(pair);
							}
							else if(shouldShowChart == false){
								closeSlidingDrawer();
							}
							isCellTapped = false;
						}
					}
				}
				
			}, 10);
		}
	}	
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		// Later reads of extras, such as in onResume, see the newest intent.
		this.setIntent(newIntent);
	}

	/**
	 * An unknown pair gives a negative index, which setSelectedCell ignores.
	 */
	public void setPair(String pair) {
		int idx = CurrencyPairsManager.getInstance().getPairIndexByName(pair);
		selectCell(idx);
	}

	public void setHeaderTitle(String title) {
		if (_rateHeader != null) {
			_rateHeader.setTitle(title.toUpperCase());
		}
	}
	
	@Override
	public void updateThemeElements(){
		// The lookups may return null when the current layout lacks these ids, as the landscape
		// summary view may, so each one is checked.
		ImageView imageView = (ImageView)findViewById(R.id.slideHandleButton);

		if (imageView != null) {
			imageView.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.sliding_handler));
		}

		View container = findViewById(R.id.container);
		if (container != null) {
			container.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
		}
	}
}
