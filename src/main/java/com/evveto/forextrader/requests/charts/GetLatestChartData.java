/*
 * Asks the chart service for bars of one product and interval that are newer than a given time. It
 * reuses the parent's reply parsing, so new points arrive through getPoints. It sends a Datetime
 * instead of the parent's bar count.
 */
package com.evveto.forextrader.requests.charts;

import android.text.format.Time;

import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.data.TimeSerializable;
import com.evveto.forextrader.metadata.MetaData;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GetLatestChartData extends GetChartsBlotterWithFixedBars {
	
	public GetLatestChartData(Datasource.PointsKind pointsKind, TimeSerializable lastUpdateTime) {
		super(pointsKind);
		type = RequestType.eRequestUpdateHighPriority;
		_requestParams = new RequestParams();
		_requestParams.methodName = "GetLatestChartData";
		_requestParams.namespace = "www.GainCapital.com.WebServices/";  
		_requestParams.soapAction = "www.GainCapital.com.WebServices/GetLatestChartData";
		_requestParams.addParam("Token", MetaData.instance().mdAuthenticationCredentials.mdToken);
		_requestParams.urls.addAll(MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList);
		_requestParams.addParam("Product", pointsKind.pair);
		_requestParams.addParam("TimeInterval", pointsKind.timeInterval.toString());
		
		Time time = new Time();
		// The instant is moved back by gmtoff seconds before formatting, so a gmtoff of 3600
		// subtracts 3,600,000 ms.
		time.set(lastUpdateTime.toMillis(true) - lastUpdateTime.gmtoff * 1000);
		String date = time.format("%Y-%m-%dT%H:%M:%S");
		
		String lang  = Locale.getDefault().getLanguage();
		// Replaces the Time-formatted string with one built from the same shifted instant and the
		// same year-month-day T hour:minute:second pattern.
		if(lang.equals("fa") || lang.equals("ar")){
			// Format with Latin digits for these locales
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH); 
			date = dateFormat.format(lastUpdateTime.toMillis(true) - lastUpdateTime.gmtoff * 1000);
		}

		_requestParams.addParam("Datetime", date);
	}
	
}
