/*
 * Base for moving-average indicator settings: subclasses set the TA-Lib MAType and their periods,
 * and report the upper-indicator category unless they override it.
 */
package com.evveto.forextrader.charts.settings;

import android.content.Context;

import com.evveto.forextrader.R;
import com.tictactec.ta.lib.MAType;

public class MAIndicatorsSettings extends BaseIndicatorSettings { 

	protected MAType movingAverageType;
	
	public MAIndicatorsSettings() {
		serialVersionUID = 2011083013L;
	}

	@Override
	public String getIndicatorType(Context context) {
		return context.getString(R.string.chart_settings_upper_indicator);
	}
}
