/*
 * Holds a drawing's line colour and width and saves them under a prefix chosen by the caller.
 * setupItems builds a colour picker and a width seekbar keyed "settings.color" and
 * "settings.width". updateSettings reads values back from items with those same keys.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.evveto.forextrader.R;

import java.util.ArrayList;
import java.util.List;

public class DrawingSettings implements Persistable {

    public static final String SUFFIX_LINE_COLOR = ".color";
    public static final String SUFFIX_LINE_WIDTH = ".width";
    private static final String KEY_DEFAULT = "settings";

    /**
     * Palette handed to the colour picker; its first entry is the default line colour.
     */
    protected int[] colors = {
            Color.BLACK,
            0xFFFF0500,
            0xFFFF9000,
            0xFFffb000,
            0xFF0A9917,
            0xFF0097FC,
            0xFF0028FB,
            0xFF972FFB,
            0xFFFD329D
    };
    private int lineColor = colors[0];
    private int lineWidth = 3;

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void save(SharedPreferences.Editor editor, String prefix) {
        editor.putInt(prefix + SUFFIX_LINE_WIDTH, lineWidth);
        editor.putInt(prefix + SUFFIX_LINE_COLOR, lineColor);
    }

    @Override
    public void restore(SharedPreferences storedPreferences, String prefix) {
        // Stored values win. A missing key keeps the current value, so the defaults survive when
        // nothing has been saved yet.
        lineWidth = storedPreferences.getInt(prefix + SUFFIX_LINE_WIDTH, lineWidth);
        lineColor = storedPreferences.getInt(prefix + SUFFIX_LINE_COLOR, lineColor);
    }

    public List<AbstractIndexedItem> setupItems(Context context) {
        ArrayList<AbstractIndexedItem> result = new ArrayList<AbstractIndexedItem>();
        result.add(new ColorPickerPreferenceListItem(KEY_DEFAULT + SUFFIX_LINE_COLOR, context.getResources().getString(R.string.drawing_color),
                colors, lineColor, context));

        result.add(new SeekbarPreferenceListItem(KEY_DEFAULT + SUFFIX_LINE_WIDTH, context
                .getResources().getString(R.string.drawing_width), 0, 7, lineWidth,
                R.layout.width_preference_item, context));
        return result;
    }

    /**
     * Items with other keys are ignored. Values must parse as ints, or NumberFormatException is
     * thrown; colours arrive as signed ints, so black is "-16777216".
     */
    public void updateSettings(List<AbstractIndexedItem> item) {
        for (AbstractIndexedItem indexedItem : item) {
            if (indexedItem.getIndex()
                    .equals(KEY_DEFAULT + SUFFIX_LINE_COLOR)) {
                lineColor = Integer.parseInt(indexedItem.getValue());
            } else if (indexedItem.getIndex()
                    .equals(KEY_DEFAULT + SUFFIX_LINE_WIDTH)) {
                lineWidth = Integer.parseInt(indexedItem.getValue());
            }
        }
    }

}
