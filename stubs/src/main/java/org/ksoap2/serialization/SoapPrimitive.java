// Stand-in for the ksoap2 library (not on a registry here): an element that holds only text.
package org.ksoap2.serialization;

public class SoapPrimitive
{
	private final String _namespace;
	private final String _name;
	private final String _value;

	public SoapPrimitive(String namespace, String name, String value)
	{
		_namespace = namespace;
		_name = name;
		_value = value;
	}

	public String getNamespace()
	{
		return _namespace;
	}

	public String getName()
	{
		return _name;
	}

	@Override
	public String toString()
	{
		return _value;
	}
}
