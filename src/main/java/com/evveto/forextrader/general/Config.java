/*
 * Fixed feature switches: debug is off, and bar charts, candlestick charts and the crosshair are
 * on, each returned as a constant.
 */
package com.evveto.forextrader.general;

public class Config {
	
    public static boolean isDebug() {
          return false;
    }
    
    public static boolean isBarChartsEnabled() {
        return true;
    }
    
    public static boolean isCandlestickChartsEnabled() {
        return true;
    }
    
    public static boolean isCrosshairEnabled() {
        return true;
    }
}
