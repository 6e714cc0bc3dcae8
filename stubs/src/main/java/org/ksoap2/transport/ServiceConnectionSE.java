// Stand-in for the ksoap2 library (not on a registry here): a ServiceConnection over java.net.HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceConnectionSE implements ServiceConnection
{
	private final HttpURLConnection _connection;

	public ServiceConnectionSE(String url, int timeout) throws IOException
	{
		_connection = (HttpURLConnection) new URL(url).openConnection();
		_connection.setConnectTimeout(timeout);
		_connection.setReadTimeout(timeout);
		_connection.setUseCaches(false);
		_connection.setDoOutput(true);
		_connection.setDoInput(true);
	}

	public void setRequestProperty(String name, String value)
	{
		_connection.setRequestProperty(name, value);
	}

	public void setRequestMethod(String method) throws IOException
	{
		_connection.setRequestMethod(method);
	}

	public OutputStream openOutputStream() throws IOException
	{
		return _connection.getOutputStream();
	}

	public InputStream openInputStream() throws IOException
	{
		return _connection.getInputStream();
	}

	public InputStream getErrorStream()
	{
		return _connection.getErrorStream();
	}

	public void disconnect()
	{
		_connection.disconnect();
	}
}
