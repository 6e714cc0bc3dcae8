/*
 * Draws the price and indicator axes of a two-panel chart (a main bar and a lower bar) and drives
 * the crosshair overlay. Data and scroll changes enter through onDataUpdated and
 * scrollPositionChanged. Each first recomputes the shared ReusableVars geometry, then asks the
 * chart, plot and vertical-axis views to lay out and redraw. The static draw methods take a Canvas
 * and read that same geometry, so they give correct positions only after the refresh.
 * refreshCrosshair maps plotView's last touch X to a point index and passes that point to the
 * overlay and to crosshairListener.
 */
package com.evveto.forextrader.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;

/**
 * Helper для графика.
 * Содержит в себе методы отрисовки осей, меток и перекрестия.
 */
public class PlotHelper {

	/**
	 * Laid out and shown by refreshCrosshair, which also dereferences plotView,
	 * horizontalScrollView and crosshairListener once there are points, so all four must be
	 * assigned by then.
	 */
	public CrosshairOverlayView crosshairOverlayView;

	public CursorView cursorView;

	public VerticalMajorPointsView verticalMajorPointsView;

	public PlotView.PropertiesSource propertiesSource;
	public ChartView chartView;

	public PlotView plotView;

	/**
	 * Vertical offset added to both the top and the bottom edge when refreshCrosshair lays out the
	 * overlay.
	 */
	public int crosshairTopOffset;
	
	public HorizontalScrollView horizontalScrollView;
	
	public CrosshairListener crosshairListener;

	/**
	 * Shared geometry and one shared paint; each axis drawing method resets the paint's colour and
	 * width at its start rather than relying on what an earlier call left.
	 */
	public ReusableVars reusableVars = new ReusableVars(this);

	public PlotHelper(ChartView chartView, PlotView.PropertiesSource propertiesSource) {
		this.propertiesSource = propertiesSource;
		this.chartView = chartView;
	}

	public void onDataUpdated(boolean isLandscape) {
		// ReusableVars is refreshed first because refreshLayout and both views read the recomputed
		// values.
		reusableVars.refreshReusableVars(isLandscape);
		chartView.refreshLayout();
		plotView.onDataUpdated();
		verticalMajorPointsView.onDataUpdated();
	}

	public void scrollPositionChanged(int scrollX, int scrollWidth, boolean isLandscape) {
		// The scroll values are stored before the refresh so the recomputed visible range reflects
		// the new position; the views are then only refreshed, not given new data.
		reusableVars.scrollBarXPosition = scrollX;
		reusableVars.scrollBarWidth = scrollWidth;
		reusableVars.refreshReusableVars(isLandscape);
		chartView.refreshLayout();
		plotView.refresh();
		verticalMajorPointsView.refresh();
	}
	
	public String axis_V_labelFromValue(float value) {
		// The fraction digits come from ForexCalculation for the current pair, so the same value
		// formats differently for different pairs.
		int pairDecimals = ForexCalculation.decimalsForPair(propertiesSource.getDatasource().getContainedPointsKind().pair);
		return com.evveto.forextrader.general.Utils.formatCurrencyValueWithFractionalDigits(value, pairDecimals);
	}

	/**
	 * Draws in grey the vertical value axis from the lower bar's horizontal axis up to Y_min, the
	 * main bar's horizontal axis across to the value axis, and the lower bar's axis out to X_max
	 * plus the right margin. Ends tied to the value axis or to X_max are shifted left by
	 * toFromScrollOffset.
	 */
	public static void drawAxes(Canvas canvas, PlotHelper plotHelper, float toFromScrollOffset) {
		ReusableVars reusableVars = plotHelper.reusableVars;

		reusableVars.paint.reset();
		reusableVars.paint.setColor(Color.rgb(145, 145, 145));
		reusableVars.paint.setStrokeWidth(ForexTraderApplication.density);
		
		canvas.drawLine(reusableVars.V_axisX - toFromScrollOffset, reusableVars.U_axisY_LowerBar, reusableVars.V_axisX - toFromScrollOffset, reusableVars.Y_min, reusableVars.paint);
		canvas.drawLine(reusableVars.X_min, reusableVars.U_axisY_MainBar, reusableVars.V_axisX - toFromScrollOffset, reusableVars.U_axisY_MainBar, reusableVars.paint);
		canvas.drawLine(reusableVars.X_min, reusableVars.U_axisY_LowerBar, reusableVars.X_max - toFromScrollOffset + reusableVars.rightMarginForMajorPoint, reusableVars.U_axisY_LowerBar, reusableVars.paint);
	}

	public static void drawMajorPointsWithLabelsVAxis_MainBar(
			Canvas canvas, PlotHelper plotHelper, float toFromScrollOffset, boolean isPlotView) {
		ReusableVars reusableVars = plotHelper.reusableVars;
		reusableVars.paint.reset();
		reusableVars.paint.setColor(Color.rgb(200, 200, 200));
		reusableVars.paint.setStrokeWidth(ForexTraderApplication.density);

		Rect r = new Rect();
		// The label for the top value is used only to measure text height for the spacing; its
		// width plays no part.
		String axis_V_exampleLabel = plotHelper.axis_V_labelFromValue(reusableVars.V_max_MainBar);
		
		reusableVars.axis_V_Font.getTextBounds(axis_V_exampleLabel, 0, axis_V_exampleLabel.length(), r);
		int displayedlabelH = r.height(); 

		// Количество меток: на каждую отводится удвоенная высота надписи,
		// оставшееся место делится поровну между промежутками
		int labelsOnVAxis = (int) ((reusableVars.U_axisY_MainBar - reusableVars.topLimitY_MainBar) / (2.0 * displayedlabelH));
		// Example: a bar from Y 100 to 400 with 10 px labels gives 300 / 20 = 15 labels, and a gap
		// of |300 - 150| / 16 = 9 after truncation.
		int topBottomOffset = (int)Math.abs((float) (reusableVars.U_axisY_MainBar - reusableVars.topLimitY_MainBar - labelsOnVAxis * displayedlabelH) / (labelsOnVAxis + 1));

		// Начиная снизу, рисуем метки и вычисляем следующую 
		int Y_currentMajorPoint = (int) Math.round(reusableVars.U_axisY_MainBar - topBottomOffset - 0.5 * displayedlabelH);
		
		// Continuing the example, the first label centre is round(400 - 9 - 5) = 386, and each
		// step moves up 9 + 10 = 19 px, so the fifteenth label sits at 120. Tick values are read
		// back from these pixel positions, so they are not round numbers.
		for (int i = 0; i < labelsOnVAxis; ++i) {
			float tickValue = reusableVars.valueFrom_Y_MainBar(Y_currentMajorPoint);
			
			drawVerticalMajorPoint(canvas,
					plotHelper, toFromScrollOffset, isPlotView,
					displayedlabelH, Y_currentMajorPoint, tickValue, /*roundToInt*/false);
			
			Y_currentMajorPoint -= topBottomOffset + displayedlabelH;
		}
	}
	protected void refreshCrosshair() {
		if(reusableVars.pointsCountTotal > 0){
			// Layout is redone only when the overlay's bottom or right edge differs from the axis
			// positions. The left edge is placed at minus the current scroll X.
			if (crosshairOverlayView.getBottom() != reusableVars.U_axisY_LowerBar ||
					crosshairOverlayView.getRight() != reusableVars.V_axisX){
				crosshairOverlayView.layout(
						-horizontalScrollView.getScrollX(),
						crosshairTopOffset,
						(int)(reusableVars.V_axisX + reusableVars.rightMarginForMajorPoint - horizontalScrollView.getScrollX()),
						reusableVars.U_axisY_LowerBar + crosshairTopOffset);
			}

			int newVisibility = (propertiesSource.getState() == PlotView.PropertiesSource.State.CROSSHAIR) ? View.VISIBLE : View.INVISIBLE;
			
			// The analytics event fires only on a change to VISIBLE, not on every refresh while
			// the crosshair stays shown.
			if (crosshairOverlayView.getVisibility() != newVisibility) {
				if (newVisibility == View.VISIBLE) {
					GoogleAnalyticsUtils.event("LandscapeChartActivateCrosshair", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, plotView.getContext().getApplicationContext());
				}
				crosshairOverlayView.setVisibility(newVisibility);
			}

			int pointNumber = reusableVars.U_from_X(plotView.lastTouchX);
			// The index is clamped to the displayed range: with scrollBarDisplayFrom 20,
			// scrollBarDisplayTo 80 and a touch mapping to 95, index 80 is used.
			if (pointNumber < reusableVars.scrollBarDisplayFrom){
				pointNumber = reusableVars.scrollBarDisplayFrom;
			}
			if (pointNumber > reusableVars.scrollBarDisplayTo){
				pointNumber = reusableVars.scrollBarDisplayTo;
			}
			Datasource.Point point = propertiesSource.getDatasource().pointAtIndex(pointNumber);

			crosshairListener.setPoint(point, reusableVars, pointNumber);


			Utils.TimeFormat timeFormat = Utils.TimeFormat.HOUR24_MINUTE;

			Datasource.TimeInterval timeInterval = propertiesSource.getDatasource().getContainedPointsKind().timeInterval;
			// Daily, weekly and monthly intervals show month and day; every other interval shows
			// 24-hour time.
			if(Datasource.TimeInterval.DAILY.equals(timeInterval) || Datasource.TimeInterval.WEEKLY.equals(timeInterval) || Datasource.TimeInterval.MONTHLY.equals(timeInterval)){
				timeFormat = Utils.TimeFormat.MONTH_DAY;
			}
			crosshairOverlayView.setTitle(Utils.stringFromTimeForCrosshair(point.dateTime,timeFormat, plotView.getContext()));

			// Ордината для средней линии
			float averageValue = (point.high + point.low) / 2f;
			// Example: high 1.2 and low 1.1 give 1.15. A negative mean such as -0.5 is mirrored to
			// 0.5 before it is mapped to Y.
			if (0 > averageValue) {
				averageValue *= -1;
			}

			// The circle centre is the point's X from its index and that mean's Y within the main
			// bar.
			Point centre = new Point((int)reusableVars.X_from_U(pointNumber), reusableVars.Y_from_V_MainBar(averageValue));
			crosshairOverlayView.setCircleCentre(centre);
		}
	}

	/**
	 * Percent-valued indicators get the fixed levels 30, 50, 70 and 100, but only when at least
	 * one of them lies within [V_min_LowerBar, V_max_LowerBar]. Otherwise the ticks are spaced out
	 * from a single reference value.
	 */
	public static void drawMajorPointsWithLabelsVAxis_LowerBar(
			Canvas canvas, PlotHelper plotHelper, float toFromScrollOffset, boolean isPlotView) {
		ReusableVars reusableVars = plotHelper.reusableVars;

		// Просто проверка на то, нужно ли отрисовывать сетку из percentMajorPoints
		boolean needDrawingPercents = false;
		int[] percentMajorPoints = new int[] {30,50,70,100};
		for (int mark : percentMajorPoints) {
			if (mark >= reusableVars.V_min_LowerBar && mark <= reusableVars.V_max_LowerBar) {
				needDrawingPercents = true;
				break;
			}
		}

		reusableVars.paint.reset();
		reusableVars.paint.setColor(Color.rgb(200, 200, 200));
		reusableVars.paint.setStrokeWidth(ForexTraderApplication.density);
		
		if (reusableVars.currentLowerIndicator.isPercentsValues() && needDrawingPercents) {
			drawMajorPointsWithLabelsVAxis_LowerBar_MajorPoints(canvas, plotHelper, toFromScrollOffset, isPlotView, percentMajorPoints, /*isPercents*/true, /*roundToInt*/false);
		}
		else {
			// Метки строятся от одной опорной точки вверх и вниз
			int[] zeroArray = { 0 };
			boolean roundToIntBounds = false;

			// The reference is 0 for non-percent indicators. For a percent indicator whose range
			// holds none of the fixed levels, it is the truncated midpoint (range 2 to 21 gives
			// 11), and the labels are then shown as integers.
			if (reusableVars.currentLowerIndicator.isPercentsValues()) {
				int tickValue = (int)((reusableVars.V_min_LowerBar + reusableVars.V_max_LowerBar) / 2f);
				zeroArray[0] = tickValue;

				roundToIntBounds = true;
			}
			
			drawMajorPointsWithLabelsVAxis_LowerBar_MajorPoints(canvas, plotHelper, toFromScrollOffset, isPlotView, zeroArray, /*isPercents*/false, roundToIntBounds);
		}
	}
	/**
	 * Draws a line for each listed value and, when not drawing the plot view, an integer label.
	 * Text height is measured from the last value formatted with the pair's decimals. With
	 * drawPercents false, the list holds one reference value, and the spaced ticks around it
	 * follow.
	 */
	public static void drawMajorPointsWithLabelsVAxis_LowerBar_MajorPoints(
			Canvas canvas, PlotHelper plotHelper, float toFromScrollOffset, boolean isPlotView,
			int[] percentMajorPoints, boolean drawPercents, boolean roundToInt) {
		ReusableVars reusableVars = plotHelper.reusableVars;
		
		Rect r = new Rect();
		String axis_V_exampleLabel = plotHelper.axis_V_labelFromValue(percentMajorPoints[percentMajorPoints.length-1]);
		reusableVars.axis_V_Font.getTextBounds(axis_V_exampleLabel, 0, axis_V_exampleLabel.length(), r);
		int displayedlabelH = r.height(); 

		for (int tickValue : percentMajorPoints) {
			int Y_tickValue = reusableVars.Y_from_V_LowerBar(tickValue);
			
			// Пропускаем метки, которые не помещаются между границами нижней панели
			if (Y_tickValue + displayedlabelH/3 >= reusableVars.U_axisY_LowerBar || Y_tickValue - displayedlabelH/3 <= reusableVars.topLimitY_LowerBar) {
				continue;
			}

			float tick4ValueH = 3;
			// The line runs 3 px past the value axis to form the tick mark.
			canvas.drawLine(reusableVars.X_min, Y_tickValue, reusableVars.V_axisX + tick4ValueH - toFromScrollOffset, Y_tickValue, reusableVars.paint);

			if (!isPlotView) {
				String axis_V_label = Integer.toString(tickValue);
				if (!drawPercents) {
					// Reference labels for non-percent values get ".0", so 0 shows as 0.0.
					axis_V_label += ".0";
				}
				canvas.drawText(axis_V_label, reusableVars.V_axisX + reusableVars.axis_V_HorizontalMargin - toFromScrollOffset, (int) Math.round(Y_tickValue + 0.5 * displayedlabelH), reusableVars.axis_V_Font);
			}
		}

		// Для непроцентных значений дополнительно рисуем метки от опорной точки
		if (!drawPercents) {
			drawMajorPointsWithLabelsVAxis_LowerBar_Zero_MajorPoints(canvas, plotHelper, toFromScrollOffset, isPlotView, percentMajorPoints, displayedlabelH, roundToInt);
		}
	}
	/**
	 * Steps outward from the reference value's Y in both directions, two label heights at a time,
	 * drawing only ticks whose labels fit inside the lower bar. Example: 10 px text and a
	 * reference at Y 200 give ticks at 180, 160, … and 220, 240, …; each value is read back from
	 * its pixel position.
	 */
	public static void drawMajorPointsWithLabelsVAxis_LowerBar_Zero_MajorPoints(
			Canvas canvas, PlotHelper plotHelper,
			float toFromScrollOffset, boolean isPlotView,
			int[] majorPoints, int textHeight, boolean roundToInt) {
		ReusableVars reusableVars = plotHelper.reusableVars;

		int Y_stochasticsZero = reusableVars.Y_from_V_LowerBar(majorPoints[0]);

		// Вверх
		for (int Y_tickValue = Y_stochasticsZero - 2 * textHeight;
				Y_tickValue - textHeight/2 > reusableVars.topLimitY_LowerBar;
						Y_tickValue -= 2 * textHeight) {
			if (Y_tickValue - textHeight/2 <= reusableVars.topLimitY_LowerBar) {
				continue;
			}
			// The loop condition bounds only the top, so this check skips ticks still below the
			// bar's bottom when the reference lies under it, while the walk keeps moving up into
			// the bar.
			if (Y_tickValue + textHeight/2 >= reusableVars.U_axisY_LowerBar) {
				continue;
			}
			float tickValue = reusableVars.valueFrom_Y_LowerBar(Y_tickValue);

			drawVerticalMajorPoint(canvas,
					plotHelper, toFromScrollOffset, isPlotView,
					textHeight, Y_tickValue, tickValue, roundToInt);
		}
		
		// Вниз
		for (int Y_tickValue = Y_stochasticsZero + 2 * textHeight;
				Y_tickValue + textHeight / 2 < reusableVars.U_axisY_LowerBar;
						Y_tickValue += 2 * textHeight) {
			// Mirror of the upward case: ticks above the top are skipped while the walk moves down
			// into the bar.
			if (Y_tickValue - textHeight/2 <= reusableVars.topLimitY_LowerBar) {
				continue;
			}
			if (Y_tickValue + textHeight/2 >= reusableVars.U_axisY_LowerBar) {
				continue;
			}
			float tickValue = reusableVars.valueFrom_Y_LowerBar(Y_tickValue);
			drawVerticalMajorPoint(canvas,
					plotHelper, toFromScrollOffset, isPlotView,
					textHeight, Y_tickValue, tickValue, roundToInt);
		}
	}
	/**
	 * Draws one grid line from X_min to 3 px past the value axis. The label is added only outside
	 * the plot view, with its baseline half a text height below the tick.
	 */
	public static void drawVerticalMajorPoint(Canvas canvas,
									   PlotHelper plotHelper, float toFromScrollOffset, boolean isPlotView,
									   int textHeight, int Y_tickValue, float tickValue, boolean roundToInt) {
		ReusableVars reusableVars = plotHelper.reusableVars;

		float tick4ValueH = 3;
		canvas.drawLine(reusableVars.X_min, Y_tickValue,
				reusableVars.V_axisX + tick4ValueH - toFromScrollOffset, Y_tickValue,
				reusableVars.paint);

		if (isPlotView) return;

		String axis_V_label;
		if (!roundToInt) {
			axis_V_label = plotHelper.axis_V_labelFromValue(tickValue);
		}
		else {
			// Integer labels truncate toward zero: 49.8 shows as 49 and -0.7 as 0.
			axis_V_label = Integer.toString((int)tickValue);
		}

		// Надпись центрируется по вертикали относительно метки
		canvas.drawText(axis_V_label, reusableVars.V_axisX + reusableVars.axis_V_HorizontalMargin - toFromScrollOffset, (int) Math.round(Y_tickValue + 0.5 * textHeight), reusableVars.axis_V_Font);
	}

	/**
	 * Receives the point picked in refreshCrosshair, its clamped index and the shared geometry.
	 */
	interface CrosshairListener {
		void setPoint(Datasource.Point point, ReusableVars reusableVars, int pointNumber);
	}

}
