/*
 * Details page for one instrument: setPair stores the pair and calls updateData, which rebuilds
 * the table as CFD contract details or as currency pair quote figures depending on mdCfdMap. Each
 * fill method clears the table, creates TableDetailsCell rows, fills them from MetaData, adds them
 * with equal weight, then applies the shared typeface to the whole table. Nothing is rebuilt while
 * the pair is null or empty.
 */
package com.evveto.forextrader.ui.controls.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.cells.TableDetailsCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class PageDetails extends PageControlView {
    private String _pair										= null;
    private LinearLayout    _table                              = null;                 

    public PageDetails(Context context) {
        super(context, context.getString(R.string.details));

        LayoutInflater li 						 = LayoutInflater.from(context);

        li.inflate(R.layout.page_details, this);
        hasSettings = false;

        _table = (LinearLayout) findViewById(R.id.tblDetails);
    }

    public void updateData() {
        if ((_pair != null) && (!_pair.equalsIgnoreCase(Constants.cstrEmptyString))) {
            // A pair flagged true in the map is shown as a CFD; any other is shown as a currency
            // pair.
            if (MetaData.instance().mdCfdMap.get(_pair)) {
                fillCFDPair();
            }
            else
            {
                fillCurrencyPair();
            }
        }
    }
    
    public void setPair(String pair){
    	this._pair = pair;
    	updateData();
    }
    
    /**
     * Builds five rows from the product's configuration settings: expiry, name with units per lot,
     * margin with max size, counter currency with minimum tick, then trading hours.
     */
    private void fillCFDPair()
    {
        _table.removeAllViews();
        Hashtable<String, String> prodSet = MetaData.instance().mdConfigurationData.settingsForProduct(_pair);
        
        // Width and height match the parent, and weight 1 shares the table's height evenly among
        // the rows.
        LinearLayout.LayoutParams lpCell = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpCell.weight = 1;
        // The first row shows its label at 10 (12 - 2) and its value at 12; the middle rows use 10
        // for both left views and 12 for both right views; the trading hours row uses 10 for both.
        float titleFont = 12;
        float diff = 2;
        
        TableDetailsCell firstContractRow = new TableDetailsCell(_context, 1);
        firstContractRow.leftTv1.setText(_context.getString(R.string.details_expiration));
        firstContractRow.leftTv2.setText(prodSet.get(ClientServerConstants.cstrMdContractExpiryDescription));
        firstContractRow.leftTv1.setTextSize(titleFont - diff);
        firstContractRow.leftTv2.setTextSize(titleFont);
        _table.addView(firstContractRow, lpCell);
        
        TableDetailsCell secondContractRow = new TableDetailsCell(_context, 2);
        secondContractRow.leftTv1.setText(_context.getString(R.string.details_cfd_name));
        secondContractRow.rightTv1.setText(_context.getString(R.string.details_unit_per_lot));
        secondContractRow.leftTv2.setText(MetaData.instance().mdAliasMap.get(_pair));
        
        // A value equal to cstrNoValue is replaced by the localized n/a string.
        String cellText = prodSet.get(ClientServerConstants.cstrMdUnitsPerLotDescription);
        if(cellText.equals(ClientServerConstants.cstrNoValue)){
            cellText = _context.getString(R.string.na);
        }
        secondContractRow.rightTv2.setText(cellText);
        secondContractRow.leftTv1.setTextSize(titleFont - diff);
        secondContractRow.rightTv1.setTextSize(titleFont);
        secondContractRow.leftTv2.setTextSize(titleFont - diff);
        secondContractRow.rightTv2.setTextSize(titleFont);
        _table.addView(secondContractRow, lpCell);
        
        TableDetailsCell thirdContractRow = new TableDetailsCell(_context, 2);
        thirdContractRow.leftTv1.setText(_context.getString(R.string.details_margin_rate));
        thirdContractRow.rightTv1.setText(_context.getString(R.string.details_max_size));
        
        // The margin factor becomes a leverage ratio: a factor of 2 gives 100 / 2 = 50, formatted
        // with no fractional digits and shown as "50:1".
        cellText = Utils.formatCurrencyValueWithFractionalDigits(100/Double.parseDouble(prodSet.get(ClientServerConstants.cstrMdMarginFactor)), 0).concat(":1");
        thirdContractRow.leftTv2.setText(cellText);
        thirdContractRow.rightTv2.setText(prodSet.get(ClientServerConstants.cstrMdMaxPosition));
        thirdContractRow.leftTv1.setTextSize(titleFont - diff);
        thirdContractRow.rightTv1.setTextSize(titleFont);
        thirdContractRow.leftTv2.setTextSize(titleFont - diff);
        thirdContractRow.rightTv2.setTextSize(titleFont);
        _table.addView(thirdContractRow, lpCell);
        
        TableDetailsCell fourthContractRow = new TableDetailsCell(_context, 2);
        fourthContractRow.leftTv1.setText(_context.getString(R.string.details_counter_currency));
        fourthContractRow.rightTv1.setText(_context.getString(R.string.details_minimum_tick));
        
        // The counter currency is the part after the separator, so the pair must contain one or
        // currencies[1] is out of range.
        String[] currencies = _pair.split(Constants.cstrCurrencySeparator);
        cellText = currencies[1];
        fourthContractRow.leftTv2.setText(cellText);
        // The minimum tick is parsed, formatted to six fractional digits, then passed through
        // formatValueRemoveExtraZeroes.
        cellText = Utils.formatValueRemoveExtraZeroes(Utils.formatCurrencyValueWithFractionalDigits(
        		Double.parseDouble((prodSet.get(ClientServerConstants.cstrMdMinimumTickDescription))), 6));
        fourthContractRow.rightTv2.setText(cellText);
        fourthContractRow.leftTv1.setTextSize(titleFont - diff);
        fourthContractRow.rightTv1.setTextSize(titleFont);
        fourthContractRow.leftTv2.setTextSize(titleFont - diff);
        fourthContractRow.rightTv2.setTextSize(titleFont);
        _table.addView(fourthContractRow, lpCell);
        
        TableDetailsCell eigthContractRow = new TableDetailsCell(_context, 1);
        eigthContractRow.leftTv1.setText(_context.getString(R.string.details_trade_hours));
        eigthContractRow.leftTv2.setText(prodSet.get(ClientServerConstants.cstrMdTradingHours));
        eigthContractRow.leftTv1.setTextSize(titleFont - diff);
        eigthContractRow.leftTv2.setTextSize(titleFont - diff);
        // Both divider lines are hidden on the last row.
        eigthContractRow.rightLine.setVisibility(INVISIBLE);
        eigthContractRow.leftLine.setVisibility(INVISIBLE);
        _table.addView(eigthContractRow, lpCell);
        // Applied once after all rows are added so it reaches every row.
        TypefaceManager.typeface(_table);

    }

    /**
     * Builds three rows from the live rate for the pair: daily high with net change, daily low
     * with percentage change, then the closing bid.
     */
    private void fillCurrencyPair()
    {
        _table.removeAllViews();

        Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(_pair);

        LinearLayout.LayoutParams lpCell = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpCell.weight = 1;
        // Every view on this page uses 14, unlike the CFD page's 10 and 12 split.
        float titleFont = 14;


        // Net change is the bid minus the closing bid, multiplied by
        // ForexCalculation.pipCostForPair for the pair: a bid of 1.25 and closing bid of 1.20 give
        // 0.05 times that factor.
        double netChange = (Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID)) - Double.parseDouble(rate.get(ClientServerConstants.cstrMdCLOSINGBID))) * ForexCalculation.pipCostForPair(_pair);
        TableDetailsCell secondContractRow = new TableDetailsCell(_context, 2);
        secondContractRow.leftTv1.setText(_context.getString(R.string.details_daily_high));
        secondContractRow.rightTv1.setText(_context.getString(R.string.details_net_change));
        secondContractRow.leftTv2.setText(rate.get(ClientServerConstants.cstrMdHIGH));
        secondContractRow.rightTv2.setText(Utils.formatCurrencyValue(netChange));
        secondContractRow.leftTv1.setTextSize(titleFont);
        secondContractRow.rightTv1.setTextSize(titleFont);
        secondContractRow.leftTv2.setTextSize(titleFont);
        secondContractRow.rightTv2.setTextSize(titleFont);
        _table.addView(secondContractRow, lpCell);

        // Equals 100 - 100 * close / bid, the move from close as a percentage of the current bid:
        // bid 1.25 and close 1.20 give 100 - 1.20 / 0.0125 = 100 - 96 = 4, shown to two fractional
        // digits.
        double change = 100 - ((Double.parseDouble(rate.get(ClientServerConstants.cstrMdCLOSINGBID))) / ((Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID)))/100)) ;
        TableDetailsCell thirdContractRow = new TableDetailsCell(_context, 2);
        thirdContractRow.leftTv1.setText(_context.getString(R.string.details_daily_low));
        thirdContractRow.rightTv1.setText(_context.getString(R.string.details_change));
        thirdContractRow.leftTv2.setText(rate.get(ClientServerConstants.cstrMdLOW));
        thirdContractRow.rightTv2.setText(Utils.formatCurrencyValueWithFractionalDigits(change,2));
        thirdContractRow.leftTv1.setTextSize(titleFont);
        thirdContractRow.rightTv1.setTextSize(titleFont);
        thirdContractRow.leftTv2.setTextSize(titleFont);
        thirdContractRow.rightTv2.setTextSize(titleFont);
        _table.addView(thirdContractRow, lpCell);

        TableDetailsCell fourthContractRow = new TableDetailsCell(_context, 2);
        fourthContractRow.leftTv1.setText(_context.getString(R.string.details_close));
        fourthContractRow.leftTv2.setText(rate.get(ClientServerConstants.cstrMdCLOSINGBID));
        fourthContractRow.leftTv1.setTextSize(titleFont);
        fourthContractRow.leftTv2.setTextSize(titleFont);
        // The close row uses the two-column layout but only its left side is filled; both divider
        // lines are hidden as on the last CFD row.
        fourthContractRow.rightLine.setVisibility(INVISIBLE);
        fourthContractRow.leftLine.setVisibility(INVISIBLE);
        _table.addView(fourthContractRow, lpCell);

        TypefaceManager.typeface(_table);
    }

}
