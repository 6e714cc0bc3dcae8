/*
 * Adapts an Android Canvas to the chart library's ChartGraphics drawing calls. init must run
 * before drawing: it binds the canvas and its size, sets the paint styles, and saves the canvas
 * with a half-pixel shift that endDraw restores. The current color and the gradient pair are held
 * as state and copied into the shared line, fill, text and gradient paints on each call, so
 * callers set the color first. Several methods change the stroke width, alpha or path effect for
 * one call and reset it afterwards.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import gft.wap.chartlib.ChartGraphics;

public class ChartCanvasWrapper implements ChartGraphics, TypefaceUpdatableObject {
    /**
     * Fixed corner radius in pixels for the rounded rectangles.
     */
    private static final int CANDLE_ROUND_RADIUS = 3;
    private Canvas canvas;
    private int width;
    private int height;
    private int color;
    private int gradColor1;
    private int gradColor2;
    private RectF rectF = new RectF();
    private Rect rect = new Rect();
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint;
    private Paint fillPaint;
    private Paint gradientPaint;
    private int defFontSize, pipsFontSize;

    public ChartCanvasWrapper() {
        // Two-pixel dashes with two-pixel gaps, used by the four-argument drawDashedLine.
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void init(Canvas canvas, int width, int height, int defFontSize, int pipsFontSize) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);

        dashedLinePaint.setStyle(Paint.Style.STROKE);
        dashedLinePaint.setStrokeWidth(2);
        dashedLinePaint.setDither(true);
        dashedLinePaint.setAntiAlias(true);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0f);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);

        gradientPaint.setDither(true);
        gradientPaint.setAntiAlias(true);

        this.defFontSize = defFontSize;
        this.pipsFontSize = pipsFontSize;

        // The half-pixel shift puts 1 px lines on pixel centers instead of across two pixels.
        // endDraw restores the state saved here.
        canvas.save();
        canvas.translate(0.5f, 0.5f);
    }

    @Override
    public void startDraw() {
        // Fails fast when init has not supplied a canvas.
        if (this.canvas == null) throw new IllegalStateException("no canvas");
    }

    @Override
    public void endDraw() {
        if (this.canvas != null) this.canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void drawLine(int x0, int y0, int x1, int y1) {
        // The color is applied at draw time because one paint serves the line, rectangle and oval
        // calls.
        linePaint.setColor(color);
        canvas.drawLine(((float) x0) + 0.5f, ((float) y0) + 0.5f, ((float) x1) + 0.5f, ((float) y1) + 0.5f, this.linePaint);
    }

    @Override
    public void drawLine(int x0, int y0, int x1, int y1, int width) {
        linePaint.setStrokeWidth((float) width);
        drawLine(x0, y0, x1, y1);
        // Afterwards the width is 1 whatever it was before, so init's width of 2 holds only until
        // the first call that passes a width.
        linePaint.setStrokeWidth(1f);
    }

    @Override
    public void drawRect(int x0, int y0, int x1, int y1) {
        linePaint.setColor(color);
        canvas.drawRect(x0, y0, x1, y1, linePaint);
    }

    @Override
    public void fillRect(int x0, int y0, int x1, int y1) {
        fillPaint.setColor(color);
        // The corners are sorted so the rectangle is never inverted, and edges at y 0 move to 1,
        // e.g. (5,0)-(10,8) fills from y 1 to 8.
        int nx0 = Math.min(x0, x1);
        int ny0 = Math.min(y0, y1);
        int nx1 = Math.max(x0, x1);
        int ny1 = Math.max(y0, y1);
        ny0 = (ny0 == 0) ? 1 : ny0;
        ny1 = (ny1 == 0) ? 1 : ny1;
        canvas.drawRect(nx0, ny0, nx1, ny1, fillPaint);
    }

    @Override
    public void drawRoundedRect(int x0, int y0, int x1, int y1, int arcSize) {
        linePaint.setColor(color);
        rectF.set(x0, y0, x1, y1);
        canvas.drawRoundRect(rectF, CANDLE_ROUND_RADIUS, CANDLE_ROUND_RADIUS, linePaint);
    }

    @Override
    public void fillGradientRect(int x0, int y0, int x1, int y1) {
        // Vertical gradient from gradColor1 at y0 to gradColor2 at y1, clamped beyond them; a new
        // shader is built on each call.
        Shader gsh = new LinearGradient(x0, y0, x0, y1, gradColor1, gradColor2, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gsh);
        canvas.drawRect(x0, y0, x1, y1, gradientPaint);
    }

    @Override
    public void fillRoundedRect(int x0, int y0, int x1, int y1) {
        fillRoundedRect(x0, y0, x1, y1, 1);
    }

    public void fillRoundedRect(int x0, int y0, int x1, int y1, int arcSize) {
        fillPaint.setColor(color);
        rectF.set(x0, y0, x1, y1);
        canvas.drawRoundRect(rectF, CANDLE_ROUND_RADIUS, CANDLE_ROUND_RADIUS, fillPaint);
    }

    @Override
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        fillPaint.setColor(color);
        // Triangles are filled at alpha 40 of 255; alpha goes back to opaque afterwards so later
        // fills are not affected.
        fillPaint.setAlpha(40);
        Path p = new Path();
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        p.lineTo(x3, y3);
        p.lineTo(x1, y1);
        canvas.drawPath(p, fillPaint);
        fillPaint.setAlpha(255);
    }

    @Override
    public void drawString(int x, int y, String text) {
        textPaint.setColor(color);
        // Subtracting the negative top metric pushes the baseline down, so y marks the top of the
        // text rather than its baseline.
        canvas.drawText(text, x, y - textPaint.getFontMetrics().top, textPaint);
    }

    @Override
    public int getStringWidth(String text) {
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // Width of the text's glyph bounds at the current text size, not its advance width.
        return rect.width();
    }

    @Override
    public int getStringHeight(String text) {
        // Double the measured bounds height, e.g. 24 for text whose bounds are 12 px tall.
        return getTrueHeightForTimeAxis(text) * 2;
    }

    public int getTrueHeightForTimeAxis(String text) {
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    @Override
    public int getStringAscent(String text) {
        // Ascent is negative in font metrics, so it is negated into a positive pixel count.
        return (int) (-textPaint.getFontMetrics().ascent);
    }

    @Override
    public void drawCircle(int x, int y, int r) {
        fillPaint.setColor(color);
        canvas.drawCircle(x, y, r, fillPaint);
    }

    @Override
    public void openLayer(int bgColor) throws IllegalStateException {
    }

    @Override
    public void mergeLayer(byte transparensy) throws IllegalStateException {
    }

    @Override
    public void translate(int transX, int transY) {
        canvas.translate(transX, transY);
    }

    @Override
    public void selectFont(int font) {
    }

    @Override
    public void setFontSize(int font) {
        // Font code 1 selects the pips size and any other value the default size, both set in
        // init.
        textPaint.setTextSize(font == 1 ? pipsFontSize : defFontSize);
    }

    /**
     * Each setClip saves the canvas state and must be paired with unsetClip, which restores it.
     */
    public void setClip(int x0, int y0, int x1, int y1) {
        canvas.save();
        canvas.clipRect(x0, y0, x1, y1);
    }

    public void unsetClip() {
        canvas.restore();
    }

    public void drawOval(int x0, int y0, int x1, int y1, int width) {
        linePaint.setStrokeWidth((float) width);
        linePaint.setColor(color);
        int minx = x0;
        int maxx = x1;
        if (x1 <= x0) {
            minx = x1;
            maxx = x0;
        }
        int maxy = y1;
        int miny = y0;
        if (y1 <= y0) {
            maxy = y0;
            miny = y1;
        }
        rectF.set(minx, maxy, maxx, miny);
        canvas.drawOval(rectF, linePaint);
        linePaint.setStrokeWidth(1f);
    }

    @Override
    public void setColor(int rgb) {
        // A color whose alpha byte is zero is taken as plain RGB and made opaque, e.g. 0x00FF0000
        // becomes 0xFFFF0000, so a fully transparent color cannot be set.
        if ((rgb & 0xff000000) == 0) rgb |= 0xff000000;
        color = rgb;
    }

    @Override
    public void setGradient(int rgb1, int rgb2) {
        gradColor1 = rgb1;
        gradColor2 = rgb2;
    }

    public void setAntiAliasAndroid(boolean value) {
        linePaint.setAntiAlias(value);
    }

    public void drawDashedLine(int x0, int y0, int x1, int y1, int width) {
        // Puts its own 10-on, 20-off dash pattern on the line paint and clears it afterwards,
        // unlike the fixed 2-2 paint of the four-argument drawDashedLine.
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        drawLine(x0, y0, x1, y1, width);
        linePaint.setPathEffect(null);
    }

    public void drawHorizontalLine(int x0, int y0, int width) {
        linePaint.setStrokeWidth((float) width);
        // Runs from one canvas width left of x0 to one width right of it, so it spans the whole
        // width for any x0 inside the canvas.
        drawLine(x0 - this.width, y0, x0 + this.width, y0);
        linePaint.setStrokeWidth(1f);
    }

    public void drawVerticalLine(int x0, int width) {
        linePaint.setStrokeWidth((float) width);
        // Runs from minus to plus the canvas height, covering the full height under any vertical
        // translation of up to one height.
        drawLine(x0, -this.height, x0, this.height);
        linePaint.setStrokeWidth(1f);
    }

    @Override
    public void drawDashedLine(int x0, int y0, int x1, int y1) {
        dashedLinePaint.setColor(this.color);
        canvas.drawLine(((float) x0) + 0.5f, ((float) y0) + 0.5f, ((float) x1) + 0.5f, ((float) y1) + 0.5f, this.dashedLinePaint);
    }

    public void drawBitmap(Bitmap b, Rect dest) {
        // Scales the whole bitmap into dest using the line paint.
        canvas.drawBitmap(b, null, dest, linePaint);
    }

    @Override
    public void setFontSizeAndroid(int size) {
        textPaint.setTextSize(size);
    }

    @Override
    public void setFontStyleAndroid(boolean bold) {
        textPaint.setFakeBoldText(bold);
    }

    @Override
    public void setFontStyleWithTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    @Override
    public Canvas getCanvas() {
        return this.canvas;
    }
}
