/*
 * Fetches two RSS feeds, insider commentary and news, into the shared MetaData lists. The
 * constructor resolves both URLs from the configured services. run() then fetches the insider feed
 * and the news feed in that order. Each response is buffered in memory, parsed with RssParser, and
 * used to replace and sort the matching list. Each feed posts its own message, so one run can give
 * the listener up to two callbacks, and the news feed is still tried when the insider feed fails.
 */
package com.evveto.forextrader.requests.rss;

import android.os.Handler;
import android.os.Message;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.NewsInfo;
import com.evveto.forextrader.requests.BaseRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Request that uses to download rsses(news, insiders)
 */
public class GetNewsRequest extends BaseRequest
{
	private InputStream				_responceStream		= null;
    private URL						_rssInsiderUrl	    = null;
    private URL                     _rssNewsUrl         = null;

	/**
	 * URLs are resolved once here, so the language in effect at construction is used; a null URL
	 * makes run() throw on openConnection, which the generic catch reports as a failure.
	 */
	public GetNewsRequest()
	{
		_rssInsiderUrl = getURLForName("Commentary");
		_rssNewsUrl = getURLForName("ForexTraderProNews");
	}

	private URL getURLForName(String name) {
	    URL result = null;
		try {
		    String currentLanguage = ResourceManager.instance().getString(R.string.language_short_name);
		    // Commentary in Russian or German substitutes "en" for "$$". For example, with
		    // language "de", a Commentary URL gets "en" while the ForexTraderProNews URL gets
		    // "de".
		    Boolean isRussianCommentary = name.equalsIgnoreCase("Commentary") && currentLanguage.equalsIgnoreCase("ru");

		    Boolean isGermanCommentary = (name.equalsIgnoreCase("Commentary")
                && currentLanguage.equalsIgnoreCase("de"));

		    String serviceUrl = Constants.cstrEmptyString;
		    // If several services match, the last one wins. If none matches, serviceUrl keeps its
		    // initial value.
		    for (Hashtable<String, String> service : MetaData.instance().mdConfigurationData.mdServices) {
		        if (service.get("Name").equalsIgnoreCase(name)) {
		            serviceUrl = service.get("Url");
                    serviceUrl = serviceUrl.replace("$$",
                            (isRussianCommentary || isGermanCommentary) ?
                                    "en" : currentLanguage);
		        }
		    }

            // The first matching branch wins, tested with contains. Russian Commentary skips the
            // PrimeTassNews branch, fails the "de" test, and so keeps DJEnglishNews.
            String tildaReplace = "DJEnglishNews";
            if (currentLanguage.contains("chs")) {
                tildaReplace = "DJChineseNews";
            } else
            if (currentLanguage.contains("jp")) {
                tildaReplace = "DJJapaneseNews";
            } else
            if (currentLanguage.contains("ru")
                    && !isRussianCommentary) {
                tildaReplace = "PrimeTassNews";
            } else
            if (currentLanguage.contains("de")) {
                tildaReplace = "DJGermanNews";
            }
            serviceUrl = serviceUrl.replace("~", tildaReplace);

            // If no service matched, serviceUrl is still the empty constant; new URL then throws
            // MalformedURLException if it has no protocol, and the method returns null.
            result = new URL(serviceUrl);
		} catch (MalformedURLException e) {
			result = null;
		}
		return result;
	}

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
		// Without a listener, messages are dropped; what equal to 1 means failure.
		if (_listener != null)
		{
			if (message.what == 1)
				_listener.requestFailed(this, new Error(_exceptionMessage));
			else
				_listener.requestCompleted(this, true, null);
		}
	}

	/**
	 * Copies the whole response into memory in 1024-byte chunks and returns a
	 * ByteArrayInputStream. Its available() then reports the full remaining length to RssParser.
	 * The server stream is closed in finally even when reading fails.
	 */
	private InputStream downloadServerStream(URLConnection server) throws IOException {
	    InputStream serverStream = server.getInputStream();
        try {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] dt = new byte[1024];
        int readBytes = serverStream.read(dt, 0, dt.length);
        while (readBytes != -1)
        {
            stream.write(dt, 0, readBytes);
            readBytes = serverStream.read(dt, 0, dt.length);
        }
        stream.close();
        return new ByteArrayInputStream(stream.toByteArray());
        } finally {
            serverStream.close();
        }
    }
	
	@Override
	public void run()
	{
		try {

            _responceStream = downloadServerStream(_rssInsiderUrl.openConnection());
		    RssParser parser = new RssParser(_responceStream);
		    List<NewsInfo> data = parser.parse(NewsInfo.PublisherType.ePublisherInsider);
		    // A null or empty parse result leaves the existing list untouched and posts no
		    // message, so the listener hears nothing for that feed.
		    if (data != null && data.size() > 0) {
		        MetaData.instance().mdInsiders.clear();
		        MetaData.instance().mdInsiders.addAll(data);
		        // Sorting uses NewsInfo's natural ordering, applied after the list is fully
		        // replaced.
		        Collections.sort(MetaData.instance().mdInsiders);
		        _handler.sendEmptyMessage(0);
		    }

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

		// This block runs regardless of how the insider fetch ended.
		try {

            _responceStream = downloadServerStream(_rssNewsUrl.openConnection());
            RssParser parser = new RssParser(_responceStream);
            List<NewsInfo> data = parser.parse(NewsInfo.PublisherType.ePublisherNews);
            if (data != null && data.size() > 0) {
                MetaData.instance().mdNews.clear();
                MetaData.instance().mdNews.addAll(data);
                Collections.sort(MetaData.instance().mdNews);
                _handler.sendEmptyMessage(0);
            }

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
		// Each call starts a new thread running run(); nothing prevents overlapping runs.
		Thread requestThread = new Thread(this);
		requestThread.start();
	}
}
