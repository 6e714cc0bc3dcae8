/*
 * Reuses PlaceRateAlertRequest but points it at the cancel-alert operation on the primary and
 * secondary alerts services.
 */
package com.evveto.forextrader.requests.other;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

public class CancelRateAlertRequest extends PlaceRateAlertRequest {
	public CancelRateAlertRequest() {
		super();
		// Replaces whatever parameters the parent constructor set, so only the method, URLs,
		// namespace, SOAP action and token set below are sent.
		_requestParams = new BaseRequest.RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlCancelRateAlertMethod;
		_requestParams.urls.add(ClientServerConstants.cstrAlertsServicePrimary);
		_requestParams.urls.add(ClientServerConstants.cstrAlertsServiceSecondary);
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		// The SOAP action is the namespace and method name joined by a slash.
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlCancelRateAlertMethod);
		_requestParams.addParam("token", MetaData.instance().mdAuthenticationCredentials.mdToken);
	}	
}
