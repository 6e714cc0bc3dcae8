/*
 * Places an if-then-OCO order by reusing the OCO request chain and adding a third leg, so one call
 * carries sub-orders 0, 1 and 2.
 */
package com.evveto.forextrader.requests.tradingservice.placeOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

public class PlaceIfThenOCOOrderRequest extends PlaceOCOOrderRequest {
	
    //region public methods declaration
    
	public PlaceIfThenOCOOrderRequest() {
		// Replaces the parameter objects built by the parent constructors, so this method name and
		// SOAP action are the ones used.
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlPlaceIfThenOCOOrderMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = 
				String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceIfThenOCOOrderMethod);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
	}

    @Override
	public void performRequest(MdOrder order) {

		// Leg 2 fields go in first with a 2 suffix; the OCO parent then adds leg 1 and the
		// single-order base adds leg 0 and the token, so the order must hold a sub-order at
		// position 2.
		_requestParams.addParam(String.format("%s2", ClientServerConstants.cstrMdBuySell), 
                order.subOrdersParams.get(2).get(ClientServerConstants.cstrMdBuySell));
		_requestParams.addParam(String.format("%s2", ClientServerConstants.cstrMdAmount), 
                order.subOrdersParams.get(2).get(ClientServerConstants.cstrMdContract));
		_requestParams.addParam(String.format("%s2", ClientServerConstants.cstrMdRate), 
                order.subOrdersParams.get(2).get(ClientServerConstants.cstrMdRate));
		_requestParams.addParam(String.format("%s2", ClientServerConstants.cstrMdBasis), 
                order.subOrdersParams.get(2).get(ClientServerConstants.cstrMdBasis));

		super.performRequest(order);
	}
    
    //endregion
}
