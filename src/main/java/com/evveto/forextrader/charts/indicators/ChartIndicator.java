/*
 * Shared base for chart indicators. refresh runs the subclass hooks in order: startRefresh reads
 * settings and picks the container class, then the array is sized, then calculate feeds each point
 * to processPoint, and endRefresh runs last. Each point index owns one reusable container, created
 * by reflection from objectClass. Its max and min let the chart scale the indicator.
 */
package com.evveto.forextrader.charts.indicators;

import android.content.res.Resources;

import com.evveto.forextrader.charts.ReusableVars;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;

public abstract class ChartIndicator {

  /**
   * Set by startRefresh before containers are created.
   */
  protected Class<? extends ChartIndicatorContainer> objectClass;
  protected ChartIndicatorContainer[] objects;
  protected int objectsSize;
  protected int startIndexDiff;    // count of skipping points

  protected int globalStartOffset; // global offset, calculated by caller


  /**
   * Refresh indicator values.
   */

  public void refresh(final ReusableVars reusableVars,
                      final BaseIndicatorSettings indicatorSettings,
                      final Datasource datasource) {
    // startRefresh has to run first because it sets objectClass and startIndexDiff, which the
    // array sizing and start index below rely on.
    startRefresh(indicatorSettings);
    refreshObjectsArraySizes(datasource);
    // largest start index of all lines
    int from = startIndexDiff;
    int lineCount = getLineCount();
    for (int i = 1; i < lineCount; i++) {
      from = Math.max(from, getStartIndex(i));
    }
    globalStartOffset = reusableVars.pointsDisplayingStartIndex;
    // Starting from points before the first drawn one lets the window fill in time. Example:
    // period 20 gives startIndexDiff 19, so drawing from 100 starts processing at 81, and index
    // 100 is the first with a full 20-point window.
    calculate(datasource, reusableVars.scrollBarDrawFrom - from, reusableVars.scrollBarDrawTo);
    endRefresh();
  }


  protected void calculate(final Datasource datasource, int from, final int to) {
    // Points before the caller's global offset are never processed.
    if (from < globalStartOffset) {
      from = globalStartOffset;
    }
    for (int i = from; i <= to; i++) {
      Datasource.Point point = datasource.pointAtIndex(i);
      processPoint(i, point);
    }
  }


  protected abstract void processPoint(final int index, final Datasource.Point point);

  protected abstract void startRefresh(final BaseIndicatorSettings indicatorSettings);

  protected abstract void endRefresh();

  public abstract int getLineCount();

  public abstract float getLineValue(int lineIndex, int index);

  public abstract int getLineColor(int lineIndex);


  /**
   * Use to add indicator name and current values with this index to StringBuilder
   * @param stringBuilder for adding
   * @param index for capture indicators values
   */
  public abstract void fillIndicatorsValues(final StringBuilder stringBuilder,
                                            int index,
                                            final Resources res,
                                            final String pair);


  /**
   * The array only grows. Existing containers are kept and reused, and only slots beyond the old
   * length get new ones; it never shrinks when the point count drops.
   */
  protected void refreshObjectsArraySizes(final Datasource datasource) {
    objectsSize = datasource.pointsCount();
    if (objects == null) {
      objects = new ChartIndicatorContainer[objectsSize];
      createObjects(0, objectsSize - 1);
    }
    else if (objects.length < objectsSize) {
      ChartIndicatorContainer[] temp = new ChartIndicatorContainer[objectsSize];
      int len = objects.length;
      for (int i = 0; i < len; i++) {
        temp[i] = objects[i];
      }
      objects = temp;
      createObjects(len, objectsSize - 1);
    }
  }


  /**
   * A reflection failure is only printed, leaving that slot null.
   */
  private void createObjects(int from, int to) {
    for (int i = from; i <= to; i++) {
      try {
        objects[i] = objectClass.newInstance();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (InstantiationException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Lines that start later override this; the base gives every line the same start.
   */
  public int getStartIndex(int lineIndex) {
    return startIndexDiff + globalStartOffset;
  }


  public int getMinMaxStart() {
    return startIndexDiff + globalStartOffset;
  }


  static public class ChartIndicatorContainer {
    public float max;
    public float min;
  }


  public ChartIndicatorContainer getContainer(int index) {
    return objects[index];
  }


}
