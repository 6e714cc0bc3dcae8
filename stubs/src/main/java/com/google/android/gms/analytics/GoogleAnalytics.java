// Stand-in for the Google Analytics service (not rebuilt): a plain replacement that lets the app's
// code run. Trackers put their hits to the Android log; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance;
	private final Logger _logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Logger getLogger()
	{
		return _logger;
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}

	public Tracker newTracker(int configResId)
	{
		return new Tracker(String.valueOf(configResId));
	}
}
