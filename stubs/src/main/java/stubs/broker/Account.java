/*
 * Part of the broker stand-in (see BrokerServer): one trading account. Its deals are the record;
 * open deals (lots), positions, realized profit, rollovers, balance and margin are all worked out
 * from them and from the market. Entry orders and rate alerts wait here until the rates cross
 * them (tick), then fill into deals or are sent.
 */
package stubs.broker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

class Account {

	private static final AtomicInteger _lastId = new AtomicInteger(7000000);

	static class Deal {
		String _id, _pair;
		long _time;
		int _amount;
		double _rate;
		/** Profit in the account's currency of the part that closed open deals; NaN if it closed none. */
		double _realized = Double.NaN;
	}

	/** What is left open of a deal. */
	static class Lot {
		String _seq, _pair;
		long _time;
		int _amount;
		double _rate;
	}

	static class Leg {
		String _side, _basis;
		int _amount, _trailing;
		double _rate;
	}

	static class Order {
		String _ref, _pair, _kind, _expiry;
		boolean _assp, _ifPending;
		long _placed;
		final List<Leg> _legs = new ArrayList<Leg>();
	}

	static class Alert {
		String _id, _pair, _criteria, _expiry, _address, _method, _status = "Active";
		double _rate;
		long _placed;
	}

	final String _user, _type, _currency;
	String _password;
	final double _deposit;
	/** entity, colorStyle, news (Y: news from the research service, N: RSS), nfa. */
	final Map<String, String> _settings = new LinkedHashMap<String, String>();
	final Map<String, String> _profile = new LinkedHashMap<String, String>();
	/** The saved quick pairs; null until the user saves some. */
	List<String> _quickPairs;
	final List<Deal> _deals = new ArrayList<Deal>();
	final List<Lot> _lots = new ArrayList<Lot>();
	final List<Order> _orders = new ArrayList<Order>();
	final List<Alert> _alerts = new ArrayList<Alert>();
	/** Order history: time, reference, entry. */
	final List<String[]> _orderLog = new ArrayList<String[]>();

	Account(String user, String password, String type, String currency, double deposit) {
		_user = user;
		_password = password;
		_type = type;
		_currency = currency;
		_deposit = deposit;
	}

	static String nextId() {
		return String.valueOf(_lastId.incrementAndGet());
	}

	/** A date format of the pattern in GMT, as the broker writes and reads dates. */
	static SimpleDateFormat gmt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	static String date(String pattern, long ms) {
		return gmt(pattern).format(ms);
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** Books a deal (amount signed, buys positive): it first closes open deals of the pair on the other side, oldest first or only the one with seq, and leaves the rest open. */
	Deal book(Market m, String pair, int amount, double rate, long time, String seq) {
		Deal deal = new Deal();
		deal._id = nextId();
		deal._pair = pair;
		deal._amount = amount;
		deal._rate = rate;
		deal._time = time;
		int rest = amount;
		double quoteProfit = 0;
		boolean closed = false;
		for (Iterator<Lot> it = _lots.iterator(); it.hasNext() && rest != 0;) {
			Lot lot = it.next();
			int side = Integer.signum(lot._amount);
			if (!lot._pair.equals(pair) || side == Integer.signum(rest) || (seq != null && !lot._seq.equals(seq))) {
				continue;
			}
			int quantity = Math.min(Math.abs(rest), Math.abs(lot._amount));
			quoteProfit += quantity * (rate - lot._rate) * side;
			lot._amount -= side * quantity;
			rest += side * quantity;
			closed = true;
			if (lot._amount == 0) {
				it.remove();
			}
		}
		if (rest != 0) {
			Lot lot = new Lot();
			lot._seq = deal._id;
			lot._pair = pair;
			lot._time = time;
			lot._amount = rest;
			lot._rate = rate;
			_lots.add(lot);
		}
		if (closed) {
			deal._realized = quoteProfit * m.usd(Market.quote(pair), time) / m.usd(_currency, time);
		}
		_deals.add(deal);
		return deal;
	}

	Lot lot(String seq) {
		for (Lot lot : _lots) {
			if (lot._seq.equals(seq)) {
				return lot;
			}
		}
		return null;
	}

	int position(String pair) {
		int sum = 0;
		for (Lot lot : _lots) {
			sum += lot._pair.equals(pair) ? lot._amount : 0;
		}
		return sum;
	}

	double averageRate(String pair) {
		double sum = 0;
		for (Lot lot : _lots) {
			sum += lot._pair.equals(pair) ? lot._amount * lot._rate : 0;
		}
		return sum / position(pair);
	}

	/** Pairs ever traded, in the order first traded. */
	List<String> tradedPairs() {
		List<String> pairs = new ArrayList<String>();
		for (Deal deal : _deals) {
			if (!pairs.contains(deal._pair)) {
				pairs.add(deal._pair);
			}
		}
		return pairs;
	}

	double realized(long from, long to) {
		double sum = 0;
		for (Deal deal : _deals) {
			if (deal._time >= from && deal._time < to && !Double.isNaN(deal._realized)) {
				sum += deal._realized;
			}
		}
		return sum;
	}

	/** Unrealized profit of the open positions at the closing side of the market, in the account's currency. */
	double unrealized(Market m, long now) {
		double usd = 0;
		for (String pair : tradedPairs()) {
			usd += unrealizedUsd(m, pair, now);
		}
		return usd / m.usd(_currency, now);
	}

	/** Unrealized profit of the pair's position at the closing side of the market, in USD. */
	double unrealizedUsd(Market m, String pair, long now) {
		int position = position(pair);
		if (position == 0) {
			return 0;
		}
		double close = position > 0 ? m.bid(pair, now) : m.offer(pair, now);
		return position * (close - averageRate(pair)) * m.usd(Market.quote(pair), now);
	}

	/** Margin the positions need, in the account's currency; with pair given, as if its position were position. */
	double margin(Market m, long now, String pair, int position) {
		double usd = 0;
		List<String> pairs = tradedPairs();
		if (pair != null && !pairs.contains(pair)) {
			pairs.add(pair);
		}
		for (String p : pairs) {
			int contract = p.equals(pair) ? position : position(p);
			double factor = Double.parseDouble(m._products.get(p).get("MarginFactor"));
			usd += Math.abs(contract) * m.usd(Market.base(p), now) * factor / 100;
		}
		return usd / m.usd(_currency, now);
	}

	/** The cash balance at the start of the trading day: deposit, profit realized before it and all rollovers. */
	double posted(Market m, long now, int rolloverHour) {
		return _deposit + realized(0, Market.tradeDayStart(now, rolloverHour)) + rollovers(m, 0, now, rolloverHour, null);
	}

	double equity(Market m, long now, int rolloverHour) {
		return posted(m, now, rolloverHour) + realized(Market.tradeDayStart(now, rolloverHour), Long.MAX_VALUE)
				+ unrealized(m, now);
	}

	/**
	 * Rollover of every position held over a day's rollover time between from and to, in the
	 * account's currency; rows, if given, get one report row each.
	 */
	double rollovers(Market m, long from, long to, int rolloverHour, List<Map<String, String>> rows) {
		double total = 0;
		if (_deals.isEmpty()) {
			return total;
		}
		for (long r = Market.dayStart(_deals.get(0)._time) + rolloverHour * 3600000L; r < to; r += Market.DAY) {
			if (r < from || r < _deals.get(0)._time) {
				continue;
			}
			Map<String, Integer> held = new LinkedHashMap<String, Integer>();
			for (Deal deal : _deals) {
				if (deal._time < r) {
					held.merge(deal._pair, deal._amount, Integer::sum);
				}
			}
			for (Map.Entry<String, Integer> entry : held.entrySet()) {
				String pair = entry.getKey();
				int contract = entry.getValue();
				if (contract == 0) {
					continue;
				}
				double points = Double.parseDouble(m._products.get(pair).get(contract > 0 ? "rollLong" : "rollShort"));
				double toUsd = m.usd(Market.quote(pair), r), usd = Math.abs(contract) * points * m.pip(pair) * toUsd;
				double toAccount = toUsd / m.usd(_currency, r), amount = usd / m.usd(_currency, r);
				total += amount;
				if (rows != null) {
					double pre = m.round(pair, m.mid(pair, r));
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("RolloverDateTime", date("yyyy-MM-dd'T'HH:mm:ss", r));
					row.put("ConfirmationNumber", "RO" + date("yyyyMMdd", r) + pair.replace("/", ""));
					row.put("Product", pair);
					row.put("Contract", String.format(Locale.US, "%,d", contract));
					row.put("PreDealRate", m.format(pair, pre));
					row.put("PostDealRate", m.format(pair, pre - Integer.signum(contract) * points * m.pip(pair)));
					row.put("RollPoints", String.format(Locale.US, "%.2f", points));
					row.put("USDRollAmount", money(usd));
					row.put("EODConversionRateInUSD", String.format(Locale.US, "%.5f", toUsd));
					row.put("BaseCurrencyRollAmount", money(amount));
					row.put("EODConversionRateToBaseCurrency", String.format(Locale.US, "%.5f", toAccount));
					rows.add(row);
				}
			}
		}
		return total;
	}

	void log(long time, String ref, String entry) {
		_orderLog.add(new String[] { String.valueOf(time), ref, entry });
	}

	static String describe(Market m, Order order) {
		StringBuilder s = new StringBuilder();
		for (Leg leg : order._legs) {
			s.append(s.length() > 0 ? ", " : "").append("B".equals(leg._side) ? "Buy " : "Sell ")
					.append(order._assp ? "position" : String.valueOf(leg._amount)).append(' ').append(order._pair)
					.append("T".equals(leg._basis) ? " limit " : " stop ").append("at ").append(m.format(order._pair, leg._rate));
			if (leg._trailing > 0) {
				s.append(" trailing ").append(leg._trailing).append(" pips");
			}
		}
		return s.append(" (").append(order._expiry).append(')').toString();
	}

	Order order(String ref) {
		for (Order order : _orders) {
			if (order._ref.equals(ref)) {
				return order;
			}
		}
		return null;
	}

	/**
	 * Fills the orders the rates have crossed, moves trailing stops, ends what lost its position
	 * or expired (EOD: at the end of the trading day), and sends the alerts whose rate is reached.
	 */
	void tick(Market m, long now, int rolloverHour) {
		long dayStart = Market.tradeDayStart(now, rolloverHour);
		for (Iterator<Order> it = _orders.iterator(); it.hasNext();) {
			Order order = it.next();
			int position = position(order._pair);
			if ("EOD".equals(order._expiry) && order._placed < dayStart) {
				log(now, order._ref, "Expired at the end of the day");
				it.remove();
				continue;
			}
			if (order._assp && (position == 0 || (position > 0) == "B".equals(order._legs.get(0)._side))) {
				log(now, order._ref, "Cancelled: the position is closed");
				it.remove();
				continue;
			}
			double bid = m.bid(order._pair, now), offer = m.offer(order._pair, now);
			for (Leg leg : order._ifPending ? order._legs.subList(0, 1) : order._legs) {
				boolean buy = "B".equals(leg._side);
				if (leg._trailing > 0) {
					double trail = leg._trailing * m.pip(order._pair);
					leg._rate = m.round(order._pair, buy ? Math.min(leg._rate, offer + trail) : Math.max(leg._rate, bid - trail));
				}
				double price = buy ? offer : bid;
				boolean limit = "T".equals(leg._basis);
				if (buy ? (limit ? price <= leg._rate : price >= leg._rate) : (limit ? price >= leg._rate : price <= leg._rate)) {
					int amount = order._assp ? Math.abs(position) : leg._amount;
					Deal deal = book(m, order._pair, buy ? amount : -amount, price, now, null);
					log(now, order._ref, String.format(Locale.US, "Filled: %s %d %s at %s, deal %s", buy ? "Buy" : "Sell",
							amount, order._pair, m.format(order._pair, price), deal._id));
					if (order._ifPending) {
						order._legs.remove(0);
						order._ifPending = false;
						log(now, order._ref, "Then orders active: " + describe(m, order));
					} else {
						if (order._legs.size() > 1) {
							log(now, order._ref, "Other order cancelled");
						}
						it.remove();
					}
					break;
				}
			}
		}
		for (Iterator<Alert> it = _alerts.iterator(); it.hasNext();) {
			Alert alert = it.next();
			if (!"Active".equals(alert._status)) {
				continue;
			}
			double bid = m.bid(alert._pair, now);
			if ("At_or_Above".equals(alert._criteria) ? bid >= alert._rate : bid <= alert._rate) {
				alert._status = "Sent";
				System.out.println("broker: rate alert " + alert._id + " (" + alert._pair + " " + alert._criteria + " "
						+ alert._rate + ") sent to " + alert._address);
			} else if ("End_Of_Day".equals(alert._expiry) && alert._placed < dayStart) {
				it.remove();
			}
		}
	}
}
