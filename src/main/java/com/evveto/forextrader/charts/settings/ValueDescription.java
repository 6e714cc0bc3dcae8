/*
 * Holds one integer indicator setting: its allowed range, default and current value, plus a
 * boolean flag and a divider. Each of the shorter constructors delegates to the five-argument one,
 * which starts the current value at the default. Omitted arguments become false for the flag and
 * 1.0 for the divider.
 */
package com.evveto.forextrader.charts.settings;

public class ValueDescription implements Cloneable {

	/**
	 * The range and default are transient, so serialization that honours the modifier carries only
	 * currentValue, isBooleanValue and divider.
	 */
	private transient int minValue;
	
	private transient int maxValue;
	
	private transient int defaultValue;
	
	private int currentValue;
	
	private boolean isBooleanValue;
	
	private double divider;
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Every field is a primitive, so the copy shares no state with the original.
		ValueDescription clone = (ValueDescription)(super.clone());
		clone.currentValue = this.currentValue;
		clone.defaultValue = this.defaultValue;
		clone.maxValue = this.maxValue;
		clone.minValue = this.minValue;
		clone.isBooleanValue = this.isBooleanValue;
		clone.divider = this.divider;
		return clone;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ValueDescription)) {
			return false;
		}
		ValueDescription vd = (ValueDescription)o;
		// The divider is not compared, so two descriptions that differ only in divider are equal.
		return this.getMinValue() == vd.getMinValue() && this.getMaxValue() == vd.getMaxValue()
			&& this.getCurrentValue() == vd.getCurrentValue() 
			&& this.getDefaultValue() == vd.getDefaultValue() 
			&& this.isBooleanValue() == vd.isBooleanValue();
	}
	
	public ValueDescription(int min, int max, int def, boolean bool, double divider) {
		minValue = min;
		maxValue = max;
		defaultValue = def;
		currentValue = def;
		this.isBooleanValue = bool;
		this.divider = divider;
	}
	
	public ValueDescription(int min, int max, int def) {
		this(min, max, def, false, 1.0d);
	}
	
	public ValueDescription(int min, int max, int def, boolean bool) {
		this(min, max, def, bool, 1.0d);
	}
	
	public ValueDescription(int min, int max, int def, double divider) {
		this(min, max, def, false, divider);
	}

	public boolean isBooleanValue() {
		return isBooleanValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getDefaultValue() {
		return defaultValue;
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int currentValue) {
		// The value is stored as given, with no check against min or max; keeping it in range is
		// up to the caller.
		this.currentValue = currentValue;
	}

	public double getDivider() {
		return divider;
	}
}
