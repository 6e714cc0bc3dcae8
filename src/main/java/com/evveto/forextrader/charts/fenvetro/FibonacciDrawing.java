/*
 * Draws Fibonacci levels on top of a trend line and keeps their configuration. drawImpl lets
 * TrendLineDrawing draw the line first. It then turns each level's percentage into a price between
 * the two vertices and draws a horizontal line with optional price and/or percentage labels.
 * FiboSettings holds the level list, label mode and left/right extension flags that drawImpl
 * reads. It saves them to SharedPreferences, builds the settings list items from them, and
 * rebuilds itself from the edited items in updateSettings. Level holds one percentage in Decimal's
 * int form plus a line color.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.R;
import com.evveto.forextrader.utils.TypefaceManager;

import gft.wap.chartlib.ChartModelContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Fibonacci levels drawn between the two vertices of a trend line.
 */
public class FibonacciDrawing extends TrendLineDrawing {

    //========== Constants ==================================================//

    public static final String NAME = "Fibonacci";
    /**
     * Key suffixes are appended to a caller-supplied prefix by save and restore, so one object can
     * be stored under different prefixes; SUFFIX_MODE and SUFFIX_LEVEL also build the settings
     * item indexes that updateSettings matches on.
     */
    public static final String SUFFIX_LEVEL = ".level";
    public static final String SUFFIX_MODE = ".mode";
    public static final String SUFFIX_VALUE = ".value";
    public static final String SUFFIX_BTN = "btn";


    //========== Instance variables =========================================//

    private FiboSettings settings = new FiboSettings();


    //========== Constructor ================================================//

    public FibonacciDrawing() {
        // A new drawing starts with four default levels; restore clears this list, so stored
        // settings replace these defaults entirely.
        List<Level> levels = settings.getLevels();
        levels.add(new Level(23.6));
        levels.add(new Level(38.2));
        levels.add(new Level(50));
        levels.add(new Level(61.8));
    }


    //========== Drawing Implementation =====================================//

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void drawImpl(DrawingContext dc) {
        // The trend line itself is drawn even while the drawing is incomplete; the levels need
        // both vertices, hence the early return.
        super.drawImpl(dc);
        if (!isComplete()) {
            return;
        }
        // Levels are measured from the second vertex towards the first one
        Vertex first = getVertex(1);
        Vertex last = getVertex(0);
        // Both vertices at the same time would give a zero-width span, so no levels are drawn.
        if (first.getTimestamp() == last.getTimestamp()) {
            return;
        }
        ChartModelContext mc = dc.modelContext;
        // The number of decimals comes from the open price at index 0 of the data source, so level
        // prices are rounded like the instrument's quotes.
        int precision = Decimal.getPrecision(
                Decimal.compose(
                        mc.dataSource().getOpen(0)));
        for (Level l : settings.getLevels()) {
            // Skip levels whose price can't be computed
            double doubleValue = first.getPriceAsDouble() + (last.getPriceAsDouble() - first.getPriceAsDouble()) * l.getValue() / 100;
            if (Double.isNaN(doubleValue)) {
                continue;
            }

            // Round the level price to the precision of the instrument
            int levelDecimalPrice = Decimal.compose(doubleValue, precision, precision);
            ChartModelContext modelContext = dc.modelContext;
            ChartCanvasWrapper graphics = dc.graphics;
            int candleW = dc.drawContext.getCandleWidth();
            // xFrom and xTo are the earlier and later timestamps, so the line runs left to right
            // whichever vertex was placed first.
            int xFrom = last.getTimestamp() <  first.getTimestamp() ? last.getTimestamp() : first.getTimestamp();
            int xTo = last.getTimestamp() <  first.getTimestamp() ? first.getTimestamp() : last.getTimestamp();

            // With an extend flag set, that end of the line goes to the position returned by
            // firstVisiblePosition or lastVisiblePosition instead of the vertex's candle.
            int xPosFrom = settings.extendLeft ? firstVisiblePosition(dc) : DrawingUtil.getXByTimestamp(modelContext.dataSource(), candleW, xFrom);
            int xPosTo = settings.extendRight ? lastVisiblePosition(dc) : DrawingUtil.getXByTimestamp(modelContext.dataSource(), candleW, xTo);

            int yPos = modelContext.getPriceRange().getYbyPrice(doubleValue, dc.canvasHeight);
            // Draw the level line, then its label just above the line
            drawLineByRealCoords(xPosFrom, yPos, xPosTo, yPos, isBeingEdited() ? getLineColor() : l.getLineColor(), dc.graphics, false);
            // Label placement by mode: MODE_PRICE puts the rounded price at the right end,
            // MODE_PERCENT puts the level value there, MODE_BOTH puts the level value on the right
            // and the price on the left, and MODE_NONE draws no text.
            if (settings.mode != FiboSettings.MODE_NONE) {
                String label;
                if (settings.mode == FiboSettings.MODE_PRICE) {
                    label = Decimal.toString(levelDecimalPrice);
                } else {
                    label = Decimal.toString(l.getValueDecimal());
                }
                TypefaceManager.typeface(graphics);
                graphics.setFontSizeAndroid(defFontSize);
                int strW = graphics.getStringWidth(label);
                int strH = graphics.getStringHeight(label);
                // yPos is shifted up by the text height so the label sits above the line rather
                // than across it; the left-hand price label in MODE_BOTH reuses this shifted
                // position.
                yPos = yPos - strH;
                // Right-aligned: the text ends at the right end of the level line, whichever side
                // was extended.
                graphics.drawString(Math.max(xPosFrom, xPosTo) - strW, yPos, label);
                if (settings.mode == FiboSettings.MODE_BOTH) {
                    label = Decimal.toString(levelDecimalPrice);
                    graphics.drawString(Math.min(xPosFrom, xPosTo), yPos, label);
                }
            }
        }
    }


    //========== Settings ====================================================//

    @Override
    public DrawingSettings getSettings() {
        return settings;
    }

    public class FiboSettings extends DrawingSettings {

        /**
         * These values match the spinner's option order in setupItems (price, percent, none,
         * both), because updateSettings stores the selected index directly as mode.
         */
        private static final int MODE_PRICE = 0;
        private static final int MODE_PERCENT = 1;
        private static final int MODE_NONE = 2;
        private static final int MODE_BOTH= 3;

        private int mode = MODE_PRICE;
        /**
         * Read by drawImpl and rebuilt by restore and updateSettings; its order is the order of
         * the level items on the settings screen.
         */
        private List<Level> levels = new ArrayList<Level>(10);
        private boolean extendLeft;
        private boolean extendRight;

        public List<Level> getLevels() {
            return levels;
        }

        /**
         * Keys written: prefix.mode, prefix.extendl, prefix.extendr, prefix.levelcount and, for
         * each level i, the keys Level.save writes under prefix.level.i; restore reads the same
         * layout.
         */
        @Override
        public void save(SharedPreferences.Editor e, String prefix) {
            super.save(e, prefix);
            e.putInt(prefix + SUFFIX_MODE, mode);
            e.putBoolean(prefix + ".extendl", extendLeft);
            e.putBoolean(prefix + ".extendr", extendRight);
            prefix += SUFFIX_LEVEL;
            e.putInt(prefix + "count", levels.size());
            for (int i = 0; i < levels.size(); i++) {
                levels.get(i).save(e, prefix + "." + i);
            }
        }

        /**
         * Missing keys fall back to MODE_PRICE and the current extend flags; a missing count reads
         * as 0 and leaves the level list empty.
         */
        @Override
        public void restore(SharedPreferences p, String prefix) {
            super.restore(p, prefix);
            mode = p.getInt(prefix + SUFFIX_MODE, MODE_PRICE);
            extendLeft = p.getBoolean(prefix + ".extendl", extendLeft);
            extendRight = p.getBoolean(prefix + ".extendr", extendRight);
            prefix += SUFFIX_LEVEL;
            levels.clear();
            int count = p.getInt(prefix + "count", 0);
            for (int i = 0; i < count; i++) {
                Level l = new Level();
                l.restore(p, prefix + "." + i);
                levels.add(l);
            }
        }

        /**
         * Builds the settings screen from the inherited items, then adds the label-mode spinner,
         * two extend checkboxes, one item per level and an add-level button. Every added index
         * starts with NAME, which updateSettings relies on to tell the items apart.
         */
        @Override
        public List<AbstractIndexedItem> setupItems(Context c) {
            List<AbstractIndexedItem> list = super.setupItems(c);
            Resources r = c.getResources();
            // set line label to 'line color'
            for (AbstractIndexedItem item: list) {
                // Only the first color picker is renamed, because it sets the trend line color
                // rather than a level color.
                if (item instanceof ColorPickerPreferenceListItem) {
                    ((ColorPickerPreferenceListItem) item).setName(r.getString(R.string.drawing_color_trend_line));
                    break;
                }
            }
            // add label style option
            list.add(new ClickableCaptionedSpinnerItem(NAME + SUFFIX_MODE, r.getString(R.string.drawing_label_text), new String[]{
                        r.getString(R.string.drawing_label_price),
                        r.getString(R.string.drawing_label_percent),
                        r.getString(R.string.drawing_label_none),
                        r.getString(R.string.drawing_label_both)}, mode, c));
            // add extend options
            list.add(new CheckboxPreferrenceListItem(NAME + ".extendl", r.getString(R.string.drawing_extend_left), extendLeft, c));
            list.add(new CheckboxPreferrenceListItem(NAME + ".extendr", r.getString(R.string.drawing_extend_right), extendRight, c));
            // Add dynamic number of fibo levels
            for (int i = 0; i < levels.size(); i++) {
                Level l = levels.get(i);
                String category = null;
                // Only the first level item carries the section title, so the levels heading
                // appears once.
                if (i == 0) {
                    category = r.getString(R.string.drawing_levels);
                }
                list.add(createLevelItem(c, r, i, l.getLineColor(), l.getValueDecimal(), category));
            }
            // The button index NAME + "btn" does not start with NAME + ".level", so updateSettings
            // never treats the button as a level.
            list.add(new ButtonPreferenceListItem(NAME + SUFFIX_BTN, r.getString(R.string.drawing_level_add), R.layout.chart_setup_preference_item, c));
            return list;
        }

        public FibonacciLevelPreferenceListItem createLevelItem(Context c, Resources r,
                                                                int levelIndex, int color, int valDec, String category) {
            // The index NAME + ".level" + levelIndex is the prefix updateSettings matches; the
            // visible name is 1-based, so index 0 is shown as level 1.
            return new FibonacciLevelPreferenceListItem(NAME + ".level" + levelIndex, r.getString(R.string.drawing_level, levelIndex+1), colors, color, category, valDec, c);
        }

        @Override
        public void updateSettings(List<AbstractIndexedItem> items) {
            // The level list is rebuilt from scratch in item order, so removed items drop their
            // levels and newly added items gain one.
            super.updateSettings(items);
            levels.clear();
            for (AbstractIndexedItem i: items) {
                if (i.getIndex().startsWith(NAME + SUFFIX_LEVEL)) {
                    FibonacciLevelPreferenceListItem fiboItem = (FibonacciLevelPreferenceListItem) i;
                    Level l = new Level();
                    levels.add(l);
                    l.setLineColor(fiboItem.getSelectedColor());
                    try {
                        // If the text does not parse, the catch only logs, so the level is still
                        // kept with its color and a value of 0.
                        l.setValue(Double.parseDouble(fiboItem.getValue()));
                    } catch (NumberFormatException nfe) {
                        Log.e(LogTags.UI_TAG, "Failed to parse double param for " + NAME);
                    }
                } else if (i.getIndex().equals(NAME + SUFFIX_MODE)) {
                    SpinnerPreferenceListItem spinner = (SpinnerPreferenceListItem) i;
                    // The spinner's selected index becomes the mode; see the MODE constants for
                    // the order.
                    mode = spinner.getSelectedIndex();
                } else if (i.getIndex().equals(NAME + ".extendl")) {
                    // The checkbox state is read from getDisplayValue; anything other than the
                    // string "true" turns the extension off.
                    extendLeft = "true".equals(i.getDisplayValue());
                } else if (i.getIndex().equals(NAME + ".extendr")) {
                    extendRight = "true".equals(i.getDisplayValue());
                }
            }
        }
    }


    //========== Inner classes ===============================================//

    public class Level extends DrawingSettings {

        /**
         * Percentage in Decimal's int encoding; getValue converts it back to a double for the
         * price formula, and save writes this int unchanged.
         */
        private int value;

        public Level() {
        }

        public Level(double value) {
            setValue(value);
        }

        public double getValue() {
            return Decimal.toDouble(value);
        }

        public int getValueDecimal() {
            return value;
        }

        public void setValue(double value) {
            // Both the constructor and updateSettings go through this conversion, so every stored
            // int is composed with the same arguments.
            this.value = Decimal.compose(value, 1, 1);
        }

        @Override
        public void save(SharedPreferences.Editor e, String prefix) {
            super.save(e, prefix);
            e.putInt(prefix + SUFFIX_VALUE, value);
        }

        @Override
        public void restore(SharedPreferences p, String prefix) {
            super.restore(p, prefix);
            // A level saved without a value restores as 0.
            value = p.getInt(prefix + SUFFIX_VALUE, 0);
        }

    }

}
