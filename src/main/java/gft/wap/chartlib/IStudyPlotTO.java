/*
 * Plot type codes from UNDEFINED to POINTS, plus per-plot accessors for type, color, shift and
 * name.
 */
package gft.wap.chartlib;

public interface IStudyPlotTO {
    // plot types
    int UNDEFINED = 0;
    int BASELINE = 1;
    int LINE = 2;
    int HYSTOGRAM = 3;
    int POINTS = 4;
    
    // data
    int getType();
    int getColor();
    int getShift();

    String getName();
}
