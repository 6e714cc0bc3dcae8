/*
 * Configures the Parabolic SAR indicator as an upper indicator with two settings, the acceleration
 * step and its maximum.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class ParabolicSARIndicatorSettings extends BaseIndicatorSettings {

	public ParabolicSARIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_parabolic_sar;
		valueTitlesResourceIds.add(R.string.chart_settings_parabolic_sar_af_step);
		valueTitlesResourceIds.add(R.string.chart_settings_parabolic_sar_af_max);
		// Both settings are held as integers from 1 to 22 with a divider of 100.0; defaults are 2
		// for the step and 20 for the maximum.
		values.add(new ValueDescription(1, 22, 2, 100.0d));
		values.add(new ValueDescription(1, 22, 20, 100.0d));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_upper_indicator);
	}

}
