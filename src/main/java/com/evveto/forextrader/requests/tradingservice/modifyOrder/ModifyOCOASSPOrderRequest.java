/*
 * Sends a modify request for an OCO ASSP order that changes only the two rates of an existing
 * order. performRequest puts sub-order 0's rate under the limit-rate key and sub-order 1's rate
 * under the stop-loss key, and adds the order reference and token. It then calls the inherited
 * no-argument performRequest, skipping ModifySingleOrderRequest's MdOrder overload.
 */
package com.evveto.forextrader.requests.tradingservice.modifyOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

public class ModifyOCOASSPOrderRequest extends ModifySingleOrderRequest {

    public ModifyOCOASSPOrderRequest() {
        super();

        //Create the parameters that will be used by this request
        _requestParams = new BaseRequest.RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlModifyOCOASSPOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction = String.format("%s/%s",
                ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlModifyOCOASSPOrderMethod);

        //Set the url list for this request
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
    }

    @Override
    public void performRequest(MdOrder order) {
        this._order = order;

        //Set the parameters for this request
        _requestParams.addParam(ClientServerConstants.cstrMdOrderReference, order.orderRefNumber);
        // Sub-order 0 is treated as the limit leg and sub-order 1 as the stop-loss leg. Both are
        // read by position, so swapping their order in subOrdersParams swaps the rates sent.
        _requestParams.addParam(ClientServerConstants.cstrMdLimitRate, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(ClientServerConstants.cstrMdStopLossRate, order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);

        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);
        
        super.performRequest();
    }
}
