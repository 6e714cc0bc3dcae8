/*
 * Part of the broker stand-in (see BrokerServer): the market. Each currency's value in US dollars
 * moves over time along a path that is a function of the time alone (value noise summed over
 * periods from seconds to years), so every rate, every day's high and low and every chart bar of
 * any interval are read off the same path and agree with each other. A pair's mid is the ratio of
 * its two currencies; bid and offer lie half its spread either side.
 */
package stubs.broker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class Market {

	static final long DAY = 86400000L;
	/** Periods (seconds) of the noise summed into a currency's path, 8 s to 17 years, and their weights: moves longer than a month grow no further, so rates wander around their level. */
	private static final double[] PERIODS = new double[14], WEIGHTS = new double[14];

	static {
		for (int k = 0; k < PERIODS.length; k++) {
			PERIODS[k] = 8 * Math.pow(4, k);
			WEIGHTS[k] = Math.sqrt(Math.min(PERIODS[k], 2592000.0));
		}
	}
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	/** Currency code: level in US dollars, daily volatility, noise seed. */
	private final Map<String, double[]> _currencies = new HashMap<String, double[]>();
	/** Pair: its row of the seed data (columns with a capital are the product settings the app reads). */
	final Map<String, Map<String, String>> _products = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, double[]> _dayRanges = new HashMap<String, double[]>();

	Market(List<Map<String, String>> currencies, List<Map<String, String>> products) {
		for (Map<String, String> row : currencies) {
			String code = row.get("code");
			_currencies.put(code, new double[] { Double.parseDouble(row.get("usd")),
					Double.parseDouble(row.get("vol")), code.hashCode() * 1000L });
		}
		for (Map<String, String> row : products) {
			_products.put(row.get("Product"), row);
		}
	}

	boolean has(String pair) {
		return pair != null && _products.containsKey(pair);
	}

	boolean hasCurrency(String code) {
		return "USD".equals(code) || _currencies.containsKey(code);
	}

	static String base(String pair) {
		return pair.substring(0, pair.indexOf('/'));
	}

	static String quote(String pair) {
		return pair.substring(pair.indexOf('/') + 1);
	}

	int decimals(String pair) {
		return Integer.parseInt(_products.get(pair).get("decimals"));
	}

	/** The pip: 10^-(decimals rounded down to even), as the app counts it. */
	double pip(String pair) {
		int d = decimals(pair);
		return Math.pow(10, -(d - d % 2));
	}

	/** US dollars per unit of the currency at the time. */
	double usd(String code, long ms) {
		if ("USD".equals(code)) {
			return 1.0;
		}
		double[] c = _currencies.get(code);
		double t = Math.floor(ms / 1000.0);
		double sum = 0;
		for (int k = 0; k < PERIODS.length; k++) {
			sum += WEIGHTS[k] * noise((long) c[2] + k, t / PERIODS[k]);
		}
		return c[0] * Math.exp(1.5 * c[1] / Math.sqrt(86400.0) * sum);
	}

	double mid(String pair, long ms) {
		return usd(base(pair), ms) / usd(quote(pair), ms);
	}

	double bid(String pair, long ms) {
		return round(pair, mid(pair, ms) - spread(pair) / 2);
	}

	double offer(String pair, long ms) {
		return round(pair, bid(pair, ms) + spread(pair));
	}

	private double spread(String pair) {
		return Double.parseDouble(_products.get(pair).get("spread")) * pip(pair);
	}

	double round(String pair, double value) {
		double scale = Math.pow(10, decimals(pair));
		return Math.round(value * scale) / scale;
	}

	String format(String pair, double value) {
		return String.format(Locale.US, "%." + decimals(pair) + "f", value);
	}

	/** The product that converts the currency to dollars ("USD/USD" for the dollar itself). */
	String dollarPair(String code) {
		if ("USD".equals(code)) {
			return "USD/USD";
		}
		return has(code + "/USD") ? code + "/USD" : "USD/" + code;
	}

	/** Bid open, high, low and close between start and end (exclusive), up to now. */
	double[] bar(String pair, long start, long end, long now) {
		long last = Math.min(end - 1000, now);
		double open = bid(pair, start), close = bid(pair, last);
		if (end - start == DAY && start == dayStart(now)) {
			double[] range = dayRange(pair, now);
			return new double[] { open, range[2], range[3], close };
		}
		double high = Math.max(open, close), low = Math.min(open, close);
		long step = Math.max(1000, (end - start) / 60);
		for (long t = start + step; t < last; t += step) {
			double b = bid(pair, t);
			high = Math.max(high, b);
			low = Math.min(low, b);
		}
		return new double[] { open, high, low, close };
	}

	/**
	 * Today's bid range, {day, last time seen, high, low}: every second's bid once seen is kept,
	 * so the high and low only widen during the day (a day before the first look is sampled by the minute).
	 */
	private double[] dayRange(String pair, long now) {
		double[] range = _dayRanges.get(pair);
		if (range == null || range[0] != dayStart(now)) {
			double open = bid(pair, dayStart(now));
			range = new double[] { dayStart(now), dayStart(now), open, open };
			_dayRanges.put(pair, range);
		}
		long step = now - (long) range[1] > 300000 ? 60000 : 1000;
		for (long t = (long) range[1] + step; t <= now; t += step) {
			double b = bid(pair, t);
			range[1] = t;
			range[2] = Math.max(range[2], b);
			range[3] = Math.min(range[3], b);
		}
		double b = bid(pair, now);
		return new double[] { range[0], range[1], Math.max(range[2], b), Math.min(range[3], b) };
	}

	static long dayStart(long ms) {
		return Math.floorDiv(ms, DAY) * DAY;
	}

	/** Start of the trading day holding ms: trading days end at the daily rollover, hour o'clock GMT. */
	static long tradeDayStart(long ms, int hour) {
		return dayStart(ms - hour * 3600000L) + hour * 3600000L;
	}

	/** The getRateBlotter string: per pair Pair\BID\OFFER\STATUS\HIGH\LOW\DECIMALS\NOTATION\CLOSINGBID\CONTRACTPAIR\COUNTERPAIR, joined by '$'. */
	String rateBlotter(long now) {
		StringBuilder s = new StringBuilder();
		for (String pair : _products.keySet()) {
			double[] day = bar(pair, dayStart(now), dayStart(now) + DAY, now);
			if (s.length() > 0) {
				s.append('$');
			}
			s.append(pair).append('\\').append(format(pair, bid(pair, now))).append('\\')
					.append(format(pair, offer(pair, now))).append("\\A\\").append(format(pair, day[1])).append('\\')
					.append(format(pair, day[2])).append('\\').append(decimals(pair)).append('\\')
					.append("USD".equals(base(pair)) ? "E" : "A").append('\\')
					.append(format(pair, bid(pair, dayStart(now) - 1000))).append('\\')
					.append(dollarPair(base(pair))).append('\\').append(dollarPair(quote(pair)));
		}
		return s.toString();
	}

	/** Seconds of an interval the charts name; 0 for MONTHLY (calendar months), -1 if unknown. */
	static long seconds(String interval) {
		switch (interval) {
			case "ONE_MINUTE": return 60;
			case "FIVE_MINUTE": return 300;
			case "FIFTEEN_MINUTE": return 900;
			case "THIRTY_MINUTE": return 1800;
			case "ONE_HOUR": return 3600;
			case "FOUR_HOUR": return 14400;
			case "DAILY": return 86400;
			case "WEEKLY": return 604800;
			case "MONTHLY": return 0;
			default: return -1;
		}
	}

	/** Start of the bar holding ms: weeks begin on Monday, months on the first, both GMT. */
	static long barStart(String interval, long ms) {
		long seconds = seconds(interval);
		if (seconds == 0) {
			Calendar c = Calendar.getInstance(GMT);
			c.setTimeInMillis(dayStart(ms));
			c.set(Calendar.DAY_OF_MONTH, 1);
			return c.getTimeInMillis();
		}
		long length = seconds * 1000, offset = "WEEKLY".equals(interval) ? 4 * DAY : 0;
		return Math.floorDiv(ms - offset, length) * length + offset;
	}

	static long nextBar(String interval, long start, int count) {
		if (seconds(interval) == 0) {
			Calendar c = Calendar.getInstance(GMT);
			c.setTimeInMillis(start);
			c.add(Calendar.MONTH, count);
			return c.getTimeInMillis();
		}
		return start + count * seconds(interval) * 1000;
	}

	/** The chart Data string: date\open\high\low\close per bar from the bar holding from up to now, joined by '$'. */
	String bars(String pair, String interval, long from, long now, boolean newestFirst) {
		SimpleDateFormat format = Account.gmt("M/dd/yyyy h:mm:ss a");
		List<String> bars = new ArrayList<String>();
		for (long start = barStart(interval, from); start <= now && bars.size() < 1000; start = nextBar(interval, start, 1)) {
			double[] b = bar(pair, start, nextBar(interval, start, 1), now);
			String point = format.format(start) + "\\" + format(pair, b[0]) + "\\" + format(pair, b[1]) + "\\"
					+ format(pair, b[2]) + "\\" + format(pair, b[3]);
			bars.add(newestFirst ? 0 : bars.size(), point);
		}
		return String.join("$", bars);
	}

	/** Smooth noise in [-1, 1]: random values at whole x, eased between. */
	private static double noise(long seed, double x) {
		long i = (long) Math.floor(x);
		double f = x - i, u = f * f * (3 - 2 * f);
		double a = hash(seed, i), b = hash(seed, i + 1);
		return a + (b - a) * u;
	}

	private static double hash(long seed, long i) {
		long h = seed * 0x9E3779B97F4A7C15L + i * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		h *= 0xC4CEB9FE1A85EC53L;
		h ^= h >>> 33;
		return (h >>> 11) * 0x1.0p-52 - 1;
	}
}
