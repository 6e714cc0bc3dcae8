/*
 * Fetches the rate blotter from the rates service and merges each pair's rate into the shared
 * trading data held by MetaData. The constructor fixes the SOAP method, action and endpoint list,
 * and performRequest adds the authentication token before the base class sends. On reply,
 * requestComplete parses every record, sets up/down flags against the stored rate for that pair,
 * stores it with addOrReplaceRate, then reports success to the listener.
 */
package com.evveto.forextrader.requests.ratesService;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapPrimitive;

public class GetRatesBlotterRequest extends BaseRequest
{
	public GetRatesBlotterRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetRatesBlotterMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", 
				ClientServerConstants.cstrUrlNamespace, 
				ClientServerConstants.cstrUrlGetRatesBlotterMethod);		
		// Points at the endpoint list held in MetaData, so this request shares that list instead
		// of building its own.
		_requestParams.urls = MetaData.instance().mdRatsServiceUrls;
	}

	@Override
	public void performRequest()
	{
		// The token is read at send time rather than in the constructor, so the value current when
		// the request goes out is the one sent.
		_requestParams.addParam(
				ClientServerConstants.cstrAuthToken, 
				MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		super.performRequest();
	}

	@Override
	public void requestComplete()
	{
		SoapPrimitive soapString = (SoapPrimitive)_responseData;
		// The reply is one string: records are separated by '$' and fields by a single backslash,
		// both escaped because split takes a regex.
		String[] ratesArray = soapString.toString().split("\\$");
		for(int i = 0; i < ratesArray.length; i++)
		{
			// Fields are positional; a record with fewer than eleven fields makes the lookups
			// below throw, and fields past the eleventh are ignored.
			String[] rateParamsArray = ratesArray[i].split("\\\\");
			Hashtable<String, String> rateParams = new Hashtable<String, String>();
			rateParams.put(ClientServerConstants.cstrMdPair, rateParamsArray[0]);
			rateParams.put(ClientServerConstants.cstrMdBID, rateParamsArray[1]);
			rateParams.put(ClientServerConstants.cstrMdOFFER, rateParamsArray[2]);
			rateParams.put(ClientServerConstants.cstrMdSTATUS, rateParamsArray[3]);
			rateParams.put(ClientServerConstants.cstrMdHIGH, rateParamsArray[4]);
			rateParams.put(ClientServerConstants.cstrMdLOW, rateParamsArray[5]);
			rateParams.put(ClientServerConstants.cstrMdDECIMALS, rateParamsArray[6]);
			rateParams.put(ClientServerConstants.cstrMdNOTATION, rateParamsArray[7]);
			rateParams.put(ClientServerConstants.cstrMdCLOSINGBID, rateParamsArray[8]);
			rateParams.put(ClientServerConstants.cstrMdCONTRACTPAIR, rateParamsArray[9]);
			rateParams.put(ClientServerConstants.cstrMdCOUNTERPAIR, rateParamsArray[10]);

			Hashtable<String, String> prevRate = 
				MetaData.instance().mdTradingData.getRateByPair(rateParams.get(ClientServerConstants.cstrMdPair));

			// Each flag is a boolean's string form; on a tie the stored flag is carried over, so
			// an unchanged price keeps its last direction. Example: stored bid 1.30 and new bid
			// 1.31 gives true.
			if(prevRate != null)
			{
				float prevBid = Float.parseFloat(prevRate.get(ClientServerConstants.cstrMdBID));
				float currBid = Float.parseFloat(rateParams.get(ClientServerConstants.cstrMdBID));
				if(prevBid < currBid)
				{
					rateParams.put(ClientServerConstants.cstrMdIsBidHigher, Boolean.TRUE.toString());
				}
				else if(prevBid > currBid)
				{
					rateParams.put(ClientServerConstants.cstrMdIsBidHigher, Boolean.FALSE.toString());
				}
				else
				{
					rateParams.put(ClientServerConstants.cstrMdIsBidHigher, prevRate.get(ClientServerConstants.cstrMdIsBidHigher));
				}

				float prevOffer = Float.parseFloat(prevRate.get(ClientServerConstants.cstrMdOFFER));
				float currOffer = Float.parseFloat(rateParams.get(ClientServerConstants.cstrMdOFFER));
				if(prevOffer < currOffer)
				{
					rateParams.put(ClientServerConstants.cstrMdIsOfferHigher, Boolean.TRUE.toString());
				}
				else if(prevOffer > currOffer)
				{
					rateParams.put(ClientServerConstants.cstrMdIsOfferHigher, Boolean.FALSE.toString());
				}
				else
				{
					rateParams.put(ClientServerConstants.cstrMdIsOfferHigher, prevRate.get(ClientServerConstants.cstrMdIsOfferHigher));
				}

				// Compares bid plus offer: stored 1.25 and 1.5 against new 1.5 and 1.25 ties at
				// 2.75, so the stored flag is reused.
				if(prevBid + prevOffer < currBid + currOffer)
				{
					rateParams.put(ClientServerConstants.cstrMdIsHigherInCommon, Boolean.TRUE.toString());
				}
				else if(prevBid + prevOffer > currBid + currOffer)
				{
					rateParams.put(ClientServerConstants.cstrMdIsHigherInCommon, Boolean.FALSE.toString());
				}
				else
				{
					rateParams.put(ClientServerConstants.cstrMdIsHigherInCommon, prevRate.get(ClientServerConstants.cstrMdIsHigherInCommon));
				}
			}
			else
			{
				// A pair seen for the first time has nothing to compare against, so all three
				// flags start as true.
				rateParams.put(ClientServerConstants.cstrMdIsBidHigher, Boolean.TRUE.toString());
				rateParams.put(ClientServerConstants.cstrMdIsOfferHigher, Boolean.TRUE.toString());
				rateParams.put(ClientServerConstants.cstrMdIsHigherInCommon, Boolean.TRUE.toString());
			}

			MetaData.instance().mdTradingData.addOrReplaceRate(rateParams);
		}

		if(_listener != null)
			_listener.requestCompleted(this, true, null);
	}
}
