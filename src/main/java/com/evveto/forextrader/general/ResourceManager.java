/*
 * Wraps the application's Android Resources in a lazily created singleton that looks up strings,
 * identifiers and bitmaps by id or by resource name. The constructor decodes every drawable in the
 * flags array into a cache keyed by resource id, and getFlag turns a name into an id and reads
 * only that cache. The static accessors read the singleton field directly, so instance() must have
 * run first.
 */
package com.evveto.forextrader.general;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;

public class ResourceManager
{
	/**
	 * Each code is compared, ignoring case, with the language_short_name string of the current
	 * resources.
	 */
	public enum LanguageSupport
	{
		ENGLISH("en"),
		CHINESE("chs"),
		RUSSIAN("ru"),
		JAPANESE("jp");

		private String languageCode;

		private LanguageSupport(String languageCode)
		{
			this.languageCode = languageCode;
		}

		public boolean isCurrentLanguage()
		{
			String currentLang = ResourceManager.instance().getString(R.string.language_short_name);
			return this.languageCode.equalsIgnoreCase(currentLang);
		}
	}

	private static ResourceManager _instance;
	private Resources _res;
	private String _packageName;
	private SparseArray<Bitmap> _cachedFlags;

	private ResourceManager()
	{
		_res = ForexTraderApplication.context.getResources();
		_packageName = ForexTraderApplication.context.getPackageName();
		_cachedFlags = new SparseArray<Bitmap>();

		TypedArray flags = _res.obtainTypedArray(R.array.flags);

		// Entries that are not resource references give 0.
		for (Integer i = 0; i < flags.length(); i++)
		{
			int resourceId = flags.getResourceId(i, 0);
			_cachedFlags.put(resourceId, BitmapFactory.decodeResource(_res, resourceId));
		}

		// The TypedArray is recycled once the ids have been read, since the bitmaps are already
		// cached.
		flags.recycle();
	}

	public static ResourceManager instance()
	{
		if (_instance == null)
		{
			_instance = new ResourceManager();
		}

		return _instance;
	}

	public String getString(int id)
	{
		return _instance._res.getString(id);
	}

	public String getString(String key)
	{
		return _instance._res.getString(getId(key, "string"));
	}

	/**
	 * Resources.getIdentifier returns 0 when no resource has that name and type.
	 */
	public static int getId(String key, String defType)
	{
		return _instance._res.getIdentifier(key, defType, _instance._packageName);
	}

	public String[] getStringArray(int id)
	{
		return _instance._res.getStringArray(id);
	}

	public Resources getResources()
	{
		return _res;
	}

	public static String getPackageName()
	{
		return _instance._packageName;
	}

	public static Bitmap getImageById(int id)
	{
		return BitmapFactory.decodeResource(_instance._res, id);
	}

	public static Bitmap getImageByName(String name)
	{
		int id = getId(name, "drawable");
		return BitmapFactory.decodeResource(_instance._res, id);
	}

	/**
	 * For example, "EUR" becomes "flag_eur"; returns null for any drawable that is not in the
	 * flags array.
	 */
	public static Bitmap getFlag(String name)
	{
		String flagName = String.format("flag_%s", name).toLowerCase();
		int id = getId(flagName, "drawable");
		return _instance._cachedFlags.get(id);
	}

	/**
	 * Falls back to the "flag_empty" flag when a currency has no cached flag.
	 */
	public static Bitmap getFlagForCurrency(String currency)
	{
		Bitmap bMap = null;

		try
		{
			bMap = getFlag(currency);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (null == bMap)
		{
			bMap = getFlag("empty");
		}

		return bMap;
	}
}
