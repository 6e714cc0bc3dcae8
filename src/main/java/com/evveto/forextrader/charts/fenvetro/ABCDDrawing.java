/*
 * ABCD pattern drawing that keeps the parallel-lines rendering and hit test and adds the segment
 * from vertex 1 to vertex 2 to both, with unifyXCoord returning false.
 */
package com.evveto.forextrader.charts.fenvetro;

public class ABCDDrawing extends ParallelLinesDrawing {
    public static final String NAME = "ABCD";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected boolean unifyXCoord() {
        return false;
    }

    @Override
    protected void drawImpl(DrawingContext context) {
        super.drawImpl(context);
        Vertex v1 = getVertex(1);
        Vertex v2 = getVertex(2);
        // Vertices 1 and 2 may be absent while the pattern is still being placed, so the extra
        // line is skipped.
        if (v1 == null || v2 == null) return;
        drawLine(v1, v2, context);
    }

    @Override
    public boolean isNear(int x, int y, DrawingContext context) {
        if (!super.isNear(x, y, context)) return isNearEdge(x, y, context, getVertex(1), getVertex(2));
        return true;
    }
}
