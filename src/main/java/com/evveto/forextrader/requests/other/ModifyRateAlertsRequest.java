/*
 * Sends a change to an existing rate alert to the alerts service. It reuses
 * PlaceRateAlertRequest's performRequest, which merges the caller's fields into the parameters,
 * and differs only in the SOAP method it names.
 */
package com.evveto.forextrader.requests.other;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

public class ModifyRateAlertsRequest extends PlaceRateAlertRequest
{
	public ModifyRateAlertsRequest() 
	{
		// PlaceRateAlertRequest's constructor has already filled _requestParams. A fresh instance
		// replaces it so that only the modify method, its endpoints and this token are sent.
		_requestParams = new BaseRequest.RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlModifyRateAlertsMethod;
		_requestParams.urls.add(ClientServerConstants.cstrAlertsServicePrimary);
		_requestParams.urls.add(ClientServerConstants.cstrAlertsServiceSecondary);
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlModifyRateAlertsMethod);
		_requestParams.addParam("token", MetaData.instance().mdAuthenticationCredentials.mdToken);
	}
}
