package gft.wap.chartlib;

/**
 * Maps values to y, with y growing downward: max_y at 0 and min_y at height.
 */
public class ValueAxis {
   protected double min_y;
   protected double max_y;
   protected double span;

   protected int height;

   private double lowest_label;
   private double label_step;
   private int label_height;
   private static final double MARGIN_SIZE = 0.05d;

   /**
     * @param lh label height as in absolute Y units
     */
   void setLabelHeight(int lh) {
       this.label_height = lh;
   }

   /**
     * set current height of axis as in absolute Y units
     * @param h height
     */
   void updateHeight(int h) {
       this.height = h;
   }

   /**
     * Specify minimal and maximal values shown on the axis.
     * This method updates child labels automatically
     * @param min_y minimal value
     * @param max_y maximal value
     */
   void setRange(double min_y, double max_y) {
       // Pads 5% of the span on each side. Example: 1.0..2.0 becomes 0.95..2.05 with span 1.1.
       // Height and label height must be set before this call.
       span = max_y - min_y;
       max_y = max_y + span * MARGIN_SIZE;
       min_y = min_y - span * MARGIN_SIZE;
       span = max_y - min_y;
       this.min_y = min_y;
       this.max_y = max_y;
       calculateLabels();
   }


   /**
     * @return true if the maximal value exceeds the minimal one
     */
   boolean scaledProperly() {
      return max_y > min_y;
   }

  public static final int MILLIONS = 1000000;
  public static final int BILLIONS = 1000000000;
  public static final int THOUSANDS = 1000;
  private static final int LABEL_ADJUSTING_UNIT = 100;

  public static final double BILLIONTHS = 0.000000001;
  public static final double MILLIONTHS = 0.000001;
  public static final double THOUSANDTHS = 0.001;

  /**
    * calculate label step and lowest label value used for further Y and label calculation
    */
   private boolean calculateLabels() {
      // Equal or reversed bounds leave the previous labels in place.
      if (!scaledProperly()) {
         return false;
      }
      //find out how many labels physically fits in the axis
      int max_lbl_amnt = height / label_height;
      if (max_lbl_amnt > 20) {
          // Fewer labels than fit are used so they do not crowd. Example: 25 becomes 15.
          max_lbl_amnt *= 0.6;
      } else if (max_lbl_amnt > 12) {
          max_lbl_amnt *= 0.7;
      } else if (max_lbl_amnt > 5) {
          max_lbl_amnt *= 0.8;
      }
      //split the entire view range between all visible labels
      double step = span / max_lbl_amnt;

      //round label step to make it look prettier
      label_step = Utils.roundStep(step);

      // The first multiple of the step strictly above min_y. Example: min 0.95, step 0.1 gives
      // 1.0.
      lowest_label = Math.floor(min_y / label_step + 1) * label_step;
      // A label in the bottom 10% of the axis is moved up one step.
      if (getYbyPrice(lowest_label) > height * 0.9) {
          lowest_label += getLabelStep();
      }
      return true;
   }

    /**
     * @return label with the lowest value
     */
    public double getLowestLabel(){
      return lowest_label;
   }

    /**
     * @return value of label step
     */
   public double getLabelStep() {
       return label_step;
   }

  /**
    * @return label height as in absolute Y units
    */
   public int getLabelHeight() {
       return label_height;
   }

   /**
     * @param price value for which you want to calculate on-screen y
     *
     * @return y value
     */
    public int getYbyPrice(double price){
       int y;
       if (Double.isInfinite(price)) {
           y = price > 0 ? 0 : height;
       } else if (Double.isNaN(price)) {
           throw new IllegalArgumentException("Can't calculate Y for NaN price");
       } else {
           y = height - (int) ((height * (price - min_y)) / span);
       }
       return y;
   }

   /**
     * @param y on-screen absolute Y value
     *
     * @return price represented by Y value
     */
   double getPriceByY(int y) {
      return (1 - (double) y / height) * span + min_y;
   }
}
