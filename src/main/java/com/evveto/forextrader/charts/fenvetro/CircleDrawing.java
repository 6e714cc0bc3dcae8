/*
 * Draws an ellipse inside the box whose opposite corners are two vertices, and tests whether a
 * screen point lies near its outline. Both methods map each vertex to pixels the same way:
 * timestamp to x through DrawingUtil, and price to y through the model's price range.
 */
package com.evveto.forextrader.charts.fenvetro;

import gft.wap.chartlib.ChartModelContext;

public class CircleDrawing extends Drawing {
    public static final String NAME = "Circle";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void drawImpl(DrawingContext context) {
        Vertex v0 = getVertex(0);
        Vertex v1 = getVertex(1);
        // Nothing is drawn until both vertices exist.
        if (v0 != null && v1 != null) {
            ChartModelContext modCx = context.modelContext;
            int candleWidth = context.drawContext.getCandleWidth();
            int canvasHeight = context.canvasHeight;
            ChartCanvasWrapper graphics = context.graphics;
            int x0 = DrawingUtil.getXByTimestamp(modCx.dataSource(), candleWidth, v0.getTimestamp());
            int y0 = modCx.getPriceRange().getYbyPrice(v0.getPriceAsDouble(), canvasHeight);
            int x1 = DrawingUtil.getXByTimestamp(modCx.dataSource(), candleWidth, v1.getTimestamp());
            int y1 = modCx.getPriceRange().getYbyPrice(v1.getPriceAsDouble(), canvasHeight);

            graphics.setColor(getLineColor());
            graphics.drawOval(x0, y0, x1, y1, getLineWidth());
        }
    }

    @Override
    public int fullVerticesCount() {
        // A drawing with two vertices is complete.
        return 2;
    }

    @Override
    public boolean isNear(int x, int y, DrawingContext context) {
        // If the base check already matches, the ellipse math is skipped.
        if (super.isNear(x, y, context)) {
            return true;
        }
        // Unlike drawImpl there is no null check, so both vertices must exist before this is
        // called.
        Vertex v0 = getVertex(0);
        Vertex v1 = getVertex(1);

        ChartModelContext modCx = context.modelContext;
        int candleWidth = context.drawContext.getCandleWidth();
        int canvasHeight = context.canvasHeight;

        int x0 = DrawingUtil.getXByTimestamp(modCx.dataSource(), candleWidth, v0.getTimestamp());
        int y0 = modCx.getPriceRange().getYbyPrice(v0.getPriceAsDouble(), canvasHeight);
        int x1 = DrawingUtil.getXByTimestamp(modCx.dataSource(), candleWidth, v1.getTimestamp());
        int y1 = modCx.getPriceRange().getYbyPrice(v1.getPriceAsDouble(), canvasHeight);

        // Half-width and half-height, truncated by integer division, and negative when the second
        // corner is left of or above the first. For example, x0=10 and x1=110 give a=50 and a
        // centre x of 60.
        int a = (x1 - x0)/2;
        int b = (y1 - y0)/2;

        int xc = x0 + a;
        int yc = y0 + b;

        // The point is scaled to unit-circle coordinates. It is then projected onto the ellipse at
        // the same angle, and the distance to that projection is compared, squared, against
        // POINTER_THRESHHOLD (30, so 900).
        double xk = (x - xc) / (double)a;
        double yk = (y - yc) / (double)b;
        // Example with a=50, b=20 and centre (60,40): the point (110,40) gives xk=1, yk=0 and r=1,
        // so it projects to (110,40) at distance 0 and counts as near. A point exactly at the
        // centre gives r=0, so cosFi is NaN and the test is false.
        double r = Math.sqrt(xk * xk + yk * yk);
        double cosFi = xk / r;
        double sinFi = yk / r;

        double rx = a * cosFi + xc - x;
        double ry = b * sinFi + yc - y;
        return rx * rx + ry * ry < POINTER_THRESHHOLD * POINTER_THRESHHOLD;
    }
}
