package com.evveto.forextrader.theme;

/**
 * Contains UI elements that must display update of themes.
 */
public interface ThemeUpdateContainer {
	/**
	 * Sets new properties (text/image/color) for UI elements according to the new theme.
	 */
	public void updateThemeElements();
}
