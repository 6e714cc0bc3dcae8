/*
 * Table cell version of the two-label order details row; it inflates the same cell_order_details
 * layout and finds its left and right labels by id on every call. Besides setting text, it can
 * color the right label from a resource id and swap the two labels' colors for edit mode.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;

public class SummaryCell extends TableViewCell {

    Context _context;

    /**
     * Stores the context and inflates the layout into this cell. Both constructors call it after
     * the superclass constructor returns.
     */
    private void init(Context context) {
        _context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_order_details, this);
    }

    public SummaryCell(Context context) {
        super(context);
        init(context);
    }

    public SummaryCell(Context context, String identifier) {
        super(context, identifier);
        init(context);
    }

    public void setLeftLabelText(String leftLabelText) {
        TextView leftTextview = (TextView) findViewById(R.id.leftTextOrder);
        leftTextview.setText(leftLabelText);
    }

    public void setRightLabelText(String rightLabelText) {
        TextView rightTextview = (TextView) findViewById(R.id.rightTextOrder);
        rightTextview.setText(rightLabelText);
    }

    public void setRightLabelText(String rightLabelText, int colorId) {
        TextView rightTextview = (TextView) findViewById(R.id.rightTextOrder);
        rightTextview.setText(rightLabelText);
        // A colorId of zero or less leaves the current text color unchanged, so passing 0 changes
        // only the text.
        if (colorId > 0) {
            rightTextview.setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * The two labels swap colors. In edit mode the right value turns gray and the left label uses
     * the black resource; outside edit mode it is the reverse.
     */
    public void setEditMode(boolean editMode) {
        TextView mode = (TextView) findViewById(R.id.rightTextOrder);
        mode.setTextColor(getResources().getColor(editMode ? R.color.gray : R.drawable.black));
        TextView label = (TextView) findViewById(R.id.leftTextOrder);
        label.setTextColor(getResources().getColor(editMode ? R.drawable.black : R.color.gray));
    }
}
