/*
 * Loads the cached points for a newly wanted kind off the UI thread and hands the result back
 * through the listener. When the wanted kind equals the held one, the existing cache object is
 * returned without reading the file. AsyncTask runs doInBackground on a worker thread and
 * onPostExecute on the UI thread.
 */
package com.evveto.forextrader.charts.data;

import android.os.AsyncTask;

import java.io.File;

public class ReadCachedChartPointsAsyncTask extends AsyncTask<Void, Void, CachedData> {

	private Datasource.PointsKind containedPointsKind;
	private Datasource.PointsKind preferredPointsKind;
	private int preferredPointsCount;
	private CachedData cachedData;
	private File cacheDir;
	private CacheChartPointsAsyncTaskLinstener listener; 

	public static interface CacheChartPointsAsyncTaskLinstener {
		public void onPostExecute(CachedData result);
	}
	
	public ReadCachedChartPointsAsyncTask(Datasource.PointsKind containedPointsKind, Datasource.PointsKind preferredPointsKind, int preferredPointsCount, CachedData cachedData, File cacheDir, CacheChartPointsAsyncTaskLinstener listener) {
		super();
		this.containedPointsKind = containedPointsKind;
		this.preferredPointsKind = preferredPointsKind;
		this.preferredPointsCount = preferredPointsCount;
		this.cachedData = cachedData;
		this.cacheDir = cacheDir;
		this.listener = listener;
	}


	@Override
	protected CachedData doInBackground(Void... params) {
		// A held kind with null fields never equals a valid wanted kind, so a data source's first
		// load always reads the file.
		if (!containedPointsKind.equals(preferredPointsKind)) {
			cachedData = CachedData.loadData(cacheDir, preferredPointsKind);
		}
		return cachedData;
	}

	@Override
	protected void onPostExecute(CachedData result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(cachedData);
		}
	}
}
