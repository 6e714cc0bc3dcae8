/*
 * Configures the stochastic RSI indicator with three integer settings and builds plain and HTML
 * titles from their current values. It reports the lower-indicator category.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.evveto.forextrader.R;

public class StochRSIIndicatorSettings extends BaseIndicatorSettings {
	
	public StochRSIIndicatorSettings() {
		serialVersionUID = 2011083013L;
		titleResourceId = R.string.chart_settings_stochastics_rsi;
		valueTitlesResourceIds.add(R.string.chart_settings_period);
		valueTitlesResourceIds.add(R.string.chart_settings_fast_percent_k);
		valueTitlesResourceIds.add(R.string.chart_settings_fast_percent_d);
		// All three settings range from 2 to 200; in list order the defaults are 20, 5 and 3.
		values.add(new ValueDescription(2, 200, 20));
		values.add(new ValueDescription(2, 200, 5));
		values.add(new ValueDescription(2, 200, 3));
	}

	@Override
	public String getTitle(Resources resources) {
		int fast_k = values.get(0).getCurrentValue();
		int fast_d = values.get(1).getCurrentValue();
		int period = values.get(2).getCurrentValue();
		// The three values go to the format in list order, index 0 first, so with defaults it
		// receives 20, 5 and 3.
		return String.format(resources.getString(R.string.chart_settings_stochastics_rsi_title_format), fast_k, fast_d, period);
	}

	@Override
	public Spanned getTitleForDraw(Resources resources) {
		int fast_k = values.get(0).getCurrentValue();
		int fast_d = values.get(1).getCurrentValue();
		int period = values.get(2).getCurrentValue();
		// Takes the same arguments in the same order as getTitle, but formats the HTML string and
		// parses it with Html.fromHtml.
		return Html.fromHtml(String.format(resources.getString(R.string.chart_settings_stochastics_rsi_title_format_html), fast_k, fast_d, period));
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_lower_indicator);
	}

}
