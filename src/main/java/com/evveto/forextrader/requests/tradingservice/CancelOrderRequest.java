/*
 * Builds a SOAP transaction that cancels one order on the trading services, identified by the
 * reference passed to the constructor. The endpoint list and auth token come from the shared
 * MetaData singleton.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

public class CancelOrderRequest extends BaseRequest
{
	public CancelOrderRequest(String orderReference)
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlCancelOrderMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		// The SOAP action is the namespace and method joined by a slash, so namespace "N" and
		// method "M" give "N/M".
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
												  ClientServerConstants.cstrUrlCancelOrderMethod);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
		_requestParams.addParam(ClientServerConstants.cstrMdOrderReferenceNumber, orderReference);
		
		type = RequestType.eRequestTransaction;
	}
	
	@Override
	public void performRequest()
	{		
		// The token is read when the request is sent, not when it is built, so the value current
		// at send time goes out.
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
				MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		super.performRequest();
	}
}
