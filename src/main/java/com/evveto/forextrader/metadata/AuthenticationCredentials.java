/*
 * Holds a token and four lists of service strings, grouped as configuration, trading, charting and
 * rates, and can copy them for MetaData backups.
 */
package com.evveto.forextrader.metadata;

import com.evveto.forextrader.general.Constants;

import java.util.ArrayList;

public class AuthenticationCredentials implements Cloneable
{
	public ArrayList<String> mdConfigurationServicesList;
	public ArrayList<String> mdTradingServicesList;
	public ArrayList<String> mdChartingServicesList;
	public ArrayList<String> mdRatesServicesList;
	public String mdToken;
	
	public AuthenticationCredentials()
	{
		mdToken = Constants.cstrEmptyString;
		mdConfigurationServicesList = new ArrayList<String>();
		mdTradingServicesList = new ArrayList<String>();
		mdChartingServicesList = new ArrayList<String>();
		mdRatesServicesList = new ArrayList<String>();
	}
	
	public void clear()
	{
		// Empties only the four lists; mdToken keeps its current value.
		mdConfigurationServicesList.clear();
		mdTradingServicesList.clear();
		mdChartingServicesList.clear();
		mdRatesServicesList.clear();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Builds a fresh instance instead of calling super.clone, so this body never throws the
		// declared CloneNotSupportedException. The lists are shallow copies, which is enough since
		// their String elements are immutable.
		AuthenticationCredentials clone = new AuthenticationCredentials();
		
		clone.mdConfigurationServicesList = (ArrayList<String>)mdConfigurationServicesList.clone();
		clone.mdTradingServicesList = (ArrayList<String>)mdTradingServicesList.clone();
		clone.mdChartingServicesList = (ArrayList<String>)mdChartingServicesList.clone();
		clone.mdRatesServicesList = (ArrayList<String>)mdRatesServicesList.clone();
		clone.mdToken = new String(mdToken);
		
		return clone;
	}
}
