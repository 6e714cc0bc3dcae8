/*
 * Mutable holder for the lowest label value and the step between labels, set by the constructor
 * and changeable later through the two setters.
 */
package gft.wap.chartlib;

public class RangeLabelsContext {
   private double lowestLabel;
   private double labelStep;

    public void setLowestLabel(double lowestLabel) {
        this.lowestLabel = lowestLabel;
    }

    public void setLabelStep(double labelStep) {
        this.labelStep = labelStep;
    }

    public RangeLabelsContext(double lowestLabel, double labelStep) {
        this.lowestLabel = lowestLabel;
        this.labelStep = labelStep;
    }

    public double getLowestLabel() {
       return lowestLabel;
   }

   public double getLabelStep() {
       return labelStep;
   }
}
