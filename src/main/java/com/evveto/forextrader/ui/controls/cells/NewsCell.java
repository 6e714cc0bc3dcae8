/*
 * Table cell that renders one NewsInfo item, with the headline on top, a source tag at bottom left
 * and a publish date at bottom right. After construction, setNew is the only method that fills the
 * cell, and it keeps the item in the public news field alongside the rendered text.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.NewsInfo;

import java.text.DateFormat;
import java.util.Date;

public class NewsCell extends TableViewCell {

    public TextView topTitle = null;
    public TextView bottomLeft = null;
    public TextView bottomRight = null;
    public NewsInfo news = null;

    public NewsCell(Context context) {
        super(context);
        init(context);
    }

    public NewsCell(Context context, String identifier) {
        super(context, identifier);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_news, this);
        topTitle = (TextView) findViewById(R.id.topTitle);
        bottomLeft = (TextView) findViewById(R.id.bottomLeft);
        bottomRight = (TextView) findViewById(R.id.bottomRight);
    }

    public void setNew (NewsInfo news) {
        this.news = news;
        topTitle.setText(news.title);
        // Insider items get an upper-cased insider tag in light blue (78, 180, 237). Every other
        // publisher type falls to the else branch and gets an upper-cased news tag in a paler
        // blue-gray (165, 192, 213).
        if (news.type == NewsInfo.PublisherType.ePublisherInsider) {
            bottomLeft.setText(ResourceManager.instance().getString(R.string.insider).toUpperCase());
            bottomLeft.setTextColor(Color.rgb(78, 180, 237));
        } else {
            bottomLeft.setText(ResourceManager.instance().getString(R.string.news).toUpperCase());
            bottomLeft.setTextColor(Color.rgb(165, 192, 213));
        }
        // A missing date leaves the right label as the empty-string constant. A present date uses
        // the device locale's medium date and short time.
        Date date = news.getDate();
        String dateText = null;
        if (date != null) {
            dateText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } else {
            dateText = Constants.cstrEmptyString;
        }
        bottomRight.setText(dateText);
    }
}
