package com.evveto.forextrader.charts.data;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evveto.forextrader.metadata.MetaData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The charting service for the tests, on 127.0.0.1: it keeps bars per product and interval and
 * answers GetChartsBlotterWithFixedBars (the last Bars bars, oldest first) and GetLatestChartData
 * (the bars from Datetime on, newest first), each as the result's Data string.
 */
public class ChartServer implements HttpHandler {

	private static final Pattern METHOD = Pattern.compile("Body><(\\w+)");
	private static final Pattern PARAM = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

	/** Each request's method and parameters, in arrival order. */
	public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final Map<String, TreeMap<Long, String>> series = new LinkedHashMap<String, TreeMap<Long, String>>();
	private HttpServer server;

	/** Starts the endpoint and points the charting services of the session at it. */
	public ChartServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		MetaData.instance().mdAuthenticationCredentials.mdToken = "chart-token";
		MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList.clear();
		MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList.add("http://127.0.0.1:" + server.getAddress().getPort() + "/Charts.asmx");
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** Bar i's close is close(i); a bar with a time already held replaces it. */
	public synchronized void putBars(String product, Datasource.TimeInterval interval, long firstMillis, int from, int count) {
		TreeMap<Long, String> bars = bars(product, interval.name());
		SimpleDateFormat format = format("M/dd/yyyy h:mm:ss a");
		for (int i = from; i < from + count; i++) {
			long time = firstMillis + i * Datasource.timeIntervalInSeconds[interval.ordinal()] * 1000;
			double open = close(i - 1), close = close(i);
			bars.put(time, String.format(Locale.US, "%s\\%.5f\\%.5f\\%.5f\\%.5f", format.format(time), open,
					Math.max(open, close) + 0.0008, Math.min(open, close) - 0.0006, close));
		}
	}

	public static double close(int i) {
		return 1.3 + 0.004 * Math.sin(i / 4.0) + 0.0002 * i;
	}

	public synchronized List<String> methods() {
		List<String> result = new ArrayList<String>();
		for (Map<String, String> request : requests) {
			result.add(request.get("method"));
		}
		return result;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = read(exchange.getRequestBody());
		Map<String, String> params = new LinkedHashMap<String, String>();
		Matcher m = METHOD.matcher(body);
		params.put("method", m.find() ? m.group(1) : "");
		for (m = PARAM.matcher(body); m.find();) {
			params.put(m.group(1), m.group(2));
		}
		StringBuilder data = new StringBuilder();
		synchronized (this) {
			requests.add(params);
			TreeMap<Long, String> bars = bars(params.get("Product"), params.get("TimeInterval"));
			List<String> answer;
			if ("GetLatestChartData".equals(params.get("method"))) {
				answer = new ArrayList<String>(bars.tailMap(parse(params.get("Datetime")), true).descendingMap().values());
			} else {
				answer = new ArrayList<String>(bars.values());
				answer = answer.subList(Math.max(0, answer.size() - Integer.parseInt(params.get("Bars"))), answer.size());
			}
			for (String bar : answer) {
				data.append(data.length() == 0 ? "" : "$").append(bar);
			}
		}
		String method = params.get("method");
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"www.GainCapital.com.WebServices/\"><" + method + "Result><Data>" + data + "</Data></" + method
				+ "Result></" + method + "Response></soap:Body></soap:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private TreeMap<Long, String> bars(String product, String interval) {
		String key = product + " " + interval;
		if (!series.containsKey(key)) {
			series.put(key, new TreeMap<Long, String>());
		}
		return series.get(key);
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	private static long parse(String date) {
		try {
			return format("yyyy-MM-dd'T'HH:mm:ss").parse(date).getTime();
		} catch (Exception e) {
			throw new IllegalArgumentException(date);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		return buf.toString("UTF-8");
	}
}
