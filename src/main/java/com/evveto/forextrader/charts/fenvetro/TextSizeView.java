/*
 * A TextView that previews a chosen font size by showing the formatted size label at that size,
 * driven by a numeric control through Valueable.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evveto.forextrader.R;

public class TextSizeView extends TextView implements Valueable {

	public TextSizeView(final Context context) {
		super(context);
	}

	public TextSizeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TextSizeView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setValue(final int value) {
		// setTextSize with one argument reads the value as scaled pixels; requestLayout lets the
		// view resize to the new text height.
		setTextSize(value);
		setText(getResources().getString(R.string.drawing_text_size_points, value));
		requestLayout();
	}

}
