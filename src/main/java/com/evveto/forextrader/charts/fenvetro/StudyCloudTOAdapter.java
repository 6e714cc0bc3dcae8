/*
 * Wraps an API study cloud so the chart library can read it through IStudyCloudTO, passing plot
 * indices through unchanged and adjusting colors.
 */
package com.evveto.forextrader.charts.fenvetro;

import com.fenvetro.gftmob.api.StudyCloudTO;

import gft.wap.chartlib.IStudyCloudTO;

public class StudyCloudTOAdapter implements IStudyCloudTO {

	private StudyCloudTO cloud;

	public StudyCloudTOAdapter(final StudyCloudTO cloud) {
		this.cloud = cloud;
	}

	@Override
	public int getLowerPlot() {
		return cloud.getLowerPlot();
	}

	@Override
	public int getUpperPlot() {
		return cloud.getUpperPlot();
	}
	
	@Override
	public int getNegativeColor() {
		// Sets the top bit of the returned int, so a color with a zero high byte, e.g. 0x0000FF00,
		// comes back as 0x8000FF00.
		return 0x80000000 | cloud.getNegativeColor();
	}
	
	@Override
	public int getPositiveColor() {
		return  0x80000000 | cloud.getPositiveColor();
	}
}
