package com.evveto.forextrader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here: the Application comes from the manifest, the
 * launcher activity starts, and every activity the app starts in turn is brought up, as a device
 * would, until the Trade screen or until nothing moves any more. Each screen (and each dialog it
 * shows) is saved as a PNG under target/screens; the paths are printed.
 *
 * Start: mvn -pl app -am test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	/** How long the app may stay on one screen without starting another. */
	private static final long IDLE_LIMIT_MS = 30000;
	private static final String LAST_SCREEN = "TradeActivity";
	/** Steps of 100 ms a new screen gets to fill in before it is saved. */
	private static final int SETTLE_STEPS = 30;

	private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
	private final List<Dialog> shownDialogs = new ArrayList<Dialog>();
	private int shots;

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("app: " + app.getClass().getName() + ", launcher: " + intent.getComponent().getClassName());
		Activity current = null;
		while (intent != null) {
			current = bringUp(intent);
			intent = follow(current);
		}
		System.out.println("stopped on " + current.getClass().getSimpleName() + "; " + shots + " screenshots in " + dir.getAbsolutePath());
	}

	/** Creates, starts and resumes the activity the intent names, and saves its screen. */
	private Activity bringUp(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		// lets the screen fill in (its requests answer on other threads) unless it moves on at once
		for (int i = 0; i < SETTLE_STEPS && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			step();
		}
		Activity activity = controller.get();
		save(activity.getWindow().getDecorView().getRootView(), type.getSimpleName());
		return activity;
	}

	/**
	 * Lets the app run on the screen until it starts another activity, doing what a user does
	 * where a screen waits for one (a touch on the splash, Accept on the terms). Returns the next
	 * intent, or null at the Trade screen or when nothing happens.
	 */
	private Intent follow(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		if (name.equals(LAST_SCREEN)) {
			return null;
		}
		long deadline = System.currentTimeMillis() + IDLE_LIMIT_MS;
		boolean acted = false;
		while (System.currentTimeMillis() < deadline) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println(name + " starts " + next.getComponent().getShortClassName());
				return next;
			}
			saveNewDialogs(name);
			if (!acted) {
				acted = act(activity);
			}
			step();
		}
		System.out.println(name + " started no other screen within " + IDLE_LIMIT_MS / 1000
				+ " s: the app waits here (the broker's services answer at the serverUrl of assets/application.properties)");
		return null;
	}

	/** The user's part on the screens that wait for one. */
	private boolean act(Activity activity) {
		String name = activity.getClass().getSimpleName();
		if (name.equals("SplashActivity")) {
			// a touch ends the splash's wait
			MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
			activity.onTouchEvent(touch);
			touch.recycle();
			return true;
		}
		View accept = activity.findViewById(R.id.btnAccept);
		if (accept != null && accept.isShown()) {
			System.out.println(name + ": Accept on the terms");
			accept.performClick();
			return true;
		}
		return false;
	}

	private void saveNewDialogs(String screen) throws IOException {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && !shownDialogs.contains(dialog)) {
				shownDialogs.add(dialog);
				View root = dialog.getWindow().getDecorView();
				save(root, screen + "-dialog");
				System.out.println("  dialog: " + texts(root));
			}
		}
	}

	/** The texts a view tree shows, for the log. */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** 100 ms of real time for the app's threads, the same on the main looper's clock. */
	private void step() throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Draws the view tree as laid out and writes it as NN-name.png. */
	private void save(View root, String name) throws IOException {
		int width = root.getWidth(), height = root.getHeight();
		if (width == 0 || height == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			width = root.getWidth();
			height = root.getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
