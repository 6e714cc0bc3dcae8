/*
 * Downloads an image from a URL on a background thread, decodes it into the public image field,
 * and reports to the listener through a Handler. performRequest stores the URL and starts run. run
 * posts message 0 on success, or 1 with the exception text on an I/O failure, and
 * performHandlerMessage turns that message into the listener callback.
 */
package com.evveto.forextrader.requests.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.evveto.forextrader.requests.BaseRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetThumbnailImageRequest extends BaseRequest
{
	/**
	 * Written by run on the worker thread, so read it only after requestCompleted.
	 */
	public Bitmap image = null;
	
	private URL _url = null;
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this
	 * request, and that thread must have one.
	 */
	protected Handler _handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			performHandlerMessage(msg);
		};
	};
	
	/**
	 * The URL is given here instead of through SOAP parameters.
	 */
	public void performRequest(final URL aURL)
	{
		_url = aURL;
		
		final Thread requestThread = new Thread(this);
		requestThread.start();
	}
	
	// what == 1 signals a failed download
	private void performHandlerMessage(final Message msg)
	{
		// Without a listener the result is dropped, although image may already be set.
		if(_listener == null)
			return;
		
		if(msg.what == 1)
		{
			_listener.requestFailed(this, new Error(_exceptionMessage));
		}
		else
		{
			_listener.requestCompleted(this, true, null);
		}
	}

	@Override
	public void run()
	{
		try 
		{
			try (InputStream stream = _url.openConnection().getInputStream())
			{
				// decodeStream returns null when the bytes are not an image, and success is still
				// signalled in that case.
				image = BitmapFactory.decodeStream(stream);
			}
			
			_handler.sendEmptyMessage(0);
        } 
		catch(final IOException e) 
		{
			_exceptionMessage = e.getLocalizedMessage();
			Message msg = new Message();
			msg.what = 1;
			
			_handler.sendMessage(msg);
        }
		catch(final Exception e)
		{
			// Any non-I/O exception is only printed, no message is sent, and no callback follows.
			e.printStackTrace();
		}
	}
}
