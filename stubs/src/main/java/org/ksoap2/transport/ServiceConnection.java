// Stand-in for the ksoap2 library (not on a registry here): one HTTP exchange of a SOAP call.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection
{
	void setRequestProperty(String name, String value) throws IOException;

	void setRequestMethod(String method) throws IOException;

	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	InputStream getErrorStream();

	void disconnect() throws IOException;
}
