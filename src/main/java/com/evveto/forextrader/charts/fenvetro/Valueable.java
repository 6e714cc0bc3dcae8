/*
 * Lets a control push an integer into a view, as TextSizeView does to preview font sizes.
 */
package com.evveto.forextrader.charts.fenvetro;

public interface Valueable {
	public abstract void setValue(int i);
}
