/*
 * Settings list row that edits an int between minValue and maxValue with a SeekBar.
 * updateValueView pushes the current value into the Valueable display view and into the seekbar.
 * While the user drags, the listener updates value and the first Valueable sibling of the seekbar.
 * getValue returns the value as text for whoever reads the settings.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.evveto.forextrader.R;

/**
 * Preference item with seekbar 
 */
public class SeekbarPreferenceListItem extends AbstractIndexedItem {

    //========== Instance variables =========================================//

    private String name;
    private int minValue;
    private int maxValue;
    private int value;


    //========== Constructors ===============================================//

    public SeekbarPreferenceListItem(String index, String name, int minValue, int maxValue, int value, int layout, Context c) {
        super(index, layout, c);
        this.name = name;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
    }


    //========== AbstractPreferenceListItem implementation ==================//

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void updateValueView(View v) {
        View view = v.findViewById(R.id.displayValue);
        if (view != null && view instanceof Valueable) {
            Valueable vi = (Valueable) view;
            vi.setValue(value);
        }
        SeekBar seekbar = (SeekBar) v.findViewById(R.id.valueSeek);
        // SeekBar progress starts at 0, so the range is shifted by minValue: with min 1, max 10
        // and value 4, max becomes 9 and progress 3.
        seekbar.setMax(maxValue - minValue);
        seekbar.setProgress(value - minValue);
        // The listener is attached after setProgress, so the initial progress is not reported to
        // it.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // On value changed update the value-aware view next to the seekbar
                value = minValue + progress;
                // The display view is found among the seekbar's siblings rather than by id; only
                // the first Valueable child is updated, then a layout pass is requested so its new
                // size applies.
                ViewParent p = seekBar.getParent();
                if (p != null) {
                    ViewGroup parentGrp = (ViewGroup) p;
                    // Now find the first value-aware view
                    for (int i = 0; i < parentGrp.getChildCount(); i++) {
                        View pChild = parentGrp.getChildAt(i);
                        if (pChild instanceof Valueable) {
                            ((Valueable) pChild).setValue(value);
                            p.requestLayout();
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getDisplayValue() {
        return null;
    }

    @Override
    public String getValue() {
        return value + "";
    }

    @Override
    public void onClick(Runnable background) {
    }

}
