/*
 * Table cell for one recent account activity from a server string map, showing the date, buy/sell
 * type, pair alias, signed amount, rate and activity id. setActivity parses the timestamp and
 * shows only its date part. The buy/sell field decides both the type label and the sign of the
 * amount.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class RecentActivityCell extends TableViewCell {

    private TextView _date = null;
    private TextView _type = null;
    private TextView _pair = null;
    private TextView _contract = null;
    private TextView _dealRate = null;
    private TextView _refNo = null;

    public RecentActivityCell(Context context) {
        super(context);
        init(context);
    }

    public RecentActivityCell(Context context, Object identifier) {
        super(context, identifier);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_recent_activity, this);
        _date = (TextView) findViewById(R.id.dateValue);
        _type = (TextView) findViewById(R.id.typeValue);
        _pair = (TextView) findViewById(R.id.pairValue);
        _contract = (TextView) findViewById(R.id.contractValue);
        _dealRate = (TextView) findViewById(R.id.dealRateValue);
        _refNo = (TextView) findViewById(R.id.refNoValue);
    }

    /**
     * Everything runs in one try block. An unparsable date or a failed lookup prints the exception
     * and leaves the remaining labels as they were.
     */
    public void setActivity (Hashtable<String, String> activity) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = df.parse(activity.get(ClientServerConstants.cstrMdActivityDate));
            _date.setText(DateFormat.getDateInstance().format(date));
            _refNo.setText(activity.get(ClientServerConstants.cstrMdActivityID));

            // Buy amounts are shown as received. Any other value is shown negated, so a sell of
            // 10000 reads as -10000, with no fraction digits.
            if (activity.get(ClientServerConstants.cstrMdBuySell).equalsIgnoreCase(ClientServerConstants.cstrMdBuy)) {
                _type.setText(ResourceManager.instance().getString(R.string.order_item_buy));
                _contract.setText(Utils.formatCurrencyValueWithFractionalDigits(Double.parseDouble(activity.get(ClientServerConstants.cstrMdAmount)), 0));
            } else {
                _type.setText(ResourceManager.instance().getString(R.string.order_item_sell));
                _contract.setText(Utils.formatCurrencyValueWithFractionalDigits(-1 * Double.parseDouble(activity.get(ClientServerConstants.cstrMdAmount)), 0));
            }
            // The product field is used directly as the alias map key; a product with no entry
            // shows empty text.
            _pair.setText(MetaData.instance().mdAliasMap.get(activity.get(ClientServerConstants.cstrMdProduct)));
            _dealRate.setText(activity.get(ClientServerConstants.cstrMdRate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
