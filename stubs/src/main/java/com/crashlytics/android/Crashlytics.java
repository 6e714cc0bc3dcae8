// Stand-in for the Crashlytics crash-report service (not rebuilt): a plain replacement that lets
// the app's code run. Nothing is sent anywhere; logged lines go to the Android log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics
{
	private static final String cstrTag = "Crashlytics";

	public static void start(Context context)
	{
		Log.i(cstrTag, "crash reporting stand-in started");
	}

	public static void log(String msg)
	{
		Log.d(cstrTag, msg);
	}
}
