package com.evveto.forextrader.livechat;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.evveto.forextrader.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the live-chat host: a session for the site's account id, availability, one chat at a
 * time under visitorName, its lines, custom variables and stop. Each operation is one HTTP request
 * to "<account url>/<ChatRequestType>"; the host answers in XML, read with the pull parser, and
 * refuses with a non-2xx status. While a chat runs, new lines are fetched in the background and
 * posted on the main thread to messages and to each of mHandlers, as ChatActivity expects.
 */
public class LivePersonChatService {

	/** No session with the host. */
	public static final int STATE_NONE = 0;
	/** Session open, no chat. */
	public static final int STATE_SESSION = 1;
	/** Chat requested, no agent has taken it yet. */
	public static final int STATE_WAITING = 2;
	/** An agent has taken the chat: lines may be sent. */
	public static final int STATE_CHATTING = 3;

	private static final long POLL_INTERVAL_MS = 1000;
	private static final int TIMEOUT_MS = 15000;

	private static LivePersonChatService _instance;
	private static String _hostUrl;

	public String visitorName;
	/** The current chat's lines; changed on the main thread only. */
	public final ArrayList<ChatLineEvent> messages = new ArrayList<ChatLineEvent>();
	/** Get ChatActivity.MESSAGE_STATE_CHANGE (arg1: state) and MESSAGE_READ (obj: ChatLineEvent). */
	public final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	private final Map<String, String> _customVariables = new LinkedHashMap<String, String>();
	private ScheduledExecutorService _worker;
	private volatile String _accountUrl;
	private String _chatId;
	private int _linesRead;
	private int _state = STATE_NONE;

	public static synchronized LivePersonChatService getInstance() {
		if (_instance == null) {
			_instance = new LivePersonChatService();
		}
		return _instance;
	}

	/**
	 * Points the service at this URL root (such as "http://127.0.0.1:8092") instead of the host the
	 * callers name; null goes back to theirs.
	 */
	public static void setHostUrl(String url) {
		_hostUrl = url;
	}

	/** Stops the running chat, if any, ignoring failures. */
	public static void ensureStopped() {
		try {
			getInstance().stop();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	public synchronized int getState() {
		return _state;
	}

	public synchronized void initSession(String host, String accountId) throws IOException, ChatApiException,
			URISyntaxException, XmlPullParserException {
		String root = (_hostUrl != null) ? _hostUrl : "https://" + host;
		_accountUrl = new URI(root + "/api/account/" + URLEncoder.encode(accountId, "UTF-8")).toString();
		if (_state == STATE_NONE) {
			setState(STATE_SESSION);
		}
	}

	/** Asks the session's account, which is the accountId the callers pass here too. */
	public boolean checkAvailability(String accountId) throws IOException, ChatApiException, URISyntaxException,
			XmlPullParserException {
		XmlPullParser answer = request(ChatRequestType.Availability, "GET");
		return Boolean.parseBoolean(answer.getAttributeValue(null, "available"));
	}

	/**
	 * Requests a chat under visitorName. False when the host takes no chat (no agent there).
	 */
	public boolean startChat() throws IOException, ChatApiException, URISyntaxException, XmlPullParserException {
		stop();
		XmlPullParser answer = request(ChatRequestType.RequestChat, "POST", "visitorName", visitorName);
		ChatState state = ChatState.valueOf(answer.getAttributeValue(null, "state"));
		if (state == ChatState.ENDED) {
			return false;
		}
		messages.clear();
		synchronized (this) {
			_chatId = answer.getAttributeValue(null, "id");
			_linesRead = 0;
			_worker = Executors.newSingleThreadScheduledExecutor();
			_worker.scheduleWithFixedDelay(new Runnable() {
				public void run() {
					fetchLines();
				}
			}, 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
			applyChatState(_chatId, state);
			// the agent learns the values set before the chat
			sendCustomVariables(new LinkedHashMap<String, String>(_customVariables));
		}
		return true;
	}

	public void sendMessage(String line) throws IOException, ChatApiException, URISyntaxException,
			XmlPullParserException {
		String chatId;
		synchronized (this) {
			if (_state != STATE_CHATTING) {
				throw new IllegalStateException("No agent is in the chat");
			}
			chatId = _chatId;
		}
		XmlPullParser answer = request(ChatRequestType.SendLine, "POST", "chat", chatId, "text", line);
		applyChatState(chatId, ChatState.valueOf(answer.getAttributeValue(null, "state")));
	}

	/**
	 * Ends the running chat on the host; the chat is over here even when the host can't be told.
	 */
	public void stop() throws IOException, ChatApiException, URISyntaxException, XmlPullParserException {
		String chatId;
		synchronized (this) {
			chatId = _chatId;
			if (chatId == null) {
				return;
			}
			applyChatState(chatId, ChatState.ENDED);
		}
		request(ChatRequestType.RequestChat, "DELETE", "chat", chatId);
	}

	public void sendCustomVariable(String name, String value) {
		Map<String, String> variables = new LinkedHashMap<String, String>();
		variables.put(name, value);
		sendCustomVariables(variables);
	}

	/**
	 * Keeps the values for a later chat and, while a chat runs, sends them in the background.
	 */
	public synchronized void sendCustomVariables(Map<String, String> variables) {
		_customVariables.putAll(variables);
		if (_worker == null) {
			return;
		}
		final String chatId = _chatId;
		for (final Map.Entry<String, String> variable : variables.entrySet()) {
			_worker.execute(new Runnable() {
				public void run() {
					try {
						request(ChatRequestType.CustomVariable, "POST", "chat", chatId, "name", variable.getKey(),
								"value", variable.getValue());
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
			});
		}
	}

	/** Runs on the worker: fetches the lines after those read and the chat's state. */
	private void fetchLines() {
		String chatId;
		int from;
		synchronized (this) {
			chatId = _chatId;
			from = _linesRead;
		}
		if (chatId == null) {
			return;
		}
		try {
			XmlPullParser answer = request(ChatRequestType.GetLines, "GET", "chat", chatId, "from",
					String.valueOf(from));
			ChatState state = ChatState.valueOf(answer.getAttributeValue(null, "state"));
			final ArrayList<ChatLineEvent> lines = new ArrayList<ChatLineEvent>();
			while (answer.nextTag() == XmlPullParser.START_TAG) {
				String name = answer.getAttributeValue(null, "name");
				lines.add(new ChatLineEvent(name, answer.nextText()));
			}
			synchronized (this) {
				if (!chatId.equals(_chatId)) {
					return;
				}
				_linesRead += lines.size();
				postToMainThread(new Runnable() {
					public void run() {
						for (ChatLineEvent line : lines) {
							messages.add(line);
							for (Handler handler : mHandlers) {
								handler.obtainMessage(ChatActivity.MESSAGE_READ, line).sendToTarget();
							}
						}
					}
				});
				applyChatState(chatId, state);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/** The host's state of the chat chatId, if it is still the current one, becomes the service's. */
	private synchronized void applyChatState(String chatId, ChatState state) {
		if (_chatId == null || !_chatId.equals(chatId)) {
			return;
		}
		if (state == ChatState.WAITING) {
			setState(STATE_WAITING);
		} else if (state == ChatState.CHATTING) {
			setState(STATE_CHATTING);
		} else {
			_chatId = null;
			_worker.shutdown();
			_worker = null;
			setState(STATE_SESSION);
		}
	}

	private synchronized void setState(final int state) {
		if (_state == state) {
			return;
		}
		_state = state;
		postToMainThread(new Runnable() {
			public void run() {
				for (Handler handler : mHandlers) {
					handler.obtainMessage(ChatActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
				}
			}
		});
	}

	private static void postToMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * One request of the given type with its name/value parameters (in the query, or the body of a
	 * POST); returns the parser on the answer's root element.
	 */
	private XmlPullParser request(ChatRequestType type, String method, String... params) throws IOException,
			ChatApiException, URISyntaxException, XmlPullParserException {
		String accountUrl = _accountUrl;
		if (accountUrl == null) {
			throw new IllegalStateException("No chat session; initSession first");
		}
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		boolean post = "POST".equals(method);
		String url = accountUrl + "/" + type.name() + ((post || query.length() == 0) ? "" : "?" + query);
		HttpURLConnection connection = (HttpURLConnection) new URI(url).toURL().openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(method);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			if (status / 100 != 2) {
				throw new ChatApiException(type + ": " + status + " " + body.replaceAll("<[^>]*>", "").trim());
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(body));
			parser.nextTag();
			return parser;
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
