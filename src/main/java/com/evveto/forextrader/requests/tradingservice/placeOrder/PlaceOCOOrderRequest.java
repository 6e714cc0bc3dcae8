/*
 * Places an OCO order: it adds the second leg, sub-order 1, with a 1 suffix on each field name,
 * then lets the single-order request add leg 0 and the token. The if-then subclasses reuse this
 * step.
 */
package com.evveto.forextrader.requests.tradingservice.placeOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

public class PlaceOCOOrderRequest extends PlaceSingleOrderRequest {

    //region public methods declaration

    public PlaceOCOOrderRequest() {
        // Replaces the parameter object built by the parent constructor so the OCO method name and
        // SOAP action are used; the transaction type set there is kept.
        _requestParams = new RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlPlaceOCOOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction =
                String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceOCOOrderMethod);
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
    }

    @Override
    public void performRequest(MdOrder order) {

        _requestParams.addParam(String.format("%s1", ClientServerConstants.cstrMdBuySell),
                order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdBuySell));
        _requestParams.addParam(String.format("%s1", ClientServerConstants.cstrMdAmount),
                order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdContract));
        _requestParams.addParam(String.format("%s1", ClientServerConstants.cstrMdRate),
                order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(String.format("%s1", ClientServerConstants.cstrMdBasis),
                order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdBasis));

        // Comes after the leg-1 parameters so they are in place when the parent ends by calling
        // the base performRequest.
        super.performRequest(order);
    }

    //endregion
}
