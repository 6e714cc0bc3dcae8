package com.crashlytics.api;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Encapsulation of API calls provided by the Crashlytics web servers.
 */
public interface WebApi {
    /**
     * Enum indicating possible App statuses.
     */
    public enum AppStatus {
        CONFIGURED
    }
    
    /**
     * Interface for callbacks for API events.
     */
    public interface ApiCallback {
        
        public void onAppException(WebApi api, Exception e);
        
        /**
         * Called in the event of a failure to authenticate (invalid credentials).
         *
         * @param e Exception which caused the failure
         */
        public void onAuthenticateException(WebApi api, Exception e);
        
        /**
         * Called when the specified user has been successfully authenticated.
         * 
         * @param authUser The authenticated user
         */
        public void onAuthenticated(WebApi api, User authUser);
        public void onOrganizationException(WebApi api, Exception e);
        public void onRetrievedApps(WebApi api, List<App> apps);
        public void onRetrievedOrganizations(WebApi api, List<Organization> orgs);
    }
    
    public class ApiCallbackAdapter implements ApiCallback {
        @Override
        public void onAppException(WebApi api, Exception e) { }

        @Override
        public void onAuthenticateException(WebApi api, Exception e) { /* Default do nothing */ }

        @Override
        public void onAuthenticated(WebApi api, User authUser) { /* Default do nothing */ }

        @Override
        public void onOrganizationException(WebApi api, Exception e) { }

        @Override
        public void onRetrievedApps(WebApi api, List<App> apps) { }

        @Override
        public void onRetrievedOrganizations(WebApi api, List<Organization> orgs) { }
    }
    
    /** The default base api url */
    public static final String DEFAULT_BASE_API_URL = "https://api.crashlytics.com";
    
    public static final String JSON_SESSION_TOKEN = "token";

    /** The JSON string for email */
    public static final String JSON_USER_EMAIL = "email";

    /** The JSON string for name */
    public static final String JSON_USER_NAME = "name";

    /** The JSON string for password */
    public static final String JSON_USER_PASSWORD = "password";

    public static final String JSON_ORGS_ARRAY = "organizations";

    public static final String JSON_ORG_ID = "id";

    public static final String JSON_ORG_NAME = "name";

    public static final String JSON_ORG_ALIAS = "alias";

    public static final String JSON_ORG_APPS_COUNTS = "apps_counts";

    public static final String JSON_ORG_API_KEY = "api_key";

    public static final String JSON_PLATFORM_ANDROID = "android";

    public static final String MIME_TYPE_JSON = "application/json";

    public static final String MIME_TYPE_ZIP = "application/zip";

    public static final String PLATFORM_ANDROID = "android";

    public static final String URL_FORGOT_PW = "http://www.crashlytics.com/accounts/password/new";

    public static final String URL_SECURITY  = "http://crash.io/LKHyRj";

    public static final String URL_SIGNUP    = "http://www.crashlytics.com";
    
    /**
     * Attempt to authenticate the specified user by email address.
     * 
     * The callback will be notified once authentication completes.
     * 
     * @param email Email address for the user
     * @param password Un-hashed password for the user
     */
    public void asyncAuthenticate(String email, String password, ApiCallback callback);
    
    /**
     * Attempts to asynchronously authenticate the current user using stored credentials.
     * 
     * The callback will be notified once authentication completes.
     */
    public void asyncAuthenticateWithToken(String email, ApiCallback asyncHandler);
    
    public User authenticateUser(String email, String password) throws IOException;

    /**
     * Authenticate a user based on a session token (such as stored cache).
     * 
     * @param sessionToken Session token for an authenticated user
     * 
     * @return User object for the authenticated user
     * 
     * @throws IOException In the event of any network error
     */
    public User authenticateWithToken(String sessionToken) throws IOException;

    /**
     * Attempts to download a file from the specified URL.
     * 
     * @param fileUrl URL from which the file can be obtained
     * @param targetFile File location where the file contents will be persisted
     * 
     * @return True in the event of a successful download
     * @throws IOException In the event of any network or filesystem error
     */
    public boolean downloadFile(URL fileUrl, File targetFile) throws IOException;

    public void fetchApps(ApiCallback callback);

    /**
     * Fetch the Android SDK software integration object for the specified Organization.
     * @param org Organization for which the SDK information should be retrieved
     * @param currentVersion Version of SDK to compare latest available to
     * 
     * @return Software object for the latest integration available
     * 
     * @throws IOException In the event of a network error
     */
    public Software getAndroidSDK(Organization org, String currentVersion) throws IOException;
    
    /**
     * Fetch the Android SDK software integration object for the specified API key.
     * @param apiKey Organization API key for which the SDK information should be retrieved
     * @param currentVersion Version of SDK to compare latest available to
     * 
     * @return Software object for the latest integration available
     * 
     * @throws IOException In the event of a network error
     */
    public Software getAndroidSDK(String apiKey, String currentVersion) throws IOException;
    
    /**
     * Gets the apps associated with the current authenticated user.
     * 
     * @return A list of apps associated with this user
     * 
     * @throws AuthenticationException Thrown if there is no authenticated user
     */
    public List<App> getApps(boolean forceUpdate) throws IOException, AuthenticationException;

    /**
     * Gets the apps associated with the specified organization.
     * 
     * @param org Organization for which the apps should be found
     * 
     * @return A list of apps associated with this user
     * 
     * @throws IOException If a connection error occurs while retrieving the apps
     * @throws AuthenticationException Thrown if there is no authenticated user
     */
    public List<App> getApps(Organization org, boolean forceUpdate) throws IOException, AuthenticationException;

    /**
     * Gets the current authenticated user, if one is available.
     * 
     * If no admin user has been authenticated, null will be returned.
     * 
     * @return The last authenticated API user, if one exists
     */
    public User getCurrentUser();
    
    public List<Issue> getIssues(App app, boolean refresh) throws IOException, AuthenticationException;

    /**
     * Gets the organizations associated with the current authenticated user.
     * 
     * @return The user's associated organizations (may be empty)
     * 
     * @throws IOException If an error occurred accessing Crashlytics
     * @throws AuthenticationException Thrown if there is no authenticated user
     */
    public List<Organization> getOrgs(boolean forceUpdate) throws IOException, AuthenticationException;
    /**
     * Fetch the information for the specified software integration from the API.
     * 
     * @param org Organization for which the SDK information should be retrieved
     * @param softwareName Name for the SDK
     * @param softwareBundleId Bundle id for the SDK
     * @param platform Platform for the integration software
     * 
     * @return Software object for the latest integration matching platform and name
     * 
     * @throws IOException In the event of a network error
     */
    public Software getSoftwareIntegration(Organization org, String softwareName,
            String softwareBundleId, String platform) throws IOException;

    /**
     * Fetch the information for the specified software integration from the API.
     * 
     * @param apiKey Organization API key for which the SDK information should be retrieved
     * @param softwareName Name for the SDK
     * @param softwareBundleId Bundle id for the SDK
     * @param platform Platform for the integration software
     * 
     * @return Software object for the latest integration matching platform and name
     * 
     * @throws IOException In the event of a network error
     */
    public Software getSoftwareIntegration(String apiKey, String softwareName, String softwareBundleId,
            String platform) throws IOException;
    
    /**
     * Signals the API to fetch all app icons associated with the current user.
     */
    public void prefetchAppIcons();
    
    /**
     * Sends the specified file to the specified URL in an HTTP form request.
     * 
     * @param postUrl URL to which to send the file
     * @param localFile File on local filesystem to transfer
     * @param mimeType Mime type of the file
     * @param servedFileName Name of the file as it should appear on the server
     * @param additionalParms Any additional HTTP POST parameters to pass (or null for none)
     * 
     * @return True if and only if the file was able to be sent
     * 
     * @throws IOException In the event of a network failure sending the file
     */
    public boolean sendFile(URL postUrl, File localFile, String mimeType,
            String servedFileName, Map<String, String> additionalParms) throws IOException;

    /** Logs out the current user - clears all session data and credentials */
    public void logout();

    /**
     * This is used to override the default user-agent for web requests made by the API.
     * 
     * This is useful when providing API functionality through a specific tool, passing
     * along the tool name and version.
     * 
     * @param userAgentStr String to set as the User-Agent for web requests
     */
    public void setUserAgent(String userAgentStr);

    String getBaseApiUrl();
}
