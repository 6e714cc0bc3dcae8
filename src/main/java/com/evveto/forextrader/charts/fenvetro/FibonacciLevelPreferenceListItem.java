/*
 * Settings list row for one Fibonacci level: the inherited color picker plus an editable value
 * field and a remove button. The value starts as the Decimal text of the level and follows every
 * edit through afterTextChanged. FiboSettings.updateSettings later reads it via getValue and
 * parses it. The remove button passes this item to the listener's itemProcessed.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.UICustomizer;

/**
 * Editable item for a single Fibonacci level: its color, its value and a remove button.
 */
public class FibonacciLevelPreferenceListItem extends ColorPickerPreferenceListItem implements TextWatcher {

    private String sectionTitle;
    private String value;
    private EditText editText;


    //========== Constructors ===============================================//

    public FibonacciLevelPreferenceListItem(String index, String name, int[] colors, int currentColor, String sectionTitle, int value, Context c) {
        super(index, name, colors, currentColor, R.layout.fibo_level_preference_item, c);
        this.sectionTitle = sectionTitle;
        // Kept as text, so input that does not parse survives until updateSettings tries to parse
        // it.
        this.value = Decimal.toString(value);
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    @Override
    public String getDisplayValue() {
        return null;
    }

    @Override
    public void onClick(Runnable notify) {
    }

    @Override
    protected void updateValueView(View view) {
        super.updateValueView(view);
        View removeButton = view.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceItemListener l = getListener();
                if (l != null) l.itemProcessed(FibonacciLevelPreferenceListItem.this);
            }
        });
        editText = (EditText) view.findViewById(R.id.level);
        editText.setGravity(Gravity.CENTER);
        UICustomizer.customizeDefaultEditTextIfPossible(editText);
        // Row views are reused, so the EditText keeps one TextChangeListenerWrapper in its tag and
        // only its delegate is switched; adding a new listener on each bind would leave older rows
        // also receiving this row's edits.
        TextChangeListenerWrapper wrapper = (TextChangeListenerWrapper) editText.getTag();
        if (wrapper == null) {
            wrapper = new TextChangeListenerWrapper(this);
            editText.addTextChangedListener(wrapper);
            editText.setTag(wrapper);
        } else {
            wrapper.setDelegate(this);
        }
        // setText runs after the delegate points at this item, so the change notification it
        // triggers writes the same text back here and not into the row that last used the view.
        editText.setText(value);
        TextView category = (TextView) view.findViewById(R.id.category);
        View underline = view.findViewById(R.id.underline);
        // Only the row given a section title shows the heading and underline; other rows hide both
        // with GONE so they take no space.
        if (sectionTitle != null) {
            category.setVisibility(View.VISIBLE);
            category.setText(sectionTitle);
            underline.setVisibility(View.VISIBLE);
        } else {
            category.setVisibility(View.GONE);
            underline.setVisibility(View.GONE);
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = s.toString();
    }

}
