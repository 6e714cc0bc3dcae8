/*
 * Table cell that shows one market update as a title line and a description line. Callers either
 * push raw strings through setContent, optionally with one color applied to both labels, or pass a
 * MarketUpdateInfo to setMarketUpdate. That method reformats the item's English date text into the
 * device locale and appends it to the title. Both constructors run init, so the label fields are
 * set before any setter can be called.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.MarketUpdateInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class MarketUpdateCell extends TableViewCell {

    private TextView _textViewTitle = null;
    private TextView _textViewDescription = null;
    public MarketUpdateInfo marketUpdate = null;

    public MarketUpdateCell(Context context) {
        super(context);
        init(context);
    }

    public MarketUpdateCell(Context context, Object identifier) {
        super(context, identifier);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_market_update, this);
        _textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        _textViewDescription = (TextView) findViewById(R.id.textViewDescription);
        // Long descriptions end with an ellipsis where the label runs out of room instead of being
        // cut mid-character.
        _textViewDescription.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setContent(String title, String description) {
        _textViewTitle.setText(title);
        _textViewDescription.setText(description);
    }

    public void setContent(String title, String description, int color) {
        _textViewTitle.setText(title);
        _textViewDescription.setText(description);
        _textViewTitle.setTextColor(color);
        _textViewDescription.setTextColor(color);
    }

    public void setMarketUpdate(MarketUpdateInfo marketUpdateInfo) {
        this.marketUpdate = marketUpdateInfo;

        // The stored date is read as English medium date plus short time, so parsing does not
        // depend on the device locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH);

        // This is the fallback: if parsing fails, the exception is printed and the current time is
        // shown instead.
        Date date = new Date();

        try {
            date = df.parse(this.marketUpdate.date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The date is reformatted with the device's default locale, so the same instant can read
        // differently on different devices.
        String dateString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);

        // With a title, the text reads "title - date"; without one, only the date string is shown.
        if (this.marketUpdate.title != null) {
            _textViewTitle.setText(this.marketUpdate.title.concat(" - ").concat(dateString));

        } else {
            _textViewTitle.setText(dateString);
        }

        _textViewDescription.setText(this.marketUpdate.description);

    }


}
