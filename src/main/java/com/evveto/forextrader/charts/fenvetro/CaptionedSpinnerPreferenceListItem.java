/*
 * Spinner row with its own caption: getName returns the caption, while getValue and
 * getDisplayValue return what the parent's getName reports.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;

import java.util.List;

public class CaptionedSpinnerPreferenceListItem extends SpinnerPreferenceListItem {
    private String name;

    public CaptionedSpinnerPreferenceListItem(String name, String[] values, List underlyings, int defaultSelectedIndex,Context c) {
        super(values, underlyings, defaultSelectedIndex,c);
        this.name = name;
    }

    public CaptionedSpinnerPreferenceListItem(String index,String name, String[] values, int defaultSelectedIndex,Context c) {
        super(index, values, defaultSelectedIndex,c);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayValue() {
        return getValue();
    }

    @Override
    public String getValue() {
        // Calls super.getName rather than getName, which here would return the caption.
        return super.getName();
    }
}
