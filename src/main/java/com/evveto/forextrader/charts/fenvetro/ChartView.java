/*
 * Draws a scrollable, pinch-zoomable price chart (bars, candles or line) with overlaid and lower
 * studies, a time axis, user drawings and a long-press cursor that reports prices to a listener.
 * Touch handling and gestures change the pixel scroll position and the candle width, then call
 * dataChanged, which runs study updates and time axis rebuilding on a shared background looper
 * thread and ends with postInvalidate. onDraw then clamps the position, lays out the areas from
 * the text height and draws everything through ChartCanvasWrapper. The time axis is handed from
 * the background thread to onDraw under the view's lock. A datasource must be set before the view
 * draws or dataChanged runs, because both use it without a check.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.CachedChartDatasource;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.utils.TypefaceManager;

import gft.wap.chartlib.ChartCore;
import gft.wap.chartlib.ChartDrawContext;
import gft.wap.chartlib.ChartModelContext;
import gft.wap.chartlib.ChartStudyData;
import gft.wap.chartlib.Label;
import gft.wap.chartlib.RangeLabelsContext;
import gft.wap.chartlib.TimeAxis;
import gft.wap.chartlib.TimeAxisLabel;
import gft.wap.chartlib.ValueRange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class ChartView extends View {

	/**
	 * This constant defines a left margin for study legend labels.
	 */
	private static final int LABELS_X_OFFSET = 12;

	/** Maximum number of study indicator values to display in the overlay. */
	private static final int MAX_STUDY_INDICATOR_VALUES = 2;

	/**
	 * Handler of the shared "ChartThread" looper; it is null until that thread has prepared its
	 * looper, and dataChanged polls until it is set. It is volatile because it is written on that
	 * thread and read on the UI thread.
	 */
	private static volatile Handler backgroundHandler = null;

	/**
	 * Shared by all instances and used only from onDraw to format the long-press time label.
	 */
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());

	static {
		// Starts one looper thread when the class loads, and every ChartView posts its background
		// work to it. Any throwable ends the thread quietly; dataChanged notices a dead thread and
		// starts a replacement.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Looper.prepare();
					backgroundHandler = new Handler();
					Looper.loop();
				} catch (Throwable t) {
				}
			}
		}, "ChartThread").start();
	}

	/**
	 * Built from the source in setDatasource; it holds the visible index range and the price and
	 * study value ranges derived from it.
	 */
	private ChartModelContext chartContext;

	public enum TouchMode {
		SCROLL, DRAWING
	}

	/**
	 * Horizontal scroll offset in pixels, where candle i starts at i * candleWidth. Starting at
	 * Integer.MAX_VALUE makes the first clamp in setPosition land on the right end, at the newest
	 * data.
	 */
	private int position = Integer.MAX_VALUE;
	/**
	 * Bound to the constructing thread's looper and used only to retry dataChanged while the
	 * background handler does not exist yet.
	 */
	private Handler handler = new Handler();

	/**
	 * While true, onDraw resets the position to the right end on every frame so new candles stay
	 * in view. followNewDataIfNeeded sets it, and scrolling, scaling and flinging clear it.
	 */
	private boolean isFollowNewData;
	private float screenDensity;

	private CachedChartDatasource source;

	private DefaultChartMetrics metrics;
	private ChartDrawContext drawContext;
	private int minCandleWidth;
	private int maxCandleWidth;
	private int labelsOffset;
	private int defaultCandleWidth;
	private TimeAxis timeAxis;
	/**
	 * Reused between time axis builds when the size is unchanged; it is written only on the
	 * background thread.
	 */
	private int[] timestamps;
	/**
	 * True from a two-finger down with spread above the threshold until one finger lifts.
	 */
	private boolean scaleGestureInProgress = false;

	/**
	 * Set when a pinch ends and kept until ACTION_UP, so moves of the remaining finger are
	 * consumed instead of scrolling the chart.
	 */
	private boolean scaleGestureFinished = false;
	private float oldDist = 0;

	private DrawingOverlayHolder drawingOverlayHolder = new DrawingOverlayHolder();

	private TouchMode touchMode = TouchMode.SCROLL;

    /**
     * Reused each frame to format the cursor timestamp without allocating.
     */
    private Date timestampDate = new Date();
    private boolean isLongPressed;
    private boolean canApplyLongPress;
    /**
     * Cursor x in view coordinates; onDraw adds the position to get content coordinates.
     */
    private int longPressX;
    /**
     * Makes the next setPosition jump to the maximum position whatever its argument, but only once
     * the effective width is positive. Until then the flag stays set.
     */
    private boolean resetPending;
    private Drawing.DrawingContext drawingContext = new Drawing.DrawingContext();
    private StringBuilder studyPlotValuesBuilder = new StringBuilder();
    /**
     * Candle count from the last time axis build. While it is 0, getMaxPosition falls back to
     * source.size().
     */
    private int candlesCount;
    private ChartCanvasWrapper graphics = new ChartCanvasWrapper();

    private int candleWidth;
	private int textSize;
	/**
	 * Text size for pip digits, passed to the canvas wrapper on every frame.
	 */
	private int pipsSize;

	public ChartView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity = displayMetrics.density;
		// Restores saved drawings from the application's stored preferences before anything is
		// drawn.
		getDrawingOverlayHolder().restore(((ForexTraderApplication) context.getApplicationContext()).getConfig().getStoredPreferences());
		metrics = new DefaultChartMetrics(context);

		drawContext = new ChartDrawContext();
		// Candle width limits are 3 and 50 dp, with a default of 5 dp; at density 2 that gives 6,
		// 100 and 10 px.
		minCandleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
		maxCandleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
		defaultCandleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		// The limits must be assigned first, because setCandleWidth ignores values outside them.
		// With both limits still 0, the default would be rejected and candleWidth would stay 0,
		// which onDraw divides by.
		setCandleWidth(defaultCandleWidth);

		// Initial width of the right-hand price label column; onDraw recomputes it from the label
		// length on every frame.
		labelsOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, context.getResources().getDisplayMetrics());

		chartGestureListener = new ChartGestureListener();
		// Uses the constructing thread's looper; it receives only events the switch below did not
		// consume.
		gestureDetector = new GestureDetector(chartGestureListener);
		setOnTouchListener(new OnTouchListener() {

			private static final float DISTANCE_THRESHOLD = 5.0f;
			private static final float SCALE_THRESHOLD = 1.0f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean wasHandled = false;
				// Claims the gesture from scrolling parents up front; the claim is released below
				// when the view did not handle the event.
				getParent().requestDisallowInterceptTouchEvent(true);
				// In drawing mode every event goes to the drawing layer and is reported as
				// consumed. The parent may still intercept when the drawing layer declined the
				// event.
				if (touchMode == TouchMode.DRAWING) {
					wasHandled = delegateTouchToDrawings(event);
				} else {

					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_POINTER_DOWN:
						Log.d("FOO", "Action pointer down [" + scaleGestureInProgress + "," + scaleGestureFinished + "]");
						oldDist = spacing(event);
						// A spread over 5 px starts a pinch; the break is taken only here.
						if (oldDist > DISTANCE_THRESHOLD) {
							scaleGestureInProgress = true;
							scaleGestureFinished = false;
							wasHandled = true;
							break;
						}
						// pointers too close together are handled like a move
					case MotionEvent.ACTION_MOVE:
						Log.d("FOO", "Action move [" + scaleGestureInProgress + "," + scaleGestureFinished + "]");
						// While the cursor is shown, it follows the finger and forces a redraw.
						if (isLongPressed) {
							ChartView.this.longPressX = (int) event.getX();
							Log.d("FOO", "Long press X " + ChartView.this.longPressX);
							invalidate();
						}
						if (scaleGestureInProgress) {
							float newDist = spacing(event);
							if (newDist > DISTANCE_THRESHOLD) {
								float scaleFactor = newDist / oldDist;
								int oldCandleWidth = getCandleWidth();
								// Changes that would move the width by less than 1 px are
								// swallowed without updating oldDist, so the ratio keeps building
								// against the last applied spread. For example, width 10 with
								// factor 1.05 gives 0.5 and is ignored.
								if (Math.abs(1 - scaleFactor) * oldCandleWidth < SCALE_THRESHOLD) {
									wasHandled = true;
								} else {
									oldDist = newDist;
									// The width may stay unchanged when the scaled value falls
									// outside the limits; the relation below is then 1.
									int newCandleWidth = scaleCandleWidth(scaleFactor);
									Log.d("FOO", "Scale factor = " + scaleFactor);
									if (newCandleWidth != oldCandleWidth) {
										Log.d("FOO", "New canlde width = " + newCandleWidth + ", old was = " + oldCandleWidth);
									}
									// Keeps the content under the pinch centre fixed. For width 10
									// to 12, position 1000 and focus 200: 1000 * 1.2 = 1200, plus
									// 200 * 2 / 10 = 40, gives 1240, and (1240 + 200) / 12 equals
									// (1000 + 200) / 10 = 120 candles.
									double relation = (double) newCandleWidth / oldCandleWidth;
									int curPosition = getPosition();
									int position = (int) (curPosition * relation);

									position = (int) (position + focusX(event) * (newCandleWidth - oldCandleWidth) / oldCandleWidth);
									setPosition(position);
									// Posts a study update and a redraw without rebuilding the
									// time axis.
									dataChanged(false);

									wasHandled = true;
								}
							} else {
								wasHandled = false;
							}
						} else if (scaleGestureFinished) {
							wasHandled = true;
						}
						break;
					// Lifting the last finger ends any long press, notifies the listener, disarms
					// long press and consumes the tail of a finished pinch.
					case MotionEvent.ACTION_UP:
						Log.d("FOO", "Action up [" + scaleGestureInProgress + "," + scaleGestureFinished + "]");
                        if (isLongPressed && onLongPressPanelListener != null) {
                            onLongPressPanelListener.onLongPressFinished(ChartView.this);
                        }
                        canApplyLongPress = false;
                        isLongPressed = false;
                        invalidate();
                        if (scaleGestureFinished) {
							scaleGestureFinished = false;
							wasHandled = true;
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						Log.d("FOO", "Action pointer up [" + scaleGestureInProgress + "," + scaleGestureFinished + "]");
						// Ending the pinch here leaves scaleGestureFinished set until ACTION_UP.
						if (scaleGestureInProgress) {
							scaleGestureInProgress = false;
							scaleGestureFinished = true;
							wasHandled = true;
						}
						break;
					default:
						// Other actions, including ACTION_DOWN, are consumed only after a pinch,
						// so a fresh down reaches the gesture detector and its onDown.
						wasHandled = scaleGestureFinished;
						break;
					}
					// Unconsumed events drive scrolling, flinging, long press and double tap
					// through ChartGestureListener.
					if (!wasHandled && gestureDetector.onTouchEvent(event)) {
						wasHandled = true;
					}

				}

				if (!wasHandled)
					getParent().requestDisallowInterceptTouchEvent(false);

				if (touchMode == TouchMode.DRAWING)
					wasHandled = true;

				return wasHandled;
			}
		});

		TimeAxis.setDaysLabels(context.getResources().getString(R.string.days_of_week).split(","));
		TimeAxis.setMonthsLabels(context.getResources().getString(R.string.month).split(","));

		Resources r = getResources();
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
		pipsSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
	}

	public DrawingOverlayHolder getDrawingOverlayHolder() {
		return drawingOverlayHolder;
	}

	public CachedChartDatasource getSource() {
		return this.source;
	}

	/**
	 * Replacing the source also replaces the model context, so the previous visible range and
	 * value ranges are dropped.
	 */
	public void setDatasource(CachedChartDatasource newSource) {
		this.source = newSource;
		this.chartContext = new ChartModelContext(source);
	}

	private boolean delegateTouchToDrawings(MotionEvent event) {
		boolean wasHandled = false;
		// ACTION_DOWN is accepted up to the area edges, while later events must stay half a vGap
		// inside. With vGap 20, a down is accepted for y from 0 to upper height + 40, and moves
		// only from 10 to upper height + 30.
		int borderOffset = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN ? 0 : (int) (vGap * .5f);

		if (event.getY() > effectiveUpperChartHeight + vGap * 2 - borderOffset)
			wasHandled = false;
		else if (event.getY() < borderOffset)
			wasHandled = false;
		else if (event.getX() < borderOffset)
			wasHandled = false;
		else if (event.getX() > this.getEffectiveWidth() - borderOffset)
			wasHandled = false;
		else
			wasHandled = drawingOverlayHolder.onTouch(event, chartContext, this, effectiveUpperChartHeight + vGap * 2, drawContext.getCandleWidth(), position);
		return wasHandled;
	}

	/**
	 * Returns 0 with fewer than two pointers, which is below the threshold, so one-finger events
	 * never start or continue a pinch.
	 */
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Needs two pointers; it is called only after spacing exceeded the threshold, which requires
	 * two.
	 */
	private float focusX(MotionEvent event) {
		return (event.getX(0) + event.getX(1)) / 2;
	}

	/**
	 * Synchronized with the time axis hand-off on the background thread. The candle width and
	 * position are applied before the canvas is set up, so the clamped position is the one used
	 * for layout.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		drawContext.setCandleWidth(getCandleWidth());
		if (isFollowNewData) {
			resetPosition();
		} else {
			setPosition(position);
		}
		drawContext.setPointPrecision(source.getInsPointPrecision());
		drawContext.setInstrumentPrecision(source.getInsFracCount());
		drawContext.setChartMetrics(metrics);
		// Centres the high-low spike in the candle; width 10 gives 4.
		drawContext.setSpikeOffset((int) (drawContext.getCandleWidth() / 2) - 1);
		drawContext.setLabelsOnLeft(false);
		drawContext.setPrice(true);
		drawContext.setForexPrice(true);
		graphics.init(canvas, getWidth(), getHeight(), textSize, pipsSize);
		try {

			graphics.startDraw();
			
			int size = source.size();
			if (size == 0) {
				// The finally block still ends the draw on this early return.
				return;
			}
			// One text line height; it is the unit for the legend, gap and separator layout below.
			vGap = graphics.getStringHeight("AAA");
			int upperlegendHeight = vGap + 2;
			int legendHeight = vGap + 2;
			// The time axis takes 1.5 digit heights.
			int timeAxisHeight = ((graphics.getTrueHeightForTimeAxis("0") * 3) / 2);
			int upperChartHeight = graphics.getHeight() - timeAxisHeight - upperlegendHeight - vGap;
			int chartSeparatorHeight = 3;
			int studySeparatorHeight = 1;

			int bottomStudiesCount = source.getBottomStudyCount();

			// Lower studies share a third of the height left after the time axis and two gaps.
			// With height 900, axis 30 and vGap 20 that is (900 - 30 - 40) / 3 = 276, so two
			// studies get 138 each, and the lower area is 2 * 138 + 1 + 3 = 280.
			int lowerStudyFrameHeight = (bottomStudiesCount == 0) ? 0 : ((((graphics.getHeight() - timeAxisHeight - vGap * 2) / 3) / bottomStudiesCount));
			lowerStudyFrameHeight = Math.max(0, lowerStudyFrameHeight);
			int lowerChartHeight = bottomStudiesCount * lowerStudyFrameHeight + (bottomStudiesCount == 0 ? 0 : (bottomStudiesCount - 1) * studySeparatorHeight + chartSeparatorHeight);
			// A main study that does not overlay prices takes half the view height, minus the axis
			// and two gaps, instead.
			if (source.getStudy() != null && !source.getStudy().isOverlaying()) {
				lowerChartHeight = graphics.getHeight() / 2 - timeAxisHeight - vGap * 2;
				lowerChartHeight = Math.max(0, lowerChartHeight);
			}
			int lowerChartStartY = upperlegendHeight;
			upperChartHeight -= lowerChartHeight;
			upperChartHeight = Math.max(0, upperChartHeight);
			// Lower studies start one gap below the shrunken upper chart.
			if (source.getBottomStudyCount() > 0) {
				lowerChartStartY = upperChartHeight + vGap;
			}
			int chartAreaHeight = graphics.getHeight() - timeAxisHeight - vGap;
			int candleWidth = getCandleWidth();
			int effectiveWidth = getEffectiveWidth();

			// Converts pixels to candle indices. Position 1000, width 10 and effective width 500
			// give first index 100 and last index 150, clamped to size - 1 for the main chart.
			int firstIndex = Math.max(0, position / candleWidth);
			int lastOverallIndex = calculateLastVisibleIndex(candleWidth, effectiveWidth);
			int lastMainChartIndex = Math.min(size - 1, lastOverallIndex);
			chartContext.setIndexRange(firstIndex, lastMainChartIndex);

			// The index range must be set first, because the price range covers only the visible
			// candles.
			int maxValueDec = (int) chartContext.getPriceRange().getMaxValue();

			// Label width counts integer digits, decimals and the point; a maximum of 1.2345 at
			// precision 4 gives 1 + 4 + 1 = 6 characters.
			int len = String.valueOf(maxValueDec).length() + drawContext.getInstrumentPrecision() + 1;
			TypefaceManager.typeface(graphics);
			graphics.setFontSize(0);
			labelsOffset = graphics.getStringWidth("0") * len + 20;
			drawContext.setLabelsOffset(labelsOffset);

			// A new label width changes the effective width, so the visible range is computed
			// again.
			effectiveWidth = getEffectiveWidth();
			firstIndex = Math.max(0, position / candleWidth);
			lastOverallIndex = calculateLastVisibleIndex(candleWidth, effectiveWidth);
			lastMainChartIndex = Math.min(size - 1, lastOverallIndex);
			chartContext.setIndexRange(firstIndex, lastMainChartIndex);

			// draw background and frame
			graphics.setColor(metrics.getBackGroundColor());
			graphics.fillRect(0, 0, effectiveWidth, chartAreaHeight);
			graphics.setColor(metrics.getFrameColor());
			graphics.drawRect(0, 0, effectiveWidth, chartAreaHeight);

			// Shifts the upper chart down one gap to leave room for the study legends.
			graphics.translate(0, vGap);

			effectiveUpperChartHeight = upperChartHeight - vGap;

			// Drawn before the horizontal shift, so the grid spans the view whatever the scroll.
			ChartCore.drawHorizontalGrid(graphics, 0, 0, chartContext.getPriceRange(), drawContext, getWidth(), effectiveUpperChartHeight, 0);

			// From here the content is drawn at i * candleWidth, and clips use the range position
			// to position + effectiveWidth.
			graphics.translate(-position, 0);

			Vector<TimeAxisLabel> timeAxisLabels = null;
			int maxLabelWidth = (int) (50 * screenDensity);
			drawContext.setMaxTimeLabelWidth(maxLabelWidth);

			// The axis is built asynchronously; when it is missing, a build is requested and this
			// frame has no time labels.
			if (timeAxis != null) {
				timeAxisLabels = timeAxis.buildVisibleLabels(graphics, firstIndex, lastOverallIndex - 1, source.getAggregationPeriod().getValue(), drawContext);
				TimeAxis.drawVerticalTimeLines(timeAxisLabels, graphics, metrics.getGridColor(), chartAreaHeight, 0, chartAreaHeight - vGap);
			} else {
				dataChanged(true);
			}
			
			graphics.setClip(position, 0, position + effectiveWidth, effectiveUpperChartHeight + vGap);
			
			// Values 0, 1 and 2 select bars, candles and a line; any other value draws no price
			// series.
			switch (MetaData.instance().userInfo.chartType) {
			case 0:
				ChartCore.drawBarPriceData(chartContext, graphics, 0, 0, drawContext, effectiveUpperChartHeight);
				break;
			case 1:
				ChartCore.drawCandlePriceData(chartContext, graphics, 0, 0, drawContext, effectiveUpperChartHeight);
				break;
			case 2:
				ChartCore.drawLinearPriceData(chartContext, graphics, 0, 0, drawContext, effectiveUpperChartHeight, 1);
			}
			
			graphics.unsetClip();

			if (timeAxisLabels != null) {
				TimeAxis.drawAxis(timeAxisLabels, graphics, metrics.getLabelsColor(), 0, chartAreaHeight - vGap);
			}

			drawContext.setLastVirtuallyIndex(lastMainChartIndex);
			// Price studies share the price range, and their legends stack one line apart from the
			// top of the view.
			for (int i = 0; i < source.getPriceStudyCount(); i++) {
				graphics.setClip(position, -vGap, position + effectiveWidth, chartAreaHeight);
				ChartStudyData study = source.getPriceStudyWithIndex(i);
				ChartCore.drawStudy(chartContext, drawContext, graphics, 0, 0, study, chartContext.getPriceRange(), effectiveUpperChartHeight, size);
				graphics.unsetClip();
				drawStudyLegend(graphics, i * legendHeight - vGap, study);
			}
			// Undoes the vertical shift, since lower study frames use absolute y values.
			graphics.translate(0, -vGap);

			if (bottomStudiesCount > 0) {
				graphics.setColor(metrics.getFrameColor());
				// Frame line three sevenths of a gap above the first lower study.
				graphics.drawLine(position, lowerChartStartY - vGap * 3 / 7, position + effectiveWidth, lowerChartStartY - vGap * 3 / 7);

				for (int i = 0; i < source.getBottomStudyCount(); i++) {
					graphics.setColor(metrics.getFrameColor());
					graphics.drawLine(position, lowerChartStartY, position + effectiveWidth, lowerChartStartY);
					ChartStudyData study = source.getBottomStudyWithIndex(i);
					ValueRange range = chartContext.getBottomStudyRange(i);

					drawContext.setLastVirtuallyIndex(lastMainChartIndex);
					// Axis precision for each study comes from its own labels. The price flag
					// stays false after the loop until the next onDraw sets it back.
					drawContext.setInstrumentPrecision(getAxisPrecision(range.calculateLabels(lowerStudyFrameHeight, graphics.getStringHeight("00")), range.getMaxValue()));
					drawContext.setPrice(false);
					ChartCore.drawHorizontalGrid(graphics, position, lowerChartStartY, range, drawContext, getWidth(), lowerStudyFrameHeight, 0);

					graphics.setClip(position, lowerChartStartY, position + effectiveWidth, lowerChartStartY + lowerStudyFrameHeight + studySeparatorHeight);
					ChartCore.drawStudy(chartContext, drawContext, graphics, 0, lowerChartStartY, study, range, lowerStudyFrameHeight, size);
					graphics.unsetClip();
					drawStudyLegend(graphics, lowerChartStartY, study);
					// Moves down by one frame plus its separator.
					lowerChartStartY += lowerStudyFrameHeight + studySeparatorHeight;
				}
			}

			// Drawings are clipped to the upper chart plus a gap and are drawn only in landscape.
			int requiredGap = (source.getBottomStudyCount() == 0) ? vGap : vGap * 3 / 7;
			graphics.setClip(position, 0, position + effectiveWidth, upperChartHeight + requiredGap);
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				drawingContext.setGraphics(graphics);
				drawingContext.setModelContext(chartContext);
				drawingContext.setDrawContext(drawContext);
				drawingContext.setResources(getResources());
				drawingContext.setCanvasHeight(vGap + upperChartHeight);
				drawingOverlayHolder.draw(drawingContext);
			}
			graphics.unsetClip();

			graphics.translate(0, vGap);

			graphics.translate(position, 0);
			// The last argument is true when the viewport's right edge reaches at least 5 density
			// px past the last candle.
			ChartCore.drawBorderForLastCloseValue(getContext(), graphics, 0, 0, source, chartContext.getPriceRange(), effectiveUpperChartHeight, drawContext, position + getEffectiveWidth() >= source.pointsCount()
					* candleWidth + 5 * ForexTraderApplication.density ? true : false);
			graphics.translate(-position, 0);

			if (isLongPressed && touchMode != TouchMode.DRAWING) {
				if (longPressX >= 0) {
					// The cursor is clamped to the chart width and then, in content coordinates,
					// to the centre of the last candle; 200 candles of width 10 give 1990 + 5 =
					// 1995.
					if (longPressX > effectiveWidth) {
						longPressX = effectiveWidth;
					}
					int x = position + longPressX;
					int maxX = (int) ((double) getCandleWidth() * (source.size() - 1)) + (getCandleWidth() / 2);
					if (x > maxX) {
						x = maxX;
					}
					
					// draw cursor line and intersection circle
					int xForPrices = x;
					if (MetaData.instance().userInfo.chartType == 2) {
						// Line charts take their prices at the candle centre.
						xForPrices += (drawContext.getCandleWidth() - 1) / 2;
					}
					int middlePointY = ChartCore.getMiddlePointByX(xForPrices, chartContext, drawContext, effectiveUpperChartHeight);
					graphics.setColor(0xFF8000);
					graphics.translate(0, -vGap);
					graphics.drawLine(x, 0, x, chartAreaHeight, 3);
					graphics.translate(0, vGap);
					// A value of -1 means no point lies under the cursor, so no circle is drawn.
					if (middlePointY > -1) {
						graphics.drawCircle(x + 1, middlePointY, Math.max(10, candleWidth / 2));
					}					

					if (onLongPressPanelListener != null) {

						studyPlotValuesBuilder.setLength(0);
						// Up to two study values are joined with "| "; with more studies a fixed
						// message is sent instead.
						if (source.getBottomStudyCount() + source.getPriceStudyCount() <= MAX_STUDY_INDICATOR_VALUES) {
							// Get values for up to 2 indicators and separate them with a pipe.
							for (int i = 0; i < source.getPriceStudyCount(); i++) {
								String studyValue = ChartCore.getStudyValueAtPoint(xForPrices, chartContext, drawContext, source.getPriceStudyWithIndex(i), size, source.getInsFracCount());
								if (studyValue.length() > 0) {
									studyPlotValuesBuilder.append((studyPlotValuesBuilder.length()!=0?"| ":"") + studyValue);
								}
							}
							for (int i = 0; i < source.getBottomStudyCount(); i++) {
								String studyValue = ChartCore.getStudyValueAtPoint(xForPrices, chartContext, drawContext, source.getBottomStudyWithIndex(i), size, source.getInsFracCount());
								if (studyValue.length() > 0) {
									studyPlotValuesBuilder.append((studyPlotValuesBuilder.length()!=0?"| ":"") + studyValue);
								}
							}
						} else {
							studyPlotValuesBuilder.append(getContext().getString(R.string.chart_lots_of_indicators));
						}
						
						this.onLongPressPanelListener.onInfoUpdated(
								this,
								ChartCore.getOpenPriceByX(xForPrices, chartContext, drawContext),
								ChartCore.getClosePriceByX(xForPrices, chartContext, drawContext),
								ChartCore.getHighPriceByX(xForPrices, chartContext, drawContext),
								ChartCore.getLowPriceByX(xForPrices, chartContext, drawContext),
								studyPlotValuesBuilder.toString()
						);
					}
					
					// draw time axis label
					long timestamp = ChartCore.getTimestampByX(xForPrices, chartContext, drawContext);
					// A value of -1 means no candle lies under x.
					if (timestamp != -1) {
						this.timestampDate.setTime(timestamp);
						String timestampText = timestampFormat.format(this.timestampDate);
						int timestampTextWidth = graphics.getStringWidth(timestampText);
						int timestampTextHeight = graphics.getStringHeight(timestampText);
						graphics.translate(0, -vGap);
						int textPadding = 10;
						// Centres the label on the cursor but pins it to the viewport's left edge,
						// which is at position in content coordinates.
						int timestampOriginX = x - timestampTextWidth / 2 - textPadding;
						if (timestampOriginX < position) {
							timestampOriginX = position;
						}
						graphics.setColor(0xAAAAAA);
						graphics.fillRoundedRect(timestampOriginX, 0, timestampOriginX + timestampTextWidth + 20, timestampTextHeight + textPadding, 10);
						graphics.setColor(0xFFFFFF);
						graphics.drawString(timestampOriginX + textPadding, 5, timestampText);
						graphics.translate(0, vGap);
					}
				} else {
                    // A negative cursor x ends the long press just as ACTION_UP does.
                    if (onLongPressPanelListener != null) {
                        onLongPressPanelListener.onLongPressFinished(ChartView.this);
                    }
                    canApplyLongPress = false;
					isLongPressed = false;
				}
			}

		} catch (Exception e) {
			// Any failure while drawing is only logged, and the frame is ended in the finally
			// block.
			Log.e("GFT-UI", "Can not draw chart", e);
		} finally {
			graphics.endDraw();
		}
	}

	/**
	 * Integer division floors the result, which may exceed size - 1; callers clamp it for the main
	 * chart.
	 */
	private int calculateLastVisibleIndex(int candleWidth, int effectiveWidth) {
		return (position + effectiveWidth) / candleWidth;
	}

	private void drawStudyLegend(ChartCanvasWrapper graphics, int ypos, ChartStudyData study) {
		final Vector<Label> settings = ChartCore.getStudyLabels(study);
		// Labels sit at a fixed left margin on screen because the legend undoes the scroll shift
		// while drawing.
		final int labelStartX = (drawContext.isLabelsOnLeft() ? drawContext.getLabelsOffset() : 0) + LABELS_X_OFFSET;
		final int labelStartY = ypos;
		graphics.translate(position, 0);
		ChartCore.drawLabels(graphics, settings, labelStartX, labelStartY, true, drawContext);
		graphics.translate(-position, 0);
	}

	/**
	 * The width left of the right-hand price labels.
	 */
	private int getEffectiveWidth() {
		return getWidth() - labelsOffset;
	}

	/**
	 * The content width minus the viewport plus 1/32 of the view width as free space. With width
	 * 800, labels 80 and 300 candles of 10 px: 3000 - 720 + 25 = 2305. A negative result is
	 * clamped to 0 by setPosition.
	 */
	private int getMaxPosition() {
		int freeSpace = getWidth() / 32;
		int i = candlesCount == 0 ? source.size() : candlesCount;
		return getCandleWidth() * i - getEffectiveWidth() + freeSpace;
	}

	private ChartGestureListener chartGestureListener;
	private GestureDetector gestureDetector;
	private int vGap;
	private int effectiveUpperChartHeight;
	private FlingRunnable flingRunnable;
	private boolean isFlinging;

	public OnLongPressPanelListener getOnLongPressPanelListener() {
		return onLongPressPanelListener;
	}

    public void setOnLongPressPanelListener(OnLongPressPanelListener onLongPressPanelListener) {
        this.onLongPressPanelListener = onLongPressPanelListener;
    }

    private OnLongPressPanelListener onLongPressPanelListener;
    
	private class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 80;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		private static final int SWIPE_Y_DEAD_ZONE = 100;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings with more than 100 px of vertical travel are ignored.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_Y_DEAD_ZONE) {
				return false;
			}
			// A fling needs more than 80 px of horizontal travel and more than 200 px/s; a weaker
			// fling stops one already running.
			boolean fling = Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;

			if (isFlinging && !fling) {
				stopFling();
			} else if (!isFlinging && fling) {
				startFling(velocityX);
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the change since the previous scroll event, not since the down.
			if (Math.abs(distanceY) > SWIPE_Y_DEAD_ZONE)
				return false;
			isFollowNewData = false;
			// distanceX is positive when the finger moves left, which scrolls toward newer
			// candles.
			addPosition((int) distanceX);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Any new touch stops a running fling and arms long press; ACTION_UP disarms it.
			stopFling();
            canApplyLongPress = true;
            return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// A long press is accepted only in scroll mode, outside a pinch, in landscape and over
			// the chart rather than the price labels.
			if (canApplyLongPress) {
                if (touchMode == TouchMode.SCROLL &&
                        scaleGestureInProgress == false &&
                        getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if ((int) e.getX() <= getEffectiveWidth()) {
                        isLongPressed = true;
                        longPressX = (int) e.getX();
                        if (onLongPressPanelListener != null) {
                            onLongPressPanelListener.onLongPressStarted(ChartView.this);
                        }
                        Log.d("FOO", "Long press [" + scaleGestureInProgress + "," + scaleGestureFinished + "]" + e);
                    }
                }
            }
            stopFling();
        }

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			stopFling();
			// A double tap jumps back to the newest data.
			resetPosition();
			dataChanged(false);
			return true;
		}
	}

	/**
	 * A single runnable is reused; a new start overwrites its velocity.
	 */
	public void startFling(float velocity) {
		if (flingRunnable == null) {
			flingRunnable = new FlingRunnable();
		}
		isFlinging = true;
		flingRunnable.start(velocity);
	}

	public void stopFling() {
		// Clearing the flag makes a pending fling step return without moving.
		isFlinging = false;
		dataChanged(false);
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Clamps to the range 0 to max. While a reset is pending and the view has width, the argument
	 * is ignored and max is used.
	 */
	public void setPosition(int newPosition) {
		int maxPosition = getMaxPosition();
		if (resetPending) {
			int width = getEffectiveWidth();
			if (width > 0) {
				position = Math.max(maxPosition, 0);
				followNewDataIfNeeded(position);
				resetPending = false;
				return;
			}
		}
		position = Math.max(Math.min(newPosition, maxPosition), 0);
		followNewDataIfNeeded(position);
	}

	public void resetPosition() {
		resetPending = true;
		// The pending flag forces the right end even when the clamp cannot be applied yet for lack
		// of width.
		setPosition(Integer.MAX_VALUE);
	}

	/**
	 * This only turns following on; scrolling, scaling and flinging turn it off.
	 */
	private void followNewDataIfNeeded(int pos) {

		if (pos >= getMaxPosition()) {
			isFollowNewData = true;
		}
	}

	/**
	 * Work runs on ChartThread. Until its handler exists, the call retries every 10 ms on this
	 * view's handler.
	 */
	public void dataChanged(final boolean recalculateTimeAxis) {

		if (backgroundHandler == null) {
			Log.d("TIMEAXISCALCULATION", "Waiting for handler creation");
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					dataChanged(recalculateTimeAxis);
				}
			}, 10);
		} else {
			// If the ChartThread has died, a new one is started, and the call waits as above until
			// that thread has prepared its looper and set backgroundHandler.
			if (!backgroundHandler.getLooper().getThread().isAlive()) {
				backgroundHandler = null;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Looper.prepare();
							backgroundHandler = new Handler();
							Looper.loop();
						} catch (Throwable t) {
						}
					}
				}, "ChartThread").start();
				dataChanged(recalculateTimeAxis);
				return;
			}
			backgroundHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on ChartThread; studies are recalculated on every call.
					source.updateStudies();
					// The axis is rebuilt only when asked and when both the candle width and the
					// label width are positive; onDraw sets the label width.
					if (recalculateTimeAxis && drawContext.getCandleWidth() * drawContext.getMaxTimeLabelWidth() > 0) {
						int size = source.size();
						if (timestamps == null || timestamps.length != size) {
							timestamps = new int[size];
						}
						for (int i = 0; i < size; i++) {
							timestamps[i] = source.getTimestamp(i);
						}
						// Updates the count that getMaxPosition uses.
						candlesCount = timestamps.length;
						Log.d("TIMEAXISCALCULATION", "Started");
						TimeAxis timeAxis = TimeAxis.buildAxis(timestamps, source.getAggregationPeriod().getValue(), drawContext);
						Log.d("TIMEAXISCALCULATION", "Finished");
						// Published under the view lock so that onDraw, which is synchronized,
						// never sees the axis change within a frame.
						synchronized (ChartView.this) {
							ChartView.this.timeAxis = timeAxis;
						}

					}
					// Safe to call off the UI thread; schedules onDraw.
					postInvalidate();
				}
			});
		}
	}

	private void addPosition(int i) {
		setPosition(getPosition() + i);
		dataChanged(false);
	}

	/**
	 * Truncates the result, so 10 * 1.15 gives 11.
	 */
	private int scaleCandleWidth(float k) {
		isFollowNewData = false;
		setCandleWidth((int) (getCandleWidth() * k));
		return getCandleWidth();
	}

	public int getCandleWidth() {
		return candleWidth;
	}

	public void setCandleWidth(int candleWidth) {
		if (candleWidth != this.candleWidth) {
			// Widths outside the limits are ignored silently and the old width is kept.
			if (candleWidth >= minCandleWidth && candleWidth <= maxCandleWidth) {
				this.candleWidth = candleWidth;
			}
		}
	}

	/**
	 * Walks the labels from the lowest one up to maxv in label steps and returns the largest
	 * precision Decimal reports for them. When the lowest label is not below maxv, the loop does
	 * not run and Integer.MIN_VALUE is returned.
	 */
	private int getAxisPrecision(RangeLabelsContext labels, double maxv) {
		double lower = (labels != null) ? labels.getLowestLabel() : 0;
		int maxPrec = Integer.MIN_VALUE;

		while (lower < maxv) {
			int decimal = Decimal.compose(lower);
			int prec = Decimal.getPrecision(decimal);
			if (prec > maxPrec) {
				maxPrec = prec;
			}
			lower += labels.getLabelStep();
		}
		return maxPrec;
	}

	public TouchMode getTouchMode() {
		return touchMode;
	}

	public void setTouchMode(TouchMode touchMode) {
		this.touchMode = touchMode;
	}

	private class FlingRunnable implements Runnable {

		private float velocity;

		public void start(float velocity) {
			// Scales px/s to pixels per step; 1600 becomes 20.
			this.velocity = velocity / 80;
			Log.d("FOO", "Fling started with velocity = " + this.velocity);
			ChartView.this.post(this);
		}

		@Override
		public void run() {
			if (!isFlinging) {
				return;
			}

			// The fling stops when it would scroll before the start or past the maximum, where
			// following new data turns on.
			if (getPosition() - velocity < 0) {
				stopFling();
			} else {
				int pos = (int) (getPosition() - velocity);

				if (pos > getMaxPosition()) {
					followNewDataIfNeeded(pos);
					stopFling();
				} else {
					if (Math.abs(velocity) < 1) {
						stopFling();
					} else {
						isFollowNewData = false;
						addPosition((int) -velocity);
						// Velocity drops by 2% per 10 ms step, and the fling stops below 1 px. A
						// step of 20 px needs about 150 steps.
						float diff = velocity / 50;
						velocity -= diff;
						ChartView.this.postDelayed(this, 10);
					}
				}
			}
		}

	}

    /**
     * Started on a long press, updated on every frame while the cursor is shown, and finished on
     * ACTION_UP or when the cursor x turns negative.
     */
    public interface OnLongPressPanelListener {

        void onLongPressStarted(ChartView chart);

        void onInfoUpdated(ChartView chart, Double open, Double close, Double high, Double low, String studyPlotValues);

        void onLongPressFinished(ChartView chart);
    }
}
