/*
 * Base for rows in a chart setup list. Subclasses supply the name, the display value and click
 * handling, while updateView fills a new or recycled row with an optional category, the name and
 * the value. The layout id is stored as the view's tag, so a recycled view is reused only if it
 * was inflated from the same layout. An optional listener is held for subclasses to notify.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evveto.forextrader.R;

public abstract class AbstractPreferenceListItem {
    private int layoutId;
    private String category;
    private PreferenceItemListener listener;
    private Context context;

    public AbstractPreferenceListItem(Context context) {
        this(R.layout.chart_setup_preference_item,context);
    }

    public AbstractPreferenceListItem(int layoutId, Context context) {
        this.layoutId = layoutId;
        this.context = context;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public Context getContext() {
        return context;
    }

    public String getCategory() {
        return category;
    }

    public abstract String getName();

    public abstract String getDisplayValue();

    public abstract void onClick(Runnable callback);

    public View updateView(View v, LayoutInflater inflater) {
        boolean mustInflate;
        if (v == null) {
            mustInflate = true;
        } else {
            Integer layout = (Integer) v.getTag();
            // A view with no tag or from another layout is inflated again, since the child ids
            // looked up below might not exist in it.
            mustInflate = (layout == null || layoutId != layout);
        }
        if (mustInflate) {
            v = inflater.inflate(layoutId, null);
            v.setTag(layoutId);
        }
        {
            TextView tv1 = (TextView) v.findViewById(R.id.category);
            TextView tv2 = (TextView) v.findViewById(R.id.nameText);

            String category = getCategory();
            if (category == null) {
                tv1.setVisibility(View.GONE);
            } else {
                tv1.setText(category);
                tv1.setVisibility(View.VISIBLE);
            }

            tv2.setText(getName());
            updateValueView(v);
        }
        return v;
    }

    protected void updateValueView(View v) {
        TextView tv2 = (TextView) v.findViewById(R.id.valueText);
        String text = getDisplayValue();
        // A null or empty value hides the value text, leaving only the name and the category, if
        // any.
        boolean textIsEmpty = text == null || text.length() == 0;
        tv2.setVisibility(textIsEmpty ? View.GONE : View.VISIBLE);
        tv2.setText(text);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the display text unless a subclass overrides it.
     */
    public String getValue() {
        return getDisplayValue();
    }

    public PreferenceItemListener getListener() {
        return listener;
    }

    public void setListener(PreferenceItemListener listener) {
        this.listener = listener;
    }
}
