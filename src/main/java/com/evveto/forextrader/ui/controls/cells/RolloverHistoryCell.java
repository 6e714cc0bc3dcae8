/*
 * Table cell that lays out one rollover record from a server string map across eleven labels.
 * These are the date, confirmation number, product alias, contract amount, pre- and post-deal
 * rates, roll points, the USD roll amount with its end-of-day rate, and the base-currency roll
 * amount with its rate. Only the date, the product and the contract are transformed; the other
 * eight values are shown exactly as sent.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class RolloverHistoryCell extends TableViewCell {

    private TextView _date = null;
    private TextView _confNo = null;
    private TextView _product = null;
    private TextView _contract = null;
    private TextView _preDeal = null;
    private TextView _postDeal = null;
    private TextView _rollPoints = null;
    private TextView _usdRollAmount = null;
    private TextView _eodToUsd = null;
    private TextView _baseCurrencyRoll = null;
    private TextView _eodToBaseCurrency = null;

    public RolloverHistoryCell(Context context) {
        super(context);
        init(context);
    }

    public RolloverHistoryCell(Context context, Object identifier) {
        super(context, identifier);
        init(context);
    }

    /**
     * Some view ids differ from the field names: _eodToUsd reads rateToUsd and _baseCurrencyRoll
     * reads roll_amount. Renaming ids in the layout means updating these lines.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_report_rollover, this);
        _date = (TextView) findViewById(R.id.date);
        _confNo = (TextView) findViewById(R.id.confNo);
        _product = (TextView) findViewById(R.id.product);
        _contract = (TextView) findViewById(R.id.contract);
        _preDeal = (TextView) findViewById(R.id.preDeal);
        _postDeal = (TextView) findViewById(R.id.postDeal);
        _rollPoints = (TextView) findViewById(R.id.rollPoints);
        _usdRollAmount = (TextView) findViewById(R.id.usdRollAmount);
        _eodToUsd = (TextView) findViewById(R.id.rateToUsd);
        _baseCurrencyRoll = (TextView) findViewById(R.id.roll_amount);
        _eodToBaseCurrency = (TextView) findViewById(R.id.eodToBase);
    }

    /**
     * A failure at any step prints the exception and skips the rest, so labels after the failing
     * field keep whatever a reused cell showed before.
     */
    public void setRolloverHistory (Hashtable<String, String> history) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The timestamp is a date and a time joined by a literal T, with no zone. Only the
            // date part is shown, in the device's default style.
            Date date = df.parse(history.get(ClientServerConstants.cstrMdRolloverDateTime));
            _date.setText(DateFormat.getDateInstance().format(date));
            _confNo.setText(history.get(ClientServerConstants.cstrMdRolloverConfirmationNumber));
            _product.setText(MetaData.instance().mdAliasMap.get(history.get(ClientServerConstants.cstrMdRolloverProduct)));
            // Commas are removed before parsing, so "1,000,000" becomes 1000000, which is shown
            // again with zero fraction digits.
            _contract.setText(Utils.formatCurrencyValueWithFractionalDigits(Double.parseDouble(history.get(ClientServerConstants.cstrMdRolloverContract).replace(",", Constants.cstrEmptyString)), 0));
            // The rates, points and amounts from here on are copied without parsing or rounding.
            _preDeal.setText(history.get(ClientServerConstants.cstrMdRolloverPreDealRate));
            _postDeal.setText(history.get(ClientServerConstants.cstrMdRolloverPostDealRate));
            _rollPoints.setText(history.get(ClientServerConstants.cstrMdRolloverRollPoints));
            _usdRollAmount.setText(history.get(ClientServerConstants.cstrMdRolloverUSDRollAmount));
            _eodToUsd.setText(history.get(ClientServerConstants.cstrMdRolloverEODConversionRateInUSD));
            _baseCurrencyRoll.setText(history.get(ClientServerConstants.cstrMdRolloverBaseCurrencyRollAmount));
            _eodToBaseCurrency.setText(history.get(ClientServerConstants.cstrMdRolloverEODConversionRateToBaseCurrency));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
