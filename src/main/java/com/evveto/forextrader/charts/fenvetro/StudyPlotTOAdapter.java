/*
 * Exposes an API study plot to the chart library through IStudyPlotTO, forwarding name, type,
 * color and shift unchanged.
 */
package com.evveto.forextrader.charts.fenvetro;

import com.fenvetro.gftmob.api.StudyPlotTO;

import gft.wap.chartlib.IStudyPlotTO;

public class StudyPlotTOAdapter implements IStudyPlotTO {
	/**
	 * Public and not final, so callers can read or replace the wrapped plot directly.
	 */
	public StudyPlotTO study;

	public StudyPlotTOAdapter(final StudyPlotTO study) {
		this.study = study;
	}

	@Override
	public String getName() {
		return study.getName();
	}

	@Override
	public int getType() {
		return study.getType();
	}

	@Override
	public int getColor() {
		return study.getColor();
	}

	@Override
	public int getShift() {
		return study.getShift();
	}
}
