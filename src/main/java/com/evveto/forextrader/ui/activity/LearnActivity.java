/*
 * Menu screen with up to four learning entries in a TableView: video tutorials, learn to trade,
 * FAQ and live chat. Tapping a row opens the matching screen. The video tutorials and live chat
 * rows are dropped when Utils reports them unavailable, and both getView and onTableRowClick shift
 * the visible row index so it still matches the fixed kRow constants. getLiveChatIntent opens the
 * running chat if there is one; otherwise it checks over the network whether chat is available and
 * returns either the start-chat or the email screen.
 */
package com.evveto.forextrader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.livechat.ChatActivity;
import com.evveto.forextrader.livechat.ChatApiException;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.livechat.SendEmailActivity;
import com.evveto.forextrader.livechat.StartChatActivity;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.xmlpull.v1.XmlPullParserException;

public class LearnActivity extends BaseActivity implements TableView.TableViewAdapter {

	/**
	 * The kRow constants are fixed positions in the full list; getNumberOfRows shrinks the visible
	 * count.
	 */
	private static final int kRowsCount = 4;
	private static final int kRowVideoTutorials = 0;
	private static final int kRowLearnForex = 1;
	private static final int kRowFAQ = 2;
	private static final int kRowLiveChat = 3;

	private LinearLayout toolsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // don't show AppName

		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_tools);
		TypefaceManager.typeface(this);

		toolsLayout = (LinearLayout) findViewById(R.id.toolsLayout);

		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.learn).toUpperCase());

		Shield s = (Shield) findViewById(R.id.shield);
		s.setUpdatable(false);

		TableView tv = (TableView) findViewById(R.id.table);
		tv.setAdapter(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.page("Learn", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
				getApplicationContext());
	}

	@Override
	public int getNumberOfSection() {
		return 1;
	}

	@Override
	public int getNumberOfRows(int section) {
		// Example: with both tutorials and chat unavailable, 4 - 1 - 1 = 2 rows remain, learn to
		// trade and FAQ.
		int rowscount = kRowsCount;
		if (!Utils.isVideoTutorialsAvailable())
		{
			rowscount--;
		}
		if (!Utils.isLiveChatAvailable())
		{
			rowscount--;
		}
		return rowscount;
	}

	@Override
	public TableViewCell getView(TableView tableView, int section, int row) {
		// Cells are cached by the identifier "cell_section_row"; a reused cell keeps its type and
		// only gets new text.
		String cellIdentifier = String.format("cell_%d_%d", section, row);
		CustomCell tableCell = (CustomCell) tableView
				.getTableViewCell(cellIdentifier);
		if (tableCell == null) {
			tableCell = new CustomCell(this, cellIdentifier,
					CustomCell.CustomCellFontType.eCCFontTypeDefault);
			tableCell.setType(CustomCell.CustomCellType.eCCLabelWithButton);
		}
		// With video tutorials hidden, visible row 0 maps to kRowLearnForex. Hiding live chat needs
		// no shift because it is the last row.
		int rowindex = row;
		if (!Utils.isVideoTutorialsAvailable())
		{
			rowindex ++;
		}
		// Example: with tutorials hidden, visible row 0 becomes 1 and shows learn to trade, row 1
		// shows FAQ.
		switch (rowindex) {
		case kRowVideoTutorials:
			tableCell.setText(getString(R.string.video_tutorials));
			break;
		case kRowLearnForex:
			tableCell.setText(getString(R.string.learn_to_trade_forex));
			break;
		case kRowFAQ:
			tableCell.setText(getString(R.string.faq));
			break;
		case kRowLiveChat:
			tableCell.setText(getString(R.string.chat_title));
			break;

		default:
			break;
		}
		return tableCell;
	}

	@Override
	public android.view.View getHeader(int section) {
		return null;
	}

	@Override
	public void onTableRowClick(TableViewCell row) {
		Intent intent = null;
		// Must apply the same shift as getView, or a tap would open the screen of the row below
		// the one the user sees.
		int rowindex = row.row;
		if (!Utils.isVideoTutorialsAvailable())
		{
			rowindex ++;
		}
		switch (rowindex) {
		case kRowVideoTutorials:
			intent = new Intent(this, VideoTutorialsActivity.class);
			break;
		case kRowFAQ:
			intent = new Intent(this, FaqActivity.class);
			break;
		case kRowLearnForex:
			intent = new Intent(this, LearnToTradeActivity.class);
			break;
		case kRowLiveChat:
			intent = getLiveChatIntent(this);
			break;
		default:
			break;
		}
		// A row index outside the four constants leaves the intent null, so the tap does nothing.
		if (intent != null) {
			startActivity(intent);
		}
	}
	private static final String TAG = "Learn Activity - Chat";
	/**
	 * With D false, the catch blocks below log nothing.
	 */
	private static final boolean D = false;

	@SuppressLint("NewApi")
	public static Intent getLiveChatIntent(Activity parentActivity) {
		Intent intent = null;

		// A chat session is already running
		if (LivePersonChatService.STATE_CHATTING == getChatService()
				.getState()) {
			// A running chat session opens the chat screen directly, with no availability check.
			intent = new Intent(parentActivity, ChatActivity.class);
		} else {
			// From API level 9, the thread policy is set to permit everything, so the blocking
			// network calls in checkAvailability can run on the calling thread.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			// Blocks until the session is set up and the availability answer comes back.
			boolean isAvailable = checkAvailability();

			if (isAvailable) {
				intent = new Intent(parentActivity, StartChatActivity.class);
			} else {
				// When chat is unavailable or the check failed, the user is sent to the email
				// form.
				intent = new Intent(parentActivity, SendEmailActivity.class);
			}
		}

		return intent;
	}

	private static LivePersonChatService getChatService() {
		return LivePersonChatService.getInstance();
	}

	/**
	 * Sets up a session with a fixed host and the site ID from Utils, then asks whether chat is
	 * available for that ID. Any of the five caught exceptions leaves the result false, so the
	 * caller falls back to email.
	 */
	private static boolean checkAvailability() {
		boolean result = false;

		try {
			String hostUrl = "server.iad.liveperson.net";
			String accountId = Utils.siteIdForLiveChat();
			getChatService().initSession(hostUrl, accountId);
			result = getChatService().checkAvailability(accountId);
		} catch (IOException e) {
			if (D)
				Log.e(TAG, "Couldn't initiate chat", e);
		} catch (ChatApiException e) {
			if (D)
				Log.e(TAG, "Couldn't initiate chat", e);
		} catch (URISyntaxException e) {
			if (D)
				Log.e(TAG, "Couldn't initiate chat", e);
		} catch (IllegalStateException e) {
			if (D)
				Log.e(TAG, "Couldn't initiate chat", e);
		} catch (XmlPullParserException e) {
			if (D)
				Log.e(TAG, "Couldn't initiate chat", e);
		}

		return result;
	}

	@Override
	public void updateThemeElements() {
		// The screen background follows the current theme through resThemeFilter.
		toolsLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));		
	}

}
