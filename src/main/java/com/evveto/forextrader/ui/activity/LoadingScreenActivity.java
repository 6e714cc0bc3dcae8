/*
 * Shows a spinner for 1.5 seconds, then forwards to TradeActivity or MarketActivity with extras
 * copied from its own intent, and finishes. The delayed runnable builds the intent. If the screen
 * is paused when the runnable fires, needToStartTargetActivity defers the start to onResume, or to
 * onDestroy unless back was pressed. onPause and onResume keep isPaused up to date for this check.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.utils.TypefaceManager;

public class LoadingScreenActivity extends BaseThemeActivity {
	
	/**
	 * Delay in milliseconds before the target is started.
	 */
	private final int WAIT_TIME = 1500;
	private Intent intent;
	private boolean needToStartTargetActivity;
	private boolean backWasPressed;
	private boolean isPaused;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_loading_activity);
		TypefaceManager.typeface(this);
		
		findViewById(R.id.mainSpinner1).setVisibility(View.VISIBLE);
		
		backWasPressed = false;
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				Bundle extras = getIntent().getExtras();
				// Without extras nothing is started, and the spinner stays up.
				if (extras != null) {
					
					// The empty default lets the comparisons below run when the name extra is
					// absent, which selects TradeActivity.
					String activityName = "";
					
					if (extras.containsKey(Constants.extraActivityName)) {
						
						activityName = extras.getString(Constants.extraActivityName);
					}
					
					if (activityName.equalsIgnoreCase(TradeActivity.class.getName())) {
						
						intent = new Intent(LoadingScreenActivity.this, TradeActivity.class);
					} else if (activityName.equalsIgnoreCase(MarketActivity.class.getName())) {
						
						intent = new Intent(LoadingScreenActivity.this, MarketActivity.class);
						// Lets a result meant for this screen's caller come from MarketActivity
						// instead.
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					} else {
						
						intent = new Intent(LoadingScreenActivity.this, TradeActivity.class);
					}
					
					// Defaults to false, so the target always receives an explicit chart flag.
					boolean shouldShowChart = false;
					
					if (extras.containsKey(Constants.extraShouldShowChart))
						shouldShowChart = extras.getBoolean(Constants.extraShouldShowChart);
					
					if (extras.containsKey(Constants.extraNameRefNumber)) {
						
						intent.putExtra(Constants.extraNameRefNumber, extras.getInt(Constants.extraNameRefNumber));
					}
					
					if (extras.containsKey(Constants.extraActivityTitle)) {
						
						intent.putExtra(Constants.extraActivityTitle, extras.getString(Constants.extraActivityTitle));
					}
					
					if (shouldShowChart) {
						
						intent.putExtra(Constants.extraShouldShowChart, true);
					} else {
						
						intent.putExtra(Constants.extraShouldShowChart, false);
					}
					
					// Reuses an existing instance of the target on the back stack and closes the
					// screens above it, instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					if (!isPaused) {
						startTargetActivity();
					} else {
						needToStartTargetActivity = true;
					}
				}
			};
			
		}, WAIT_TIME);
	}
	
	private void startTargetActivity() {
		
		// Cleared first, so that onResume or onDestroy do not start the target a second time.
		needToStartTargetActivity = false;
		
		startActivity(intent);
		// Finishing removes the loading screen from the back stack.
		finish();
	}
	
	@Override
	protected void onPause() {
		
		isPaused = true;
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		isPaused = false;
		
		super.onResume();
		
		if (needToStartTargetActivity) {
			
			startTargetActivity();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		if (needToStartTargetActivity && !backWasPressed) {
			
			startTargetActivity();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// Blocks the deferred start in onDestroy, so leaving with back does not open the target.
		backWasPressed = true;
		
		super.onBackPressed();
	}
	
	@Override
	public void updateThemeElements() {
		
	}
	
}
