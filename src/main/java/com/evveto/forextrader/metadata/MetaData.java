/*
 * Holds app-wide session data in one lazily created shared instance: credentials, configuration,
 * trading data, news, profile data, alias and CFD maps, and the app's private shared preferences.
 * The constructor opens those preferences through ForexTraderApplication.context, initialises
 * SettingsManager with them and restores the selected account type, so that context must be set
 * before the first instance call. backup stores a cloned copy that restore later swaps in, and
 * clearData and clearUserData empty the collections. Static helpers cover CIMA country handling, a
 * product's CFD status and the choice of guest login.
 */
package com.evveto.forextrader.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.SettingsManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.tradingdata.TradingData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class MetaData implements Cloneable {
    /**
     * gBackupMetadata is non-null only between a backup call and the next restore or clearBackup.
     */
    static MetaData gMetadata = null;
    static MetaData gBackupMetadata = null;

    public static String CIMA = "CIMA";
    public static String[] COUNTRIES_CIMA =
            {
                    "CN",
                    "TW",
                    "AR",
                    "BS",
                    "BH",
                    "BB",
                    "BM",
                    "BR",
                    "VG",
                    "GG",
                    "IN",
                    "IM",
                    "IL",
                    "JE",
                    "MX",
                    "PA",
                    "TR",
                    "AE"
            };

    public ArrayList<String> mdProfileServiceURLs;
    public AuthenticationCredentials mdAuthenticationCredentials;
    public CredentialsStorage mdCredentialsStorage;
    public ConfigurationData mdConfigurationData;
    public ArrayList<String> mdRatsServiceUrls;
    public ArrayList<NewsInfo> mdNews;
    public ArrayList<NewsInfo> mdInsiders;
    public ArrayList<Hashtable<String, String>> mdAlerts;
    public ArrayList<LearnSection> mdArticlesSections;
    public ArrayList<Hashtable<String, String>> mdFaq;
    public Hashtable<String, String> mdAliasMap;
    public Hashtable<String, Boolean> mdCfdMap;
    public Hashtable<String, String> mdProfileData;
    public Hashtable<String, ArrayList<Hashtable<String, String>>> mdOpenedDeals;
    public Hashtable<String, Boolean> mdOpenedDealsInCells;
    public String legalEntity;
    public TradingData mdTradingData;
    public int mdUpdateRatesInterval;
    public int mdUpdateInterval;
    public SharedPreferences mdPresets;
    public UserInfo userInfo;
    
    public InputStream imgStream;

    public int currentAccountType;

    private int mdSelectedAccountType;

    public MetaData() {
        mdProfileServiceURLs = new ArrayList<String>();
        mdAuthenticationCredentials = new AuthenticationCredentials();
        mdCredentialsStorage = new CredentialsStorage();
        mdPresets = ForexTraderApplication.context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        SettingsManager.initWithContext(mdPresets);
        mdSelectedAccountType = 0;
        // mdPresets is assigned first because this setter writes back to it; the stored value
        // defaults to 0.
        this.setSelectedAccountType(mdPresets.getInt("kSelectedAccountType", 0));
        mdConfigurationData = new ConfigurationData();
        mdRatsServiceUrls = new ArrayList<String>();
        mdNews = new ArrayList<NewsInfo>();
        mdInsiders = new ArrayList<NewsInfo>();
        mdAlerts = new ArrayList<Hashtable<String, String>>();
        mdArticlesSections = new ArrayList<LearnSection>();
        mdFaq = new ArrayList<Hashtable<String, String>>();
        mdAliasMap = new Hashtable<String, String>();
        mdCfdMap = new Hashtable<String, Boolean>();
        mdProfileData = new Hashtable<String, String>();
        mdOpenedDeals = new Hashtable<String, ArrayList<Hashtable<String, String>>>();
        mdOpenedDealsInCells = new Hashtable<String, Boolean>();
        legalEntity = "US";
        mdTradingData = new TradingData();
        // These interval defaults, legalEntity US and currentAccountType 2 stay in place until
        // other code overwrites them.
        mdUpdateRatesInterval = 5;
        mdUpdateInterval = 30;
        userInfo = new UserInfo();
        imgStream = null;
        currentAccountType = 2;
    }
    
    private static boolean isCIMACountry(Locale locale)
    {
        // Compares the locale's country code with COUNTRIES_CIMA through Utils.isExist.
        return Utils.isExist(COUNTRIES_CIMA, locale.getCountry());
    }

    public static boolean isCIMACountry() 
    {
        // True for a guest whose default-locale country is in COUNTRIES_CIMA, or for anyone whose
        // legalEntity is exactly CI. A logged-in user in a listed country whose legalEntity is US
        // gets false.
        return ((MetaData.isCIMACountry(Locale.getDefault()) && !Utils.isLoggedIn()) || "CI".equals(MetaData.instance().legalEntity));
    }

    public static MetaData instance() {
        // Created on the first call; later calls return the same object until restore replaces it.
        if(gMetadata == null) {
            gMetadata = new MetaData();
        }
        return gMetadata;
    }

    public void clearData() {
        // Clears the credential lists as well as the user data; mdToken, alerts, article sections,
        // rates URLs and userInfo are left as they are.
        mdAuthenticationCredentials.clear();
        this.clearUserData();
    }

    public void clearUserData() {
        mdProfileServiceURLs.clear();
        mdConfigurationData.clear();
        mdAliasMap.clear();
        mdCfdMap.clear();
        mdProfileData.clear();
        mdOpenedDeals.clear();
        mdOpenedDealsInCells.clear();
        mdTradingData.clear();
        mdNews.clear();
        mdInsiders.clear();
        mdFaq.clear();
    }
    
    public String getAccountTypeString()
    {
    	 // accountType also refreshes the cached type in CredentialsStorage; type 0 yields the
    	 // practice label, and any other type yields an empty string.
    	 return mdCredentialsStorage.accountType() == 0 ?
    			 ResourceManager.instance().getString(R.string.account_type_practice) : Constants.cstrEmptyString;
    }
    
    public int getUpdateNewsInterval()
    {
    	int result = 60;
    	
    	// The last service named News or Commentary, matched case-insensitively, supplies the
    	// interval; if there is none, 60 stays.
    	for (Hashtable<String, String> service : mdConfigurationData.mdServices) 
    	{
    		if(service.get("Name").equalsIgnoreCase("News") || service.get("Name").equalsIgnoreCase("Commentary"))
    		{
    			result = Integer.parseInt(service.get("RefreshInterval"));
    		}
		}
    	
    	// Clamped to the range 60 to 900: a RefreshInterval of 30 becomes 60, 1200 becomes 900,
    	// and 300 stays 300.
    	if(result < 60)
    	{
    		result = 60;
    	}
    	
    	if(result > 900)
    	{
    		result = 900;
    	}
    	    	
		return result;
    }

    // A product whose alias contains "/" is not treated as a CFD
    public static boolean isProductCFD(String pair) {
        String name = instance().mdAliasMap.get(pair);
        boolean result = false;
        if(name != null) {
            result = name.contains("/");
        }
        // Trace: alias EUR/USD returns false, an alias without a slash returns true, and a pair
        // with no alias also returns true.
        return !result;
    }

    public static void backup() {
        try {
            // An existing backup is kept, so repeated backup calls preserve the earliest snapshot
            // until restore or clearBackup runs.
            if(gBackupMetadata == null) {
                gBackupMetadata = (MetaData) gMetadata.clone();
            }
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public static void restore() {
        if(gBackupMetadata != null) {
            try {
                // Clones the backup instead of adopting it, then drops it, so a second restore
                // does nothing until backup runs again.
                gMetadata = (MetaData) gBackupMetadata.clone();
                gBackupMetadata = null;
            } catch(CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearBackup() {
        gBackupMetadata = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Built through the constructor, so preferences, SettingsManager and the selected account
        // type are loaded again from storage, and that value is written back. imgStream is not
        // copied. Collection copies are shallow, so their elements stay shared with the source.
        MetaData clone = new MetaData();

        clone.mdCfdMap = (Hashtable<String, Boolean>) mdCfdMap.clone();
        clone.mdAlerts = (ArrayList<Hashtable<String, String>>) mdAlerts.clone();
        clone.mdAliasMap = (Hashtable<String, String>) mdAliasMap.clone();
        clone.mdArticlesSections = (ArrayList<LearnSection>) mdArticlesSections.clone();
        clone.mdFaq = (ArrayList<Hashtable<String, String>>) mdFaq.clone();
        clone.mdInsiders = (ArrayList<NewsInfo>) mdInsiders.clone();
        clone.mdNews = (ArrayList<NewsInfo>) mdNews.clone();
        clone.mdOpenedDeals = (Hashtable<String, ArrayList<Hashtable<String, String>>>) mdOpenedDeals.clone();
        clone.mdOpenedDealsInCells = (Hashtable<String, Boolean>) mdOpenedDealsInCells.clone();
        clone.mdProfileData = (Hashtable<String, String>) mdProfileData.clone();
        clone.mdProfileServiceURLs = (ArrayList<String>) mdProfileServiceURLs.clone();
        clone.mdRatsServiceUrls = (ArrayList<String>) mdRatsServiceUrls.clone();

        clone.mdAuthenticationCredentials = (AuthenticationCredentials) mdAuthenticationCredentials.clone();
        clone.mdConfigurationData = (ConfigurationData) mdConfigurationData.clone();
        clone.mdTradingData = (TradingData) mdTradingData.clone();

        clone.userInfo = (UserInfo) userInfo.clone();

        clone.legalEntity = new String(legalEntity);
        clone.mdUpdateInterval = mdUpdateInterval;
        clone.mdUpdateRatesInterval = mdUpdateRatesInterval;
        clone.currentAccountType = currentAccountType;

        return clone;
    }

    public int getSelectedAccountType() {
        return mdSelectedAccountType;
    }

    public void setSelectedAccountType(int selectedAccountType) {
        mdSelectedAccountType = selectedAccountType;
        // commit writes synchronously, so any later MetaData construction reads the new value.
        this.mdPresets.edit().putInt("kSelectedAccountType", mdSelectedAccountType).commit();
    }

    public static HashMap<String, String> getAnonymousCreds() {
        String login = null;
        String pass = null;

        Locale current = ForexTraderApplication.context.getResources().getConfiguration().locale;
        // Reads the country from the resources' configuration locale, not from Locale.getDefault
        // as isCIMACountry does.
        String countryCode = current.getCountry();
        
        // The build-target check comes first and overrides the country. After it, US, AU or NZ, JP
        // and CA are matched case-insensitively, and any other country code, including an empty
        // one, falls to the last branch.
        if(ForexTraderApplication.isTradeKingTarget()) {
            login = "tradeking_guest";
            pass = "TRADEKING_GUEST_PASSWORD";
        }
        else if(countryCode.equalsIgnoreCase("us")) {
            login = "IPAD_US_Guest";
            pass = "US_GUEST_PASSWORD";
        }
        else if(countryCode.equalsIgnoreCase("au") || countryCode.equalsIgnoreCase("nz")) {
            login = "IPAD_AU_Guest";
            pass = "AU_GUEST_PASSWORD";
        }
        else if(countryCode.equalsIgnoreCase("jp")) {
            login = "IPAD_JP_Guest";
            pass = "JP_GUEST_PASSWORD";
        }
        else if(countryCode.equalsIgnoreCase("ca")) {
        	login = "guest-ca@mail.example";
        	pass = "CA_GUEST_PASSWORD";
        }
        else {
            login = "IPAD_UK_Guest";
            pass = "UK_GUEST_PASSWORD";
        }

        // Returned under Constants.cstrCredsLoginKey and cstrCredsPassKey in a new map built on
        // every call.
        HashMap<String, String> creds = new HashMap<String, String>();
        creds.put(Constants.cstrCredsLoginKey, login);
        creds.put(Constants.cstrCredsPassKey, pass);

        return creds;
    }
}
