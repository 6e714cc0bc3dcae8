// Stand-in for the Google Analytics service's hit builders (not rebuilt): each builds the plain
// map of fields a hit carries.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	public static class EventBuilder
	{
		private final Map<String, String> _map = new HashMap<String, String>();

		public EventBuilder()
		{
			// The keys carry no leading ampersand in this stub, unlike the Google Analytics SDK,
			// which writes them as "&t", "&ec" and so on.
			_map.put("t", "event");
		}

		public EventBuilder setCategory(String category)
		{
			_map.put("ec", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			_map.put("ea", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			_map.put("el", label);
			return this;
		}

		public EventBuilder setValue(long value)
		{
			_map.put("ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(_map);
		}
	}

	public static class AppViewBuilder
	{
		public Map<String, String> build()
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("t", "screenview");
			return map;
		}
	}
}
