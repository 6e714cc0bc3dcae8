// Stand-in for the ksoap2 library (not on a registry here): the SOAP 1.1 envelope, own code with only the members the app calls.
package org.ksoap2;

/**
 * A SOAP envelope: what goes out in the body and what came back.
 */
public class SoapEnvelope
{
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The object sent in the body. */
	public Object bodyOut;
	/** The first element of the received body (a SoapObject or a SoapFault). */
	public Object bodyIn;

	/** Only SOAP 1.1 (VER11) is spoken. */
	public SoapEnvelope(int version)
	{
	}
}
