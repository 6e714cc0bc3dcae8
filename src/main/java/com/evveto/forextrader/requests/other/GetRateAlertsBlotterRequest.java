/*
 * Loads the user's rate alerts from the alerts service into MetaData.mdAlerts, as one string map
 * per alert. The constructor sets the method, both alert endpoints and the token. requestComplete
 * treats the first response property as the alert list and flattens each alert's child properties
 * into name-to-text pairs.
 */
package com.evveto.forextrader.requests.other;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetRateAlertsBlotterRequest extends BaseRequest
{
	public GetRateAlertsBlotterRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetRateAlertsBlotterMethod;
		_requestParams.urls.add(ClientServerConstants.cstrAlertsServicePrimary);
		_requestParams.urls.add(ClientServerConstants.cstrAlertsServiceSecondary);
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlGetRateAlertsBlotterMethod);
		_requestParams.addParam("token", MetaData.instance().mdAuthenticationCredentials.mdToken);
	}

	@Override
	public void requestComplete() throws Exception
	{
		SoapObject data = (SoapObject) ((SoapObject) _responseData).getProperty(0);
		
		// The list is cleared before parsing. An empty response therefore leaves no alerts, and an
		// exception part way through leaves only the alerts read so far.
		MetaData.instance().mdAlerts.clear();
		
		for(int i = 0; i < data.getPropertyCount(); ++i)
		{
			SoapObject subData = (SoapObject) data.getProperty(i);
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			for(int j = 0; j < subData.getPropertyCount(); ++j)
			{
				PropertyInfo info = new PropertyInfo();
				subData.getPropertyInfo(j, info);
				
				String key = info.name;
				Object property = subData.getPropertySafely(key);
				String value = (property != null) ? property.toString() : null;
				// Hashtable rejects null values, so a missing or null property is stored as the
				// empty-string constant.
				if(value == null)
					value = Constants.cstrEmptyString;
					
				// A name repeated within one alert ends up as a single entry.
				params.put(key, value);
			}
			
			MetaData.instance().mdAlerts.add(params);
		}
		
		// The base completion runs only after mdAlerts has been rebuilt, and any exception above
		// propagates and skips it.
		super.requestComplete();
	}
}
