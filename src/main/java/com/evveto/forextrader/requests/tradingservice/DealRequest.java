/*
 * Places a deal from an MdDeal and, when the reply arrives, writes the server's deal date and id
 * back into that same MdDeal. performRequestWithDeal must be called first, because requestComplete
 * and the getters use the deal it stores.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdDeal;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DealRequest extends BaseRequest
{
	/**
	 * Same object the caller passed in, so the date and id filled in by requestComplete are
	 * visible to the caller too.
	 */
	protected MdDeal _deal;

	public DealRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlDealRequest;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
													ClientServerConstants.cstrUrlDealRequest);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
		
		type = RequestType.eRequestTransaction;		
	}

	/**
	 * Reads through to the stored deal, so performRequestWithDeal must have run first.
	 */
	public String getDealId()
	{
		return _deal.dealId;
	}
	
	public double getDealLots()
	{
		return _deal.lots;
	}
	
	public void performRequestWithDeal(MdDeal deal)
	{
		_deal = deal;

		eiPair = deal.pair;

		_requestParams.addParam(ClientServerConstants.cstrMdProduct, _deal.pair);
		_requestParams.addParam(ClientServerConstants.cstrMdBuySell,
				(_deal.operation == Constants.BuySellOperation.eBSOperationBuy) ? ClientServerConstants.cstrMdBuy
				: ClientServerConstants.cstrMdSell);
		// Formats with Locale.ENGLISH and "%f", giving six decimals with a dot separator whatever
		// the device locale: 1.5 lots becomes "1.500000".
		_requestParams.addParam(ClientServerConstants.cstrMdAmount, String.format(Locale.ENGLISH, "%f",
				_deal.lots));
		_requestParams.addParam(ClientServerConstants.cstrMdRate, String.format(Locale.ENGLISH, "%f",
				_deal.rate));
		
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
				MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		// Calls BaseRequest.performRequest directly, so a subclass override of performRequest is
		// not run on this path.
		super.performRequest();
	}

	@Override
	public void requestComplete() throws Exception
	{
		SoapObject data = (SoapObject) _responseData;
		
		for(int i = 0; i < data.getPropertyCount(); i++) {				
			PropertyInfo pinfo = new PropertyInfo();
			data.getPropertyInfo(i, pinfo);
			
			String key = pinfo.name;
			String value = data.getPropertySafely(key).toString();
			
			// Keys are matched case-insensitively; any reply field other than date and id is
			// ignored.
			if (key.equalsIgnoreCase(ClientServerConstants.cstrMdDealDate))
			{
				if (value != null) 
				{	_deal.date = value; }
			}
			if (key.equalsIgnoreCase(ClientServerConstants.cstrMdDealId))
			{
				if (value != null) 
				{	_deal.dealId = value; }
			}
		}
		
		// Called last, so the deal already holds the reply's date and id when BaseRequest
		// completion runs.
		super.requestComplete();
	}
}
