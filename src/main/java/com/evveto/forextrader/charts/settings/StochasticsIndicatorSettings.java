/*
 * Configures the full stochastic indicator with three period settings and builds plain and HTML
 * titles from their current values. It reports the lower-indicator category.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.evveto.forextrader.R;

public class StochasticsIndicatorSettings extends BaseIndicatorSettings {

	public StochasticsIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_stochastics;
		valueTitlesResourceIds.add(R.string.chart_settings_percent_k);
		valueTitlesResourceIds.add(R.string.chart_settings_slow_percent_k);
		valueTitlesResourceIds.add(R.string.chart_settings_slow_percent_d);
		// All three periods range from 1 to 200; in list order the defaults are 14, 5 and 3.
		values.add(new ValueDescription(1, 200, 14));
		values.add(new ValueDescription(1, 200, 5));
		values.add(new ValueDescription(1, 200, 3));
	}

	@Override
	public String getTitle(Resources resources) {
		int k = values.get(0).getCurrentValue();
		int k_slow = values.get(1).getCurrentValue();
		int d = values.get(2).getCurrentValue();
	    // The values are passed in list order, so untouched defaults produce a title from 14, 5
	    // and 3.
	    return String.format(resources.getString(R.string.chart_settings_stochastics_title_format), k, k_slow, d);
	}

	@Override
	public Spanned getTitleForDraw(Resources resources) {
		int k = values.get(0).getCurrentValue();
		int k_slow = values.get(1).getCurrentValue();
		int d = values.get(2).getCurrentValue();
	    // Takes the same three arguments as getTitle, but formats the HTML string and parses it
	    // into styled text.
	    return Html.fromHtml(String.format(resources.getString(R.string.chart_settings_stochastics_title_format_html), k, k_slow, d));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}

}
