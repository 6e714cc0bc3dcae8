/*
 * Places a trailing-stop order: the starting rate is not taken from the order but computed from
 * the current market rate for the pair, moved by the trailing points, and sent with the product,
 * expiry, side, amount and points. The rate helper is static so the ASSP variant can share it. The
 * single-order base's performRequest is skipped in favour of the no-argument BaseRequest call.
 */
package com.evveto.forextrader.requests.tradingservice.placeOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

import java.util.Hashtable;
import java.util.Locale;

public class PlaceTrailingStopOrderRequest extends PlaceSingleOrderRequest{

    //region public methods declaration

    public PlaceTrailingStopOrderRequest() {
        // Replaces the parameters built by the parent constructor; the transaction type set there
        // is kept.
        _requestParams = new RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlPlaceTrailingStopOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction =
                String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceTrailingStopOrderMethod);
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
    }

    @Override
    public void performRequest(MdOrder order) {

        _order = order;

        double rate = getRateForTrailingStopOrder(order);

        _requestParams.addParam(ClientServerConstants.cstrMdProduct,
                order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct));
        _requestParams.addParam(ClientServerConstants.cstrMdExpiry,
                order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdExpiry));
        _requestParams.addParam(ClientServerConstants.cstrMdBuySell,
                order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBuySell));
        _requestParams.addParam(ClientServerConstants.cstrMdAmount,
                order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdContract));
        _requestParams.addParam(ClientServerConstants.cstrMdTrailingPoints,
                order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdTrailingPoints));
        // Six-decimal English formatting, so 1.1045 becomes 1.104500; no basis parameter is sent
        // for this order type.
        _requestParams.addParam(ClientServerConstants.cstrMdRate,
                String.format(Locale.ENGLISH, "%f",rate));
        _requestParams.addParam(ClientServerConstants.cstrAuthToken,
                MetaData.instance().mdAuthenticationCredentials.mdToken);

        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);

        super.performRequest();
    }

    //endregion

    //region public static methods declaration

    public static double getRateForTrailingStopOrder(MdOrder order) {

        double rate;
        String pair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);
        Hashtable<String, String> rateHash = MetaData.instance().mdTradingData.getRateByPair(pair);

        // Both rates and the trailing points are parsed as doubles, so a missing or non-numeric
        // value makes this throw rather than return.
        double offerRate = Double.parseDouble(rateHash.get(ClientServerConstants.cstrMdOFFER));
        double bidRate = Double.parseDouble(rateHash.get(ClientServerConstants.cstrMdBID));
        double point = ForexCalculation.getPipValueForPair(pair);
        double trailingStopPoints = Double.parseDouble(order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdTrailingPoints));

        // Only an exact, case-sensitive match with the buy constant counts as a buy; any other
        // side is priced as a sell. A buy starts above the offer and a sell below the bid: with an
        // offer of 1.1025, a pip of 0.0001 and 20 points, a buy gives 1.1025 + 20 × 0.0001 =
        // 1.1045.
        if (order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBuySell).
                compareTo(ClientServerConstants.cstrMdBuy) == 0) {
            rate = offerRate + trailingStopPoints * point;
        }
        else {
            rate = bidRate - trailingStopPoints * point;
        }
        return rate;
    }

    //endregion
}
