/*
 * Draws Bollinger Bands on top of the moving-average machinery inherited from SMAIndicator. The
 * parent keeps the sliding window of closes and its running sum. Each full window here also yields
 * a population standard deviation, scaled by a whole-number multiplier. Each point's container
 * holds the middle, top and bottom values, and its max and min are widened to the bands so chart
 * scaling covers them.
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

public class BollingerBandsIndicator extends SMAIndicator {

  protected static class BBContainer extends SMAContainer {
    public float bottomBand;
    public float topBand;
  }


  /**
   * Band-width multiplier, read from the second settings value.
   */
  protected int  std_dev;                // standart deviation
  protected List<Double> bandLine;
  protected double bandSum;

  public BollingerBandsIndicator() {
    super();
    bandLine = new LinkedList<Double>();
  }


  @Override
  protected void startRefresh(final BaseIndicatorSettings indicatorSettings) {
    super.startRefresh(indicatorSettings);
    std_dev = indicatorSettings.values.get(1).getCurrentValue();
    // Replaces the container type chosen by the parent. It must be set before the containers are
    // created, because processPoint casts each one to BBContainer.
    objectClass = BBContainer.class;
    bandSum = 0.0f;
    bandLine.clear();
  }


  @Override
  protected void processPoint(final int index, final Datasource.Point point) {
    // The parent slides the window and stores the middle value first, so sumLine and sum already
    // include this point.
    super.processPoint(index, point);
    if (sumLine.size() >= period) {
      double middleBand = sum / period;
      double temp = 0.0;
      for (double a : sumLine) {
        temp += Math.pow(a-middleBand, 2);
      }
      // Divides by period, not period - 1. Example: period 3 with closes 1, 2, 3 gives mean 2,
      // squared deviations 2, variance 0.667 and deviation 0.816; with multiplier 2 the bands are
      // 3.633 and 0.367.
      double band = std_dev * Math.sqrt(temp/period);
      BBContainer container = (BBContainer) objects[index];
      container.topBand = (float) (middleBand + band);
      container.bottomBand = (float) (middleBand - band);
      // Overwrites the max and min the parent set to the middle value.
      container.max = container.topBand;
      container.min = container.bottomBand;
    }
  }


  @Override
  protected void endRefresh() {
    super.endRefresh();
    bandLine.clear();
  }


  @Override
  public int getLineCount() {
    return 3;
  }


  @Override
  public float getLineValue(int lineIndex, int index) {
    return lineIndex == 0 ? ((BBContainer) objects[index]).value
        : lineIndex == 1 ? ((BBContainer) objects[index]).topBand
        : lineIndex == 2 ? ((BBContainer) objects[index]).bottomBand
        : 0f;
  }


  @Override
  public int getLineColor(int lineIndex) {
    return lineIndex == 0 ? Color.rgb(20, 127, 235)
                          : Color.rgb(254, 31, 152);
  }


  @Override
  public void fillIndicatorsValues(StringBuilder sb, int index, Resources resources, String pair) {
    final int decimalsCount = ForexCalculation.decimalsForPair(pair);
    final BBContainer bbContainer = (BBContainer) objects[index];
    if (index >= startIndexDiff) {
      sb.append(resources.getString(R.string.chart_indicator_TB));
      sb.append(':');
      sb.append(Utils.formatCurrencyValueWithFractionalDigits(bbContainer.topBand, decimalsCount));
      sb.append(' ');
      sb.append(resources.getString(R.string.chart_indicator_MB));
      sb.append(':');
      sb.append(Utils.formatCurrencyValueWithFractionalDigits(bbContainer.value, decimalsCount));
      sb.append(' ');
      sb.append(resources.getString(R.string.chart_indicator_BB));
      sb.append(':');
      sb.append(Utils.formatCurrencyValueWithFractionalDigits(bbContainer.bottomBand, decimalsCount));
    }
  }

}
