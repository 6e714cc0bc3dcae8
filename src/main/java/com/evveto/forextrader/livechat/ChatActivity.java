package com.evveto.forextrader.livechat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.BaseActivity;
import com.evveto.forextrader.ui.controls.ChatEditText;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TitleBar;
import com.evveto.forextrader.utils.TypefaceManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the live chat and sends lines through the shared LivePersonChatService. Service updates
 * arrive only between onStart and onStop, while mHandler is registered.
 */
public class ChatActivity extends BaseActivity {
	// Debugging
	private static final String TAG = "LivePersonChat";
	private static final boolean D = false;

	// Layout Views
	private ListView mConversationView;
	private ChatEditText mOutEditText;
	private Button mSendButton;
	private Button mChatActionButton;

	// Array adapter for the conversation thread
	private ArrayAdapter<String> mConversationArrayAdapter;
	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;

	// Message types handled by mHandler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * MESSAGE_READ carries a ChatLineEvent in Message.obj; handleMessage casts it without a check.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;

	/**
	 * Performs mandatory activity initialization.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Hide the window title; must be requested before the content is set
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// Set up the window layout
		setContentView(R.layout.a_livechat);

		TypefaceManager.typeface(this);

		((RateHeader) findViewById(R.id.header)).setTitle(getString(R.string.live_chat).toUpperCase());

		((Shield) findViewById(R.id.shield)).setUpdatable(false);

		if (!Utils.isLoggedIn()) {
			((TitleBar) findViewById(R.id.titleBar)).setVisibility(View.GONE);
			getSlidingMenu().setTouchModeAbove(3);
		}

		if (UICustomizer.shouldCustomizeEditText()) {
			EditText editText = (EditText) findViewById(R.id.edit_text_out);
			UICustomizer.customizeEditText(editText);
		}

		// Must run here, because onStart uses mSendButton and mConversationArrayAdapter.
		setupChat();
	}

	/**
	 * Performs post-initialization of the Activity, This is always after onCreate.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// State changes made while the activity was stopped were not delivered, so the button is
		// re-synced from the current state.
		setSendButtonEnableness();
		GoogleAnalyticsUtils.page("livechat.Chat", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());

		// Hook up the utility handler callback function.
		getChatService().mHandlers.add(mHandler);

		// Do initial population of the adapter
		// Only lines beyond those already shown are replayed, so coming back from onStop does
		// not duplicate lines already shown. The clone is a shallow snapshot, so later
		// additions to the service list do not affect this loop.
		@SuppressWarnings("unchecked")
		final ArrayList<ChatLineEvent> messages = (ArrayList<ChatLineEvent>) getChatService().messages.clone();
		for (int i = mConversationArrayAdapter.getCount(); i < messages.size(); i++) {
			// Replayed lines go through mHandler, so they are formatted the same way as live
			// ones and are added asynchronously on the handler's looper.
			mHandler.obtainMessage(MESSAGE_READ, messages.get(i)).sendToTarget();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
	}

	/**
	 * Sets up the conversation list, the compose field and the buttons.
	 */
	private void setupChat() {
		// Initialize the array adapter for the conversation thread
		mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.c_livechat_message) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The typeface is reapplied to every view, including recycled convertViews.
				View v = super.getView(position, convertView, parent);
				TypefaceManager.typeface(v);
				return v;
			}
		};

		mConversationView = (ListView) findViewById(R.id.in);
		mConversationView.setAdapter(mConversationArrayAdapter);

		// Initialize the compose field with a listener for the return key
		mOutStringBuffer = new StringBuffer("");

		mOutEditText = (ChatEditText) findViewById(R.id.edit_text_out);
		mOutEditText.setOnEditorActionListener(mWriteListener);

		mChatActionButton = (Button) findViewById(R.id.button_chat_action);

		// Initialize the send button with a listener that for click events
		mSendButton = (Button) findViewById(R.id.button_send);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Send a message using content of the edit text widget
				TextView view = (TextView) findViewById(R.id.edit_text_out);
				// This reads the same view as mOutEditText (edit_text_out).
				String message = view.getText().toString();
				sendMessage(message);
			}
		});

	}

	/**
	 * Event that fires on activity being paused / obscured.
	 */
	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	/**
	 * Event that fires on activity being stopped
	 */
	@Override
	public void onStop() {
		super.onStop();
		// This pairs with the add in onStart. Without it the service keeps posting to a stopped
		// activity, and each restart would register the handler again.
		getChatService().mHandlers.remove(mHandler);
	}

	/**
	 * Destroyed activity
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	private void sendMessage(String message) {
		// Only send while the chat service is in the active chat state
		if (getChatService().getState() != LivePersonChatService.STATE_CHATTING) {
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Hand the message to the chat service
			try {

				getChatService().sendMessage(message);
			} catch (IllegalStateException | IOException | ChatApiException | URISyntaxException | XmlPullParserException e) {
				// On a send failure the typed text is kept
				return;
			}

			// Reset out string buffer to zero and clear the edit text field
			mOutStringBuffer.setLength(0);
			// The flag is set before setText, so it is in place when the field is cleared. The
			// field is cleared only if sending succeeded.
			mOutEditText.willClearEditText = true;
			mOutEditText.setText(mOutStringBuffer);
		}
	}

	/**
	 * Enables the Send button only while the chat service is in the active chat state.
	 */
	private void setSendButtonEnableness() {
		mSendButton.setEnabled(getChatService().getState() == LivePersonChatService.STATE_CHATTING);
	}

	/**
	 * The action listener for the EditText widget, to listen for the return key
	 */
	private final TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// If the action is a key-up event on the return key, send the message
			if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
				String message = view.getText().toString();
				sendMessage(message);
			}
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (view.equals(mOutEditText)) {
					mOutEditText.keyboardHidden = true;
				}
				// Returning false leaves DONE to the default handling.
				return false;
			}
			// All other actions are consumed, including the IME_NULL key-down, so the matching
			// key-up still reaches this listener.
			return true;
		}
	};

	/**
	 * The Handler that gets information back from the chat service
	 */
	private final Handler mHandler = new Handler() {
		// Handler() binds to the looper of the thread that builds the activity, so adapter changes
		// happen on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					setSendButtonEnableness();
					break;

				case MESSAGE_READ:
					final ChatLineEvent readMessage = (ChatLineEvent) msg.obj;
					final String chatLine = readMessage.content;
					// Markup is parsed and then flattened to plain text; for example, "a &amp;
					// <b>b</b>" becomes "a & b".
					final Spanned text = Html.fromHtml(chatLine);
					final String line = text.toString();
					// Each row reads "senderName: text".
					mConversationArrayAdapter.add(readMessage.senderName + ": " + line);
					break;

			}
		}
	};

	public void onStopChatClick(View v) {
		try {
			// finish() runs only if stop() returns; if it throws, the activity stays open.
			getChatService().stop();
			finish();
		} catch (Exception e) {
			// Ignore failure
		}
	}

	@Override
	public void updateThemeElements() {
		mChatActionButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.gray_button_background));

		mSendButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
	}
	
	private LivePersonChatService getChatService() {
		return LivePersonChatService.getInstance();
	}
}
