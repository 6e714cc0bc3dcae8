/*
 * Configures the MACD indicator with three integer settings (short, long and signal periods), each
 * with a range and a default. It builds a plain title and an HTML-styled title from their current
 * values and reports the lower-indicator category label.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.evveto.forextrader.R;

public class MACDIndicatorSettings extends BaseIndicatorSettings {
	
	public MACDIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_macd;
		valueTitlesResourceIds.add(R.string.chart_settings_short);
		valueTitlesResourceIds.add(R.string.chart_settings_long);
		valueTitlesResourceIds.add(R.string.chart_settings_signal);
		// Each ValueDescription is (min, max, default) and is added in the same order as the
		// titles above; its current value starts at the default.
		values.add(new ValueDescription(2, 200, 12));
		values.add(new ValueDescription(2, 200, 26));
		values.add(new ValueDescription(1, 200, 9));
	}

	@Override
	public String getTitle(Resources resources) {
		int s = values.get(0).getCurrentValue();
		int l = values.get(1).getCurrentValue();
		int sig = values.get(2).getCurrentValue();
		// With untouched defaults the format receives 12, 26 and 9, in that order.
		return String.format(resources.getString(R.string.chart_settings_macd_title_format), s, l, sig);
	}

	@Override
	public Spanned getTitleForDraw(Resources resources) {
		int s = values.get(0).getCurrentValue();
		int l = values.get(1).getCurrentValue();
		int sig = values.get(2).getCurrentValue();
		// Takes the same arguments as getTitle, but formats the HTML string and parses it with
		// Html.fromHtml into styled text.
		return Html.fromHtml(String.format(resources.getString(R.string.chart_settings_macd_title_format_html), s, l, sig));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}

}
