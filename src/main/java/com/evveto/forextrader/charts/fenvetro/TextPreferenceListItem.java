/*
 * Preference row with an editable text field whose current text becomes the item's value. The item
 * listens to its EditText through a wrapper kept in the view's tag, so when a recycled row view is
 * bound to another item the existing wrapper is pointed at the new item rather than another
 * watcher being added.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.UICustomizer;

public class TextPreferenceListItem extends AbstractIndexedItem implements TextWatcher {

    private String name, value;
    private EditText field;

    public TextPreferenceListItem(final String index, final String name, final String value, final Context context) {
        // Uses the standard text preference layout, which must contain a view with id valueText.
        this(index, name, value, R.layout.text_preference_item, context);
    }

    public TextPreferenceListItem(final String index, final String name, final String value, final int layoutId, final Context context) {
        super(index, layoutId, context);
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void updateValueView(final View container) {
        field = (EditText) container.findViewById(R.id.valueText);
        UICustomizer.customizeDefaultEditTextIfPossible(field);
        // Only the first binding of an EditText adds a watcher; later bindings just swap the
        // delegate, so edits reach the item that is bound now.
        TextChangeListenerWrapper tag = (TextChangeListenerWrapper) field.getTag();
        if (tag == null) {
            tag = new TextChangeListenerWrapper(this);
            field.addTextChangedListener(tag);
            field.setTag(tag);
        } else {
            tag.setDelegate(this);
        }
        // setText runs after the delegate is set, so the afterTextChanged it fires writes this
        // item's own value back to it and not to the previous item.
        field.setText(value);
    }

    @Override
    public String getDisplayValue() {
        return null;
    }

    @Override
    public String getValue() {
        // Before any view has been bound the value reads as empty, even when one was passed to the
        // constructor.
        if (field == null) {
        	return "";
        }
        return value;
    }

    @Override
    public void onClick(final Runnable callback) { }

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

	@Override
	public void afterTextChanged(final Editable s) {
		// Each edit updates value at once, so getValue shows the typed text with no confirm step.
		value = s.toString();
	}

}
