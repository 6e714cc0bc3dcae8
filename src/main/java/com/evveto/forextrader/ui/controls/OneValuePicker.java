/*
 * Shows a value in a text field inflated from a layout and hides the keyboard on any editor
 * action. setValue stores the value and redraws the text, and setEnabled applies the enabled state
 * to every child view.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;

public class OneValuePicker extends LinearLayout
{
    
    private double mValue;
    private Context _context;
    
    public OneValuePicker(Context context)
    {
        this(context, null);
    }
    
    public OneValuePicker(
            Context context,
            AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public OneValuePicker(
            Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs);
        this._context = context;
        
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_one_value_picker, this, true);

        mText = (EditText) findViewById(R.id.picker_input);
        mText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(
                    TextView v,
                    int actionId,
                    KeyEvent event)
            {
                InputMethodManager inputManager =
                        (InputMethodManager) _context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }

        });
        
        // Pushes the initial enabled state down to the inflated children.
        setEnabled(isEnabled());
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setEnabled(enabled);
        }
    }
    
    /**
     * Drops the first digit of the whole part, so 25 becomes "25" and then "5". Any value below
     * 10, such as 7 or 0, is shown as ".0" instead.
     */
    protected void updateView()
    {       
        String valueStr =
                String.valueOf((int) mValue).substring(1);
        
        if (mValue / 10 < 1)
        {
            valueStr = ".0";
        }
        
        mText.setText(valueStr);
        mText.setSelection(mText.getText().length());
    }
    
    public double getValue()
    {
        return mValue;
    }
    
    /**
     * Stores the value and redraws it; getValue returns the value as it was set, without rounding.
     */
    public void setValue(double mValue)
    {
        this.mValue = mValue;
        updateView();
    }
    
    private final EditText mText;
}
