/*
 * Keeps a volume range exactly as given: setRange skips the parent's margins and label
 * calculation.
 */
package gft.wap.chartlib;

public class VolumeAxis extends ValueAxis {
    @Override
    void setRange(double min_y, double max_y) {
        this.span = max_y - min_y;
        this.min_y = min_y;
        this.max_y = max_y;
    }


}
