// Stand-in for the ksoap2 library (not on a registry here): name and value of one property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo
{
	public String name;
	public Object value;

	public Object getValue()
	{
		return value;
	}
}
