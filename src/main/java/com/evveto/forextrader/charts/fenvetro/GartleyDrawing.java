/*
 * Draws a five-point Gartley pattern: shaded triangles over points 0-1-2 and 2-3-4, solid lines
 * between neighbouring points, and lines from each point to the one two steps on and from point 0
 * to point 4. Pixel positions come from DrawingUtil.getXByTimestamp for time and the price range's
 * getYbyPrice for price.
 */
package com.evveto.forextrader.charts.fenvetro;

import gft.wap.chartlib.ChartDataSource;
import gft.wap.chartlib.ChartModelContext;
import gft.wap.chartlib.ValueRange;

/**
 * Gartley pattern: five vertices joined by lines, with two filled triangles
 */
public class GartleyDrawing extends AbstractLineDrawing {

    //========== Constants ==================================================//

    public final static String NAME = "Gartley";
    /**
     * ANDed with the line color, this keeps the RGB bits and caps alpha at 0xa0, so a fully opaque
     * color fills partly transparent.
     */
    public final static int TRANSPARENCY_MASK = 0xa0ffffff;


    //========== Drawing Implementation =====================================//

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int fullVerticesCount() {
        return 5;
    }

    @Override
    protected void drawImpl(DrawingContext dc) {
        Vertex v0 = getVertex(0);
        Vertex v1 = getVertex(1);
        Vertex v2 = getVertex(2);
        Vertex v3 = getVertex(3);
        Vertex v4 = getVertex(4);
        // Triangles are filled before the lines so the lines stay visible on top; each fill is
        // skipped while any of its three vertices is missing.
        fillTriangle(v0, v1, v2, dc);
        fillTriangle(v2, v3, v4, dc);

        for (int i = 0; i + 1 < fullVerticesCount(); i++) {
            Vertex from = getVertex(i);
            if (from == null) {
                // Vertices are added in order, so the first missing one ends the outline of a
                // pattern still being placed.
                break;
            }
            Vertex to = getVertex(i + 1);
            if (to != null) {
                drawLine(from, to, dc);
            }
            to = getVertex(i + 2);
            if (to != null) {
                drawLine(from, to, getLineColor(), true, dc);
            }
        }
        if (v0 != null && v4 != null) {
            drawLine(v0, v4, getLineColor(), true, dc);
        }
    }

    private void fillTriangle(Vertex v0, Vertex v1, Vertex v2, DrawingContext dc) {
        if (v0 == null || v1 == null || v2 == null) {
            return;
        }

        ChartModelContext mc = dc.modelContext;
        ValueRange vRange = mc.getPriceRange();
        ChartDataSource dataSource = mc.dataSource();
        int candleW = dc.drawContext.getCandleWidth();
        int canvasH = dc.canvasHeight;
        int xPos0 = DrawingUtil.getXByTimestamp(mc.dataSource(), candleW, v0.getTimestamp());
        int yPos0 = vRange.getYbyPrice(v0.getPriceAsDouble(), canvasH);
        int xPos1 = DrawingUtil.getXByTimestamp(dataSource, candleW, v1.getTimestamp());
        int yPos1 = vRange.getYbyPrice(v1.getPriceAsDouble(), canvasH);
        int xPos2 = DrawingUtil.getXByTimestamp(mc.dataSource(), candleW, v2.getTimestamp());
        int yPos2 = vRange.getYbyPrice(v2.getPriceAsDouble(), canvasH);

        dc.graphics.setColor(TRANSPARENCY_MASK & getLineColor());
        dc.graphics.fillTriangle(xPos0, yPos0, xPos1, yPos1, xPos2, yPos2);
    }

}
