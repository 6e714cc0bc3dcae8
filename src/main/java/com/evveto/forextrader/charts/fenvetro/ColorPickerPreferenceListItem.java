/*
 * A preference row showing the chosen color as a swatch. Tapping the swatch hides the main content
 * and shows a palette of up to eight color views. Picking one stores its color, repaints the
 * swatch and shows the main content again. The chosen color is read back through getSelectedColor
 * or as a decimal string.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.view.View;

import com.evveto.forextrader.R;

public class ColorPickerPreferenceListItem extends AbstractIndexedItem {
    private String name;
    private int selectedColor;
    private int[] colors;

    public ColorPickerPreferenceListItem(String index, String name, int[] colors, int selectedColor, Context context) {
        this(index, name, colors, selectedColor, R.layout.colorpicker_preference_item, context);
    }

    /**
     * The layout must contain colorView, main_content, secondary_content and color1 to color8.
     */
    public ColorPickerPreferenceListItem(String index, String name, int[] colors, int selectedColor, int layoutId,
        Context context) {
        super(index, layoutId, context);

        this.name = name;
        this.colors = colors;
        this.selectedColor = selectedColor;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayValue() {
        // The packed color int printed in decimal, e.g. opaque red 0xFFFF0000 becomes "-65536".
        return String.valueOf(selectedColor);
    }

    /**
     * Row clicks do nothing. Picking happens through the listeners set in updateValueView.
     */
    @Override
    public void onClick(Runnable refresher) {
    }

    @Override
    protected void updateValueView(final View container) {
        final ColorView button = (ColorView) container.findViewById(R.id.colorView);
        button.setBackgroundColor(selectedColor);
        
        final View mainContainer = container.findViewById(R.id.main_content);
        final View secondaryContainer = container.findViewById(R.id.secondary_content);
        
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainContainer.setVisibility(View.GONE);
                secondaryContainer.setVisibility(View.VISIBLE);
            }
        });

        ColorView color1 = (ColorView) container.findViewById(R.id.color1);
        ColorView color2 = (ColorView) container.findViewById(R.id.color2);
        ColorView color3 = (ColorView) container.findViewById(R.id.color3);
        ColorView color4 = (ColorView) container.findViewById(R.id.color4);
        ColorView color5 = (ColorView) container.findViewById(R.id.color5);
        ColorView color6 = (ColorView) container.findViewById(R.id.color6);
        ColorView color7 = (ColorView) container.findViewById(R.id.color7);
        ColorView color8 = (ColorView) container.findViewById(R.id.color8);

        setupColorViews(mainContainer, secondaryContainer, button, color1, color2, color3, color4, color5, color6, color7, color8);
    }

    /**
     * Fills each palette view from colors in order and gives all of them the same pick listener,
     * which stores the color and closes the palette.
     */
    private void setupColorViews(final View mainContainer, final View secondaryContainer, final ColorView button, ColorView ... colorViews) {
        android.view.View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picked color is read from the tapped view, which setupColorViews filled from
                // colors.
                selectedColor = ((ColorView) v).getColor();
                button.setColor(selectedColor);
                mainContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
            }
        };

        int i = 0;
        // Only the first min(colors.length, view count) views are shown. With 5 colors, color1 to
        // color5 appear and color6 to color8 are hidden. Colors past the eighth are never offered.
        int end = Math.min(colors.length, colorViews.length);
        for (ColorView colorView : colorViews) {
            if (i < end) {
                colorView.setVisibility(View.VISIBLE);
                colorView.setColor(colors[i]);
            } else {
                colorView.setVisibility(View.GONE);
            }
            colorView.setOnClickListener(listener);
            i++;
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
