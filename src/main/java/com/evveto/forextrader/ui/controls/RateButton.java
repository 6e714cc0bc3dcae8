/*
 * A custom ViewGroup showing a title on top with an arrow image and a RateLabel side by side
 * beneath it. init creates the three children, onMeasure sizes the group from their natural sizes,
 * and onLayout centres the title and the arrow-plus-rate row as a block. resetState swaps the
 * arrow and feeds the rate label, while setText changes the title; both remeasure and request
 * layout so the size follows the new content.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.theme.ThemeUpdateContainer;

/**
 * Specialized button for displaying rate visualization.
 */

public class RateButton extends ViewGroup implements ThemeUpdateContainer {

	private TextView _lblTitle;
	private RateLabel _lblRate;
	private ImageView _ivArrow;
	
	public RateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RateButton(Context context) {
		super(context);
		init(context);
	}
	
	protected void init(Context context) {
		// Top and bottom padding are forced to 0, and the side padding is kept.
		setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
		
		_lblTitle = new TextView(context);
		_lblTitle.setIncludeFontPadding(false);
		_lblTitle.setTextAppearance(context, R.style.MarketSummaryButtonLabel);
		this.addView(_lblTitle);
		
		_ivArrow = new ImageView(context);
		// The arrow is a fixed 15 dp square with 3 dp side margins; onMeasure and onLayout read
		// these layout params directly instead of measuring the image.
		MarginLayoutParams lp = new MarginLayoutParams(
				Utils.dpToPxI(context, 15),
				Utils.dpToPxI(context, 15));
		lp.setMargins(Utils.dpToPxI(context, 3), 0, Utils.dpToPxI(context, 3), 0);
		_ivArrow.setLayoutParams(lp);
		this.addView(_ivArrow);
		
		_lblRate = new RateLabel(context, RateLabel.RateLabelTypes.eRateLabelTypeMarket, false);
		this.addView(_lblRate);
		
		updateThemeElements();
	}
	
	public void setText(String text) {
		_lblTitle.setText(text);
		_lblTitle.measure(0, 0);
		requestLayout();
	}
	
	public void resetState(String pair, double rate, boolean isHigher) {
		// isHigher selects the up arrow, otherwise the down arrow; both are looked up by name
		// through TargetResourceGetter.
		_ivArrow.setImageDrawable(isHigher ? TargetResourceGetter.getDrawable("up_green_rate_arrow", ForexTraderApplication.context) : TargetResourceGetter.getDrawable("down_red_rate_arrow", ForexTraderApplication.context));
		_lblRate.setPair(pair);
		_lblRate.setValue1(rate);
		_lblRate.resetState();
		_lblRate.measure(0, 0);
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		
		MarginLayoutParams ivArrowLayoutParams = (MarginLayoutParams)_ivArrow.getLayoutParams();
		
		int wArrowWithMargins = ivArrowLayoutParams.width + ivArrowLayoutParams.leftMargin + ivArrowLayoutParams.rightMargin;
		int hArrowWithMargins = ivArrowLayoutParams.height + ivArrowLayoutParams.topMargin + ivArrowLayoutParams.bottomMargin;
		
		int wArrowAndRate = wArrowWithMargins + _lblRate.getMeasuredWidth();
		int hArrowAndRate = Math.max(hArrowWithMargins, _lblRate.getMeasuredHeight());
		
		// The title and row are stacked and centred vertically as one block. For example, with h
		// 60, title 20 and row 24, yLblTitle is round(0.5 × 16) = 8, so the row starts at 28.
		int yLblTitle = (int)Math.round(0.5 * (h - _lblTitle.getMeasuredHeight() - hArrowAndRate));
		int xLblTitle = (int)Math.round(0.5 * (w - _lblTitle.getMeasuredWidth()));
		
		int yArrowAndRate = yLblTitle + _lblTitle.getMeasuredHeight();
		// The row is centred horizontally on its own, independent of the title's width.
		int xArrowAndRate = (int)Math.round(0.5 * (w - wArrowAndRate));
		
		_lblTitle.layout(xLblTitle, yLblTitle, xLblTitle + _lblTitle.getMeasuredWidth(), yLblTitle + _lblTitle.getMeasuredHeight());
		
		// Centres the arrow within the row. With a row height of 24, a 15 px arrow and zero
		// vertical margins, the offset is round(4.5) = 5, so yArrow is 28 + 5 = 33.
		int yArrow = (int)(yArrowAndRate + ivArrowLayoutParams.topMargin + Math.round(0.5 * (hArrowAndRate - ivArrowLayoutParams.height - ivArrowLayoutParams.topMargin - ivArrowLayoutParams.bottomMargin)));
		int xArrow = xArrowAndRate + ivArrowLayoutParams.leftMargin;
		_ivArrow.layout(xArrow, yArrow, xArrow + ivArrowLayoutParams.width, yArrow + ivArrowLayoutParams.height);
		
		int xLblRate = xArrow + ivArrowLayoutParams.width + ivArrowLayoutParams.rightMargin;
		int yLblRate = (int)(yArrowAndRate + Math.round(0.5 * (hArrowAndRate - _lblRate.getMeasuredHeight())));
		_lblRate.layout(xLblRate, yLblRate, xLblRate + _lblRate.getMeasuredWidth(), yLblRate + _lblRate.getMeasuredHeight());
	}
	
	/**
	 * EXACTLY keeps the spec's size, AT_MOST takes the smaller of the spec's size and the desired
	 * size, and UNSPECIFIED takes the desired size. For example, AT_MOST 100 with a desired 120
	 * gives 100.
	 */
	private static int newSize(int measureSpec, int desiredSize) {
		int mode =  View.MeasureSpec.getMode(measureSpec);
		int size =  View.MeasureSpec.getSize(measureSpec);
		if (MeasureSpec.EXACTLY != mode) {
			if (MeasureSpec.AT_MOST == mode) {
				size = Math.min(size, desiredSize);
			} else{
				size = desiredSize;
			}
		}
		
		return size;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A spec of 0 means UNSPECIFIED with size 0, so each child reports its natural size
		// whatever the parent's limits.
		_lblRate.measure(0, 0);
		_lblTitle.measure(0, 0);
		
		MarginLayoutParams ivArrowLayoutParams = (MarginLayoutParams)_ivArrow.getLayoutParams();
		
		// The width is the larger of the title and the arrow-plus-rate row. The height stacks the
		// title on top of the taller of the arrow (with margins) and the rate label.
		int w = Math.max(_lblTitle.getMeasuredWidth(), ivArrowLayoutParams.width + ivArrowLayoutParams.leftMargin + ivArrowLayoutParams.rightMargin + _lblRate.getMeasuredWidth());
		int h = _lblTitle.getMeasuredHeight() + Math.max(ivArrowLayoutParams.height + ivArrowLayoutParams.bottomMargin + ivArrowLayoutParams.topMargin, _lblRate.getMeasuredHeight());
		
		this.setMeasuredDimension(
				newSize(widthMeasureSpec, w), 
				newSize(heightMeasureSpec, h));
	}
	
	@Override
	public void updateThemeElements() {
		// The background and rate label follow the current theme; the title keeps the text
		// appearance set in init.
		setBackgroundResource(ApplicationTheme.resThemeFilter( R.drawable.gray_button_background));
		_lblRate.updateThemeElements();
	}
}
