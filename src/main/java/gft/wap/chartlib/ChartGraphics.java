/*
 * Declares the drawing surface that chart code paints through, on top of an Android Canvas. It
 * covers a drawing session, surface size, text measuring, font choice, shape and text drawing,
 * gradients, translation, color setting and layer handling. FONT_DEFAULT and FONT_PIPS are the
 * values meant for selectFont.
 */
package gft.wap.chartlib;

import android.graphics.Canvas;

public interface ChartGraphics {
    public static final int FONT_DEFAULT = 0;
    public static final int FONT_PIPS = 1;

    public void startDraw();

    public void endDraw();

    public Canvas getCanvas();

    public int getHeight();

    public int getWidth();

    public int getStringWidth(String string);

    public int getStringAscent(String string);

    public int getStringHeight(String string);

    public void selectFont(int fontType);

    public void drawRect(int x, int y,
                             int width, int height);

    public void drawLine(int x1, int y1, int x2, int y2);

    public void drawDashedLine(int x1, int y1, int x2, int y2);

    public void drawLine(int x1, int y1, int x2, int y2, int width);

    public void drawString(int x, int y, String text);

    public void fillRect(int x, int y, int width, int height);

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

    public void fillGradientRect(int x, int y, int width, int height);

    public void fillRoundedRect(int x, int y, int width, int height);

    public void drawCircle(int x, int y, int width);

    public void drawRoundedRect(int x, int y, int width, int height, int radius);

    public void setGradient(int colorStart, int colorEnd);

    public void translate(int translateX, int translateY);

    public void setFontSize(int fontSize);

    public void setColor(int color);

    /**
     * openLayer takes an int of flags while mergeLayer takes a byte, and both declare
     * IllegalStateException as an unchecked exception that implementations may throw.
     */
    public void openLayer(int flags) throws IllegalStateException;

    public void mergeLayer(byte flag) throws IllegalStateException;

}
