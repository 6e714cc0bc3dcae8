/*
 * Asks the trading services to close the position in one product, named when the request is sent.
 * The product and auth token are added at send time, and completion is handled by BaseRequest.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

public class ClosePosition extends BaseRequest
{
	public ClosePosition()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlClosePosition;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
													  ClientServerConstants.cstrUrlClosePosition);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
		
		type = RequestType.eRequestTransaction;
	}
	
	public void performRequest(String product)
	{		
		_requestParams.addParam(ClientServerConstants.cstrMdProduct, product);		
		// The token is read from MetaData at send time, so a token refreshed after construction is
		// still used.
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
								MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		super.performRequest();
	}

	@Override
	public void requestComplete() throws Exception
	{
		super.requestComplete();
	}
}
