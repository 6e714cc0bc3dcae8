/*
 * Android application entry point that runs the app's start-up set-up: onCreate publishes the
 * application context and screen density in static fields, then reads
 * /assets/application.properties into static brand codes, target flags and the start theme, which
 * it hands to ThemeLoader. It then starts the typeface helper and clears the chart cache when the
 * installed version name differs from the one stored in MetaData's preferences. The chart Config
 * is built lazily on first getConfig call and kept for the process.
 */
package com.evveto.forextrader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evveto.forextrader.charts.data.CachedChartDatasource;
import com.evveto.forextrader.charts.fenvetro.Config;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ThemeLoader;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.utils.LogUtils;
import com.evveto.forextrader.utils.TypefaceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ForexTraderApplication extends Application {

	public static final String PREFERENCES_BUNDLE_NAME = "FOREXprefs";
	/**
	 * Null until onCreate runs; checkCacheVersion and other code read it through this static.
	 */
	public static Context context;
	public static float density;
	public static int SDK;
	/**
	 * Product and brand codes filled by initAppConfigs; they are null before onCreate.
	 */
	public static String PCODE;
	public static String SBRND;
	public static String BRND;
	public static String ENTY;
	public static String OFRID;
	public static String SUBBRANDCODE;
	
	/**
	 * Volatile, so the double-checked locking in getConfig publishes a fully built Config to other
	 * threads.
	 */
	private volatile Config config;
	
	private static Boolean isChineseTarget;
	private static Boolean isTradeKingTarget;
	private static ThemeType startThemeType;
	
	public static ThemeType getStartThemeType() {
		return startThemeType;
	}

	public static Boolean isChineseTarget() {
		return isChineseTarget;
	}

	public static Boolean isTradeKingTarget() {
		return isTradeKingTarget;
	}
	
	private void initAppConfigs() {
		Properties prop = new Properties();
		try (InputStream stream = ForexTraderApplication.class.getResourceAsStream("/assets/application.properties")) {
			prop.load(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// With the property absent, code 0 is used.
		startThemeType = ThemeType.forCode(Integer.parseInt(prop.getProperty("themeType", "0")));
		// parseBoolean gives true only for the text "true" (any case), so the "0" default makes
		// the flag false.
		isChineseTarget = Boolean.parseBoolean(prop.getProperty("isChineseTarget","0"));
		// Derived from themeType rather than a property of its own: themeType=1 makes this true.
		isTradeKingTarget = Integer.parseInt(prop.getProperty("themeType", "0")) == 1;
		ClientServerConstants.setServerUrl(prop.getProperty("serverUrl"));
		// The live-chat host's URL root, when set (e.g. http://127.0.0.1:8092 for the stand-in)
		LivePersonChatService.setHostUrl(prop.getProperty("liveChatUrl"));
		// Only the Chinese target may override the codes from the properties; both branches share
		// the same defaults.
		if (isChineseTarget){
			PCODE = prop.getProperty("PCODE", "ALV2");
			SBRND = prop.getProperty("SBRND", "KNOC");
			BRND = prop.getProperty("BRND", "GCUK");
			ENTY = prop.getProperty("ENTY", "UK");
			OFRID = prop.getProperty("OFRID", "2");
			SUBBRANDCODE = prop.getProperty("SUBBRANDCODE", "2ALM");
		}
		else{
			PCODE = "ALV2";
			SBRND = "KNOC";
			BRND = "GCUK";
			ENTY = "UK";
			OFRID = "2";
			SUBBRANDCODE = "2ALM";
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must precede checkCacheVersion, which reads the static context.
		ForexTraderApplication.context = getApplicationContext();
		// Runs before loadTheme, which needs the startThemeType it sets.
		initAppConfigs();

		density = context.getResources().getDisplayMetrics().density;

		// Parses the string form of the API level into an int.
		SDK = new Integer(Build.VERSION.SDK).intValue();

		MetaData.instance().currentAccountType = 2;
		// initialize theme
		
		ThemeLoader.loadTheme(startThemeType);

		// initialize typeface utils
		TypefaceManager.init(getAssets());

		try {
			checkCacheVersion();
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.logException(e);
		}	
	}
 	/**
 	 * When the installed version name differs from the stored "current_version", deletes every
 	 * file in the chart cache and then the folder. The new version is saved only if all deletions
 	 * succeed, so on a partial failure the wipe is tried again at next launch.
 	 */
 	private void checkCacheVersion() throws PackageManager.NameNotFoundException {
		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		String currentVersion = pInfo.versionName;
		String version = MetaData.instance().mdPresets.getString("current_version", "");
		if(!currentVersion.equalsIgnoreCase(version)){
			File cacheDir = CachedChartDatasource.getChartsCacheDir(context);
	    	boolean result = true;
	    	File[] files = cacheDir.listFiles();
	    	if(files != null) {
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    File file = files[i];
                    if (!file.delete()) result = false;
                }
            }
	    	if(!cacheDir.delete())
	    		result = false;
	    	if(result){
	    		SharedPreferences.Editor editor = MetaData.instance().mdPresets.edit();
	    		editor.putString("current_version", currentVersion);
	    		editor.commit();	    		
	    	}
	    	else LogUtils.d("Cannot delete all chart's cache files");
		}
 	}
 	 	 	  	
 	public Config getConfig() {
		// First check skips locking once built; the second check inside the lock stops two threads
		// from both creating a Config.
		if( config  == null) {
			synchronized (this) {
				if( config==null) {
					config = new Config(this);
				}
			}
		}
		return config ;
	}

}
