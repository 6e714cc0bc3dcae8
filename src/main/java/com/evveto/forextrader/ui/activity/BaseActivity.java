/*
 * Base for signed-in screens that share logout and exit handling. Every instance registers for a
 * logout broadcast and finishes when it arrives, so one performLogOff call closes them all. Static
 * state is shared across instances: killFlag, a null value of which forces logout on resume, and
 * one inactivity Timer with a single pending task. Each touch-down and resume reschedules that
 * task, and Back on the task's root activity asks before exiting.
 */
package com.evveto.forextrader.ui.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.slidingmenu.SlidingMenu;
import com.evveto.forextrader.theme.ThemeLoader;
import com.evveto.forextrader.theme.ThemeUpdateContainer;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends BaseNavigationActivity implements ThemeUpdateContainer {
	private static final int LOGIN_DIALOG_KEY = 1001;

	protected static Dialog _dialog = null;
	/**
	 * Static, so every screen shares one timer and at most one pending logoff task.
	 */
	private static Timer _autoLogOftimer = null;
	private static TimerTask _task = null;

	protected static Object killFlag = null;

    private BroadcastReceiver receiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // reg receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");

        // The receiver finishes this activity and then broadcasts a finished notice.
        receiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                finish();

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.package.ACTIVITY_FINISHED");

                sendBroadcast(broadcastIntent);
            }
        };

        registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// No flag means no anonymous-login onCreate has set it in this process, so the user is
		// logged off instead of resuming.
		if (killFlag == null) {
			performLogOff();
			finish();
		}
		else {
			startSchedule();
			performOnResume();
		}
	}
	
	@Override
	protected void onDestroy() {
        unregisterReceiver(receiver);  // unreg receiver
        super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each new touch pushes the deadline back, so only idleness triggers logoff.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startSchedule();
		}
		
		return super.dispatchTouchEvent(ev);
	}

	// Live accounts are logged off after a period without user interaction
	private void startSchedule() {
		
		if (MetaData.instance().mdCredentialsStorage.accountType() == 1) {
			
			// The timer is created lazily, and again after cancelAutoLogOff has discarded it.
			if (_autoLogOftimer == null) {
				_autoLogOftimer = new Timer();
			}
			
			Calendar date = Calendar.getInstance();
			// 5400 seconds is 90 minutes from now.
			date.add(Calendar.SECOND, 5400);
			
			// Cancelling the old task and purging leaves only one deadline pending.
			if(_task != null) {
				_task.cancel();
				_autoLogOftimer.purge();
			}				
			
			_task = new TimerTask() {

				@Override
				public void run() {
					performLogOff();
				}
			};
			
			_autoLogOftimer.schedule(_task, date.getTime());
		}
	}
	/**
	 * A cancelled Timer can't take new tasks, so it is dropped and rebuilt later.
	 */
	protected void cancelAutoLogOff() 
	{
		if (_autoLogOftimer != null) {
			_autoLogOftimer.cancel();
			_autoLogOftimer = null;
		}
	}
	
	/**
	 * Runs on the UI thread or the timer thread, and only broadcasts; each receiver finishes its
	 * own activity.
	 */
	protected void performLogOff() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.package.ACTION_LOGOUT");

        sendBroadcast(broadcastIntent);
	}
	
	public void lockScreenRotation(int orientation) {
		setRequestedOrientation(orientation);
	}
	
	public void enableScreenRotation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	public void performOnResume() {}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return id == LOGIN_DIALOG_KEY ? CustomAlertDialog.CABuilder.build(this).setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.exit_message))
				.configureDoneButton(R.string.dialog_btn_yes, listener)
				.configureCancelButton(R.string.dialog_btn_no, listener)
				.getValidDialog() : null;
	}
	
	/**
	 * The positive button stops the timer, clears data, finishes, stops chat and reloads the start
	 * theme.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// clear active data
				cancelAutoLogOff();
				
				MetaData.instance().clearData();
				
				finish();
				
				LivePersonChatService.ensureStopped();

				ThemeLoader.loadTheme(ForexTraderApplication.getStartThemeType());

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = true;
		
		SlidingMenu menu = getSlidingMenu();
		
		// With the sliding menu open, keys get default handling.
		if (menu.isBehindShowing()) {
			handled = super.onKeyDown(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			
	        ActivityManager activityManager = (ActivityManager) 
	                   getSystemService( ACTIVITY_SERVICE );
	        
	        // Exit confirmation appears only when this activity is the task's root.
	        List<ActivityManager.RunningTaskInfo> activitys = activityManager.getRunningTasks(1);
	        ActivityManager.RunningTaskInfo runningTaskInfo =  activitys.get(0);	        

	        String baseActivityName = runningTaskInfo.baseActivity.getClassName();
	        
	        String currentActivityName = getClass().getName();
	        
	        if (baseActivityName.equals(currentActivityName)) {
				showDialog(LOGIN_DIALOG_KEY);
	        }
	        else {
	        	handled = super.onKeyDown(keyCode, event);
	        }

		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
}
