/*
 * Sends a modify request for a single ASSP order. The constructor points a fresh parameter set at
 * the ASSP modify method and the trading service URLs. performRequest(MdOrder) fills in the order
 * reference, rate and basis from the first sub-order, then hands off to the inherited no-argument
 * performRequest. Because it calls the no-argument form, ModifySingleOrderRequest's MdOrder
 * overload, with its expiry, side and amount fields, never runs for this request.
 */
package com.evveto.forextrader.requests.tradingservice.modifyOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

public class ModifyASSPOrderRequest extends ModifySingleOrderRequest {

    public ModifyASSPOrderRequest() {
        super();

        //Create the parameters that will be used by this request
        _requestParams = new BaseRequest.RequestParams();
        // The superclass constructor already built its own parameters, and the object created just
        // above replaces them, so only the ASSP method name and SOAP action set here reach the
        // service.
        _requestParams.methodName = ClientServerConstants.cstrUrlModifySingleASSPOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction = String.format("%s/%s",
                ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlModifySingleASSPOrderMethod);

        //Set the url list for this request
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;

        //Set the static parameters for this request
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);
    }

    @Override
    public void performRequest(MdOrder order) {
        this._order = order;

        //Set the parameters for this request
        _requestParams.addParam(ClientServerConstants.cstrMdOrderReference, order.orderRefNumber);
        _requestParams.addParam(ClientServerConstants.cstrMdOrderReference, order.orderRefNumber);
        // Rate and basis come from sub-order 0 only, so subOrdersParams needs at least one entry
        // or get(0) throws.
        _requestParams.addParam(ClientServerConstants.cstrMdRate, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(ClientServerConstants.cstrMdBasis, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBasis));
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);

        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);

        super.performRequest();
    }
}
