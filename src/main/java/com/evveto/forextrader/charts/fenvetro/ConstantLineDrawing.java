/*
 * Draws a chart line fixed by one vertex: a horizontal line at its price, a vertical line at its
 * time, or both for CROSS. drawImpl and isNear map the vertex to screen coordinates the same way,
 * so a touch within the pointer threshold of a drawn line counts as near. The line type is saved
 * and restored next to the data the base class stores.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.SharedPreferences;

import gft.wap.chartlib.ChartDrawContext;
import gft.wap.chartlib.ChartModelContext;

public class ConstantLineDrawing extends AbstractLineDrawing {

    public enum Type {HORIZONTAL, VERTICAL, CROSS};

    private DrawingContext context;
    
    public static final String NAME = "Constant";
    
    /**
     * Null until setType or restore runs. A null type draws both lines and is never near, and save
     * needs a non-null type because it calls type.name().
     */
    private Type type;

    private static final String SUFFIX_CONSTANT_LINE_TYPE = ".constantlinetype";

    public ConstantLineDrawing() {
        super();
    }
    
    public void setType(Type type)
    {
        this.type = type;
    }
    
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * With a maximum of one, addVertex keeps only the first vertex, and the drawing is complete
     * once it has that vertex.
     */
    @Override
    public int fullVerticesCount() {
        return 1;
    }

    @Override
    protected void drawImpl(DrawingContext context) {
        this.context = context;
        
        Vertex vertex = getVertices().get(0);
        
        ChartModelContext modelContext = context.modelContext;
        ChartCanvasWrapper graphics = context.graphics;
        ChartDrawContext drawContext = context.drawContext;
        
        int width = drawContext.getCandleWidth();
        double price = vertex.getPriceAsDouble();

        int y = modelContext.getPriceRange().getYbyPrice(price, context.canvasHeight);
        int x = DrawingUtil.getXByTimestamp(modelContext.dataSource(), width, vertex.getTimestamp());
        
        graphics.setColor(getLineColor());
        // The negated tests pick the lines: HORIZONTAL draws only the horizontal one, VERTICAL
        // only the vertical one, and CROSS both.
        if(type != Type.VERTICAL) {
            graphics.drawHorizontalLine(firstVisiblePosition(context), y, getLineWidth());
        }
        
        if(type != Type.HORIZONTAL) {
            graphics.drawVerticalLine(x, getLineWidth());
        }
    }

    @Override
    public boolean isNear(int screenX, int screenY, DrawingContext context) {
        if (type == Type.HORIZONTAL || type == Type.CROSS)
        {
            int lineY = context.modelContext.getPriceRange().getYbyPrice(getVertex(0).getPriceAsDouble(), context.canvasHeight);
            // The test is strictly below the threshold: a line at y = 100 matches a touch at y =
            // 129 but not one at y = 130.
            if (Math.abs(lineY - screenY) < POINTER_THRESHHOLD)
            {
                return true;
            } 
        }
        if (type == Type.VERTICAL || type == Type.CROSS)
        {
            int lineX = DrawingUtil.getXByTimestamp(context.modelContext.dataSource(), context.drawContext.getCandleWidth(), (getVertex(0).getTimestamp()));
            if (Math.abs(lineX - screenX) < POINTER_THRESHHOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns vertex 0 for a touch anywhere near a drawn line, not only near the vertex point as
     * in the base class.
     */
    @Override
    public int getNearVertexIndex(int screenX, int screenY, DrawingContext context) {
        return isNear(screenX, screenY, context) ? 0 : -1;
    }
    
    @Override
    public void save(SharedPreferences.Editor editor, String propertyKey) {
        super.save(editor, propertyKey);
        editor.putString(propertyKey + SUFFIX_CONSTANT_LINE_TYPE, type.name());
    }

    @Override
    public void restore(SharedPreferences storedPreferences, String propertyKey) {
        super.restore(storedPreferences, propertyKey);
        // A missing entry restores as HORIZONTAL, and a stored name that isn't a Type constant
        // makes valueOf throw IllegalArgumentException.
        type = Type.valueOf(storedPreferences.getString(propertyKey + SUFFIX_CONSTANT_LINE_TYPE, Type.HORIZONTAL.name()));
    }

}
