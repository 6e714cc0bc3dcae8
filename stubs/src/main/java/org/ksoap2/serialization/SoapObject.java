// Stand-in for the ksoap2 library (not on a registry here): an element with named child properties, in document order.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject
{
	/** What getPropertySafely hands back for a missing property: its toString() is null. */
	private static final Object NULL_OBJECT = new Object()
	{
		@Override
		public String toString()
		{
			return null;
		}
	};

	private final String _namespace;
	private final String _name;
	private final ArrayList<PropertyInfo> _properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name)
	{
		_namespace = namespace;
		_name = name;
	}

	public String getNamespace()
	{
		return _namespace;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * This stub records no type for the value, unlike ksoap2, which stores the value's class (or
	 * the object class for null) in the PropertyInfo.
	 */
	public SoapObject addProperty(String name, Object value)
	{
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		_properties.add(info);
		return this;
	}

	public int getPropertyCount()
	{
		return _properties.size();
	}

	public Object getProperty(int index)
	{
		return _properties.get(index).value;
	}

	public Object getProperty(String name)
	{
		PropertyInfo info = find(name);
		if (info == null)
		{
			throw new RuntimeException("illegal property: " + name);
		}
		return info.value;
	}

	public Object getPropertySafely(String name)
	{
		PropertyInfo info = find(name);
		return info == null ? NULL_OBJECT : info.value;
	}

	public Object getPropertySafely(String name, Object defaultValue)
	{
		PropertyInfo info = find(name);
		return info == null ? defaultValue : info.value;
	}

	public String getPropertySafelyAsString(String name)
	{
		PropertyInfo info = find(name);
		return info == null || info.value == null ? "" : info.value.toString();
	}

	/**
	 * This stub copies only the name and value, unlike ksoap2, which also copies the namespace,
	 * type and flags into out.
	 */
	public void getPropertyInfo(int index, PropertyInfo out)
	{
		PropertyInfo info = _properties.get(index);
		out.name = info.name;
		out.value = info.value;
	}

	private PropertyInfo find(String name)
	{
		for (PropertyInfo info : _properties)
		{
			if (info.name.equals(name))
			{
				return info;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder(_name).append('{');
		for (PropertyInfo info : _properties)
		{
			buf.append(info.name).append('=').append(info.value).append("; ");
		}
		return buf.append('}').toString();
	}
}
