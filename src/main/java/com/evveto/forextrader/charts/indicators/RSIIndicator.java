/*
 * Computes the relative strength index from the close-to-close changes in a sliding window. The
 * first average is a simple mean, after which gains and losses are smoothed point by point. The
 * window holds one more close than the configured length, so a setting of 14 covers 14 changes.
 * Values lie between 0 and 100, which isPercentsValues reports.
 */
package com.evveto.forextrader.charts.indicators;

import android.content.res.Resources;
import android.graphics.Color;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.general.Utils;

import java.util.LinkedList;
import java.util.List;

public class RSIIndicator extends ChartLowerIndicator {

  protected static class RSIContainer extends ChartIndicatorContainer {
    public float value;
  }

  protected List<Double> closeLine;
  protected double averageGain;
  protected double averageLoss;
  protected int period;
  protected boolean calculatedFirstAverage;


  public RSIIndicator() {
    super();
    closeLine = new LinkedList<Double>();
  }

  @Override
  protected void startRefresh(final BaseIndicatorSettings indicatorSettings) {
    // One extra slot is needed because n changes need n + 1 closes.
    period = indicatorSettings.values.get(0).getCurrentValue() + 1;
    objectClass = RSIContainer.class;
    startIndexDiff = period - 1;
    averageGain = 0.0;
    averageLoss = 0.0;
    closeLine.clear();
    calculatedFirstAverage = false;
  }


  @Override
  protected void calculate(final Datasource datasource, int from, final int to) {
    // Starts at index 0 because each smoothed average depends on all earlier changes.
    super.calculate(datasource, 0, to);
  }

  @Override
  protected void processPoint(final int index, final Datasource.Point point) {
    // Evicts before adding, so the window never exceeds period closes.
    while (closeLine.size() >= period) {
      closeLine.remove(0);
    }
    closeLine.add((double) point.close);
    if (closeLine.size() > 1) {
      double gain, loss;
      double temp = closeLine.get(closeLine.size() - 2);
      double a = point.close;
      // A rise counts as a gain and a fall as a loss; zero change adds to neither.
      temp = a - temp;
      gain = temp >= 0 ? temp : 0.0;
      loss = temp >= 0 ? 0.0 : -temp;
      if (closeLine.size() < period) {     // first period
        averageGain += gain;
        averageLoss += loss;
      } else if (calculatedFirstAverage == false) { // first average
        calculatedFirstAverage = true;
        // Reached when the window first fills; the last of the period - 1 changes is added before
        // dividing.
        averageGain = (averageGain + gain) / (double)(period-1);
        averageLoss = (averageLoss + loss) / (double)(period-1);
      } else {                            // else
        // Each new change gets weight 1/(period - 1). Example: a setting of 14 gives (average × 13
        // + gain) / 14.
        averageGain = ((averageGain * (period - 2)) + gain) / (double)(period - 1);
        averageLoss = ((averageLoss * (period - 2)) + loss) / (double)(period - 1);
      }
    }
    if (closeLine.size() >= period) {
      // Holds 1 + gain/loss, so RSI = 100 - 100 / RS, and equal averages give 50. With no loss, RS
      // becomes Float.MAX_VALUE and RSI comes out as 100.
      double RS = averageLoss != 0.0 ? (1 + averageGain / averageLoss)
                                     : Float.MAX_VALUE;
      float RSI = (float)(100.0 - (100.0 / RS));
      RSIContainer rsiContainer = (RSIContainer) objects[index];
      rsiContainer.value = RSI;
      rsiContainer.max = RSI;
      rsiContainer.min = RSI;
    }
  }

  @Override
  protected void endRefresh() {
    closeLine.clear();
  }

  @Override
  public int getLineCount() {
    return 1;
  }

  @Override
  public float getLineValue(int lineIndex, int index) {
    return ((RSIContainer) objects[index]).value;
  }


  @Override
  public int getLineColor(int lineIndex) {
    return Color.rgb(255, 0, 0);
  }

  @Override
  public void fillIndicatorsValues(StringBuilder sb, int index, Resources resources, String pair) {
    final RSIContainer rsiContainer = (RSIContainer) objects[index];
    if (index >= startIndexDiff) {
      sb.append(resources.getString(R.string.chart_indicator_RSI));
      sb.append(':');
      sb.append(Utils.formatCurrencyValueWithFractionalDigits(rsiContainer.value, 3));
    }
  }


  /**
   * RSI values are percents (0..100)
   * @return true
   */
  @Override
  public boolean isPercentsValues() {
    return true;
  }


}
