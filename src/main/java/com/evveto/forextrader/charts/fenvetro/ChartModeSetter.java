/*
 * Single-method callback through which a chart's touch mode can be switched.
 */
package com.evveto.forextrader.charts.fenvetro;

public interface ChartModeSetter {
    void setTouchMode(ChartView.TouchMode mode);
}
