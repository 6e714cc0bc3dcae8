/*
 * Variant of DealRequest that is sent to a different service method whose reply also carries a
 * rate. requestComplete copies that rate, along with the date and id, into the stored MdDeal.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DealRequestAtBest extends DealRequest
{
	public DealRequestAtBest()
	{
		// The implicit DealRequest constructor has already built a parameter set; this replaces it
		// entirely, so only this method name and action are used.
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlDealRequestAtBest;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
													ClientServerConstants.cstrUrlDealRequestAtBest);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
		
		type = RequestType.eRequestTransaction;
	}
	
	@Override
	public void performRequest()
	{
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
				MetaData.instance().mdAuthenticationCredentials.mdToken);
		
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
			if (key.equalsIgnoreCase(ClientServerConstants.cstrMdRate))
			{
				// The rate arrives as text and is parsed to a double; a non-numeric value throws
				// NumberFormatException out of requestComplete.
				if (value != null) 
				{	_deal.rate = Double.parseDouble(value); }
			}
		}
		
		super.requestComplete();
	}
}
