/*
 * Shows a live-chat start screen. Its button opens the URL passed in the URL_EXTRA_STRING extra
 * with an ACTION_VIEW intent. On creation it logs a page view and stops the shield from updating.
 * For a user who is not logged in, it hides the title bar and sets the sliding menu's touch mode
 * to 3. updateThemeElements applies the themed backgrounds.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TitleBar;

public class ChatPreviewActivity extends BaseActivity {
	
	/**
	 * Callers put the chat URL in the starting intent under this key.
	 */
	public static final String URL_EXTRA_STRING = "URL_EXTRA_STRING";
	private String chatUrl;
	private Button btnStart;
	private TextView tvLiveChatStart;
	private ScrollView startChatScrollView;
	private LinearLayout startChatLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.page("Live Chat", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
		
		setContentView(R.layout.a_chat_preview);
		startChatScrollView = (ScrollView)findViewById(R.id.startChatScrollView);
		startChatLayout = (LinearLayout)findViewById(R.id.startChatLayout);
		RateHeader header = (RateHeader)findViewById(R.id.header);
		header.setTitle(getString(R.string.live_chat).toUpperCase());
		
		Shield shield = (Shield)findViewById(R.id.shield);
		shield.setUpdatable(false);
		
		Intent intent = getIntent();
		
		// chatUrl stays null when there is no intent or no extra.
		if(intent != null){
			chatUrl = intent.getStringExtra(URL_EXTRA_STRING);
		}
		
		if (!Utils.isLoggedIn()){
			TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
			titleBar.setVisibility(View.GONE);
			this.getSlidingMenu().setTouchModeAbove(3);
		}
		
		btnStart = (Button)findViewById(R.id.btnStart);
		btnStart.setText(getString(R.string.chat_start).toUpperCase());
		tvLiveChatStart = (TextView)findViewById(R.id.tvLiveChatStart);
		// The colour resource is passed through the theme filter before it is resolved, so the
		// text colour follows the current theme.
		int textColor = getResources().getColor(ApplicationTheme.resThemeFilter(R.color.chat_preview_description_text_color));
		tvLiveChatStart.setTextColor(textColor);
	}
	
	/**
	 * A public method taking a View, which is the signature Android requires for an onClick
	 * handler named in a layout. The view intent is started in a new task.
	 */
	public void onStartClick(View v){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browserIntent);
	}
	
	@Override
	public void updateThemeElements() {
		btnStart.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		startChatScrollView.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
		startChatLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark));
	}
	
}
