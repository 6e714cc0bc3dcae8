/*
 * Requests rollover history for a date range from the reporting service and flattens the SOAP
 * reply into historyData, one string map per record. The constructor sets the method, both dates
 * and the demo or live endpoint pair. performRequest adds the authentication token when the
 * request is sent, and requestComplete fills historyData before handing off to the base class.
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

public class GetRolloverHistoryRequest extends BaseRequest {
	
		public ArrayList<Hashtable<String, String>> historyData = null;
		
		public GetRolloverHistoryRequest(String startDate, String endDate){

			_requestParams = new RequestParams();
			_requestParams.methodName = ClientServerConstants.cstrUrlRolloverHistory;
			_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
			_requestParams.soapAction = String.format("%s/%s", 
					ClientServerConstants.cstrUrlNamespace, 
					ClientServerConstants.cstrUrlRolloverHistory);

			_requestParams.addParam(ClientServerConstants.cstrMdStartDate, startDate);
			_requestParams.addParam(ClientServerConstants.cstrMdEndDate, endDate);
			
			// Account type is checked once at construction, so the endpoints stay fixed for this
			// instance even if the type changes later.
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

			historyData = new ArrayList<Hashtable<String,String>>();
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
			// Records sit under the reply's first child; each is walked property by property and
			// keyed by property name.
			SoapObject data = (SoapObject) response.getProperty(0);

			
			for (int i=0; i<data.getPropertyCount(); i++) {
				SoapObject tmpData = (SoapObject) data.getProperty(i);

				Hashtable<String, String> orderhistory = new Hashtable<String,String>();
				for (int j=0; j<tmpData.getPropertyCount(); j++) {
					PropertyInfo info = new PropertyInfo();
					tmpData.getPropertyInfo(j,info);
					
					String key = info.name;
					String value = tmpData.getPropertySafely(key).toString();
					if(value!=null)orderhistory.put(key, value);
					
				}
				// historyData is appended to, not cleared, so a completed reply adds to whatever
				// the list already holds.
				if(orderhistory!=null)historyData.add(orderhistory);

			}

			super.requestComplete();
		}


	}
