/*
 * Downloads open positions and stores each one with a nonzero contract in the shared position
 * blotter through addOrReplacePosition. Each reply row becomes a map from field name to text value
 * before it is stored.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetPositionBlotterRequest extends BaseRequest
{
	public GetPositionBlotterRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetPositionBlotterMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
														ClientServerConstants.cstrUrlGetPositionBlotterMethod);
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
		data = (SoapObject)data.getProperty(0);
		// The blotter is cleared only when the row container's text differs from cstrNoValue; when
		// it matches, the positions already held are kept.
		if(!data.toString().equalsIgnoreCase(ClientServerConstants.cstrNoValue))
		{
			MetaData.instance().mdTradingData.mdPositionBlotter.clear();
		}

		for(int i = 0; i < data.getPropertyCount(); i++)
		{				
			SoapObject tmpData = (SoapObject) data.getProperty(i);
			Hashtable<String, String> position = new Hashtable<String, String>();				
			
			for(int ii = 0; ii < tmpData.getPropertyCount(); ii++)
			{				
				PropertyInfo pinfo = new PropertyInfo();
				tmpData.getPropertyInfo(ii, pinfo);
				
				String key = pinfo.name;
				// The key comes from the row itself, so looking it up by name finds it.
				Object rawValue = tmpData.getProperty(key);
				String value = rawValue != null ? rawValue.toString() : null;
				
				if (value != null)
				{
					position.put(key, value);
				}
			}
			
			// A contract of "0" or "0.0" parses to zero and the row is skipped; a row without a
			// contract field makes parseFloat throw.
			float contract = Float.parseFloat(position.get(ClientServerConstants.cstrMdContract));
			if (contract != 0.0)
			{
				MetaData.instance().mdTradingData.addOrReplacePosition(position);
			}
		}
		
		super.requestComplete();
	}
}
