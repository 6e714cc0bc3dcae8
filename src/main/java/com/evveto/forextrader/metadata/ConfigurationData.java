/*
 * Holds configuration in three parts: a list of service entries, a map of account settings and a
 * list of per-product settings, each entry being a string map. Lookups scan the lists in order,
 * matching on the name key or the product key. Service flags are stored as strings: a
 * case-insensitive Y means true, and every other case yields false. clone gives MetaData backups
 * their own outer lists and maps but shares the entry maps inside them.
 */
package com.evveto.forextrader.metadata;

import com.evveto.forextrader.general.ClientServerConstants;

import java.util.ArrayList;
import java.util.Hashtable;

public class ConfigurationData implements Cloneable
{
	public ArrayList<Hashtable<String, String>> mdServices;
	public Hashtable<String, String> mdAccountSettings;
	public ArrayList<Hashtable<String, String>> mdProductSettings;
	public String colorStyle = null;

	public ConfigurationData()
	{
		mdServices = new ArrayList<Hashtable<String, String>>();
		mdAccountSettings = new Hashtable<String, String>();
		mdProductSettings = new ArrayList<Hashtable<String, String>>();
	}

	public void clear()
	{
		mdServices.clear();
		mdAccountSettings.clear();
		mdProductSettings.clear();
		colorStyle = null;
	}

	// Getting settings for pair
	public Hashtable<String, String> tradeSettingsForPair(String pair)
	{
		Hashtable<String, String> result = null;

		for(int loop = 0; loop < mdProductSettings.size(); loop++)
		{
			// There is no break, so when several entries share the product key the last one wins,
			// whereas settingsForProduct returns the first.
			if(mdProductSettings.get(loop).get(ClientServerConstants.cstrMdProduct).compareTo(pair) == 0)
			{
				result = mdProductSettings.get(loop);
			}
		}

		return result;
	}

	public boolean IsMicrosEnabled()
	{
		// Looks up a service named IsMicrosEnabled and reads its enabled flag; if no such service
		// exists, the result is false.
		return isEnabledServiceByName("IsMicrosEnabled");
	}
	
	public boolean IsReutersNewsEnabled()
	{
		return isEnabledServiceByName("IsReutersNewsEnabled");
	}

	// IsNFARegulated
	public Boolean isPointAndShootEnabled()
	// Enabled unless the account is NFA regulated.
	{
		// Boolean.valueOf yields true only for the text true in any case. So a stored TRUE returns
		// false here, while false, Y or any other text returns true.
		return !Boolean.valueOf(mdAccountSettings.get(ClientServerConstants.cstrMdIsNFARegulated).toString());
	}

	public Hashtable<String, String> settingsForProduct(String product)
	// Getting settings for product.
	{
		Hashtable<String, String> result = null;

		for(int loop = 0; loop < mdProductSettings.size(); loop++)
		{
			if(mdProductSettings.get(loop).get(ClientServerConstants.cstrMdProduct).compareTo(product) == 0)
			{
				result = mdProductSettings.get(loop);
				break;
			}
		}
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		ConfigurationData clone = new ConfigurationData();

		// ArrayList and Hashtable clones are shallow, so the inner per-service and per-product
		// maps stay shared with the source.
		clone.mdServices = (ArrayList<Hashtable<String, String>>)mdServices.clone();
		clone.mdAccountSettings = (Hashtable<String, String>)mdAccountSettings.clone();
		clone.mdProductSettings = (ArrayList<Hashtable<String, String>>)mdProductSettings.clone();
		clone.colorStyle = colorStyle;
		
		return clone;
	}

	public Hashtable<String, String> serviceHashtableByName(String name)
	// Getting service Hashtable by name.
	{
		Hashtable<String, String> serviceHashtable = null;

		// An empty name returns null without scanning. Services with an empty name are skipped,
		// and the first exact, case-sensitive match is returned.
		if(name.length() > 0)
		{
			for(int i = 0; i < mdServices.size(); i++)
			{
				Hashtable<String, String> service = mdServices.get(i);
				String serviceName = service.get(ClientServerConstants.cstrMDName);
				if(serviceName.length() > 0)
				{
					if(serviceName.compareTo(name) == 0)
					{
						serviceHashtable = mdServices.get(i);
						break;
					}
				}
			}
		}
		return serviceHashtable;
	}

	public Boolean booleanValueForKeyForService(String key, String name)
	// Getting boolean value for key and service.
	{
		// Trace: no service, a missing key, an empty value or a value such as N all leave false;
		// only y or Y sets true.
		Boolean bValue = false;
		Hashtable<String, String> serviceHashtable = serviceHashtableByName(name);
		if(serviceHashtable == null)
		{
			bValue = false;
		}
		else
		{
			String sValue = serviceHashtable.get(key);
			if(sValue == null)
			{
				bValue = false;
			}
			else
			{
				if(sValue.length() > 0)
				{
					if(sValue.compareToIgnoreCase("Y") == 0)
					{
						bValue = true;
					}
				}
			}
		}
		return bValue;
	}

	public String stringValueForKeyForService(String key, String name)
	// Getting string value for key and service.
	{
		Hashtable<String, String> serviceHashtable = serviceHashtableByName(name);
		// Returns null both when the service is absent and when the key is missing, so callers
		// cannot tell these cases apart.
		if(serviceHashtable == null)
			return null;
		else
			return serviceHashtable.get(key);
	}

	public Boolean isVisibleServiceByName(String name)
	// Getting service is visible by service name.
	{
		return booleanValueForKeyForService(ClientServerConstants.cstrMDVisible, name);
	}

	public Boolean isEnabledServiceByName(String name)
	// Getting service is enabled by name.
	{
		return booleanValueForKeyForService(ClientServerConstants.cstrMdEnabled, name);
	}

	public String serviceUrlByName(String name)
	// Getting service URL by name.
	{
		return stringValueForKeyForService(ClientServerConstants.cstrMDUrl, name);
	}
}
