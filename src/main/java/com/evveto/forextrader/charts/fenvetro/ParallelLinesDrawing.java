package com.evveto.forextrader.charts.fenvetro;

import gft.wap.chartlib.ChartModelContext;

/**
 * Implementation of parallel lines drawing objects.
 *
 * <p>The first two vertices define a line; a parallel line of the same length
 * is drawn from the third vertex, which is placed at the time of the first vertex.
 */
public class ParallelLinesDrawing extends Drawing {

    //========== Constants ==================================================//

    public final static String NAME = "Parallel";


    //========== Drawing Implementation =====================================//

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int fullVerticesCount() {
        return 3;
    }

    @Override
    protected void drawImpl(DrawingContext dc) {
        Vertex v0 = getVertex(0);
        Vertex v1 = getVertex(1);
        Vertex v2 = getVertex(2);
        // MIN_VALUE marks that the first two vertices are not both placed yet, so the parallel
        // line is skipped.
        int xDiff = Integer.MIN_VALUE;
        int yDiff = Integer.MIN_VALUE;
        ChartModelContext mc = dc.modelContext;
        int candleW = dc.drawContext.getCandleWidth();

        if (v0 != null && v1 != null) {
            drawLine(v0, v1, dc);

            int xPos1 = DrawingUtil.getXByTimestamp(mc.dataSource(), candleW, v0.getTimestamp());
            int yPos1 = mc.getPriceRange().getYbyPrice(v0.getPriceAsDouble(), dc.canvasHeight);
            int xPos2 = DrawingUtil.getXByTimestamp(mc.dataSource(), candleW, v1.getTimestamp());
            int yPos2 = mc.getPriceRange().getYbyPrice(v1.getPriceAsDouble(), dc.canvasHeight);
            // The offset is in screen pixels, so the parallel line keeps the on-screen slope and
            // length of the first line.
            xDiff = xPos2 - xPos1;
            yDiff = yPos2 - yPos1;
        }

        if (v2 == null || xDiff == Integer.MIN_VALUE) {
            return;
        }
        int xPos = DrawingUtil.getXByTimestamp(mc.dataSource(), candleW, v2.getTimestamp());
        int yPos = mc.getPriceRange().getYbyPrice(v2.getPriceAsDouble(), dc.canvasHeight);
        // Draw the parallel line from the third vertex, shifted by the vector of the first line
        drawLineByRealCoords(xPos, yPos, xPos + xDiff, yPos + yDiff, dc.graphics, false);
    }

    @Override
    public boolean isNear(int xPos, int yPos, DrawingContext dc) {
        boolean near = super.isNear(xPos, yPos, dc);
        if (near) {
            return true;
        }
        // Check coordinates near virtual vector
        return isNearEdge(xPos, yPos, dc, getVertex(0), getVertex(1));
    }

    /**
     * @return true if vertices added after the second one take the time stamp of the first vertex
     */
    protected boolean unifyXCoord() {
        // Subclasses can return false to let the third vertex keep its own timestamp.
        return true;
    }

    @Override
    public void addVertex(Vertex v) {
        // By default the third vertex is placed at the same time as the first vertex
        if (unifyXCoord() && getVerticesCount() >= 2) {
            // Only the price of the new vertex is used. Its time follows vertex 0, so moving
            // vertex 0 also moves the third vertex horizontally.
            super.addVertex(new SameXVertex(v.getPrice(), getVertex(0)));
        } else {
            super.addVertex(v);
        }
    }

    // Vertex that always takes its time stamp from another vertex
    private class SameXVertex extends Vertex {

        private Vertex original;

        public SameXVertex(int price, Vertex original) {
            // The timestamp passed to super is the current one, but getTimestamp always reads
            // vertex 0's live value.
            super(price, original.getTimestamp());
            this.original = original;
        }

        @Override
        public int getTimestamp() {
            return original.getTimestamp();
        }

    }

}
