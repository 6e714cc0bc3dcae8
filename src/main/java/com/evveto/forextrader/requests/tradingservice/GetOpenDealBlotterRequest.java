/*
 * Downloads the open deals and rebuilds the shared mdOpenedDeals table from them, grouped by
 * product, then trims mdOpenedDealsInCells to match. requestComplete clears and refills the table
 * before calling syncOpenedCells, which depends on the new contents. A null reply leaves both
 * tables untouched and skips parent completion.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetOpenDealBlotterRequest extends BaseRequest
{
	public GetOpenDealBlotterRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetOpenDealBlotter;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
				ClientServerConstants.cstrUrlGetOpenDealBlotter);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
	}

	@Override
	public void performRequest()
	{		
		_requestParams.addParam(ClientServerConstants.cstrAuthToken,
				MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		super.performRequest();
	}
	
	/**
	 * Keeps an entry in mdOpenedDealsInCells only for products that now have more than one open
	 * deal. With cells for EURUSD and GBPJPY, 3 EURUSD deals and 1 GBPJPY deal, only GBPJPY is
	 * removed.
	 */
	private void syncOpenedCells()
	{
		Hashtable<String, ArrayList<Hashtable<String, String>>> deals = MetaData.instance().mdOpenedDeals;
		Hashtable<String, Boolean> dealsInCells = MetaData.instance().mdOpenedDealsInCells;
		
		// Removal works from a copy of the keys, so the table is not modified while its key set is
		// being iterated.
		ArrayList<String> pairsInDealsInCells = new ArrayList<String>(dealsInCells.keySet());
		for (String key : deals.keySet())
		{
			ArrayList<Hashtable<String, String>> array = deals.get(key);
			
			if (array != null && array.size() > 1)
			{
				pairsInDealsInCells.remove(key);
			}
		}
		
		for (String key : pairsInDealsInCells)
		{
			dealsInCells.remove(key);
		}
	}
	
	@Override
	public void requestComplete() throws Exception
	{
		SoapObject data = (SoapObject) _responseData;
		if(null != data)
		{
			SoapObject dealRows = (SoapObject) data.getProperty(0);
			
			Hashtable<String, String> deal;		
			Hashtable<String, ArrayList<Hashtable<String, String>>> opdDealsHt = MetaData.instance().mdOpenedDeals;
			
			// Cleared first, so products with no open deals in this reply disappear.
			opdDealsHt.clear();
			
			for(int i = 0; i < dealRows.getPropertyCount(); i++)
			{
				deal = new Hashtable<String, String>();
				SoapObject tmpData = (SoapObject) dealRows.getProperty(i);			
				
				for(int ii = 0; ii < tmpData.getPropertyCount(); ii++) 
				{				
					PropertyInfo pinfo = new PropertyInfo();
					tmpData.getPropertyInfo(ii, pinfo);
					
					String key = pinfo.name;
					Object rawValue = tmpData.getPropertySafely(key);
					String value = rawValue != null ? rawValue.toString() : null;

					if(value != null)
					{
						deal.put(key, value);
					}
				}
				
				// Rows with a zero contract are dropped; a row without a contract field makes
				// parseFloat throw.
				float contract = Float.parseFloat(deal.get(ClientServerConstants.cstrMdContract));
				if (contract != 0.0)
				{
					String product = deal.get(ClientServerConstants.cstrMdProduct);
	
					ArrayList<Hashtable<String, String>> array = opdDealsHt.get(product);
					// The first deal for a product creates its list, and later ones are appended
					// in reply order.
					if (array == null)
					{ 
						array = new ArrayList<Hashtable<String,String>>();
						opdDealsHt.put(product, array);
					}
					
					array.add(deal);										
				}
			}
			
			syncOpenedCells();
			
			super.requestComplete();
		}
	}
}
