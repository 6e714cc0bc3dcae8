/*
 * Selects the TA-Lib DEMA moving-average type for an upper indicator with one period parameter;
 * the rest of the behaviour comes from MAIndicatorsSettings.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;
import com.tictactec.ta.lib.MAType;

public class DEMAIndicatorSettings extends MAIndicatorsSettings {

	public DEMAIndicatorSettings() {
		movingAverageType = MAType.Dema;
		titleResourceId = R.string.chart_settings_dema;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(2, 200, 20));
	}

	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_upper_indicator);
	}
}
