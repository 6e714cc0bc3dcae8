/*
 * Computes a simple moving average of close prices over a sliding window. A running sum is kept,
 * so each point costs one add and one subtract. BollingerBandsIndicator reuses the window and sum,
 * so both hold exactly the last period closes whenever a value is written.
 */
package com.evveto.forextrader.charts.indicators;

import android.content.res.Resources;
import android.graphics.Color;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.Utils;

import java.util.LinkedList;
import java.util.List;

public class SMAIndicator extends ChartIndicator {

  /**
   * Holds the average; max and min are set equal to it.
   */
  protected static class SMAContainer extends ChartIndicatorContainer {
    public float value;
  }

  protected List<Double> sumLine;
  protected double sum;
  protected int period;

  public SMAIndicator() {
    super();
    sumLine = new LinkedList<Double>();
  }


  @Override
  protected void startRefresh(final BaseIndicatorSettings indicatorSettings) {
    period = indicatorSettings.values.get(0).getCurrentValue();
    objectClass = SMAContainer.class;
    // The first period - 1 points get no value.
    startIndexDiff = period - 1;
    sum = 0.0;
    sumLine.clear();
  }


  @Override
  protected void processPoint(final int index, final Datasource.Point point) {
    // Evicts the oldest closes, subtracting each from the sum, until there is room for the new
    // one.
    while (sumLine.size() >= period) {
      sum -= sumLine.get(0);
      sumLine.remove(0);
    }
    sumLine.add((double) point.close);
    sum += point.close;
    if (sumLine.size() >= period) {
      // Example: period 3 with closes 1, 2, 3 gives 2; a next close of 6 evicts 1, so the sum of
      // 11 gives 3.667.
      float  middleBand = (float)(sum / period);
      SMAContainer smaContainer = (SMAContainer) objects[index];
      smaContainer.value = middleBand;
      smaContainer.max = middleBand;
      smaContainer.min = middleBand;
    }
  }


  @Override
  protected void endRefresh() {
    // Empties the window after the pass; startRefresh also clears it.
    sumLine.clear();
  }


  @Override
  public int getLineCount() {
    return 1;
  }


  @Override
  public float getLineValue(int lineIndex, int index) {
    return ((SMAContainer) objects[index]).value;
  }


  @Override
  public int getLineColor(int lineIndex) {
    return Color.rgb(20, 127, 235);
  }

  @Override
  public void fillIndicatorsValues(StringBuilder sb, int index, Resources resources, String pair) {
    final int decimalsCount = ForexCalculation.decimalsForPair(pair);
    final SMAContainer smaContainer = (SMAContainer) objects[index];
    if (index >= startIndexDiff) {
      sb.append(resources.getString(R.string.chart_indicator_SMA));
      sb.append(':');
      sb.append(Utils.formatCurrencyValueWithFractionalDigits(smaContainer.value, decimalsCount));
    }
  }
}
