/*
 * Builds a SOAP login call from a user name and password and sends it to a primary and a secondary
 * authentication URL, chosen by account type. On completion, it copies the returned configuration,
 * trading and charting service lists and the token into the shared MetaData singleton, then hands
 * off to the base class. It can also hold another request, which isReconnectRequest reports.
 */
package com.evveto.forextrader.requests;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("serial")
public class AutentificationRequest extends BaseRequest {

	private String _userName;
	private String _password;
	private Boolean _isLiveAccount;
	/**
	 * Set only by the four-argument constructor; stays null otherwise.
	 */
	private BaseRequest _cachedRequest;

	/**
	 * Returns null when the held request is itself an AutentificationRequest, so a login is never
	 * reported as the request to resume.
	 */
	public BaseRequest getCachedRequest()
	{
		if(_cachedRequest instanceof AutentificationRequest)
		{
			return null;
		}
		
		return _cachedRequest;
	}
	/**
	 * True only when a non-null request of some other type is held.
	 */
	public Boolean isReconnectRequest()
	{
		return getCachedRequest() == null ? false : true;
	}
	
	public AutentificationRequest(String userName, String password, int accountType, BaseRequest cachedRequest) {
		this(userName, password, accountType);

		_cachedRequest = cachedRequest;
	}

	public AutentificationRequest(String userName, String password, int accountType) {
		super();

		_userName = userName;
		_password = password;
		// Only accountType 1 selects the live URLs; any other value, such as 0 or 2, selects demo.
		_isLiveAccount = (accountType == 1);
		type = RequestType.eRequestTransaction;
	}

	@Override
	public void performRequest() {
		// Params are recreated on every call, so calling this again does not add URLs or
		// parameters twice.
		_requestParams = new RequestParams();

		_requestParams.methodName = ClientServerConstants.cstrUrlAuthentificationMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		// For example, namespace N and method M give the action "N/M".
		_requestParams.soapAction = String.format(
				"%s/%s",
				ClientServerConstants.cstrUrlNamespace,
				ClientServerConstants.cstrUrlAuthentificationMethod);

		if (_isLiveAccount) {
			_requestParams
					.addUrl(ClientServerConstants.cstrUrlLiveAuthentificationServicePrimary);
			_requestParams
					.addUrl(ClientServerConstants.cstrUrlLiveAuthentificationServiceSecondary);
		} else {
			_requestParams
					.addUrl(ClientServerConstants.cstrUrlDemoAuthentificationServicePrimary);
			_requestParams
					.addUrl(ClientServerConstants.cstrUrlDemoAuthentificationServiceSecondary);
		}
		_requestParams.addParam(ClientServerConstants.cstrAuthUserId, _userName);
		_requestParams.addParam(ClientServerConstants.cstrAuthPassword, _password);

		super.performRequest();
	}

	@Override
	public void requestComplete() throws Exception {
		// The response must be a SoapObject; a property whose name matches none of the keys below
		// is ignored.
		SoapObject data = (SoapObject) _responseData;
		int count = data.getPropertyCount();
		for (int x = 0; x < count; ++x) {

			PropertyInfo pi = new PropertyInfo();
			data.getPropertyInfo(x, pi);

			String key = pi.name;
			String value = data.getProperty(key).toString();
			// Service lists arrive as a single '$'-separated string
			String[] array = value.split("\\$");

			// Each list is cleared before it is filled, so a new login replaces the old entries.
			if (key.compareTo(ClientServerConstants.cstrAuthConfigurationService) == 0) {
				MetaData.instance().mdAuthenticationCredentials.mdConfigurationServicesList
						.clear();
				for (String service : array)
					MetaData.instance().mdAuthenticationCredentials.mdConfigurationServicesList
							.add(service);
			} else if (key
					.compareTo(ClientServerConstants.cstrAuthTradingService) == 0) {
				MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList
						.clear();
				for (String service : array)
					MetaData.instance().mdAuthenticationCredentials.mdTradingServicesList
							.add(service);
			} else if (key
					.compareTo(ClientServerConstants.cstrAuthChartingService) == 0) {
				MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList
						.clear();
				for (String service : array)
					MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList
							.add(service);
			}
			else if (key
					.compareTo(ClientServerConstants.cstrAuthToken.toLowerCase()) == 0) {
				MetaData.instance().mdAuthenticationCredentials.mdToken = data
						.getProperty(ClientServerConstants.cstrAuthToken.toLowerCase()).toString();
			}
		}

		// The base completion runs only after MetaData holds the new credentials.
		super.requestComplete();
	}

}
