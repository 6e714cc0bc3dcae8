/*
 * Preference row that acts as a button: it shows only a name with no value, and a tap on the row
 * notifies the listener and then runs any callback.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.view.View;

public class ButtonPreferenceListItem extends AbstractIndexedItem {
    private String name;

    public ButtonPreferenceListItem(String index,String name, int layout, Context context) {
        super(index,layout,context);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayValue() {
        return null;
    }

    @Override
    protected void updateValueView(View v) {
        super.updateValueView(v);
        // A new click listener is set on each view update, replacing whatever listener an earlier
        // item left on a recycled view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonPreferenceListItem.this.onClick(null);
            }
        });
    }

    @Override
    public void onClick(Runnable callback) {
        PreferenceItemListener listener = getListener();
        if (listener != null)
            listener.itemProcessed(this);
        if (callback != null) callback.run();
    }

}
