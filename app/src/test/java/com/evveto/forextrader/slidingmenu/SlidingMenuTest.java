/*
 * Builds a SlidingActivity with a button as the menu behind and a FrameLayout as the content
 * above, leaves OFFSET pixels of content showing when the menu is open, and records page and
 * scroll-state callbacks in events. setUp sets the content view twice so a test can check that the
 * second view replaces the first. Tests toggle or swipe the menu, then give the main looper a
 * second so the smooth scroll finishes. They then compare the content's left edge, read from its
 * parent's scroll, with width minus OFFSET.
 */
package com.evveto.forextrader.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	/**
	 * Pixels of content left visible while the menu is open; the open position is width − OFFSET.
	 */
	private static final int OFFSET = 60;

	private SlidingActivity activity;
	private SlidingMenu menu;
	private Button menuButton;
	private View content;
	private int width;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		ActivityController<SlidingActivity> controller = Robolectric.buildActivity(SlidingActivity.class).create();
		activity = controller.get();
		menu = activity.getSlidingMenu();
		menuButton = new Button(activity);
		menuButton.setId(101);
		// -1 is MATCH_PARENT in both directions, so the button fills the width the offset leaves
		// it.
		activity.setBehindContentView(menuButton, new ViewGroup.LayoutParams(-1, -1));
		activity.setContentView(new View(activity));
		content = new FrameLayout(activity);
		content.setId(102);
		activity.setContentView(content);
		menu.setBehindOffset(OFFSET);
		activity.setOnPageChangeListenerForViewAbove(new CustomViewAbove.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageSelected(int position) { events.add("page " + position); }
			public void onPageScrollStateChanged(int state) { events.add("state " + state); }
		});
		// Resuming and showing the activity lays out the views; getWidth returns the real width
		// only after the idle below.
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		width = menu.getWidth();
	}

	private int contentLeft() {
		// The parent's scrollX is negative while the menu is open, so negating it gives the
		// content's left edge.
		return -((View) content.getParent()).getScrollX();
	}

	private void settle() {
		// One second of looper time lets a smooth scroll run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void togglesTheMenuOpenAndShutSmoothly() {
		assertSame(menuButton, activity.findViewById(101));
		assertSame(content, activity.findViewById(102));
		// The second setContentView replaced the first view, leaving one child.
		assertEquals(1, ((ViewGroup) content.getParent()).getChildCount());

		activity.toggle();
		assertTrue(menu.isBehindShowing());
		// toggle starts a smooth scroll: the menu already counts as showing, but the content has
		// not moved yet.
		assertEquals(0, contentLeft());
		settle();
		assertEquals(width - OFFSET, contentLeft());
		// The menu is as wide as the space the offset leaves; for a width of 480 both values are
		// 420.
		assertEquals(width - OFFSET, menuButton.getWidth());

		menu.showAboveSmooth();
		assertFalse(menu.isBehindShowing());
		settle();
		assertEquals(0, contentLeft());
		// Each smooth move reports state 2, the new page and then state 0; page 0 is the menu side
		// and page 1 the content.
		assertEquals("[state 2, page 0, state 0, state 2, page 1, state 0]", events.toString());
	}

	private void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// A quarter-way move and then the full move give the drag a velocity; the up at 60 ms ends
		// the gesture.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (3 * fromX + toX) / 4, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
		settle();
	}

	@Test
	public void swipesFollowTheTouchModeAndTapsGoWhereTheyLand() {
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { events.add("menu click"); }
		});
		menu.setTouchModeAbove(3);
		swipe(100, 300);
		assertFalse(menu.isBehindShowing());
		// In margin mode only a drag starting near the left edge opens the menu: one from x=100
		// does nothing, one from x=10 opens it.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		swipe(100, 300);
		assertFalse(menu.isBehindShowing());
		swipe(10, 250);
		assertTrue(menu.isBehindShowing());
		assertEquals(width - OFFSET, contentLeft());

		// With the menu open, x=50 falls on the menu button, so the tap clicks it and the menu
		// stays open.
		swipe(50, 50);
		assertTrue(events.contains("menu click"));
		assertTrue(menu.isBehindShowing());
		// width − 20 falls on the strip of content left visible, and a tap there closes the menu.
		swipe(width - 20, width - 20);
		assertFalse(menu.isBehindShowing());
		assertEquals(0, contentLeft());

		// In fullscreen mode a drag from x=100, which failed in margin mode, opens the menu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		swipe(100, 300);
		assertTrue(menu.isBehindShowing());
		// While the menu is showing, back is consumed and closes it.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(menu.isBehindShowing());
	}
}
