/*
 * Describes a cloud by lower and upper plot numbers plus a positive and a negative color.
 */
package gft.wap.chartlib;

public interface IStudyCloudTO {
    int getLowerPlot();
    int getUpperPlot();
    int getPositiveColor();
    int getNegativeColor();
}
