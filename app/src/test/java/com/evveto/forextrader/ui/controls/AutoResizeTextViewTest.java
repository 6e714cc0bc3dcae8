/*
 * Checks, under Robolectric with native graphics, that AutoResizeTextView picks the largest whole
 * text size within its limits at which the text fits the width. fitted builds a view with sizes
 * from 10 to 40 and measures it at an exact width with unbounded height, and the tests read the
 * size right after. textWidth measures a string at a given size with a copy of the view's paint,
 * so each test can check that the chosen size fits and one point more does not.
 */
package com.evveto.forextrader.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextPaint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

	private static AutoResizeTextView fitted(String text, int maxLines, int width) {
		AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication());
		view.setMaxLines(maxLines);
		view.setMinTextSize(10);
		view.setMaxTextSize(40);
		view.setText(text);
		// The height is UNSPECIFIED, so only the width limits the fit.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view;
	}

	private static float textWidth(AutoResizeTextView view, String text, float size) {
		// The paint is copied, so setting a size here leaves the view's own paint unchanged.
		TextPaint paint = new TextPaint(view.getPaint());
		paint.setTextSize(size);
		return paint.measureText(text);
	}

	@Test
	public void shrinksTheTextToTheLargestSizeThatFits() {
		String text = "EUR/USD 1.08765";
		AutoResizeTextView view = fitted(text, 1, 200);
		float size = view.getTextSize();
		// The room for text is the exact width less the total padding on both sides.
		int room = 200 - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
		assertTrue(size < 40);
		assertTrue(textWidth(view, text, size) <= room);
		// One point more overflowing shows that the chosen size is the largest that fits, in steps
		// of one.
		assertTrue(textWidth(view, text, size + 1) > room);
	}

	@Test
	public void staysBetweenTheLimitsAndBreaksNoWord() {
		assertEquals(40, fitted("EUR", 1, 200).getTextSize(), 0);
		// A short word stays at the maximum of 40, and text too long for 100 pixels at any size
		// stops at the minimum of 10.
		assertEquals(10, fitted("EUR/USD 1.08765 EUR/USD 1.08765 EUR/USD 1.08765", 1, 100).getTextSize(), 0);

		// Lines may wrap, but the longer word alone must fit the width.
		AutoResizeTextView view = fitted("Open Positions", 3, 120);
		float size = view.getTextSize();
		int room = 120 - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
		// Two lines, one for each word, with the size bound by the wider word.
		assertEquals(2, view.getLayout().getLineCount());
		assertTrue(textWidth(view, "Positions", size) <= room);
		assertTrue(textWidth(view, "Positions", size + 1) > room);
	}
}
