package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.utils.TypefaceManager;

/**
 * Shows the splash for at least 5 seconds, or less if touched, then opens anonymous login once the
 * screen is in the foreground.
 */
public class SplashActivity extends BaseThemeActivity {

	/** Flag for minimum 5 sec delay */
	private boolean isTimerCompleted;
	/** Flag for screen onResume / onPause handling */
	private boolean isInForeground;
	/** Minimum 5 seconds delay thread */
	private Thread mSplashThread;

	@Override
	public void updateThemeElements() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		isTimerCompleted = false;
		setContentView(R.layout.a_splash);
		TypefaceManager.typeface(this);

		GoogleAnalyticsUtils.page("Splash", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());

		// Thread to enforce 5 seconds minimum splash delay
		mSplashThread = new Thread() {

			@Override
			public void run() {
				
				try {
					// Inside run, this is mSplashThread itself, so the notifyAll on that object in
					// onTouchEvent wakes this wait.
					synchronized (this) {
						// Wait given period of time or exit on touch
						wait(5000);
					}
				} catch (InterruptedException ex) {
				}

				// Set even when interrupted or woken early by a touch.
				isTimerCompleted = true;
				// Launch another activity if screen still visible
				if (isInForeground) {
					
					performAnonymousLogin();
				}
			}
		};

		mSplashThread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Touch ends the splash delay early
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			
			synchronized (mSplashThread) {
				mSplashThread.notifyAll();
			}
		}
		// Every touch is consumed.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return false; // Disabled back button
	}
	
	@Override
    protected void onPause() {
        
	    super.onPause();
	    isInForeground = false;
	}
	
	@Override
	protected void onResume() {
	    
		super.onResume();
	   
		if (isTimerCompleted) {
	        
			performAnonymousLogin();
	    }
	    isInForeground = true;
	}

	private void performAnonymousLogin() {
		
		// The splash is finished so that back from the login screen does not return here.
		finish();

		Intent intent = new Intent(this, AnonymousLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
