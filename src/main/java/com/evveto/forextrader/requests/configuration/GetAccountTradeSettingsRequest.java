/*
 * Fetches account and product trade settings and writes them into the shared MetaData. Account
 * settings are stored by key. Each product becomes a settings table in a list sorted by sort
 * order, and two maps link products to aliases and to CFD flags. The auth token is added only in
 * performRequest, so it is read when the request runs rather than when it is built. The reply is
 * read by position: property 0 holds the account settings and property 1 the product list.
 */
package com.evveto.forextrader.requests.configuration;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetAccountTradeSettingsRequest extends BaseRequest {
		
	private static final int kAccountSettingsKey = 0;
	private static final int kProductSettingsKey = 1;
	
	public GetAccountTradeSettingsRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlGetAccountTradeSettingsMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
				ClientServerConstants.cstrUrlGetAccountTradeSettingsMethod); 
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdConfigurationServicesList;
	}	
	
	@Override
	public void performRequest()
	{
		_requestParams.addParam(ClientServerConstants.cstrAuthToken, MetaData.instance().mdAuthenticationCredentials.mdToken);		
		super.performRequest();
	}
	
	@Override
	public void requestComplete() throws Exception {
		PropertyInfo info;
		SoapObject productSettingsList;
		int i, j;
				
		SoapObject accountSettings = (SoapObject) ((SoapObject) _responseData)
				.getProperty(kAccountSettingsKey);

		for (i = 0; i < accountSettings.getPropertyCount(); ++i) {
			info = new PropertyInfo();
			accountSettings.getPropertyInfo(i, info);

			String key = info.name;
			String value = accountSettings.getPropertySafely(key,
					ClientServerConstants.cstrNoValue).toString();

			// Keys whose value equals the no-value marker, ignoring case, are skipped, so any
			// value stored earlier for them stays.
			if (!value.equalsIgnoreCase(ClientServerConstants.cstrNoValue)) {
				MetaData.instance().mdConfigurationData.mdAccountSettings.put(
						key, value);
			}
		}

		productSettingsList = (SoapObject) ((SoapObject) _responseData)
				.getProperty(kProductSettingsKey);

		// The product settings list is rebuilt from scratch on each reply. The alias and CFD maps
		// below are only overwritten per product and are never cleared.
		MetaData.instance().mdConfigurationData.mdProductSettings.clear();
		for (i = 0; i < productSettingsList.getPropertyCount(); ++i) {

			SoapObject productObject = (SoapObject) productSettingsList.getProperty(i);
			Hashtable<String, String> productSettings = new Hashtable<String, String>();

			String value;
			String key;			
			String product = null;
			String alias = null;
			String type = null;
			for (j = 0; j < productObject.getPropertyCount(); j++) {
				info = new PropertyInfo();
				productObject.getPropertyInfo(j, info);
				key = info.name;
				value = productObject.getPropertySafely(key).toString();
				if (key.compareTo(ClientServerConstants.cstrMdProduct) == 0) {
					product = value;
				} else if (key.compareTo(ClientServerConstants.cstrMdAliasName) == 0) {
					alias = value;
				} else if (key.compareTo(ClientServerConstants.cstrMdType) == 0) {
					type = value;
				}

				// Every field of the product goes into its table, including product, alias and
				// type.
				if (value != null) {
					productSettings.put(key, value);
				}

			}
			// Alias and CFD entries need a product name. A type equal to the CFD marker maps to
			// true and any other type to false.
			if (alias != null && product != null)
				MetaData.instance().mdAliasMap.put(product, alias);
			if (type != null && product != null) {
				if (type.compareTo(ClientServerConstants.cstrMdCFD) == 0) {
					MetaData.instance().mdCfdMap.put(product, new Boolean(true));
				} else {
					MetaData.instance().mdCfdMap.put(product, new Boolean(false));
				}
			}
			MetaData.instance().mdConfigurationData.mdProductSettings.add(productSettings);
			// The list is re-sorted after each addition, so it is ordered by numeric sort order
			// when the loop ends. A table without a parseable sort order makes parseInt throw
			// NumberFormatException.
			Collections.sort(MetaData.instance().mdConfigurationData.mdProductSettings, 
					new Comparator<Hashtable<String, String>>()
					{				
				@Override
				public int compare(Hashtable<String, String> object1, Hashtable<String, String> object2) {
					Integer sortOrder1 = Integer.parseInt(object1.get(ClientServerConstants.cstrMdSortOrder));
					Integer sortOrder2 = Integer.parseInt(object2.get(ClientServerConstants.cstrMdSortOrder));
					return sortOrder1.compareTo(sortOrder2);
				}
	
			});
		}

		super.requestComplete();
	}

}
