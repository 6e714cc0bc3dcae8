/*
 * Keeps the chart drawings for the current instrument, turns touch events into creating, selecting
 * and reshaping them, and saves them per instrument in shared preferences. onTouch records the
 * model context, view and geometry, then dispatches to onDown, onScroll or onUp. onDown relies on
 * lastContext, which only draw sets, so hit-testing in selection mode does nothing until one draw
 * has run. After setInstrument or restore with an instrument set, `drawings` is the same set
 * object as the current instrument's map entry, so additions through it reach save. A drawing
 * still under construction lives only in selectedDrawing until doFinishDrawing adds it to the set,
 * and draw paints it separately meanwhile.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetro.gftmob.api.InstrumentTO;
import com.fenvetro.mobtr.api.Decimal;
import com.evveto.forextrader.R;
import com.evveto.forextrader.utils.TypefaceManager;

import gft.wap.chartlib.ChartModelContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DrawingOverlayHolder {

    private static final String SUFFIX_INS = "ins";

    /**
     * Keyed by InstrumentTO.getDescription(); save writes one block per nonempty set and restore
     * rebuilds the whole map.
     */
    private Map<String, Set<Drawing>> drawingsByInstrument = new HashMap<String, Set<Drawing>>(10);
    /**
     * Drawings that are painted and hit-tested. Until an instrument is set, this set is not in
     * drawingsByInstrument, so its contents are not saved.
     */
    private Set<Drawing> drawings = new HashSet<Drawing>(10);
    /**
     * Other values are the drawable id of the chosen tool, matched in
     * instantiateDrawingByResource.
     */
    private int selectedDrawingTypeId = -1; // -1 = selection mode
    /**
     * Either a stored drawing picked in selection mode or a new drawing still gathering vertices,
     * which is not yet in drawings.
     */
    private Drawing selectedDrawing;
    private InstrumentTO instrument;
    /**
     * Set by each draw call; onDown and removeInvalidDrawings need it for hit-testing and for the
     * earliest data timestamp.
     */
    private Drawing.DrawingContext lastContext;
    private ChartModelContext modelContext;
    private ChartView chartView;
    private OnStartContextModeListener onStartContextModeListener;
    private boolean contextModeLaunched;
    /**
     * canvasHeight, candleWidth and xPosition are copied in onTouch for vertexX and vertexY;
     * xPosition is added to the touch x before it is turned into a candle index.
     */
    private int canvasHeight;
    private int candleWidth;
    private int xPosition;

    public OnStartContextModeListener getOnStartContextModeListener() {
        return onStartContextModeListener;
    }

    public void setOnStartContextModeListener(OnStartContextModeListener onStartContextModeListener) {
        this.onStartContextModeListener = onStartContextModeListener;
    }

    /**
     * A Set ignores a drawing it already holds, as judged by equals and hashCode.
     */
    public void addDrawing(Drawing d) {
        drawings.add(d);
    }

    public void removeSelectedDrawing() {
        drawings.remove(selectedDrawing);
        selectedDrawing = null;
        invalidateView();
    }

    public Drawing getSelectedDrawing() {
        return selectedDrawing;
    }

    /**
     * Picking the tool already active does nothing, and the selection icon maps to -1. Any change
     * goes through finishDrawing: a complete drawing being edited is stored, an incomplete one is
     * discarded, and context mode ends.
     */
    public void selectDrawing(int type) {
        if (selectedDrawingTypeId == type) {
            return;
        }
        selectedDrawingTypeId = type;
        if (selectedDrawingTypeId == R.drawable.ic_drawing_selection) {
            selectedDrawingTypeId = -1;
        }
        finishDrawing();
    }

    /**
     * Only the current instrument's set is emptied; the other sets in drawingsByInstrument stay.
     * With an empty set, an incomplete drawing in selectedDrawing is kept and no redraw happens.
     */
    public void clear() {
        if (drawings.size() == 0) {
            return;
        }
        drawings.clear();
        selectedDrawing = null;
        invalidateView();
    }

    /**
     * Returns the first drawing whose isNear accepts the point. HashSet order is unspecified, so
     * where drawings overlap, which one is picked is arbitrary.
     */
    public Drawing findDrawingByCoord(int x, int y, Drawing.DrawingContext context) {
        for (Drawing drawing : drawings) {
            if (drawing.isNear(x, y, context)) {
                return drawing;
            }
        }
        return null;
    }

    public boolean isContextModeLaunched() {
        return contextModeLaunched;
    }

    public void draw(Drawing.DrawingContext context) {
        lastContext = context;
        ChartCanvasWrapper graphics = context.graphics;
        graphics.setAntiAliasAndroid(true);
        for (Drawing drawing : drawings) {
            drawing.draw(context);
        }
        // A drawing under construction is not in the set yet, so it is painted here on its own.
        if (selectedDrawing != null && !drawings.contains(selectedDrawing)) {
            selectedDrawing.draw(context);
        }
        // Leaves the wrapper with the default typeface, font size 0 and anti-aliasing off for the
        // painting that follows.
        TypefaceManager.typeface(graphics);
        graphics.setFontSize(0);
        graphics.setAntiAliasAndroid(false);
    }

    /**
     * Stores the chart context and geometry for every action before dispatch, because vertex
     * conversion in onDown and tryMoveVertex reads them. The view must be a ChartView, or the cast
     * throws ClassCastException. The finally block requests a redraw after every event, including
     * unhandled actions and thrown exceptions.
     */
    public boolean onTouch(MotionEvent event, ChartModelContext chartContext, View chartView, int canvasHeight, int candleWidth, int xPosition) {
        modelContext = chartContext;
        this.chartView = (ChartView) chartView;
        this.canvasHeight = canvasHeight;
        this.candleWidth = candleWidth;
        this.xPosition = xPosition;
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return onDown(event);
                case MotionEvent.ACTION_MOVE:
                    return onScroll(event);
                case MotionEvent.ACTION_UP:
                    return onUp(event);
                default:
                    return false;
            }
        } finally {
            invalidateView();
        }
    }

    private boolean onDown(MotionEvent event) {
        // x is in chart coordinates (touch x plus offset), while y stays in view coordinates.
        int x = (int) event.getX() + xPosition;
        int y = (int) event.getY();
        // In selection mode, grabbing a vertex of the drawing being edited comes first. Otherwise,
        // a tap on a drawing selects it and starts editing, and a tap on empty space drops the
        // selection. Both of those paths return false, leaving the event unconsumed for the
        // caller.
        if (isSelectionMode()) {
            if (lastContext == null) {
                return false;
            }
            if (selectedDrawing != null && selectedDrawing.isBeingEdited()) {
                if (trySelectVertex(x, y)) {
                    return true;
                }
            }
            Drawing newSelection = findDrawingByCoord(x, y, lastContext);
            if (newSelection == null) {
                if (selectedDrawing != null) {
                    selectedDrawing.setBeingEdited(false);
                    selectedDrawing = null;
                    finishContextMode();
                }
                return false;
            } else {
                selectedDrawing = newSelection;
                beginEditingDrawing(newSelection);
                if (chartView != null) {
                    startContextMode();
                }
                return false;
            }
        } else {
            // In drawing mode, a vertex hit on the drawing being edited returns true so it can be
            // dragged. A miss falls through, and with no drawing being edited a new one is built
            // from the tool. That requires selectedDrawingTypeId to be one of the ids handled in
            // instantiateDrawingByResource.
            if (selectedDrawing != null && selectedDrawing.isBeingEdited()) {
                if (trySelectVertex(x, y)) {
                    return true;
                }
            } else {
                selectedDrawing = instantiateDrawingByResource();
                beginEditingDrawing(selectedDrawing);
            }

            // A tap after the drawing has all its vertices stores it and leaves context mode
            // instead of adding another vertex.
            if (selectedDrawing.isComplete()) {
                doFinishDrawing();
                finishContextMode();
            } else {

                // The new vertex pairs the price at touch y, packed by Decimal.compose, with the
                // timestamp of the candle at chart x.
                Vertex v = new Vertex(Decimal.compose(
                        modelContext.getPriceRange().getPriceByY((int) event.getY(),
                                canvasHeight)), DrawingUtil.getTimestampByX(modelContext.dataSource(),
                        candleWidth, x));
                selectedDrawing.addVertex(v);
            }
            return true;
        }
    }

    /**
     * An index of -1 means no vertex is near. The chosen index is the one tryMoveVertex later
     * moves.
     */
    private boolean trySelectVertex(int x, int y) {
        int vertexIndex = selectedDrawing.getNearVertexIndex(x, y, lastContext);
        if (vertexIndex > -1) {
            selectedDrawing.setSelectedVertexIndex(vertexIndex);
            return true;
        }
        return false;
    }

    /**
     * contextModeLaunched is what isContextModeLaunched reports. The listener is optional.
     */
    private void finishContextMode() {
        contextModeLaunched = false;
        if (onStartContextModeListener != null) {
            onStartContextModeListener.onContextModeFinished(this);
        }
    }

    private void startContextMode() {
        contextModeLaunched = true;
        if (onStartContextModeListener != null) {
            onStartContextModeListener.onContextModeStarted(this);
        }
    }

    /**
     * Clears the edit flag on every stored drawing, so at most the given drawing is in edit state.
     * The given drawing may be a new one that is not in the set.
     */
    private void beginEditingDrawing(Drawing drawing) {
        for (Drawing item : drawings) {
            item.setBeingEdited(false);
        }
        drawing.setBeingEdited(true);
    }

    /**
     * The final touch position is applied first. onVertexAdded runs only if a selected vertex was
     * moved and a ChartView is known, and a drawing that is now complete starts context mode.
     */
    private boolean onUp(MotionEvent event) {
        boolean result = tryMoveVertex(event);
        if (result && chartView != null) {
            selectedDrawing.onVertexAdded(chartView);
            if (selectedDrawing.isComplete()) {
                startContextMode();
            }
        }
        return result;
    }

    /**
     * Dragging only moves the selected vertex; without one it returns false.
     */
    private boolean onScroll(MotionEvent event) {
        return tryMoveVertex(event);
    }

    private boolean isSelectionMode() {
        return selectedDrawingTypeId == -1;
    }

    /**
     * True only in selection mode with a drawing picked.
     */
    public boolean needsContextActionMode() {
        return isSelectionMode() && selectedDrawing != null;
    }

    /**
     * Horizontal, vertical and cross tools share ConstantLineDrawing with a type, and the four
     * arrow tools share ArrowDrawing with a direction. An unlisted id yields null.
     */
    private Drawing instantiateDrawingByResource() {
        Drawing result = null;
        if (selectedDrawingTypeId == R.drawable.ic_drawing_trend) {
            result = new TrendLineDrawing();
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_parallel) {
            result = new ParallelLinesDrawing();
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_circle) {
            result = new CircleDrawing();
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_horizontal) {
            result = new ConstantLineDrawing();
            ((ConstantLineDrawing) result).setType(ConstantLineDrawing.Type.HORIZONTAL);
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_vertical) {
            result = new ConstantLineDrawing();
            ((ConstantLineDrawing) result).setType(ConstantLineDrawing.Type.VERTICAL);
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_cross) {
            result = new ConstantLineDrawing();
            ((ConstantLineDrawing) result).setType(ConstantLineDrawing.Type.CROSS);
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_abcd) {
            result = new ABCDDrawing();
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_gartley) {
            result = new GartleyDrawing();
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_down_arrow) {
            result = new ArrowDrawing();
            ((ArrowDrawing) result).setDirection(ArrowDrawing.Direction.DOWN);
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_left_arrow) {
            result = new ArrowDrawing();
            ((ArrowDrawing) result).setDirection(ArrowDrawing.Direction.LEFT);
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_right_arrow) {
            result = new ArrowDrawing();
            ((ArrowDrawing) result).setDirection(ArrowDrawing.Direction.RIGHT);
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_up_arrow) {
            result = new ArrowDrawing();
            ((ArrowDrawing) result).setDirection(ArrowDrawing.Direction.UP);
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_fibonacci) {
            result = new FibonacciDrawing();
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_text) {
            result = new TextDrawing();
        } else if (selectedDrawingTypeId == R.drawable.ic_drawing_calculator) {
            result = new ValueCalculatorDrawing();
        }
        return result;
    }

    /**
     * A complete drawing in edit state is stored, a complete one not being edited stays selected,
     * and an incomplete one is dropped. The listener is told context mode finished even if it was
     * never started.
     */
    public void finishDrawing() {
        if (selectedDrawing != null) {
            if (selectedDrawing.isComplete()) {
                if (selectedDrawing.isBeingEdited()) {
                    doFinishDrawing();
                }
            } else {
                selectedDrawing = null;
                invalidateView();
            }
        }
        finishContextMode();
    }

    /**
     * Puts the selected drawing back into edit state without clearing the edit flag on other
     * drawings.
     */
    public void startEditingDrawing() {
        if (selectedDrawing != null) {
            selectedDrawing.setBeingEdited(true);
            invalidateView();
        }
    }

    /**
     * A drawing already in the set only loses its edit flag and stays selected. A new one is added
     * and the selection is cleared.
     */
    private void doFinishDrawing() {
        selectedDrawing.setBeingEdited(false);
        if (!drawings.contains(selectedDrawing)) {
            addDrawing(selectedDrawing);
            selectedDrawing = null;
        }
        invalidateView();
    }

    /**
     * Does nothing before onTouch has supplied a view, or while the view is hidden. postInvalidate
     * may be called off the UI thread.
     */
    public void invalidateView() {
        if (chartView != null && chartView.isShown()) {
            chartView.postInvalidate();
        }
    }

    /**
     * Moves the selected vertex to the touch point, converted to price and timestamp, and returns
     * true. With no selection, or a vertex index of -1, it returns false.
     */
    private boolean tryMoveVertex(MotionEvent e) {
        boolean result = false;
        if (selectedDrawing != null) {
            int vId = selectedDrawing.getSelectedVertexIndex();
            if (vId != -1) {
                Vertex v = selectedDrawing.getVertex(vId);
                Log.d("GFT-UI_DRW", "Moving vertex : " + vId + " at: " + e.getX() + ", " + e.getY());
                v.setPositionDecimal(vertexY(e), vertexX(e));
                invalidateView();
                result = true;
            }
        }
        return result;
    }

    private int vertexX(MotionEvent e) {
        int x = (int) e.getX() + xPosition;
        return DrawingUtil.getTimestampByX(modelContext.dataSource(), candleWidth, x);
    }

    /**
     * Price at touch y relative to canvasHeight, packed into an int by Decimal.compose.
     */
    private int vertexY(MotionEvent e) {
        return Decimal.compose(modelContext.getPriceRange().getPriceByY((int) e.getY(),
                canvasHeight));
    }

    /**
     * Key layout: "chart.drawing.count" holds the number of instruments written. Instrument i has
     * "chart.drawing.i.ins" (its description) and "chart.drawing.i.count", and drawing j is
     * written under "chart.drawing.i.j" with ".name" plus its own keys. removeInvalidDrawings
     * prunes only the current instrument's set.
     */
    public void save(SharedPreferences.Editor editor) {
        removeInvalidDrawings();
        int instrumentCount = 0;
        for (Map.Entry<String, Set<Drawing>> entry : drawingsByInstrument.entrySet()) {
            // This local shadows the field and is the entry's own set.
            Set<Drawing> drawings = entry.getValue();
            int drawingCount = drawings.size();
            // Empty sets are skipped without using up an index, so the written indices run 0 to
            // count-1 as restore reads them.
            if (drawingCount == 0) {
                continue;
            }
            int index = 0;
            String prefix = "chart.drawing." + instrumentCount++ + ".";
            editor.putString(prefix + SUFFIX_INS, entry.getKey());
            editor.putInt(prefix + "count", drawingCount);
            for (Drawing drawing : drawings) {
                String drawingPrefix = prefix + index++;
                editor.putString(drawingPrefix + ".name", drawing.getName());
                drawing.save(editor, drawingPrefix);
            }
        }
        editor.putInt("chart.drawing.count", instrumentCount);
        // commit writes synchronously. Keys left from an earlier, larger save stay in place but
        // are never read, because reads stop at the stored counts.
        editor.commit();
    }

    /**
     * Replaces the whole map. A missing description becomes the "" key, and drawings with a
     * missing or unknown name are skipped, so a set can hold fewer than its stored count. With no
     * instrument set, the field keeps its old set, which is no longer in the map.
     */
    public void restore(SharedPreferences storedPreferences) {
        drawingsByInstrument.clear();
        int instrumentCount = storedPreferences.getInt("chart.drawing.count", 0);
        for (int i = 0; i < instrumentCount; i++) {
            String instrumentPrefix = "chart.drawing." + i + ".";
            String insDescription = storedPreferences.getString(instrumentPrefix + SUFFIX_INS, "");
            int drawingCount = storedPreferences.getInt(instrumentPrefix + "count", 0);
            Set<Drawing> drawings = new HashSet<Drawing>(drawingCount);
            for (int j = 0; j < drawingCount; j++) {
                String drawingPrefix = instrumentPrefix + j;
                String drawingType = storedPreferences.getString(drawingPrefix + ".name", null);
                Drawing drawing = createDrawingByName(drawingType);
                if (drawing == null) {
                    continue;
                }
                drawing.restore(storedPreferences, drawingPrefix);
                drawings.add(drawing);
            }
            drawingsByInstrument.put(insDescription, drawings);
        }
        // Rebinds `drawings` to the restored set when an instrument is already chosen.
        if (instrument != null) {
            refreshDrawingsForIns();
        }
    }

    /**
     * Names are those written by getName in save. Constant and Arrow drawings are created without
     * a type or direction; drawing.restore runs next.
     */
    private Drawing createDrawingByName(String drawingType) {
        Drawing result = null;
        if ("Trend".equals(drawingType)) {
            result = new TrendLineDrawing();
        } else if ("Parallel".equals(drawingType)) {
            result = new ParallelLinesDrawing();
        } else if ("Circle".equals(drawingType)) {
            result = new CircleDrawing();
        } else if ("Constant".equals(drawingType)) {
            result = new ConstantLineDrawing();
        } else if ("ABCD".equals(drawingType)) {
            result = new ABCDDrawing();
        } else if ("Gartley".equals(drawingType)) {
            result = new GartleyDrawing();
        } else if ("Arrow".equals(drawingType)) {
            result = new ArrowDrawing();
        } else if ("Fibonacci".equals(drawingType)) {
            result = new FibonacciDrawing();
        } else if ("Text".equals(drawingType)) {
            result = new TextDrawing();
        } else if ("Calc".equals(drawingType)) {
            result = new ValueCalculatorDrawing();
        }
        return result;
    }

    /**
     * An equal instrument changes nothing. Switching instruments points `drawings` at that
     * instrument's set, and selectedDrawing is left as it was.
     */
    public void setInstrument(InstrumentTO instrument) {
        if (this.instrument != null) {
            if (this.instrument.equals(instrument)) {
                return;
            }
        }
        this.instrument = instrument;
        refreshDrawingsForIns();
    }

    /**
     * The first time an instrument is seen, an empty set is created and registered, so later
     * additions are saved under its description.
     */
    private void refreshDrawingsForIns() {
        Set<Drawing> list = drawingsByInstrument.get(instrument.getDescription());
        if (list == null) {
            drawings = new HashSet<Drawing>(10);
            drawingsByInstrument.put(instrument.getDescription(), drawings);
        } else {
            drawings = list;
        }
        invalidateView();
    }

    /**
     * Drops drawings whose first vertex is older than data point 0. For example, with a first
     * candle at 1000, a drawing starting at 900 is removed. It does nothing before the first draw
     * or with empty data. Drawings without vertices are kept, and only the current instrument's
     * set is checked.
     */
    private void removeInvalidDrawings() {
        if (lastContext == null ||
                lastContext.modelContext.dataSource().size() == 0) {
            return;
        }
        Iterator<Drawing> it = drawings.iterator();
        while (it.hasNext()) {
            Drawing drawing = it.next();
            if (drawing.getVerticesCount() > 0) {
                Vertex v = drawing.getVertex(0);
                if (v.getTimestamp() < lastContext.modelContext.dataSource().getTimestamp(0)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Notified by startContextMode and finishContextMode, with this holder passed in.
     */
    public interface OnStartContextModeListener {

        void onContextModeStarted(DrawingOverlayHolder oph);

        void onContextModeFinished(DrawingOverlayHolder oph);
    }

}
