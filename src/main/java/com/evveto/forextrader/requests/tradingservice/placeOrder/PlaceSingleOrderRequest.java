/*
 * Places a single order: performRequest copies product, expiry, side, amount, rate and basis from
 * sub-order 0 plus the session token and remembers the order, then hands off to BaseRequest;
 * requestComplete reads the SOAP reply and stores its reference number on the order. The OCO and
 * if-then requests add their legs and then call this method; the trailing-stop request extends it
 * but builds its own parameters.
 */
package com.evveto.forextrader.requests.tradingservice.placeOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PlaceSingleOrderRequest extends BaseRequest {

    /**
     * Held between performRequest and requestComplete so the reply's reference number can be
     * written back onto the caller's order.
     */
    protected MdOrder _order;

    //region public methods declaration

    public PlaceSingleOrderRequest() {
        _requestParams = new RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlPlaceSingleOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction =
                String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceSingleOrderMethod);
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;

        // Subclasses inherit this transaction type, since their constructors only replace the
        // parameters.
        type = RequestType.eRequestTransaction;
    }

    public void performRequest(MdOrder order) {

        _order = order;

        _requestParams.addParam(ClientServerConstants.cstrMdProduct, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct));
        _requestParams.addParam(ClientServerConstants.cstrMdExpiry, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdExpiry));
        _requestParams.addParam(ClientServerConstants.cstrMdBuySell, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBuySell));
        // The amount parameter is filled from the contract field of the sub-order.
        _requestParams.addParam(ClientServerConstants.cstrMdAmount, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdContract));
        _requestParams.addParam(ClientServerConstants.cstrMdRate, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(ClientServerConstants.cstrMdBasis, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBasis));

        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);
        _requestParams.addParam(ClientServerConstants.cstrAuthToken, MetaData.instance().mdAuthenticationCredentials.mdToken);

        super.performRequest();
    }

    @Override
    public void requestComplete() throws Exception {
        SoapObject sObj = (SoapObject) _responseData;

        // Walks every property of the reply by index, reading each name through PropertyInfo and
        // the value by that name.
        for (int i = 0; i < sObj.getPropertyCount(); i++) {
            PropertyInfo pi = new PropertyInfo();
            sObj.getPropertyInfo(i, pi);

            String name = pi.name;
            String value = sObj.getPropertySafely(name).toString();

            if ((name.equalsIgnoreCase(ClientServerConstants.cstrMdReferenceNumber)) && (value != null)) {

                if (_order != null) {
                    _order.orderRefNumber = value;
                }
                break;
            }

        }

        // Runs after the reference number is stored, whether or not one was found.
        super.requestComplete();
    }

    //endregion
}
