/*
 * Horizontal black line whose thickness is the int set through Valueable.setValue, drawn across
 * the full width at half the view's height.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * This is simple view that shows up solid line
 */
public class SolidLineView extends View implements Valueable {

    //========== Instance variables =========================================//

    private int value;


    //========== Constructors ===============================================//

    public SolidLineView(Context context) {
        super(context);
    }

    public SolidLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolidLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //========== Valueable implementation ===================================//

    @Override
    public void setValue(int value) {
        this.value = value;
        // A new value changes the stroke width, so layout is requested and invalidate makes onDraw
        // run again with it.
        requestLayout();
        invalidate();
    }


    //========== View implementation ========================================//

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        // A value of 0 gives Android's hairline stroke, one pixel wide.
        p.setStrokeWidth(value);
        int y = getHeight() / 2;
        canvas.drawLine(0, y, getWidth(), y, p);
    }

}
