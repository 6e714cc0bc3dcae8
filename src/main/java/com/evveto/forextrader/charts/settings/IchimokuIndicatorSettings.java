/*
 * Describes Ichimoku as an upper indicator with three parameters, titled tenkan, kijun and senkou.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class IchimokuIndicatorSettings extends BaseIndicatorSettings {

	public IchimokuIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_ichimoku;
		valueTitlesResourceIds.add(R.string.chart_settings_ichimoku_tenkan);
		valueTitlesResourceIds.add(R.string.chart_settings_ichimoku_kijun);
		valueTitlesResourceIds.add(R.string.chart_settings_ichimoku_senkou);
		// Values are persisted and restored by position, so this order must stay fixed for saved
		// settings to load into the right slots.
		values.add(new ValueDescription(1, 200, 9));
		values.add(new ValueDescription(1, 200, 26));
		values.add(new ValueDescription(1, 200, 52));
	}

	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_upper_indicator);
	}
}
