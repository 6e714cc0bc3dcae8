// Stand-in for the Google Analytics service's tracker (not rebuilt): a plain replacement that lets
// the app's code run. Each hit is put to the Android log, with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
	private final String _trackingId;
	private String _screenName;

	Tracker(String trackingId)
	{
		_trackingId = trackingId;
	}

	/** No advertising id is collected here. */
	public void enableAdvertisingIdCollection(boolean enabled)
	{
	}

	public void setScreenName(String screenName)
	{
		_screenName = screenName;
	}

	public void send(Map<String, String> params)
	{
		Log.d("Analytics", _trackingId + " " + _screenName + " " + params);
	}
}
