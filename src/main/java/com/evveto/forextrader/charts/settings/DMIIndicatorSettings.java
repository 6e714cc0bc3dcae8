/*
 * Describes DMI as a lower indicator with a period and a second value that toggles an ADX line.
 * getTitle is overridden so the title names +DI and -DI, and also ADX when that toggle is set.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;
import android.content.res.Resources;

import com.evveto.forextrader.R;

public class DMIIndicatorSettings extends BaseIndicatorSettings {

	public DMIIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_dmi;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		values.add(new ValueDescription(2, 20, 14));

		valueTitlesResourceIds.add(R.string.chart_settings_adx);
		// getTitle treats a current value of 1 as "show ADX".
		values.add(new ValueDescription(0, 1, 1, true));

	}

	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}

	/**
	 * The same period value is printed for every line; the ADX part is added only when values[1]
	 * equals 1.
	 */
	public String getTitle(Resources r) {
		StringBuilder sb = new StringBuilder(r.getString(R.string.chart_settings_plus_di));
		sb.append('(');
		sb.append(values.get(0).getCurrentValue());
		sb.append(") ");
		sb.append(r.getString(R.string.chart_settings_minus_di));
		sb.append('(');
		sb.append(values.get(0).getCurrentValue());
		sb.append(") ");
		if (values.get(1).getCurrentValue() == 1) {
			sb.append(' ');
			sb.append(r.getString(R.string.chart_settings_adx));
			sb.append('(');
			sb.append(values.get(0).getCurrentValue());
			sb.append(')');
		}
		return sb.toString();
	}
}
