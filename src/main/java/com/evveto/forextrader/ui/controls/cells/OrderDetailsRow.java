/*
 * Row of two text labels that can be built from XML through the AttributeSet constructor or
 * directly from code. Each constructor inflates cell_order_details into the row, and the two
 * setters write the left and right label text.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;

/**
 * Two-label row. The setters look up the labels on each call.
 */
public class OrderDetailsRow extends LinearLayout {

    Context _context;

    /**
     * This constructor is used when the row is declared in a layout file; on this path _context is
     * not assigned.
     */
    public OrderDetailsRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children, which lets
        // findViewById in the setters reach them.
        inflater.inflate(R.layout.cell_order_details, this);
    }

    public OrderDetailsRow(Context context) {
        super(context);
        _context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_order_details, this);
    }

    public void setLeftLabelText(String leftLabelText) {
        TextView leftTextview = (TextView) findViewById(R.id.leftTextOrder);
        leftTextview.setText(leftLabelText);
    }

    public void setRightLabelText(String rightLabelText) {
        TextView rightTextview = (TextView) findViewById(R.id.rightTextOrder);
        rightTextview.setText(rightLabelText);
    }

    public void onOrderRow(View view) {
    }

}
