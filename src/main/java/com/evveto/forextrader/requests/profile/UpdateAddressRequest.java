/*
 * Sends changed address fields to the profile service. The constructor fixes the method, the token
 * under the name "Token" and the shared profile endpoint list. performRequest merges the caller's
 * map into the parameters and starts the request.
 */
package com.evveto.forextrader.requests.profile;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Hashtable;

public class UpdateAddressRequest extends BaseRequest
{
	public UpdateAddressRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlUpdateAddress;
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlUpdateAddress);
		_requestParams.addParam("Token", MetaData.instance().mdAuthenticationCredentials.mdToken);
		_requestParams.urls = MetaData.instance().mdProfileServiceURLs;
	}

	public void performRequest(Hashtable<String, String> data)
	{
		// Caller keys overwrite any parameter with the same name, including "Token", and are sent
		// exactly as given.
		_requestParams.params.putAll(data);
		
		super.performRequest();
	}
}
