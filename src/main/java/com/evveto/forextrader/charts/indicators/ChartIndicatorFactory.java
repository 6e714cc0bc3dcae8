/*
 * Maps each indicator settings type to the indicator class that draws it and builds indicators on
 * demand through one shared instance. Lookup uses the settings object's exact runtime class, so a
 * settings subclass not listed in the map finds nothing.
 */
package com.evveto.forextrader.charts.indicators;

import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.charts.settings.BollingerBandsIndicatorSettings;
import com.evveto.forextrader.charts.settings.EMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.MACDIndicatorSettings;
import com.evveto.forextrader.charts.settings.RSIIndicatorSettings;
import com.evveto.forextrader.charts.settings.SMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.StochasticsIndicatorSettings;

import java.util.HashMap;
import java.util.Map;

final public class ChartIndicatorFactory {

  private final Map<Class<? extends BaseIndicatorSettings>, Class<? extends ChartIndicator>> classMap;
  /**
   * Created on the first call to instance and reused afterwards.
   */
  private static ChartIndicatorFactory instance;

  protected ChartIndicatorFactory() {

    classMap = new HashMap<Class<? extends BaseIndicatorSettings>, Class<? extends ChartIndicator>>();

    classMap.put(SMAIndicatorSettings.class, SMAIndicator.class);

    classMap.put(EMAIndicatorSettings.class, EMAIndicator.class);

    classMap.put(BollingerBandsIndicatorSettings.class, BollingerBandsIndicator.class);

    classMap.put(RSIIndicatorSettings.class, RSIIndicator.class);

    classMap.put(StochasticsIndicatorSettings.class, StochasticsIndicator.class);

    classMap.put(MACDIndicatorSettings.class, MACDIndicator.class);
  }


  public static ChartIndicatorFactory instance() {
    if (instance == null) {
      instance = new ChartIndicatorFactory();
    }
    return instance;
  }


  public Class<? extends ChartIndicator> getChartIndicatorClass(BaseIndicatorSettings indicatorSettings) {
    // Returns null when the settings class has no entry.
    return classMap.get(indicatorSettings.getClass());
  }


  public ChartIndicator getChartIndicator(BaseIndicatorSettings indicatorSettings) {
    Class<? extends ChartIndicator> classObject = classMap.get(indicatorSettings.getClass());
    if (classObject != null) {
      try {
        // Each call builds a new indicator through its no-argument constructor.
        return classObject.newInstance();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (InstantiationException e) {
        e.printStackTrace();
      }
    }
    // Returns null both for an unmapped settings class and when reflection fails, so callers must
    // check for null.
    return null;
  }
}
