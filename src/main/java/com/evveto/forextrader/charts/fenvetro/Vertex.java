/*
 * A mutable chart point holding a price in the Decimal integer encoding and an integer timestamp.
 * setPosition converts a double price with Decimal.compose before storing, and getPriceAsDouble
 * converts it back for mapping to pixels.
 */
package com.evveto.forextrader.charts.fenvetro;

import com.fenvetro.mobtr.api.Decimal;

public class Vertex {
	private int price;
	private int timestamp;
	
	public Vertex(final int price, final int timestamp) {
		this.price = price;
		this.timestamp = timestamp;
	}
	
	public int getPrice() {
		return price;
	}
	public double getPriceAsDouble() {
		return Decimal.toDouble(getPrice());
	}
	
	public int getTimestamp() {
		return timestamp;
	}
	
	public void setPositionDecimal(final int price, final int timestamp) {
		this.price = price;
		this.timestamp = timestamp;
	}
	
	/**
	 * Converts the price with Decimal.compose and then sets both fields through
	 * setPositionDecimal.
	 */
	public void setPosition(final double price, final int timestamp) {
		setPositionDecimal(Decimal.compose(price), timestamp);
	}
	
}
