/*
 * Runs CachedData.saveData for one points kind on an AsyncTask worker thread, keeping the cache
 * write off the calling thread; it reports no progress and returns no result.
 */
package com.evveto.forextrader.charts.data;

import android.os.AsyncTask;

import java.io.File;

public class WriteCachedChartPointsAsyncTask extends AsyncTask<Void, Void, Void> {
    private CachedData cachedData;
    private File cacheDir;
    private Datasource.PointsKind pointsKind;

    public WriteCachedChartPointsAsyncTask(CachedData cachedData, File cacheDir, Datasource.PointsKind pointsKind) {
        this.cachedData = cachedData;
        this.cacheDir = cacheDir;
        this.pointsKind = pointsKind;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        this.cachedData.saveData(this.cacheDir, pointsKind);
        return null;
    }
}
