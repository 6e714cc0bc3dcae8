/*
 * Base dialog that applies theme styling each time it starts and is subscribed to theme updates
 * only between onStart and onStop, so subclasses implement updateThemeElements against views built
 * in onCreate.
 */
package com.evveto.forextrader.ui.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;

public abstract class BaseThemeDialog extends Dialog implements ThemeUpdateContainer {
	public BaseThemeDialog(Context context) {
		super(context);
	}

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
