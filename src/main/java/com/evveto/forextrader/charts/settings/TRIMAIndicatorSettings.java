/*
 * Selects MAType.Trima with one period setting from 2 to 200, default 20, and reports the
 * upper-indicator category label from resources.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;
import com.tictactec.ta.lib.MAType;

public class TRIMAIndicatorSettings extends MAIndicatorsSettings {

	public TRIMAIndicatorSettings() {
		movingAverageType = MAType.Trima;
		titleResourceId = R.string.chart_settings_trima;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(2, 200, 20));
	}
	
	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_upper_indicator);
	}
}
