/*
 * Configures the simple moving average: it sets MAType.Sma, one period setting from 1 to 200 with
 * a default of 20, and the upper-indicator category.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;
import com.tictactec.ta.lib.MAType;

public class SMAIndicatorSettings extends MAIndicatorsSettings {

	public SMAIndicatorSettings() {
		movingAverageType = MAType.Sma;
		titleResourceId = R.string.chart_settings_sma;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(1, 200, 20));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_upper_indicator);
	}
}
