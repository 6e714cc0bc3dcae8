/*
 * Selects the MAMA moving-average type and title; it adds no value settings and inherits the
 * upper-indicator category.
 */
package com.evveto.forextrader.charts.settings;

import com.evveto.forextrader.R;
import com.tictactec.ta.lib.MAType;

public class MAMAIndicatorSettings extends MAIndicatorsSettings {

	public MAMAIndicatorSettings() {
		movingAverageType = MAType.Mama;
		titleResourceId = R.string.chart_settings_mama;
	}
}
