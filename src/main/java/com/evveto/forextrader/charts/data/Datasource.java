/*
 * Declares the contract a chart data source offers, plus the value types it exchanges: a kind
 * naming a pair and interval, a price bar, and a listener told when loading starts and ends. The
 * two static arrays are indexed by TimeInterval ordinal, so their order must match the enum's
 * declaration order.
 */
package com.evveto.forextrader.charts.data;

import android.text.format.Time;

import java.io.Serializable;

public interface Datasource {

	/**
	 * Equality uses only pair and interval; toString also serves as the cache file name.
	 */
	class PointsKind implements Cloneable, Serializable {
		private static final long serialVersionUID = 2011081710L;
		public TimeInterval timeInterval;
		public String pair;
		
		public PointsKind() {
			
		}

		public PointsKind(String pair, TimeInterval timeInterval) {
			this.pair = pair;
			this.timeInterval = timeInterval;
		}
		
		/**
		 * The no-argument constructor yields an invalid kind, which is what a data source holds
		 * before its first load.
		 */
		public boolean isValid() {
			return (pair != null) && (timeInterval != null);
		}

		private static boolean areEqual(Object aThis, Object aThat) {
			return (aThis == null ? aThat == null : aThis.equals(aThat));
		}
		
		@Override
		public boolean equals(Object aThat) {
			// check for reference equality.
			if (this == aThat) {
				return true;
			}

			// type check and cast
			if (aThat == null || !aThat.getClass().isInstance(this)) {
				return false;
			}

			PointsKind that = (PointsKind) aThat;
			return areEqual(this.pair, that.pair) && areEqual(this.timeInterval, that.timeInterval);
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

        /**
         * Slashes are replaced because the result is used as a file name: pair "EUR/USD" with
         * ONE_HOUR becomes "EUR_USD_ONE_HOUR".
         */
        public String toString() {
        	return String.format("%s_%s", pair, timeInterval.toString()).replace('/', '_');
        }
	}

	static class Point implements Serializable {
		private static final long serialVersionUID = 2011081712L;
		public float close;
		public float open;
		public float high;
		public float low;
        /**
         * dateTime is the stored bar time; correctedTime is the display time derived from it and
         * is null after deserialization.
         */
        public TimeSerializable dateTime;
        public transient Time correctedTime; // no need to write this to cache
	}

	static interface DatasourceListener {
		void onPointsLoadedInDatasource(Datasource ds);

		void onStartUpdatingPointsToKind(Datasource datasource, PointsKind preferredPointsKind);
	}

	static enum TimeInterval {
        ONE_MINUTE,
        FIVE_MINUTE,
        FIFTEEN_MINUTE,
        THIRTY_MINUTE,
        ONE_HOUR,
        FOUR_HOUR,
        DAILY,
        WEEKLY,
        MONTHLY;
        
        public String getChartLibName() {
        	return chartLibTimeIntervals[ordinal()];
        }
	}
	
	static String[] chartLibTimeIntervals = {
		"MIN1",
		"MIN5",
		"MIN15",
		"MIN30",
		"HOUR1",
		"HOUR4",
		"DAY",
		"WEEK",
		"MONTH"
	};
	
	/**
	 * The monthly entry counts 30 days of 86400 seconds.
	 */
	static Long[] timeIntervalInSeconds = {
		60L, 	// one minute
		300L,	// five minutes
		900L,	// fifteen minutes
		1800L,	// thirty minutes
		3600L,	// one hour
		14400L,	// four hour
		86400L,	// one day
		604800L,	// one week
		2592000L	// one month
	};

	Point pointAtIndex(int i);

	int pointsCount();

	void setPreferredPointsCount(int count);

	void updatePointsToKind(PointsKind pointsKind);

	PointsKind getPreferredPointsKind();

	PointsKind getContainedPointsKind();


	boolean containsPointsOfKind(PointsKind pointsKind);


	void addListener(DatasourceListener listener);

}
