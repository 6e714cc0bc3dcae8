/*
 * Shows one pending order, found by the reference number in the launching intent, as a table with
 * one section per sub-order and seven rows in each, and lets the user edit, resubmit or cancel it.
 * onCreate loads the order from the shared trading data and sets this activity as the table
 * adapter, so getView renders rows straight from the sub-order parameter tables. The edit button
 * toggles editing mode. Row taps then open settings or choice dialogs, and their onClick callback
 * writes into _mdOrder and reloads the table. Leaving edit mode with a pending change sends a
 * modify request, and requestCompleted and requestFailed react by refreshing from the order
 * blotter, showing a notifier, or closing with the reference number as result.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.CancelOrderRequest;
import com.evveto.forextrader.requests.tradingservice.GetOpenDealBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.GetOrderBlotterRequest;
import com.evveto.forextrader.requests.tradingservice.modifyOrder.ModifyASSPOrderRequest;
import com.evveto.forextrader.requests.tradingservice.modifyOrder.ModifyIfThenOCOOrderRequest;
import com.evveto.forextrader.requests.tradingservice.modifyOrder.ModifyIfThenOrderRequest;
import com.evveto.forextrader.requests.tradingservice.modifyOrder.ModifyOCOASSPOrderRequest;
import com.evveto.forextrader.requests.tradingservice.modifyOrder.ModifyOCOOrderRequest;
import com.evveto.forextrader.requests.tradingservice.modifyOrder.ModifySingleOrderRequest;
import com.evveto.forextrader.requests.tradingservice.modifyOrder.ModifyTrailingStopASSPOrderRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceSingleOrderRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.OrderHeader;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.SummaryCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.ui.controls.headers.SummaryCellHeader;
import com.evveto.forextrader.ui.dialogs.OrderSettingsDialog;
import com.evveto.forextrader.ui.dialogs.SingleChoiceParamDialog;
import com.evveto.forextrader.ui.dialogs.UpdateNotifierDialog;
import com.evveto.forextrader.updates.RequestManager;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Serves as the click listener for every dialog it opens, including the cancel confirmation, and
 * as the data source for its own table.
 */
public class OrderDetailsActivity extends BaseUpdatableActivity implements DialogInterface.OnClickListener,
                                                                           TableView.TableViewAdapter {

    /**
     * Read from the intent extras and used for every trading-data lookup, for the cancel request
     * and as the result extra in closeOrder.
     */
    private String _orderRefNumber;
    /**
     * Replaced by the settings dialog's order after a confirmed edit, and re-read from trading
     * data after blotter refreshes unless an edit is pending.
     */
    private MdOrder _mdOrder;

    private ScrollView orderDetailsScroll;

    /**
     * Row indexes inside each section, switched on by getView and onTableRowClick; getNumberOfRows
     * returns kRowsCount for every section, and getView builds each label key from the index, so a
     * new row needs a raised count and a matching order_detail_row_N string.
     */
    private final static int kRowBuySell     	= 0;
    private final static int kRowQuantity 		= 1;
    private final static int kRowOrderRate 		= 2;
    private final static int kRowOrderBasis     = 3;
    private final static int kRowLiveRate 	    = 4;
    private final static int kRowDifference 	= 5;
    private final static int kRowExpiration  	= 6;
    private final static int kRowsCount         = 7;

    private Button btnCancelOrder;
    /**
     * isEditingMode is toggled by the edit button; isOrderEdited is set when an editing dialog
     * opens and decides whether leaving edit mode submits; isValuesChanged records that a dialog
     * already applied a change, so cancelling a later settings dialog keeps the pending submit.
     */
    private boolean isEditingMode = false, isOrderEdited = false, isValuesChanged = false;
    /**
     * Section of the last tapped row, needed when the basis choice returns because that callback
     * carries no section.
     */
    private int _selectedParentTable = 0;

    RateHeader header;
    ArrayList<SummaryCell> orderTable;
    ArrayList<ArrayList<SummaryCell>> orderTables;

    private TableView orderTableView = null;
    private Shield _shield = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _orderRefNumber = extras.getString(Constants.cstrOrderRefNumber);
        }

        // If the order is not in the trading data, the screen finishes before any layout is set,
        // so the other methods start with a non-null order.
        _mdOrder = MetaData.instance().mdTradingData.getOrder(_orderRefNumber);
        if (_mdOrder == null) {
            finish();
            return;
        }

        setContentView(R.layout.a_order_details);
        btnCancelOrder = (Button)findViewById(R.id.btnCancelOrder);
        orderDetailsScroll = (ScrollView)findViewById(R.id.order_details_scroll);

        TypefaceManager.typeface(this);
        GoogleAnalyticsUtils.page("OrderDetails", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());

        header = (RateHeader)findViewById(R.id.header);
        // OCO orders get a fixed localized title; every other type shows its own name in upper
        // case.
        if (_mdOrder.orderType == MdOrder.OrderTypes.eOCO) {
            header.setTitle(getResources().getString(R.string.order_oco));
        }
        else {
            header.setTitle(_mdOrder.orderName.toUpperCase());
        }

        // Trailing-stop orders get no edit button, so they can only be viewed or cancelled.
        if (_mdOrder.orderType != MdOrder.OrderTypes.eTrailingStop) {
            header.setRightButtonWithTitle(getString(R.string.btn_edit_title), this);
            // editButtonListener is set on the button after the header call, so taps toggle
            // editing.
            header.rightButton.setOnClickListener(editButtonListener);
        }

        orderTableView = (TableView)findViewById(R.id.table);
        // The adapter makes the table ask this activity for section count, row count, headers and
        // cells.
        orderTableView.setAdapter(this);

        _shield = (Shield)findViewById(R.id.shield);
    }

    private void submitOrder() {
        // The progress indicator is stopped again by closeOrder, the failure paths, or the blotter
        // refresh that confirms the modification.
        ActivityScreen.instance().activityStart(this);

        // Use absolute contract values for all sub-orders
        for (int i = 0; i < _mdOrder.subOrdersParams.size(); i++) {
            String contract = _mdOrder.subOrdersParams.get(i).get(ClientServerConstants.cstrMdContract);
            // Direction lives in the buy/sell field, so the sign is dropped here; getView puts a
            // minus back for sells when displaying.
            contract = Utils.stringAbs(contract);
            _mdOrder.subOrdersParams.get(i).put(ClientServerConstants.cstrMdContract, contract);
        }

        // The ASSP flag is read only from the first sub-order and governs the whole order; getView
        // and onTableRowClick use the same rule.
        boolean asspMode = Boolean.parseBoolean(_mdOrder.subOrdersParams.get(0).get(ClientServerConstants.cstrMdASSP));

        // Each modify class is assigned to a PlaceSingleOrderRequest variable, so they are
        // subtypes and match the PlaceSingleOrderRequest check in requestCompleted. Single limit
        // and stop pick the ASSP or plain single request, OCO picks the OCO ASSP or plain OCO
        // request, and the two if-then types have one request each.
        PlaceSingleOrderRequest request = null;
        switch (_mdOrder.orderType) {
            case eSingleLimit:
            case eSingleStopLoss:
                if (asspMode) {
                    request = new ModifyASSPOrderRequest();
                }
                else {
                    request = new ModifySingleOrderRequest();
                }
                break;
            case eOCO:
                if (asspMode) {
                    request = new ModifyOCOASSPOrderRequest();
                }
                else {
                    request = new ModifyOCOOrderRequest();
                }
                break;
            case eIfThen:
                request = new ModifyIfThenOrderRequest();
                break;
            case eIfThenOCO:
                request = new ModifyIfThenOCOOrderRequest();
                break;
            case eTrailingStop:
                if (asspMode) {
                    request = new ModifyTrailingStopASSPOrderRequest();
                }
                break;
            default:
                request = null;
                break;
        }

        request.setListener(RequestManager.instance());
        // Tagged with this activity's updatable id, like the other requests it issues.
        request.activityId = getUpdatableId();

        // The whole order goes out, including every change the dialogs wrote into its sub-order
        // tables.
        request.performRequest(_mdOrder);
    }

    private void closeOrder() {
        // Returns RESULT_OK with the reference number under the delete-update key; reached after a
        // successful cancel or when the order disappears from the blotter.
        ActivityScreen.instance().activityStop();

        Intent data = new Intent();
        data.putExtra(Constants.cstrOrderDeleteUpdate, _orderRefNumber);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void showOrderDialog(int tableNum) {
        // The dialog edits the given sub-order, and this activity receives its button result in
        // onClick.
        OrderSettingsDialog dialog = new OrderSettingsDialog(this, this, _mdOrder, tableNum);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Builds a section header reading "Order N" with 1-based numbering, so section 0 shows "Order
     * 1", above a summary view of the whole order that is the same in every section.
     */
    public View getHeader(int section) {

        OrderHeader header = new OrderHeader(this);

        TextView titleTextView = new TextView(this);
        titleTextView.setText(String.format("%s %d", ResourceManager.instance().getString(R.string.order), section + 1));
        titleTextView.setPadding(16, 5, 0, 5);
        titleTextView.setTextColor(Color.BLACK);

        SummaryCellHeader orderTitleView = new SummaryCellHeader(this);
        orderTitleView.setOrder(_mdOrder);

        header.addNewView(titleTextView);
        header.addNewView(orderTitleView);
        TypefaceManager.typeface(header);
        return header;
    }

    /**
     * Every section has the same seven rows, whatever the order type.
     */
    public int getNumberOfRows(int section) {
        return kRowsCount;
    }

    /**
     * One section per sub-order, or zero when there is no order, so an empty table renders.
     */
    public int getNumberOfSection() {
        int result = 0;
        if (_mdOrder != null) {
            result = _mdOrder.subOrdersParams.size();
        }
        return result;
    }

    public TableViewCell getView(TableView table, int section, int row) {

        // Cells are cached per section and row; a new cell is built and given its typeface only on
        // a cache miss, and the text below is set on every call so a reused cell shows current
        // data.
        String cellIdentifier = String.format("cell_%d_%d", section, row);
        SummaryCell tableViewCell = (SummaryCell)table.getTableViewCell(cellIdentifier);

        if (tableViewCell == null) {
            tableViewCell = new SummaryCell(this, cellIdentifier);
            TypefaceManager.typeface(tableViewCell, TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);
        }

        // The label string is looked up by name; for example, row 2 reads "order_detail_row_2".
        String identifier = String.format("order_detail_row_%d", row);
        String leftLabelText = ResourceManager.instance().getString(identifier);
        tableViewCell.setLeftLabelText(leftLabelText);

        Hashtable<String, String> orderParams = _mdOrder.subOrdersParams.get(section);
        // The ASSP flag comes from sub-order 0 even when this section is another sub-order.
        boolean asspMode = Boolean.parseBoolean(_mdOrder.subOrdersParams.get(0).get(ClientServerConstants.cstrMdASSP));

        // Digits for the order and live rate rows depend on this sub-order's currency pair.
        int decimals = ForexCalculation.decimalsForPair(orderParams.get(ClientServerConstants.cstrMdProduct));

        switch (row) {

            case kRowBuySell:

                // setEditMode is applied to this row only in ASSP mode, while the live rate and
                // difference rows apply it in every mode.
                if (asspMode) {
                    tableViewCell.setEditMode(isEditingMode);
                }

                // Compared against the buy, sell and buy-sell constants in turn; any other value
                // sets no right text.
                if (orderParams.get(ClientServerConstants.cstrMdBuySell).compareTo(ClientServerConstants.cstrMdBuy) == 0) {
                    tableViewCell.setRightLabelText(ResourceManager.instance().getString(R.string.order_item_buy));
                }
                else
                    if (orderParams.get(ClientServerConstants.cstrMdBuySell).compareTo(ClientServerConstants.cstrMdSell) == 0) {
                        tableViewCell.setRightLabelText(ResourceManager.instance().getString(R.string.order_item_sell));
                    }
                    else
                        if (orderParams.get(ClientServerConstants.cstrMdBuySell).compareTo(ClientServerConstants.cstrMdBuySell) == 0) {
                            tableViewCell.setRightLabelText(ResourceManager.instance().getString(R.string.order_item_buysell));
                        }

                break;

            case kRowQuantity:

                if (asspMode) {
                    tableViewCell.setEditMode(isEditingMode);
                }

                // The stored sign is ignored: a contract of "1000" shows as -1000 on a sell and as
                // 1000 on a buy.
                double quantity = Double.parseDouble(orderParams.get(ClientServerConstants.cstrMdContract));

                if (orderParams.get(ClientServerConstants.cstrMdBuySell).compareTo(ClientServerConstants.cstrMdSell) == 0) {
                    quantity = Math.abs(quantity) * (-1);
                } else {
                    quantity = Math.abs(quantity);
                }

                tableViewCell.setRightLabelText(Utils.formatCurrencyValueWithFractionalDigits(quantity, Constants.CommonIntParameters.eContractFractionalDigits.getValue()));
                break;

            case kRowOrderRate: {

                double rate = Double.parseDouble(orderParams.get(ClientServerConstants.cstrMdRate));
                tableViewCell.setRightLabelText(Utils.formatCurrencyValueWithFractionalDigits(rate, decimals));

                break;
            }
            case kRowOrderBasis:

                if (asspMode) {
                    tableViewCell.setEditMode(isEditingMode);
                }

                // Limit and stop get localized labels; any other basis is shown raw.
                if (orderParams.get(ClientServerConstants.cstrMdBasis).compareTo(ClientServerConstants.cstrMdLimit) == 0) {
                    tableViewCell.setRightLabelText(ResourceManager.instance().getString(R.string.order_item_limit));
                }
                else
                    if (orderParams.get(ClientServerConstants.cstrMdBasis).compareTo(ClientServerConstants.cstrMdStop) == 0) {
                        tableViewCell.setRightLabelText(ResourceManager.instance().getString(R.string.order_item_stop));
                    }
                    else {
                        tableViewCell.setRightLabelText(orderParams.get(ClientServerConstants.cstrMdBasis));
                    }

                break;

            case kRowLiveRate:

                tableViewCell.setEditMode(isEditingMode);

                // The live rate is computed from this sub-order's parameters and formatted with
                // the pair's digits.
                tableViewCell.setRightLabelText(Utils.formatCurrencyValueWithFractionalDigits(ForexCalculation.liveRateForOrder(orderParams), decimals));

                break;

            case kRowDifference:

                tableViewCell.setEditMode(isEditingMode);

                // Points difference times the pair's pip cost, shown with decimals % 2 fractional
                // digits: a pair with 5 decimals shows 1 digit, one with 4 shows none.
                tableViewCell.setRightLabelText(Utils.formatCurrencyValueWithFractionalDigits(ForexCalculation.ptsDifferenceForOrderParams(orderParams) * ForexCalculation.pipCostForPair(orderParams.get(ClientServerConstants.cstrMdProduct)), decimals % 2));
                break;

            case kRowExpiration:

                if (asspMode) {
                    tableViewCell.setEditMode(isEditingMode);
                }

                // End-of-day and good-till-cancelled get localized text; any other expiry string
                // is shown as stored.
                if (orderParams.get(ClientServerConstants.cstrMdExpiry).compareTo(ClientServerConstants.cstrMdEOD) == 0) {
                    tableViewCell.setRightLabelText(ResourceManager.instance().getString(R.string.order_end_of_day));
                }
                else
                    if (orderParams.get(ClientServerConstants.cstrMdExpiry).compareTo(ClientServerConstants.cstrMdGTC) == 0) {
                        tableViewCell.setRightLabelText(ResourceManager.instance().getString(R.string.order_good_till_cancelled));
                    }
                    else {
                        tableViewCell.setRightLabelText(orderParams.get(ClientServerConstants.cstrMdExpiry));
                    }
                break;
        }

    return tableViewCell;
    }

    /**
     * Taps do nothing outside editing mode; the tapped section is kept for the choice-dialog
     * callback.
     */
    public void onTableRowClick(TableViewCell cell) {
        if (isEditingMode) {

            boolean asspMode = Boolean.parseBoolean(_mdOrder.subOrdersParams.get(0).get(ClientServerConstants.cstrMdASSP));

            _selectedParentTable = cell.section;

            switch (cell.row) {

                // With no ASSP, buy/sell and quantity taps fall through to the rate case and open
                // the full settings dialog; with ASSP they are ignored, while a rate tap opens the
                // dialog in both modes.
                case kRowBuySell:
                case kRowQuantity:
                    if (asspMode) {
                        return;
                    }
                case kRowOrderRate:
                    isOrderEdited = true;
                    showOrderDialog(cell.section);
                    break;

                // Basis and expiration choosers open only without ASSP; live rate and difference
                // taps fall to the default and do nothing.
                case kRowOrderBasis:
                    if (!asspMode) {
                        isOrderEdited = true;

                        SingleChoiceParamDialog dialogChoiceBasis = new SingleChoiceParamDialog(_mdOrder, this, ClientServerConstants.cstrMdBasis, cell.section);
                        dialogChoiceBasis.showDialog();
                    }
                    break;

                case kRowExpiration:
                    if (!asspMode) {
                        isOrderEdited = true;

                        SingleChoiceParamDialog dialogChoiceExpiration = new SingleChoiceParamDialog(_mdOrder, this, ClientServerConstants.cstrMdExpiry, cell.section);
                        dialogChoiceExpiration.showDialog();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /*************************************************************
     *
     * UI actions handlers
     *
     *************************************************************/

    public void onClick(DialogInterface dialog, int which) {

        // which == -1 is DialogInterface.BUTTON_POSITIVE. A confirmed settings dialog replaces the
        // order, reloads the table and turns the header button into submit.
        if (dialog instanceof OrderSettingsDialog) {
            OrderSettingsDialog orderSettingsDialog = (OrderSettingsDialog)dialog;
            if (which == -1) {
                isValuesChanged = true;
                _mdOrder = orderSettingsDialog.getOrder();
                orderTableView.reloadData();
                if (isOrderEdited) {
                    header.setRightButtonWithTitle(ResourceManager.instance().getString(R.string.btn_submit_title), this);
                }
            }
            else {
                // Cancelling falls back to whether any change was already applied, so an earlier
                // edit still leaves a submit pending.
                isOrderEdited = isValuesChanged;
            }
        }
        else
            if (dialog instanceof SingleChoiceParamDialog) {
                // A choice dialog's selection is applied without checking which button was
                // pressed.
                isValuesChanged = true;
                SingleChoiceParamDialog choiceDialog = (SingleChoiceParamDialog)dialog;

                String type = choiceDialog.getType();
                String result = choiceDialog.getSelectedItem();

                if (type.compareTo(ClientServerConstants.cstrMdBasis) == 0) {
                    // The basis is changed only if it differs, ignoring case, and then that
                    // sub-order's rate is recalculated for the new basis.
                    if (!result.equalsIgnoreCase(_mdOrder.subOrdersParams.get(_selectedParentTable).get(ClientServerConstants.cstrMdBasis))) {
                        _mdOrder.subOrdersParams.get(_selectedParentTable).put(ClientServerConstants.cstrMdBasis, result);
                        ForexCalculation.calculateRateForOrder(_mdOrder, _selectedParentTable);
                    }
                }
                else
                    if (type.compareTo(ClientServerConstants.cstrMdExpiry) == 0) {
                        // Change expiry for all subOrders
                        for (int i = 0; i < _mdOrder.subOrdersParams.size(); i++) {
                           _mdOrder.subOrdersParams.get(i).put(ClientServerConstants.cstrMdExpiry, result);
                        }
                    }

                orderTableView.reloadData();
                if (isOrderEdited) {
                    header.setRightButtonWithTitle(ResourceManager.instance().getString(R.string.btn_submit_title), this);
                }
            }
            else if (which == -1) {
                isOrderEdited = false;
                dialog.dismiss();
                performCancelOrderRequest();
            }
    }

    public void onCancelOrder(View view) {

        // Reads the order fresh from trading data; if it is gone, no dialog is shown.
        MdOrder order = MetaData.instance().mdTradingData.getOrder(_orderRefNumber);

        if (order != null) {
            Hashtable<String, String> orderParams = order.subOrdersParams.get(0);
            // The message names the product of the first sub-order through its alias map entry.
            String message = String.format(ResourceManager.instance().getString(R.string.dialog_cancel_order),
                    MetaData.instance().mdAliasMap.get(orderParams.get(ClientServerConstants.cstrMdProduct)));

            Utils.showDialogWithButtons(this, getString(R.string.dialog_title), message,
                                        getString(R.string.dialog_btn_no), getString(R.string.dialog_btn_yes), this);
        }
    }

    View.OnClickListener editButtonListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Flips editing mode, relabels the button as done or edit, and reloads so cells pick
            // up the new edit state; while isOrderEdited is true, every tap also submits the
            // order.
            isEditingMode = !isEditingMode;
            ((Button)v).setText(ResourceManager.instance().getString((isEditingMode ? R.string.btn_done_title : R.string.btn_edit_title)));

            orderTableView.reloadData();
            if (isOrderEdited) {
                submitOrder();
            }
        }
    };

    /*************************************************************
     *
     * Requests processing
     *
     *************************************************************/

    private void performCancelOrderRequest() {
        ActivityScreen.instance().activityStart(this);

        // The cancel request carries only the reference number.
        CancelOrderRequest request = new CancelOrderRequest(_orderRefNumber.toString());
        request.setListener(RequestManager.instance());
        request.activityId = getUpdatableId();
        request.performRequest();
    }

    public void requestCompleted(BaseRequest object, Boolean success, Error error) {
        if (!success) {
            // Only failed place or modify requests (all modify classes are PlaceSingleOrderRequest
            // subtypes) and cancel requests are handled: the indicator stops, the error text is
            // shown, and the order is re-read and redrawn. Of these, only ModifySingleOrderRequest
            // clears isOrderEdited.
            if (object instanceof PlaceSingleOrderRequest || object instanceof CancelOrderRequest) {
                ActivityScreen.instance().activityStop();
                Utils.showDialogWithButtons(this, getString(R.string.app_name), error.getLocalizedMessage(), getString(R.string.dialog_btn_ok), null, null);
                if (object instanceof ModifySingleOrderRequest) {
                    isOrderEdited = false;
                }
                _mdOrder = MetaData.instance().mdTradingData.getOrder(_orderRefNumber);
                orderTableView.reloadData();
            }
        } else {

            if (object instanceof GetOrderBlotterRequest) {

                // Polling refreshes the order only when no edit is pending, so it does not replace
                // the user's changes.
                if (!isOrderEdited) {
                    _mdOrder = MetaData.instance().mdTradingData.getOrder(_orderRefNumber);
                }
                _shield.updateTime();

                // A transaction-type blotter result while an edit is pending means the
                // modification went through: the indicator stops, the flag clears and the notifier
                // shows the order. Otherwise, an order missing from the blotter closes the screen.
                if (object.type == BaseRequest.RequestType.eRequestTransaction && isOrderEdited) {
                    ActivityScreen.instance().activityStop();
                    isOrderEdited = false;
                    orderTableView.reloadData();
                    UpdateNotifierDialog dialog = new UpdateNotifierDialog(this, UpdateNotifierDialog.UpdateType.eUpdateModifyOrder);
                    dialog.showWithOrder(_mdOrder);
                } else
                    if (_mdOrder == null) {
                        closeOrder();
                    }
            } else
                if (object instanceof CancelOrderRequest) {
                    // After a successful cancel, the order is removed locally, a fresh order
                    // blotter is requested and the screen closes.
                    MetaData.instance().mdTradingData.removeOrder(_orderRefNumber);

                    GetOrderBlotterRequest request = new GetOrderBlotterRequest();
                    request.activityId = getUpdatableId();
                    request.performRequest();

                    closeOrder();
                }
                else
                    if (object instanceof GetRatesBlotterRequest || object instanceof GetOpenDealBlotterRequest) {
                        // New rates or open deals change the live rate and difference rows, so the
                        // table is redrawn.
                        orderTableView.reloadData();
                    } else
                        if (object instanceof ModifySingleOrderRequest) {
                            // Only a successful ModifySingleOrderRequest triggers an immediate
                            // transaction-type blotter fetch.
                            performGetOrderBlotterImmediate(BaseRequest.RequestType.eRequestTransaction);
                        }
            // The base class sees every successful result; failures are not passed up from here.
            super.requestCompleted(object, success, error);
        }
    }

    public void requestFailed(BaseRequest request, Error error) {
        ActivityScreen.instance().activityStop();

        // Connection failures on cancel or single modify show a no-connection dialog, set the
        // inherited failure flag and clear all three edit flags; other failures go to the base
        // class.
        if (request instanceof CancelOrderRequest || request instanceof ModifySingleOrderRequest) {

            Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection),
                                        getString(R.string.error_description_no_internet_connection), getString(R.string.dialog_btn_ok), null, null);

            _isConnectionFailed = true;
            isEditingMode = false;
            isOrderEdited = false;
            isValuesChanged = false;
        }
        else {
            super.requestFailed(request, error);
        }
    }

    /*************************************************************/

    public void performGetOrderBlotterImmediate(BaseRequest.RequestType type) {
        // The request type passed here is checked again in requestCompleted, where
        // eRequestTransaction marks the fetch that confirms a modification.
        GetOrderBlotterRequest request = new GetOrderBlotterRequest();
        request.setListener(RequestManager.instance());

        RequestManager.instance().performRequestImmediate(request, type);
    }

    /**
     * The periodic request set for the base class is a single order blotter request with a time
     * interval of 30.
     */
    public ArrayList<BaseRequest> getRequests() {
        ArrayList<BaseRequest> result = new ArrayList<BaseRequest>();

        GetOrderBlotterRequest oRequest = new GetOrderBlotterRequest();
        oRequest.activityId = getUpdatableId();
        oRequest.timeInterval = 30;

        result.add(oRequest);

        return result;
    }

    public void onUpdateNotify(Constants.UpdatesType type) {
        // A rates blotter update fetches rates and open deals, and their completion reloads the
        // table.
        if (type == Constants.UpdatesType.eRatesBlotterUpdate) {
            RequestManager.instance().performRequest(new GetRatesBlotterRequest());
            RequestManager.instance().performRequest(new GetOpenDealBlotterRequest());
        }
    }

    public void updateThemeElements() {
        // Backgrounds are chosen through the theme filter, so they follow the current theme.
        btnCancelOrder.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.gray_button_background));
        orderDetailsScroll.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
    }
}
