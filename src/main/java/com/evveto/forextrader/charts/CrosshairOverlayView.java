/*
 * Draws the crosshair marker: a vertical orange bar through the selected point, a gradient-filled
 * circle with a stroke at the point, and a rounded grey label holding the title at the top.
 * ChartView creates it hidden and stores it in PlotHelper. setTitle and setCircleCentre trigger a
 * redraw, while setTitlePaint does not. The label is centred on the point but is moved right when
 * it would start before the scroll view's current scrollX.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.evveto.forextrader.ForexTraderApplication;

public class CrosshairOverlayView extends View {

    private String title;
    private Paint titlePaint;
    private Point circleCentre;
    private Paint paintLine;
    private Paint paintCircleFill;
    private Paint paintCircleStroke;
    private PlotHelper plotHelper;
    private Paint paintTitleLabelBackground;

    public CrosshairOverlayView(Context context, PlotHelper plotHelper) {
        super(context);
        title = "";
        titlePaint = new Paint();
        circleCentre = new Point();
        paintLine = new Paint();
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setColor(Color.rgb(248, 152, 28));

        paintCircleFill = new Paint();
        paintCircleFill.setAntiAlias(true);
        paintCircleFill.setShadowLayer(5.5f, 2.0f, 2.0f, Color.BLACK);
        paintCircleFill.setStyle(Paint.Style.FILL);

        paintCircleStroke = new Paint();
        paintCircleStroke.setAntiAlias(true);
        paintCircleStroke.setColor(Color.rgb(179, 104, 106));
        paintCircleStroke.setStrokeWidth(1);
        paintCircleStroke.setStyle(Paint.Style.STROKE);

        paintTitleLabelBackground = new Paint();
        paintTitleLabelBackground.setAntiAlias(true);
        paintTitleLabelBackground.setShadowLayer(5.5f, 2.0f, 2.0f, Color.BLACK);
        paintTitleLabelBackground.setStyle(Paint.Style.FILL);

        this.plotHelper = plotHelper;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public Paint getTitlePaint() {
        return titlePaint;
    }

    public void setTitlePaint(Paint titlePaint) {
        this.titlePaint = titlePaint;
    }

    public Point getCircleCentre() {
        return circleCentre;
    }

    public void setCircleCentre(Point circleCentre) {
        this.circleCentre = circleCentre;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rectText = new Rect();
        // Label size follows the text height, with horizontal padding half of it and vertical
        // padding 35%. For example, text 60 px wide and 20 px tall gives paddings 10 and 7 and an
        // 80x34 label.
        titlePaint.getTextBounds(title, 0, title.length(), rectText);
        int titleTextMarginH = (int) Math.round(rectText.height() * 0.5);
        int titleTextMarginV = (int) Math.round(rectText.height() * 0.35);
        int titleLabelWidth = rectText.width() + titleTextMarginH * 2;
        int titleLabelHeight = rectText.height() + titleTextMarginV * 2;

        // The bar is two density units wide and runs from below the label to the bottom of the
        // view.
        RectF lineRect = new RectF(circleCentre.x - ForexTraderApplication.density, titleLabelHeight, circleCentre.x + ForexTraderApplication.density, getHeight());
        canvas.drawRect(lineRect, paintLine);

        // The circle radius is 4 density units, centred on circleCentre.
        float circleRadius = 4 * ForexTraderApplication.density;
        Path p = new Path();
        p.addCircle(circleCentre.x, circleCentre.y, circleRadius, Path.Direction.CW);
        paintCircleFill.setShader(new LinearGradient(0, 0, 0, circleRadius * 2, Color.rgb(246, 152, 28), Color.rgb(195, 119, 21), Shader.TileMode.CLAMP));
        canvas.drawPath(p, paintCircleFill);
        canvas.drawPath(p, paintCircleStroke);

        int left = (int) Math.round(circleCentre.x - 0.5 * titleLabelWidth);
        // The corner radius is twice the smaller padding, e.g. paddings 10 and 7 give 14.
        int radius = Math.round(2 * Math.min(titleTextMarginH, titleTextMarginV));
        // A label whose left edge falls before the scroll view's scrollX is moved to start at
        // scrollX.
        if (left - plotHelper.horizontalScrollView.getScrollX() < 0) {
            left = plotHelper.horizontalScrollView.getScrollX();
        }
        paintTitleLabelBackground.setShader(new LinearGradient(0, 0, 0, titleLabelHeight, Color.rgb(193, 193, 193), Color.rgb(158, 159, 162), Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(left, 0, left + titleLabelWidth, titleLabelHeight), radius, radius, paintTitleLabelBackground);

        // Placing the baseline at the text height plus the vertical padding puts the text inside
        // the label's padding.
        canvas.drawText(title, left + titleTextMarginH, rectText.height() + titleTextMarginV, titlePaint);
    }
}
