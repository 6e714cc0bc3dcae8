/*
 * Creates a rate alert on the alerts service from fields the caller supplies. The constructor
 * fixes the method, both endpoints and the token. performRequest merges the caller's map into the
 * parameters and starts the base request, and ModifyRateAlertsRequest inherits this same path.
 */
package com.evveto.forextrader.requests.other;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Hashtable;

public class PlaceRateAlertRequest extends BaseRequest
{
	public PlaceRateAlertRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlPlaceRateAlertMethod;
		_requestParams.urls.add(ClientServerConstants.cstrAlertsServicePrimary);
		_requestParams.urls.add(ClientServerConstants.cstrAlertsServiceSecondary);
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceRateAlertMethod);
		_requestParams.addParam("token", MetaData.instance().mdAuthenticationCredentials.mdToken);
	}
	
	public void performRequest(Hashtable<String, String> params)
	{
		// putAll overwrites entries with the same name, so a caller key "token" replaces the
		// stored token.
		_requestParams.params.putAll(params);
		
		super.performRequest();
	}
}
