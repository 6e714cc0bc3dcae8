/*
 * Shows the trading screen for one rate from the rates blotter, picked by the reference-number
 * extra, in one of two layouts that both hold a chart pager with id pager: a portrait layout with
 * an at-market tab and a new-order tab, and a landscape MarketSummaryView used only outside ASSP
 * mode. onCreate, onNewIntent and onConfigurationChanged choose the layout, and a non-null
 * marketSummaryView marks the landscape layout, which steers response handling, result handling
 * and listener wiring. Rates and news are fetched through onUpdateNotify and handled in
 * requestCompleted and requestFailed. After an at-market deal succeeds, positions are re-requested
 * with a bounded retry loop, and once the at-market view holds a deal the screen returns it to its
 * caller and finishes.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.fenvetro.ChartViewHolder;
import com.evveto.forextrader.general.BuySellController;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.CurrencyPairsManager;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.other.GetForexInsiderRequest;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;
import com.evveto.forextrader.requests.rss.GetNewsRequest;
import com.evveto.forextrader.requests.tradingservice.DealRequestAtBest;
import com.evveto.forextrader.requests.tradingservice.GetPositionBlotterRequest;
import com.evveto.forextrader.slidingmenu.SlidingMenu;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.PageControlCharts;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.pages.PageChart;
import com.evveto.forextrader.ui.views.AccountView;
import com.evveto.forextrader.ui.views.AtMarketView;
import com.evveto.forextrader.ui.views.MarketSummaryView;
import com.evveto.forextrader.ui.views.OrderTypeView;
import com.evveto.forextrader.ui.views.TabElement;
import com.evveto.forextrader.updates.RequestManager;
import com.evveto.forextrader.utils.LogUtils;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class MarketActivity extends BaseUpdatableActivity implements ThemeUpdateContainer {
	
	private TabHost _tabHost = null;
	private Shield _shield = null;
	private RateHeader _header = null;
	private AtMarketView _atMarketView = null;
	private OrderTypeView _orderTypeView = null;
	private TabElement marketIndicator;
	private TabElement orderIndicator;
	private LinearLayout marketLayout;
	
	private MarketSummaryView marketSummaryView;
	/**
	 * Index into mdRatesBlotter; it stays 0 when the intent has no extras, which selects the first
	 * blotter row.
	 */
	private int _refNumber;
	/**
	 * Same object as this, kept so the tab listener can cast it to BaseNavigationActivity.
	 */
	private Context _context;
	/**
	 * Counts position blotter retries after a deal; reset to 0 only when a DealRequestAtBest
	 * succeeds, and shared by requestCompleted and requestFailed.
	 */
	private int positionBlotterCounter;
	private String _pair = null;
	/**
	 * In ASSP mode the screen opens on the new-order tab and keeps the portrait layout even in
	 * landscape.
	 */
	private boolean _asspMode = false;
	/**
	 * Makes refreshScrollWidth run only on the first showing of the at-market tab in ASSP mode.
	 */
	private boolean wasAtMarketShownInASSPMode = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

        _context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_refNumber = extras.getInt(Constants.extraNameRefNumber);
			_asspMode = extras.getBoolean(Constants.extraNameAsspMode);
		}
        // Needs _refNumber to be a valid blotter index; the pair read here feeds the header title
        // and the chart pager.
        _pair = MetaData.instance().mdTradingData.mdRatesBlotter.get(_refNumber).get(ClientServerConstants.cstrMdPair);
		
        // Landscape outside ASSP mode gets the summary layout; every other case gets the tabbed
        // layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ! _asspMode) {
            configLandscapeMode();
        }
        else {
            setupMainContentView();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Without extras the previous reference number and mode are kept, and only the pair is
		// read again.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			_refNumber = extras.getInt(Constants.extraNameRefNumber);
			_asspMode = extras.getBoolean(Constants.extraNameAsspMode);
		}
        _pair = MetaData.instance().mdTradingData.mdRatesBlotter.get(_refNumber).get(ClientServerConstants.cstrMdPair);
        // Neither layout of the old pair is kept, so configLandscapeMode builds the summary anew.
        marketSummaryView = null;
        // Clearing _tabHost lets configLandscapeMode pass its tab check, which would otherwise
        // block the switch while the new-order tab is showing.
        _tabHost = null;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ! _asspMode) {
            configLandscapeMode();
        }
        else {
            setupMainContentView();
        }
	}

    protected void setupMainContentView() {
        setContentView(R.layout.a_market);
        TypefaceManager.typeface(this);
        // Portrait uses full-screen touch mode for the sliding menu; configLandscapeMode sets a
        // different mode.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        marketLayout = (LinearLayout)findViewById(R.id.market_layout);
        _shield = (Shield) findViewById(R.id.shield);
        _header = (RateHeader) findViewById(R.id.header);
        _header.setTitle(MetaData.instance().mdAliasMap.get(_pair));
        _tabHost = (TabHost) findViewById(R.id.tabhost);
        _tabHost.setup();

        marketIndicator = new TabElement(this);
        orderIndicator = new TabElement(this);
        TypefaceManager.typeface(marketIndicator);
        TypefaceManager.typeface(orderIndicator);

        Utils.fillTabContent(marketIndicator, -1, getString(R.string.tab_at_market));
        Utils.fillTabContent(orderIndicator, -1, getString(R.string.tab_new_order));

        _atMarketView =  null;
        // The content factories below hand out these same instances, so every later tab switch and
        // every setPair call works on them.
        _atMarketView = new AtMarketView(this, _refNumber);
        _orderTypeView = new OrderTypeView(this, _refNumber, _asspMode);

        TabHost.TabContentFactory atMarketContent = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String arg0) {
                return _atMarketView;
            }
        };

        TabHost.TabContentFactory orderTypeContent = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String arg0) {
                return _orderTypeView;
            }
        };

        _tabHost.addTab(
                _tabHost.newTabSpec("tab1")
                        .setIndicator(marketIndicator)
                        .setContent(atMarketContent));

        _tabHost.addTab(
                _tabHost.newTabSpec("tab2")
                        .setIndicator(orderIndicator)
                        .setContent(orderTypeContent));

        // Runs on every tab switch, including the programmatic ones made below and inside this
        // listener.
        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                if (arg0.equalsIgnoreCase("tab1")) {
                    // Returning to the at-market tab in landscape outside ASSP mode moves to the
                    // summary layout, which configLandscapeMode refuses while another tab is
                    // current.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ! _asspMode) {
                        configLandscapeMode();
                    }
                    GoogleAnalyticsUtils.page("TradeAtMarket", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
                    if (_asspMode && ! wasAtMarketShownInASSPMode) {
                        _atMarketView.refreshScrollWidth();
                        wasAtMarketShownInASSPMode = true;
                    }
                } else {
                    if (Utils.isLoggedIn()) {
                        GoogleAnalyticsUtils.page(_asspMode ? "TradeNewOrderAssociated" : "TradeNewOrderUnassociated", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
                    } else {
                        // Selecting tab1 re-enters this listener with tab1 before the login
                        // redirect, so a user who is not logged in never stays on the new-order
                        // tab.
                        _tabHost.setCurrentTabByTag("tab1");
                        ((BaseNavigationActivity) _context).redirectToLogin(0);
                    }
                }
            }
        });

        // Selecting index 1 fires the listener, which logs the new-order page or, when not logged
        // in, goes back to tab1 and redirects to login; the initial tab 0 fires no change, so its
        // page view is logged here.
        if (_asspMode) {
            _tabHost.setCurrentTab(1);
        }
        else {
            GoogleAnalyticsUtils.page("TradeAtMarket", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
        }
        // Looks up the pager in the layout just set, so it must follow setContentView.
        getCurrentPageControl().setPair(_pair);
        updateThemeElements();
    }

	/**
	 * Maps a pair name to its blotter index in three steps: the name's position in the subscribed
	 * pairs list, that entry's product, then the blotter row holding the rate for that product.
	 * Each tab view that exists gets the new index, and the chart starts its loading timer before
	 * the pager receives the pair.
	 */
	public void setPair(String pair) {
        int position = CurrencyPairsManager.getInstance().getPairIndexByName(pair);
        Hashtable<String, String> product = (Hashtable<String, String>) CurrencyPairsManager.getInstance().getSubscribedPairs().get(position);
        Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(product.get(ClientServerConstants.cstrMdProduct));
        _refNumber = MetaData.instance().mdTradingData.getNumberOfRateInBlotter(rate);

		if (_atMarketView != null) {
			_atMarketView.setRefNumber(_refNumber);
		}
		if (_orderTypeView != null) {
			_orderTypeView.setRefNumber(_refNumber);
		}

        // _pair is re-read from the blotter row, while the pager below receives the pair argument
        // unchanged.
        _pair = MetaData.instance().mdTradingData.mdRatesBlotter.get(_refNumber).get(ClientServerConstants.cstrMdPair);
        ChartViewHolder chartViewHolder = ((PageChart) getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal())).getChartViewHolder();
        chartViewHolder.startLoadingTimer();
        getCurrentPageControl().setPair(pair);
	}

    /**
     * The sliding menu is closed and its touch mode set on every call; the layout is built only
     * when no summary exists and tab 0 or no tab host is current, so an open new-order tab keeps
     * the portrait layout across rotation.
     */
    private void configLandscapeMode() {
        if (getSlidingMenu().isBehindShowing()) {
            showAbove();
        }
        getSlidingMenu().setTouchModeAbove(3);

        if (marketSummaryView != null || (_tabHost != null && _tabHost.getCurrentTab() != 0)) {
            return;
        }
        marketSummaryView = new MarketSummaryView(this);
        setContentView(marketSummaryView);

        // The landscape layout has no shield, header or order view, so these references are
        // dropped; _atMarketView is left as it was.
        _shield = null;
        _header = null;
        _orderTypeView = null;

        marketSummaryView.setPair(_pair);
        // Re-applies the selected page index on the pager of the newly set layout before it gets
        // the pair.
        getCurrentPageControl().setSelectedPageIndex(getCurrentPageControl().getSelectedPageIndex());
        getCurrentPageControl().setPair(_pair);
        // Attaches the summary as the chart drawing overlay's context-mode listener; onPause
        // detaches it and onResume attaches it again.
        if (marketSummaryView != null) {
            PageChart pc = (PageChart) getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
            pc.getChartView().getDrawingOverlayHolder().setOnStartContextModeListener(marketSummaryView);
        }
        TypefaceManager.typeface(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (marketSummaryView != null) {
            PageChart pc = (PageChart) getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
            pc.getChartView().getDrawingOverlayHolder().setOnStartContextModeListener(marketSummaryView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (marketSummaryView != null) {
            PageChart pc = (PageChart) getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
            pc.getChartView().getDrawingOverlayHolder().setOnStartContextModeListener(null);
        }
    }

	/**
	 * Refreshes rates and news through onUpdateNotify and reloads the chart page data directly.
	 */
	@Override
	public void performOnResume() {
		onUpdateNotify(Constants.UpdatesType.eRatesBlotterUpdate);
		onUpdateNotify(Constants.UpdatesType.eNewsUpdates);
        ((PageChart)getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal())).updateData();
	}

	/**
	 * Both layouts contain a view with id pager, so this resolves to the pager of whichever layout
	 * is current.
	 */
	protected PageControlCharts getCurrentPageControl()
	{
		return  (PageControlCharts) findViewById(R.id.pager);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read before the layout changes so that a return to portrait can select the same page
        // again, e.g. the news page stays selected.
        int selectedPage = getCurrentPageControl().getSelectedPageIndex();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && ! _asspMode) {
            // The at-market view's dialogs are closed before its layout is replaced.
            if (_atMarketView != null) {
                _atMarketView.dismissDialogs();
            }
            configLandscapeMode();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait rebuilds the tabbed layout only when coming from the summary; a tabbed
            // layout already in place is left alone.
            if (marketSummaryView != null) {
                marketSummaryView.dismissDialog();
                marketSummaryView = null;
                setupMainContentView();
                getCurrentPageControl().setSelectedPageIndex(selectedPage);
                getCurrentPageControl().setPair(_pair);
            }
        }
    }
	
	public void badResponseReceived(BaseRequest request) {
		LogUtils.d("NOINET badResponseRecieved");
	}
	
	@Override
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		// Any exception thrown while handling a response is caught here and its stack trace
		// printed.
		try {
			LogUtils.d("NOINET requestCompleted with succes " + success);
			super.requestCompleted(object, success, error);
			
			// Rate updates go to the summary's buttons and chart in landscape, or to the shield
			// time and at-market view in portrait.
			if (success == true) {
                if (object instanceof GetRatesBlotterRequest) {
                    if (marketSummaryView != null) {
                        marketSummaryView.updateRateButtons();
                        ((PageChart) getCurrentPageControl().getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal())).onRatesUpdated();
                    }
                    else {
                        _shield.updateTime();
                        _atMarketView.onRatesUpdated();
                    }
                }
                else if (object instanceof DealRequestAtBest) {
                    if (_atMarketView != null) {
                        _atMarketView.dismissDialogs();
                    }
                    // A filled deal starts a fresh retry budget and asks for positions at once;
                    // analytics gets the lots formatted to 2 fractional digits and the deal id.
                    positionBlotterCounter = 0;
                    performGetPositionBlotterImmediate();
                    GoogleAnalyticsUtils.createOrderEvent(Utils.formatCurrencyValueWithFractionalDigits(((DealRequestAtBest) object).getDealLots(), 2), ((DealRequestAtBest) object).getDealId());
                } else if (object instanceof GetPositionBlotterRequest) {
					_atMarketView.update();
                    // A deal held by the at-market view ends the screen: it goes back to the
                    // caller as the extraNameDeal extra with resultCodeAtMarket.
                    if (_atMarketView.deal != null) {
                        ActivityScreen.instance().activityStop();
                        Intent data = new Intent();
                        data.putExtra(Constants.extraNameDeal, _atMarketView.deal);
                        setResult(Constants.resultCodeAtMarket, data);
                        finish();
                    }
                } else if (object instanceof GetNewsRequest || object instanceof GetForexInsiderRequest
                        || object instanceof com.evveto.forextrader.requests.other.GetNewsRequest) {
                    // Each of the three news requests refreshes the news page of the pager.
                    getCurrentPageControl().updateContent(PageControlCharts.PageType.ePageNews);
                }
            }
			else {
				if (object instanceof GetPositionBlotterRequest) {
					// Failed position requests are retried 250 ms apart: with the counter starting
					// at 0 the retries happen at counts 0 to 19, and at 20 the code falls through
					// to the error dialog.
					if (positionBlotterCounter < 20) {
						LogUtils.d("NOINET error #" + positionBlotterCounter);
						positionBlotterCounter++;
						if (positionBlotterCounter <= 20) {		
							try {
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							performGetPositionBlotterImmediate();
							return;
						}
					}
					LogUtils.d("NOINET error showed");
				}
				else if (object instanceof GetNewsRequest || object instanceof GetForexInsiderRequest
						|| object instanceof com.evveto.forextrader.requests.other.GetNewsRequest) {
					//News request errors shouldn't be shown to the user
					return;
				}

				// Any other failed result stops the activity indicator and shows a trading error
				// dialog with the error's localized message.
				ActivityScreen.instance().activityStop();
				Utils.showDialogWithButtons(this, getString(R.string.error_title_trading_error), error.getLocalizedMessage(), getString(R.string.dialog_btn_ok), null, null);
			}
		}
        catch(Exception ex) {
            ex.printStackTrace();
        }
	}
	
	@Override
	public void requestFailed(BaseRequest request, Error error) {
        // A deal request that fails to go through marks the connection as failed and replaces any
        // open dialog with a no-connection dialog, without calling the base handler.
        if (request instanceof DealRequestAtBest)  {
            ActivityScreen.instance().activityStop();
            _isConnectionFailed = true;

            if (_dialog != null && _dialog.isShowing()) {
                _dialog.dismiss();
            }

            closeDialog();
            _dialog = Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection), getString(R.string.error_description_no_internet_connection),
                    getString(R.string.dialog_btn_ok), null, null);
            return;
        } else if (request instanceof GetPositionBlotterRequest) {
			// Position failures are retried only while the at-market view holds a deal and are
			// otherwise ignored; the counter is raised first here, so from 0 the retries happen at
			// counts 1 to 20 and the 21st failure falls through.
			if (_atMarketView.deal != null) {
				LogUtils.d("NOINET error #" + positionBlotterCounter);
				positionBlotterCounter ++;
				if (positionBlotterCounter <= 20) {		
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					performGetPositionBlotterImmediate();
					return;
				} else {
					LogUtils.d("NOINET error showed");
				}
			} else {
				return;
			}
		}
		
		// Every other failure stops the activity indicator and goes to the base handler.
		ActivityScreen.instance().activityStop();
		super.requestFailed(request, error);
	}
	
	/**
	 * A one-off position request sent straight to RequestManager with httpTimeOut 5000; the
	 * recurring one comes from getRequests.
	 */
	public void performGetPositionBlotterImmediate() {
		GetPositionBlotterRequest request = new GetPositionBlotterRequest();
	   	request.httpTimeOut = 5000;
	   	RequestManager.instance().performRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In the portrait layout an OK result is relabelled with this screen's own result code,
        // e.g. eRequestCancelPosition becomes resultCodeClosePosition, and the screen finishes so
        // its caller handles it; other result codes are ignored.
        if (marketSummaryView == null) {
            if (resultCode == RESULT_OK) {
                // requestCode must be an ordinal of AccountView.RequestCode, since it indexes
                // values() directly.
                switch (AccountView.RequestCode.values()[requestCode]) {
                    case eRequestCancelPosition:
                        setResult(Constants.resultCodeClosePosition, data);
                        break;
                    case eRequestAddedOrder:
                        setResult(Constants.resultCodeOrderType, data);
                        break;
                    default:
                        break;
                }
                finish();
            }
        }
        else {
            // In the landscape layout this screen shows the outcome itself and stays open.
            if (resultCode == RESULT_OK) {
                switch (AccountView.RequestCode.values()[requestCode]) {
                    case eRequestCancelPosition:
                        CreateOrderActivity.showPositionUpdatedDialogForIntent(data, this);
                        break;
                    case eRequestAddedOrder:
                        CreateOrderActivity.showOrderUpdatedDialogForIntent(data, this);
                        break;
                    default:
                        break;
                }
            }
            else if (resultCode == Constants.resultCodeAtMarket) {
                // An at-market deal returned by a child screen is processed here, with this
                // activity passed as both arguments.
                MdDeal deal = (MdDeal) data.getSerializableExtra(Constants.extraNameDeal);
                BuySellController.processDeal(deal, this, this);
            }
            else if (resultCode == Constants.resultCodeOrderType || resultCode == Constants.resultCodeAddStopLimit) {
                CreateOrderActivity.showOrderUpdatedDialogForIntent(data, this);
            }

            if (resultCode == Constants.resultCodeClosePosition) {
                CreateOrderActivity.showPositionUpdatedDialogForIntent(data, this);
            }
        }
	}
	
	@Override
	public void onUpdateNotify(Constants.UpdatesType type) {
		// Each request gathered here gets RequestManager as its listener and this activity's
		// updatable id before it is sent.
		ArrayList<BaseRequest> requests = new ArrayList<BaseRequest>(); 
		
		if(type == Constants.UpdatesType.eRatesBlotterUpdate) {
			BaseRequest request = new GetRatesBlotterRequest();
			requests.add(request);
		}

        if (type == Constants.UpdatesType.eNewsUpdates) {
            // The configuration flag picks the news source: when set, the other-package
            // GetNewsRequest plus the forex insider request; otherwise the rss GetNewsRequest.
            if (MetaData.instance().mdConfigurationData.IsReutersNewsEnabled()) {
                BaseRequest request = new com.evveto.forextrader.requests.other.GetNewsRequest();
                requests.add(request);
                BaseRequest request1 = new GetForexInsiderRequest();
                requests.add(request1);
            } else {
                BaseRequest request = new com.evveto.forextrader.requests.rss.GetNewsRequest();
                requests.add(request);
            }
        }

        // Default updates need no request; they refresh the chart page directly.
        if (type == Constants.UpdatesType.eDefaultUpdates) {
            getCurrentPageControl().updateContent(PageControlCharts.PageType.ePageChart);
        }

		if (requests.size() > 0) {
			for (BaseRequest request : requests) {
				request.setListener(RequestManager.instance());
				request.activityId = getUpdatableId();
				request.performRequest();
			}
		}
	}

	@Override
	public ArrayList<BaseRequest> getRequests() {
		ArrayList<BaseRequest> requests = new ArrayList<BaseRequest>();

     	// The recurring position request, with timeInterval 30.
     	GetPositionBlotterRequest pRequest = new GetPositionBlotterRequest();
     	pRequest.timeInterval = 30;
     	requests.add(pRequest);
     	
		return requests;
	}

	@Override
	public void updateThemeElements() {
		// The indicators, tab host and market layout exist only after setupMainContentView, so
		// each one is checked for null.
		if (marketIndicator != null) {
			marketIndicator.updateThemeElements();
			TypefaceManager.typeface(marketIndicator);
		}
		if (orderIndicator != null) {
			orderIndicator.updateThemeElements();
			TypefaceManager.typeface(orderIndicator);
		}
		if (_tabHost != null) {
			_tabHost.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.rate_header_background));
		}
		if (marketLayout != null) {
			marketLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
		}
	}
}
