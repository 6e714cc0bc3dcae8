/*
 * Places an OCO order through the ASSP method, sending the product, a limit rate and a stop rate
 * taken from two sub-orders, plus the session token.
 */
package com.evveto.forextrader.requests.tradingservice.placeOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

public class PlaceOCOASSPOrderRequest extends PlaceSingleASSPOrderRequest {

    //region public methods declaration

    public PlaceOCOASSPOrderRequest(){
        _requestParams = new RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlPlaceOCOASSPOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceOCOASSPOrderMethod);
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
    }

    @Override
    public void performRequest(MdOrder order){

        // Stored because the inherited requestComplete writes the returned reference number into
        // this order.
        _order = order;

        _requestParams.addParam(ClientServerConstants.cstrMdProduct, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct));
        // Sub-order 0's rate becomes the limit rate and sub-order 1's rate the stop rate, so the
        // order must hold both legs in that order.
        _requestParams.addParam(ClientServerConstants.cstrMdLimitRate, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(ClientServerConstants.cstrMdStopRate, order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(ClientServerConstants.cstrAuthToken, MetaData.instance().mdAuthenticationCredentials.mdToken);

        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);

        // Calls the no-argument form inherited from BaseRequest, skipping the single-ASSP
        // parameter building, so no basis parameter is sent.
        super.performRequest();
    }

    //endregion
}
