package com.evveto.forextrader.charts.fenvetro;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;

import com.evveto.forextrader.R;

import gft.wap.chartlib.ChartDrawContext;
import gft.wap.chartlib.ChartModelContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for graphical objects which can be put on chart.
 *
 */
public abstract class Drawing implements Persistable {

    public static final String SUFFIX_TIME = ".time";
    public static final String SUFFIX_PRICE = ".price";
    public static final String SUFFIX_VERTEX = ".vertex";
    public static final String SUFFIX_SETTINGS = ".settings";
    
    public static final int EDIT_COLOR = 0xFFFFA0A0;
    
    /**
     * Loaded lazily by draw(). drawVertex dereferences it, so draw must have run at least once on
     * this instance first.
     */
    protected Bitmap endpointBitmap;
    
    private boolean beingEdited;
    
    public boolean isBeingEdited() {
        return beingEdited;
    }

    /**
     * Leaving edit mode also clears the selected vertex.
     */
    public void setBeingEdited(boolean being) {
        this.beingEdited = being;
        if (!being) {
            selectedVertexIndex = -1;
        }
    }

    private List<Vertex> vertices = new ArrayList<Vertex>(10);

    private DrawingSettings settings = new DrawingSettings();
    
    /**
     * Name with which drawing is serialized/displayed.
     */
    public abstract String getName();

    /**
     * Maximum number of vertices for this drawing
     */
    public abstract int fullVerticesCount();

    /**
     * Pixel threshold for mouse queries.
     */
    public static final int POINTER_THRESHHOLD = 30;

    protected int defFontSize = 20;
    
    /**
     * Vertices beyond fullVerticesCount are silently dropped. Each accepted vertex becomes the
     * selected one, including vertices added by restore.
     */
    public void addVertex(Vertex vertex) {
        if (vertices.size() < fullVerticesCount()) {
            vertices.add(vertex);
            selectedVertexIndex = getVerticesCount()-1;
        }
    }

    /**
     * An index past the end gives null, but a negative index throws IndexOutOfBoundsException.
     */
    public Vertex getVertex(int index) {
        return (index > vertices.size()-1) ? null : vertices.get(index);
    }

    public int getVerticesCount() {
        return vertices.size();
    }

    protected List<Vertex> getVertices() {
        return vertices;
    }

    public boolean isComplete() {
        return fullVerticesCount() - getVerticesCount() == 0;
    }
    
    private int selectedVertexIndex = -1;

    public int getSelectedVertexIndex() {
        return selectedVertexIndex;
    }

    public void setSelectedVertexIndex(int selectedVertexIndex) {
        this.selectedVertexIndex = selectedVertexIndex;
    }

    public void drawVertex(Vertex vertex, DrawingContext context) {
        if (vertex != null) {
            int x = DrawingUtil.getXByTimestamp(context.modelContext.dataSource(), context.drawContext.getCandleWidth(), vertex.getTimestamp());
            int y = context.modelContext.getPriceRange().getYbyPrice(vertex.getPriceAsDouble(), context.canvasHeight);
            
            // Centers the bullet on the vertex. Odd sizes round down, so a 15 px wide bitmap gets
            // a 14 px wide rect.
            int halfHeight = endpointBitmap.getHeight() / 2;
            int halfWidth = endpointBitmap.getWidth() / 2; 
            
            Rect rect = new Rect(
                x - halfWidth,
                y - halfHeight,
                x + halfWidth,
                y + halfHeight
            );
            
            context.graphics.drawBitmap(endpointBitmap, rect);
        }
    }

    protected void drawLine(Vertex begin, Vertex end, DrawingContext context) {
        drawLine(begin, end, getLineColor(), false, context);
    }
    
    protected void drawLine(Vertex begin, Vertex end, int color, boolean dashed, DrawingContext context) {
        ChartModelContext modelContext = context.modelContext;
        ChartCanvasWrapper graphics = context.graphics;
        ChartDrawContext drawContext = context.drawContext;
        
        int width = drawContext.getCandleWidth();
                
        int xBegin = DrawingUtil.getXByTimestamp(modelContext.dataSource(), width, begin.getTimestamp());
        int yBegin = modelContext.getPriceRange().getYbyPrice(begin.getPriceAsDouble(), context.canvasHeight);
        int xEnd = DrawingUtil.getXByTimestamp(modelContext.dataSource(), width, end.getTimestamp());
        int yEnd = modelContext.getPriceRange().getYbyPrice(end.getPriceAsDouble(), context.canvasHeight);
        
        drawLineByRealCoords(xBegin, yBegin, xEnd, yEnd, color, graphics, dashed);
    }
    
    protected void drawLineByRealCoords(int xBegin, int yBegin, int xEnd, int yEnd,
            ChartCanvasWrapper graphics, boolean dashed) {
        drawLineByRealCoords(xBegin, yBegin, xEnd, yEnd, getLineColor(), graphics, dashed);
    }
            
    protected void drawLineByRealCoords(int xBegin, int yBegin, int xEnd, int yEnd, int color,
            ChartCanvasWrapper graphics, boolean dashed) {
        
        graphics.setColor(color);
        
        if (!dashed) {
            graphics.drawLine(xBegin, yBegin, xEnd, yEnd, getLineWidth());
        } else {
            graphics.drawDashedLine(xBegin, yBegin, xEnd, yEnd, getLineWidth());
        }
    }

    protected int getLineWidth() {
        return getSettings().getLineWidth();
    }

    protected int getLineColor() {
        // While editing, EDIT_COLOR overrides the configured line color.
        return isBeingEdited() ? EDIT_COLOR : getSettings().getLineColor();
    }
    
    /**
     * Draws drawing on chart. It could be complete or only partially defined.<br/>
     * This method renders itself and vertices separately.
     */
    public void draw(DrawingContext context) {
        if (endpointBitmap == null) {
            endpointBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.drawing_bullet);        
        }
        
        // Vertex bullets are drawn after the body so they sit on top, and only while editing.
        drawImpl(context);
        
        if (isBeingEdited()) {
                for (Vertex vertex : getVertices()) {
                    drawVertex(vertex, context);
                }
        }
    }

    /**
     * Draws drawing on chart. It could be complete or only partially defined.<br/>
     */
    protected abstract void drawImpl(DrawingContext context);
    
    public void onVertexAdded(View chartView) {
    }
    
    /**
     * Check if coordinates are near one of the vertices of this drawing.
     *
     * @param screenX x-coordinate on screen.
     * @param screenY y-coordinate on screen.
     * @param context drawing context.
     * @return true if drawing is near of the coordinates, otherwise false.
     */
    public boolean isNear(int screenX, int screenY, DrawingContext context) {
        return getNearVertexIndex(screenX, screenY, context) > -1;
    }

    /**
     * Gets the index of the near vertex if coordinates near one of the vertices
     * of this drawing. Otherwise returns -1.
     *
     * @param screenX x-coordinate on screen.
     * @param screenY y-coordinate on screen.
     * @param context drawing context.
     *
     * @return index of the near vertex near one of the vertices of this drawing,
     *         otherwise -1.
     */
    public int getNearVertexIndex(int screenX, int screenY, DrawingContext context) {
        // The hit box reaches up to 29 px each way because the comparison is strict. When boxes
        // overlap, the lowest index wins.
        for (int i=0; i<vertices.size(); i++) {
            Vertex vertex = vertices.get(i);
            int x = DrawingUtil.getXByTimestamp(context.modelContext.dataSource(), context.drawContext.getCandleWidth(), vertex.getTimestamp());
            int y = context.modelContext.getPriceRange().getYbyPrice(vertex.getPriceAsDouble(), context.canvasHeight);
            if (Math.abs(x - screenX) < POINTER_THRESHHOLD && Math.abs(y - screenY) < POINTER_THRESHHOLD) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks if coordinates near the edge defined by two vertices of this drawing.
     * 
     * @param screenX x-coordinate on screen.
     * @param screenY y-coordinate on screen.
     * @param context drawing context.
     * @param v1 first vertex.
     * @param v2 seconds vertex.
     * @return true if drawing is near of the coordinates, otherwise false.
     */
    protected boolean isNearEdge(int screenX, int screenY, DrawingContext context, Vertex v1, Vertex v2) {
        
        ChartModelContext modelContext = context.modelContext;
        
        int width = context.drawContext.getCandleWidth();
                
        int x1 = DrawingUtil.getXByTimestamp(modelContext.dataSource(), width, v1.getTimestamp());
        int y1 = modelContext.getPriceRange().getYbyPrice(v1.getPriceAsDouble(), context.canvasHeight);
        int x2 = DrawingUtil.getXByTimestamp(modelContext.dataSource(), width, v2.getTimestamp());
        int y2 = modelContext.getPriceRange().getYbyPrice(v2.getPriceAsDouble(), context.canvasHeight);
        
        // This check must come first: for equal points, p and q below are both 0 and the distance
        // would be 0/0.
        boolean samePoint = x1 == x2 && y1 == y2;  
        
        // A segment collapsed to one point has no edge.
        if (samePoint) {
            return false;
        }

        // The point has to lie within the bounding box of the segment, widened by the threshold.
        boolean insideBox =
                Math.abs(screenX - x1) + Math.abs(screenX - x2) <= Math.abs(x2 - x1) + 2 * POINTER_THRESHHOLD &&
                Math.abs(screenY - y1) + Math.abs(screenY - y2) <= Math.abs(y2 - y1) + 2 * POINTER_THRESHHOLD;
        // |s - x1| + |s - x2| <= |x2 - x1| holds exactly when s lies between x1 and x2, inclusive.
        // Adding 2 * POINTER_THRESHHOLD widens the box by POINTER_THRESHHOLD on each side.
        if (!insideBox) {
            return false;
        }

        // Distance from the point to the line through both vertices.
        double p = y2 - y1;
        double q = x2 - x1;
        // Perpendicular distance from the touch to the line through both vertices. p and q are
        // doubles, so the products cannot overflow int. Example: vertices (0,0) and (100,100) with
        // point (50,60) give |5000 - 6000| = 1000; dividing by sqrt(20000) ≈ 141.4 gives about
        // 7.1, under 30, so the point is near.
        double distance = Math.abs(screenX * p - screenY * q + y1 * q - x1 * p);
        return distance / Math.sqrt(p * p + q * q) < POINTER_THRESHHOLD;
    }

    public DrawingSettings getSettings() {
        return settings;
    }
    
    @Override
    public void save(SharedPreferences.Editor editor, String propertyKey) {
        // Key layout for prefix k: settings go under "k.settings", the count under
        // "k.vertex.count", and vertex i under "k.vertex" + i with no dot, e.g. "k.vertex0.price"
        // and "k.vertex0.time". restore must read the same keys.
        getSettings().save(editor, propertyKey + SUFFIX_SETTINGS);
        editor.putInt(propertyKey + SUFFIX_VERTEX + "." + Config.SUFFIX_COUNT, vertices.size());
        int idx = 0;
        for(Vertex v : vertices) {
            String vk = propertyKey + SUFFIX_VERTEX + idx++;
            editor.putInt(vk + SUFFIX_PRICE, v.getPrice());
            editor.putInt(vk + SUFFIX_TIME, v.getTimestamp());
        }
    }
    
    @Override
    public void restore(SharedPreferences storedPreferences, String propertyKey) {
        getSettings().restore(storedPreferences, propertyKey + SUFFIX_SETTINGS);
        int count = storedPreferences.getInt(propertyKey + SUFFIX_VERTEX + "." + Config.SUFFIX_COUNT, 0);
        
        // Vertices go through addVertex, so they append to any vertices already present, and any
        // beyond fullVerticesCount are dropped. A missing count restores none, and a missing price
        // or time defaults to 1.
        for (int i = 0; i < count; i++) {
            String vk = propertyKey + SUFFIX_VERTEX + i;
            addVertex(new Vertex(
                storedPreferences.getInt(vk + SUFFIX_PRICE, 1),
                storedPreferences.getInt(vk + SUFFIX_TIME, 1)
            ));
        }
    }

    /**
     * Class holds all info needed for drawing in chart view.   
     *
     */
    public static class DrawingContext {
        /**
         * Canvas wrapper object.
         */
        public ChartCanvasWrapper graphics;
        /**
         * Chart model context.
         */
        public ChartModelContext modelContext;
        /**
         * Chart draw context.
         */
        public ChartDrawContext drawContext;
        /**
         * Android resources.
         */
        public Resources resources;
        /**
         * Caching of the canvas height.
         */
        public int canvasHeight;
        
    
        public DrawingContext() {
        }

        /**
         * canvasHeight is passed to getYbyPrice for every price-to-pixel conversion, so it must
         * match the canvas being drawn on.
         */
        public DrawingContext(ChartCanvasWrapper graphics,
                ChartModelContext modelContext, ChartDrawContext drawContext,
                Resources resources, int canvasHeight) {
            this.graphics = graphics;
            this.modelContext = modelContext;
            this.drawContext = drawContext;
            this.resources = resources;
            this.canvasHeight = canvasHeight;
        }

        public ChartCanvasWrapper getGraphics() {
            return graphics;
        }

        public void setGraphics(ChartCanvasWrapper graphics) {
            this.graphics = graphics;
        }

        public ChartModelContext getModelContext() {
            return modelContext;
        }

        public void setModelContext(ChartModelContext modelContext) {
            this.modelContext = modelContext;
        }

        public ChartDrawContext getDrawContext() {
            return drawContext;
        }

        public void setDrawContext(ChartDrawContext drawContext) {
            this.drawContext = drawContext;
        }

        public Resources getResources() {
            return resources;
        }

        public void setResources(Resources resources) {
            this.resources = resources;
        }

        public int getCanvasHeight() {
            return canvasHeight;
        }

        public void setCanvasHeight(int canvasHeight) {
            this.canvasHeight = canvasHeight;
        }
    }
}
