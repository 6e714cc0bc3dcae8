/*
 * Saves login preferences in MetaData's shared preferences, keying the username, password and
 * remember-me flag by account type, for example Username_2 for type 2. userName and password read
 * with the cached _accountType. That field starts at 0 and is updated by setAutoLogin,
 * setAccountType and accountType, so call one of these first to read the right slot.
 */
package com.evveto.forextrader.metadata;

import android.content.SharedPreferences;

public class CredentialsStorage
{

	public boolean _rememberMe;
	public int _accountType = 0;
	
	public void setAutoLogin(boolean rememberMe, String userName, String password, int accountType)
	{
		SharedPreferences.Editor editor = MetaData.instance().mdPresets.edit();
		editor.putInt("AccountType", accountType);
		
		// The password is not stored for account type 1
		if(accountType == 1)
		{
			password = "";
		}
		
		_accountType = accountType;
		editor.putInt("AccountType", _accountType);
		editor.putBoolean(String.format("RememberMe_%d", _accountType), rememberMe);
		// Turning remember-me off deletes both stored values for that type instead of leaving the
		// old ones behind.
		if(rememberMe)
		{
			editor.putString(String.format("Username_%d", _accountType), userName);
			editor.putString(String.format("Password_%d", _accountType), password);
		}
		else
		{
			editor.remove(String.format("Username_%d", _accountType));
			editor.remove(String.format("Password_%d", _accountType));
		}
		editor.commit();
	}
	
	public void setRememberMe(boolean rememberMe, int accountType)
	{
		SharedPreferences.Editor editor = MetaData.instance().mdPresets.edit();

		editor.putBoolean(String.format("RememberMe_%d", accountType), rememberMe);
	
		editor.commit();
	}
	
	public String userName() 
	{
		return MetaData.instance().mdPresets.getString(String.format("Username_%d", _accountType), "");
	}
	
	public String password()
	{   
		return MetaData.instance().mdPresets.getString(String.format("Password_%d", _accountType), "");
	}
	
	public boolean rememberMe(int accountType) 
	{
		// With nothing stored, type 1 defaults to false and every other type defaults to true.
		return MetaData.instance().mdPresets.getBoolean(String.format("RememberMe_%d", accountType), accountType == 1 ? false : true);
	}
	
	public int accountType()
	{
		// Also refreshes the cached _accountType, defaulting to 0, which later userName and
		// password calls use.
		_accountType = MetaData.instance().mdPresets.getInt("AccountType", 0);
		
		return _accountType;
	}

	public void setAccountType(int accountType)
	{
		_accountType = accountType;
		
		SharedPreferences.Editor editor = MetaData.instance().mdPresets.edit();
		editor.putInt("AccountType", accountType);
		editor.commit();
	}
}
