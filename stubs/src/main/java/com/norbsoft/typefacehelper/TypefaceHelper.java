// Stand-in for the typeface-helper library (no registry serves it): written here from its callers.
// Applies the typefaces of a collection to every text view of a view tree, keeping each view's
// text style (normal, bold, ...).
package com.norbsoft.typefacehelper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceHelper
{
	private static TypefaceCollection defaultCollection;

	/**
	 * Sets the collection used by the calls that take none.
	 */
	public static void init(TypefaceCollection collection)
	{
		defaultCollection = collection;
	}

	public static void typeface(View view)
	{
		typeface(view, defaultCollection());
	}

	public static void typeface(Activity activity)
	{
		typeface(activity, defaultCollection());
	}

	public static void typeface(Activity activity, TypefaceCollection collection)
	{
		typeface(activity.getWindow().getDecorView(), collection);
	}

	public static void typeface(View view, TypefaceCollection collection)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				typeface(group.getChildAt(i), collection);
		}
		else if (view instanceof TextView)
		{
			TextView textView = (TextView) view;
			Typeface old = textView.getTypeface();
			textView.setTypeface(collection.getTypeface(old != null ? old.getStyle() : Typeface.NORMAL));
		}
	}

	private static TypefaceCollection defaultCollection()
	{
		if (defaultCollection == null)
			throw new IllegalStateException("TypefaceHelper.init was not called");
		return defaultCollection;
	}
}
