/*
 * Keeps activities in step with the theme: onStart applies it through updateThemeElements and
 * subscribes, and onStop unsubscribes.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Activity;

import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;

public abstract class BaseThemeActivity extends Activity implements ThemeUpdateContainer{
	@Override
	protected void onStart() {
		super.onStart();
		
		updateThemeElements();
		
		ApplicationTheme.subscribeOnThemeUpdates(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		ApplicationTheme.unsubscribeFromThemeUpdates(this);
	}
}
