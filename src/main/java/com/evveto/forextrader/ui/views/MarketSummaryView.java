/*
 * Shows one currency pair's header, live sell and buy rate buttons and a chart pager, and switches
 * the area under the chart among three boards: the dashboard, the drawing-tool board, and a board
 * for removing a selected drawing. Each board handler makes exactly one of the three visible.
 * Changing the pair goes from the product picker through onProductSelected and setPair, which
 * refresh the flags, the label, the rate buttons and the drawing overlay, then tell the hosting
 * activity and the pager. Drawing-tool buttons carry their drawable resource id as a tag.
 * selectNewInstrument passes that id to the overlay as the tool id and to updateInstrumentHelp to
 * choose the help text. The overlay is saved to stored preferences after each finished, removed or
 * edited drawing.
 */
package com.evveto.forextrader.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetro.gftmob.api.InstrumentTO;
import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.fenvetro.AbstractIndexedItem;
import com.evveto.forextrader.charts.fenvetro.AbstractPreferenceListItem;
import com.evveto.forextrader.charts.fenvetro.ButtonPreferenceListItem;
import com.evveto.forextrader.charts.fenvetro.ChartView;
import com.evveto.forextrader.charts.fenvetro.ChartViewHolder;
import com.evveto.forextrader.charts.fenvetro.Drawing;
import com.evveto.forextrader.charts.fenvetro.DrawingOverlayHolder;
import com.evveto.forextrader.charts.fenvetro.DrawingSettings;
import com.evveto.forextrader.charts.fenvetro.FibonacciDrawing;
import com.evveto.forextrader.charts.fenvetro.FibonacciLevelPreferenceListItem;
import com.evveto.forextrader.charts.fenvetro.PreferenceItemListener;
import com.evveto.forextrader.charts.fenvetro.StatementsParamsListAdapter;
import com.evveto.forextrader.general.BuySellController;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.CurrencyPairsManager;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.BaseNavigationActivity;
import com.evveto.forextrader.ui.activity.MarketActivity;
import com.evveto.forextrader.ui.activity.TradeActivity;
import com.evveto.forextrader.ui.controls.NumberPicker;
import com.evveto.forextrader.ui.controls.PageControlCharts;
import com.evveto.forextrader.ui.controls.RateButton;
import com.evveto.forextrader.ui.controls.pages.PageChart;
import com.evveto.forextrader.ui.dialogs.ChartIndicatorSettingsDialog;
import com.evveto.forextrader.ui.dialogs.ChartTypeDialog;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.ui.dialogs.InstrumentsDialog;
import com.evveto.forextrader.ui.dialogs.LabelInstrumentDialogManager;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for chart-settings changes, for tool picks in InstrumentsDialog, for clicks
 * on the fixed tool buttons, and for the overlay entering and leaving its context mode.
 */
public class MarketSummaryView extends BaseThemeLinearLayout implements
        ChartSettingsView.ChartSettingsDialogListener, InstrumentsDialog.InstrumentsDialogListener,
        View.OnClickListener, DrawingOverlayHolder.OnStartContextModeListener {

    /**
     * Pair name currently shown; null until setPair runs, and the display updates do nothing while
     * it is null.
     */
    private String pair;
    private RateButton sellButton;
    private RateButton buyButton;
    /**
     * Product picker held so dismissDialog can close it; onProductSelected and dismissDialog both
     * set it back to null.
     */
    private AlertDialog selectProductDialog;

    /**
     * Created anew for each buy or sell click and dropped in dismissDialog, so at most one
     * buy/sell dialog stays reachable from here.
     */
    private BuySellController _buySellController;
    /**
     * Time in milliseconds when the chart-settings dialog was last opened; 0 until the first
     * opening, which lets the first click always pass the one-second gate.
     */
    private long settingDialogShowedTime;

    /**
     * Only the single-argument constructor sets one of these two, according to the context's type;
     * onProductSelected notifies whichever is non-null.
     */
    private TradeActivity tradeActivity;
    private MarketActivity marketActivity;

    private Context context;

    private LinearLayout marketSummaryBackground;

    /**
     * Settings dialog for the selected drawing, kept so dismissDialog can close it while it is
     * showing.
     */
    private CustomAlertDialog instrumentSettingsDialog;

    /**
     * Kept in a field so the anonymous listener can hand itself on to resetDynamicItems after it
     * adds or removes a level row.
     */
    private PreferenceItemListener preferenceItemListener;

    /**
     * Updates the shared pair selection, the header and the rate buttons, then gives the drawing
     * overlay a new InstrumentTO whose only field set here is the description, equal to the pair
     * name.
     */
    public void setPair(String pair) {
        this.pair = pair;
        CurrencyPairsManager.getInstance().setSelectedPair(pair);
        updatePairDisplay();
        updateRateButtons();

        InstrumentTO instrument = new InstrumentTO();
        instrument.setDescription(pair);
        getPageChart().getChartView().getDrawingOverlayHolder().setInstrument(instrument);
    }

    /**
     * Only this constructor records the hosting TradeActivity or MarketActivity; with any other
     * context, or through the attribute-set constructor, both stay null and no activity hears
     * about pair changes.
     */
    public MarketSummaryView(Context context) {
        super(context);
        init(context);
        if (context instanceof TradeActivity) {
            tradeActivity = (TradeActivity) context;
        } else if (context instanceof MarketActivity) {
            marketActivity = (MarketActivity) context;
        }
    }

    public MarketSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both rate buttons: the button's tag, set in init, says whether to sell or buy. The
     * context must be an Activity for the cast to succeed.
     */
    protected View.OnClickListener buySellListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes any open dialog first, including a previous buy/sell dialog, before a new
            // controller is created.
            dismissDialog();
            if (Utils.isLoggedIn()) {
                _buySellController = new BuySellController();
                _buySellController.setActivity((Activity) context);
                // Looks up the rate for the current pair and passes its position in the blotter to
                // the controller as the reference number.
                int refNumber = MetaData.instance().mdTradingData.getNumberOfRateInBlotter(
                        MetaData.instance().mdTradingData.getRateByPair(pair));
                _buySellController.performBuySellOperation(
                        (Constants.BuySellOperation) v.getTag(), refNumber);
            } else {
                ((BaseNavigationActivity) context).redirectToLogin(0);
            }
        }
    };

    /**
     * Product picker button; init adjusts its padding on small screens and updateThemeElements
     * sets its background.
     */
    private View vSelectProduct;

    @SuppressLint("UseSparseArrays")
    protected void init(Context _context) {
        this.context = _context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.v_market_summary, this);
        TypefaceManager.typeface(this);
        
        marketSummaryBackground = (LinearLayout)findViewById(R.id.marketSummaryBackground);

        ((PageControlCharts) findViewById(R.id.pager)).setLandscapeModeWithoutControls();

        sellButton = (RateButton) findViewById(R.id.sellButton);
        sellButton.setOnClickListener(buySellListener);
        // The tags carry the operation that buySellListener reads back with v.getTag().
        sellButton.setTag(Constants.BuySellOperation.eBSOperationSell);
        buyButton = (RateButton) findViewById(R.id.buyButton);
        buyButton.setOnClickListener(buySellListener);
        buyButton.setTag(Constants.BuySellOperation.eBSOperationBuy);

        // Opens the drawing-tool board, always resets to the selection tool, and puts the chart
        // into drawing touch mode.
        findViewById(R.id.btn_instruments).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.dashboard).setVisibility(GONE);
                findViewById(R.id.instrument_board).setVisibility(VISIBLE);
                findViewById(R.id.remove_instrument_board).setVisibility(GONE);

                // Uses the tag stored further down in init, so the selection button is registered
                // before any click can reach this handler.
                selectNewInstrument(findViewById(R.id.drawing_selection),
                        (Integer) findViewById(R.id.drawing_selection).getTag());

                getPageChart().getChartView().setTouchMode(ChartView.TouchMode.DRAWING);
            }
        });

        // Leaves drawing: brings back the dashboard, finishes any drawing still in progress so
        // that save includes it, stores the overlay, and restores scroll touch mode so the chart
        // pans again.
        findViewById(R.id.close_instrument_board).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.dashboard).setVisibility(VISIBLE);
                findViewById(R.id.instrument_board).setVisibility(GONE);
                findViewById(R.id.remove_instrument_board).setVisibility(GONE);

                PageChart pageChart = getPageChart();

                pageChart.getChartView().getDrawingOverlayHolder().finishDrawing();
                pageChart.getChartView().getDrawingOverlayHolder().save(((ForexTraderApplication) context.getApplicationContext()).getConfig().getStoredPreferences().edit());
                pageChart.getChartView().setTouchMode(ChartView.TouchMode.SCROLL);
            }
        });

        // Runs from the remove board: deletes the selected drawing, stores the overlay, and goes
        // back to the tool board. Because it hides the remove board, a later onContextModeFinished
        // does not save a second time.
        findViewById(R.id.remove_instrument).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.dashboard).setVisibility(GONE);
                findViewById(R.id.instrument_board).setVisibility(VISIBLE);
                findViewById(R.id.remove_instrument_board).setVisibility(GONE);

                getPageChart().getChartView().getDrawingOverlayHolder().removeSelectedDrawing();
                getPageChart().getChartView().getDrawingOverlayHolder().save(((ForexTraderApplication) context.getApplicationContext()).getConfig().getStoredPreferences().edit());
            }
        });

        // Also runs from the remove board: ends the edit to the selected drawing and stores it,
        // then goes back to the tool board, which stays in drawing mode.
        findViewById(R.id.apply_changes).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.dashboard).setVisibility(GONE);
                findViewById(R.id.instrument_board).setVisibility(VISIBLE);
                findViewById(R.id.remove_instrument_board).setVisibility(GONE);

                getPageChart().getChartView().getDrawingOverlayHolder().finishDrawing();
                getPageChart().getChartView().getDrawingOverlayHolder().save(((ForexTraderApplication) context.getApplicationContext()).getConfig().getStoredPreferences().edit());
            }
        });

        // Starts with the selection tool marked as chosen, so selectNewInstrument always has a
        // previous view to clear.
        selectedInstrument = findViewById(R.id.drawing_selection);
        selectedInstrument.setSelected(true);
        findViewById(R.id.drawing_selection).setOnClickListener(this);
        findViewById(R.id.drawing_abcd).setOnClickListener(this);
        findViewById(R.id.drawing_fibonacci).setOnClickListener(this);
        findViewById(R.id.drawing_gartley).setOnClickListener(this);
        findViewById(R.id.drawing_text).setOnClickListener(this);

        // Each fixed tool button carries its drawable id as its tag. onClick passes it on as both
        // the overlay's tool id and the key for the help text.
        findViewById(R.id.drawing_selection).setTag(Integer.valueOf(R.drawable.ic_drawing_selection));
        findViewById(R.id.drawing_abcd).setTag(Integer.valueOf(R.drawable.ic_drawing_abcd));
        findViewById(R.id.drawing_fibonacci).setTag(Integer.valueOf(R.drawable.ic_drawing_fibonacci));
        findViewById(R.id.drawing_gartley).setTag(Integer.valueOf(R.drawable.ic_drawing_gartley));
        findViewById(R.id.drawing_text).setTag(Integer.valueOf(R.drawable.ic_drawing_text));

        // Builds a list dialog from the selected drawing's settings. Row edits change only the
        // items list, and settings.updateSettings copies them back only when Done is pressed,
        // after which the overlay is redrawn.
        findViewById(R.id.instrument_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.CABuilder builder = CustomAlertDialog.CABuilder.build(context);
                final Drawing d = getPageChart().getChartView().getDrawingOverlayHolder().getSelectedDrawing();
                final DrawingSettings settings = d.getSettings();
                final List<AbstractIndexedItem> items = settings.setupItems(getContext());
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.updateSettings(items);
                        getPageChart().getChartView().getDrawingOverlayHolder().invalidateView();
                    }
                };

                // The adapter holds the same list object that the listener edits, so
                // notifyDataSetChanged is enough to show added or removed rows.
                final StatementsParamsListAdapter adapter = new StatementsParamsListAdapter(getContext());
                adapter.setItems(items);

                preferenceItemListener = new PreferenceItemListener() {
                    @Override
                    public void itemProcessed(AbstractPreferenceListItem item) {
                        // Removing a Fibonacci level row, or pressing the add button, changes the
                        // list. It is renumbered each time so the level names and the single
                        // section header stay in order.
                        if (item instanceof FibonacciLevelPreferenceListItem) {
                            items.remove(item);
                            resetDynamicItems(items, preferenceItemListener);
                        } else if (item instanceof ButtonPreferenceListItem) {
                            // New levels go in at the button's index, so they appear just above
                            // the button; if the button is not in the list, nothing is added and
                            // the adapter is not notified.
                            int location = items.indexOf(item);
                            if (location == -1) {
                                Log.d("GFT-UI", "failed to add Fibonacci level");
                                return;
                            }

                            // Casts the settings to FibonacciDrawing.FiboSettings to build the new
                            // level row, using the drawing's current line color.
                            items.add(location, ((FibonacciDrawing.FiboSettings) settings).createLevelItem(getContext(), getResources(), 0, settings.getLineColor(), Decimal.compose(0.0, 1, 1), null));
                            resetDynamicItems(items, preferenceItemListener);
                        }

                        adapter.notifyDataSetChanged();
                    }
                };

                // Numbers the level rows and attaches the listener to every row before the dialog
                // is first shown.
                resetDynamicItems(items, preferenceItemListener);

                instrumentSettingsDialog = builder.setAdapter(adapter, null).setTitle(R.string.menu_settings)
                        .configureDoneButton(R.string.dialog_btn_ok, dialogClickListener).configureCancelButton(R.string.dialog_btn_cancel)
                        .getValidDialog();
                instrumentSettingsDialog.show();
                // Cleared after show() so that editable rows can take focus and bring up the soft
                // keyboard.
                instrumentSettingsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });

        findViewById(R.id.drawing_lines).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Maps each light line icon to its dark variant for the picker. The picked id
                // comes back through onInstrumentChanged, and the dialog title tells that method
                // which button to update.
                HashMap<Integer, Integer> lightDarkStyles = new HashMap<Integer, Integer>();
                lightDarkStyles.put(R.drawable.ic_drawing_trend, R.drawable.ic_drawing_trend_dark);
                lightDarkStyles.put(R.drawable.ic_drawing_horizontal, R.drawable.ic_drawing_horizontal_dark);
                lightDarkStyles.put(R.drawable.ic_drawing_vertical, R.drawable.ic_drawing_vertical_dark);
                lightDarkStyles.put(R.drawable.ic_drawing_parallel, R.drawable.ic_drawing_parallel_dark);
                lightDarkStyles.put(R.drawable.ic_drawing_circle, R.drawable.ic_drawing_circle_dark);
                lightDarkStyles.put(R.drawable.ic_drawing_cross, R.drawable.ic_drawing_cross_dark);
                InstrumentsDialog dialog = new InstrumentsDialog(getContext(), lightDarkStyles,
                        getResources().getString(R.string.instrument_line_title), MarketSummaryView.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });

        findViewById(R.id.drawing_arrows).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same picker as for lines, but for the four arrow icons; the arrow title string
                // is how onInstrumentChanged finds the arrows button.
                HashMap<Integer, Integer> lightDarkStyles = new HashMap<Integer, Integer>();
                lightDarkStyles.put(R.drawable.ic_drawing_up_arrow, R.drawable.ic_drawing_up_arrow_dark);
                lightDarkStyles.put(R.drawable.ic_drawing_down_arrow, R.drawable.ic_drawing_down_arrow_dark);
                lightDarkStyles.put(R.drawable.ic_drawing_left_arrow, R.drawable.ic_drawing_left_arrow_dark);
                lightDarkStyles.put(R.drawable.ic_drawing_right_arrow, R.drawable.ic_drawing_right_arrow_dark);
                InstrumentsDialog dialog = new InstrumentsDialog(getContext(), lightDarkStyles,
                        getResources().getString(R.string.instrument_arrow_title), MarketSummaryView.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });

        // A new order needs a logged-in user; otherwise the hosting activity, cast to
        // BaseNavigationActivity, redirects to login.
        View btnNewOrder = findViewById(R.id.btn_new_order);
        btnNewOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isLoggedIn()) {
                    onBtnNewOrder(v);
                } else {
                    ((BaseNavigationActivity) context).redirectToLogin(0);
                }
            }
        });

        vSelectProduct = findViewById(R.id.btn_select_product);
        vSelectProduct.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnSelectProduct(v);
            }
        });

        View btnChartSettings = findViewById(R.id.btn_chart_settings);
        btnChartSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnChartSettingsClick(v);
            }
        });

        // Chooses the short-screen layout. In landscape the width is used as the height, so a
        // 800x480 landscape display gives 800 and keeps the normal layout, while a 320x480
        // portrait display gives 480, which passes the test.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = width;
        }
        if (height <= 480) {
            final float density = ForexTraderApplication.density;
            // On short screens the rate buttons get a fixed width of 98 density-scaled pixels; for
            // example, density 1.5 gives (int) 147.0 = 147 px. Buy sits left of the chart-settings
            // button and sell left of buy, both stretched to the parent's height.
            vSelectProduct.setPadding(5, 12, 5, 12);
            // Narrower buy and sell buttons on small screens
            RelativeLayout.LayoutParams buyButtonParams = new RelativeLayout.LayoutParams((int) (98 * ForexTraderApplication.density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams sellButtonParams = new RelativeLayout.LayoutParams((int) (98 * ForexTraderApplication.density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            buyButtonParams.addRule(RelativeLayout.LEFT_OF, btnChartSettings.getId());
            sellButtonParams.addRule(RelativeLayout.LEFT_OF, buyButton.getId());

            buyButtonParams.leftMargin = (int) (2 * density);
            buyButtonParams.leftMargin = (int) (2 * density);
            buyButtonParams.topMargin = (int) (4 * density);
            buyButtonParams.bottomMargin = (int) (4 * density);
            sellButtonParams.leftMargin = (int) (2 * density);
            sellButtonParams.leftMargin = (int) (2 * density);
            sellButtonParams.topMargin = (int) (4 * density);
            sellButtonParams.bottomMargin = (int) (4 * density);
            buyButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buyButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sellButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sellButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            buyButton.setLayoutParams(buyButtonParams);
            sellButton.setLayoutParams(sellButtonParams);
        }

        updateThemeElements();
    }

    /**
     * Applies theme-filtered colors and icons to the tool board. The lines and arrows buttons are
     * reset to the trend and up-arrow icons, so a theme change replaces any icon picked earlier
     * through onInstrumentChanged.
     */
    private void updateDrawingItemsStyles() {
        ((TextView) findViewById(R.id.txv_drawing_help))
                .setTextColor(getResources().getColor(
                        ApplicationTheme.resThemeFilter(R.color.selected_drawing_tool_text_color)));

        ((ImageButton) findViewById(R.id.close_instrument_board))
                .setImageResource(ApplicationTheme.resThemeDrawingToolsIconsFilter(R.drawable.ic_done_dark));
        ((ImageButton) findViewById(R.id.apply_changes))
                .setImageResource(ApplicationTheme.resThemeDrawingToolsIconsFilter(R.drawable.ic_done_dark));
        ((ImageButton) findViewById(R.id.drawing_selection))
                .setImageResource(ApplicationTheme.resThemeDrawingToolsIconsFilter(R.drawable.ic_drawing_selection));
        ((ImageButton) findViewById(R.id.drawing_abcd))
                .setImageResource(ApplicationTheme.resThemeDrawingToolsIconsFilter(R.drawable.ic_drawing_abcd));
        ((ImageButton) findViewById(R.id.drawing_gartley))
                .setImageResource(ApplicationTheme.resThemeDrawingToolsIconsFilter(R.drawable.ic_drawing_gartley));
        ((ImageButton) findViewById(R.id.drawing_fibonacci))
                .setImageResource(ApplicationTheme.resThemeDrawingToolsIconsFilter(R.drawable.ic_drawing_fibonacci));
        ((ImageButton) findViewById(R.id.drawing_text))
                .setImageResource(ApplicationTheme.resThemeDrawingToolsIconsFilter(R.drawable.ic_drawing_text));

        ImageButton btnDrawingLines = (ImageButton) findViewById(R.id.drawing_lines);
        btnDrawingLines.setImageResource(ApplicationTheme
                .resThemeDrawingToolsIconsFilter(R.drawable.ic_drawing_trend));
        btnDrawingLines.setBackgroundResource(ApplicationTheme
                .resThemeDrawingToolsIconsFilter(R.drawable.actionmode_spinner));

        ImageButton btnDrawingArrows = (ImageButton) findViewById(R.id.drawing_arrows);
        btnDrawingArrows.setImageResource(ApplicationTheme
                .resThemeDrawingToolsIconsFilter(R.drawable.ic_drawing_up_arrow));

        btnDrawingArrows.setBackgroundResource(ApplicationTheme
                .resThemeDrawingToolsIconsFilter(R.drawable.actionmode_spinner));
    }

    /**
     * Walks the settings rows in order. Only the first Fibonacci level row gets the section title,
     * and level rows are named with a counter that skips other rows. For example, rows [color,
     * level, level, button] give the levels numbers 1 and 2 and one header. Every row, level or
     * not, gets the listener.
     */
    private void resetDynamicItems(List<AbstractIndexedItem> items, PreferenceItemListener listener) {
        int index = 0;
        boolean headerSet = false;
        for (AbstractIndexedItem i : items) {
            if (i instanceof FibonacciLevelPreferenceListItem) {
                FibonacciLevelPreferenceListItem fiboItem = (FibonacciLevelPreferenceListItem) i;
                fiboItem.setSectionTitle(headerSet ? null : getResources().getString(R.string.drawing_levels));
                headerSet = true;
                fiboItem.setName(getResources().getString(R.string.drawing_level, ++index));
            }

            i.setListener(listener);
        }
    }

    /**
     * Debounces the chart-settings button by one second: a click 400 ms after the last opening
     * gives 400 < 1000 and is ignored, and one after 1500 ms opens the dialog again.
     */
    protected void onBtnChartSettingsClick(View v) {
        long currentDate = new Date().getTime();
        if ((currentDate - settingDialogShowedTime) >= 1000) {
            ChartSettingsView.showChartSettingsViewInDialog(getContext(), this);
            settingDialogShowedTime = new Date().getTime();
        }
    }

    /**
     * Opens the order-type chooser in a plain untitled dialog, using the current pair's blotter
     * position as the reference number. The dialog closes itself once the chooser reports that it
     * started a new activity.
     */
    protected void onBtnNewOrder(View view) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int refNumber = MetaData.instance().mdTradingData.getNumberOfRateInBlotter(
                MetaData.instance().mdTradingData.getRateByPair(pair));
        OrderTypeView orderType = new OrderTypeView(getContext(), refNumber, false);
        orderType.setDelegate(new OrderTypeView.Delegate() {
            @Override
            public void onNewActivityStarted(OrderTypeView sender) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(orderType);
        dialog.show();
    }

    /**
     * Refuses to open the picker while the chart's loading bar is visible. Picking a product
     * starts the loading timer, so further picks are blocked until the chart finishes loading.
     */
    protected void onBtnSelectProduct(View view) {
        PageControlCharts pageControlCharts = (PageControlCharts) findViewById(R.id.pager);
        final ChartViewHolder chartViewHolder = ((PageChart) pageControlCharts
                .getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal())).getChartViewHolder();

        if (chartViewHolder.getLoadingBar().getVisibility() != View.VISIBLE) {
            int currentPosition = CurrencyPairsManager.getInstance().getPairIndexByName(pair);
            final ProductsListAdapter adapter = new ProductsListAdapter(getContext(), currentPosition);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            chartViewHolder.startLoadingTimer();
                            // Turns the adapter's item id into an index into the subscribed pairs,
                            // then reads the product name from that pair's Hashtable under the
                            // cstrMdProduct key.
                            int position = (int) adapter.getItemId(which);
                            String pair = (String) ((Hashtable) CurrencyPairsManager
                                    .getInstance().getSubscribedPairs()
                                    .get(position))
                                    .get(ClientServerConstants.cstrMdProduct);
                            onProductSelected(pair);
                        }
                    }
            );
            selectProductDialog = builder.create();
            selectProductDialog.show();

            // The width of 220 density-scaled pixels is applied after show(), and the list is
            // scrolled so the current pair is in view.
            WindowManager.LayoutParams lp = selectProductDialog.getWindow().getAttributes();
            lp.width = (int) (220 * ForexTraderApplication.density);
            selectProductDialog.getWindow().setAttributes(lp);
            selectProductDialog.getListView().setSelection(adapter.getCurrentPosition());
        }
    }

    /**
     * Splits the pair on the currency separator and shows a flag for each side, using index 0 and
     * 1 of the split. Pairs marked true in mdCfdMap show the same empty flag twice. The label text
     * comes from the alias map, not from the raw pair name.
     */
    public void updatePairDisplay() {
        if (pair != null) {
            String[] currency = pair.split(Constants.cstrCurrencySeparator);
            ImageView imgFlag1 = (ImageView) findViewById(R.id.pos_flag_1);
            ImageView imgFlag2 = (ImageView) findViewById(R.id.pos_flag_2);
            if (!MetaData.instance().mdCfdMap.get(pair)) {
                imgFlag1.setImageBitmap(ResourceManager.getFlagForCurrency(currency[0]));
                imgFlag2.setImageBitmap(ResourceManager.getFlagForCurrency(currency[1]));
            } else {
                Bitmap bMap = ResourceManager.getImageByName("flag_empty");
                imgFlag1.setImageBitmap(bMap);
                imgFlag2.setImageBitmap(bMap);
            }
            TextView txtPosition = (TextView) findViewById(R.id.pos_pair);
            txtPosition.setText(MetaData.instance().mdAliasMap.get(pair));
        }
    }

    /**
     * Labels the buttons with the uppercased localized sell and buy words. For non-CFD products
     * the labels also get the pair's first part after a space. The sell button takes the BID rate
     * and the buy button the OFFER rate, each parsed from its string along with its "higher" flag.
     */
    public void updateRateButtons() {
        if (pair != null) {
            String sellButtonText = getContext().getString(R.string.order_item_sell).toUpperCase();
            String buyButtonText = getContext().getString(R.string.order_item_buy).toUpperCase();
            Map<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(pair);
            if (!MetaData.isProductCFD(rate.get(ClientServerConstants.cstrMdPair))) {
                String firstPair = ForexCalculation.getFirstPartOfPairByRate(rate);
                sellButtonText = String.format("%s %s",sellButtonText, firstPair);
                buyButtonText = String.format("%s %s",buyButtonText, firstPair);
            }
            sellButton.resetState(pair, Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID)),
                    Boolean.parseBoolean(rate.get(ClientServerConstants.cstrMdIsBidHigher)));
            sellButton.setText(sellButtonText);
            buyButton.resetState(pair, Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER)),
                    Boolean.parseBoolean(rate.get(ClientServerConstants.cstrMdIsOfferHigher)));
            buyButton.setText(buyButtonText);
        }
    }

    /**
     * Closes every dialog this screen can open: the buy/sell dialog, the drawing settings and
     * product picker it holds, and the single instances kept by the dialog classes. It is run
     * before every buy or sell.
     */
    public void dismissDialog() {
        if (_buySellController != null) {
            _buySellController.dismissBuySellDialog();
            _buySellController = null;
        }

        if (instrumentSettingsDialog != null && instrumentSettingsDialog.isShowing()) {
            instrumentSettingsDialog.dismiss();
        }

        ChartSettingsView.dismissInstance();
        ChartIndicatorSettingsDialog.dismissInstance();
        ChartTypeDialog.dismissInstance();
        InstrumentsDialog.dismissInstance();
        NumberPicker.dismissInstance();
        LabelInstrumentDialogManager.dismissInstrument();

        if (selectProductDialog != null && selectProductDialog.isShowing()) {
            selectProductDialog.dismiss();
        }

        selectProductDialog = null;
    }

    /**
     * Updates this view first, then whichever activity was recorded in the constructor, then the
     * shared selection, and finally makes the pager load the new pair.
     */
    public void onProductSelected(String pair) {
        selectProductDialog = null;
        setPair(pair);
        if (tradeActivity != null) {
            tradeActivity.setPair(pair);
        }
        if (marketActivity != null) {
            marketActivity.setPair(pair);
        }
        ((PageChart) ((PageControlCharts) findViewById(R.id.pager))
                .getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal())).getChartView();
        CurrencyPairsManager.getInstance().setSelectedPair(pair);
        ((PageControlCharts) findViewById(R.id.pager)).setPair(pair);
    }

    @Override
    public void onChartSettingsChaged() {
        PageControlCharts pageControlCharts = (PageControlCharts) findViewById(R.id.pager);
        ChartView chartView = ((PageChart) pageControlCharts
                .getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal())).getChartView();
        chartView.getSource().updateStudies();
        chartView.invalidate();
        pageControlCharts.getPageAtIndex(
                PageControlCharts.PageType.ePageChart.ordinal()).invalidate();
    }

    @Override
    public void onInstrumentChanged(InstrumentsDialog dialog, String dialogTitle, Integer instrumentResId) {
        ImageButton v = null;
        if (dialogTitle.equals(getResources().getString(R.string.instrument_line_title))) {
            v = (ImageButton) findViewById(R.id.drawing_lines);
        } else if (dialogTitle.equals(getResources().getString(R.string.instrument_arrow_title))) {
            v = (ImageButton) findViewById(R.id.drawing_arrows);
        }

        if (v != null) {
            v.setImageResource(ApplicationTheme.resThemeDrawingToolsIconsFilter(instrumentResId));
        }

        selectNewInstrument(v, instrumentResId);
    }

    @Override
    public void onClick(View v) {
        selectNewInstrument(v, (Integer) v.getTag());
    }

    /**
     * The chart page sits at the index given by the ePageChart ordinal in the pager.
     */
    private PageChart getPageChart() {
        PageControlCharts pageControlCharts = (PageControlCharts) findViewById(R.id.pager);
        return (PageChart) pageControlCharts.getPageAtIndex(PageControlCharts.PageType.ePageChart.ordinal());
    }

    /**
     * Tool button currently shown as selected; selectNewInstrument keeps exactly one button in the
     * selected state.
     */
    private View selectedInstrument;

    /**
     * Clears the old button's selected state, shows the help for the new tool, marks the new
     * button, and passes the drawable id to the overlay as the tool to draw with.
     */
    private void selectNewInstrument(View v, Integer instrumentResId) {
        if (selectedInstrument != null) {
            selectedInstrument.setSelected(false);
        }

        selectedInstrument = v;
        updateInstrumentHelp(instrumentResId.intValue());
        selectedInstrument.setSelected(true);

        getPageChart().getChartView().getDrawingOverlayHolder().selectDrawing(instrumentResId);
    }

    @Override
    public void onContextModeStarted(DrawingOverlayHolder holder) {
        findViewById(R.id.dashboard).setVisibility(GONE);
        findViewById(R.id.instrument_board).setVisibility(GONE);
        findViewById(R.id.remove_instrument_board).setVisibility(VISIBLE);
    }

    @Override
    public void onContextModeFinished(DrawingOverlayHolder holder) {
        View removeInstrument = findViewById(R.id.remove_instrument_board);
        if (removeInstrument.getVisibility() == VISIBLE) {
            removeInstrument.setVisibility(GONE);
            findViewById(R.id.dashboard).setVisibility(GONE);
            findViewById(R.id.instrument_board).setVisibility(VISIBLE);
            getPageChart().getChartView().getDrawingOverlayHolder().save(((ForexTraderApplication) context.getApplicationContext()).getConfig().getStoredPreferences().edit());
        }
    }

    /**
     * Maps a tool's drawable id to its help string. Any id not listed, including ones the overlay
     * may not know, falls back to the selection-tool text.
     */
    private void updateInstrumentHelp(int instrumentTag) {
        int textIndex;
        switch (instrumentTag) {
            case R.drawable.ic_drawing_abcd:
                textIndex = R.string.abcd;
                break;
            case R.drawable.ic_drawing_circle:
                textIndex = R.string.circle;
                break;
            case R.drawable.ic_drawing_cross:
                textIndex = R.string.cross;
                break;
            case R.drawable.ic_drawing_down_arrow:
                textIndex = R.string.arrow_down;
                break;
            case R.drawable.ic_drawing_fibonacci:
                textIndex = R.string.fibonacci_retracement;
                break;
            case R.drawable.ic_drawing_gartley:
                textIndex = R.string.gartley;
                break;
            case R.drawable.ic_drawing_horizontal:
                textIndex = R.string.horizontal_line;
                break;
            case R.drawable.ic_drawing_left_arrow:
                textIndex = R.string.arrow_left;
                break;
            case R.drawable.ic_drawing_parallel:
                textIndex = R.string.parallel_line;
                break;
            case R.drawable.ic_drawing_right_arrow:
                textIndex = R.string.arrow_right;
                break;
            case R.drawable.ic_drawing_selection:
                textIndex = R.string.selection_tool;
                break;
            case R.drawable.ic_drawing_text:
                textIndex = R.string.text_label;
                break;
            case R.drawable.ic_drawing_trend:
                textIndex = R.string.trend_line;
                break;
            case R.drawable.ic_drawing_up_arrow:
                textIndex = R.string.arrow_up;
                break;
            case R.drawable.ic_drawing_vertical:
                textIndex = R.string.vertical_line;
                break;
            default:
                textIndex = R.string.selection_tool;
                break;
        }

        ((TextView) findViewById(R.id.txv_drawing_help)).setText(textIndex);
    }

    @Override
    public void updateThemeElements() {
        updateDrawingItemsStyles();
        vSelectProduct.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.gray_button_background));
        marketSummaryBackground.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.rate_header_background));
    }
}
