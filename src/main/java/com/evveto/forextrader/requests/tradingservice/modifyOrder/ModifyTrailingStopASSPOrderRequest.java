/*
 * Sends a modify request for a trailing-stop ASSP order. The constructor sets the trailing-stop
 * ASSP method, URLs and auth token on a fresh parameter set. performRequest stores the order, adds
 * the token again, records the pair from sub-order 0 and calls the inherited no-argument
 * performRequest.
 */
package com.evveto.forextrader.requests.tradingservice.modifyOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

public class ModifyTrailingStopASSPOrderRequest extends ModifySingleOrderRequest {

    public ModifyTrailingStopASSPOrderRequest() {
        super();

        //Create the parameters that will be used by this request
        _requestParams = new BaseRequest.RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlModifyTrailingStopASSPOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction = String.format("%s/%s",
                ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlModifyTrailingStopASSPOrderMethod);

        //Set the url list for this request
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;

        //Set the static parameters for this request
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);
    }

    @Override
    public void performRequest(MdOrder order) {
        // No order reference or rate is added, so the auth token is the only parameter this class
        // puts on the request, even though the order is stored.
        this._order = order;

        //Set the parameters for this request
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);

        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);
        
        super.performRequest();
    }
}
