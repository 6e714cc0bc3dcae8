/*
 * Fetches the user's profile fields and stores each one in MetaData.mdProfileData under its
 * response name. The endpoints are the shared mdProfileServiceURLs list. The token is added only
 * when performRequest is called, and requestComplete copies every top-level response property as
 * text.
 */
package com.evveto.forextrader.requests.profile;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetProfileRequest extends BaseRequest
{
	public GetProfileRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetProfileMethod;
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlGetProfileMethod);
		// The list is assigned, not copied, so later changes to mdProfileServiceURLs reach this
		// request.
		_requestParams.urls       = MetaData.instance().mdProfileServiceURLs;
	}

	@Override
	public void performRequest()
	{
		// The token is read at send time, so one obtained after construction is used.
		_requestParams.addParam(ClientServerConstants.cstrAuthToken, MetaData.instance().mdAuthenticationCredentials.mdToken);
		
		super.performRequest();
	}

	@Override
	public void requestComplete() throws Exception
	{									
        SoapObject data = (SoapObject) _responseData;

        for (int i = 0; i < data.getPropertyCount(); ++i)
        {
            PropertyInfo info = new PropertyInfo();  
             data.getPropertyInfo(i, info);
             
             String key = info.name;
             String value = data.getPropertySafelyAsString(key);
             // A value equal to cstrNoValue, ignoring case, is stored as the empty-string
             // constant. This step assumes getPropertySafelyAsString returns a non-null string.
             if(value.equalsIgnoreCase(ClientServerConstants.cstrNoValue))
            	 value = Constants.cstrEmptyString;
             
             // Entries are only added or replaced, never cleared, so a field absent from this
             // response keeps its previous value.
             MetaData.instance().mdProfileData.put(key, value);
        }
        
        super.requestComplete();
	}
}
