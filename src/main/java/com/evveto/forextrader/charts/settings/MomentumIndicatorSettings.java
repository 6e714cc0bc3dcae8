/*
 * Configures the Momentum indicator with one period setting (range 2 to 200, default 10) and
 * reports it as a lower indicator.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class MomentumIndicatorSettings extends BaseIndicatorSettings {
	
	public MomentumIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_momentum;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(2, 200, 10));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}

}
