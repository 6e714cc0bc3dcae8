/*
 * Computes MACD from three EMAIndicator instances driven directly by this class. Short and long
 * averages of the closes give the MACD line as their difference, and a signal average is fed with
 * that difference through a reused point. A counter of processed points decides when each line has
 * enough history. The containers' max and min span every line already present, so the chart scales
 * over the histogram too. startRefresh and refreshObjectsArraySizes pass through to the three
 * children, whose arrays share this indicator's indices.
 */
package com.evveto.forextrader.charts.indicators;

import android.content.res.Resources;
import android.graphics.Color;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.charts.settings.EMAIndicatorSettings;
import com.evveto.forextrader.general.Utils;

public class MACDIndicator extends ChartLowerIndicator {

  protected static class MACDContainer extends ChartIndicatorContainer {
    public float valueMACD;
    public float valueSignal;
    public float valueHistogram;
  }


  /**
   * One settings object is reused for all three children. Each child's startRefresh reads the
   * period before the next overwrite.
   */
  protected EMAIndicatorSettings emaSettings;
  protected EMAIndicator shortEMA;
  protected EMAIndicator longEMA;
  protected EMAIndicator signalEMA;

  protected int shortPeriod;
  protected int longPeriod;
  protected int signalPeriod;

  /**
   * Carries each MACD value into the signal average as its close.
   */
  protected Datasource.Point localPoint;
  /**
   * Counts points processed since the last reset, independent of their index.
   */
  int localIndex;


  public MACDIndicator() {
    super();
    emaSettings = new EMAIndicatorSettings();
    shortEMA = new EMAIndicator();
    longEMA = new EMAIndicator();
    signalEMA = new EMAIndicator();
    localPoint = new Datasource.Point();
  }


  @Override
  protected void startRefresh(final BaseIndicatorSettings indicatorSettings) {
    shortPeriod = indicatorSettings.values.get(0).getCurrentValue();
    longPeriod = indicatorSettings.values.get(1).getCurrentValue();
    signalPeriod = indicatorSettings.values.get(2).getCurrentValue();
    // Resets localIndex and the children before they are reconfigured.
    endRefresh();

    emaSettings.values.get(0).setCurrentValue(shortPeriod);
    shortEMA.startRefresh(emaSettings);

    emaSettings.values.get(0).setCurrentValue(longPeriod);
    longEMA.startRefresh(emaSettings);

    emaSettings.values.get(0).setCurrentValue(signalPeriod);
    signalEMA.startRefresh(emaSettings);

    objectClass = MACDContainer.class;
    // Both averages have their seed once this many points have passed. Example: 12 and 26 give 25.
    startIndexDiff = Math.max(shortPeriod, longPeriod) - 1;
  }


  @Override
  protected void calculate(final Datasource datasource, int from, final int to) {
    super.calculate(datasource, 0, to);
  }


  @Override
  protected void processPoint(final int index, final Datasource.Point point) {
    // Both children get every point, so their counts stay in step with localIndex.
    shortEMA.processPoint(index, point);
    longEMA.processPoint(index, point);
    if (localIndex >= startIndexDiff) {
      EMAIndicator.EMAContainer emaShort = (EMAIndicator.EMAContainer) shortEMA.objects[index];
      EMAIndicator.EMAContainer emaLong = (EMAIndicator.EMAContainer) longEMA.objects[index];
      double MACD = emaShort.value - emaLong.value;
      MACDContainer macdContainer = (MACDContainer) objects[index];
      macdContainer.valueMACD = (float) MACD;
      macdContainer.max = (float) MACD;
      macdContainer.min = (float) MACD;
      localPoint.close = (float)MACD;
      // The signal average sees only MACD values, so its seed needs signalPeriod of them.
      signalEMA.processPoint(index, localPoint);
      // Example: with 12, 26 and 9, the signal and histogram appear from localIndex 33.
      if (localIndex >= startIndexDiff + signalPeriod - 1) {
        macdContainer.valueSignal = ((EMAIndicator.EMAContainer) signalEMA.objects[index]).value;
        macdContainer.valueHistogram = macdContainer.valueMACD - macdContainer.valueSignal;
        // The histogram is MACD minus signal, and max and min cover all three values.
        macdContainer.max = Math.max(Math.max(macdContainer.valueHistogram, macdContainer.valueMACD),
                                     macdContainer.valueSignal);
        macdContainer.min = Math.min(Math.min(macdContainer.valueHistogram, macdContainer.valueMACD),
                                     macdContainer.valueSignal);
      }
    }
    localIndex++;
  }


  @Override
  protected void endRefresh() {
    shortEMA.endRefresh();
    longEMA.endRefresh();
    signalEMA.endRefresh();
    localIndex = 0;
  }


  @Override
  protected void refreshObjectsArraySizes(final Datasource datasource) {
    super.refreshObjectsArraySizes(datasource);
    // Children write into their own containers at the same index, so their arrays must be sized
    // too. Their objectClass is already set by startRefresh.
    shortEMA.refreshObjectsArraySizes(datasource);
    longEMA.refreshObjectsArraySizes(datasource);
    signalEMA.refreshObjectsArraySizes(datasource);
  }


  @Override
  public int getLineCount() {
    return 3;
  }


  @Override
  public float getLineValue(int lineIndex, int index) {
    return lineIndex == 1 ? ((MACDContainer) objects[index]).valueSignal
          :lineIndex == 2 ? ((MACDContainer) objects[index]).valueHistogram
                          : ((MACDContainer) objects[index]).valueMACD;
  }


  @Override
  public int getLineColor(int lineIndex) {
    return lineIndex == 1 ? Color.BLUE
                          : Color.RED;
  }


  @Override
  public int getStartIndex(int lineIndex) {
    return lineIndex >= 1 ? startIndexDiff + signalPeriod - 1 + globalStartOffset
                          : super.getStartIndex(lineIndex);
  }


  @Override
  public boolean lineIsHistogram(int lineIndex) {
    return lineIndex == 2 ? true
                          : super.lineIsHistogram(lineIndex);
  }


  @Override
  public void fillIndicatorsValues(StringBuilder sb, int index, Resources resources, String pair) {
    final MACDContainer container = (MACDContainer) objects[index];
    if (index >= startIndexDiff) {
      sb.append(resources.getString(R.string.chart_indicator_MACD));
      sb.append(':');
      // Both values use a fixed five decimals; the histogram is not printed.
      sb.append(Utils.formatCurrencyValueWithFractionalDigits(container.valueMACD, 5));
      sb.append(' ');
    }
    if (index >= startIndexDiff + signalPeriod - 1) {
      sb.append(resources.getString(R.string.chart_indicator_Signal));
      sb.append(':');
      sb.append(Utils.formatCurrencyValueWithFractionalDigits(container.valueSignal, 5));
    }
  }

}
