/*
 * Sends a modify request for an OCO order made of two linked sub-orders. performRequest writes
 * sub-order 0 under the plain keys and sub-order 1 under the same keys with 1 appended. It adds
 * the order reference and token, records the pair from sub-order 0, and calls the inherited
 * no-argument performRequest. ModifyIfThenOrderRequest and ModifyIfThenOCOOrderRequest reuse this
 * method through super, the latter after adding a third leg.
 */
package com.evveto.forextrader.requests.tradingservice.modifyOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

public class ModifyOCOOrderRequest extends ModifySingleOrderRequest {

    public ModifyOCOOrderRequest() {
        super();

        //Create the parameters that will be used by this request
        _requestParams = new BaseRequest.RequestParams();
        // The fresh parameter set discards what ModifySingleOrderRequest's constructor put in, so
        // this method name and SOAP action are the ones used.
        _requestParams.methodName = ClientServerConstants.cstrUrlModifyOCOOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction = String.format("%s/%s",
                ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlModifyOCOOrderMethod);

        //Set the url list for this request
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
    }

    @Override
    public void performRequest(MdOrder order) {
        this._order = order;

        //Set the parameters for this request
        _requestParams.addParam(ClientServerConstants.cstrMdOrderReference, order.orderRefNumber);
        _requestParams.addParam(ClientServerConstants.cstrMdExpiry, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdExpiry));
        _requestParams.addParam(ClientServerConstants.cstrMdBuySell, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBuySell));
        // ModifySingleOrderRequest sends the contract value as it is, but here the amount goes
        // through Utils.stringAbs.
        String param = Utils.stringAbs(order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdContract));
        _requestParams.addParam(ClientServerConstants.cstrMdAmount, param);
        _requestParams.addParam(ClientServerConstants.cstrMdRate, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(ClientServerConstants.cstrMdBasis, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBasis));
        // This is the second leg. Its keys are built with String.format, so a base buy/sell key of
        // BuySell would be sent as BuySell1. Only sub-order 0's expiry is sent, so this leg has
        // none of its own.
        _requestParams.addParam(String.format("%s1", ClientServerConstants.cstrMdBuySell),
                order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdBuySell));
        _requestParams.addParam(String.format("%s1", ClientServerConstants.cstrMdAmount),
                Utils.stringAbs(order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdContract)));
        _requestParams.addParam(String.format("%s1", ClientServerConstants.cstrMdRate),
                order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(String.format("%s1", ClientServerConstants.cstrMdBasis),
                order.subOrdersParams.get(1).get(ClientServerConstants.cstrMdBasis));
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);

        // The pair is taken from the first leg only.
        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);
        
        super.performRequest();
    }
}
