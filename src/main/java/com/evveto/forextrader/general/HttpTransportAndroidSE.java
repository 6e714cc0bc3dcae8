/*
 * Extends the ksoap2 HTTP transport so that each service call opens a new ServiceConnectionSE
 * built from the transport's stored URL and timeout.
 */
package com.evveto.forextrader.general;

import java.io.IOException;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;

public class HttpTransportAndroidSE extends HttpTransportSE
{
	public HttpTransportAndroidSE(String url, int timeout)
	{
		super(url, timeout);
	}

	@Override
	protected ServiceConnection getServiceConnection() throws IOException
	{
		return new ServiceConnectionSE(url, timeout);
	}
}
