/*
 * Holds the geometry and value ranges of a price chart laid out as a main bar above an optional
 * lower bar, and converts between point index (u), price value (v) and screen position (x, y).
 * refreshReusableVars reads the point count, view size and cursor title measurements through the
 * PlotHelper. From them it derives margins, how many points fit, the index window of the scroll
 * bar, padded value ranges and pixels-per-value scale factors. The X/U and Y/V conversion methods
 * read those fields, so they give meaningful results only after a refresh that found at least one
 * point.
 */
package com.evveto.forextrader.charts;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.indicators.ChartIndicator;
import com.evveto.forextrader.charts.indicators.ChartIndicatorFactory;
import com.evveto.forextrader.charts.indicators.ChartLowerIndicator;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;

/**
 * Public mutable state: callers read and write the fields directly, and each refresh overwrites
 * them in place.
 */
public class ReusableVars {
	public ChartIndicator currentUpperIndicator;
	public ChartLowerIndicator currentLowerIndicator;
	
	static final int CHART_TYPE_CANDLESTICK = 0;
	static final int CHART_TYPE_LINE = 1;
	static final int CHART_TYPE_BAR = 2;
	
	public int chartType;
	
	public int colorRed = Color.rgb(211, 26, 34);
	public int colorGreen = Color.rgb(43, 154, 20);
	
	public int bottomMargin_LowerBar, bottomMargin_MainBar;
	public int topMargin;
	public int leftMargin;
	
	/**
	 * Screen bounds set on each refresh; the minimums are always 0 and the maximums are the view's
	 * width and height.
	 */
	public int X_max, Y_max, X_min, Y_min;
	
	// u - indexes of candles and lines (not cursor)
	// v - values 
	// x, y - on the screen
	public int U_axisY_MainBar;  
	public int topLimitY_MainBar; // upper limit of the main bar on the screen
	
	public float V_min_MainBar, V_max_MainBar; // minimum and maximum of line and candles
	/**
	 * Pixels per unit of value; the main bar spans from U_axisY_MainBar up to topLimitY_MainBar.
	 */
	public float scaleFactor_V_to_Y_MainBar;
	
	/**
	 * Baseline y of the lower bar, whose band runs from U_axisY_MainBar down to this line.
	 */
	public int U_axisY_LowerBar;
	public int topLimitY_LowerBar;
	
	public float V_min_LowerBar, V_max_LowerBar; // minimum and maximum of the lower indicator
	public float scaleFactor_V_to_Y_LowerBar;

	public float V_axisX; // x position of the value axis
	
	public int pointsDisplayingStartIndex;   // index of the first displayed point
	public int canBeDisplayingPointsCount;		// count of points that fit into the available width
	public int pointsCountDisplaying; // count of displayed points, limited by the total count
	public int pointsCountTotal; 	// this is the total count of points
	
	private final PlotHelper plotHelper;
	
	public final float axis_V_HorizontalMargin; // scale num to dash
	public final float axis_U_VerticalMargin; // vertical margin between scale num and baseline
	
	/**
	 * Horizontal pixel step between consecutive points; both X_from_U and U_from_X depend on it.
	 */
	public float  X_intervalBetweenPoints;
	public boolean lastIsLandscape;
	
	public float rightMarginForMajorPoint;
	/**
	 * Distance from the right edge of the view to the value axis, taken from the cursor's measured
	 * focusLeft x minus the horizontal margin.
	 */
	public float spaceAxisVNotchEndForMajorPoint;
	
	public float	 scrollBarWidth;
    
	public int 	 scrollBarXPosition;
	
	/**
	 * Inclusive range of point indices under the scroll window, clamped to existing points.
	 */
	public int	 scrollBarDisplayFrom;
	public int   scrollBarDisplayTo;
	
	/**
	 * Display range widened by a third of its width on each side, then clamped to the displayed
	 * indices.
	 */
	public int 	 scrollBarDrawFrom;
	public int   scrollBarDrawTo;
	
	class FloatPair {
		public float min;
		public float max;
	}
	
	/**
	 * Field initializers run before this body, so axis_U_Font already exists when it is centred;
	 * axis_V_Font is a separate Paint left at the default alignment.
	 */
	ReusableVars(PlotHelper plotHelper) {
		axis_U_Font.setTextAlign(Paint.Align.CENTER);
		axis_V_Font = axisFont();
		paint = new Paint();
		
		topMargin = 0;

		
		this.leftMargin = 10;
		
		this.X_intervalBetweenPoints = PlotView.INTERVAL_BETWEEN_POINTS_X;
		
		this.plotHelper = plotHelper;
		
		// Multiplying by density turns these margins into density-independent sizes.
		this.axis_V_HorizontalMargin = 5 * ForexTraderApplication.density;
		this.axis_U_VerticalMargin = 4 * ForexTraderApplication.density;
	}
	
	public Paint paint;
	
	public Paint axis_U_Font = axisFont();
	
	public Paint axis_V_Font;
	
	/**
	 * Returns a new Paint on each call, so the two axis fonts can be changed independently; the
	 * text is 11 units times density, bold and antialiased.
	 */
	private Paint axisFont() {
		Paint paint = new Paint();
		
		paint.setTextSize(11 * ForexTraderApplication.density);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(79, 116, 144));
		
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		return paint;
	}
	
	public void refreshReusableVars(boolean isLandscape)
	{
		lastIsLandscape = isLandscape; 
		
		// Portrait layout drops both indicators before anything else is measured.
		if(!isLandscape) 
		{
			currentLowerIndicator = null;
			currentUpperIndicator = null;
		}
		
		pointsCountTotal = plotHelper.propertiesSource.getDatasource().pointsCount();
		
		float V_increaseFactor;

		// With no points it returns here, leaving every later field as the previous refresh left
		// it.
		if(pointsCountTotal < 1) return;
		
 		// screen coordinates: left top corner = (0, 0),  right bottom corner = (view width, view height)
		X_max = plotHelper.plotView.getWidth();
		X_min = 0;
			
		Y_max = plotHelper.plotView.getHeight();
		Y_min = 0;

		Datasource.Point lastPoint = plotHelper.propertiesSource.getDatasource().pointAtIndex(pointsCountTotal - 1);
		plotHelper.cursorView.measureForTitle(plotHelper.axis_V_labelFromValue(lastPoint.close));

		if (isLandscape)
		{
			topMargin = 3;
		} 
		else
		{
			topMargin = 3;
		}		
		if(isLandscape) 
			checkIsEnabledLowerIndicator();
  
		// Only the overall maximum is used here, to size the widest value label.
		FloatPair m = findMinMaxValues(0, pointsCountTotal - 1);
		Rect textRect = new Rect();
 		String s = plotHelper.axis_V_labelFromValue(m.max);
		axis_V_Font.getTextBounds(s, 0, s.length(), textRect);

		rightMarginForMajorPoint = textRect.width() + textRect.height() * 2;
		this.spaceAxisVNotchEndForMajorPoint 	= plotHelper.cursorView.measuredDrawingParams.focusLeft.x - this.axis_V_HorizontalMargin;
  
		// The label line height is descent minus ascent (ascent is negative) plus two vertical
		// margins. For example, descent 3 and ascent -11 with density 1 give round(14.5) = 15,
		// plus 8, which is 23.
		bottomMargin_LowerBar = (int)(Math.round(axis_U_Font.descent() - axis_U_Font.ascent() + 0.5)
				+ 2f * axis_U_VerticalMargin);
	  	bottomMargin_MainBar = bottomMargin_LowerBar;
	  	// An active lower indicator adds 59 times density under the main bar, and that band
	  	// becomes the lower bar because topLimitY_LowerBar is U_axisY_MainBar.
	  	if(isLandscape && currentLowerIndicator!=null) 
	  		bottomMargin_MainBar += 59.0f * ForexTraderApplication.density;
  
		U_axisY_MainBar = this.Y_max - bottomMargin_MainBar;  
		topLimitY_MainBar 	= this.Y_min + topMargin;

		U_axisY_LowerBar = this.Y_max - bottomMargin_LowerBar;
		topLimitY_LowerBar = U_axisY_MainBar;
		
		float space = this.X_max - this.X_min - this.leftMargin - spaceAxisVNotchEndForMajorPoint;
	    
	    // Subtracting 0.5 before the int cast keeps a partly fitting point out: with space 509 and
	    // step 10, 50.9 - 0.5 = 50.4 casts to 50.
	    pointsCountDisplaying = (int)(space / this.X_intervalBetweenPoints - 0.5f);
	    if (pointsCountDisplaying < 0) pointsCountDisplaying = 0;
	    
	    
	    // Keeps the count that fits before it is limited to the total; the difference right-aligns
	    // short series in X_from_U and U_from_X.
	    canBeDisplayingPointsCount = pointsCountDisplaying;

	    if (pointsCountTotal < pointsCountDisplaying) 
	    	pointsCountDisplaying = pointsCountTotal;

		// Shows the newest points; when all points fit, this is 0.
		pointsDisplayingStartIndex 			= pointsCountTotal - pointsCountDisplaying;
		
		// U_from_X clamps both ends into 0 .. pointsCountTotal - 1.
		scrollBarDisplayFrom 	= U_from_X(this.scrollBarXPosition + this.X_min + this.leftMargin);
		scrollBarDisplayTo 		= U_from_X(this.scrollBarXPosition + this.scrollBarWidth - (this.X_min + this.leftMargin));
		
		int pointsCount = plotHelper.propertiesSource.getDatasource().pointsCount();
		if(scrollBarDisplayTo >= pointsCount)
			scrollBarDisplayTo = pointsCount - 1;
		
		int scrollVisibleWidth = scrollBarDisplayTo - scrollBarDisplayFrom + 1;
		
		// With a window of 10 to 39 (30 points), drawing covers 0 to 49 before clamping.
		scrollBarDrawFrom 	= scrollBarDisplayFrom 	- scrollVisibleWidth / 3;
		scrollBarDrawTo 	= scrollBarDisplayTo 	+ scrollVisibleWidth / 3;
    	
    	if(this.scrollBarDrawFrom < this.pointsDisplayingStartIndex)
    		this.scrollBarDrawFrom = this.pointsDisplayingStartIndex;
    	if(this.scrollBarDrawTo >= pointsCount)
    		this.scrollBarDrawTo = pointsCount - 1;
	    
	    if(isLandscape)
	    {
	    	refreshLowerIndicator();
	    	refreshUpperIndicator();
	    } 
	    else 
	    	currentUpperIndicator = null;
	    
	    // When an upper indicator is active, its values widen the price range so the overlay stays
	    // inside the main bar.
	    if (isLandscape && currentUpperIndicator != null)
	    	m = findMinMaxValuesWithUpperIndicator(this.scrollBarDisplayFrom, this.scrollBarDisplayTo);
	    else 
	    	m = findMinMaxValues(this.scrollBarDisplayFrom, this.scrollBarDisplayTo);

	    float valueMin_MainBar = m.min;
	    float valueMax_MainBar = m.max;
	    
	    m = findMinMaxValuesForIndicator(this.scrollBarDisplayFrom, this.scrollBarDisplayTo, this.currentLowerIndicator, true);
	    
	    float valueMin_LowerBar = m.min;
	    float valueMax_LowerBar = m.max;

	    // Each range is padded by 2.5% of its span, or of 1% of its minimum when flat. For
	    // example, 1.10 to 1.20 becomes 1.0975 to 1.2025, and a flat 1.20 becomes 1.1997 to
	    // 1.2003.
	    if (1e-09f < valueMax_MainBar -  valueMin_MainBar) 
	    	V_increaseFactor = valueMax_MainBar - valueMin_MainBar; 
	    else 
	    	V_increaseFactor = 1.0f / 100.0f * valueMin_MainBar;
		
	    V_max_MainBar = valueMax_MainBar + 2.5f / 100.0f * V_increaseFactor;
		V_min_MainBar = valueMin_MainBar - 2.5f / 100.0f * V_increaseFactor;

		if (1e-09f < valueMax_LowerBar -  valueMin_LowerBar) 
			V_increaseFactor = valueMax_LowerBar - valueMin_LowerBar; 
		else 
			V_increaseFactor = 1.0f / 100.0f * valueMin_LowerBar;
		
 
	    V_max_LowerBar = valueMax_LowerBar + 2.5f / 100.0f * V_increaseFactor;
	    V_min_LowerBar = valueMin_LowerBar - 2.5f / 100.0f * V_increaseFactor;
  
		
		float V_amplitude = (V_max_MainBar - V_min_MainBar);

		// Pixel height over value span: 400 px over 0.105 gives about 3809.5 px per unit; a
		// non-positive result falls back to 1.
		this.scaleFactor_V_to_Y_MainBar = ((this.Y_max - this.bottomMargin_MainBar) - this.topLimitY_MainBar) / V_amplitude;
		if (this.scaleFactor_V_to_Y_MainBar <= 0.0f) 
			this.scaleFactor_V_to_Y_MainBar = 1.0f;
  
		V_amplitude = (this.V_max_LowerBar - this.V_min_LowerBar);

		this.scaleFactor_V_to_Y_LowerBar = ((this.Y_max - this.bottomMargin_LowerBar) - this.topLimitY_LowerBar) / V_amplitude;
		if (this.scaleFactor_V_to_Y_LowerBar <= 0.0f) 
			this.scaleFactor_V_to_Y_LowerBar = 1.0f;
  
		this.V_axisX = (float)this.X_max - this.spaceAxisVNotchEndForMajorPoint;
	}
	
	/**
	 * Resets the lower indicator to none before the margins are computed.
	 */
	private void checkIsEnabledLowerIndicator()
	{
		currentLowerIndicator = null;
	}
	
	private void refreshLowerIndicator() {
	}
	
	/**
	 * Keeps the cached indicator while its class matches the one the factory maps the settings to;
	 * otherwise it builds a new one and casts it to ChartLowerIndicator.
	 */
	private ChartIndicator getLowerChartIndicator(BaseIndicatorSettings s) {
		ChartIndicatorFactory factory = ChartIndicatorFactory.instance();
		Class<? extends ChartIndicator> indicatorClass = factory.getChartIndicatorClass(s);
		
		if(currentLowerIndicator == null || currentLowerIndicator.getClass() != indicatorClass)
			currentLowerIndicator = (ChartLowerIndicator)factory.getChartIndicator(s);
		
 		return currentLowerIndicator;
	}

	private void refreshUpperIndicator() {
		currentUpperIndicator = null;
	}
	
	/**
	 * Same caching as for the lower indicator, without the cast.
	 */
	private ChartIndicator getUpperChartIndicator(BaseIndicatorSettings s) {
		ChartIndicatorFactory factory = ChartIndicatorFactory.instance();
		Class<? extends ChartIndicator> indicatorClass = factory.getChartIndicatorClass(s);
		
		if(currentUpperIndicator == null || currentUpperIndicator.getClass() != indicatorClass)
			currentUpperIndicator = factory.getChartIndicator(s);
		
 		return currentUpperIndicator;
	}
	
	protected float X_from_U(int u) { // on the screen
	    // Points are right-aligned: when fewer points exist than fit, the gap
	    // (canBeDisplayingPointsCount - pointsCountDisplaying) shifts them right. With leftMargin
	    // 10, interval 10, 100 fitting, 40 shown and start 0, u = 0 gives x = 10 + (1 + 60) * 10 =
	    // 620.
	    return (float)this.X_min + this.leftMargin + ((float)(u - this.pointsDisplayingStartIndex + 1 + (this.canBeDisplayingPointsCount - this.pointsCountDisplaying)) * this.X_intervalBetweenPoints);
	}

	/**
	 * Inverse of X_from_U, rounded to the nearest index and clamped. With the numbers above, x =
	 * 620 gives 61 - 1 + 0 - 60 = 0. When pointsCountTotal is 0 the result is -1.
	 */
	protected int U_from_X(float x) { // on the screen
	    int u = (int)Math.round((((x - (float)this.X_min - (float)this.leftMargin) / this.X_intervalBetweenPoints) - 1 + (float)this.pointsDisplayingStartIndex - (float)(this.canBeDisplayingPointsCount - this.pointsCountDisplaying)));

	    if (u < 0) u = 0;
	    if (this.pointsCountTotal <= u) u = this.pointsCountTotal - 1;
	    
	    return u;
	}

	/**
	 * Screen y grows downward, so V_min_MainBar maps to U_axisY_MainBar and larger values map to
	 * smaller y.
	 */
	int Y_from_V_MainBar(float v) { // on the screen
	    return (int)Math.round((this.U_axisY_MainBar - (v - this.V_min_MainBar) * (this.scaleFactor_V_to_Y_MainBar)));
	}

  
	/**
	 * Inverse of Y_from_V_MainBar, left unrounded so cursor values keep their fractions.
	 */
	float valueFrom_Y_MainBar(int y) { // on the screen
	    return this.V_min_MainBar + (this.U_axisY_MainBar - y) / this.scaleFactor_V_to_Y_MainBar;
	}

	int Y_from_V_LowerBar(float v) { // on the screen
	    return (int)Math.round((this.U_axisY_LowerBar - (v - this.V_min_LowerBar ) * (this.scaleFactor_V_to_Y_LowerBar)));
	}

	float valueFrom_Y_LowerBar(int y) { // on the screen
	    return this.V_min_LowerBar + (this.U_axisY_LowerBar - y) / this.scaleFactor_V_to_Y_LowerBar;
	}
	
	/**
	 * Merges the price extremes with the indicator extremes over the same inclusive index range.
	 */
	private FloatPair findMinMaxValuesWithUpperIndicator(int start, int end)
	{
		FloatPair result = findMinMaxValues(start, end);
		
		FloatPair indicatorResult = findMinMaxValuesForIndicator(start, end, this.currentUpperIndicator, false);
		if(indicatorResult != null) {
			result.max = Math.max(result.max, indicatorResult.max);
			result.min = Math.min(result.min, indicatorResult.min);
		}
		
		return result;
	}
	
	/**
	 * Starts scanning at getMinMaxStart, so indices before the indicator's first value are
	 * skipped. The max starts at Float.MIN_VALUE, the smallest positive float. With checkMinValue,
	 * an empty scan reports min 0 rather than Float.MAX_VALUE, and a null indicator yields 0 for
	 * both.
	 */
	private FloatPair findMinMaxValuesForIndicator(int start, int end, ChartIndicator chartIndicator, boolean checkMinValue) {
		FloatPair result = new FloatPair();
		
		float valueMax = Float.MIN_VALUE;
		float valueMin = Float.MAX_VALUE;
		
		if(chartIndicator != null) {
			
			if (start < chartIndicator.getMinMaxStart())
				start = chartIndicator.getMinMaxStart();

			ChartIndicator.ChartIndicatorContainer container;
			for(int i = start; i <= end; i++) {
				container = chartIndicator.getContainer(i);
				float maxCandidate = container.max;
				float minCandidate = container.min;
				
				if(valueMax < maxCandidate)	valueMax = maxCandidate;
				if(minCandidate < valueMin)	valueMin = minCandidate;
			}
			
			if(checkMinValue)
				result.min = Float.MAX_VALUE == valueMin ? 0 : valueMin; 
			else
				result.min = valueMin; 	
			result.max = valueMax;

		}
		return result;
	}
	
	/**
	 * Scans highs and lows over the inclusive range start..end, which must lie inside the
	 * datasource. When start > end the result is min 0 and max Float.MIN_VALUE.
	 */
	FloatPair findMinMaxValues(int start, int end) {
		FloatPair result = new FloatPair();
		
		float valueMax = Float.MIN_VALUE;
		float valueMin = Float.MAX_VALUE;

		Datasource.Point pt;
		
		for (int i = start; i <= end; i++) {
			pt = plotHelper.propertiesSource.getDatasource().pointAtIndex(i);
 	   
			float maxCandidate = pt.high;
			float minCandidate = pt.low;

			if (valueMax < maxCandidate) valueMax = maxCandidate;
			if (minCandidate < valueMin) valueMin = minCandidate;
		}
		
		result.min = Float.MAX_VALUE == valueMin ? 0 : valueMin; 
		result.max = valueMax;
		
		return result;
	}
}
