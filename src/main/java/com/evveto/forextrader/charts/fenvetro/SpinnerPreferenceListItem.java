/*
 * Presents a fixed array of string choices as a preference row whose name is the currently chosen
 * string. Clicking opens a radio-list dialog titled with the item's category, stores the picked
 * index and then runs the caller's callback. An optional list of underlying objects, kept parallel
 * to the values, lets callers map the chosen index back to a richer object through
 * getSelectedUnderlying.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;

import java.util.Arrays;
import java.util.List;

public class SpinnerPreferenceListItem extends AbstractIndexedItem {

    private String []values;
    private List underlyings;
    private int selectedIndex;

    /**
     * Chains through the index-less constructor, so the index passed to the superclass is null;
     * underlyings is expected to line up with values position for position.
     */
    public SpinnerPreferenceListItem(String[] values, List underlyings, int selectedIndex, Context context) {
        this(values, selectedIndex, context);
        this.underlyings = underlyings;
    }

    public SpinnerPreferenceListItem(String[] values, int selectedIndex, Context context) {
        this(null, values, selectedIndex, context);
    }

    public SpinnerPreferenceListItem(String index, String[] values, int selectedIndex, Context context) {
        super(index, context);
        this.values = values;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public String getName() {
        // No bounds check is made here or in the constructors, so an initial selectedIndex outside
        // values fails on the first call.
        return values[selectedIndex];
    }

    @Override
    public String getDisplayValue() {
        return "";
    }

    @Override
    public String getValue() {
        return getName();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Object getSelectedUnderlying() {
        // Returns null when there is no underlyings list or it is too short, e.g. 2 underlyings
        // with index 2 selected gives null.
        if (underlyings !=null && underlyings.size() > getSelectedIndex())
            return underlyings.get(getSelectedIndex());
        else
            return null;
    }

    @Override
    public void onClick(final Runnable callback) {
        CustomAlertDialog.CABuilder.build(getContext())
                .setTitle(getCategory())
                .configureCancelButton(R.string.dialog_btn_cancel)
                .setRadioArray(Arrays.asList(values), selectedIndex, new CustomAlertDialog.OnCARadioCheckListener() {

                    @Override
                    public void onRadioChecked(CompoundButton button, DialogInterface dialog, int index) {
                        // The index is stored before the dialog closes and the callback runs, so
                        // the callback already sees the new name from getName.
                        selectedIndex = index;
                        dialog.dismiss();

                        if (callback != null) {
                            callback.run();
                        }
                    }
                })
                .getValidDialog().show();
    }
}
