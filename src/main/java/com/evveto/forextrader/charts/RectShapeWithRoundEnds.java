/*
 * Draws a pill shape: a rectangle whose left and right ends are half circles with a diameter equal
 * to the shape's height.
 */
package com.evveto.forextrader.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RectShape;

public class RectShapeWithRoundEnds extends RectShape {
	@Override
	public void draw(Canvas canvas, Paint paint) {
		
		RectF rectF = rect();
		Path path = new Path();
		// Example for 100 x 20: the end squares span 0 to 20 and 80 to 100, the straight edges run
		// from x 10 to x 90, and each arc sweeps 180 degrees.
		RectF r1 = new RectF(0, 0, rectF.height(), rectF.height());
		RectF r2 = new RectF(rectF.width()-rectF.height(), 0, rectF.width(), rectF.height());

		path.moveTo(r1.centerX(), r1.top);
		path.lineTo(r2.centerX(), 0);
		path.arcTo(r2, -90, 180);

		path.lineTo(r1.centerX(), r1.bottom);
		path.arcTo(r1, 90, 180);
		
		canvas.drawPath(path, paint);
	}
}
