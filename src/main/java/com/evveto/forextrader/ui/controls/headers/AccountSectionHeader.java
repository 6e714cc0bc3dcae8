/*
 * Inflates the section header layout when flag is true and the position child layout otherwise,
 * and lets callers set its text label.
 */
package com.evveto.forextrader.ui.controls.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;

public class AccountSectionHeader extends LinearLayout 
{
	Context _context;
	public AccountSectionHeader(Context context, boolean flag) 
	{
		super(context);
		_context = context;
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(flag ? R.layout.header_account_section : R.layout.cell_account_position_child, this);
	}
	
	public void setText(String data)
	{
		// Looked up on each call, so whichever layout was chosen must contain a view with id text.
		TextView tv = (TextView) findViewById(R.id.text);
		tv.setText(data);
	}
	
	
}
