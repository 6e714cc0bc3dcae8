// Stand-in for the AdWords conversion report (an ad service, not rebuilt): a plain replacement that
// lets the app's code run. The conversion is put to the Android log; nothing is sent anywhere.
package com.evveto.forextrader.general;

import android.content.Context;
import android.util.Log;

public class AdWordsManager
{
	/**
	 * Reports a conversion: a free demo account was opened.
	 */
	public static void report(Context context)
	{
		Log.i("AdWords", "conversion: demo account created by " + context.getPackageName());
	}
}
