/*
 * Header row with a left and a right label, built on TableViewCell; every constructor runs init to
 * inflate the layout and bind both labels before any text is set.
 */
package com.evveto.forextrader.ui.controls.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;

public class ReportCellHeader extends TableViewCell 
{
	private TextView _leftText 			= null;
	private TextView _rightText 		= null;

	/**
	 * Constructor.
	 * @param context
	 */
	public ReportCellHeader(Context context) 
	{
    	super(context);
    	init(context);
	}

	public ReportCellHeader(Context context, Object identifier) 
	{
	   	super(context, identifier);
    	init(context);
	}
	
	/**
	 * The labels are set only after init has bound them; a null argument leaves the layout's
	 * default text.
	 */
	public ReportCellHeader(Context context, String left, String right) 
	{
	   	super(context);
    	init(context);
    	
    	if (left != null) {
    		_leftText.setText(left);
    	}
    	if (right != null) {
    		_rightText.setText(right);
    	}
	}
	
	/**
	 * Initiate the custom cell
	 */
	private void init(Context context)
	{
		LayoutInflater 	 li = LayoutInflater.from(context);
	    li.inflate(R.layout.header_report_cell, this);

	    _leftText 		= (TextView) 		findViewById(R.id.leftLabel);
	    _rightText 		= (TextView) 		findViewById(R.id.rightLabel);
    }
	
	/**
	 * null is ignored, so the label keeps its current text rather than being cleared; setRightText
	 * behaves the same way.
	 */
	public void setLeftText(String lefttext) {
		if (lefttext != null) {
			_leftText.setText(lefttext);
		}
	}
	
	public void setRightText(String rightText) {
		if (rightText != null) {
			_rightText.setText(rightText);
		}
	
	}
}
