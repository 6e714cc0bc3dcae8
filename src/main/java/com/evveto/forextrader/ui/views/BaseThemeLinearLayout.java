/*
 * Abstract LinearLayout base that only forwards the two standard constructors and leaves the
 * theme-update method to subclasses.
 */
package com.evveto.forextrader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evveto.forextrader.theme.ThemeUpdateContainer;

public abstract class BaseThemeLinearLayout extends LinearLayout implements ThemeUpdateContainer {

	public BaseThemeLinearLayout(Context context) {
		super(context);
	}
	
	public BaseThemeLinearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
}
