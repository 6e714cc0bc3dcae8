/*
 * Stand-in for the web API that the command-line tool's RestfulWebApi calls (a server that cannot be
 * had): a small working HTTP server on 127.0.0.1 that keeps its state in memory. It holds users and
 * their sessions, organizations with their apps and issues, the latest SDK and integration versions
 * with their jars and release notes, and every multipart upload with its fields and files. It starts
 * with one user, organization, app, SDK and integration (the constants below).
 * Start: mvn -q -pl stubs exec:java -Dexec.mainClass=stubs.webapi.WebApiServer -Dexec.args=8090
 * The tool reaches it with the system property crashlytics.api.url=http://127.0.0.1:8090.
 */
package stubs.webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Serves an in-memory JSON web API over HTTP on the loopback address: handle tries each path
 * pattern in turn, identifies the caller by a session token header or by an API key in the path,
 * and answers with JSON, a stored file, or a bare status from a Failure, while any other runtime
 * error becomes 400. Logging in maps a random token to the user's e-mail in _sessions, which later
 * token lookups read. Organization, app and issue listings are filtered by membership and ids.
 * Software lookups compare dotted versions numerically and answer 304 when the caller's version is
 * not older. Multipart uploads put their file parts into _files, so the download path can serve
 * them, and getUploads returns each upload's fields.
 */
public class WebApiServer {

	public static final String EMAIL = "developer@example.com";
	public static final String PASSWORD = "secret";
	public static final String API_KEY = "0123456789abcdef0123456789abcdef01234567";

	private static final String TOKEN_HEADER = "X-CRASHLYTICS-ACCESS-TOKEN";
	private static final Pattern APPS = Pattern.compile("/api/v2/organizations/([^/]+)/platforms/android/apps");
	private static final Pattern ISSUES = Pattern.compile("/api/v2/organizations/([^/]+)/apps/([^/]+)/issues");
	private static final Pattern SOFTWARE = Pattern.compile("/api/v2/keys/([^/]+)/platforms/([^/]+)/(sdks|integrations)/([^/]+)");
	private static final Pattern UPLOAD = Pattern.compile("/api/v2/keys/([^/]+)/platforms/android/deobs");
	private static final Pattern DOWNLOAD = Pattern.compile("/download/([^/]+)");
	private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Ends a request with an HTTP status other than 200. */
	@SuppressWarnings("serial")
	private static class Failure extends RuntimeException {
		final int _code;

		Failure(int code) {
			_code = code;
		}
	}

	private final HttpServer _server;
	private final String _baseUrl;
	// users by e-mail (with their password), session tokens to e-mail, organizations (with member
	// e-mails), apps (with org_id), issues (with app_id), software by "platform/kind/bundle id"
	private final Map<String, JSONObject> _users = new HashMap<String, JSONObject>();
	private final Map<String, String> _sessions = new HashMap<String, String>();
	private final List<JSONObject> _orgs = new ArrayList<JSONObject>();
	private final List<JSONObject> _apps = new ArrayList<JSONObject>();
	private final List<JSONObject> _issues = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> _software = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> _files = new HashMap<String, byte[]>();
	private final List<Map<String, String>> _uploads = new CopyOnWriteArrayList<Map<String, String>>();

	/** Starts the server on 127.0.0.1 at the port (0 picks a free one). */
	public WebApiServer(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_baseUrl = "http://127.0.0.1:" + _server.getAddress().getPort();
		_users.put(EMAIL, obj("email", EMAIL, "name", "Developer", "password", PASSWORD));
		JSONArray members = new JSONArray();
		members.add(EMAIL);
		_orgs.add(obj("id", "org-1", "name", "Example", "alias", "example", "api_key", API_KEY, "members", members));
		_apps.add(obj("id", "app-1", "org_id", "org-1", "name", "Sample", "bundle_identifier", "com.example.sample",
				"platform", "android", "icon64_url", "/download/icon64.png", "impacted_devices_count", 3L, "status", "activated"));
		_issues.add(obj("id", "issue-1", "app_id", "app-1", "title", "NullPointerException in MainActivity", "event_type", "fatal"));
		_issues.add(obj("id", "issue-2", "app_id", "app-1", "title", "Logged IOException in SyncTask", "event_type", "nonfatal"));
		addSoftware("android", "sdks", "com.crashlytics.android", "Crashlytics SDK", "1.2.0");
		addSoftware("android", "integrations", "com.crashlytics.tools.android", "Developer Tools", "1.1.0");
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", icon);
		_files.put("icon64.png", icon.toByteArray());
		_server.createContext("/", this::handle);
		_server.start();
	}

	public static void main(String[] args) throws IOException {
		WebApiServer server = new WebApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Web API stand-in at " + server.getBaseUrl() + " - user " + EMAIL + " / " + PASSWORD + ", API key " + API_KEY);
	}

	public String getBaseUrl() {
		return _baseUrl;
	}

	/** @return each upload's text fields, and its file fields as the names the files are kept under */
	public List<Map<String, String>> getUploads() {
		return _uploads;
	}

	public void stop() {
		_server.stop(0);
	}

	/** Each software version comes with a jar whose manifest names the version, and release notes. */
	private void addSoftware(String platform, String kind, String bundleId, String name, String version) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes section = new Attributes();
		section.put(Attributes.Name.SPECIFICATION_VERSION, version);
		manifest.getEntries().put("com/crashlytics/android/", section);
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		new JarOutputStream(jar, manifest).close();
		String file = bundleId + "-" + version;
		_files.put(file + ".jar", jar.toByteArray());
		_files.put(file + ".html", ("<html><body><h1>" + name + " " + version + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		_software.put(platform + "/" + kind + "/" + bundleId, obj("name", name, "bundle_identifier", bundleId, "platform", platform,
				"latest_version", version, "latest", obj("download_url", _baseUrl + "/download/" + file + ".jar",
						"release_notes", _baseUrl + "/download/" + file + ".html")));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean post = "POST".equals(ex.getRequestMethod());
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		int code = 200;
		byte[] out = null;
		String type = "application/json";
		try {
			Matcher m;
			Object json = null;
			if (path.equals("/api/v2/session") && post) {
				json = login(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} else if (path.equals("/api/v2/session")) {
				String token = token(ex);
				json = session(user(token), token);
			} else if (path.equals("/api/v2/organizations")) {
				json = orgs(user(token(ex)));
			} else if ((m = APPS.matcher(path)).matches()) {
				org(user(token(ex)), m.group(1));
				json = apps(m.group(1));
			} else if ((m = ISSUES.matcher(path)).matches()) {
				org(user(token(ex)), m.group(1));
				json = issues(m.group(1), m.group(2), query.get("event_type_equals"));
			} else if ((m = SOFTWARE.matcher(path)).matches()) {
				keyOrg(m.group(1));
				json = software(m.group(2) + "/" + m.group(3) + "/" + m.group(4), query.get("current_version"));
			} else if ((m = UPLOAD.matcher(path)).matches() && post) {
				keyOrg(m.group(1));
				json = upload(ex);
				code = 201;
			} else if ((m = DOWNLOAD.matcher(path)).matches() && _files.containsKey(m.group(1))) {
				out = _files.get(m.group(1));
				type = "application/octet-stream";
			} else {
				throw new Failure(404);
			}
			if (json != null) {
				out = JSONValue.toJSONString(json).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Failure f) {
			code = f._code;
		} catch (RuntimeException e) {
			code = 400;
		}
		System.out.println("[web API] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out == null ? -1 : out.length);
		if (out != null) {
			try (OutputStream body = ex.getResponseBody()) {
				body.write(out);
			}
		}
		ex.close();
	}

	private JSONObject login(String body) {
		JSONObject login = (JSONObject) JSONValue.parse(body);
		JSONObject user = login == null ? null : _users.get(login.get("email"));
		if (user == null || !user.get("password").equals(login.get("password"))) {
			throw new Failure(401);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		_sessions.put(token, (String) user.get("email"));
		return session(user, token);
	}

	/** @return the first access token sent that belongs to a session (the header may come twice) */
	private String token(HttpExchange ex) {
		List<String> tokens = ex.getRequestHeaders().get(TOKEN_HEADER);
		for (String token : tokens == null ? new ArrayList<String>() : tokens) {
			if (_sessions.containsKey(token)) {
				return token;
			}
		}
		return null;
	}

	private JSONObject user(String token) {
		if (token == null) {
			throw new Failure(401);
		}
		return _users.get(_sessions.get(token));
	}

	private JSONObject session(JSONObject user, String token) {
		JSONObject session = pick(user, "email", "name");
		session.put("token", token);
		session.put("organizations", orgs(user));
		return session;
	}

	private JSONArray orgs(JSONObject user) {
		JSONArray orgs = new JSONArray();
		for (JSONObject org : _orgs) {
			if (((List<?>) org.get("members")).contains(user.get("email"))) {
				JSONObject o = pick(org, "id", "name", "alias", "api_key");
				o.put("apps_counts", (long) apps(org.get("id").toString()).size());
				orgs.add(o);
			}
		}
		return orgs;
	}

	/** Only the user's own organizations are found. */
	private void org(JSONObject user, String id) {
		for (Object org : orgs(user)) {
			if (((JSONObject) org).get("id").equals(id)) {
				return;
			}
		}
		throw new Failure(404);
	}

	/** An API key that no organization owns is refused. */
	private void keyOrg(String apiKey) {
		for (JSONObject org : _orgs) {
			if (org.get("api_key").equals(apiKey)) {
				return;
			}
		}
		throw new Failure(403);
	}

	private JSONArray apps(String orgId) {
		JSONArray apps = new JSONArray();
		for (JSONObject app : _apps) {
			if (app.get("org_id").equals(orgId)) {
				JSONObject a = pick(app, "id", "name", "bundle_identifier", "platform", "icon64_url", "impacted_devices_count", "status");
				a.put("unresolved_issues_count", (long) issues(orgId, app.get("id").toString(), null).size());
				apps.add(a);
			}
		}
		return apps;
	}

	/** @return the app's issues of the event type, or all of them for a null type */
	private JSONArray issues(String orgId, String appId, String eventType) {
		JSONArray issues = new JSONArray();
		for (JSONObject app : _apps) {
			if (app.get("id").equals(appId) && app.get("org_id").equals(orgId)) {
				for (JSONObject issue : _issues) {
					if (issue.get("app_id").equals(appId) && (eventType == null || eventType.equals(issue.get("event_type")))) {
						issues.add(pick(issue, "id", "title", "event_type"));
					}
				}
			}
		}
		return issues;
	}

	/** @return the latest version, or 304 when the caller's current version is not older */
	private JSONObject software(String id, String currentVersion) {
		JSONObject software = _software.get(id);
		if (software == null) {
			throw new Failure(404);
		}
		if (currentVersion != null && !older(currentVersion, (String) software.get("latest_version"))) {
			throw new Failure(304);
		}
		return software;
	}

	/** Keeps each file part under its file name (downloadable) and every field of the upload. */
	private JSONObject upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!boundary.find()) {
			throw new Failure(400);
		}
		// ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new TreeMap<String, String>();
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(part);
			if (split < 0 || !name.find() || name.start() > split) {
				continue;
			}
			String headers = part.substring(0, split);
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			Matcher filename = PART_FILENAME.matcher(headers);
			if (filename.find()) {
				_files.put(filename.group(1), content);
				fields.put(name.group(1), filename.group(1));
			} else {
				fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
		_uploads.add(fields);
		System.out.println("[web API] upload " + fields);
		return new JSONObject(fields);
	}

	private static boolean older(String version, String latest) {
		String[] a = version.split("\\."), b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject obj(Object... keysAndValues) {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			obj.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject obj = new JSONObject();
		for (String key : keys) {
			obj.put(key, from.get(key));
		}
		return obj;
	}
}
