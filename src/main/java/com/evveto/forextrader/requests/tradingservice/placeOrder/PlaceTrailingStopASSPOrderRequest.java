/*
 * Places a trailing-stop order through the ASSP method: it derives a starting rate from the live
 * bid or offer with the trailing-stop request's shared helper, then sends product, that rate, the
 * trailing points and the session token. The reply's reference number is handled by the inherited
 * requestComplete.
 */
package com.evveto.forextrader.requests.tradingservice.placeOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

import java.util.Locale;

public class PlaceTrailingStopASSPOrderRequest extends PlaceSingleASSPOrderRequest{

    //region public methods declaration

    public PlaceTrailingStopASSPOrderRequest() {
        _requestParams = new RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlPlaceTrailingStopASSPOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction =
                String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceTrailingStopASSPOrderMethod);
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
    }

    @Override
    public void performRequest(MdOrder order) {

        // Kept so the inherited requestComplete can store the returned reference number.
        _order = order;

        double rate = PlaceTrailingStopOrderRequest.getRateForTrailingStopOrder(order);

        _requestParams.addParam(ClientServerConstants.cstrMdProduct,
                order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct));
        _requestParams.addParam(ClientServerConstants.cstrMdRate,
                String.format(Locale.ENGLISH, "%f",rate));
        _requestParams.addParam(ClientServerConstants.cstrMdTrailingPoints,
                order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdTrailingPoints));
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);

        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);

        super.performRequest();
    }

    //endregion
}
