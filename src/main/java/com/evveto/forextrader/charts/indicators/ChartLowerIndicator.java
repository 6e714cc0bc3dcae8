package com.evveto.forextrader.charts.indicators;

import android.graphics.Color;

public abstract class ChartLowerIndicator extends ChartIndicator {

  /**
   * Some lines can be displayed as histogramm
   * @return false by default
   */
  public boolean lineIsHistogram(int lineIndex) {
    return false;
  }


  /**
   * Return color of histogram block
   * @param value for drawing
   * @return <code>Color.rgb(50, 176, 23)</code> for plusValue,
   *         <code>Color.rgb(211, 26, 34)</code> for minus value.
   */
  public int getHistogramColor(float value) {
    // Zero counts as a plus value.
    return value >= 0f ? Color.rgb(50, 176, 23)
                       : Color.rgb(211, 26, 34);
  }


  /**
   * Whether the values are percents
   * @return false by default
   */
  public boolean isPercentsValues() {
    return false;
  }

}
