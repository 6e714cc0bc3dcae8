package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.evveto.forextrader.R;

/**
 * The increment or decrement button of a NumberPicker. The picker steps on its clicks and keeps
 * stepping while it is held down; the button stops that when it is let go.
 */
public class NumberPickerButton extends ImageButton
{
	private NumberPicker _numberPicker;

	public NumberPickerButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setNumberPicker(NumberPicker picker)
	{
		_numberPicker = picker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			cancelLongpress();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
			cancelLongpress();
		return super.onKeyUp(keyCode, event);
	}

	private void cancelLongpress()
	{
		if (_numberPicker == null)
			return;
		if (R.id.increment == getId())
			_numberPicker.cancelIncrement();
		else if (R.id.decrement == getId())
			_numberPicker.cancelDecrement();
	}
}
