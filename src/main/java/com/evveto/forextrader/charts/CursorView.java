/*
 * Draws a rounded label with the current title, used as a crosshair cursor, with an optional arrow
 * on its left side. Measuring and drawing share one geometry step: calculateDrawingParams derives
 * a radius from the text height plus two circle centres (the foci), measureForTitle turns these
 * into the view size, and onDraw recomputes them and builds the outline path.
 * sizeAndMoveFocusUnder measures the view, then moves it so its left focus lands at the crosshair
 * point. This step needs the PlotHelper constructor and a Boolean tag on the view.
 */
package com.evveto.forextrader.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.utils.TypefaceManager;

public class CursorView extends View {
    protected static class DrawingParams {
        public PointF focusLeft = new PointF();
        public PointF focusRight = new PointF();
        public Rect textRect = new Rect();
        public int radius;
        public int arrowWidth;
        public float arrowHeight;
        public float distanceFocusLeftAndArrowCircleIntersection;
    }

    private static final float SHADOW_SIZE = 0.5f;

    private String title = "";
    private Paint textPaint = axisFont();
    private Paint shapePaint = new Paint();
    private RectF currentFrame = new RectF();
    private boolean arrowVisible = false;
    /**
     * Geometry from the last draw; measuredDrawingParams holds the one from the last measure,
     * which positioning uses.
     */
    protected DrawingParams drawingParams = null;
    protected DrawingParams measuredDrawingParams = null;
    protected Path drawingPath = new Path();
    private ReusableVars reusableVars;
    private PlotHelper plotHelper;

    /**
     * This constructor leaves plotHelper and reusableVars null, so sizeAndMoveFocusUnder cannot be
     * used on a view built with it.
     */
    @SuppressLint("NewApi")
    public CursorView(Context context) {
        super(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // required for shadows
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @SuppressLint("NewApi")
    public CursorView(Context context, PlotHelper plotHelper) {
        super(context);
        this.reusableVars = plotHelper.reusableVars;
        this.plotHelper = plotHelper;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // required for shadows
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private Paint axisFont() {
        Paint axisFont = new Paint();
        axisFont.setTextSize(9 * ForexTraderApplication.density);
        axisFont.setSubpixelText(true);
        axisFont.setAntiAlias(true);
        axisFont.setColor(Color.rgb(79, 116, 144));
        TypefaceManager.typeface(axisFont);
        return axisFont;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    public void sizeAndMoveFocusUnder(float x, int y) {
        // The tag must already hold a Boolean with the wanted visibility; a null tag fails on
        // unboxing.
        boolean visible = (Boolean) getTag();
        // Measuring with unspecified specs runs onMeasure, which refreshes measuredDrawingParams
        // before the offsets below read it.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        final int l = (int) (x - measuredDrawingParams.focusLeft.x + plotHelper.horizontalScrollView.getWidth());
        final int t = (int) (y - measuredDrawingParams.focusLeft.y + plotHelper.crosshairTopOffset);
        // With the arrow hidden, the label is hidden once its top goes above the crosshair offset
        // or more than its own height below the main bar's Y axis.
        if (!isArrowVisible()) {
            if (t < plotHelper.crosshairTopOffset) {
                visible = false;
            }
            if (t > plotHelper.reusableVars.U_axisY_MainBar + getMeasuredHeight()) {
                visible = false;
            }
        }
        setVisibility(visible ? VISIBLE : INVISIBLE);
        layout(l, t, l + getMeasuredWidth(), t + getMeasuredHeight());
    }

    /**
     * The left focus is placed at currentFrame.left; the arrow tip sits arrowWidth plus the
     * intersection distance to the left of it. currentFrame is not changed.
     */
    protected DrawingParams calculateDrawingParams(String aTitle) {
        DrawingParams result = new DrawingParams();

        textPaint.getTextBounds(aTitle, 0, aTitle.length(), result.textRect);

        // The radius equals the text height. For a height of 12: radius 12, arrowWidth 12,
        // arrowHeight 5.4, intersection distance about 10.72, so the arrow tip sits 23 left of the focus.
        result.radius = Math.round(result.textRect.height());
        result.arrowWidth = result.radius;
        result.arrowHeight = (float) (0.45 * result.radius);
        result.distanceFocusLeftAndArrowCircleIntersection = (float) Math.sqrt(result.radius * result.radius
                - result.arrowHeight * result.arrowHeight);

        result.focusLeft = new PointF(currentFrame.left, currentFrame.top + result.radius + ForexTraderApplication.density);
        result.focusRight = new PointF(result.focusLeft.x + result.textRect.width(), currentFrame.top
                + result.radius + ForexTraderApplication.density);

        return result;
    }

    public void measureForTitle(String aTitle) {
        measuredDrawingParams = calculateDrawingParams(aTitle);
        // Width reaches one radius past the right focus plus one pixel, and height is two radii
        // plus 1.5. With radius 12, a text width of 40 and a frame left of 0, this gives 53 by 25.
        setMeasuredDimension((int) (measuredDrawingParams.focusRight.x + measuredDrawingParams.radius + 1), (int) (1.5f + 2
                * measuredDrawingParams.radius));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored; the size depends only on the title and the current
        // frame.
        measureForTitle(title);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    protected void calculateBackgroundDrawingPath() {
        drawingPath.reset();
        // The angle, in degrees, whose sine is arrowHeight over radius: about 26.7 for the 0.45
        // ratio used in calculateDrawingParams.
        float sweepA = Utils.radiansToDeegrees((float) Math.asin(drawingParams.arrowHeight / drawingParams.radius));
        // Both oval tops sit at frame top plus two density units, which is the same height as the
        // straight top edge drawn below.
        RectF leftOvalRect = new RectF(drawingParams.focusLeft.x - drawingParams.radius, drawingParams.focusLeft.y
                - drawingParams.radius + ForexTraderApplication.density, drawingParams.focusLeft.x + drawingParams.radius,
                drawingParams.focusLeft.y + drawingParams.radius);
        RectF rightOvalRect = new RectF(drawingParams.focusRight.x - drawingParams.radius, drawingParams.focusRight.y
                - drawingParams.radius + ForexTraderApplication.density, drawingParams.focusRight.x + drawingParams.radius,
                drawingParams.focusRight.y + drawingParams.radius);
        float arrowLeft = drawingParams.focusLeft.x - drawingParams.arrowWidth
                - Math.round(drawingParams.distanceFocusLeftAndArrowCircleIntersection);
        // Arc angles follow Path.arcTo: degrees clockwise from the positive x-axis, so 90 is the
        // bottom and 270 the top. Without the arrow, the left end is a plain half circle from
        // bottom to top, which also starts the empty path.
        if (isArrowVisible()) {
            drawingPath.moveTo(arrowLeft, currentFrame.top + drawingParams.radius + ForexTraderApplication.density);
            drawingPath.lineTo(arrowLeft + drawingParams.arrowWidth, currentFrame.top + drawingParams.radius
                    - drawingParams.arrowHeight + ForexTraderApplication.density);
            drawingPath.arcTo(leftOvalRect, 270 - sweepA, sweepA);
        } else {
            drawingPath.arcTo(leftOvalRect, 90, 180);
        }

        drawingPath.lineTo(drawingParams.focusRight.x, currentFrame.top + 2 * ForexTraderApplication.density);
        // Right half circle from top to bottom; arcTo joins it to the previous point with a
        // straight line.
        drawingPath.arcTo(rightOvalRect, 270, 180);

        // Bottom edge back to the left focus, at the same height as the ovals' lower bound.
        drawingPath.lineTo(drawingParams.focusLeft.x, currentFrame.top + 2 * drawingParams.radius + ForexTraderApplication.density);
        // With the arrow, a short arc and a line back to the tip close the shape where it started.
        if (isArrowVisible()) {
            drawingPath.arcTo(leftOvalRect, 90 + sweepA, sweepA);
            drawingPath.lineTo(arrowLeft, currentFrame.top + drawingParams.radius + ForexTraderApplication.density);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed on each draw so that title or frame changes made after measuring still show.
        drawingParams = calculateDrawingParams(title);
        calculateBackgroundDrawingPath();

        shapePaint.reset();
        shapePaint.setAntiAlias(true);
        shapePaint.setStrokeWidth(ForexTraderApplication.density);
        // Zero blur with a half-pixel offset to the right and down. It only renders because of the
        // software layer set in the constructors.
        shapePaint.setShadowLayer(0, SHADOW_SIZE, SHADOW_SIZE, Color.BLACK);
        shapePaint.setColor(ApplicationTheme.getCurrentTheme().getChartHightlightColor());
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(drawingPath, shapePaint);

        // A second pass over the same path draws a 2-pixel outline on top of the fill.
        shapePaint.setStrokeWidth(2);
        shapePaint.clearShadowLayer();
        shapePaint.setColor(Color.rgb(175, 187, 197));
        shapePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(drawingPath, shapePaint);

        // This changes the shared text paint itself, so getTextPaint returns a white paint after
        // the first draw.
        textPaint.setColor(Color.WHITE);
        // The text starts at the left focus, and its baseline sits half the text height below it,
        // which centres it between the two circles.
        canvas.drawText(title, drawingParams.focusLeft.x, drawingParams.focusLeft.y + Math.round(0.5
                * drawingParams.textRect.height()), textPaint);
    }

    public RectF getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(RectF currentFrame) {
        this.currentFrame = currentFrame;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
    }
}
