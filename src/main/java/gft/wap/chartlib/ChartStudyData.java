package gft.wap.chartlib;

/**
 * Interface representing the study object of the chart component.
 */
public interface ChartStudyData {

    /**
     * Returns parameter count
     * @return parameters count
     */
    public int getParameterCount();

    /**
     * Returns parameter.
     * @return instance of IStudyParameterTO interface.
     */
    public IStudyParameterTO getParameter(int index);

    /**
     * Returns plot count of this object.
     * @return plot count.
     */
    public int getPlotCount();

    /**
     * Returns plot value.
     * @param plotNumber number of plot.
     * @param index number of value.
     * @return plot value.
     */
    public double getPlotValue(int plotNumber, int index);

    /**
     * Returns plot width.
     * @return plot width
     */
    public int getPlotWidth();

    /**
     * Returns plot of this object
     * @param index number of plot
     * @return instance of IStudyPlotTO.
     */
    public IStudyPlotTO getPlot(int index);

    /**
     * Returns scale for study.
     * @return study scale.
     */
    public int getStudyScale();

    /**
     * Returns cloud count of this object
     * @return cloud count.
     */
    public int getCloudCount();

    /**
     * Returns instance of IStudyCloudTO interface.
     * @return some cloud property.
     */
    public IStudyCloudTO getCloud(int index);

    /**
     * Is this studies empty?
     * @return true if it is empty; otherwise - false
     */
    public boolean isEmpty();

    /**
     * Returns true if study is overlays to the price axis.
     * @return whether the study is overlays to the price axis.
     */
    public boolean isOverlaying();

    /**
     * Returns study name.
     * @return name.
     */
    public String getName();
    /**
     * Returns size of study.
     * @return size.
     */
    public int getStudySize();


}
