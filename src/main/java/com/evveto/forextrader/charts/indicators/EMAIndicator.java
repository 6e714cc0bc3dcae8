/*
 * Computes an exponential moving average of close prices. It is seeded with the simple average of
 * the first period closes and then updated point by point. State carried between points lives in
 * fields reset by startRefresh, so points must arrive in index order from the first one processed.
 */
package com.evveto.forextrader.charts.indicators;

import android.content.res.Resources;
import android.graphics.Color;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.Utils;

public class EMAIndicator extends ChartIndicator {

  protected static class EMAContainer extends ChartIndicatorContainer {
    public float value;
  }

  private double previousValue;
  private double alpha;
  /**
   * Count of points seen since startRefresh.
   */
  private int countFromStart; //need for checking: "no started"/"starting"/"started" states
  private int firstValueIndex;
  private int period;

  @Override
  protected void startRefresh(final BaseIndicatorSettings indicatorSettings) {
    period = indicatorSettings.values.get(0).getCurrentValue();
    // Smoothing weight; period 9 gives 0.2.
    alpha = 2.0 / (period + 1.0);
    objectClass = EMAContainer.class;
    startIndexDiff = period - 1;
    previousValue = 0.0;
    countFromStart = 0;
    // MAX_VALUE keeps fillIndicatorsValues silent until a seed value exists.
    firstValueIndex = Integer.MAX_VALUE;
  }

  @Override
  protected void calculate(final Datasource datasource, int from, final int to) {
    // Always starts at index 0 (the parent still raises it to the global offset), because each
    // value depends on every earlier close.
    super.calculate(datasource, 0, to);    // ignore start searching of MA for EMA
  }

  @Override
  protected void processPoint(final int index, final Datasource.Point point) {
    countFromStart++;
    if (countFromStart <= period) {
      previousValue += point.close;
    }
    if (countFromStart >= period) {
      if (countFromStart > period) {
        // Moves a fraction alpha of the way toward the new close. Example: period 3 with closes 1,
        // 2, 3 seeds 2; a next close of 6 with alpha 0.5 gives 2 + 0.5 × 4 = 4.
        previousValue += alpha * (point.close - previousValue);
      } else {
        // The sum of the first period closes becomes their mean, which is the seed value.
        previousValue /= period;
        firstValueIndex = index;
      }
      EMAContainer container = (EMAContainer) objects[index];
      container.value = (float) previousValue;
      container.max = (float) previousValue;
      container.min = (float) previousValue;
    }
  }

  @Override
  protected void endRefresh() {
  }

  @Override
  public int getLineCount() {
    return 1;
  }

  @Override
  public float getLineValue(int lineIndex, int index) {
    return ((EMAContainer) objects[index]).value;
  }


  @Override
  public int getLineColor(int lineIndex) {
    return Color.rgb(20, 127, 205);
  }

  @Override
  public void fillIndicatorsValues(StringBuilder sb, int index, Resources resources, String pair) {
    final int decimalsCount = ForexCalculation.decimalsForPair(pair);
    final EMAContainer emaContainer = (EMAContainer) objects[index];
    if (index >= firstValueIndex) {
      sb.append(resources.getString(R.string.chart_indicator_EMA));
      sb.append(':');
      sb.append(Utils.formatCurrencyValueWithFractionalDigits(emaContainer.value, decimalsCount));
    }
  }
}
