package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text to fit its room: the largest size between the minimum and the
 * maximum (both in pixels) at which the text fits the width without breaking a word, within the
 * view's line limit and height. The maximum is the view's own text size until set. Text that does
 * not fit even at the minimum is shown at the minimum.
 */
public class AutoResizeTextView extends TextView
{
	private float _minTextSize;
	private float _maxTextSize;
	private final TextPaint _testPaint = new TextPaint();

	public AutoResizeTextView(Context context)
	{
		super(context);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		_maxTextSize = getTextSize();
		_minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
	}

	public void setMinTextSize(float size)
	{
		_minTextSize = size;
		requestLayout();
	}

	public void setMaxTextSize(float size)
	{
		_maxTextSize = size;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
		{
			int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0
					: MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
			float size = fittingTextSize(width, height);
			if (size != getTextSize())
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	/**
	 * Searches the sizes between min and max, to half a pixel, for the largest that fits.
	 */
	private float fittingTextSize(int width, int height)
	{
		float max = Math.max(_minTextSize, _maxTextSize);
		if (width <= 0 || getText().length() == 0 || fits(max, width, height))
			return max;
		float low = _minTextSize, high = max;
		while (high - low > 0.5f)
		{
			float mid = (low + high) / 2;
			if (fits(mid, width, height))
				low = mid;
			else
				high = mid;
		}
		return low;
	}

	private boolean fits(float size, int width, int height)
	{
		CharSequence text = getTransformationMethod() != null ? getTransformationMethod().getTransformation(getText(), this) : getText();
		_testPaint.set(getPaint());
		_testPaint.setTextSize(size);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), _testPaint, width)
				.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
				.setIncludePad(getIncludeFontPadding())
				.build();
		int lines = layout.getLineCount();
		if (getMaxLines() > 0 && lines > getMaxLines())
			return false;
		if (height > 0 && layout.getHeight() > height)
			return false;
		// A line that ends inside a word means the word was wider than the view.
		for (int i = 0; i < lines - 1; i++)
		{
			int end = layout.getLineEnd(i);
			if (end > 0 && end < text.length() && Character.isLetterOrDigit(text.charAt(end - 1)) && Character.isLetterOrDigit(text.charAt(end)))
				return false;
		}
		return true;
	}
}
