/*
 * Describes the Aroon oscillator as a lower indicator with one period parameter; its stored values
 * must carry the version long that readExternal checks on load.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class AroonOscillatorIndicatorSettings extends BaseIndicatorSettings {

	public AroonOscillatorIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_aroon_oscillator;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(2, 200, 14));
	}

	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}
}
