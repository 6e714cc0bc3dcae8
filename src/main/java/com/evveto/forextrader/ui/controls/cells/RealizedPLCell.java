/*
 * Table cell that renders one realized profit-and-loss deal from a server string map into six
 * labels: deal time, buy/sell type, pair, contract value, deal rate and confirmation number.
 * setProfit parses the US-style deal timestamp and turns the buy/sell flag into a localized word.
 * It builds the pair from the contract and counter currencies and uses the pair's alias when one
 * exists. All of this runs in one try block, so the first failure stops every later label from
 * being updated.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class RealizedPLCell extends TableViewCell {

    private TextView _date = null;
    private TextView _type = null;
    private TextView _pair = null;
    private TextView _contract = null;
    private TextView _dealRate = null;
    private TextView _confNo = null;

    public RealizedPLCell(Context context) {
        super(context);
        init(context);
    }

    public RealizedPLCell(Context context, Object identifier) {
        super(context, identifier);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_report_realized, this);
        _date = (TextView) findViewById(R.id.date);
        _type = (TextView) findViewById(R.id.type);
        _pair = (TextView) findViewById(R.id.pair);
        _contract = (TextView) findViewById(R.id.contract);
        _dealRate = (TextView) findViewById(R.id.dealRate);
        _confNo = (TextView) findViewById(R.id.confNo);
        // _separator is not declared in this class, so it comes from the parent cell class.
        _separator = findViewById(R.id.separator);
    }

    public void setProfit (Hashtable<String, String> profit) {
        try {
            // The parser reads 12-hour times with an AM/PM marker, and month and day may have no
            // leading zero. Locale.ENGLISH lets the marker parse on devices set to other
            // languages.
            SimpleDateFormat df = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.ENGLISH);
            Date date = df.parse(profit.get(ClientServerConstants.cstrMdDealDateTime));
            // Unlike the other report cells, this one shows both the date and the time, in the
            // device's default styles.
            _date.setText(DateFormat.getDateTimeInstance().format(date));
            _confNo.setText(profit.get(ClientServerConstants.cstrMdConferenceNo));
            // The buy constant is compared case-insensitively, and any other value counts as a
            // sell.
            if (profit.get(ClientServerConstants.cstrMdBuySell).equalsIgnoreCase(ClientServerConstants.cstrMdRealizedPLBuy)) {
                _type.setText(ResourceManager.instance().getString(R.string.order_item_buy));
            } else {
                _type.setText(ResourceManager.instance().getString(R.string.order_item_sell));
            }
            // The two currency fields are joined with a slash, for example "EUR" and "USD" become
            // "EUR/USD". That string is looked up in the alias map and kept as-is when no alias
            // exists.
            String product = String.format("%s/%s", profit.get(ClientServerConstants.cstrMdContractCcy), profit.get(ClientServerConstants.cstrMdCounterCcy));
            String productAlias = MetaData.instance().mdAliasMap.get(product);
            if (productAlias != null) {
                product = productAlias;
            }
            _pair.setText(product);
            // Thousands separators are removed before parsing, so "1,250,000.5" becomes 1250000.5,
            // which is then formatted with two fraction digits.
            _contract.setText(Utils.formatCurrencyValueWithFractionalDigits(Double.parseDouble(profit.get(ClientServerConstants.cstrMdContractValue).replace(",", Constants.cstrEmptyString)), 2));
            _dealRate.setText(profit.get(ClientServerConstants.cstrMdDealRate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
