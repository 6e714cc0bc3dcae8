/*
 * Supplies chart points and study data to the chart library for one currency pair and time
 * interval, backed by a per-kind disk cache and server requests. A call to update reads the cache
 * in a background task, whose result arrives in onPostExecute. That step either requests the bars
 * newer than the cached ones or, with an empty cache, fetches a full set; each completed request
 * comes back through requestCompleted. There the received points replace the shown list, get local
 * display times, take the current BID as the last close and are announced to listeners.
 * updateStudies must run after the points change, since the study lists, size and the timestamps
 * past the last point all come from it.
 */
package com.evveto.forextrader.charts.data;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.Time;

import com.fenvetro.gftmob.api.StudyTO;
import com.fenvetro.mobtr.api.IntListTO;
import com.evveto.forextrader.charts.Utils;
import com.evveto.forextrader.charts.fenvetro.ChartStudyDataImpl;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.CurrencyPairsManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.charts.GetChartsBlotterWithFixedBars;

import gft.wap.chartlib.ChartDataSource;
import gft.wap.chartlib.ChartStudyData;
import gft.wap.chartlib.ChartlibAggregationPeriodEnum;
import gft.wap.chartlib.ChartlibRangeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class CachedChartDatasource extends DatasourceAbstract implements BaseRequest.RequestListener, ReadCachedChartPointsAsyncTask.CacheChartPointsAsyncTaskLinstener, ChartDataSource {

	/**
	 * Holds the cache for the contained kind; after requestCompleted, points refers to this
	 * object's list, so points it appends later appear in points directly.
	 */
	private CachedData cachedData;
	private File cacheDir;
	private Context context;
	
	private StudiesProvider provider;
	/**
	 * Every study built by updateStudies, in provider order; size() reads it, and the two lists
	 * below split it by placement.
	 */
	private ArrayList<ChartStudyData> tempChartStudyData;
	private List<ChartStudyData> bottomStudies = new ArrayList<ChartStudyData>(0);
	private List<ChartStudyData> plotStudies = new ArrayList<ChartStudyData>(0);
	/**
	 * Timestamps in seconds for slots past the last point, read by getTimestamp when a study is
	 * longer than the point list.
	 */
	private ArrayList<Integer> foresightTimestamps;
	

	public CachedChartDatasource(Context context) {
		
		cacheDir = getChartsCacheDir(context);
		
		this.context = context;
		
		provider = new StudiesProvider();
		tempChartStudyData = new ArrayList<ChartStudyData>();
		foresightTimestamps = new ArrayList<Integer>();
	}
	
	/**
	 * Returns the ChartCache folder under the app cache directory, creating it if missing;
	 * CachedData names its files in it after PointsKind.toString.
	 */
	public static File getChartsCacheDir(Context context) {
		File result = context.getCacheDir();
		result = new File(result, "ChartCache/");
		result.mkdirs();
		return result;
	}
	
	@Override
	public void update() {
		
		if (preferredPointsKind.isValid()) {
			
			notifyListeners(new NotifyListenersCallback() {
				public void notifyListener(DatasourceListener listener) {
					listener.onStartUpdatingPointsToKind(CachedChartDatasource.this, preferredPointsKind);
				}
			});
			
			ReadCachedChartPointsAsyncTask task = new ReadCachedChartPointsAsyncTask(containedPointsKind, preferredPointsKind, preferredPointsCount, 
					cachedData, cacheDir, this);
			task.execute();
		} 
	}
	
	/**
	 * Gives the last bar the new BID, tells listeners, and asks the server for bars since the
	 * latest cached one; with no points nothing happens.
	 */
	public void onRatesUpdated() {
		if (points.size() >= 1) {
			synchronizeLastPointWithRates();
			notifyPointLoaded();
			cachedData.startPointsUpdating(this);
		}
	}

	@Override
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		if (success) {
			GetChartsBlotterWithFixedBars request = (GetChartsBlotterWithFixedBars) object;
			if (request.getPointsKind().equals(preferredPointsKind)) {
				containedPointsKind = preferredPointsKind;
				cachedData.processReceivedData(object, cacheDir, preferredPointsKind);
				// processReceivedData swaps in a new list on a full fetch, so the reference is
				// taken again after it.
				points = cachedData.points;
				correctDates();
				synchronizeLastPointWithRates();
				notifyPointLoaded();
				
			} else correctDates();
		}
	}

	@Override
	public void requestFailed(BaseRequest object, Error error) {

	}

	@Override
	public void badResponseReceived(BaseRequest object) {

	}

	@Override
	public void onPostExecute(CachedData result) {
		cachedData = result;
		cachedData.removeOldPoints();
		if (!cachedData.startPointsUpdating(this)) {
			cachedData.requestAndReplacePoints(this, preferredPointsKind, preferredPointsCount);
		}
	}
	
	private void notifyPointLoaded() {
		notifyListeners(new NotifyListenersCallback() {
			public void notifyListener(DatasourceListener listener) {
				listener.onPointsLoadedInDatasource(CachedChartDatasource.this);
			}
		});
	}
	
	// Sets the last point's close (and widens high/low) to the current BID rate of the contained pair.
	private void synchronizeLastPointWithRates() {
		if (points.size() >= 1) {
			for (Hashtable<String, String> rate : MetaData.instance().mdTradingData.mdRatesBlotter) {
				String pair = rate.get(ClientServerConstants.cstrMdPair);
					// The first blotter row for the pair ends the search, even when it has no BID.
					// Example: high 1.2000, low 1.1900 and BID 1.2050 give close 1.2050 and high
					// 1.2050.
					if (containedPointsKind.pair.equals(pair)) {
						String strBID = rate.get(ClientServerConstants.cstrMdBID);
						if (strBID != null) {
							float realClose = (float) GetChartsBlotterWithFixedBars.currencyRatioFromClientServerString(strBID);
							Point lastPoint = pointAtIndex(points.size() - 1);
							lastPoint.close = realClose;
							lastPoint.high = Math.max(lastPoint.close, lastPoint.high);
							lastPoint.low = Math.min(lastPoint.close, lastPoint.low);
						}
						break;
					}
			}
		}
	}
	
	/**
	 * Fills correctedTime only where it is null, which includes every point read back from the
	 * cache because that field is transient. The DST helper returns a date plus an hour offset,
	 * and the offset is added to the local Time before it is stored.
	 */
	private void correctDates() {

		for (int i = 0, Len = points.size(); i < Len; i++) {
			Point point = points.get(i);
			if (point.correctedTime == null) {
				Utils.CorrectedDate corDate = Utils.convertTimeToDateWithDSTCorrection(point.dateTime);
				Date date = corDate.date;
				Time cLocalDate = new Time();
				cLocalDate.set(date.getTime());
				cLocalDate.hour += corDate.hourCorrection;
				point.correctedTime = cLocalDate;
			}
		}
	}

	/**
	 * Maps the user's chosen interval to the chart library enum by name, e.g. ONE_HOUR gives
	 * "HOUR1"; valueOf throws IllegalArgumentException when no constant has that name.
	 */
	public ChartlibAggregationPeriodEnum getAggregationPeriod() {
		TimeInterval timeInterval = MetaData.instance().userInfo.getChartTimeInterval();
		String periodName = timeInterval.getChartLibName();
		
		return ChartlibAggregationPeriodEnum.valueOf(periodName);
	}

	/**
	 * In portrait this reports zero, hiding bottom studies; other orientations report every
	 * non-overlay study. getPriceStudyCount and size follow the same orientation rule.
	 */
	public int getBottomStudyCount() {
		int result = 0;
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			result = bottomStudies.size();
		} 
		return result;
	}

	public ChartStudyData getBottomStudyWithIndex(int index) {
		return bottomStudies.get(index);
	}

	/**
	 * An index at or past the point count gives NaN, which covers the slots past the last point
	 * where only studies have values.
	 */
	public double getClose(int index) {
		return (index < points.size()) ? points.get(index).close : Double.NaN; 
	}

	public String getError() {
		return null;
	}

	public double getHigh(int index) {
		return (index < points.size()) ? points.get(index).high : Double.NaN; 
	}

	public double getLast() {
		return points.get(points.size() - 1).close;
	}

	public int getLastDirection() {
		return 0;
	}

	public double getLow(int index) {
		return (index < points.size()) ? points.get(index).low : Double.NaN;
	}

	public double getOpen(int index) {
		return (index < points.size()) ? points.get(index).open : Double.NaN;
	}

	public int getPriceStudyCount() {
		int result = 0;
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			result = plotStudies.size();
		} 
		return result;
	}

	public ChartStudyData getPriceStudyWithIndex(int index) {
		return plotStudies.get(index);
	}

	public ChartlibRangeEnum getRange() {
		return null;
	}

	public ChartStudyData getStudy() {
		return null;
	}

	/**
	 * An index inside the point list gives its corrected time in seconds; later indexes read
	 * foresightTimestamps, e.g. with 100 points index 102 reads its third entry.
	 */
	public int getTimestamp(int index) {
		return (index < points.size()) ? (int) (points.get(index).correctedTime.toMillis(true) / 1000) : foresightTimestamps.get(index - pointsCount()); 
	}

	public double getVolume(int index) {
		return 0;
	}

	public int getVolumeStudyCount() {
		return 0;
	}

	public ChartStudyData getVolumeStudyWithIndex(int index) {
		return null;
	}

	/**
	 * The chart length is the point count or, outside portrait, the longest study when that is
	 * larger; e.g. 100 points and a study of 103 values give 103.
	 */
	public int size() {
		int result = pointsCount();
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			for (ChartStudyData study : tempChartStudyData) {
				result = Math.max(result, study.getStudySize());
			}
		} 
		return result;
	}
	
	/**
	 * Reads the decimal places for the selected pair from product settings; any failure, such as a
	 * missing setting or an unparsable value, leaves the default of 5.
	 */
	public int getInsFracCount() {
		int result = 5;
		
		try {
			  String selectedPair = CurrencyPairsManager.getInstance().getSelectedPair();
  	       		Hashtable<String, String>data = MetaData.instance().mdConfigurationData.
  	       				settingsForProduct(selectedPair);
	 			result = Integer.valueOf(data.get(ClientServerConstants.cstrMdDecimalPlaces));
 			} 
 		catch (Exception e) {
		} 
 		
 		
		return result;
	}

	/**
	 * Same lookup as getInsFracCount minus one, so 5 decimal places give 4, and so does the
	 * fallback.
	 */
	public int getInsPointPrecision() {
		int result = 5;
		
		try {
 			String selectedPair = CurrencyPairsManager.getInstance().getSelectedPair();
        	Hashtable<String, String> data = MetaData.instance().mdConfigurationData.settingsForProduct(selectedPair);
        	result = Integer.valueOf(data.get(ClientServerConstants.cstrMdDecimalPlaces));
 		} catch (Exception e) {
		}
		
		return result - 1;
	}
	
	/**
	 * Synchronized so that two calls of this method cannot interleave their clears and adds on the
	 * study lists. The provider's values form one flat list across all studies, taken in order by
	 * a running index: a first study with 2 plots takes entries 0 and 1, and a second with 3 plots
	 * takes entries 2 to 4. Foresight timestamps are rebuilt last because they depend on size(),
	 * which reads the new study list.
	 */
	public synchronized void updateStudies() {
		
		provider.updateStudies(context, points);
		
		tempChartStudyData.clear();
		int provStudyDataIndex = 0;
		for (int studyIndex = 0; studyIndex < provider.getStudies().size(); ++studyIndex) {
			StudyTO studyTO = (StudyTO) provider.getStudies().get(studyIndex);
			int plotsCount = studyTO.getPlotsCount();
			List<IntListTO> values = new ArrayList<IntListTO>(plotsCount);
			for (int i = 0; i < plotsCount; ++i) {
				values.add(provider.getStudyValues(provStudyDataIndex++));
			}
			ChartStudyData studyData = new ChartStudyDataImpl(studyTO, values, this.provider.getStudyScale());
			tempChartStudyData.add(studyData);
		}

		plotStudies.clear();
		bottomStudies.clear();

		for (ChartStudyData studyData : tempChartStudyData) {
			// Overlaying studies go to the list read by getPriceStudyWithIndex; all others go to
			// the bottom list.
			if (studyData.isOverlaying()) {
				plotStudies.add(studyData);
			}
			else {
				bottomStudies.add(studyData);
			}
		}
		
		createForesightTimestampsIfNeeded();
	}

	
	// Extends the time axis past the last point when studies are longer than the points, skipping weekends.
	private void createForesightTimestampsIfNeeded() {
		foresightTimestamps.clear();
		
		if (pointsCount() < size()) {
			Calendar calendar = Calendar.getInstance();
			int foresightCount = size() - pointsCount();
	
			int interval = timeIntervalInSeconds[MetaData.instance().userInfo.timeInterval].intValue();
		
			// Starts from the last real point's corrected time and steps one interval per missing
			// slot. Example: an hourly interval with 100 points and size 103 gives three stamps at
			// +3600, +7200 and +10800 seconds, unless a weekend shift applies.
			int timestamp = getTimestamp(pointsCount() - 1);
			for (int i = 0; i < foresightCount; ++i) {
				timestamp += interval;
				long calendarTimestamp = Long.valueOf(timestamp);
				calendar.setTimeInMillis(calendarTimestamp * 1000 /* seconds to milliseconds */);
				// A stamp falling on Saturday or Sunday in the default time zone is pushed 48
				// hours ahead, and later stamps build on the shifted value.
				if ((calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) || (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)) {
					timestamp += 48 * 60 * 60; 
				}
				foresightTimestamps.add(timestamp);
			}
		}
	}
}
