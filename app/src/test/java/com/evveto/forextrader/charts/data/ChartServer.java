package com.evveto.forextrader.charts.data;

import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.SoapTestServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The charting service for the tests, on 127.0.0.1: it keeps bars per product and interval and
 * answers GetChartsBlotterWithFixedBars (the last Bars bars, oldest first) and GetLatestChartData
 * (the bars from Datetime on, newest first), each as the result's Data string.
 */
public class ChartServer extends SoapTestServer {

	private final Map<String, TreeMap<Long, String>> series = new LinkedHashMap<String, TreeMap<Long, String>>();

	/** Starts the endpoint and points the charting services of the session at it. */
	@Override
	public ChartServer start() throws IOException {
		super.start();
		MetaData.instance().mdAuthenticationCredentials.mdToken = "chart-token";
		MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList.clear();
		MetaData.instance().mdAuthenticationCredentials.mdChartingServicesList.add(url("/Charts.asmx"));
		return this;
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

	@Override
	protected String result(Map<String, String> params) {
		TreeMap<Long, String> bars = bars(params.get("Product"), params.get("TimeInterval"));
		List<String> answer;
		if ("GetLatestChartData".equals(params.get("method"))) {
			answer = new ArrayList<String>(bars.tailMap(parse(params.get("Datetime")), true).descendingMap().values());
		} else {
			answer = new ArrayList<String>(bars.values());
			answer = answer.subList(Math.max(0, answer.size() - Integer.parseInt(params.get("Bars"))), answer.size());
		}
		StringBuilder data = new StringBuilder();
		for (String bar : answer) {
			data.append(data.length() == 0 ? "" : "$").append(bar);
		}
		return "<Data>" + data + "</Data>";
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
}
