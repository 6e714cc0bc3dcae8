/*
 * Configures the RSI indicator as a lower indicator with a period setting and two band levels.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class RSIIndicatorSettings extends BaseIndicatorSettings {
	
	public RSIIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_rsi;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		valueTitlesResourceIds.add(R.string.chart_settings_up_band);
		valueTitlesResourceIds.add(R.string.chart_settings_lo_band);
		// The period ranges from 2 to 200 with a default of 14.
		values.add(new ValueDescription(2, 200, 14));
		// Both bands share the range 0 to 100, with defaults of 70 for the upper band and 30 for
		// the lower.
		values.add(new ValueDescription(0, 100, 70));
		values.add(new ValueDescription(0, 100, 30));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}

}
