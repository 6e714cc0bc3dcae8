/*
 * Changes the user's email address through the profile service. Every parameter, including the new
 * and old addresses, is fixed in the constructor, so the instance is sent with the inherited
 * no-argument performRequest.
 */
package com.evveto.forextrader.requests.profile;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

public class UpdateEmailRequest extends BaseRequest
{
	public UpdateEmailRequest(String aNewEmail, String aOldEmail)
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlUpdateEmailAddress;
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlUpdateEmailAddress);
		
		// Each email parameter name is "str" followed by the field constant.
		final String cstrPrefix = "str";
		_requestParams.addParam("Token", MetaData.instance().mdAuthenticationCredentials.mdToken);
		_requestParams.addParam(cstrPrefix + ClientServerConstants.cstrMdNewEmailAddress, aNewEmail);
		_requestParams.addParam(cstrPrefix + ClientServerConstants.cstrMdOldEmailAddress, aOldEmail);
		
		// The shared list is assigned, not copied, so later edits to it reach this request.
		_requestParams.urls = MetaData.instance().mdProfileServiceURLs;
	}
}
