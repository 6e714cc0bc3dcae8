/*
 * Changes the user's password through the profile service. The constructor fixes the method, the
 * token and the shared profile endpoint list. performRequest adds both passwords and starts the
 * base request.
 */
package com.evveto.forextrader.requests.profile;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

public class UpdatePasswordRequest extends BaseRequest
{
	public UpdatePasswordRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlUpdatePasswordMethod;
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlUpdatePasswordMethod);
		_requestParams.addParam("Token", MetaData.instance().mdAuthenticationCredentials.mdToken);
		_requestParams.urls = MetaData.instance().mdProfileServiceURLs;
	}
	
	/**
	 * Arguments come old first, then new. Swapping them at a call site sends each value under the
	 * other's name.
	 */
	public void performRequest(String aOldPassword, String aNewPassword)
	{
		_requestParams.addParam(ClientServerConstants.cstrMdstrNewPassword, aNewPassword);
		_requestParams.addParam(ClientServerConstants.cstrMdstrOldPassword, aOldPassword);
		
		super.performRequest();
	}
}
