/*
 * Selects the T3 moving average with one period setting from 2 to 83, default 20; its
 * upper-indicator category comes from MAIndicatorsSettings.
 */
package com.evveto.forextrader.charts.settings;

import com.evveto.forextrader.R;
import com.tictactec.ta.lib.MAType;

public class T3IndicatorSettings extends MAIndicatorsSettings {

	public T3IndicatorSettings() {
		movingAverageType = MAType.T3;
		titleResourceId = R.string.chart_settings_t3;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(2, 83, 20));
	}
	
}
