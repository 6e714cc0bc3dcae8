/*
 * Draws a one-vertex arrow bitmap at a time and price on the chart, pointing up, down, left or
 * right. The bitmap is a drawable used as an alpha mask over the line color, cached until that
 * color changes. The direction is saved and restored in SharedPreferences next to the parent's
 * data, and the settings list keeps only the color pickers.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.evveto.forextrader.R;

import java.util.Iterator;
import java.util.List;

public class ArrowDrawing extends Drawing {
    public static final String NAME = "Arrow";
    private static final String SUFFIX_DIRECTION = ".dir";
    private Direction direction;
    private Bitmap arrowBitmap;
    /**
     * Line color the cached bitmap was tinted with; compared on each draw.
     */
    private int color;
    private ArrowDrawingSettings settings = new ArrowDrawingSettings();

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int fullVerticesCount() {
        return 1;
    }

    @Override
    public DrawingSettings getSettings() {
        return settings;
    }

    @Override
    protected void drawImpl(DrawingContext context) {
        if (!isComplete()) return;

        if (arrowBitmap == null || color != getSettings().getLineColor()) {
            int resId = 0;
            // direction must be set by setDirection or restore before the first draw, since
            // switching on null throws.
            switch (direction) {
                case UP:
                    resId = R.drawable.ic_drawing_up_arrow;
                    break;
                case DOWN:
                    resId = R.drawable.ic_drawing_down_arrow;
                    break;
                case LEFT:
                    resId = R.drawable.ic_drawing_left_arrow;
                    break;
                case RIGHT:
                    resId = R.drawable.ic_drawing_right_arrow;
                    break;
            }
            Bitmap filterBitmap = BitmapFactory.decodeResource(context.resources, resId);
            // Fills a fresh ARGB bitmap with the line color, then draws the drawable over it with
            // DST_IN, which keeps the color only where the drawable is opaque.
            arrowBitmap = Bitmap.createBitmap(filterBitmap.getWidth(), filterBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(arrowBitmap);
            Paint p = new Paint();
            p.setFilterBitmap(false);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            p.setStyle(Paint.Style.FILL);
            color = getSettings().getLineColor();
            canvas.drawColor(color);
            canvas.drawBitmap(filterBitmap, 0, 0, p);
        }

        int w = arrowBitmap.getWidth();
        int h = arrowBitmap.getHeight();
        int shift = 0;
        if (isBeingEdited()) {
            // While editing, the arrow is moved away from the vertex by half the larger side of
            // the endpoint bitmap.
            shift = Math.max(endpointBitmap.getWidth(), endpointBitmap.getHeight()) / 2;
        }
        Vertex v = getVertex(0);
        int x = DrawingUtil.getXByTimestamp(context.modelContext.dataSource(), context.drawContext.getCandleWidth(), v.getTimestamp());
        int y = context.modelContext.getPriceRange().getYbyPrice(v.getPriceAsDouble(), context.canvasHeight);
        Rect r = null;
        // The rectangle lies on the side opposite the direction: UP below the point, DOWN above
        // it, LEFT to its right, RIGHT to its left. E.g. UP with a 20 by 30 bitmap at (100, 200)
        // and no shift gives left 90, top 200, right 110, bottom 230.
        switch (direction) {
            case UP:
                r = new Rect(x - w / 2, y + shift, x + w / 2, y + h + shift);
                break;
            case DOWN:
                r = new Rect(x - w / 2, y - h - shift, x + w / 2, y - shift);
                break;
            case LEFT:
                r = new Rect(x + shift, y - h / 2, x + w + shift, y + h / 2);
                break;
            case RIGHT:
                r = new Rect(x - w - shift, y - h / 2, x - shift, y + h / 2);
                break;
        }
        context.graphics.drawBitmap(arrowBitmap, r);
    }

    @Override
    public void save(SharedPreferences.Editor ed, String prefix) {
        super.save(ed, prefix);
        // Stored as the enum name, so renaming a constant changes what restore can read back.
        ed.putString(prefix + SUFFIX_DIRECTION, direction.name());
    }

    @Override
    public void restore(SharedPreferences sp, String prefix) {
        super.restore(sp, prefix);
        // A missing key falls back to UP; an unknown stored name makes valueOf throw
        // IllegalArgumentException.
        direction = Direction.valueOf(sp.getString(prefix + SUFFIX_DIRECTION, Direction.UP.name()));
    }

    public enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    /**
     * Drops every item that is not a color picker, removing through the iterator, which allows
     * removal during the walk.
     */
    private class ArrowDrawingSettings extends DrawingSettings {
        @Override
        public List<AbstractIndexedItem> setupItems(Context c) {
            List<AbstractIndexedItem> items = super.setupItems(c);
            Iterator<AbstractIndexedItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                AbstractIndexedItem item = iterator.next();
                if(!(item instanceof ColorPickerPreferenceListItem)){
                    iterator.remove();
                }
            }
            return items;
        }
    }
}
