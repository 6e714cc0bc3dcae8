package com.evveto.forextrader.ui.views;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * One text field with a margin around it, for dialogs that ask for a line of text (the e-mail
 * address that confirms a rate alert).
 */
public class TextInputView extends LinearLayout
{
	public EditText editText;

	public TextInputView(Context context)
	{
		super(context);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
