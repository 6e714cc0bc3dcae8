// Stand-in for the ksoap2 library (not on a registry here): an element that holds only text.
package org.ksoap2.serialization;

public class SoapPrimitive
{
	private final String _value;

	public SoapPrimitive(String value)
	{
		_value = value;
	}

	@Override
	public String toString()
	{
		return _value;
	}
}
