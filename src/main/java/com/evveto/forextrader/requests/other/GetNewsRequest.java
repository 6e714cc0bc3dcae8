/*
 * Fetches news items from the research service and replaces the shared MetaData news list with
 * them, sorted. The constructor chooses demo or live endpoints, asks for up to 30 records, adds
 * the auth token and names the SOAP method. requestComplete then parses the response that
 * BaseRequest leaves in _responseData into NewsInfo objects.
 */
package com.evveto.forextrader.requests.other;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.NewsInfo;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class GetNewsRequest extends BaseRequest
{
	public GetNewsRequest()
	{
		_requestParams = new RequestParams();
		
		// Demo and live accounts use different research endpoints, and each branch adds the
		// primary address before the secondary.
		if(!Utils.isAccountTypeLive())
		{
			_requestParams.urls.add(ClientServerConstants.cstrDemoResearchServicePrimary);
			_requestParams.urls.add(ClientServerConstants.cstrDemoResearchServiceSecondary);
		}
		else
		{
			_requestParams.urls.add(ClientServerConstants.cstrLiveResearchServicePrimary);
			_requestParams.urls.add(ClientServerConstants.cstrLiveResearchServiceSecondary);
		}
		
		// The token is read here, at construction, so a token obtained later does not reach this
		// instance.
		_requestParams.addParam(ClientServerConstants.cstrMdMaxNumOfRecords, 30);
		_requestParams.addParam(ClientServerConstants.cstrAuthToken, MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		type = RequestType.eRequestUpdate;
		
		_requestParams.methodName = ClientServerConstants.cstrUrlGetNews;
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		// The SOAP action is the namespace, a slash, then the method name.
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlGetNews);
	}
	
	@Override
	public void requestComplete()
	{
		SoapObject object = (SoapObject) _responseData;
		
		PropertyInfo info = new PropertyInfo();
		// Only the first response property is inspected. When its name is not the output element,
		// mdNews is left unchanged and only the base completion runs.
		object.getPropertyInfo(0, info);
		
		if(info.name.equals(ClientServerConstants.cstrMdOutput))
		{
			// Items are gathered in a local list, so a cast failure on any child throws before the
			// shared mdNews is cleared.
			ArrayList<NewsInfo> newsArray = new ArrayList<NewsInfo>();
			
			final SoapObject output = (SoapObject) info.getValue();
			for(int i = 0; i < output.getPropertyCount(); ++i)
			{
				System.out.println(i);
				final NewsInfo newsInfo = new NewsInfo();
				
				final SoapObject soNewsInfo = (SoapObject) output.getProperty(i);
				// Child properties are matched by name and unknown names are ignored, so an item
				// without a headline keeps NewsInfo's default title.
				for(int j = 0; j < soNewsInfo.getPropertyCount(); ++j)
				{
					PropertyInfo pInfo = new PropertyInfo();
					soNewsInfo.getPropertyInfo(j, pInfo);

					if(pInfo.name.equals(ClientServerConstants.cstrMdHeadLine))
					{
						try
						{
							newsInfo.title = ((SoapPrimitive)pInfo.getValue()).toString();
						}
						catch(final Exception e)
						{
							// A headline value that cannot be cast to SoapPrimitive becomes an
							// empty title, and the item is still kept.
							newsInfo.title = "";
						}
					}
					
					if(pInfo.name.equals(ClientServerConstants.cstrMdTimeDate))
					{
						try
						{
							newsInfo.date = ((SoapPrimitive)pInfo.getValue()).toString();
						}
						catch(final Exception e)
						{
							// On a bad date the date stays unset and the loop moves to the next
							// property. The body check below is skipped only for this property,
							// which cannot also be the body.
							continue;
						}
					}
					
					if(pInfo.name.equals(ClientServerConstants.cstrMdBody))
					{
						try
						{
							newsInfo.description = ((SoapPrimitive)pInfo.getValue()).toString();
						}
						catch(final Exception e)
						{
							newsInfo.description = "";
						}
					}
				}
				
				// Every parsed item is tagged with the news publisher type.
				newsInfo.type = NewsInfo.PublisherType.ePublisherNews;
				newsArray.add(newsInfo);
			}
			
			MetaData.instance().mdNews.clear();
			MetaData.instance().mdNews.addAll(newsArray);
			
			// Sorting uses NewsInfo's own compareTo ordering.
			Collections.sort(MetaData.instance().mdNews);
		}

		// This override declares no checked exceptions, so anything thrown by the base completion
		// is caught and printed here.
		try
		{
			super.requestComplete();
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
	}
}
