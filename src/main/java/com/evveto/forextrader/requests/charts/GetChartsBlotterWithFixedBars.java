/*
 * Builds a SOAP request for a fixed number of chart bars of one product and time interval, then
 * turns the reply's Data text into a list of open/high/low/close points. The constructor fills the
 * request parameters from the shared MetaData credentials. After the call, requestComplete hands
 * the text to pointsFromData, which splits it into records and passes each to
 * pointFromResponseString, and stores the list for getPoints. The PointsKind given at construction
 * is kept so callers can match the points to their series and so monthly dates can be adjusted.
 */
package com.evveto.forextrader.requests.charts;

import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.charts.data.Datasource.Point;
import com.evveto.forextrader.charts.data.Datasource.PointsKind;
import com.evveto.forextrader.charts.data.Datasource.TimeInterval;
import com.evveto.forextrader.charts.data.TimeSerializable;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetChartsBlotterWithFixedBars extends BaseRequest {

	/**
	 * Server timestamps look like 1/05/2010 3:00:00 PM and are read as GMT. The US locale keeps
	 * the AM/PM marker parseable whatever the device language is.
	 */
	private static SimpleDateFormat serverDateFormat =
		new SimpleDateFormat("M/dd/yyyy h:mm:ss a", Locale.US);
	
	static {
		serverDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	private ArrayList<Point> points;
	private PointsKind pointsKind;
		
	static public float currencyRatioFromClientServerString(String inStr)
	{		
		// Strips whitespace and commas, so a value such as "1,234.5 " becomes 1234.5. An empty or
		// non-numeric remainder makes Float.valueOf throw NumberFormatException.
		String working = inStr.replaceAll("[\\s,]", "");
		return Float.valueOf(working);
	}
	
	private static TimeSerializable timeWithClientServerString(String dateString) throws ParseException
	{
		Date date = serverDateFormat.parse(dateString);
		return new TimeSerializable(date);
	}
	
	private static Point pointFromResponseString(String  pointString) throws ParseException {
		// Fields are separated by a single backslash and must come in the order date, open, high,
		// low, close. A record with fewer than five fields throws ArrayIndexOutOfBoundsException.
		String[] fields = pointString.split("\\\\");
		
		Point result = new Datasource.Point();
	
		result.dateTime = timeWithClientServerString(fields[0]);
		result.open = currencyRatioFromClientServerString(fields[1]);
		result.high= currencyRatioFromClientServerString(fields[2]);
		result.low = currencyRatioFromClientServerString(fields[3]);
		result.close= currencyRatioFromClientServerString(fields[4]);
		
		return result;
	}
	
	public static ArrayList<Point> pointsFromData(String data) throws ParseException {
		// Records are separated by '$'. An empty string still yields one empty record, whose date
		// then fails with ParseException.
		String[] pointsStrings = data.split("\\$");
		ArrayList<Point> result = new ArrayList<Point>(pointsStrings.length);
		
		for (String str : pointsStrings) {
			Point point = pointFromResponseString(str);			
			result.add(point);
		}
		
		return result;
	}
	
	public Datasource.PointsKind getPointsKind() {
		return pointsKind;
	}
	
	public ArrayList<Point> getPoints() {
		return points;
	}
	
	/**
	 * Sets only the kind, so a subclass calling this must build its own request parameters.
	 */
	protected GetChartsBlotterWithFixedBars(PointsKind pointsKind) {
		this.pointsKind = pointsKind;
	}
	
	public GetChartsBlotterWithFixedBars(PointsKind pointsKind, int pointsCountToLoad) {
		type = RequestType.eRequestUpdateHighPriority;
		_requestParams = new RequestParams();
		_requestParams.methodName = "GetChartsBlotterWithFixedBars";
		_requestParams.namespace = "www.GainCapital.com.WebServices/";  
		_requestParams.soapAction = "www.GainCapital.com.WebServices/GetChartsBlotterWithFixedBars";
		_requestParams.addParam("Token", MetaData.instance().mdAuthenticationCredentials.mdToken);
		_requestParams.urls.addAll(MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList);
		_requestParams.addParam("Product", pointsKind.pair);
		_requestParams.addParam("TimeInterval", pointsKind.timeInterval.toString());
		_requestParams.addParam("Bars", String.valueOf(pointsCountToLoad));		
		this.pointsKind = pointsKind;
	}
		
	@Override
	public void requestComplete() throws Exception {

		SoapObject response = (SoapObject)_responseData;
					
		// If the reply has no Data property, points stays null.
		for (int i = 0; i < response.getPropertyCount(); ++i) {
			PropertyInfo info = new PropertyInfo();
			response.getPropertyInfo(i, info);
			
			String key = info.name;
			
			if ("Data".equals(key)) {
				String data = response.getPropertySafelyAsString(key);				
				points = GetChartsBlotterWithFixedBars.pointsFromData(data);
						
				// For monthly bars, any date before August 1999 is moved forward one day, that is
				// 24*60*60*1000 = 86,400,000 ms. This covers months below 8 in 1999 and every
				// earlier year.
				if (TimeInterval.MONTHLY.equals(pointsKind.timeInterval)) {
					for (Point point : points) {
						TimeSerializable dateTime = point.dateTime;
						if ((dateTime.year == 1999 && dateTime.month < 8) || dateTime.year < 1999) {
							point.dateTime.set(dateTime.toMillis(false) + 24 * 60 * 60 * 1000);
						}							
					}
				}
			}
		}

		super.requestComplete();
	}

}
