/*
 * Draws a horizontal bar: a background drawable across the full width, then a three-stop
 * left-to-right gradient cut at the progress fraction of the width, with thin lines along its top
 * and bottom rows. init loads the background and derives the view's minimum height and corner
 * radius from it. setProgress stores the fraction and schedules a redraw, and onDraw applies it.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evveto.forextrader.R;

public class RainbowView extends View {

	private Drawable background;
	private GradientDrawable gradient;
	private GradientDrawable upperLine;
	private GradientDrawable lowerLine;
	private Rect drawingRect;
	/**
	 * Fraction of the width to fill, expected between 0 and 1; at 0, only the background shows.
	 */
	private double progress = 0;
	/**
	 * Half the background's minimum height, rounded up: 7 px gives 4. It rounds the gradient's
	 * corners and insets the edge lines.
	 */
	private int cornersRadius = 1;

	public RainbowView(Context context) {
		super(context);
		init(context);
	}

	public RainbowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setProgress(double progress) {
		this.progress = progress;
		// postInvalidate may be called from any thread, unlike invalidate.
		postInvalidate();
	}

	protected void init(Context context) {
		background = context.getResources().getDrawable(
				R.drawable.margin_rainbow_background);
		background.setDither(true);
		int minH = background.getMinimumHeight();
		this.setMinimumHeight(minH);
		cornersRadius = (int) Math.ceil(0.5 * minH);

		gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] {
						Color.rgb(148, 48, 51),
						Color.rgb(255, 202, 0),
						Color.rgb(72, 152, 70) });
		gradient.setCornerRadius(cornersRadius);
		gradient.setDither(true);

		upperLine = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] {
						Color.rgb(101, 33, 35),
						Color.rgb(174, 138, 0),
						Color.rgb(49, 100, 46) });
		upperLine.setDither(true);

		lowerLine = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] {
						Color.rgb(135, 45, 47),
						Color.rgb(232, 184, 0),
						Color.rgb(66, 134, 61) });
		lowerLine.setDither(true);

		drawingRect = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int mRight = getRight();
		final int mLeft = getLeft();
		final int mBottom = getBottom();
		final int mTop = getTop();
		
		// The bounds start at 0 and take the view's size, not its position inside its parent.
		drawingRect.set(0, 0, mRight - mLeft, mBottom - mTop);

		// draw background
		background.setBounds(drawingRect);
		background.draw(canvas);

		// With a 200 px wide view and progress 0.25, requiredWidth is 50, so only x from 0 to 50
		// gets painted below.
		int requiredWidth = (int)((float)(drawingRect.right - drawingRect.left) * progress);
		Rect clipRect = new Rect(drawingRect.left, drawingRect.top, drawingRect.left + requiredWidth, drawingRect.bottom);
		// The clip stays in force for the rest of this draw, so the gradient and both lines are
		// all cut at the same x.
		canvas.clipRect(clipRect);

		// draw rainbow gradient
		gradient.setBounds(drawingRect);
		gradient.draw(canvas);
		
		// draw upper and lower background line
		int lineLeft = drawingRect.left + cornersRadius;
		int lineRight = drawingRect.right - cornersRadius;
		
		// A one-pixel line on the top row; the lower line takes the bottom row.
		upperLine.setBounds(new Rect(lineLeft, 0, lineRight, 1));
		upperLine.draw(canvas);
		
		lowerLine.setBounds(new Rect(lineLeft,
				drawingRect.bottom - 1,
				lineRight,
				drawingRect.bottom));
		lowerLine.draw(canvas);
	}

}
