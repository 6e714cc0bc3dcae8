/*
 * Table cell that shows one order-history record taken from a server string map: the entry date,
 * the order reference and the log text. setOrderHistory parses the entry timestamp and reformats
 * it as a locale date.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class OrderHistoryCell extends TableViewCell {

    private TextView _date = null;
    private TextView _orderRef = null;
    private TextView _log = null;

    public OrderHistoryCell(Context context) {
        super(context);
        init(context);
    }

    public OrderHistoryCell(Context context, Object identifier) {
        super(context, identifier);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_report_order, this);
        _date = (TextView) findViewById(R.id.date);
        _orderRef = (TextView) findViewById(R.id.orderRef);
        _log = (TextView) findViewById(R.id.log);
    }

    /**
     * Everything runs inside one try block. If the date key is missing or malformed, the exception
     * is printed and none of the three labels change, so a reused cell keeps its previous text.
     */
    public void setOrderHistory (Hashtable<String, String> history) {
        try {
            // The parser expects a date and a time joined by a literal T, with seconds and no zone
            // suffix; the device's default time zone applies.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = df.parse(history.get(ClientServerConstants.cstrMdEntryDate));
            // Only the date part is displayed; the time of day is dropped.
            _date.setText(DateFormat.getDateInstance().format(date));
            _orderRef.setText(history.get(ClientServerConstants.cstrMdOrderReference));
            _log.setText(history.get(ClientServerConstants.cstrMdLogEntry));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
