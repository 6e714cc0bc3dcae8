/*
 * Base class for the paged views, holding the context, an optional title returned by getTitle, and
 * the hasSettings flag that subclasses set.
 */
package com.evveto.forextrader.ui.controls.pages;

import android.content.Context;

import com.evveto.forextrader.ui.views.BaseThemeLinearLayout;

public class PageControlView extends BaseThemeLinearLayout {
	protected Context _context 				= null;
	private String 	_title;
	public Boolean hasSettings = false;
	
	public PageControlView(Context context) {
		super(context);
		
		_context = context;
	}
	
	public PageControlView(Context context, String title) {
		super(context);
		
		_title = title;
		_context = context;
	}
	
	public String getTitle() {
		return _title;
	}
	
	/**
	 * Empty here; subclasses override it to restyle for the current theme.
	 */
	@Override
	public void updateThemeElements() {

	}
}
