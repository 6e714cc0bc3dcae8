/*
 * Contract for drawing targets whose font can be set by size, by typeface, or by a boolean style
 * flag.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.graphics.Typeface;

public interface TypefaceUpdatableObject {
	public void setFontSizeAndroid(int size);  
	public void setFontStyleWithTypeface(Typeface typeface);
	public void setFontStyleAndroid(boolean flag);

}
