/*
 * Wraps a Spinner and an arrow ImageView, inflated from a layout into this RelativeLayout, and
 * forwards selection, adapter, tag and listener calls to the inner Spinner. The nested
 * SpinnerArrayAdapter supplies String items: each closed-state view gets a background chosen by
 * SpinnerItemStyle, fixed left padding, dark gray text and the app typeface, while drop-down rows
 * only get the typeface.
 */
package com.evveto.forextrader.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.List;

public class CustomSpiner extends RelativeLayout {

    private Spinner spinner;
    private ImageView arrowImage;

    public CustomSpiner(Context context) {
        super(context);
        init(context);
    }

    public CustomSpiner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CustomSpiner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Every constructor calls this; spinner and arrowImage stay null until it has run, and all
     * forwarding methods depend on them.
     */
    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_cutom_spinner, this);

        spinner = (Spinner) findViewById(R.id.spinner);
        arrowImage = (ImageView) findViewById(R.id.spinner_arrow);
    }

    /**
     * Only the arrow icon changes; the inner Spinner is untouched.
     */
    public void setSpinnerArrowImageRes(int res) {
        arrowImage.setImageResource(res);
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    /**
     * The tag is stored on the inner Spinner, which is the view item-selected listeners receive,
     * so getTag on this layout does not return it.
     */
    @Override
    public void setTag(Object object) {
        spinner.setTag(object);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public View getSelectedView() {
        return spinner.getSelectedView();
    }

    /**
     * Adapter whose constructors chain so that each one ends up with a drop-down layout and a
     * style.
     */
    public static class SpinnerArrayAdapter extends ArrayAdapter<String> {

        private SpinnerItemStyle itemStyle;

        /**
         * The public constructors chain to the private ones, then set itemStyle and replace the
         * drop-down layout set there with cell_simple_spinner_dropdown.
         */
        public SpinnerArrayAdapter(Context context, SpinnerItemStyle style,
                                   String[] string) {
            this(context, R.layout.v_spinner_item, string);
            itemStyle = style;
            setDropDownViewResource(R.layout.cell_simple_spinner_dropdown);
        }

        public SpinnerArrayAdapter(Context context, SpinnerItemStyle style, List<String> objects) {
            this(context, R.layout.v_spinner_item, objects);
            itemStyle = style;
            setDropDownViewResource(R.layout.cell_simple_spinner_dropdown);
        }

        /**
         * Constructor.
         */
        private SpinnerArrayAdapter(Context context, int resource,
                                    String[] string) {
            super(context, resource, string);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * Constructor.
         */
        private SpinnerArrayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            TypefaceManager.typeface(view);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // updateViewStyle switches on itemStyle, so the style must be set before any view is
            // requested; both public constructors set it.
            updateViewStyle(textView);
            // Text color and typeface are applied on every call because convertView may be a
            // recycled row.
            textView.setTextColor(Color.DKGRAY);
            TypefaceManager.typeface(textView);
            return view;
        }

        private void updateViewStyle(View view) {
            switch (itemStyle) {
                case BORDERED:
                    view.setBackgroundResource(R.drawable.spinner_background);
                    break;
                case CLEAN:
                    view.setBackgroundResource(android.R.color.transparent);
                    break;
                case NONE:
                default:
                    break;
            }
            // Padding is applied for every style, NONE included: 10 pixels on the left and none
            // elsewhere.
            view.setPadding(10, 0, 0, 0);
        }

        /**
         * BORDERED adds the spinner background drawable, CLEAN makes the background transparent,
         * and NONE leaves it as the layout set it.
         */
        public enum SpinnerItemStyle {
            NONE, CLEAN, BORDERED
        }

    }
}
