// Stand-in for the ksoap2 library (not on a registry here): POSTs a SOAP 1.1 envelope with its SOAPAction and reads the answer.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE
{
	protected String url;
	protected int timeout;

	public HttpTransportSE(String url, int timeout)
	{
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends the envelope's bodyOut and fills its bodyIn. A connection failure or an HTTP error
	 * without a SOAP answer throws IOException, an unreadable answer XmlPullParserException; a
	 * SOAP fault is left in bodyIn.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
		byte[] request = soapEnvelope.createRequestData();
		ServiceConnection connection = getServiceConnection();
		try
		{
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			OutputStream out = connection.openOutputStream();
			out.write(request);
			out.close();
			InputStream in;
			IOException httpError = null;
			try
			{
				in = connection.openInputStream();
			}
			catch (IOException e)
			{
				// A fault comes with status 500: its body is still the answer
				in = connection.getErrorStream();
				if (in == null)
				{
					throw e;
				}
				httpError = e;
			}
			try
			{
				soapEnvelope.parseBody(in);
			}
			catch (XmlPullParserException e)
			{
				// An HTTP error whose body is no SOAP answer is a failed connection
				if (httpError != null)
				{
					throw httpError;
				}
				throw e;
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			connection.disconnect();
		}
	}

	protected ServiceConnection getServiceConnection() throws IOException
	{
		return new ServiceConnectionSE(url, timeout);
	}
}
