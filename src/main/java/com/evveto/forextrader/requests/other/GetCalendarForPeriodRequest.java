/*
 * Fetches economic-calendar events for a date range from the research service chosen by account
 * type and keeps only those released before the end date. performRequest records the end date and
 * adds the range, record-limit and token parameters before handing off to BaseRequest.
 * requestComplete turns each returned event into a string map, parses its release time and appends
 * qualifying maps to events.
 */
package com.evveto.forextrader.requests.other;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetCalendarForPeriodRequest extends BaseRequest {
	/**
	 * Each entry maps an event's property names to string values. It is filled by requestComplete
	 * and is not cleared there, so repeated completions on one instance append.
	 */
	public ArrayList<Hashtable<String, String>> events = null;
	/**
	 * Set by performRequest and read in requestComplete, so performRequest must run first.
	 */
	private Date _endDateFilter = null;
	
	public GetCalendarForPeriodRequest() {
		super();
		events = new ArrayList<Hashtable<String,String>>();
		
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetEconomicCalendarForPeriod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlGetEconomicCalendarForPeriod);
		
		// Demo accounts use the demo research services and live accounts the live ones, with the
		// primary URL listed first.
		if (!Utils.isAccountTypeLive()) {
			_requestParams.urls.add(ClientServerConstants.cstrDemoResearchServicePrimary);
			_requestParams.urls.add(ClientServerConstants.cstrDemoResearchServiceSecondary);
		}
		else {
			_requestParams.urls.add(ClientServerConstants.cstrLiveResearchServicePrimary);
			_requestParams.urls.add(ClientServerConstants.cstrLiveResearchServiceSecondary);
		}
	}
	
	public void performRequest(Date startDate, Date endDate) {
		// Only the date part is sent, so both ends of the range are whole days.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	
		String strStartDate = formatter.format(startDate);
		String strEndDate = formatter.format(endDate);
		
		_endDateFilter = endDate;
		
		_requestParams.addParam(ClientServerConstants.cstrMdstartDate, strStartDate);
		_requestParams.addParam(ClientServerConstants.cstrMdendDate, strEndDate);
		_requestParams.addParam(ClientServerConstants.cstrMdMaxNumOfRecords, "-1");
		_requestParams.addParam(ClientServerConstants.cstrAuthToken, MetaData.instance().mdAuthenticationCredentials.mdToken);

		super.performRequest();
	}
	
	@Override
	public void requestComplete() throws Exception {
		// The response's first property holds the event list; each of its children is one event
		// whose properties are copied into a map.
		SoapObject data = (SoapObject)(((SoapObject)(_responseData)).getProperty(0));
		for (int i = 0; i < data.getPropertyCount(); i++) {
			SoapObject subData = (SoapObject)data.getProperty(i);
			Hashtable<String,String> params = new Hashtable<String, String>();
			
			for (int j = 0; j < subData.getPropertyCount(); j++) {
				PropertyInfo info = new PropertyInfo();
				subData.getPropertyInfo(j, info);
				
				String key = info.name;
				String value = subData.getPropertySafelyAsString(key);
				// Values matching cstrNoValue, ignoring case, are stored as empty strings, so
				// callers need not test for that marker.
				if (value.equalsIgnoreCase(ClientServerConstants.cstrNoValue)) {
					value = Constants.cstrEmptyString;
				}
				
				params.put(key, value);
			}
			
			// Tried in order: date with time, then date only. If neither parses, eventDate stays
			// null and the event is skipped.
			final String[] formats = new String[]{"MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy"};
			
			String releasedOn = params.get(ClientServerConstants.cstrECReleasedOn);
			Date eventDate = null;
			SimpleDateFormat sdf = null;
			// Stops at the first format that parses, leaving sdf set to that format, which the end
			// filter below reuses. Locale.US is fixed so the AM/PM marker parses regardless of the
			// device language.
			for (String format : formats)
			{
			    if (releasedOn == null) {
			        break;
			    }
			    sdf = new SimpleDateFormat(format, Locale.US);
			    try
			    {
			        eventDate = sdf.parse(releasedOn);
			    }
			    catch (final ParseException e)         
			    {
			        continue;
			    }
			    break;
			}
			
			if (eventDate == null) {
				continue;
			}
			
			// Round-trips the filter through the matched format, dropping what that format cannot
			// hold. With "MM/dd/yyyy" the filter falls to midnight, so events on the end day
			// itself are excluded. A local copy is used, so the truncation applies to this
			// event only.
			Date endFilter = sdf.parse(sdf.format(_endDateFilter));
			
			//If the event date is before the _endDateFilter
			if (eventDate.compareTo(endFilter) < 0) {
				// The comparison is strict, so an event at exactly the filter time is not added.
				events.add(params);
			}
		}
		
		// Called after filtering, so events is complete when BaseRequest's completion handling
		// runs.
		super.requestComplete();
	}
}
