package com.crashlytics.api;

import com.crashlytics.tools.android.DeveloperTools;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.simple.JSONObject;

/**
 * Object which represents an application entity in Crashlytics.
 */
public class App {

    /**
     * Enumeration of states possible for an application in Crashlytics.
     */
    public enum Status {
        ACTIVATED,
        CONFIGURED,
        NEW,
        DELETED,
        UNKNOWN
    };
    
    private static final Object JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_BUNDLE_ID = "bundle_identifier";
    private static final String JSON_PLATFORM = "platform";
    private static final String JSON_ICON64_URL = "icon64_url";
    private static final String JSON_IMPACTED_DEVICE_COUNT = "impacted_devices_count";
    private static final String JSON_UNRESOLVED_ISSUE_COUNT = "unresolved_issues_count";
    private static final String JSON_STATUS = "status";
    
    Image _cachedIcon = null;
    private final String _id;
    private final String _name;
    private final String _bundleId;
    private final String _platform;
    private final String _icon64_url;
    private final Status _status;
    private final int _impactedDeviceCount;
    private final int _unresolvedIssueCount;
    private final Organization _org;
    
    /**
     * Convert a JSON object into an App object (with organization info added).
     * 
     * @param project JSON object with valid app data
     * @param org Organization this project belongs to
     */
    public App(JSONObject project, Organization org) {
        this ((String)project.get(JSON_ID), (String)project.get(JSON_NAME),
              (String)project.get(JSON_BUNDLE_ID), (String)project.get(JSON_PLATFORM),
              (String)project.get(JSON_ICON64_URL),
              ((Long)project.get(JSON_IMPACTED_DEVICE_COUNT)).intValue(),
              ((Long)project.get(JSON_UNRESOLVED_ISSUE_COUNT)).intValue(),
              org,
              statusFromString((String)project.get(JSON_STATUS)));
    }
    
    /**
     * Map a string status value from the API server to an App.Status enum value
     * 
     * @param status Status string to convert
     * @return The App.Status enum value corresponding to the string passed in
     */
    private static Status statusFromString(String status) {
        Status enumVal;
        try {
            enumVal = Status.valueOf(status.toUpperCase());
        } catch (Exception ex) {
            DeveloperTools.logE("Unknown status string: " + status, ex);
            enumVal = Status.UNKNOWN;
        }
        return enumVal;        
    }
    
    /**
     * Creates a App object from the specified parameters.
     * 
     * Note that an App object is largely worthless without a valid bundleId associated
     * with it.
     * 
     * @param id Crashlytics Identifier associated with the app.
     * @param name Display name of app
     * @param icon_64_url URL for app's icon.
     * @param org Organization with which the app is associated.
     */
    public App(String id,
                String name,
                String bundleId,
                String platform,
                String icon_64_url,
                int impactedDeviceCount,
                int unresolvedIssueCount,
                Organization org,
                Status status) {
        if (bundleId == null || bundleId.isEmpty())
            throw new IllegalArgumentException("Invalid bundleId: " + bundleId);
        
        _id                     = id;
        _name                   = name;
        _bundleId               = bundleId;
        _platform               = platform;
        _icon64_url             = icon_64_url;
        _org                    = org;
        _status                 = status;
        _impactedDeviceCount    = impactedDeviceCount;
        _unresolvedIssueCount   = unresolvedIssueCount;
    }
    
    /**
     * Determines if the specified bundleId matches this object's bundleId.
     * 
     * Comparison is case insensitive.
     * 
     * @param bundleId Id to check
     * 
     * @return True if and only if this object's bundleId is equal to bundleId passed in 
     */
    public boolean bundleIdEquals(String bundleId) { return _bundleId.equalsIgnoreCase(bundleId); }
    
    /**
     * Gets a value indicating whether this object is equal to another object.
     * 
     * This will be true if and only if both objects share the exact same class and bundleId.
     * 
     * @param o Object to compare to this instance
     * @return True if and only if the two objects are equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        App other = (App)o;
        return  (_bundleId.equals(other._bundleId));
    }
    
    /**
     * Get the bundleId string for this object - presumably to display on screen.
     * 
     * @return bundleId string
     */
    public String getBundleIdForDisplay() { return _bundleId; }
    
    /**
     * Fetches the image for this app's icon.
     * 
     * Image will be loaded from Crashlytics the first time and cached thereafter.
     * 
     * @return Image for undecorated icon, or null if unavailable
     */
    public synchronized Image getCachedIconImageOrNull() {
        if (_cachedIcon == null)
            _cachedIcon = getIconImageOrNull();
        return _cachedIcon;
    }

    /**
     * Fetches the image for this app's icon, scaled to a square of the given size.
     * 
     * Image will be loaded from Crashlytics the first time and cached thereafter.
     * The scaling will be applied to the cached image and the scaled image
     * will be returned.
     * 
     * @param width Width and height of the scaled image
     * @param scaleType Scaling hints passed to Image.getScaledInstance
     * @return Scaled image for the icon, or null if unavailable
     */
    public synchronized Image getCachedIconImageOrNull(int width, int scaleType) {
        Image icon = getCachedIconImageOrNull();
        if (icon != null)
            icon = icon.getScaledInstance(width, width, scaleType);
        return icon;
    }
    
    /**
     * Gets the Icon64URL associated with this object
     * @return The Icon URL for this object
     */
    public String getIcon64URL() { return _icon64_url; }
    
    /**
     * Fetches the image for this app's icon.
     * 
     * Always loads icon from network - cached versions (if any) are ignored.
     * 
     * @return Image for this app's icon, or null if unavailable
     */
    public BufferedImage getIconImageOrNull() {
        BufferedImage bi = null;
        String icon64URL = getIcon64URL();
        if (!icon64URL.startsWith("http"))
            icon64URL = DeveloperTools.getWebApi().getBaseApiUrl() + icon64URL;
        try {
            bi = ImageIO.read(new URL(icon64URL));
        } catch (IOException e) {
            DeveloperTools.logE("Could not get image from " + icon64URL, e);
            bi = null;
        }
        return bi;
    }
    
    /**
     * Get the ID associated with this app.
     * 
     * @return Application id
     */
    public String getId() { return _id; }
    
    public int getImpactedDeviceCount() { return _impactedDeviceCount; }
    
    /**
     * Gets the display name for this app.
     * 
     * @return Name of this app
     */
    public String getName() { return _name; }
    
    /**
     * Get the Organization associated with this object.
     * @return The associated Organization object
     */
    public Organization getOrganization() { return _org; }
    
    /**
     * Gets the platform name for this app.
     * 
     * @return App's platform string
     */
    public String getPlatform() { return _platform; }

    public Status getStatus() { return _status; }
    
    public int getUnresolvedIssueCount() { return _unresolvedIssueCount; }

    /**
     * Calculate a hashcode value for this object.
     * 
     * Returned value is based only on the bundleId.
     * 
     * @return Hash value for this object.
     */
    @Override
    public int hashCode() {
        return _bundleId.hashCode();
    }
    
    /**
     * Convert this object to a string containing the bundleId and app name.
     * @return The bundleId and app name (separated by ":")
     */
    @Override
    public String toString() { return _bundleId + ":" + _name; };
}
