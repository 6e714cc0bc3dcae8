/*
 * Builds one row of a details table from an inflated layout and exposes its text views and divider
 * lines as public fields for the caller to fill. A columnCount of 2 picks the two-column layout;
 * any other value picks the one-column layout.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;

public class TableDetailsCell extends LinearLayout {

	public TextView leftTv1 = null;
	public TextView leftTv2 = null;
	public TextView rightTv1 = null;
	public TextView rightTv2 = null;
	public View leftLine = null;
	public View rightLine = null;
	
	public TableDetailsCell(Context context, int columnCount) {
		super(context);
		init(context, columnCount);
	}
	
	/**
	 * Initiate the custom cell
	 */
	public void init(Context context, int columnCount) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// In the one-column case rightTv1 and rightTv2 stay null, so callers must only touch them
		// on cells built with 2.
		if (columnCount == 2) {
			inflater.inflate(R.layout.cell_table_detail, this);
			rightTv1 = (TextView) findViewById(R.id.tvRight1);
			rightTv2 = (TextView) findViewById(R.id.tvRight2);
		} else {
			inflater.inflate(R.layout.cell_table_detail_1, this);
		}
		leftTv1 = (TextView) findViewById(R.id.tvLeft1);
		leftTv2 = (TextView) findViewById(R.id.tvLeft2);
		leftLine = findViewById(R.id.leftLine);
		rightLine = findViewById(R.id.rightLine);
    }
	
}
