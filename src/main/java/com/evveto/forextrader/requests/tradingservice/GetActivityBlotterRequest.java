/*
 * Fetches the account's activity report and turns it into a list of rows, each a map from field
 * name to text value. The rows are kept in the public reportData list in the order the server
 * sends them. The list is created in the constructor and is only appended to when a reply is
 * parsed.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetActivityBlotterRequest extends BaseRequest
{
	/**
	 * Empty, not null, from construction, so callers can iterate it before the reply is parsed.
	 */
	public ArrayList<Hashtable<String, String>> reportData = null;

	/**
	 * Sets no request type, so whatever BaseRequest gives it applies.
	 */
	public GetActivityBlotterRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetActivityBlotter;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
				ClientServerConstants.cstrUrlGetActivityBlotter);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
		
		reportData = new ArrayList<Hashtable<String, String>>();
	}

	@Override
	public void performRequest()
	{
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
								MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		super.performRequest();
	}
	
	@Override
	public void requestComplete() throws Exception
	{
		SoapObject data = (SoapObject) _responseData;
		
		// Rows sit one level down, as the children of the reply's first property.
		data = (SoapObject)data.getProperty(0);
		Hashtable<String, String> activity;
		
		for(int i = 0; i < data.getPropertyCount(); i++)
		{
			SoapObject tmpData = (SoapObject) data.getProperty(i);
			activity = new Hashtable<String, String>();
			
			for(int ii = 0; ii < tmpData.getPropertyCount(); ii++)
			{
				PropertyInfo pinfo = new PropertyInfo();
				tmpData.getPropertyInfo(ii, pinfo);
				
				String key = pinfo.name;
				Object rawValue = tmpData.getPropertySafely(key);
				String value = rawValue != null ? rawValue.toString() : null;
				
				// Fields whose value is null are left out of the row map, since Hashtable rejects
				// null values.
				if(value != null)
				{
					activity.put(key, value);
				}
			}
			
			if(activity != null)
			{
				reportData.add(activity);
			}
			
		}
		
		super.requestComplete();
	}

}
