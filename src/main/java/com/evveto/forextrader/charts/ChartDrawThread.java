/*
 * Renders a price chart onto a canvas each time ChartDrawView.onDraw calls draw. Axis labels and
 * the major-point grid lines are drawn first. Then the price series and the optional upper
 * indicator are drawn clipped to the main bar, and the optional lower indicator clipped to the
 * lower bar. All geometry and the single shared Paint come from the ReusableVars held by
 * PlotHelper, so its margins, axis positions, scrollBarDrawFrom/To and scale must be set before
 * draw runs. Each top-level drawing step resets that Paint before configuring it.
 */
package com.evveto.forextrader.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.widget.HorizontalScrollView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.indicators.ChartIndicator;
import com.evveto.forextrader.charts.indicators.ChartLowerIndicator;
import com.evveto.forextrader.general.Config;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.TargetResourceGetter;

public class ChartDrawThread {
	
	private PlotHelper plotHelper;
	/**
	 * Shared drawing state owned by plotHelper; chartType is written into it by draw and read back
	 * by drawSerie.
	 */
	private ReusableVars reusableVars;
	private PlotView.PropertiesSource propertiesSource;
	private ChartDrawView chartDrawView;
	
	public ChartDrawThread(PlotHelper plotHelper, ChartDrawView chartDrawView) {
		this.plotHelper = plotHelper;
		this.reusableVars = plotHelper.reusableVars;
		this.propertiesSource = plotHelper.propertiesSource;
		this.chartDrawView = chartDrawView;
	}


	/**
	 * Does nothing when the datasource has no points. Labels and axes are drawn before any clip is
	 * set, so they may reach outside the plot areas; series and indicators are drawn afterwards
	 * under clips.
	 */
	public void draw(Canvas canvas) {
		if (0 < propertiesSource.getDatasource().pointsCount())
		{
			// Copies the user's chart type on every frame, so a change in MetaData shows on the
			// next redraw; drawSerie branches on this copy.
			reusableVars.chartType = MetaData.instance().userInfo.chartType;
			
			PlotHelper.drawMajorPointsWithLabelsVAxis_MainBar(canvas, plotHelper, 0.0f, true);
			if (null != reusableVars.currentLowerIndicator)
				PlotHelper.drawMajorPointsWithLabelsVAxis_LowerBar(canvas, plotHelper, 0.0f, true);
			drawMajorPointsWithLabelsUAxis(canvas);
			PlotHelper.drawAxes(canvas, plotHelper, 0.0f);
			// getDrawingRect overwrites the rectangle returned by getClipBounds, so oldClipRect
			// ends up holding the scroll view's visible drawing rect, which is later used to reset
			// the clip.
			Rect oldClipRect = canvas.getClipBounds();
			HorizontalScrollView scrollView = plotHelper.horizontalScrollView;
			scrollView.getDrawingRect(oldClipRect);
			// Main plot area: from the left margin to the V axis, and from the top limit to one
			// unit above the main bar's U axis, keeping series strokes off the axis row.
			RectF clipRect = new RectF(reusableVars.leftMargin, reusableVars.topLimitY_MainBar, reusableVars.V_axisX, reusableVars.U_axisY_MainBar - 1);	
			canvas.clipRect(clipRect);
			// Type 1 is always a line; type 2 (bar) and type 0 (candlestick) fall back to a line
			// when Config disables them; any other type goes to drawSerie, which logs an error for
			// it.
			if (1 == reusableVars.chartType)
				drawLineSerie(canvas);
			else {
				if (((2 == reusableVars.chartType) && !Config.isBarChartsEnabled()) || ((0 == reusableVars.chartType) && !Config.isCandlestickChartsEnabled()))
					drawLineSerie(canvas);
				else 
					drawSerie(canvas);
			}
			if (null != reusableVars.currentUpperIndicator) {
				drawUpperIndicator(canvas, reusableVars.currentUpperIndicator);
			}
			
			RectF clipRect2 = new RectF(reusableVars.leftMargin, reusableVars.topLimitY_LowerBar, reusableVars.V_axisX, reusableVars.U_axisY_LowerBar - 1);
			// REPLACE is needed because clipRect otherwise intersects with the current main-bar
			// clip and the lower-bar rect would be cut by it; the clip is first widened back to
			// oldClipRect and then narrowed to the lower bar.
			canvas.clipRect(oldClipRect, Region.Op.REPLACE);
			canvas.clipRect(clipRect2);
			
			if (null != reusableVars.currentLowerIndicator) {				
				drawLowerIndicator(canvas, reusableVars.currentLowerIndicator);
			}
			// Leaves the canvas clipped to the scroll view's visible rect rather than to the
			// bounds it had on entry.
			canvas.clipRect(oldClipRect, Region.Op.REPLACE);
		}
	}
	
	/**
	 * Draws a vertical grid line and a title for each major point from pointsDisplayingStartIndex
	 * onward. Each line runs from topMargin above the main bar down to 3 units below the lower
	 * bar's U axis, with the label under that axis.
	 */
	private void drawMajorPointsWithLabelsUAxis(Canvas canvas) {
		reusableVars.paint.reset();
		reusableVars.paint.setColor(Color.rgb(210, 210, 210));
		reusableVars.paint.setStrokeWidth((float)ForexTraderApplication.density);
		// When fewer points are shown than fit, positions shift left by the gap. With room for 100
		// and 80 displayed, the difference is 20, and a major point at index 50 is drawn at the x
		// of index 30.
		int displayingIndexDifference = plotHelper.reusableVars.canBeDisplayingPointsCount - plotHelper.reusableVars.pointsCountDisplaying;
			
		for (Utils.MajorPoint majorPoint : chartDrawView.majorPoints) {
			if (majorPoint.indexInDatasource >= reusableVars.pointsDisplayingStartIndex) {
				float majorPointX = reusableVars.X_from_U(majorPoint.indexInDatasource - displayingIndexDifference);
				int notichesLength = 3;
				canvas.drawLine(majorPointX, reusableVars.topLimitY_MainBar - reusableVars.topMargin, majorPointX, reusableVars.U_axisY_LowerBar + notichesLength, reusableVars.paint);
				// ascent() is negative, so subtracting it moves the baseline down by the font's
				// ascent, placing the top of the text axis_U_VerticalMargin below the axis.
				canvas.drawText(majorPoint.title, majorPointX, reusableVars.U_axisY_LowerBar + reusableVars.axis_U_VerticalMargin - reusableVars.axis_U_Font.ascent(), reusableVars.axis_U_Font);
			}
		}
	}
	
	/**
	 * Connects close values from scrollBarDrawFrom to scrollBarDrawTo; if the first point is
	 * missing, only a debug message is logged and nothing is drawn.
	 */
	private void drawLineSerie(Canvas canvas) {
		Datasource.Point firstDataPoint = propertiesSource.getDatasource().pointAtIndex(reusableVars.scrollBarDrawFrom);
		if (null != firstDataPoint){
			// The pen starts one interval left of the first point, at its open value, so the first
			// segment shows the move from that point's open to its close.
			float lastDrawedX = reusableVars.X_from_U(reusableVars.scrollBarDrawFrom) - reusableVars.X_intervalBetweenPoints;
			int lastDrawedY = reusableVars.Y_from_V_MainBar(firstDataPoint.open);
			reusableVars.paint.reset();
			reusableVars.paint.setAntiAlias(true);
			reusableVars.paint.setStrokeWidth((float)ForexTraderApplication.density);
			for (int index = reusableVars.scrollBarDrawFrom; index <= reusableVars.scrollBarDrawTo; index++) {
				Datasource.Point currentDataPoint = propertiesSource.getDatasource().pointAtIndex(index);
				int currentDataPointY = reusableVars.Y_from_V_MainBar(currentDataPoint.close);
				float currentDataPointX = reusableVars.X_from_U(index);
		
				// Screen y grows downward, so a segment is green when the new close sits at or
				// above the previous point on screen and red when it sits lower; equal heights
				// count as green.
				final boolean greenSegment = currentDataPointY <= lastDrawedY;
				int segmentColor = greenSegment ? TargetResourceGetter.getColor("chart_color_green", ForexTraderApplication.context) : TargetResourceGetter.getColor("chart_color_red", ForexTraderApplication.context);
				reusableVars.paint.setColor(segmentColor);

				canvas.drawLine(lastDrawedX, lastDrawedY, currentDataPointX, currentDataPointY, reusableVars.paint);
				lastDrawedX = currentDataPointX;
				lastDrawedY = currentDataPointY;
			}
		} else {
			Log.d("FOREX", "firstDataPoint is null! with count " + propertiesSource.getDatasource().pointsCount() + " with index " + reusableVars.scrollBarDrawFrom);
		}
	}
	
	/**
	 * Resets the shared paint once, then draws each of the indicator's lines in order, as a
	 * histogram or as a polyline according to lineIsHistogram.
	 */
	private void drawLowerIndicator(Canvas canvas, ChartLowerIndicator currentLowerIndicator) {
		reusableVars.paint.reset();
		reusableVars.paint.setAntiAlias(true);
		reusableVars.paint.setStrokeWidth((float)ForexTraderApplication.density);
		int linesCount = currentLowerIndicator.getLineCount();
		for (int lineNumber = 0; lineNumber < linesCount; lineNumber++) {
			if (!currentLowerIndicator.lineIsHistogram(lineNumber))
				drawLowerIndicatorLine(lineNumber, canvas, currentLowerIndicator);
			else
				drawLowerIndicatorHistogram(lineNumber, canvas, currentLowerIndicator);
		}
		
	}
	
	private void drawLowerIndicatorHistogram(int lineNumber, Canvas canvas, ChartLowerIndicator currentLowerIndicator) {
		// Each bar runs vertically from the y of value 0 to the y of the value, so positive and
		// negative values extend on opposite sides of the zero line.
		int zeroY = reusableVars.Y_from_V_LowerBar(0.0f);
		for (int index = reusableVars.scrollBarDrawFrom; index <= reusableVars.scrollBarDrawTo; index++) {
			float currentDataPointValue = currentLowerIndicator.getLineValue(lineNumber, index);
			reusableVars.paint.setColor(currentLowerIndicator.getHistogramColor(currentDataPointValue));
			int currentDataPointY = reusableVars.Y_from_V_LowerBar(currentDataPointValue);
			float currentDataPointX = reusableVars.X_from_U(index);
			// Value and color are computed for every visible index, but bars are drawn only from
			// the line's start index, inclusive.
			if (index >= currentLowerIndicator.getStartIndex(lineNumber)) {
				canvas.drawLine(currentDataPointX, zeroY, currentDataPointX, currentDataPointY, reusableVars.paint);
			}
		}
	}
	
	/**
	 * Draws one lower-bar indicator line in its own color as joined segments across the visible
	 * range.
	 */
	private void drawLowerIndicatorLine(int lineNumber, Canvas canvas, ChartIndicator currentLowerIndicator) {
		float lastDrawedX = reusableVars.X_from_U(reusableVars.scrollBarDrawFrom) - reusableVars.X_intervalBetweenPoints;
		int lastDrawedY = reusableVars.Y_from_V_LowerBar(currentLowerIndicator.getLineValue(lineNumber, reusableVars.scrollBarDrawFrom));
		reusableVars.paint.setColor(currentLowerIndicator.getLineColor(lineNumber));
		for (int index = reusableVars.scrollBarDrawFrom; index <= reusableVars.scrollBarDrawTo; index++) {
			float currentDataPointValue = currentLowerIndicator.getLineValue(lineNumber, index);
			int currentDataPointY = reusableVars.Y_from_V_LowerBar(currentDataPointValue);
			float currentDataPointX = reusableVars.X_from_U(index);
			// A segment ending at index is drawn only when index is past both the line's start
			// index and the first visible index, so the start point gets no incoming segment. With
			// start index 14 and drawFrom 10, the first segment runs from 14 to 15. The pen still
			// advances on every step, so the next segment starts in the right place.
			if (index > currentLowerIndicator.getStartIndex(lineNumber) && index > reusableVars.scrollBarDrawFrom) {
				canvas.drawLine(lastDrawedX, lastDrawedY, currentDataPointX, currentDataPointY, reusableVars.paint);
			}
			lastDrawedX = currentDataPointX;
			lastDrawedY = currentDataPointY;
		}
	}
	
	/**
	 * Works like drawLowerIndicator, but every line is drawn as a polyline in main-bar
	 * coordinates, with no histogram case.
	 */
	private void drawUpperIndicator(Canvas canvas, ChartIndicator currentUpperIndicator) {
		reusableVars.paint.reset();
		reusableVars.paint.setAntiAlias(true);
		reusableVars.paint.setStrokeWidth((float)ForexTraderApplication.density);
		int linesCount = currentUpperIndicator.getLineCount();
		for (int lineNumber = 0; lineNumber < linesCount; lineNumber++) {
			drawUpperIndicatorLine(lineNumber, canvas, currentUpperIndicator);
		}
	}
	
	/**
	 * Same segment rule as drawLowerIndicatorLine, using the main bar's y scale.
	 */
	private void drawUpperIndicatorLine(int lineNumber, Canvas canvas, ChartIndicator currentUpperIndicator) {
		float lastDrawedX = reusableVars.X_from_U(reusableVars.scrollBarDrawFrom) - reusableVars.X_intervalBetweenPoints;
		int lastDrawedY = reusableVars.Y_from_V_MainBar(currentUpperIndicator.getLineValue(lineNumber, reusableVars.scrollBarDrawFrom));
		reusableVars.paint.setColor(currentUpperIndicator.getLineColor(lineNumber));
		for (int index = reusableVars.scrollBarDrawFrom; index <= reusableVars.scrollBarDrawTo; index++) {
			float currentDataPointValue = currentUpperIndicator.getLineValue(lineNumber, index);
			int currentDataPointY = reusableVars.Y_from_V_MainBar(currentDataPointValue);
			float currentDataPointX = reusableVars.X_from_U(index);
			if (index > currentUpperIndicator.getStartIndex(lineNumber) && index > reusableVars.scrollBarDrawFrom) {
				canvas.drawLine(lastDrawedX, lastDrawedY, currentDataPointX, currentDataPointY, reusableVars.paint);
			}
			lastDrawedX = currentDataPointX;
			lastDrawedY = currentDataPointY;
		}
	}
	
	/**
	 * Draws candlesticks (type 0) or OHLC bars (type 2) for each visible point, reusing the one
	 * paint and switching its color per point.
	 */
	private void drawSerie(Canvas canvas) {
		reusableVars.paint.reset();
		reusableVars.paint.setStyle(Paint.Style.STROKE);
		// Above density 1 the width is rounded to whole pixels, so 1.5 gives 2; at or below 1 the
		// raw density is kept, so 0.75 stays 0.75.
		if (ForexTraderApplication.density > 1.0f)
			reusableVars.paint.setStrokeWidth(Math.round((float)ForexTraderApplication.density));
		else
			reusableVars.paint.setStrokeWidth((float)ForexTraderApplication.density);
		
		// Half-width of a candle body and length of a bar's open and close ticks.
		float figureEdge = 3 * (float)ForexTraderApplication.density;
		
		for (int index = reusableVars.scrollBarDrawFrom; index <= reusableVars.scrollBarDrawTo; index++) {
			Datasource.Point currentDataPoint = propertiesSource.getDatasource().pointAtIndex(index);
			
			float currentDataPointX = reusableVars.X_from_U(index);
			int candleChartOpen_y = reusableVars.Y_from_V_MainBar(currentDataPoint.open);
			int candleChartClose_y = reusableVars.Y_from_V_MainBar(currentDataPoint.close);
			int candleChartHigh_y = reusableVars.Y_from_V_MainBar(currentDataPoint.high);
			int candleChartLow_y =reusableVars.Y_from_V_MainBar(currentDataPoint.low);
			
			// A point is green when it closed at or above its open, and red when it closed lower.
			final boolean greenSegment = currentDataPoint.open <= currentDataPoint.close;
			int segmentColor;
			if (greenSegment)
				segmentColor = TargetResourceGetter.getColor("chart_color_green", ForexTraderApplication.context);
			else
				segmentColor = TargetResourceGetter.getColor("chart_color_red", ForexTraderApplication.context);
			
			reusableVars.paint.setColor(segmentColor);
			if (0 == reusableVars.chartType)  // Candle-Stick Chart
			{
				int maxY = Math.max(candleChartOpen_y, candleChartClose_y); 
				int minY = Math.min(candleChartOpen_y, candleChartClose_y); 
				
				// The style goes back to STROKE on each candle because a previous red candle left
				// it at FILL.
				reusableVars.paint.setStyle(Paint.Style.STROKE);
				// Upper wick runs from the body top to the high and lower wick from the low to the
				// body bottom; minY is the higher edge on screen.
				canvas.drawLine(currentDataPointX, minY, currentDataPointX, candleChartHigh_y, reusableVars.paint);
				canvas.drawLine(currentDataPointX, candleChartLow_y, currentDataPointX, maxY, reusableVars.paint);
				canvas.drawRect(currentDataPointX - figureEdge, minY, currentDataPointX + figureEdge, maxY, reusableVars.paint);
				
				// When open and close map to the same y, the body rect has zero height, so a
				// horizontal line marks the body.
				if (minY == maxY)
					canvas.drawLine(currentDataPointX - figureEdge, minY, currentDataPointX + figureEdge, minY, reusableVars.paint);
				
				if (!greenSegment) { // if red draw filled red rect
					reusableVars.paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(currentDataPointX - figureEdge, minY, currentDataPointX + figureEdge, maxY, reusableVars.paint);
				}
			}
			else if (2 == reusableVars.chartType) // Bar Chart
			{
				// High-low line, with the open tick to the left and the close tick to the right.
				canvas.drawLine(currentDataPointX, candleChartHigh_y, currentDataPointX, candleChartLow_y, reusableVars.paint);
				canvas.drawLine(currentDataPointX - figureEdge, candleChartOpen_y, currentDataPointX, candleChartOpen_y, reusableVars.paint);
				canvas.drawLine(currentDataPointX, candleChartClose_y, currentDataPointX + figureEdge, candleChartClose_y, reusableVars.paint);
			}
			else
			{
				// Unimplemented chart type
				Log.e("Plot View", "Unimplemented serie drawing for selected chart type");
			}
		}
	}

}
