/*
 * Exposes an API study parameter to the chart library through IStudyParameterTO, forwarding its
 * name, type and value unchanged to every caller.
 */
package com.evveto.forextrader.charts.fenvetro;

import com.fenvetro.gftmob.api.StudyParameterTO;

import gft.wap.chartlib.IStudyParameterTO;

public class StudyParameterTOAdapter implements IStudyParameterTO {

	private StudyParameterTO parameter;

	public StudyParameterTOAdapter(final StudyParameterTO studyParameterTO) {
		this.parameter = studyParameterTO;
	}

	@Override
	public String getName() {
		return parameter.getName();
	}

	@Override
	public int getType() {
		return parameter.getType();
	}

	@Override
	public String getValue() {
		return parameter.getValue();
	}

}
