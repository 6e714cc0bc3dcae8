/*
 * Base for drawings shown as a chain of segments: a touch counts as near if the parent accepts it
 * or it lies near any segment between consecutive vertices.
 */
package com.evveto.forextrader.charts.fenvetro;

public abstract class AbstractLineDrawing extends Drawing {
    @Override
    public boolean isNear(int x, int y, DrawingContext context) {
        if (!super.isNear(x, y, context)) {
            Vertex prevVertex = null;
            for (Vertex vertex : getVertices()) {
                if (prevVertex != null) {
                    if (isNearEdge(x, y, context, prevVertex, vertex)) return true;
                }
                prevVertex = vertex;
            }
            return false;
        } else return true;
    }

    /**
     * Pixel x of the first visible candle, index times candle width, e.g. index 40 at width 6
     * gives 240.
     */
    protected int firstVisiblePosition(DrawingContext drawingContext) {
        int candleWidth = drawingContext.drawContext.getCandleWidth();
        return drawingContext.modelContext.firstIndex() * candleWidth;
    }

    protected int lastVisiblePosition(DrawingContext drawingContext) {
        int candleWidth = drawingContext.drawContext.getCandleWidth();
        return drawingContext.modelContext.lastIndex() * candleWidth;
    }
}
