/*
 * Base row view for table-style lists, carrying a caller-chosen identifier plus section and row
 * indexes alongside the LinearLayout it extends.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TableViewCell extends LinearLayout {
	
	protected View _separator;
	
	public Object 	identifier 	= null;
	public int		section		= 0;
	public int		row			= 0;
	
	/**
	 * Constructor.
	 * @param context
	 */
	public TableViewCell(Context context) {
    	super(context);
	}

	public TableViewCell(Context context, Object identifier) {
	   	super(context);
    	
	   	this.identifier = identifier;
	}
	
	/**
	 * state takes a View visibility constant; nothing happens until a subclass assigns _separator,
	 * which this class never sets.
	 */
	public void setSeparatorVisibility(int state) {
		if (_separator != null) {
			_separator.setVisibility(state);
		}
	}
	
}
