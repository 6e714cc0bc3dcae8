/*
 * Describes ATR as a lower indicator with one period parameter; its stored values must carry the
 * version long that readExternal checks.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class ATRIndicatorSettings extends BaseIndicatorSettings {

	public ATRIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_atr;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(2, 200, 14));
	}

	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}
}
