/*
 * A View that shows one color as its background and keeps that color so getColor can return it.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A color swatch: the view is filled with the color it holds.
 */
public class ColorView extends View {

	/**
	 * This is set only through setColor, so it stays 0 until then, even when a background comes
	 * from attributes.
	 */
	private int color;

	public ColorView(final Context context) {
		super(context);
	}

	public ColorView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getColor() {
		return color;
	}

	public void setColor(final int color) {
		this.color = color;
		setBackgroundColor(color);
	}

}
