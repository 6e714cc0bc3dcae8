/*
 * Requests realized profit and loss for a date range from the reporting service, collecting one
 * string map per entry in reportData and counting how many entries carry a realized value. The
 * constructor sets the method, dates and demo or live endpoint pair, and performRequest adds the
 * authentication token at send time. requestComplete fills the list and both counters before
 * handing off to the base class.
 */
package com.evveto.forextrader.requests.reportingService;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetReleasedPLRequest extends BaseRequest {
	
		public ArrayList<Hashtable<String, String>> reportData = null;
		/**
		 * After one completed reply the two counters add up to the number of entries in
		 * reportData; they start at zero and are never reset, so reusing an instance keeps adding
		 * to them.
		 */
		public int nonRealizedCount = 0;
		public int realizedCount = 0;
		
		public GetReleasedPLRequest(String startDate, String endDate){

			_requestParams = new RequestParams();
			_requestParams.methodName = ClientServerConstants.cstrUrlRealizedPnL;
			_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
			_requestParams.soapAction = String.format("%s/%s", 
					ClientServerConstants.cstrUrlNamespace, 
					ClientServerConstants.cstrUrlRealizedPnL);
			_requestParams.addParam(ClientServerConstants.cstrMdStartDate, startDate);
			_requestParams.addParam(ClientServerConstants.cstrMdEndDate, endDate);
			
			if(!Utils.isAccountTypeLive())
			{
				_requestParams.urls.add(ClientServerConstants.cstrDemoReportingServicePrimary);
				_requestParams.urls.add(ClientServerConstants.cstrDemoReportingServiceSecondary);
			}
			else
			{
				_requestParams.urls.add(ClientServerConstants.cstrLiveReportingServicePrimary);
				_requestParams.urls.add(ClientServerConstants.cstrLiveReportingServiceSecondary);
			}

			reportData = new ArrayList<Hashtable<String,String>>();

		}

		@Override
		public void performRequest() {

			_requestParams.addParam(
					ClientServerConstants.cstrAuthToken, 
					MetaData.instance().mdAuthenticationCredentials.mdToken);

			super.performRequest();
		}

		@Override
		public void requestComplete() throws Exception{

			SoapObject response = (SoapObject)_responseData;
			// The reply's first child holds the entries; each entry's named child properties are
			// copied into a map as strings.
			SoapObject data = (SoapObject) response.getProperty(0);

			
			for (int i=0; i<data.getPropertyCount(); i++) {
				
				SoapObject tmpData = (SoapObject) data.getProperty(i);

				Hashtable<String, String> profit = new Hashtable<String,String>();
				for (int j=0; j<tmpData.getPropertyCount(); j++) {
					PropertyInfo info = new PropertyInfo();
					tmpData.getPropertyInfo(j,info);
					
					String key = info.name;
					String value = tmpData.getPropertySafely(key).toString();
					if(value!=null)profit.put(key, value);
					
				}
				if(profit!=null)reportData.add(profit);
				
				// An entry counts as realized unless its realized value equals the no-value
				// marker, ignoring case; an entry without that key makes get return null and this
				// call throw.
				if(!profit.get(ClientServerConstants.cstrMdRealizedPL).equalsIgnoreCase(ClientServerConstants.cstrNoValue))
				{
					realizedCount++;
				}
				else
				{
					nonRealizedCount++;
				}					

			}
		
			super.requestComplete();
		}


	}
