/*
 * Places a single order through the ASSP method: performRequest copies product, rate and basis
 * from sub-order 0 plus the session token and remembers the order, and requestComplete reads the
 * reply and stores its reference number on that order. The OCO and trailing-stop ASSP requests
 * reuse this requestComplete.
 */
package com.evveto.forextrader.requests.tradingservice.placeOrder;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PlaceSingleASSPOrderRequest extends BaseRequest {

    /**
     * Set by performRequest and read by requestComplete; if it is still null when the reply
     * arrives, no reference number is stored.
     */
    protected MdOrder _order;

    //region public methods declaration

    public PlaceSingleASSPOrderRequest() {
        _requestParams = new RequestParams();
        _requestParams.methodName = ClientServerConstants.cstrUrlPlaceSingleASSPOrderMethod;
        _requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
        _requestParams.soapAction =
                String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlPlaceSingleASSPOrderMethod);
        _requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;

        // Marks this as a transaction request; subclass constructors keep this value because they
        // only replace the parameters.
        type = RequestType.eRequestTransaction;
    }

    public void performRequest(MdOrder order) {

        _order = order;

        _requestParams.addParam(ClientServerConstants.cstrMdProduct, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct));
        _requestParams.addParam(ClientServerConstants.cstrMdRate, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdRate));
        _requestParams.addParam(ClientServerConstants.cstrMdBasis, order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdBasis));
        _requestParams.addParam(ClientServerConstants.cstrAuthToken, MetaData.instance().mdAuthenticationCredentials.mdToken);

        eiPair = order.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);

        super.performRequest();
    }

    @Override
    public void requestComplete() throws Exception {
        SoapObject sObj = (SoapObject) _responseData;

        for (int i = 0; i < sObj.getPropertyCount(); i++) {
            PropertyInfo pi = new PropertyInfo();
            sObj.getPropertyInfo(i, pi);

            String name = pi.name;
            String value = sObj.getPropertySafely(name).toString();

            // Only the first property whose name matches the reference-number key, ignoring case,
            // is used; the loop stops there even when no order is stored, and if none matches the
            // order's reference number is left as it was.
            if ((name.equalsIgnoreCase(ClientServerConstants.cstrMdReferenceNumber)) && (value != null)) {

                if (_order != null) {
                    _order.orderRefNumber = value;
                }
                break;
            }

        }

        super.requestComplete();
    }

    //endregion
}
