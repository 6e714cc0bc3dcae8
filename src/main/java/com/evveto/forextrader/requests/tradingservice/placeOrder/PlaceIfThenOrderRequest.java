/*
 * Places an if-then order: it sends the same two legs, sub-orders 0 and 1, as the OCO request,
 * only under the if-then method name and SOAP action.
 */
package com.evveto.forextrader.requests.tradingservice.placeOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

public class PlaceIfThenOrderRequest extends PlaceOCOOrderRequest {

    //region public methods declaration

    public PlaceIfThenOrderRequest() {
        _requestParams = new RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlPlaceIfThenOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction =
                String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceIfThenOrderMethod);
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
    }

    @Override
    public void performRequest(MdOrder order) {
        // Adds nothing of its own; all parameters come from the OCO parent and the single-order
        // base beneath it.
        super.performRequest(order);
    }

    //endregion
}
