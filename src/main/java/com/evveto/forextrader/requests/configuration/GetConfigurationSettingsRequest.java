/*
 * Loads configuration settings from the configuration service. It reads the color style and loads
 * the matching theme, then appends each service entry as a key/value table to the shared MetaData
 * services list. It then finds the Entity row among those services and uses it to set the legal
 * entity and the application's branding fields. As in the account settings request, the auth token
 * is added in performRequest at run time.
 */
package com.evveto.forextrader.requests.configuration;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.theme.ThemeLoader;
import com.evveto.forextrader.theme.ThemeType;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetConfigurationSettingsRequest extends BaseRequest {
	
	public GetConfigurationSettingsRequest()
	{
		_requestParams = new RequestParams();
		_requestParams.methodName = ClientServerConstants.cstrUrlConfigurationSettingsMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace,
				ClientServerConstants.cstrUrlConfigurationSettingsMethod); 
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
				
		// Only the Services and ColorStyle properties, matched ignoring case, are used and all
		// others are ignored. If Services appears more than once, the last one wins.
		SoapObject settings = (SoapObject) _responseData;
		SoapObject services = null;

		for (int i = 0; i < settings.getPropertyCount(); ++i) {
			PropertyInfo info = new PropertyInfo();
			settings.getPropertyInfo(i, info);
			
			String key = info.name;
			
			if (key.equalsIgnoreCase("Services")) {
				services = (SoapObject) settings.getProperty(key);
			}
			else if (key.equalsIgnoreCase("ColorStyle")) {
				String value = settings.getProperty(key).toString();
				MetaData.instance().mdConfigurationData.colorStyle = value;
				// Gray, in any case, selects the alternate theme, and every other value loads the
				// default theme.
				if (value.equalsIgnoreCase("Gray")) {
					ThemeLoader.loadTheme(ThemeType.TRADEKING);
				}
				else {
					ThemeLoader.loadTheme(ThemeType.DEFAULT);
				}
			}
		}

		if (services != null) {
			// Rows are appended without clearing, so the entity search below also sees rows from
			// earlier replies, in order.
			for (int i = 0, count = services.getPropertyCount(); i < count; ++i) {
				SoapObject serviceObject = (SoapObject) services.getProperty(i);
				Hashtable<String, String> serviceSet = new Hashtable<String, String>();
			
				for (int j = 0; j < serviceObject.getPropertyCount(); ++j) {
					PropertyInfo info = new PropertyInfo();
					serviceObject.getPropertyInfo(j, info);
					String key = info.name;
					String value = serviceObject.getPropertySafely(key).toString();
					if (value != null && key != null) {
						serviceSet.put(key, value);
					}
				}
				MetaData.instance().mdConfigurationData.mdServices.add(serviceSet);
			}
		}	
		
		// Identify the legal entity from the services list
		for (Hashtable<String, String> setRow : MetaData.instance().mdConfigurationData.mdServices) {					
			// Every row must carry a Name, or get returns null and equalsIgnoreCase throws. The
			// first Entity row decides the result, and an empty value arriving as the text
			// anyType{} falls back to US.
			if (setRow.get("Name").equalsIgnoreCase("Entity")) {
				MetaData.instance().legalEntity = setRow.get("Value");
				if (MetaData.instance().legalEntity.equalsIgnoreCase("anyType{}") ) {
					MetaData.instance().legalEntity = "US";
				}
				break;
			}
		}

		// Only US, UK, AU and JP, compared ignoring case, set the branding fields, and any other
		// entity leaves them as they were. The Chinese target skips this block entirely.
		if(!ForexTraderApplication.isChineseTarget()){
			if (MetaData.instance().legalEntity.equalsIgnoreCase("US")) {
				ForexTraderApplication.ENTY = "US";
				ForexTraderApplication.SBRND = "FRXC";
				ForexTraderApplication.PCODE = "FRXC";
				ForexTraderApplication.OFRID = "3";
				ForexTraderApplication.BRND = "FRXC";
			}
			else if (MetaData.instance().legalEntity.equalsIgnoreCase("UK")) {
				ForexTraderApplication.ENTY = "UK";
				ForexTraderApplication.SBRND = "GCUK";
				ForexTraderApplication.PCODE = "GCUK";
				ForexTraderApplication.OFRID = "3";
				ForexTraderApplication.BRND = "GCUK";
			}
			else if (MetaData.instance().legalEntity.equalsIgnoreCase("AU")) {
				ForexTraderApplication.ENTY = "AU";
				ForexTraderApplication.SBRND = "GCAU";
				ForexTraderApplication.PCODE = "GCAU";
				ForexTraderApplication.OFRID = "3";
				ForexTraderApplication.BRND = "GCAU";
			}
			else if (MetaData.instance().legalEntity.equalsIgnoreCase("JP")) {
				ForexTraderApplication.ENTY = "JP";
				ForexTraderApplication.SBRND = "GCJP";
				ForexTraderApplication.PCODE = "GCJP";
				ForexTraderApplication.OFRID = "3";
				ForexTraderApplication.BRND = "GCJP";
			}
		}

		super.requestComplete();
	}

}
