/*
 * EditText that rejects text changes while keyboardHidden is true, restoring the last accepted
 * text. A touch sets the flag false and a BACK key seen before the IME sets it true. Setting
 * willClearEditText lets exactly one change through, after which the flag resets.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

public class ChatEditText extends EditText {
   
    public boolean  keyboardHidden = true;
    public boolean  willClearEditText = false;
    /**
     * Last accepted text; while null, every change is accepted.
     */
    String mText = null;
    
    public ChatEditText(Context context) {
        super(context);
    }
    
    public ChatEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }

    // Reverts text changes made while the keyboard is hidden, unless a clear was requested
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
    	if(keyboardHidden && mText != null && !text.toString().equals(mText) && !willClearEditText)
    	{
    		// setText calls onTextChanged again; the text then equals mText, so that call takes
    		// the else branch and stores the same text.
    		this.setText(mText);
    		this.setSelection(mText.length());
    	}
    	else
    	{
    		mText = text.toString();
    	}
    	if (willClearEditText) {
    		willClearEditText = false;
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	keyboardHidden = false;
    	super.onTouchEvent(event);
		// Always reports the event as consumed, whatever super returns.
		return true;
    }


    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            keyboardHidden = true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
    
}
