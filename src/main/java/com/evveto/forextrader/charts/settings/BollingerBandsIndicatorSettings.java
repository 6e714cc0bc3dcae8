/*
 * Describes Bollinger Bands as an upper indicator with two parameters, titled period and standard
 * deviation, which are persisted by position in that order.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;

public class BollingerBandsIndicatorSettings extends BaseIndicatorSettings {

	public BollingerBandsIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_bollinger_bands;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		valueTitlesResourceIds.add(R.string.chart_settings_std_dev);

		values.add(new ValueDescription(2, 200, 20));
		values.add(new ValueDescription(1, 5, 2));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_upper_indicator);
	}
}
