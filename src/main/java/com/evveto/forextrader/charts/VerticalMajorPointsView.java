/*
 * Draws the chart's vertical value axis in its own View, reading state shared through the
 * PlotHelper's reusableVars. onDataUpdated delegates to refresh. refresh recomputes the horizontal
 * offset that both drawing and the cursor rely on, moves the price cursor to the last point's
 * close, and schedules a redraw. Labels for the lower bar are drawn only while a lower indicator
 * is set.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.evveto.forextrader.charts.data.Datasource;

public class VerticalMajorPointsView extends View {
    private float horizOffset;

    private PlotHelper plotHelper;
    private ReusableVars reusableVars;

    public VerticalMajorPointsView(Context context, PlotHelper thePlotHelper) {
        super(context);
        plotHelper = thePlotHelper;
        reusableVars = plotHelper.reusableVars;
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        PlotHelper.drawAxes(canvas, plotHelper, horizOffset);
        PlotHelper.drawMajorPointsWithLabelsVAxis_MainBar(canvas, plotHelper, horizOffset, false);

        if (reusableVars.currentLowerIndicator != null) {
            PlotHelper.drawMajorPointsWithLabelsVAxis_LowerBar(canvas, plotHelper, horizOffset, false);
        }
    }

    public void onDataUpdated() {
        refresh();
    }

    public void refresh() {
        // Must be set before refreshCursor, which subtracts it, and before invalidate, whose
        // redraw shifts everything by it.
        horizOffset = reusableVars.X_max + reusableVars.axis_V_HorizontalMargin * 2.0f;

        refreshCursor();
        invalidate();
    }

    protected void moveCursorViewFocusTo(float xPos, int yPos, boolean adjustsXPos) {
        if (plotHelper.cursorView.getVisibility() == View.INVISIBLE) {
            plotHelper.cursorView.setVisibility(View.VISIBLE);
        }

        plotHelper.cursorView.sizeAndMoveFocusUnder(xPos, yPos);
    }

    protected void refreshCursor() {
        if (reusableVars.pointsCountTotal > 0) { // there is any data
            Datasource.Point lastPoint = plotHelper.propertiesSource
                    .getDatasource().pointAtIndex(reusableVars.pointsCountTotal - 1);
            String label = plotHelper.axis_V_labelFromValue(lastPoint.close);

            plotHelper.cursorView.setTitle(label);
            moveCursorViewFocusTo(reusableVars.V_axisX
                            + reusableVars.axis_V_HorizontalMargin - horizOffset,
                    reusableVars.Y_from_V_MainBar(lastPoint.close), true);
        }
    }
}
