/*
 * A captioned spinner row that can be clicked anywhere. A click calls the item's onClick with a
 * refresher that binds the same container again, so the row redraws after its value changes.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.view.View;

import com.evveto.forextrader.R;

public class ClickableCaptionedSpinnerItem extends CaptionedSpinnerPreferenceListItem {
    public ClickableCaptionedSpinnerItem(String index, String name, String[] captions, int valueIndex, Context context) {
        super(index, name, captions, valueIndex, context);
        // The layout is swapped after the base constructor has set its own.
        setLayoutId(R.layout.selector_preference_item);
    }
    
    @Override
    protected void updateValueView(final View container) {
        super.updateValueView(container);
        
        // Running the refresher binds again and attaches a fresh click listener to the same
        // container.
        final Runnable c = new Runnable() {
            public void run() {
                updateValueView(container);
            }
        };

        container.setFocusable(true);
        container.setClickable(true);
        container.setBackgroundResource(R.drawable.abs__list_selector_holo_light);
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickableCaptionedSpinnerItem.this.onClick(c);
            }
        });
    }
}
