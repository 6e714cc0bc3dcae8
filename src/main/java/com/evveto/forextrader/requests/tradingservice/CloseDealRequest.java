/*
 * Closes an open position by sending a deal on the opposite side for the position's full contract
 * amount. The position row is passed as a field map when the request is sent, and the auth token
 * is read at that same moment.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Hashtable;

public class CloseDealRequest extends BaseRequest
{
	/**
	 * Fixed rate string sent with every close request in place of a quoted rate.
	 */
	private static final String rateForCorrectRequest = "999.99";

	public CloseDealRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlCloseDealRequest;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
				ClientServerConstants.cstrUrlCloseDealRequest);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
		
		type = RequestType.eRequestTransaction;		
	}
	
	public void performRequest(Hashtable<String, String> position, String dealSequence)
	{
		String product = position.get(ClientServerConstants.cstrMdProduct);
		// A missing contract field makes parseDouble throw, so the row must carry one.
		double amount = Double.parseDouble(position.get(ClientServerConstants.cstrMdContract));
		// The side is the reverse of the position's sign. A contract of "10000" sends sell,
		// "-10000" sends buy, and zero also sends buy; the amount sent is always the absolute
		// value.
		String buySell = (amount > 0.0) ? ClientServerConstants.cstrMdSell : ClientServerConstants.cstrMdBuy;
		String strAmount = Utils.floatToString(Math.abs(amount));
		// A null sequence is sent as "0".
		String sequence = (null == dealSequence) ? "0" : dealSequence;		
		_requestParams.addParam(ClientServerConstants.cstrMdProduct, product);
		_requestParams.addParam(ClientServerConstants.cstrMdBuySell, buySell);
		_requestParams.addParam(ClientServerConstants.cstrMdAmount, strAmount);
		_requestParams.addParam(ClientServerConstants.cstrMdRate, rateForCorrectRequest);
		_requestParams.addParam(ClientServerConstants.cstrMdDealSequence, sequence);
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
				MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		super.performRequest();
	}

	@Override
	public void requestComplete() throws Exception
	{
		super.requestComplete();
	}
}
