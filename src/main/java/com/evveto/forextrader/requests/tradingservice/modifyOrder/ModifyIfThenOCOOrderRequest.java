/*
 * Sends a modify request for an if-then-OCO order that carries three sub-orders. performRequest
 * adds the third sub-order (index 2) under keys suffixed with 2. It then calls
 * ModifyOCOOrderRequest.performRequest, which adds sub-orders 0 and 1 and ends in the inherited
 * no-argument performRequest, so subOrdersParams needs at least three entries.
 */
package com.evveto.forextrader.requests.tradingservice.modifyOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

public class ModifyIfThenOCOOrderRequest extends ModifyOCOOrderRequest {

    public ModifyIfThenOCOOrderRequest() {
        super();

        //Create the parameters that will be used by this request
        _requestParams = new BaseRequest.RequestParams();
        // A new parameter set was just built, which drops the OCO method name and SOAP action set
        // by the parent constructor in favour of the if-then-OCO ones.
        _requestParams.methodName = ClientServerConstants.cstrUrlModifyIfThenOCOOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction = String.format("%s/%s",
                ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlModifyIfThenOCOOrderMethod);

        //Set the url list for this request
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
    }

    @Override
    public void performRequest(MdOrder order) {
        //Set the parameters for this request
        _requestParams.addParam(String.format("%s2", ClientServerConstants.cstrMdBuySell),
                order.subOrdersParams.get(2).get(ClientServerConstants.cstrMdBuySell));
        // Each key is the base constant with 2 appended, so a base key of Amount would become
        // Amount2. The amount comes from the contract value through Utils.stringAbs.
        _requestParams.addParam(String.format("%s2", ClientServerConstants.cstrMdAmount),
                Utils.stringAbs(order.subOrdersParams.get(2).get(ClientServerConstants.cstrMdContract)));
        _requestParams.addParam(String.format("%s2", ClientServerConstants.cstrMdRate),
                order.subOrdersParams.get(2).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(String.format("%s2", ClientServerConstants.cstrMdBasis),
                order.subOrdersParams.get(2).get(ClientServerConstants.cstrMdBasis));
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);

        // The index-2 parameters have to be added before this call, because the parent ends by
        // calling the no-argument performRequest.
        super.performRequest(order);
    }
}
