/*
 * A View whose onDraw hands each frame to a ChartDrawThread built over the shared PlotHelper;
 * majorPoints, which this class never fills, supplies the time-axis grid lines and labels.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

public class ChartDrawView extends View {
	
	public ArrayList<Utils.MajorPoint> majorPoints = new ArrayList<Utils.MajorPoint>();
	private ChartDrawThread chartDrawThread;
	
	public ChartDrawView(Context context, PlotHelper plotHelper) {
		super(context);
		chartDrawThread = new ChartDrawThread(plotHelper, this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chartDrawThread.draw(canvas);
	}

}
