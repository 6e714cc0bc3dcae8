/*
 * Computes the slow stochastic oscillator point by point: %K comes from the smoothed sums of close
 * minus lowest low and of highest high minus lowest low over sliding windows, and %D is a simple
 * average of recent %K values. startRefresh reads the three window lengths from settings, records
 * where %K begins and clears all running state through endRefresh. processPoint must then be fed
 * points in index order, because each call slides every window forward by one. Results are written
 * into StochasticsContainer entries of objects, which the line, start-index and text methods read
 * back.
 */
package com.evveto.forextrader.charts.indicators;

import android.content.res.Resources;
import android.graphics.Color;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.general.Utils;

import java.util.LinkedList;
import java.util.List;

public class StochasticsIndicator extends ChartLowerIndicator {
	/**
	 * Window lengths from the settings: percentK bars for the high/low range, slowPercentK range
	 * values summed for %K, and slowPercentD %K values averaged for %D.
	 */
	protected int percentK;
	protected int slowPercentK;
	protected int slowPercentD;
	/**
	 * Running totals kept in step with their lists, so each slide costs one subtraction and one
	 * addition instead of a rescan.
	 */
	protected double sumOfSMA;
	protected double sumOfDenominator;
	protected double sumOfNumerator;
	protected List<Datasource.Point> pointsLine = new LinkedList<Datasource.Point>();
	protected List<Double> numeratorLine = new LinkedList<Double>();
	protected List<Double> denominatorLine = new LinkedList<Double>();
	protected List<Double> smaLine = new LinkedList<Double>();

	@Override
	protected void startRefresh(BaseIndicatorSettings indicatorSettings) {
		percentK = indicatorSettings.values.get(0).getCurrentValue();
		slowPercentK = indicatorSettings.values.get(1).getCurrentValue();
		slowPercentD = indicatorSettings.values.get(2).getCurrentValue();
		// processPoint casts entries of objects to this type, so the two must match.
		objectClass = StochasticsContainer.class;
		// This is the first index with a %K value. For example, periods 14, 3, 3 give 15, and %D
		// starts at 17.
		startIndexDiff = percentK + slowPercentK - 2;
		endRefresh();
	}

	@Override
	protected void processPoint(int index, Datasource.Point point) {
		//P = (Close - MinimumLow) / (MaximumHigh - MinimumLow)

		while (pointsLine.size() >= percentK) pointsLine.remove(0);
		// The window never exceeds percentK bars: the oldest bar is dropped before the append, so
		// the window always ends at the current point.
		pointsLine.add(point);

		if (pointsLine.size() >= percentK) {
			// numeratorLine and denominatorLine always grow and shrink together, so popping both
			// heads keeps the two sums paired.
			while (denominatorLine.size() >= slowPercentK) {
				sumOfDenominator -= denominatorLine.get(0);
				denominatorLine.remove(0);
				sumOfNumerator -= numeratorLine.get(0);
				numeratorLine.remove(0);
			}
			double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
			for ( Datasource.Point pnt : pointsLine ) {
				max = Math.max( max, pnt.high );
				min = Math.min( min, pnt.low );
			}
			// With close 1.105, lowest low 1.100 and highest high 1.110, the numerator is 0.005
			// and the denominator is 0.010, which is 50% of the range.
			double numeratorValue = point.close - min;
			double denominatorValue = max - min;
			sumOfDenominator += denominatorValue;
			denominatorLine.add(denominatorValue);
			sumOfNumerator += numeratorValue;
			numeratorLine.add(numeratorValue);
		}

		// With periods 14 and 3, the first range value appears at index 13 and the third at index
		// 15, which matches startIndexDiff.
		if (denominatorLine.size() >= slowPercentK) {
			StochasticsContainer container = (StochasticsContainer) objects[index];
			// This is a ratio of sums, not a mean of per-window ratios.
			// A zero range gives no direction, so %K sits at the middle of its 0 to 100 scale.
			double value = sumOfDenominator == 0 ? 50 : (sumOfNumerator / sumOfDenominator) * 100;
			container.value = (float) value;
			container.max = (float) value;
			container.min = (float) value;

			// %D is a plain SMA of the last slowPercentD %K values, trimmed before the new value
			// is added.
			while (smaLine.size() >= slowPercentD) {
				sumOfSMA -= smaLine.get(0);
				smaLine.remove(0);
			}
			sumOfSMA += value;
			smaLine.add(value);

			if (smaLine.size() >= slowPercentD) {
				// With slowPercentD 3 and %K values 40, 50 and 60, sumOfSMA is 150 and %D is 50,
				// so max and min become 60 and 50.
				double valueD = sumOfSMA / slowPercentD;
				container.valueD = (float) valueD;
				container.max = (float) Math.max(value, valueD);
				container.min = (float) Math.min(value, valueD);
			}
		}
	}

	@Override
	protected void endRefresh() {
		// Called from startRefresh as well, so a new pass never mixes in windows or sums from the
		// previous one.
		pointsLine.clear();
		numeratorLine.clear();
		denominatorLine.clear();
		smaLine.clear();
		sumOfDenominator = 0;
		sumOfNumerator = 0;
		sumOfSMA = 0;
	}

	@Override
	public int getLineCount() {
		return 2;
	}

	@Override
	public float getLineValue(int lineIndex, int index) {
		return lineIndex == 1 ? ((StochasticsContainer) objects[index]).valueD : ((StochasticsContainer) objects[index]).value;
	}

	@Override
	public int getLineColor(int lineIndex) {
		return lineIndex == 1 ? Color.RED : Color.BLUE;
	}

	@Override
	public int getStartIndex(int lineIndex) {
		// %D begins slowPercentD - 1 points after %K; with 14, 3, 3 that is 15 + 2 = 17, before
		// the global offset is added.
		return lineIndex == 1 ? startIndexDiff + slowPercentD - 1 + globalStartOffset : super.getStartIndex(lineIndex);
	}

	@Override
	public void fillIndicatorsValues(StringBuilder sb, int pointIndex, Resources resources, String fiatSymbol) {
		StochasticsContainer container = (StochasticsContainer) objects[pointIndex];
		// These thresholds mirror where processPoint first fills value and valueD.
		if (pointIndex >= startIndexDiff) {
			sb.append(resources.getString(R.string.chart_indicator_percentK));
			sb.append(':');
			sb.append(Utils.formatCurrencyValueWithFractionalDigits(container.value, 3));
			sb.append(' ');
		}
		if (pointIndex >= startIndexDiff + slowPercentD - 1) {
			sb.append(resources.getString(R.string.chart_indicator_percentD));
			sb.append(':');
			sb.append(Utils.formatCurrencyValueWithFractionalDigits(container.valueD, 3));
		}
	}

	@Override
	public boolean isPercentsValues() {
		return true;
	}

	protected static class StochasticsContainer extends ChartIndicatorContainer {
		public float value;
		public float valueD;
	}

}
