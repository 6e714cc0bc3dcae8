/*
 * Sends a modify request for an if-then order by reusing the OCO parameter layout. The constructor
 * swaps in the if-then method name and SOAP action. performRequest adds the auth token and
 * delegates to ModifyOCOOrderRequest.performRequest, which fills in sub-orders 0 and 1.
 */
package com.evveto.forextrader.requests.tradingservice.modifyOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

public class ModifyIfThenOrderRequest extends ModifyOCOOrderRequest {

	public ModifyIfThenOrderRequest() {
		super();
		// Create the parameters that will be used by this request
		_requestParams = new BaseRequest.RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlModifyIfThenOrderMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
				ClientServerConstants.cstrUrlModifyIfThenOrderMethod);

		// Set the url list for this request
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
	}

	@Override
	public void performRequest(MdOrder order) {
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);
		// The OCO parent reads sub-order index 1, so the order needs at least two sub-orders.
		super.performRequest(order);
	}
}
