/*
 * Stand-in for the live-chat host that LivePersonChatService talks to (the real host is an outside
 * service that can't be had here). A small HTTP server on 127.0.0.1 that keeps each chat's state,
 * transcript and custom variables per account id, and answers in XML.
 *
 * Visitor side, one path per operation: /api/account/<id>/<ChatRequestType name>
 *   GET Availability                       <availability available="true|false"/>
 *   POST RequestChat visitorName           <chat id=".." state="WAITING"/>, or state="ENDED" with no agent
 *   DELETE RequestChat ?chat=              ends the chat
 *   POST SendLine chat, text               the visitor's line (the chat must be CHATTING)
 *   GET GetLines ?chat=&from=              <lines state=".."><line name="..">text</line>...</lines>
 *   POST CustomVariable chat, name, value
 * Agent side: /agent/<id>/presence (POST name; none or empty: the agent leaves),
 *   /agent/<id>/line (POST chat, text; the agent's first line takes a waiting chat),
 *   /agent/<id>/chats (GET every chat with its variables and transcript).
 * Refusals are a 4xx status with <error>message</error>.
 *
 * Start: java -cp stubs/target/classes stubs.chat.ChatHost [port]   (default 8092)
 */
package stubs.chat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatHost {

	/** A chat's state, named as the client's ChatState reads it. */
	public enum State { WAITING, CHATTING, ENDED }

	static class Chat {
		final int _id;
		final String _visitor;
		State _state = State.WAITING;
		final List<String[]> _lines = new ArrayList<String[]>();
		final Map<String, String> _variables = new LinkedHashMap<String, String>();

		Chat(int id, String visitor) {
			_id = id;
			_visitor = visitor;
		}
	}

	static class Account {
		String _agent;
		final Map<Integer, Chat> _chats = new LinkedHashMap<Integer, Chat>();
	}

	/** A refusal: the status and message the client gets. */
	@SuppressWarnings("serial")
	public static class Refusal extends Exception {
		final int _status;

		Refusal(int status, String message) {
			super(message);
			_status = status;
		}
	}

	private final HttpServer _server;
	private final Map<String, Account> _accounts = new HashMap<String, Account>();
	private int _lastChatId;

	public ChatHost(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	/** An agent named name comes to the account; null or "" leaves it without one. */
	public synchronized void setAgent(String accountId, String name) {
		account(accountId)._agent = (name == null || name.isEmpty()) ? null : name;
	}

	/** The agent's line; the first one takes a waiting chat. */
	public synchronized void agentLine(String accountId, int chatId, String text) throws Refusal {
		Account account = account(accountId);
		Chat chat = chat(account, chatId);
		if (account._agent == null || chat._state == State.ENDED) {
			throw new Refusal(409, "No agent in chat " + chatId);
		}
		chat._state = State.CHATTING;
		chat._lines.add(new String[] { account._agent, text });
	}

	/** The account's chats: visitor, state, variables and transcript. */
	public synchronized String chats(String accountId) {
		StringBuilder xml = new StringBuilder("<chats>");
		for (Chat chat : account(accountId)._chats.values()) {
			xml.append("<chat id=\"").append(chat._id).append("\" visitor=\"").append(escape(chat._visitor))
					.append("\" state=\"").append(chat._state).append("\">");
			for (Map.Entry<String, String> variable : chat._variables.entrySet()) {
				xml.append("<variable name=\"").append(escape(variable.getKey())).append("\">")
						.append(escape(variable.getValue())).append("</variable>");
			}
			appendLines(xml, chat, 0);
			xml.append("</chat>");
		}
		return xml.append("</chats>").toString();
	}

	private synchronized String visitor(String accountId, String operation, String method, Map<String, String> p)
			throws Refusal {
		Account account = account(accountId);
		switch (method + " " + operation) {
			case "GET Availability":
				return "<availability available=\"" + (account._agent != null) + "\"/>";
			case "POST RequestChat": {
				String visitor = p.get("visitorName");
				if (visitor == null || visitor.trim().isEmpty()) {
					throw new Refusal(400, "visitorName is required");
				}
				if (account._agent == null) {
					return "<chat state=\"" + State.ENDED + "\"/>";
				}
				Chat chat = new Chat(++_lastChatId, visitor);
				account._chats.put(chat._id, chat);
				return chatXml(chat);
			}
			case "DELETE RequestChat": {
				Chat chat = chat(account, p);
				chat._state = State.ENDED;
				return chatXml(chat);
			}
			case "POST SendLine": {
				Chat chat = chat(account, p);
				if (chat._state != State.CHATTING) {
					throw new Refusal(409, "Chat " + chat._id + " is " + chat._state);
				}
				chat._lines.add(new String[] { chat._visitor, required(p, "text") });
				return chatXml(chat);
			}
			case "GET GetLines": {
				Chat chat = chat(account, p);
				StringBuilder xml = new StringBuilder("<lines state=\"" + chat._state + "\">");
				appendLines(xml, chat, Integer.parseInt(required(p, "from")));
				return xml.append("</lines>").toString();
			}
			case "POST CustomVariable": {
				Chat chat = chat(account, p);
				chat._variables.put(required(p, "name"), required(p, "value"));
				return chatXml(chat);
			}
			default:
				throw new Refusal(404, "No operation " + method + " " + operation);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String[] path = exchange.getRequestURI().getPath().split("/");
			Map<String, String> p = parameters(exchange);
			String method = exchange.getRequestMethod();
			if (path.length == 5 && path[1].equals("api") && path[2].equals("account")) {
				answer = visitor(path[3], path[4], method, p);
			} else if (path.length == 4 && path[1].equals("agent") && (method + path[3]).equals("POSTpresence")) {
				setAgent(path[2], p.get("name"));
				answer = "<ok/>";
			} else if (path.length == 4 && path[1].equals("agent") && (method + path[3]).equals("POSTline")) {
				agentLine(path[2], chatId(p), required(p, "text"));
				answer = "<ok/>";
			} else if (path.length == 4 && path[1].equals("agent") && (method + path[3]).equals("GETchats")) {
				answer = chats(path[2]);
			} else {
				throw new Refusal(404, "No such path");
			}
		} catch (Refusal e) {
			status = e._status;
			answer = "<error>" + escape(e.getMessage()) + "</error>";
		} catch (RuntimeException e) {
			status = 400;
			answer = "<error>" + escape(String.valueOf(e)) + "</error>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The query's parameters, and a form body's. */
	private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		for (String part : (exchange.getRequestURI().getRawQuery() + "&" + body.toString("UTF-8")).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private Account account(String accountId) {
		return _accounts.computeIfAbsent(accountId, id -> new Account());
	}

	private static Chat chat(Account account, Map<String, String> p) throws Refusal {
		return chat(account, chatId(p));
	}

	private static Chat chat(Account account, int chatId) throws Refusal {
		Chat chat = account._chats.get(chatId);
		if (chat == null) {
			throw new Refusal(404, "No chat " + chatId);
		}
		return chat;
	}

	private static int chatId(Map<String, String> p) throws Refusal {
		return Integer.parseInt(required(p, "chat"));
	}

	private static String required(Map<String, String> p, String name) throws Refusal {
		String value = p.get(name);
		if (value == null) {
			throw new Refusal(400, name + " is required");
		}
		return value;
	}

	private static String chatXml(Chat chat) {
		return "<chat id=\"" + chat._id + "\" state=\"" + chat._state + "\"/>";
	}

	private static void appendLines(StringBuilder xml, Chat chat, int from) {
		for (String[] line : chat._lines.subList(Math.min(from, chat._lines.size()), chat._lines.size())) {
			xml.append("<line name=\"").append(escape(line[0])).append("\">").append(escape(line[1])).append("</line>");
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		ChatHost host = new ChatHost(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
		System.out.println("Live-chat host stand-in on http://127.0.0.1:" + host.getPort());
	}
}
