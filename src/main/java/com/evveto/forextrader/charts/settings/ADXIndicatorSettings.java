/*
 * Describes ADX as a lower indicator with one period parameter; its stored values must carry the
 * version long that readExternal checks.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class ADXIndicatorSettings extends BaseIndicatorSettings {

	public ADXIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_adx;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(2, 20, 8));
	}

	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}
}
