/*
 * Resolves themed Android resources and Constants fields by adding a theme suffix to a base name
 * and looking up the result by name. Drawables and colors use the suffix of the theme that is
 * current now. Strings and constants use ThemeLoader.startThemeSuffix, which is the suffix of the
 * first theme loaded in the process. Only the string lookup falls back to the unsuffixed name when
 * the suffixed one is missing.
 */
package com.evveto.forextrader.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evveto.forextrader.general.Constants;

import java.lang.reflect.Field;

public class TargetResourceGetter {
	private static String TAG = TargetResourceGetter.class.getName();
	
	public static Drawable getDrawable(String resourceName, Context context) {
		int resID = getDrawableId(resourceName, context);
		return context.getResources().getDrawable(resID);
	}
	
	/**
	 * getIdentifier returns 0 when no drawable has the built name, and no fallback to the plain
	 * name is tried here.
	 */
	public static int getDrawableId(String resourceName, Context context) {
		String postfix = ApplicationTheme.getCurrentTheme().getResourcesSuffix();
		String targetResourceName = resourceName;
		if (postfix != null) {
			targetResourceName = resourceName.concat(postfix);
		}
		
		return context.getResources().getIdentifier(targetResourceName, "drawable", context.getPackageName());
	}
	
	public static String getResourceString(String resourceName, Context context) {
		String postfix = ThemeLoader.startThemeSuffix;
		String targetResourceName = resourceName;
		if (postfix != null) {
			targetResourceName = targetResourceName.concat(postfix);
		}
		
		// An id of 0 means the suffixed string does not exist, so the plain name is tried next.
		int resourceID = context.getResources().getIdentifier(targetResourceName, "string", context.getPackageName());
		if (resourceID == 0) {
			targetResourceName = resourceName;
			resourceID = context.getResources().getIdentifier(targetResourceName, "string", context.getPackageName());
		}
		
		return context.getResources().getString(resourceID);
	}
	
	public static int getColor(String resourceName, Context context) {
		String postfix = ApplicationTheme.getCurrentTheme().getResourcesSuffix();
		String targetResourceName = resourceName;
		if (postfix != null) {
			targetResourceName = resourceName.concat(postfix);
		}
		
		int colorID = context.getResources().getIdentifier(targetResourceName, "color", context.getPackageName());
		return context.getResources().getColor(colorID);
	}
	
	public static String getConstantString(String resourceName) {
		if (ThemeLoader.startThemeSuffix != null) {
			resourceName = resourceName.concat(ThemeLoader.startThemeSuffix);
		}
		
		// This stays empty if the reflective lookup fails, so callers get an empty string rather
		// than null. For a static field, get ignores the object passed to it.
		String constantResult = new String();
		try {
			Field field = Constants.class.getDeclaredField(resourceName);
			constantResult = (String) field.get(String.class);
		} catch (SecurityException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		
		return constantResult;
	}
}
