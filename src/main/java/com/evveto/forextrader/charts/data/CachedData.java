/*
 * Keeps one time series of chart points for one pair and interval and persists it with Java
 * serialization, in a file named after the kind. The datasource loads it first, then asks it to
 * request either the bars newer than its latest point or a full replacement. processReceivedData
 * merges the answer, trims the list and writes a snapshot to disk in a background task. Points are
 * kept oldest first, so trimming removes from the front.
 */
package com.evveto.forextrader.charts.data;

import android.text.format.Time;

import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.charts.GetChartsBlotterWithFixedBars;
import com.evveto.forextrader.requests.charts.GetLatestChartData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CachedData implements Cloneable, Serializable {

	/**
	 * Changing this makes existing cache files fail to deserialize; loadData then deletes them and
	 * starts empty.
	 */
	private static final long serialVersionUID = 2011081715L;

	/**
	 * Upper bound on stored points; removeOldPoints drops the oldest beyond it.
	 */
	private static final int MAX_POINTS_COUNT = 500;

	protected Datasource.PointsKind pointsKind;
	protected ArrayList<Datasource.Point> points;

	public CachedData(Datasource.PointsKind pointsKind) {
		this.pointsKind = pointsKind;
		points = new ArrayList<Datasource.Point>();
	}

	public static Object readObject(File fileFrom) throws Exception {
		try (FileInputStream fileIs = new FileInputStream(fileFrom)) {
			ObjectInputStream is = new ObjectInputStream(fileIs);
			return is.readObject();
		}
	}

	public static void writeObject(File fileInto, Object obj) throws IOException {
		File parentFile = fileInto.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		try (OutputStream file = new BufferedOutputStream(new FileOutputStream(fileInto))) {
			ObjectOutputStream output = new ObjectOutputStream(file);
			output.writeObject(obj);
			output.close();
		}
	}

	/**
	 * A missing file gives an empty cache; an unreadable one is deleted and replaced by an empty
	 * cache as well, so the result is never null.
	 */
	public static CachedData loadData(File cacheDir, Datasource.PointsKind pointsKind) {
		File cachedDataFile = new File(cacheDir, pointsKind.toString());
		CachedData result;
		if (cachedDataFile.exists()) {
			try {
				result = (CachedData) readObject(cachedDataFile);
			} catch (Exception e) {
				e.printStackTrace();
				cachedDataFile.delete();
				result = new CachedData(pointsKind);
			}
		} else {
			result = new CachedData(pointsKind);
		}
		return result;
	}

	/**
	 * Stores the kind before writing, so the file records what it holds. A
	 * NotSerializableException is rethrown unchecked, while other I/O errors only return false.
	 */
	public boolean saveData(File cacheDir, Datasource.PointsKind pointsKind) {
		this.pointsKind = pointsKind;
		File cachedDataFile = new File(cacheDir, pointsKind.toString());
		boolean result;
		try {
			writeObject(cachedDataFile, this);
			result = true;
		} catch (NotSerializableException e) {
			e.printStackTrace();
			RuntimeException ex = new RuntimeException(e);
			throw ex;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void requestAndReplacePoints(CachedChartDatasource listener, Datasource.PointsKind pointsKind, int count) {
		GetChartsBlotterWithFixedBars request = new GetChartsBlotterWithFixedBars(pointsKind, count);
		request.setListener(listener);
		request.performRequest();
	}
	
	public void removeOldPoints() {
		while (points.size() > MAX_POINTS_COUNT) {
			points.remove(0);
		}
	}

	/**
	 * Returns false when there are no points, which tells the caller to fetch a full set instead;
	 * otherwise the listener receives the newer bars.
	 */
	public boolean startPointsUpdating(CachedChartDatasource listener) {
		boolean result;
		if (points.size() > 0) {
			TimeSerializable lastUpdateDate = getLastUpdateDate();
			GetLatestChartData request = new GetLatestChartData(pointsKind, lastUpdateDate);
			request.setListener(listener);
			request.performRequest();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Scans every point for the latest time instead of relying on order. Example: an hourly kind
	 * whose latest point is 10:00 asks for data from 09:00.
	 */
	private TimeSerializable getLastUpdateDate() {
		TimeSerializable result = points.get(0).dateTime;
		for (Datasource.Point point : points) {
			if (Time.compare(result, point.dateTime) < 0) {
				result = point.dateTime;
			}
		}
		// Step back one interval so the latest point is requested again.
		result = TimeSerializable.subSeconds(result, Datasource.timeIntervalInSeconds[pointsKind.timeInterval.ordinal()]);
		
		return result;
	}

	/**
	 * A GetLatestChartData answer is merged into the existing list; any other answer replaces it
	 * with a copy. The clone gives the writer task its own list, so later appends do not change
	 * what is being written; the point objects themselves are shared.
	 */
	public void processReceivedData(BaseRequest request, File cacheDir, Datasource.PointsKind pointsKind) {
		ArrayList<Datasource.Point> points = ((GetChartsBlotterWithFixedBars) request).getPoints();
		if (request instanceof GetLatestChartData) {
			appendPoints(points);
			removeOldPoints();
		} else {
			this.points = new ArrayList<Datasource.Point>(points);
		}
		try {
			CachedData cachedData = (CachedData) clone();
			WriteCachedChartPointsAsyncTask task = new WriteCachedChartPointsAsyncTask(cachedData, cacheDir, pointsKind);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the last received point as the oldest: cached points at or after its time are dropped
	 * from the end, then the received points are added in reverse so the list stays oldest first.
	 * Example: a cache of 08:00, 09:00, 10:00 and received 11:00, 10:00, 09:00 drops 10:00 and
	 * 09:00 and ends as 08:00, 09:00, 10:00, 11:00.
	 */
	private void appendPoints(ArrayList<Datasource.Point> pointsToAppend) {
		TimeSerializable time = pointsToAppend.get(pointsToAppend.size() - 1).dateTime;

		for (int i = points.size() - 1; i >= 0; --i) {
			TimeSerializable cmpTime = points.get(i).dateTime;
			int result = Time.compare(cmpTime, time);
			if (result < 0) {
				break;
			} else {
				points.remove(i);
			}
		}

		for (int i = pointsToAppend.size() - 1; i >= 0; --i) {
			points.add(pointsToAppend.get(i));
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		CachedData result = (CachedData) super.clone();
		result.points = (ArrayList<Datasource.Point>) this.points.clone();
		return result;
	}

}
