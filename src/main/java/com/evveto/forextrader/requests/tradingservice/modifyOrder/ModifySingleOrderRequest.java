/*
 * Sends a modify request for one existing order. The constructor replaces the parameter set built
 * by PlaceSingleOrderRequest with one aimed at the single-order modify method, reading the service
 * URLs from MetaData when the request is constructed. performRequest copies reference, expiry,
 * side, amount, rate and basis from sub-order 0, stores the order and pair, then calls the
 * inherited no-argument performRequest. Every subclass in this package overrides the MdOrder
 * method and never reaches this one, so these parameters are sent only for this class itself.
 */
package com.evveto.forextrader.requests.tradingservice.modifyOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.tradingservice.placeOrder.PlaceSingleOrderRequest;

public class ModifySingleOrderRequest extends PlaceSingleOrderRequest {

	public ModifySingleOrderRequest() {
		super();

		// Create the parameters that will be used by this request
		_requestParams = new BaseRequest.RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlModifySingleOrderMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
				ClientServerConstants.cstrUrlModifySingleOrderMethod);

		// Set the url list for this request
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
	}

	@Override
	public void performRequest(MdOrder order) {
		this._order = order;

		// Set the parameters for this request
		_requestParams.addParam(ClientServerConstants.cstrMdOrderReference, order.orderRefNumber);
		_requestParams.addParam(ClientServerConstants.cstrMdExpiry, order.subOrdersParams.get(0)
				.get(ClientServerConstants.cstrMdExpiry));
		_requestParams.addParam(ClientServerConstants.cstrMdBuySell, order.subOrdersParams.get(0)
				.get(ClientServerConstants.cstrMdBuySell));
		// The contract value is sent unchanged as the amount, without going through
		// Utils.stringAbs as the OCO variants do.
		_requestParams.addParam(ClientServerConstants.cstrMdAmount, order.subOrdersParams.get(0)
				.get(ClientServerConstants.cstrMdContract));
		_requestParams.addParam(ClientServerConstants.cstrMdRate, order.subOrdersParams.get(0).get(
				ClientServerConstants.cstrMdRate));
		_requestParams.addParam(ClientServerConstants.cstrMdBasis, order.subOrdersParams.get(0).get(
				ClientServerConstants.cstrMdBasis));
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);

        // The pair is read from sub-order 0 after the parameters are set and before the inherited
        // send is invoked.
        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);

        super.performRequest();
	}
}
