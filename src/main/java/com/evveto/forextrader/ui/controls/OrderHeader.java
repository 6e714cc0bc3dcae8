/*
 * Inflates the order header layout into itself and lets callers append views to its inner layout.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;

public class OrderHeader extends LinearLayout
{
    public OrderHeader(Context context)
    {
        super(context);
        
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.header_order, this);
    }
    
    /**
     * Adds the view inside the child layout with id layout, not to this container directly.
     */
    public void addNewView(View view)
    {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        layout.addView(view);
    }
}
