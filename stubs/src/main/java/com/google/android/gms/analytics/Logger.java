// Stand-in for the Google Analytics service's logger (not rebuilt): it logs nothing, so the level is not kept.
package com.google.android.gms.analytics;

public class Logger
{
	public void setLogLevel(int level)
	{
	}
}
