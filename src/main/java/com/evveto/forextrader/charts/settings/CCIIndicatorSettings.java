/*
 * Describes CCI as a lower indicator with a period and two band parameters, titled upper and
 * lower, persisted by position in that order.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class CCIIndicatorSettings extends BaseIndicatorSettings {

	public CCIIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_cci;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		valueTitlesResourceIds.add(R.string.chart_settings_up_band);
		valueTitlesResourceIds.add(R.string.chart_settings_lo_band);
		values.add(new ValueDescription(2, 200, 14));
		// Both band entries take the same bounds and differ only in their last argument.
		values.add(new ValueDescription(-400, 400, 100));
		values.add(new ValueDescription(-400, 400, -100));
	}

	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}
}
