/*
 * Configures the fast stochastic indicator with %K and %D period settings. It builds the chart
 * title from their current values, either as plain text or as HTML parsed into styled text, and
 * reports the lower-indicator category.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.evveto.forextrader.R;

public class StochFastIndicatorSettings extends BaseIndicatorSettings {
	
	public StochFastIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_stochastics_fast;
		valueTitlesResourceIds.add(R.string.chart_settings_fast_percent_k);
		valueTitlesResourceIds.add(R.string.chart_settings_fast_percent_d);
		values.add(new ValueDescription(1, 200, 5));
		// Both periods range from 1 to 200; the defaults give %K 5 and %D 3.
		values.add(new ValueDescription(1, 200, 3));
	}

	@Override
	public String getTitle(Resources resources) {
		int fast_k = values.get(0).getCurrentValue();
		int fast_d = values.get(1).getCurrentValue();
		// The values are passed in list order, so with defaults the format receives 5 and then 3.
		return String.format(resources.getString(R.string.chart_settings_stochastics_fast_title_format), fast_k, fast_d);
	}

	@Override
	public Spanned getTitleForDraw(Resources resources) {
		int fast_k = values.get(0).getCurrentValue();
		int fast_d = values.get(1).getCurrentValue();
		// Takes the same two arguments as getTitle, but formats the HTML string and parses it into
		// a Spanned.
		return Html.fromHtml(String.format(resources.getString(R.string.chart_settings_stochastics_fast_title_format_html), fast_k, fast_d));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}

}
