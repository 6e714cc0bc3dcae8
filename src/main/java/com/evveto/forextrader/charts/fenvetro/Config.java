/*
 * Loads app settings from the conf.properties asset into a Properties map and opens the private
 * "FOREXprefs" shared preferences, both once in the constructor. Read-only lookups such as
 * getValue, getImmutableAssetValue, the gui getters and the region check flag all read the loaded
 * asset map. User state such as the region is held in the preferences returned by
 * getStoredPreferences. getWebURL combines the two stores: it takes URL pieces from the asset and
 * fills in the region from the preferences.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

//==============================================================================
//    Configuration wrapper
//==============================================================================

public class Config {
    public static final String PROPERTY_LAST_SERVER_ID = "server.address.last";
    public static final String PROPERTY_LAST_UNAME = "username.last";
    public static final String PROPERTY_AGREEMENT_CONFIRMED = "agreement.confirmed";
    public static final String PROPERTY_FXO_NOT_SHOW = "fxo.confirmation";
    public static final String PROPERTY_INSTRUMENT_SUBSCRIPTION = "instrument.subscription";
    
    /**
     * Prefixes and suffixes below are joined into compound keys; for example Drawing.save writes a
     * vertex count under propertyKey + ".vertex" + "." + SUFFIX_COUNT, which is propertyKey +
     * ".vertex.count".
     */
    public static final String PROPERTY_CHART = "chart.";
    public static final String PROPERTY_CHART_PERIOD = "chart.period";
    public static final String PROPERTY_CHART_TYPE = "chart.type";
    public static final String PROPERTY_CHART_STUDY_COUNT = "chart.study.count";
    public static final String PROPERTY_STUDY = "study.";
    
    public static final String PROPERTY_DRAWING = "chart.drawing.";
    public static final String PROPERTY_PARAM = ".param.";
    public static final String SUFFIX_PERIOD = "period";
    public static final String SUFFIX_TYPE = "type";
    public static final String SUFFIX_NAME = ".name";
    public static final String SUFFIX_VALUE = ".value";
    public static final String SUFFIX_COUNT = "count";
    public static final String SUFFIX_LOCALIZED = ".localized";
    
    public static final String PROPERTY_AGGREGATE_POS_SWITCH_ENABLED = "aggregate.positions.switch.enabled";
    
    /**
     * The web.url.* entries are URL fragments that getWebURL reads from the asset map, as
     * isRegionCheckEnabled reads region.check.enabled; the region key itself is read from the
     * stored preferences instead.
     */
    public static final String PROPERTY_WEB_URL_FEEDBACK = "web.url.feedback";
    public static final String PROPERTY_WEB_URL_OPEN_ACCOUNT = "web.url.open.account";
    public static final String PROPERTY_WEB_URL_DEPOSIT = "web.url.deposit";
    public static final String PROPERTY_WEB_URL_FORGOT_PASSWORD = "web.url.forgot.password";
    public static final String PROPERTY_WEB_URL_BASE = "web.url.base";
    public static final String PROPERTY_REGION = "region";
    public static final String PROPERTY_REGION_CHECK_ENABLED = "region.check.enabled";
    
    public static final String PROPERTY_DEBUG_MODE = "debug.mode";
    
    /**
     * Read only through getGuiVendor and getGuiAppname, which return null when the asset has no
     * such entry.
     */
    private static final String PROPERTY_GUI_VENDOR = "gui.vendor";
    private static final String PROPERTY_GUI_APPNAME = "gui.appname";
    
    private static final String ASSET_CONF = "conf.properties";
    
    /**
     * Filled by the constructor and stays empty if the asset can't be opened.
     */
    private Properties properties = new Properties();

    /**
     * The preferences are opened before the try, so they exist even when loading fails. A failure
     * to open or parse the asset skips the version lookup and leaves guiVersion null. A missing
     * package sets it to "-1" after the asset has already loaded.
     */
    public Config(Context context){
            storedPreferences = context.getSharedPreferences("FOREXprefs", Context.MODE_PRIVATE);

        String v = null;
        try {
            // try-with-resources closes the asset stream whether or not load succeeds.
            try (InputStream in = context.getAssets().open(ASSET_CONF)) {
                properties.load(in);
            }
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            v = "-1";
            Log.w("GFT-UI", "Can't load version", e);
        } catch (Exception e) {
            Log.w("GFT-UI", "Can't load conf.properties, using default values ", e);
        }
        guiVersion = v;        
    }
    
    /**
     * Returns defaultValue only when the key is absent, since a Properties map can't hold null
     * values; a null key makes the lookup throw NullPointerException.
     */
    public Object getValue(Object key, Object defaultValue) {
        Object result = getValue(key);
        return result == null? defaultValue : result;
    }
     
    public Object getValue(Object key) {
        return properties.get(key);
    }
    
    /**
     * Reads the same asset map as getValue, so both pairs of methods give the same result for a
     * key.
     */
    public Object getImmutableAssetValue(Object key, Object defaultValue) {
        Object result = getImmutableAssetValue(key);
        return result == null? defaultValue : result;
    }
     
    public Object getImmutableAssetValue(Object key) {
        return properties.get(key);
    }

    public String getGuiVendor() {
        return properties.getProperty(PROPERTY_GUI_VENDOR);
    }

    public String getGuiAppname() {
        return properties.getProperty(PROPERTY_GUI_APPNAME);
    }
    
    /**
     * Boolean.valueOf gives true only for "true" in any letter case; a missing key or any other
     * text gives false.
     */
    public boolean isRegionCheckEnabled() {
        return Boolean.valueOf(properties.getProperty(PROPERTY_REGION_CHECK_ENABLED, "false"));
    }

    public String getGuiVersion() {
        return guiVersion;
    }

    /**
     * Builds a device string shaped like MANUFACTURER BRAND MODEL/RELEASE, with single spaces
     * between the first three build fields and a slash before the OS release.
     */
    public String getPlatform() {
        return Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + "/" + Build.VERSION.RELEASE;
    }
    
    /**
     * Set only in the constructor: the package versionName, "-1" when the package lookup fails, or
     * null when reading the asset or the version throws anything else.
     */
    private String guiVersion;
    
    private final SharedPreferences storedPreferences;
    
    public SharedPreferences getStoredPreferences() {
        return storedPreferences;
    }
    
    /**
     * Joins PROPERTY_CHART and PROPERTY_STUDY with the index; k = 2 gives "chart.study.2".
     */
    private String getBaseStudyProp(int k)
    {
        return Config.PROPERTY_CHART + Config.PROPERTY_STUDY + k;
    }
    
    /**
     * The base URL and the value under suffixKey are joined and then used as a String.format
     * pattern whose only argument is the stored region. So %s marks where the region goes, and a
     * literal percent sign must be written as %%. Returns null if either property is missing.
     */
    public String getWebURL(String suffixKey) {
        String result = null;
        String baseUrl = properties.getProperty(PROPERTY_WEB_URL_BASE);
        String partial = properties.getProperty(suffixKey);
        if (baseUrl != null && partial != null) {
            baseUrl += partial;
            // The region comes from the stored preferences, not the asset; an absent region
            // becomes an empty string so the format still has an argument for its placeholder.
            String region = getStoredPreferences().getString(Config.PROPERTY_REGION, null);
            if (region == null) {
                region = "";
            }
            // Example: base "x/%s/" plus partial "y" forms "x/%s/y", region "de" then yields
            // "x/de/y", and with no stored region the result is "x//y".
            result = String.format(baseUrl, region);
        }
        return result;
    }
}
