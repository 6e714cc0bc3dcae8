package com.evveto.forextrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.ui.activity.AccountScreenActivity;
import com.evveto.forextrader.ui.activity.AnonymousLoginActivity;
import com.evveto.forextrader.ui.activity.BaseNavigationActivity;
import com.evveto.forextrader.ui.activity.LoginActivity;
import com.evveto.forextrader.ui.activity.TradeActivity;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.broker.BrokerServer;

/**
 * Drives the app's screens under Robolectric against a broker stand-in started for the test, as a
 * device joins them: each activity the app starts is created from the app's own intent, the one
 * below is paused and stopped, CLEAR_TOP brings an open one back with onNewIntent, a finished one
 * is destroyed and its result handed to its caller, and the running task is reported as it
 * stands. Requests run for real on the app's threads; waitUntil lets them answer.
 *
 * A JUnit rule: @Rule public final BrokerFlow flow = new BrokerFlow(); gives each test a fresh app
 * state, the broker on a free port and the app pointed at it, and stops them after the test.
 */
public class BrokerFlow extends ExternalResource {

	private static final long TIMEOUT_MS = 30000;

	public BrokerServer broker;
	public final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> _stack = new ArrayList<Screen>();
	/** The latest activity brought up. */
	private Activity _last;

	/** An activity on the stack, with who started it for which request code (-1: no result). */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode;
		boolean stopped;
	}

	@Override
	protected void before() throws IOException {
		// the app's data as in a new process (the test runner keeps static state between tests)
		ReflectionHelpers.setStaticField(MetaData.class, "gMetadata", null);
		ReflectionHelpers.setStaticField(MetaData.class, "gBackupMetadata", null);
		broker = new BrokerServer(0);
		ClientServerConstants.setServerUrl("http://127.0.0.1:" + broker.getPort());
	}

	/** Pauses the screen on top (its updates stop) and stops the broker. */
	@Override
	protected void after() {
		try {
			if (!_stack.isEmpty()) {
				_stack.get(_stack.size() - 1).controller.pause();
			}
		} finally {
			broker.stop();
			synchronized (BaseRequest.failedRequest) {
				BaseRequest.failedRequest.clear();
			}
		}
	}

	/** The launcher's start: the splash (a touch), the terms (Accept) and the guest login, to the Trade screen with its rates. */
	public TradeActivity startApp() {
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		splash.dispatchTouchEvent(touch);
		Activity guest = next(AnonymousLoginActivity.class);
		click(guest.findViewById(R.id.btnAccept));
		TradeActivity trade = next(TradeActivity.class);
		final ListView rates = (ListView) trade.findViewById(R.id.table);
		waitUntil("rates listed", () -> rates.getChildCount() > 0 && texts(rates).matches(".*\\d\\.\\d.*"));
		return trade;
	}

	/** The login screen, from the lock of the top screen's title bar. */
	public LoginActivity openLogin() {
		click(top().findViewById(R.id.lockButton));
		return next(LoginActivity.class);
	}

	/** Types the user name and password into the login screen and taps Login. */
	public void typeLogin(LoginActivity login, String user, String password) {
		TableView table = (TableView) login.findViewById(R.id.table);
		((CustomCell) table.getTableViewCell("cell_0_0")).editText.setText(user);
		((CustomCell) table.getTableViewCell("cell_0_1")).editText.setText(password);
		click(login.findViewById(R.id.btnLogin));
	}

	/** startApp, then a practice login from the login screen, to the account screen. */
	public AccountScreenActivity login(String user, String password) {
		startApp();
		typeLogin(openLogin(), user, password);
		return next(AccountScreenActivity.class);
	}

	/** The screen on top. */
	public Activity top() {
		settle();
		assertTrue("no screen", !_stack.isEmpty());
		return _stack.get(_stack.size() - 1).controller.get();
	}

	/** Waits for the app to start an activity, brings it up as the stack does and returns it. */
	public <T extends Activity> T next(Class<T> type) {
		final Intent[] next = new Intent[1];
		waitUntil("start of " + type.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// the same start, as recorded with its request code
		ShadowActivity.IntentForResult started = shadowOf(_last).getNextStartedActivityForResult();
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return type.cast(bringUp(next[0], started.requestCode));
	}

	/** Brings up the activity the intent names, as if the screen on top had started it. */
	public Activity start(Intent intent) {
		return bringUp(intent, -1);
	}

	private Activity bringUp(Intent intent, int requestCode) {
		settle();
		Screen below = _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < _stack.size(); i++) {
				Screen open = _stack.get(i);
				if (open.controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
					for (int j = _stack.size() - 1; j > i; j--) {
						_stack.get(j).controller.get().finish();
					}
					if (open == below) {
						open.controller.pause().newIntent(intent).resume();
					} else {
						// comes back on top in settle, as the screens above it go
						open.controller.newIntent(intent);
						settle();
					}
					return open.controller.get();
				}
			}
		}
		if (below != null) {
			below.controller.pause();
			below.stopped = true;
		}
		Screen screen = new Screen();
		screen.caller = below == null ? null : below.controller.get();
		screen.requestCode = requestCode;
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen.controller = Robolectric.buildActivity(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		_stack.add(screen);
		reportTask();
		_last = screen.controller.setup().get();
		if (below != null) {
			below.controller.stop();
		}
		return screen.controller.get();
	}

	/** Turns the device (qualifiers such as "+land") and hands the change to the screen on top; returns it. */
	public Activity rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		ActivityController<? extends Activity> controller = _stack.get(_stack.size() - 1).controller;
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Destroys the finished screens; the one that comes back on top gets its result and resumes. */
	private void settle() {
		Screen top = _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
		for (int i = _stack.size() - 1; i >= 0; i--) {
			Screen screen = _stack.get(i);
			if (screen.controller.get().isFinishing()) {
				if (!screen.stopped) {
					screen.controller.pause().stop();
				}
				screen.controller.destroy();
				_stack.remove(i);
				reportTask();
			}
		}
		if (top != null && !_stack.contains(top) && !_stack.isEmpty()) {
			Screen back = _stack.get(_stack.size() - 1);
			if (top.caller == back.controller.get() && top.requestCode >= 0) {
				ShadowActivity finished = shadowOf(top.controller.get());
				shadowOf(back.controller.get()).callOnActivityResult(top.requestCode, finished.getResultCode(), finished.getResultIntent());
			}
			back.controller.restart().resume();
			back.stopped = false;
		}
	}

	/** The running task as a device reports it: the stack's bottom, top and size. */
	private void reportTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		if (!_stack.isEmpty()) {
			task.baseActivity = _stack.get(0).controller.getIntent().getComponent();
			task.topActivity = _stack.get(_stack.size() - 1).controller.getIntent().getComponent();
		}
		task.numRunning = _stack.size();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Lets the app run (the main looper idles, the request threads get real time, finished screens
	 * go) until the condition holds; fails after 30 s.
	 */
	public void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("waited 30 s for: " + what + "; on screen: " + (_stack.isEmpty() ? "none" : texts(top().getWindow().getDecorView())));
			}
			step(50);
		}
	}

	/** ms of real time for the app's threads, the same on the main looper's clock. */
	public void step(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** Draws the view tree as a frame of the screen does (Robolectric lays screens out but draws no frames). */
	public void draw(View view) {
		Bitmap frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view, which must be on screen; waits while it is disabled. */
	public void click(final View view) {
		assertNotNull("no view to tap", view);
		assertTrue("not shown: " + view, view.isShown());
		waitUntil("enabled: " + view, view::isEnabled);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's row as a finger does. */
	public void clickItem(ListView list, int position) {
		waitUntil("row " + position, () -> list.getChildCount() > position);
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's row on screen that shows text. */
	public View row(final ListView list, String text) {
		final View[] found = new View[1];
		waitUntil("a row " + text, () -> {
			for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
				found[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the list's first row that shows text (scrolled to, as a finger would). */
	public void clickItem(final ListView list, final String text) {
		final int[] found = { -1 };
		waitUntil("a row " + text, () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && found[0] < 0; i++) {
				found[0] = texts(list.getAdapter().getView(i, null, list)).toLowerCase().contains(text.toLowerCase()) ? i : -1;
			}
			return found[0] >= 0;
		});
		list.performItemClick(list.getAdapter().getView(found[0], null, list), found[0], list.getAdapter().getItemId(found[0]));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the side menu of the top screen (its title bar's slide button) and taps the entry. */
	public void menu(String entry) {
		final BaseNavigationActivity screen = (BaseNavigationActivity) top();
		click(screen.findViewById(R.id.slideButton));
		waitUntil("the side menu open", () -> screen.getSlidingMenu().isBehindShowing());
		clickItem((ListView) screen.findViewById(R.id.sidebar_list), entry);
	}

	/** Waits for a shown dialog whose texts contain text, and returns it. */
	public Dialog dialog(final String text) {
		final Dialog[] found = new Dialog[1];
		waitUntil("a dialog with " + text, () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the shown view (a button, a row) whose text is text, under root. */
	public void clickText(View root, String text) {
		View view = findText(root, text);
		assertNotNull("no \"" + text + "\" in " + texts(root), view);
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		click(target);
	}

	/** The visible text view under root whose text is text (ignoring case), or null. */
	public static View findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().trim().equalsIgnoreCase(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the view shows whole, cut by neither a parent nor the window's edge, and a text view its whole text on one line. */
	public static boolean whole(View view) {
		Rect shown = new Rect();
		boolean whole = view.isShown() && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			whole &= text.getPaint().measureText(text.getText().toString()) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
		}
		return whole;
	}

	/** The texts a view tree shows (its visible text views), in order, each followed by '|'. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Presses the Back key on the screen on top, as a device sends it (down, then up). */
	public void back() {
		Activity screen = top();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
