// Stand-in for the ksoap2 library (not on a registry here): a SOAP fault received from the server.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring)
	{
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
