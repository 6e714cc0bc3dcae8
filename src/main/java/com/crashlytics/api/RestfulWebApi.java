/*
 * Calls a remote REST API over Apache HttpClient and keeps the signed-in user, organizations, apps
 * and issues in memory, with the user and organizations also saved as JSON files under
 * DeveloperTools.CRASHLYTICS_DATA_ROOT. Public methods build a URI from the base URL and go
 * through getJSON or postJSON into requestJSON. requestJSON adds the shared headers, takes proxy
 * settings from system properties via ProtocolScheme and ProxySettings, runs the request on a
 * fresh client and parses a 2xx body as JSON. The constructor restores a saved user,
 * authenticateUser writes the files and logout deletes them. The async variants run on new threads
 * and report back through ApiCallback.
 */
package com.crashlytics.api;

import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Cached state is read and replaced inside synchronized methods, so a background fetch and a
 * foreground call on the same instance take turns. The constructor's disk load is the exception,
 * as it runs before the object is shared.
 */
public class RestfulWebApi implements WebApi {

	/**
	 * Standard JVM proxy property names. ProtocolScheme picks the http or https set from a
	 * request's scheme, and ProxySettings.create reads them each time a request is built.
	 */
	private static final String HTTP_PROXY_HOST_PROP = "http.proxyHost";
	private static final String HTTPS_PROXY_HOST_PROP = "https.proxyHost";
	private static final String HTTP_PROXY_USER_PROP = "http.proxyUser";
	private static final String HTTPS_PROXY_USER_PROP = "https.proxyUser";
	private static final String HTTP_PROXY_PASSWORD_PROP = "http.proxyPassword";
	private static final String HTTPS_PROXY_PASSWORD_PROP = "https.proxyPassword";
	private static final String HTTP_PROXY_PORT_PROP = "http.proxyPort";
	private static final String HTTPS_PROXY_PORT_PROP = "https.proxyPort";

  /**
   * Cache files are named tag plus this extension under the data root, so the user and
   * organizations live in "User.json" and "Orgs.json".
   */
  private static final String JSON_FILE_EXTENSION = ".json";
  private static final String ORGS_TAG = "Orgs";
  private static final String USER_TAG = "User";
  private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Sent as the event_type_equals query value. getIssues(App, boolean) fetches one list per type
	 * and joins them.
	 */
	private static final String FATAL_TYPE = "fatal";
	private static final String NONFATAL_TYPE = "nonfatal";

  private static final String APPLICATION_JSON = "application/json";
  private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

  private static final String USER_AGENT_HEADER = "User-Agent";
  private static final String ACCEPT_HEADER = "Accept";
  private static final String REQUEST_ID_HEADER = "X-Request-Id";
  /**
   * Carries the signed-in user's token. authenticateWithToken also passes it as a caller header to
   * check a token before any user is set.
   */
  private static final String ACCESS_TOKEN_HEADER = "X-CRASHLYTICS-ACCESS-TOKEN";
  private static final String DEV_TOKEN_HEADER = "X-CRASHLYTICS-DEVELOPER-TOKEN";

  /**
   * Added to every request by applyCommonHeadersTo as the developer-token header.
   */
  private static final String DEV_TOKEN = "YOUR_CRASHLYTICS_DEVELOPER_TOKEN";


  /**
   * Each API path is appended directly and starts with "/", e.g. base + "/api/v2/session".
   */
  private String _baseApiUrl;
  /**
   * Null while signed out, and then no access-token header is sent.
   */
  private User _user = null;

  /**
   * Null means not loaded. getApps rebuilds it when it is null or a refresh is forced, and logout
   * sets it back to null.
   */
  private List<App> _appsCache = null;
  /**
   * May be seeded from Orgs.json in the constructor or from the session response in
   * authenticateUser, before any organizations request is made.
   */
  private List<Organization> _orgsCache = null;
  /**
   * Keys are two-element lists [app, type]. List equality compares elements with equals, so a
   * lookup matches an App equal to the stored one.
   */
  private Map<List<Object>, List<Issue>> _issuesCache;

  /**
   * Null leaves the User-Agent to the HTTP client's own default.
   */
  private String _userAgent;

	public RestfulWebApi() {
		// The base URL can be overridden with the crashlytics.api.url system property.
		this(System.getProperty("crashlytics.api.url", "https://api.crashlytics.com"));
	}

	public RestfulWebApi(String baseApiUrl) {
		_baseApiUrl = baseApiUrl;
		_issuesCache = new HashMap<List<Object>, List<Issue>>();

		// Restores a previously signed-in user from disk, so requests carry a token without
		// signing in again.
		loadUserFromCache();
	}

  /**
   * Uses addHeader for the token headers and setHeader for User-Agent. Each request object gets
   * this once. A later setHeader with the same name, as in requestJSON's caller headers, replaces
   * both the added value and this one.
   */
  private void applyCommonHeadersTo(HttpRequestBase request) {
    request.addHeader(DEV_TOKEN_HEADER, DEV_TOKEN);
    if (null != _userAgent) {
      request.setHeader(USER_AGENT_HEADER, _userAgent);
    }
    if (null != _user) {
      request.addHeader(ACCESS_TOKEN_HEADER, _user.getToken());
    }
  }

  private void deleteFileInCache(String fileName) {
    File file = new File(DeveloperTools.CRASHLYTICS_DATA_ROOT.getPath(), fileName + JSON_FILE_EXTENSION);
    // The result is ignored, so a missing file is not an error.
    file.delete();
  }

  /**
   * A forced reload replaces the cache for every app, not just this one. The cache is keyed by app
   * and event type.
   */
  private synchronized List<Issue> getIssues(App app, boolean force, String type) throws IOException, AuthenticationException {
    // Don't refresh issues without being forced to reload.
    if (force) {
      // Replaces the map for every app and type, not only the key asked for.
      _issuesCache = new HashMap<List<Object>, List<Issue>>();
    }

    // For example [app, "nonfatal"] keeps the nonfatal list apart from the fatal one for the same
    // app.
    List<Object> key = Arrays.<Object>asList(app, type);
    if (!_issuesCache.containsKey(key)) {
      // For example organization 42 and app 7 give base +
      // "/api/v2/organizations/42/apps/7/issues?event_type_equals=fatal".
      String urlString = getBaseApiUrl() + "/api/v2/organizations/" + app.getOrganization().getId() + "/apps/" + app.getId() + "/issues?event_type_equals=" + type;
      URI uri = null;
      try {
        uri = new URI(urlString);
      } catch (URISyntaxException e) {
        DeveloperTools.logE("bad URI: " + uri, e);
        // Nothing is cached on this path, so the next call builds the URI again.
        return null;
      }
      // The cast requires the response body to be a JSON array. A non-2xx response other than
      // 401/403 yields null here.
      JSONArray j = (JSONArray) getJSON(uri, Collections.<String, String>emptyMap());
      if (j != null) {
        DeveloperTools.logD("Issue RESPONSE:" + j.toJSONString());
      }
      // Built even when the response is null, so a failed fetch caches an empty list until a
      // forced reload.
      List<Issue> issues = new LinkedList<Issue>();
      if (j != null) {
        for(int i=0; i < j.size(); i++) {
          // A malformed element is logged and skipped, and the remaining issues are still kept.
          try {
          Issue issue = new Issue((JSONObject) j.get(i), app);
          issues.add(issue);
          } catch(Exception e) {
            DeveloperTools.logE("Couldn't parse issue", e);
          }
        }
      }

      DeveloperTools.logD("Issues:" + issues.size());
      _issuesCache.put(key, issues);
    }

    // Returns a read-only view, so callers cannot change the cached list.
    return _issuesCache.containsKey(key) ? Collections.unmodifiableList(_issuesCache.get(key)) : Collections.<Issue>emptyList();
  }

	private Object getJSON(URI uri, Map<String, String> headers) throws IOException, AuthenticationException {
    // A GET sends no body, so no payload is passed.
    return requestJSON(new HttpGet(uri), null, headers);
  }

  private static String getRequestId(HttpResponse response) {
    Header idHeader = response.getFirstHeader(REQUEST_ID_HEADER);
    // The text "null" stands in when the server sent no request id. It appears only in logs and
    // exception messages.
    return (null == idHeader) ? "null" : idHeader.getValue();
  }

	/**
	 * Returns whatever json-simple parses (an object or an array). It returns null when the file
	 * is absent or unreadable, and JSONValue.parse(String) also returns null on malformed text.
	 */
	private Object loadFromCache(String path) {
		File cacheFile = new File(DeveloperTools.CRASHLYTICS_DATA_ROOT.getPath(), path + JSON_FILE_EXTENSION);
		if(cacheFile.exists()) {
			try {
				String content = FileUtils.fileToString(cacheFile);
				return JSONValue.parse(content);
			} catch (IOException e) {
				DeveloperTools.logE("Could not read cache file " + cacheFile, e);
			}
		}
		return null;
	}

	private void loadUserFromCache() {
    // The cast expects the saved user file to hold a JSON object.
    JSONObject user = (JSONObject) loadFromCache(USER_TAG);
    if(null != user) {
      User u = new User(user);
      if (u != null) {
        // Organizations are read only when a user file exists. They are appended to the existing
        // cache, which is still null during construction and is then created.
        JSONArray orgs = ((JSONArray) loadFromCache(ORGS_TAG));
        if (orgs != null) {
          if (null == _orgsCache) {
            _orgsCache = new LinkedList<Organization>();
          }
          for(int i=0; i < orgs.size(); i++) {
            _orgsCache.add(new Organization((JSONObject) orgs.get(i)));
          }
        }

        // The user is set after the organizations load, so the cache is ready before any request
        // carries the token.
        setUser(u);
      }
		}
	}

  private void logRequest(HttpRequestBase request) {
    DeveloperTools.logD("REQUEST: " + request.getURI());
  }

  private void logResponse(HttpResponse response, int code) {
    DeveloperTools.logD("RESPONSE: [reqId=" + getRequestId(response) + "]" + code);
  }

  /**
   * Logs the parsed body along with the status, so responses show up in debug logs.
   */
  private void logResponse(HttpResponse response, int code, Object body) {
    DeveloperTools.logD("RESPONSE: [reqId=" + getRequestId(response) + "]" + code + ";" + body);
  }

	private Object postJSON(URI uri, JSONObject json) throws IOException, AuthenticationException {
    HttpPost req = new HttpPost(uri);
    if (null != json) {
      // The body is the JSON text encoded as UTF-8 and labelled application/json. A null json
      // sends a POST with no entity.
      ByteArrayEntity body = new ByteArrayEntity(json.toString().getBytes(UTF_8));
      body.setContentType(APPLICATION_JSON);
      req.setEntity(body);
    }

    return requestJSON(req, json, Collections.<String, String>emptyMap());
  }

  /**
   * Returns the parsed JSON for a 2xx response and throws AuthenticationException for 401 or 403.
   * Any other status returns null without an exception, e.g. a 404 is only logged.
   */
  private Object requestJSON(HttpRequestBase req, JSONObject payload, Map<String, String> headers) throws IOException, AuthenticationException {
    Object result = null;
    // Common headers go on first. The Accept header is then set, replacing any earlier value, and
    // caller headers are set last with their values trimmed, replacing any earlier value.
    applyCommonHeadersTo(req);
    // Replaces any Accept value so the server is asked for JSON.
    req.setHeader(ACCEPT_HEADER, APPLICATION_JSON);
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      // Values are trimmed, and setHeader replaces same-named headers from applyCommonHeadersTo,
      // so a caller's access token wins over the signed-in user's.
      req.setHeader(entry.getKey(), entry.getValue().trim());
    }
    // The request URI's scheme chooses which proxy properties apply, e.g. "https" reads
    // https.proxyHost.
    ProxySettings proxy = ProxySettings.create(ProtocolScheme.getType(req));
    // A new client is built per request and closed in the finally block, so no connection state is
    // shared between calls.
    HttpClient client = getClient(proxy);
    try {

    // Routes through the proxy only when both its host and port properties are set.
    req.setConfig(proxy.getConfig());
    logRequest(req);
    HttpResponse httpResponse = client.execute(req);
    int code = httpResponse.getStatusLine().getStatusCode();
    if (code >= 200 && code < 300) {
      // Only 2xx bodies are read, decoded as UTF-8 and closed even if parsing fails.
      Reader reader = new InputStreamReader(httpResponse.getEntity().getContent(), Charset.forName("UTF8"));
      try {
        result = JSONValue.parse(reader);
      } finally {
        reader.close();
      }
    } else if (code == 401 || code == 403) {
      throw new AuthenticationException("Crashlytics Authentication failed [reqId=" + getRequestId(httpResponse) + "] " + code);
    }
    logResponse(httpResponse, code, result);
    return result;
    } finally {
      // Runs on success, on the auth exception and on I/O errors alike.
      closeClient(client);
    }
  }

	private void setUser(User u) {
		_user = u;
	}

  private static void closeClient(HttpClient client) {
    // Clients built by HttpClients are CloseableHttpClient, so they are closed here. A close
    // failure is only logged, so it never hides the request's own result.
    if (client instanceof Closeable) {
      try {
        ((Closeable) client).close();
      } catch (IOException e) {
        DeveloperTools.logW("Could not close HTTP client", e);
      }
    }
  }

  private void writeJSONToFile(String path, JSONArray json) {
    writeJSONToFile(path, json.toJSONString().getBytes(UTF_8));
  }

  private void writeJSONToFile(String path, JSONObject json) {
    writeJSONToFile(path, json.toJSONString().getBytes(UTF_8));
  }

  /**
   * Overwrites the file. Write errors are logged and not thrown, so the in-memory state stays
   * updated even if the disk copy fails.
   */
  private void writeJSONToFile(String path, byte[] bytes) {
    File cache = new File(DeveloperTools.CRASHLYTICS_DATA_ROOT.getPath(), path + JSON_FILE_EXTENSION);
    FileOutputStream output = null;
    try {
      output = new FileOutputStream(cache);
      output.write(bytes);
      output.flush();
    } catch (IOException e) {
      DeveloperTools.logE("Could not write " + cache, e);
    } finally {
      if (null != output) {
        try {
          output.close();
        } catch (IOException e) {
          DeveloperTools.logE("Could not close " + cache, e);
        }
      }
    }
  }

  /**
   * Returns at once. The callback runs on the worker thread, not the caller's.
   */
  @Override
	public void asyncAuthenticate(final String email, final String password, final ApiCallback callback) {
    // Spawn a new thread for authentication, and return immediately
    Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
        User u = null;
        try {
          // An exception goes to onAuthenticateException. A failed login that returns a null user
          // still reaches onAuthenticated with null.
          u = authenticateUser(email, password);
        } catch (Exception e) {
          if (null != callback) {
            callback.onAuthenticateException(RestfulWebApi.this, e);
          }
          return;
        }

				if (null != callback) {
					callback.onAuthenticated(RestfulWebApi.this, u);
				}
			}
		});

		worker.start();
  }

  @Override
  public void asyncAuthenticateWithToken(final String token, final ApiCallback callback) {

    // Spawn a new thread for authentication, and return immediately
    Thread worker = new Thread(new Runnable() {
      @Override
      public void run() {
        User u = null;
        try {
          u = authenticateWithToken(token);
        } catch (Exception e) {
          if (null != callback) {
            callback.onAuthenticateException(RestfulWebApi.this, e);
          }
          return;
        }

        if (null != callback) {
          callback.onAuthenticated(RestfulWebApi.this, u);
        }
      }
    });

    worker.start();
  }

  @Override
	public final synchronized User authenticateUser(String email, String password) throws IOException {
		// Logging out first clears the user, so the credentials POST carries no old access token
		// and a failed login leaves no one signed in.
		logout();
		JSONObject json = new JSONObject();
		json.put("email", email);
		json.put("password", password);

		String urlString = getBaseApiUrl() + "/api/v2/session";
		URI uri = null;
		try {
			uri = new URI(urlString);
		} catch (URISyntaxException e) {
      DeveloperTools.logE("bad URI: " + uri, e);
			return null;
		}

    JSONObject result = null;
    try {
  		// A 401/403 is swallowed here, leaving result null so the method returns the cleared user,
  		// which is null.
  		result = (JSONObject) postJSON(uri, json);
    } catch (AuthenticationException e) {
      // no-op
    }
		if (null != result) {
      setUser(new User(result));
      // Saves the whole session response as User.json, which loadUserFromCache reads back in the
      // constructor.
      writeJSONToFile(USER_TAG, result);

      // An "organizations" array in the session response seeds the organization cache and
      // Orgs.json without a separate request.
      JSONArray orgs = (JSONArray) result.get("organizations");
      if(null != orgs) {
        writeJSONToFile(ORGS_TAG, orgs);
        _orgsCache = new LinkedList<Organization>();
        for(int i=0; i < orgs.size(); i++) {
          _orgsCache.add(new Organization((JSONObject) orgs.get(i)));
        }
      }
    }
    return _user;
	}

  @Override
  public final synchronized User authenticateWithToken(String token) throws IOException {
    Map<String, String> map = new HashMap<String, String>();
    map.put(ACCESS_TOKEN_HEADER, token);

    String urlString = getBaseApiUrl() + "/api/v2/session";
    URI uri = null;
    try {
      uri = new URI(urlString);
    } catch (URISyntaxException e) {
      DeveloperTools.logE("bad URI: " + uri, e);
      return null;
    }

    try {
      JSONObject result = (JSONObject) getJSON(uri, map);
      // The user is replaced only on a 2xx response. The method then returns whatever _user holds.
      if (null != result) {
        setUser(new User(result));
      }
    } catch (AuthenticationException e) {
      DeveloperTools.logE("Unable to authenticate user.", e);
      return null;
    }
    return _user;
  }

  @Override
	public boolean downloadFile(URL url, File f) throws IOException {
    HttpGet req;
    try {
      req = new HttpGet(url.toURI());
    } catch (URISyntaxException e) {
      // A URL that is not a valid URI is treated as a programming error and surfaces unchecked.
      throw new RuntimeException(e);
    }
    applyCommonHeadersTo(req);
    // addHeader is used because applyCommonHeadersTo sets no Accept header here.
    req.addHeader(ACCEPT_HEADER, APPLICATION_OCTET_STREAM);

    ProxySettings proxy = ProxySettings.create(ProtocolScheme.getType(url));
    HttpClient client = getClient(proxy);
    try {
    req.setConfig(proxy.getConfig());
    logRequest(req);
    HttpResponse response = client.execute(req);

    int code = response.getStatusLine().getStatusCode();
    logResponse(response, code);

    if (code == 200) {
      FileOutputStream output = null;
      try {
        output = new FileOutputStream(f);
        // Streams the response entity straight into the file, replacing its contents. The stream
        // is closed even if the write fails.
        response.getEntity().writeTo(output);
        output.flush();

        return true;
      } finally {
        if (null != output) {
          output.close();
        }
      }
    }
    return false;
    } finally {
      closeClient(client);
    }
  }

  @Override
	public void fetchApps(final ApiCallback callback) {
		// Spawn a new thread to fetch the apps, and return immediately
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				List<App> apps = null;
        try {
          // A forced refresh, which also refetches organizations inside getApps.
          apps = getApps(true);
        } catch (Exception e) {
          if (null != callback) {
            callback.onAppException(RestfulWebApi.this, e);
          }
          return;
        }

        if (null != callback) {
					callback.onRetrievedApps(RestfulWebApi.this, apps);
				}
			}
		});

		worker.start();
	}

  @Override
  public Software getAndroidSDK(Organization org, String version) throws IOException {
    // Passes the organization's API key on to the key-based overload.
    return getAndroidSDK(org.getApiKey(), version);
  }

  @Override
  public Software getAndroidSDK(String apiKey, String version) throws IOException {
    URI uri;
    try {
      // Key and version are concatenated unescaped, so a character that is illegal in a URI, such
      // as a space in the version, raises URISyntaxException and becomes a RuntimeException.
      uri = new URI(_baseApiUrl + "/api/v2/keys/" + apiKey + "/platforms/android/sdks/com.crashlytics.android?current_version=" + version);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }

    JSONObject result = null;
    try {
      result = (JSONObject) getJSON(uri, Collections.<String, String>emptyMap());
    } catch (AuthenticationException e) {
      // An auth failure is only logged and falls through to a null return.
      DeveloperTools.logW("Unexpected failed authentication", e);
    }

    // Null when the response was not 2xx or the auth check failed. Otherwise the result is built
    // by Software.createFromJSON.
    return (null == result) ? null : Software.createFromJSON(result);
  }

  @Override
  public List<App> getApps(Organization o, boolean force) throws IOException, AuthenticationException {
    List<App> apps = getApps(force);
    List<App> orgApps = new LinkedList<App>();
    for (App app : apps) {
      if (app.getOrganization().equals(o)) {
        orgApps.add(app);
    }
  }
    return orgApps;
  }

  @Override
  public synchronized List<App> getApps(boolean forceRefresh) throws IOException, AuthenticationException {
    // A null cache is treated like a forced refresh.
    if (forceRefresh || _appsCache == null) {
      _appsCache = new LinkedList<App>();

      // Organizations are always refetched when apps are rebuilt, even if the rebuild is only due
      // to an empty cache.
      List<Organization> orgs = getOrgs(true);
      for(Organization org: orgs) {
        String urlString = getBaseApiUrl() + "/api/v2/organizations/" + org.getId() + "/platforms/android/apps";
        URI uri = null;
        try {
          uri = new URI(urlString);
        } catch (URISyntaxException e) {
          DeveloperTools.logE("bad URI: " + uri, e);
          return null;
        }

        JSONArray j = (JSONArray) getJSON(uri, Collections.<String, String>emptyMap());

        if (j != null) {
          for (int i = 0; i < j.size(); i++) {
            App t = new App((JSONObject) j.get(i), org);
            // Keeps only apps whose platform is "android", ignoring case, even though the path
            // already asks for Android apps.
            if (t.getPlatform().equalsIgnoreCase("android")) {
              _appsCache.add(t);
            }
          }
        }
      }

    }

    // A read-only view, so callers cannot change the cache.
    return Collections.unmodifiableList(_appsCache);
  }

  @Override
	public String getBaseApiUrl() {
		return _baseApiUrl;
	}

	/**
	 * Public and not final, so a subclass can supply its own client for every request path in this
	 * class.
	 */
	public HttpClient getClient(ProxySettings proxy) throws IOException {
    return proxy.getClient();
	}

  @Override
	public User getCurrentUser() {
	  return _user;
	}

  @Override
	public synchronized List<Issue> getIssues(App app, boolean force) throws IOException, AuthenticationException {
    // A fresh, modifiable list holding the fatal issues first, then the nonfatal ones.
    List<Issue> issues = new LinkedList<Issue>();
    issues.addAll(getIssues(app, force, FATAL_TYPE));
    issues.addAll(getIssues(app, force, NONFATAL_TYPE));
		return issues;
	}

  @Override
	public synchronized List<Organization> getOrgs(boolean forceRefresh) throws IOException, AuthenticationException {
    // A forced refresh empties the cache before the request, so a null response leaves it empty
    // rather than stale.
    if (forceRefresh || _orgsCache == null) {
      _orgsCache = new LinkedList<Organization>();

      String urlString = getBaseApiUrl() + "/api/v2/organizations";
      URI uri = null;
      try {
        uri = new URI(urlString);
      } catch (URISyntaxException e) {
        DeveloperTools.logE("bad URI: " + uri, e);
        return null;
      }

      JSONArray j = (JSONArray) getJSON(uri, Collections.<String, String>emptyMap());

      if (j != null) {
        for (int i=0; i < j.size(); i++) {
          _orgsCache.add(new Organization((JSONObject) j.get(i)));
        }
        // Orgs.json is rewritten only when the server returned an array.
        writeJSONToFile(ORGS_TAG, j);
      }
    }

    return Collections.unmodifiableList(_orgsCache);
	}

  @Override
  public Software getSoftwareIntegration(Organization org, String platform, String name, String version) throws IOException {
    // Uses the organization's API key, like getAndroidSDK.
    return getSoftwareIntegration(org.getApiKey(), platform, name, version);
  }

  @Override
  public Software getSoftwareIntegration(String apiKey, String platform, String name, String version) throws IOException {
    URI uri;
    try {
      // Platform, name and version are inserted unescaped, so they must be valid URI text or a
      // RuntimeException follows.
      uri = new URI(_baseApiUrl + "/api/v2/keys/" + apiKey + "/platforms/" + platform + "/integrations/" + name + "?current_version=" + version);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }

    JSONObject result = null;
    try {
      result = (JSONObject) getJSON(uri, Collections.<String, String>emptyMap());
    } catch (AuthenticationException e) {
      DeveloperTools.logW("Unexpected failed authentication", e);
    }

    // Null when the response was not 2xx or authentication failed.
    return (null == result) ? null : Software.createFromJSON(result);
  }

  @Override
	public final synchronized void logout() {
		setUser(null);
		deleteFileInCache(USER_TAG);
		deleteFileInCache(ORGS_TAG);
    _appsCache = null;
    _orgsCache = null;
  }

  @Override
	public void prefetchAppIcons() {
		// Spawn a new thread to prefetch the icons, and return immediately
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// Checks for a signed-in user when the thread runs, not when it is started.
				if (null != _user) {
          List<App> apps;
          try {
            // Uses cached apps when present, so no refresh is forced just for icons.
            apps = getApps(false);
            for(App app: apps)
            {
              app.getCachedIconImageOrNull(); // populate the cache for that app
            }
          } catch (AuthenticationException e) {
            DeveloperTools.logD("Authentication revoked during icon prefetch.");
          } catch (IOException e) {
            DeveloperTools.logW("IOException during icon prefectch.", e);
          }
				}
			}
		});
		worker.start();
	}

  @Override
	public boolean sendFile(URL url, File file, String mime, String param, Map<String, String> extras) throws IOException {
		DeveloperTools.logD("POST file: " + file + " to URL: " + url);
    HttpPost req;
    try {
      req = new HttpPost(url.toURI());
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
    // ContentType.create rejects a malformed MIME string, so a bad mime fails before any network
    // call.
    ContentType contentType = ContentType.create(mime);

    applyCommonHeadersTo(req);

    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    for (Map.Entry<String, String> entry : extras.entrySet()) {
      builder.addPart(entry.getKey(), new StringBody(entry.getValue(), contentType)); 
    }
		builder.addPart(param, new FileBody(file, contentType));

    req.setEntity(builder.build());

    ProxySettings proxy = ProxySettings.create(ProtocolScheme.getType(url));
    HttpClient client = getClient(proxy);
    try {
    req.setConfig(proxy.getConfig());

    HttpResponse response = client.execute(req);
    int code = response.getStatusLine().getStatusCode();
		DeveloperTools.logD("POST response: [reqId=" + getRequestId(response) + "] " + code);

    // A 401/403 gives false here rather than an AuthenticationException.
    return (code >= 200 && code < 300);
    } finally {
      closeClient(client);
    }
	}

  @Override
  public synchronized void setUserAgent(String userAgent) {
    this._userAgent = userAgent;
  }

  /**
   * Holds the proxy values read for one scheme. Host and port decide routing, and all four values
   * must be present before credentials are attached.
   */
  public static class ProxySettings {
    private final String _proxyHost;
    private final Integer _proxyPort;
    private final String _proxyUser;
    private final String _proxyPassword;

    public ProxySettings(String proxyHost, Integer proxyPort, String proxyUser, String proxyPassword) {
      _proxyHost = proxyHost;
      _proxyPort = proxyPort;
      _proxyUser = proxyUser;
      _proxyPassword = proxyPassword;
    }

    /**
     * Missing properties stay null. A port string like "8080" becomes 8080, while one like "80a"
     * raises an IOException before any request is made.
     */
    public static ProxySettings create(ProtocolScheme protocol) throws IOException {
      String proxyHost = protocol.getHost();
      String proxyUser = protocol.getUser();
      String proxyPassword = protocol.getPassword();
      String proxyPortStr = protocol.getPort();

      Integer proxyPort = null;
      try {
        if (null != proxyPortStr) {
          proxyPort = Integer.parseInt(proxyPortStr);
        }
      } catch (NumberFormatException e) {
        throw new IOException("Crashlytics could not read proxy port string.");
      }

      return new ProxySettings(proxyHost, proxyPort, proxyUser, proxyPassword);
    }

    public HttpClient getClient() throws IOException {
      CloseableHttpClient client;
      // Credentials need all four values. Host and port alone still route through the proxy, via
      // getConfig, but without authentication.
      if (null != _proxyHost && null != _proxyPort && null != _proxyUser && null != _proxyPassword) {
        DeveloperTools.logD("Crashlytics using proxy auth:" + _proxyUser);
        CredentialsProvider cp = new BasicCredentialsProvider();
        UsernamePasswordCredentials c = new UsernamePasswordCredentials(_proxyUser, _proxyPassword);
        // The AuthScope limits these credentials to that proxy host and port.
        cp.setCredentials(new AuthScope(_proxyHost, _proxyPort), c);

        client = HttpClients.custom().setDefaultCredentialsProvider(cp).build();
      } else {
        client = HttpClients.createDefault();
      }

      return client;
    }

    public RequestConfig getConfig() {
      RequestConfig config;
      if (null != _proxyHost && null != _proxyPort) {
        DeveloperTools.logD("Crashlytics using custom proxy settings: " + _proxyHost + ":" + _proxyPort);
        HttpHost proxy = new HttpHost(_proxyHost, _proxyPort);
        config = RequestConfig.custom().setProxy(proxy).build();
      } else {
        // With no proxy host or port, the request gets the default config and no explicit proxy.
        config = RequestConfig.DEFAULT;
      }
      return config;
    }
  }

  /**
   * Maps a URL scheme to its proxy property names. Other has none, so each getter returns null and
   * no proxy is used.
   */
  public static enum ProtocolScheme {
    HTTP(HTTP_PROXY_HOST_PROP, HTTP_PROXY_USER_PROP, HTTP_PROXY_PASSWORD_PROP, HTTP_PROXY_PORT_PROP),
    HTTPS(HTTPS_PROXY_HOST_PROP, HTTPS_PROXY_USER_PROP, HTTPS_PROXY_PASSWORD_PROP, HTTPS_PROXY_PORT_PROP),
    Other(null, null, null, null);

    private String _proxyHostProp;
    private String _proxyUserProp;
    private String _proxyPasswordProp;
    private String _proxyPortProp;

    private ProtocolScheme(String proxyHost, String proxyUser, String proxyPassword, String proxyPort) {
      _proxyHostProp = proxyHost;
      _proxyUserProp = proxyUser;
      _proxyPasswordProp = proxyPassword;
      _proxyPortProp = proxyPort;
    }

    public static ProtocolScheme getType(String scheme) {
      // Matching ignores case, so "HTTPS" and "https" both give HTTPS, and something like "ftp"
      // gives Other.
      return scheme.equalsIgnoreCase("HTTP") ? HTTP :
             scheme.equalsIgnoreCase("HTTPS") ? HTTPS : Other;
    }

    public static ProtocolScheme getType(URL url) {
      return getType(url.getProtocol());
    }

    public static ProtocolScheme getType(HttpRequestBase req) {
      // Uses the scheme of the request's own URI.
      return getType(req.getURI().getScheme());
    }

    public String getHost() {
      // System properties are read at each call, so a changed proxy setting takes effect on the
      // next request.
      return (null == _proxyHostProp) ? null : System.getProperty(_proxyHostProp);
    }

    public String getPassword() {
      return (null == _proxyPasswordProp) ? null : System.getProperty(_proxyPasswordProp);
    }

    public String getPort() {
      return (null == _proxyPortProp) ? null : System.getProperty(_proxyPortProp);
    }

    public String getUser() {
      return (null == _proxyUserProp) ? null : System.getProperty(_proxyUserProp);
    }
  }
}
