/*
 * Selects the TA-Lib EMA moving-average type for an upper indicator with one period parameter; the
 * rest of the behaviour comes from MAIndicatorsSettings.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;
import com.tictactec.ta.lib.MAType;

public class EMAIndicatorSettings extends MAIndicatorsSettings {

	public EMAIndicatorSettings() {
		movingAverageType = MAType.Ema;
		titleResourceId = R.string.chart_settings_ema;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(1, 200, 20));
	}

	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_upper_indicator);
	}
}
