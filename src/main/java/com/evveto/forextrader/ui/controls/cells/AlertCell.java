/*
 * Row view for an alert list that inflates cell_alert into itself and exposes its pair and rate
 * labels, delete button and right-hand layout as public fields for the owning list to fill and
 * wire.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.metadata.NewsInfo;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateLabel;

public class AlertCell extends TableViewCell {	
	
	public TextView tvRateIs = null;
	public TextView tvPair = null;
	public RateLabel rateLabel = null;
	public NewsInfo news = null;
	public Button btnDelete = null;
	public LinearLayout layoutRight = null;
	
	public AlertCell(Context context) {
		super(context);
		init(context);
	}
	
	public AlertCell(Context context, String szReuseIdentifier) {
		super(context, szReuseIdentifier);
		init(context);
	}
	
	/**
	 * Both constructors end here, so the views exist once construction returns; the rate label is
	 * put in alert mode and the delete button gets the light gray button style.
	 */
	private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cell_alert, this);
        
        tvRateIs = (TextView)findViewById(R.id.tvRateIs);
        tvPair = (TextView)findViewById(R.id.tvPair);
        rateLabel = (RateLabel)findViewById(R.id.rateLabel);
        rateLabel.setType(RateLabel.RateLabelTypes.eRateLabelTypeAlert);
        
        btnDelete = (Button)findViewById(R.id.btnDelete);
        layoutRight = (LinearLayout)findViewById(R.id.layoutRight);
        
        ApplicationTheme.setLightGrayButtonStyle(btnDelete,context);
    }
}
