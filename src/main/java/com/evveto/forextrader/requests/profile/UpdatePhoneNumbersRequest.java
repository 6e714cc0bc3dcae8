/*
 * Updates the user's phone, fax, mobile and SMS address through the profile service. The
 * constructor fixes the method, the token and the shared endpoint list. performRequest adds the
 * four values under "str"-prefixed names and starts the base request.
 */
package com.evveto.forextrader.requests.profile;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

public class UpdatePhoneNumbersRequest extends BaseRequest
{
	public UpdatePhoneNumbersRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlUpdatePhoneNumbers;
		_requestParams.namespace  = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlUpdatePhoneNumbers);
		_requestParams.addParam("Token", MetaData.instance().mdAuthenticationCredentials.mdToken);
		_requestParams.urls = MetaData.instance().mdProfileServiceURLs;
	}
	
	public void performRequest(String aPhone, String aFax, String aMobile, String aSMSAddress)
	{
		// Each name is "str" followed by the field constant, the same pattern UpdateEmailRequest
		// uses.
		final String cstrPrefix = "str";
		_requestParams.addParam(cstrPrefix + ClientServerConstants.cstrMdPhone,      aPhone);
		_requestParams.addParam(cstrPrefix + ClientServerConstants.cstrMdFax,        aFax);
		_requestParams.addParam(cstrPrefix + ClientServerConstants.cstrMdMobile,     aMobile);
		_requestParams.addParam(cstrPrefix + ClientServerConstants.cstrMdSMSAddress, aSMSAddress);
		
		// All four values are added before the request starts, so they travel together in one
		// call.
		super.performRequest();
	}
}
