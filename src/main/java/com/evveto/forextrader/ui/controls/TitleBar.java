/*
 * Builds the app's top navigation bar from the c_tittlebar layout and wires six image buttons to
 * navigation: the slide button toggles the side menu, and the other five open the login, account
 * summary, rates, contact or news screens. Each click listener reads mContext, which the
 * constructor stores, and most listeners cast it to a specific activity type, so the bar expects a
 * BaseNavigationActivity as its host. Login state is read in the constructor to choose between the
 * lock and contact buttons. updateThemeElements re-applies the themed background and icons.
 */
package com.evveto.forextrader.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.slidingmenu.SlidingMenu;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;
import com.evveto.forextrader.ui.activity.AccountScreenActivity;
import com.evveto.forextrader.ui.activity.BaseNavigationActivity;
import com.evveto.forextrader.ui.activity.ChatPreviewActivity;
import com.evveto.forextrader.ui.activity.LearnActivity;
import com.evveto.forextrader.ui.activity.LoginActivity;
import com.evveto.forextrader.ui.activity.NewsActivity;
import com.evveto.forextrader.ui.activity.TradeActivity;

public class TitleBar extends LinearLayout implements ThemeUpdateContainer {
	/**
	 * Host context from the constructor; the listeners start screens from it and cast it to
	 * BaseNavigationActivity, TradeActivity or Activity as each action needs.
	 */
	public Context mContext;
	
	public RelativeLayout titleBarLayout;
    public ImageView slideButton;
    public ImageView lockButton;
    public ImageView summaryButton;
    public ImageView ratesButton;
    public ImageView contactButton;
    public ImageView newsButton;
	
	/**
	 * The layout is inflated into this view first, since every findViewById below searches inside
	 * it. The listener fields already hold values here because Java runs field initializers right
	 * after super() returns, before the rest of the constructor body.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_tittlebar, this);
        titleBarLayout = (RelativeLayout)findViewById(R.id.titleBarLayout);
        
        slideButton = (ImageView)findViewById(R.id.slideButton);
        slideButton.setOnClickListener(slideButtonListener);
        
        lockButton = (ImageView)findViewById(R.id.lockButton);
        lockButton.setOnClickListener(lockButtonListener);
        
        summaryButton = (ImageView)findViewById(R.id.summaryButton);
        summaryButton.setOnClickListener(summaryButtonListener);
        
        ratesButton = (ImageView)findViewById(R.id.ratesButton);
        ratesButton.setOnClickListener(ratesButtonListener);
        
        contactButton = (ImageView)findViewById(R.id.contactButton);
        contactButton.setOnClickListener(contactButtonListener);
        
        newsButton = (ImageView)findViewById(R.id.newsButton);
        newsButton.setOnClickListener(newsButtonListener);
        // Runs only after every button field is assigned, because updateThemeElements dereferences
        // all of them.
        updateThemeElements();
        
        // When logged in, the contact button replaces the lock button; when logged out, the lock
        // (login) button shows instead. This class checks the login state only here.
        if(Utils.isLoggedIn()){
        	contactButton.setVisibility(LinearLayout.VISIBLE);
        	lockButton.setVisibility(LinearLayout.GONE);
        }else{
        	contactButton.setVisibility(LinearLayout.GONE);
        	lockButton.setVisibility(LinearLayout.VISIBLE);
        	
        	// When logged out and the language short name is "ru" in any case, the news button is
        	// also hidden; when logged in, the news button keeps the visibility set in the layout.
        	if(getResources().getString(R.string.language_short_name).equalsIgnoreCase("ru")){
        		newsButton.setVisibility(LinearLayout.GONE);
        	}
        }
        
        // Hands the slide button to the host's SlidingMenu; on any other host the slide button
        // does nothing when clicked.
        if(mContext instanceof BaseNavigationActivity){
            BaseNavigationActivity activity = (BaseNavigationActivity)context;
            SlidingMenu menu = activity.getSlidingMenu();
            menu.setSlideView(slideButton);
        }
	}

	/**
	 * Each base resource id goes through ApplicationTheme.resThemeFilter before it is applied, so
	 * the background and all six button selectors follow the current theme; calling this again
	 * refreshes them in place.
	 */
	@Override
	public void updateThemeElements() {
		titleBarLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.color.title_bar_color));
        
		slideButton.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.top_slide_selector));
		lockButton.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.top_lock_selector));
		summaryButton.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.top_summary_selector));
		ratesButton.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.top_rates_selector));
		contactButton.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.top_contact_us_selector));
        newsButton.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.top_insider_selector));

	}
	
	private View.OnClickListener slideButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mContext instanceof BaseNavigationActivity){
				
				BaseNavigationActivity activity = (BaseNavigationActivity)mContext;
				activity.toggle();
				activity.hideKeyboard();
			}			
		}
	};
	
	private View.OnClickListener lockButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent loginIntent = new Intent(mContext,LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing instance in the task to the front and
			// finishes the activities above it, instead of stacking a second copy; every Intent
			// this bar starts uses the same pair.
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    mContext.startActivity(loginIntent);
		}
	};
	
	private View.OnClickListener summaryButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			// Login is checked again at click time. When logged out, the host is cast to
			// BaseNavigationActivity without a check and asked to redirect to login for the
			// account type that the SUMMARY menu entry needs.
			if(Utils.isLoggedIn()){
				GoogleAnalyticsUtils.event("Top Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
	  					getContext(), "Summary");
				Intent accIntent = new Intent(mContext,AccountScreenActivity.class);
				accIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity(accIntent);
			}else{
				BaseNavigationActivity activity = (BaseNavigationActivity)mContext;
				activity.redirectToLogin(BaseNavigationActivity.MenuEntryTag.SUMMARY.neededAccountType());
			}
			
				
		}
	};
	
	private View.OnClickListener ratesButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GoogleAnalyticsUtils.event("Top Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
  					getContext(), "Rates");
			
			// If the host already is a TradeActivity, it switches to rates in place: the title is
			// reset, its own intent gets the no-chart flag and loses any custom title extra, and
			// the drawer closes, with no new activity started.
			if(mContext instanceof TradeActivity){
				TradeActivity tradeActivity = (TradeActivity)mContext;
				tradeActivity.setHeaderTitle(getContext().getString(R.string.tab_rates));
				tradeActivity.getIntent().putExtra(Constants.extraShouldShowChart, false);
	        	tradeActivity.getIntent().removeExtra(Constants.extraActivityTitle);	
	        	tradeActivity.closeSlidingDrawer();
			}else{
				Intent tradeIntent = new Intent(mContext,TradeActivity.class);
				tradeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle extras = new Bundle();
				extras.putBoolean(Constants.extraShouldShowChart, false);
				tradeIntent.putExtras(extras);
				mContext.startActivity(tradeIntent);
			}
			
			
		}
	};
	
	private View.OnClickListener contactButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GoogleAnalyticsUtils.event("Top Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
  					getContext(), "Contact");
			
			// When live chat is available, a three-button dialog lets the user choose; otherwise
			// the host is cast to BaseNavigationActivity and call() runs at once, with no dialog.
			if (Utils.isLiveChatAvailable()) {
				Utils.showDialogWithThreeButtons(mContext,
						ResourceManager.instance().getString(R.string.app_name),
						ResourceManager.instance().getString(R.string.contact_choose_message),
						ResourceManager.instance().getString(R.string.dialog_btn_cancel),
						ResourceManager.instance().getString(R.string.call).toUpperCase(),
						ResourceManager.instance().getString(R.string.chat).toUpperCase(),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface d, int which) {
								// The result is matched by button constant: positive calls,
								// neutral opens chat, and negative only logs a cancel event; any
								// other value does nothing.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									GoogleAnalyticsUtils.event("Top Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
						  					getContext(), "Call");
									
									BaseNavigationActivity activity = (BaseNavigationActivity)mContext;									
									activity.call();
								} else if (which == DialogInterface.BUTTON_NEUTRAL) {
									GoogleAnalyticsUtils.event("Top Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
						  					getContext(), "Chat");
									// Live chat
									String strURL = Utils.getChatHelpURL();
									
									// A chat URL from Utils goes to ChatPreviewActivity under the
									// URL_EXTRA_STRING key; with no URL, LearnActivity supplies a
									// live chat intent instead, and that path needs the host to be
									// an Activity.
									if(strURL != null){
										Intent intent = new Intent(mContext,ChatPreviewActivity.class);
										
										intent.putExtra("URL_EXTRA_STRING", strURL);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										mContext.startActivity(intent);
									}else{
										Intent intent = LearnActivity.getLiveChatIntent((Activity)mContext);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										mContext.startActivity(intent);
									}
								} else if(which == DialogInterface.BUTTON_NEGATIVE) {
									GoogleAnalyticsUtils.event("Top Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
						  					getContext(), "ContactCancel");
								}
							}
						});				
			} else {				
				BaseNavigationActivity activity = (BaseNavigationActivity)mContext;									
				activity.call();
			}
		}
	};
	
	private View.OnClickListener newsButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GoogleAnalyticsUtils.event("Top Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
  					getContext(), "News");
			
			Intent intent = new Intent(mContext, NewsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				    Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivity(intent);
		}
	};
}
