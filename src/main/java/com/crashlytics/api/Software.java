package com.crashlytics.api;

import org.json.simple.JSONObject;

 /**
  * Represents a version of the Crashlytics SDK.
  */
 public class Software {
     /** String name for JSON field */
     public static final String JSON_NAME = "name";
     /** String name for JSON field */
     public static final String JSON_BUNDLE_ID = "bundle_identifier";
     /** String name for JSON field */
     public static final String JSON_PLATFORM = "platform";
     /** String name for JSON field */
     public static final String JSON_LATEST_VERSION = "latest_version";
     /** String name for JSON field */
     public static final String JSON_LATEST = "latest";
     /** String name for JSON field */
     public static final String JSON_DOWNLOAD_URL = "download_url";
     /** String name for JSON field */
     public static final String JSON_RELEASE_NOTES = "release_notes";
     
    /** Name of the SDK */
    private final String _name;
    /** Bundle ID identifying the SDK */
    private final String _bundleId;
    /** Platform ID for the SDK */
    private final String _platform;

    /** Version string of the latest SDK available for the platform */
    private final String _latestVersion;
    /** Download URL for the latest SDK available for the platform */
    private final String _downloadUrl;
    /** Release notes for latest version available for download */
    private final String _releaseNotes;
    
    /**
     * Constructor.
     * 
     * Simple passthrough to the member variables.
     * 
     * @param name Name of the SDK
     * @param bundleId Bundle id for the SDK
     * @param platform Platform ID for the SDK
     * 
     * @param latest Version of the latest SDK available
     * @param downloadUrl Download URL for the latest SDK available
     * @param releaseNotes Release notes for latest version available for download
     */
    public Software(String name,
                    String bundleId,
                    String platform,
                    String latest,
                    String downloadUrl,
                    String releaseNotes) {
        _name       = name;
        _bundleId   = bundleId;
        _platform   = platform;
        _latestVersion    = latest;
        _downloadUrl      = downloadUrl;
        _releaseNotes     = releaseNotes;
        
    }
    
    /**
     * Creates a Software object based on the JSON object passed in.
     * 
     * @param jsonObj Software JSON object string parsed into JSONObject
     * 
     * @return The Software object represented in the JSONObject
     */
    @SuppressWarnings("unchecked")
    public static Software createFromJSON(JSONObject jsonObj) {
        String name = (String)jsonObj.get(JSON_NAME);
        String bundleId = (String)jsonObj.get(JSON_BUNDLE_ID);
        String platform = (String)jsonObj.get(JSON_PLATFORM);
        
        String latest = (String)jsonObj.get(JSON_LATEST_VERSION);
        JSONObject latestObj = (JSONObject)jsonObj.get(JSON_LATEST);
        String downloadUrl = (String)latestObj.get(JSON_DOWNLOAD_URL);
        String releaseNotes = (String)latestObj.get(JSON_RELEASE_NOTES);
        
        return new Software(name, bundleId, platform, latest, downloadUrl, releaseNotes);
    }

    /**
     * Get the bundle ID for this SDK.
     * @return Bundle ID string
     */
    public String getBundleId() { return _bundleId; }
    
    /**
     * Gets the download URL for this SDK.
     * @return Download URL string
     */
    public String getDownloadUrl() { return _downloadUrl; }
    
    /**
     * Get the version string for this SDK.
     * @return Version string
     */
    public String getLatestVersion() { return _latestVersion; }
    
    public String getName() { return _name; }
    
    public String getPlatform() { return _platform; }
    
    public String getReleaseNotes() { return _releaseNotes; }

    /**
     * Convert this object to a displayable string.
     * 
     * @return Name (bundleId Version)
     */
    @Override
    public String toString() {
        return _name + " (" + _bundleId + " " + _latestVersion + ")";
    }
}
