/*
 * Opens each activity declared in the manifest once under Robolectric and checks that it comes up
 * and shows a chosen view. The screens are reached in an order that builds the state later ones
 * need. The launcher's screen and the guest login lead to Trade. A practice login fills MetaData's
 * position blotter, whose first position supplies the pair and the rate number for the market,
 * order and stop-loss screens, and a submitted limit order supplies the order-details screen. open
 * records every class it tries in shown and each problem in failures instead of stopping, so one
 * run reports every broken screen. At the end the manifest's list of activities is compared with
 * shown.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.livechat.ChatActivity;
import com.evveto.forextrader.livechat.SendEmailActivity;
import com.evveto.forextrader.livechat.StartChatActivity;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every screen of the manifest comes up from an intent built as its caller builds it (the caller's
 * own tap, where there is one), with a practice account logged in at the broker stand-in, and
 * shows its views: no missing resource, no missing view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ScreensTest {

	/**
	 * Field initialisers run in order, so this must come before app, which reads flow.app.
	 */
	@Rule
	public final BrokerFlow flow = new BrokerFlow();
	private final Application app = flow.app;
	/**
	 * Holds every controller that open builds, even those whose setup threw, so that closeScreens
	 * can tear each of them down.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@After
	public void closeScreens() {
		// as the screens go away on a device: they stop their updates and let go of their receivers
		for (int i = screens.size() - 1; i >= 0; i--) {
			// A screen whose setup threw is still in the list, so its teardown can throw too;
			// catching the exception lets the loop close the rest.
			try {
				screens.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
	}

	@Test
	public void everyScreenOpensFromItsCallersIntent() throws Exception {
		Set<String> shown = new HashSet<String>();
		List<String> failures = new ArrayList<String>();

		// the app's way in: the launcher's screen, then the guest login, which opens the Trade screen
		Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 0, shown, failures);
		// A down touch at (10, 10) on the splash screen; the screen it starts is then taken from
		// started().
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		splash.onTouchEvent(touch);
		Activity guest = open(started(), 0, shown, failures);
		View accept = guest.findViewById(R.id.btnAccept);
		// Without an accept button the guest screen must start Trade by itself, so the next
		// started intent is taken instead of a tap's intent.
		Intent trade = accept != null ? tap(accept) : started();
		assertEquals(TradeActivity.class.getName(), trade.getComponent().getClassName());
		open(trade, R.id.table, shown, failures);
		// the running task as a device reports it when the login is done: Trade and Login
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The faked task has Trade as its base and two running activities, set before Login opens
		// so Login reads this state.
		task.baseActivity = trade.getComponent();
		task.numRunning = 2;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		Activity login = open(intent(LoginActivity.class).putExtra(Constants.extraAccountType, 0), R.id.table, shown, failures);
		// The first cell of the login table takes the user name and the second the password, as
		// the values set here show.
		TableView table = (TableView) login.findViewById(R.id.table);
		((CustomCell) table.getTableViewCell("cell_0_0")).editText.setText("demo");
		((CustomCell) table.getTableViewCell("cell_0_1")).editText.setText("demo123");
		// The tap sends the login to the broker; started() keeps polling until the account
		// screen's intent appears.
		Intent account = tap(login.findViewById(R.id.btnLogin));
		assertEquals(AccountScreenActivity.class.getName(), account.getComponent().getClassName());
		open(account, R.id.summary_expandable_view, shown, failures);

		// The first position of the demo account, filled by the login above.
		Hashtable<String, String> position = MetaData.instance().mdTradingData.mdPositionBlotter.get(0);
		String pair = position.get(ClientServerConstants.cstrMdProduct);
		// The index of the pair's rate in the rate blotter, passed to the next screens as
		// extraNameRefNumber.
		int ref = MetaData.instance().mdTradingData.getNumberOfRateInBlotter(MetaData.instance().mdTradingData.getRateByPair(pair));

		open(intent(MarketActivity.class).putExtra(Constants.extraNameRefNumber, ref), R.id.tabhost, shown, failures);
		open(intent(PositionDetailsActivity.class).putExtra(Constants.cstrPositionPair, pair).putExtra(Constants.cstrPositionChild, false),
				R.id.table, shown, failures);
		// The order type is passed as the enum's ordinal int.
		Activity create = open(intent(CreateOrderActivity.class).putExtra(Constants.order_type, MdOrder.OrderTypes.eSingleLimit.ordinal())
				.putExtra(Constants.extraNameRefNumber, ref).putExtra(Constants.extraNamePair, pair).putExtra(Constants.extraNameAsspMode, false),
				R.id.tlOrders, shown, failures);
		// an entry order as the user places it: the leg's settings as offered, then Submit
		View leg = ((ViewGroup) create.findViewById(R.id.tlOrders)).getChildAt(0);
		// Tapping the leg opens its settings dialog, and its OK keeps the values offered; each
		// step(2) lets the dialog open or close before the next click.
		leg.performClick();
		step(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
		step(2);
		create.findViewById(R.id.btnSubmitOrder).performClick();
		// Polls for up to 100 steps of 100 ms until the broker's answer puts the order into the
		// blotter.
		for (int i = 0; i < 100 && MetaData.instance().mdTradingData.mdOrderBlotter.isEmpty(); i++) {
			step(1);
		}
		// The order-details screen is opened for the first order in the blotter.
		open(intent(OrderDetailsActivity.class).putExtra(Constants.cstrOrderRefNumber,
				MetaData.instance().mdTradingData.mdOrderBlotter.get(0).orderRefNumber), R.id.table, shown, failures);
		MdDeal deal = new MdDeal();
		deal.pair = pair;
		// The position's signed contract sets the deal. For example, "-10000" gives 10000 lots and
		// the sell side, and "10000" gives 10000 lots and the buy side.
		deal.lots = Math.abs(Double.parseDouble(position.get(ClientServerConstants.cstrMdContract)));
		deal.operation = position.get(ClientServerConstants.cstrMdContract).startsWith("-")
				? Constants.BuySellOperation.eBSOperationSell : Constants.BuySellOperation.eBSOperationBuy;
		// Both the rate and the average rate take the position's average rate.
		deal.rate = deal.avarageRate = Double.parseDouble(position.get(ClientServerConstants.cstrMdAverageRate));
		open(intent(AddStopLossActivity.class).putExtra(Constants.extraNameDeal, deal), R.id.npStop, shown, failures);

		open(intent(RateAlertActivity.class), R.id.table, shown, failures);
		Activity news = open(intent(NewsActivity.class), R.id.table, shown, failures);
		ListView newsList = (ListView) news.findViewById(R.id.table);
		// Opens the first news row through the list's item click, as the list's own listener
		// receives it.
		open(tapItem(newsList, 0), R.id.tvNewDescription, shown, failures);
		Activity updates = open(intent(MarketUpdatesActivity.class), R.id.table, shown, failures);
		open(tap(((ViewGroup) updates.findViewById(R.id.table)).getChildAt(0)), R.id.tvNewDescription, shown, failures);
		Activity calendar = open(intent(EconomicCalendarActivity.class), R.id.expandableListCalendar, shown, failures);
		ExpandableListView days = (ExpandableListView) calendar.findViewById(R.id.expandableListCalendar);
		// The first day is expanded so that its events enter the flattened list; position 1 is
		// then that day's first event, with position 0 being its header.
		days.expandGroup(0);
		// Gives the list time to lay out the expanded rows before the tap.
		step(3);
		open(tapItem(days, 1), R.id.itemTable, shown, failures);

		Activity reports = open(intent(ReportsActivity.class), R.id.table, shown, failures);
		open(tap(((ViewGroup) reports.findViewById(R.id.table)).getChildAt(0)), R.id.table, shown, failures);
		Activity settings = open(intent(SettingsActivity.class), R.id.table, shown, failures);
		open(tap(settings.findViewById(R.id.btnChangePassword)), R.id.table, shown, failures);
		open(intent(PersonalInfoActivity.class), R.id.table, shown, failures);
		open(intent(AdressActivity.class), R.id.table, shown, failures);
		open(intent(ToolsActivity.class), R.id.table, shown, failures);
		open(intent(LearnActivity.class), R.id.table, shown, failures);
		Activity videos = open(intent(VideoTutorialsActivity.class), R.id.table, shown, failures);
		open(tap(((ViewGroup) videos.findViewById(R.id.table)).getChildAt(0)), R.id.VideoView, shown, failures);
		open(intent(FaqActivity.class), R.id.customWebView, shown, failures);
		open(intent(LearnToTradeActivity.class), R.id.customWebView, shown, failures);
		open(intent(ForgotPasswordActivity.class).putExtra("EXTRA_IS_LIVE_TAB", false), R.id.customWebView, shown, failures);
		open(intent(CreateFreeAccountActivity.class).putExtra(Constants.extraOpenAccountFromLogin, true), R.id.table, shown, failures);
		open(intent(CreateAccountActivity.class), R.id.webview, shown, failures);
		// The chat screen is pointed at the local broker's port, so it loads nothing from outside.
		open(intent(ChatPreviewActivity.class).putExtra("URL_EXTRA_STRING", "http://127.0.0.1:" + flow.broker.getPort() + "/chat"),
				R.id.btnStart, shown, failures);
		open(intent(StartChatActivity.class), R.id.etUserName, shown, failures);
		open(intent(ChatActivity.class), R.id.edit_text_out, shown, failures);
		open(intent(SendEmailActivity.class), R.id.btnSend, shown, failures);

		List<String> unopened = new ArrayList<String>();
		// Lists every manifest activity that open never attempted.
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (!shown.contains(info.name)) {
				unopened.add(info.name);
			}
		}
		// Failures are checked first, so a broken screen is reported before any screen that was
		// not reached.
		assertTrue("failed: " + failures, failures.isEmpty());
		assertTrue("not opened: " + unopened, unopened.isEmpty());
	}

	private Intent intent(Class<? extends Activity> type) {
		// An explicit intent, as the app's callers build them, with no extras.
		return new Intent(app, type);
	}

	/**
	 * Brings the screen up and lets its requests answer; records it, or why it failed (an
	 * exception, or the given view not shown; 0: any content).
	 */
	private Activity open(Intent intent, int viewId, Set<String> shown, List<String> failures) throws Exception {
		// A tap that started nothing gives null, and the test stops here because every later step
		// needs a screen.
		assertNotNull("no intent", intent);
		String name = intent.getComponent().getClassName();
		try {
			// The intent carries only the class name, so the class is loaded by name to build its
			// controller.
			Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
			// Added before setup so that teardown also covers a screen whose setup throws.
			screens.add(screen);
			// setup runs create, start, postCreate, resume and visible, as a launch on a device
			// does.
			Activity activity = screen.setup().get();
			// Ten steps of 100 ms, so one second for the screen's requests to be answered.
			step(10);
			// With 0 the first child of the content frame is checked, that is the layout the
			// screen set.
			View view = viewId == 0 ? ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) : activity.findViewById(viewId);
			// isShown is false if the view or any of its parents is not visible.
			if (view == null || !view.isShown()) {
				failures.add(name + ": view not shown");
			}
			// Recorded even when its view failed, so that unopened lists only the screens the test
			// never reached.
			shown.add(name);
			// Drops the intents this screen started by itself, so a later tap or started() returns
			// only the tap's intent.
			shadowOf(app).clearNextStartedActivities();
			return activity;
		} catch (Throwable e) {
			failures.add(name + ": " + e);
			shown.add(name);
			return null;
		}
	}

	/** Taps the view and returns the intent of the screen the tap starts. */
	private Intent tap(View view) throws Exception {
		// Cleared first so that started() returns the tap's own intent and not an older one.
		shadowOf(app).clearNextStartedActivities();
		view.performClick();
		return started();
	}

	/** Taps a list's row, as a finger on it does. */
	private Intent tapItem(ListView list, int position) throws Exception {
		shadowOf(app).clearNextStartedActivities();
		// Two seconds for the list's data to arrive before the row's view is built from the
		// adapter.
		step(20);
		// Passes the row's view, its position and its adapter id, as a finger's click on the row
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		return started();
	}

	private Intent started() throws Exception {
		// Polls up to 100 times, one step between tries, so about ten seconds; if no screen starts
		// it returns null, and open then fails on it.
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			step(1);
		}
		return null;
	}

	/** Steps of 100 ms of real time for the app's threads, and of the main looper's clock. */
	private static void step(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			// The sleep lets the app's background threads run in real time, and idleFor moves the
			// main looper's clock forward and runs the tasks that are due.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
