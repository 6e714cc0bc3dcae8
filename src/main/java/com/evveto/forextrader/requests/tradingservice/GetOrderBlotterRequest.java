/*
 * Downloads the order blotter and rebuilds MdOrder entries in the shared trading data. Each reply
 * row is one sub-order, and rows sharing a reference number are grouped under a single MdOrder.
 * Every order in the blotter is then classified by how many sub-orders it has and given a display
 * name from the order_type string array.
 */
package com.evveto.forextrader.requests.tradingservice;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetOrderBlotterRequest extends BaseRequest
{
	public GetOrderBlotterRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetOrderBlotterMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
													ClientServerConstants.cstrUrlGetOrderBlotterMethod);
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList;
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
		Hashtable<String, String> orderParams = null;
		MdOrder curOrder = null;
		String orderRefNumber = null;
		
		try
		{
			if(data != null && data.getPropertyCount() > 0)
			{
				// The blotter is cleared only when the reply's success flag equals
				// Constants.cstrTrue; otherwise rows from this reply are merged into the entries
				// already held.
				String key = ClientServerConstants.cstrKeySuccess;
				String value = data.getProperty(key).toString();	
				
				if (value.equalsIgnoreCase(Constants.cstrTrue))
				{
					MetaData.instance().mdTradingData.mdOrderBlotter.clear();
				}
			}
			
			data = (SoapObject) data.getProperty(0);
			
			for(int i = 0; i < data.getPropertyCount(); i++) {		
				orderRefNumber = null;
				orderParams = new Hashtable<String, String>();
				SoapObject tmpData = (SoapObject) data.getProperty(i);
				
				for(int j = 0; j < tmpData.getPropertyCount(); j++)
				{
					PropertyInfo pinfo = new PropertyInfo();
					tmpData.getPropertyInfo(j, pinfo);
					
					String key = pinfo.name;
					String value = tmpData.getPropertySafely(key).toString();
					
					// The reference number is kept apart to identify the order; every other field
					// goes into the sub-order's parameter map.
					if(key.equalsIgnoreCase(ClientServerConstants.cstrMdReferenceNumber))
					{
						orderRefNumber = value;						
					}
					else
					{
						orderParams.put(key, value);
					}
				}
				
				// getOrder is asked for an existing order with this reference. When it returns
				// null, a new MdOrder is appended, so later rows with the same reference join that
				// order.
				curOrder = MetaData.instance().mdTradingData.getOrder(orderRefNumber);
				if(null != curOrder)
				{
					curOrder.subOrdersParams.add(orderParams);
				}
				else
				{
					MdOrder newOrder = new MdOrder();
					newOrder.orderRefNumber = orderRefNumber;
					newOrder.subOrdersParams.add(orderParams);
					MetaData.instance().mdTradingData.mdOrderBlotter.add(newOrder);
				}
			}
			
			// This pass covers every order in the blotter, including those kept from earlier
			// replies.
			for (int i = 0; i < MetaData.instance().mdTradingData.mdOrderBlotter.size(); i++)
			{
				MdOrder order = MetaData.instance().mdTradingData.mdOrderBlotter.get(i);
				orderParams = null;
				
				if(order.subOrdersParams.size() > 0)
				{
					orderParams = order.subOrdersParams.get(0);
				}
				
				if(null != orderParams)
				{
					// A single sub-order is a limit or a stop according to its basis, and a
					// trailing-points value above zero overrides either. Basis equal to cstrMdStop
					// with trailing points 5 ends as eTrailingStop; a missing trailing-points
					// field makes parseInt throw.
					if(order.subOrdersParams.size() == 1)
					{
						if(orderParams.get(ClientServerConstants.cstrMdBasis).equalsIgnoreCase(ClientServerConstants.cstrMdLimit))
						{
							order.orderType = MdOrder.OrderTypes.eSingleLimit;	
						}
						else if(orderParams.get(ClientServerConstants.cstrMdBasis).equalsIgnoreCase(ClientServerConstants.cstrMdStop))
						{
							order.orderType = MdOrder.OrderTypes.eSingleStopLoss;
						}
						
						if(Integer.parseInt(orderParams.get(ClientServerConstants.cstrMdTrailingPoints)) > 0)
						{
							order.orderType = MdOrder.OrderTypes.eTrailingStop;
						}
					}
					
					// Two sub-orders are told apart by the first one's type field, either OCO or
					// SNG.
					if(order.subOrdersParams.size() == 2)
					{
						if(orderParams.get(ClientServerConstants.cstrMdType).equalsIgnoreCase(ClientServerConstants.cstrMdTypeOCO))
						{
							order.orderType = MdOrder.OrderTypes.eOCO;	
						}
						else if(orderParams.get(ClientServerConstants.cstrMdType).equalsIgnoreCase(ClientServerConstants.cstrMdTypeSNG))
						{
							order.orderType = MdOrder.OrderTypes.eIfThen;
						}
					}
					
					// Three sub-orders are always eIfThenOCO; any other count leaves orderType as
					// it was.
					if(order.subOrdersParams.size() == 3)
					{
						order.orderType = MdOrder.OrderTypes.eIfThenOCO;
					}
					
					// The name is looked up by enum ordinal, so the order_type array must list its
					// names in the same order as MdOrder.OrderTypes.
					String[] orderTypeArray = ResourceManager.instance().getStringArray(R.array.order_type);
					order.orderName = orderTypeArray[order.orderType.ordinal()];
				}				
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
		
		
		// Runs only when parsing above completes without throwing.
		super.requestComplete();
	}
}
