/*
 * Shows the live chat start screen, where the user enters a display name and then opens a session
 * through the LivePersonChatService singleton. The start button stays disabled until the name
 * field has text. For logged-in users the field is prefilled from a stored chat name, or else from
 * the profile's first and last names. onStartClick calls startChat on the calling thread and opens
 * ChatActivity when it returns true, or SendEmailActivity when it returns false.
 * updateThemeElements recolours the views captured in onCreate.
 */
package com.evveto.forextrader.livechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.BaseActivity;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TitleBar;
import com.evveto.forextrader.utils.TypefaceManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class StartChatActivity extends BaseActivity {
	
	/**
	 * Tag for the error logs written in startChat; D gates those logs and is the constant true, so
	 * every caught exception is logged.
	 */
	private static final String TAG = "StartChartActivity - Start Chat";
	private static final boolean D = true;
	
	private LinearLayout startChatLayout;
	private ScrollView startChatScrollView;
	private TextView tvLiveChatStart;
	private TextView whatNameTextView;
	private Button btnStart;
	private EditText etUserName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this runs ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		GoogleAnalyticsUtils.page("Live Chat", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, this.getApplicationContext());

		setContentView(R.layout.a_chat_start);
		TypefaceManager.typeface(this);
		
		startChatScrollView = (ScrollView) findViewById(R.id.startChatScrollView);
		startChatLayout = (LinearLayout) findViewById(R.id.startChatLayout);

		((RateHeader) findViewById(R.id.header)).setTitle(getString(R.string.live_chat).toUpperCase());
		
		((Shield) findViewById(R.id.shield)).setUpdatable(false);
		
		// Guests lose the title bar and get a different sliding-menu touch mode; the logged-in
		// check is repeated further down for the name prefill.
		if(!Utils.isLoggedIn())
		{
			((TitleBar) findViewById(R.id.titleBar)).setVisibility(View.GONE);
			
			getSlidingMenu().setTouchModeAbove(3);
		}
		
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setText(getString(R.string.chat_start).toUpperCase());
		// Stays disabled until the TextWatcher below sees a non-empty name.
		btnStart.setEnabled(false);
		
		etUserName = (EditText) findViewById(R.id.etUserName);
		
		tvLiveChatStart = (TextView) findViewById(R.id.tvLiveChatStart);
		tvLiveChatStart.setText(getString(R.string.chat_intro));
		
		whatNameTextView = (TextView) findViewById(R.id.chatYourName);
		
		etUserName.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Re-evaluated after every edit, including the programmatic setText further down,
				// so a prefilled name also enables the button.
				btnStart.setEnabled(etUserName.getText().length() == 0 ? false : true);
			}
		});
		
		if(Utils.isLoggedIn())
		{
			// A name saved by an earlier startChat call takes priority over the profile names.
			String userName = MetaData.instance().userInfo.getChatUserName();

			if(TextUtils.isEmpty(userName))
			{
				Map<String, String> profileData = MetaData.instance().mdProfileData;
				String firstName = profileData.get("FirstName");
				String lastName = profileData.get("LastName");
				
				boolean bFirstName = !TextUtils.isEmpty(firstName);
				boolean bLastName = !TextUtils.isEmpty(lastName);
				
				// Builds "First Last" with one space only when both parts exist: FirstName Ann and
				// LastName Lee give "Ann Lee", LastName Lee alone gives "Lee", and neither gives
				// an empty string.
				userName = "";
				
				if(bFirstName)
				{
					userName = firstName;
					
					if(bLastName)
					{
						userName = userName + " ";
					}
				}
				
				if(bLastName)
				{
					userName = userName + lastName;
				}
			}
			
			// Runs after the listener is attached, so the watcher fires and enables the button for
			// any non-empty prefill; an empty result leaves the button disabled.
			etUserName.setText(userName);
		}
	}
	
	public void onStartClick(View v)
	{
		GoogleAnalyticsUtils.event("Live Chat", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, this.getApplicationContext(), "Start Chat");
		// Second guard behind the disabled button; shows a required-fields dialog instead of
		// starting a chat.
		if(Utils.isEmptyEditText(etUserName))
		{
			Utils.showDialogWithButtons(StartChatActivity.this, getString(R.string.dialog_title),
					getString(R.string.dialog_login_fields_required), getString(R.string.dialog_btn_ok), null, null);
		}
		else
		{
			boolean isChartStarted = startChat();
			// Any false result, including one caused by an exception caught in startChat, sends
			// the user to the email screen instead of the chat.
			Class<?> c = isChartStarted ? ChatActivity.class : SendEmailActivity.class;
			Intent intent = new Intent(this, c);
			
			startActivity(intent);
		}
	}
	
	/**
	 * Returns the service's startChat result, or false when any of the five caught exception types
	 * is thrown; each of those is only logged.
	 */
	private boolean startChat()
	{
		boolean result = false;
		
		try
		{
			LivePersonChatService s = LivePersonChatService.getInstance();
			
			// visitorName is set on the shared singleton before startChat is called and stays
			// there after this method returns.
			s.visitorName = etUserName.getText().toString();
			
			result = s.startChat();
			
			if(Utils.isLoggedIn())
			{
				// Saved whether startChat returned true or false, but skipped when it throws; this
				// is the value the prefill in onCreate reads first.
				MetaData.instance().userInfo.setChatUserName(s.visitorName);
			}
		}
		catch(IOException e)
		{
			if(D)
			{
				Log.e(TAG, "Couldn't initiate chat", e);
			}
		}
		catch(ChatApiException e)
		{
			if(D)
			{
				Log.e(TAG, "Couldn't initiate chat", e);
			}
		}
		catch(URISyntaxException e)
		{
			if(D)
			{
				Log.e(TAG, "Couldn't initiate chat", e);
			}
		}
		catch(IllegalStateException e)
		{
			if(D)
			{
				Log.e(TAG, "Couldn't initiate chat", e);
			}
		}
		catch (XmlPullParserException e)
		{
			if(D)
			{
				Log.e(TAG, "Couldn't initiate chat", e);
			}
		}
		
		return result;
			
	}
	
	@Override
	public void updateThemeElements()
	{
		// Each base resource id is passed through ApplicationTheme.resThemeFilter and the returned
		// id is applied. The views used here are assigned in onCreate, so this must run after it.
		int resGrayButtonBackground = ApplicationTheme.resThemeFilter(R.drawable.gray_button_background);
		
		btnStart.setBackgroundResource(resGrayButtonBackground);
		
		int screenBackgroundId = ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark);
		
		startChatScrollView.setBackgroundResource(screenBackgroundId);
		startChatLayout.setBackgroundResource(screenBackgroundId);
		
		int textColor = getResources().getColor(ApplicationTheme.resThemeFilter(R.color.selectedAccountTextColor));
		
		tvLiveChatStart.setTextColor(textColor);
		whatNameTextView.setTextColor(textColor);
	}
	
}
