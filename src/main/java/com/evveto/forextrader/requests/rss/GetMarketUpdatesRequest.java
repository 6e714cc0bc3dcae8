/*
 * Downloads the market-updates RSS feed on a background thread and reports the outcome through a
 * Handler. performRequest starts a thread that executes run(), which builds the feed URL from the
 * current language code, parses the response into rssItems, then posts message 0 on success or 1
 * on failure; performHandlerMessage turns these into listener callbacks.
 */
package com.evveto.forextrader.requests.rss;

import android.os.Handler;
import android.os.Message;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.requests.BaseRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Request that uses to download market updates rss
 */

public class GetMarketUpdatesRequest extends BaseRequest {
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this request, so
	 * listener callbacks run there rather than on the worker thread.
	 */
	protected Handler				_handler 			= new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			performHandlerMessage(message);
		}
	};

	private void performHandlerMessage(Message message)
	{
		// A what of 1 signals failure and carries _exceptionMessage; any other value is reported
		// as success.
		if (message.what == 1 && _listener != null)
				_listener.requestFailed(this, new Error(_exceptionMessage));
		else if (_listener != null)
			_listener.requestCompleted(this, true, null);
	}

	/**
	 * Stays null until a successful run; written on the worker thread and meant to be read after
	 * requestCompleted.
	 */
	public ArrayList<Hashtable<String, String>> rssItems;
	
	@Override
	public void run()
	{
		try {
		    String currentLanguage = ResourceManager.instance().getString(R.string.language_short_name);
		    // The constant is used as a format string, with the short language name filling its
		    // placeholder.
		    URL _marketUpdatesUrl = new URL(String.format(ClientServerConstants.cstrMarketUpdates, currentLanguage));
			InputStream _responceStream = _marketUpdatesUrl.openConnection().getInputStream();
			MarketUpdatesParser parser = new MarketUpdatesParser(_responceStream);
			rssItems = parser.parse();
			_handler.sendEmptyMessage(0);
		} catch (IOException e) {
			_exceptionMessage = e.getLocalizedMessage();
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			_exceptionMessage = e.getLocalizedMessage();
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		}
	}

	@Override
	public void performRequest()
	{
		Thread requestThread = new Thread(this);
		requestThread.start();
	}
}
