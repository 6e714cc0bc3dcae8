// Stand-in for the Google Analytics service's logger (not rebuilt): keeps the level it is given.
package com.google.android.gms.analytics;

public class Logger
{
	private int _logLevel;

	public void setLogLevel(int level)
	{
		_logLevel = level;
	}
}
