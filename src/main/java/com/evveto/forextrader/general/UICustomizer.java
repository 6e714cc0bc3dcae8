/*
 * Decides from the API level whether edit text fields get a custom look, and applies it: a given
 * or default background, black text, the app typeface and a third of the original horizontal
 * padding.
 */
package com.evveto.forextrader.general;

import android.graphics.Color;
import android.os.Build;
import android.widget.EditText;

import com.evveto.forextrader.R;
import com.evveto.forextrader.utils.TypefaceManager;

public class UICustomizer
{
	// Returns true if Holo theme is available on the current device.
	public static boolean isHoloEnabled()
	{
		// ICE_CREAM_SANDWICH is API level 14.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean shouldCustomizeEditText()
	{
		int currentApiVersion = Build.VERSION.SDK_INT;

		// Holo devices and Honeycomb MR1/MR2 devices get customized EditTexts
		return isHoloEnabled() || (currentApiVersion == Build.VERSION_CODES.HONEYCOMB_MR1) || (currentApiVersion == Build.VERSION_CODES.HONEYCOMB_MR2);
	}

	/**
	 * Applies the border whatever the API level, and sets neither typeface nor text color.
	 */
	public static void customizeEditText(EditText editText)
	{
		editText.setBackgroundDrawable(ResourceManager.instance().getResources().getDrawable(R.drawable.text_view_border));
		// Each call divides the current horizontal padding by 3 again, so calling twice shrinks it
		// twice.
		editText.setPadding(editText.getPaddingLeft()/3, editText.getPaddingTop(), editText.getPaddingRight()/3, editText.getPaddingBottom());
	}

	public static void customizeEditTextIfPossible(EditText editText, int backgroundRes)
	{
		if(shouldCustomizeEditText())
		{
			TypefaceManager.typeface(editText);
			editText.setTextColor(Color.BLACK);
			editText.setBackgroundResource(backgroundRes);
			// Padding is read after the background is set, so the thirds are taken of the padding
			// the new background gives the view.
			editText.setPadding(editText.getPaddingLeft()/3, editText.getPaddingTop(), editText.getPaddingRight()/3, editText.getPaddingBottom());
		}
	}

	public static void customizeDefaultEditTextIfPossible(EditText editText)
	{
		customizeEditTextIfPossible(editText, R.drawable.edit_text_fill_and_dark_border);
	}

}
