/*
 * A preference row with a checkbox. The ticked state lives in the checked field and is reported as
 * the string "true" or "false". Only the checkbox listener changes that field, and row clicks are
 * ignored.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evveto.forextrader.R;

public class CheckboxPreferrenceListItem extends AbstractIndexedItem {

    public static final String CHECKED = "true";
    public static final String UNCHECKED = "false";
    private String name;
    private boolean checked;

    public CheckboxPreferrenceListItem(String name, boolean checked, Context context) {
        // With no index given, null is passed to the base item.
        this(null, name, checked, context);
    }

    public CheckboxPreferrenceListItem(String index, String name, boolean checked, Context context) {
        super(index, R.layout.checkbox_preference_item, context);

        this.name = name;
        this.checked = checked;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayValue() {
        return checked ? CHECKED : UNCHECKED;
    }

    @Override
    protected void updateValueView(View container) {
        CheckBox checkBox = (CheckBox) container.findViewById(R.id.valueCheck);
        checkBox.setChecked(checked);
        // Each user toggle is written back to checked, so a later getDisplayValue returns the new
        // state without rebinding.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });
    }

    /**
     * Row clicks are ignored. The value changes only through the checkbox.
     */
    @Override
    public void onClick(Runnable refresher) {
        // nothing
    }
}
