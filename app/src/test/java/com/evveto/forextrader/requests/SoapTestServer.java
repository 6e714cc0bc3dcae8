/*
 * Serves SOAP calls on a loopback port for tests. handle reads the body, takes the method name
 * from the first element after the Body tag, and records each simple child element after it as a
 * parameter. It stores the call and answers with the next result queued for that method. Tests
 * call start, queue answers for each method before it is called, and read calls or methods
 * afterwards. answers is guarded by the server's monitor, while calls is a synchronized list that
 * the test thread may read while requests are in flight.
 */
package com.evveto.forextrader.requests;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SOAP service on 127.0.0.1 for the tests: each method answers with the results the test queued
 * (the last one repeats), and every call is recorded with its path, SOAPAction and parameters.
 */
public class SoapTestServer implements HttpHandler {

	/**
	 * Captures the name of the element right after the Body tag, whatever namespace prefix Body
	 * carries.
	 */
	private static final Pattern METHOD = Pattern.compile("Body><(\\w+)");
	/**
	 * Matches only leaf elements whose text holds no '<' and that close with the same name;
	 * empty-tag elements are not recorded.
	 */
	private static final Pattern PARAM = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

	public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, ArrayDeque<String>> answers = new HashMap<String, ArrayDeque<String>>();
	private HttpServer server;

	public SoapTestServer start() throws IOException {
		// Port 0 makes the system pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** An address where nothing listens. */
	public static String deadUrl() throws IOException {
		// Binding to port 0 and closing at once yields a port that was free a moment ago, so
		// connections to it are refused.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/dead.asmx";
	}

	/** Children of the method's result element; a text not starting with '<' is sent as the whole body. */
	public synchronized void answer(String method, String... results) {
		ArrayDeque<String> queue = new ArrayDeque<String>();
		Collections.addAll(queue, results);
		// Replaces any earlier queue for the method, so the test's answers start fresh.
		answers.put(method, queue);
	}

	public List<String> methods() {
		List<String> result = new ArrayList<String>();
		// Iterates over a copy, so the handler thread can keep adding calls.
		for (Map<String, String> call : new ArrayList<Map<String, String>>(calls))
			result.add(call.get("method"));
		return result;
	}

	/** The call's result: what the test queued for its method. */
	protected String result(Map<String, String> call) {
		ArrayDeque<String> queue = answers.get(call.get("method"));
		// Polls while more than one result remains and then only peeks, so the last result
		// repeats: queued a and b answer a, b, b, b.
		return queue.size() > 1 ? queue.poll() : queue.peek();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		String body = bytes.toString("UTF-8");
		Matcher method = METHOD.matcher(body);
		method.find();
		Map<String, String> call = new LinkedHashMap<String, String>();
		call.put("method", method.group(1));
		call.put("path", exchange.getRequestURI().getPath());
		call.put("SOAPAction", exchange.getRequestHeaders().getFirst("SOAPAction"));
		// The search starts after the method's name, so elements before it are not recorded; a
		// repeated name keeps its last value.
		for (Matcher param = PARAM.matcher(body.substring(method.end())); param.find();)
			call.put(param.group(1), param.group(2));
		String result;
		synchronized (this) {
			// Read under the same lock as answer, so a test can replace a queue while requests are
			// in flight.
			result = result(call);
		}
		calls.add(call);
		String m = method.group(1);
		// A result starting with '<' is wrapped in a SOAP envelope as the children of the method's
		// Result element inside its Response element; any other text is sent as the raw body.
		byte[] answer = (result.startsWith("<") ? "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + m + "Response xmlns=\"ns\"><" + m + "Result>" + result + "</" + m + "Result></" + m + "Response></soap:Body></soap:Envelope>"
				: result).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		// The exact byte length is sent as the content length.
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds ahead; once it has passed, fail ends the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
			// Idling after each sleep delivers what background threads posted to the main looper,
			// so handler callbacks run on this thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
