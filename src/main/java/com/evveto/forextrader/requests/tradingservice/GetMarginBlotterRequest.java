/*
 * Fetches the account's margin summary and copies each of its fields into the shared margin
 * blotter in MetaData, keyed by field name. Parent completion runs after the copy.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetMarginBlotterRequest extends BaseRequest
{
	/**
	 * Sets no request type, so whatever BaseRequest gives it applies.
	 */
	public GetMarginBlotterRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetMarginBlotterMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
														ClientServerConstants.cstrUrlGetMarginBlotterMethod);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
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
		// The summary fields are two levels down: the first child of the reply's first child.
		data = (SoapObject)((SoapObject)data.getProperty(0)).getProperty(0);		
		
		for(int i = 0; i < data.getPropertyCount(); i++) {				
			PropertyInfo pinfo = new PropertyInfo();
			data.getPropertyInfo(i, pinfo);
			
			String key = pinfo.name;
			Object rawValue = data.getPropertySafely(key);
			String value = rawValue != null ? rawValue.toString() : null;
			
			// Null values are skipped. Each field present overwrites the entry of the same name,
			// and entries absent from this reply are not removed here.
			if (value != null) 
			{
				MetaData.instance().mdTradingData.mdMarginBlotter.put(key, value);
			}
		}
		
		super.requestComplete();
	}
}
