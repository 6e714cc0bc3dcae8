/*
 * Stand-in for the broker's SOAP web services (authentication, configuration, trading, rates,
 * charting, profile, alerts, reporting, research and leads), which are outside servers that
 * can't be had here. One small HTTP server on 127.0.0.1 answers them all, with real state:
 * accounts and their session tokens, the products, rates that move over time (Market), each
 * account's deals, positions, entry orders, rate alerts, balance, margin and reports (Account).
 *
 * A SOAP call is routed on the first element of the envelope's body, whatever the path, the
 * SOAPAction or a ?op= query, and answered in the .asmx shape
 * <MethodResponse xmlns="the request's namespace"><MethodResult>...</MethodResult></MethodResponse>.
 * Results carry Success (and on a refusal Message and ErrorNo) after their data; a refused session
 * token gets ErrorNo 401. The service lists returned at login point back at this server, at the
 * host it was reached at. GET /rss/<language>/<feed>.xml serves the news feeds that the
 * configuration's service rows name, GET /mobile/<name>.png|.jpg the video thumbnails.
 *
 * Seed data: stubs/broker/broker.txt (settings, currencies, products, service rows, accounts,
 * past deals) and stubs/broker/research.txt (news, commentary, market updates, economic calendar,
 * videos) on the class path. Its state lives in memory and starts again from the seed with each
 * start. Tests start it in-process (new BrokerServer(0), getPort(), stop()); advanceClock moves its
 * clock on, so rates move, orders fill and sessions age without waiting.
 *
 * Start: java -cp stubs/target/classes stubs.broker.BrokerServer [port]   (default 8090)
 */
package stubs.broker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BrokerServer {

	/** ErrorNo of a refused session token (unknown or expired): the app logs in again. */
	public static final String cstrErrorNoSessionExpired = "401";
	/** ErrorNo of a wrong user name or password. */
	public static final String cstrErrorNoBadCredentials = "101";
	/** ErrorNo of any other refusal (bad value, unknown order, margin...). */
	public static final String cstrErrorNoRefused = "1";

	/** Results read by position: a refusal keeps an empty list first, so their parsers read it as no rows. */
	private static final List<String> LIST_RESULTS = Arrays.asList("GetPositionBlotter", "GetOpenDealBlotter",
			"GetActivityBlotter", "GetOrderBlotter", "GetRateAlertsBlotter", "RealizedPnL", "OrderHistory",
			"RolloverHistoryWithRollPoints", "GetEconomicCalendarForPeriod");

	/** A refusal: Success false with this message and error number. */
	@SuppressWarnings("serial")
	static class Refusal extends Exception {
		final String _errorNo;

		Refusal(String errorNo, String message) {
			super(message);
			_errorNo = errorNo;
		}

		Refusal(String message) {
			this(cstrErrorNoRefused, message);
		}
	}

	/** An element of a result: text, or child elements, or empty. */
	static class X {
		final String _name;
		String _text;
		final List<X> _kids = new ArrayList<X>();

		X(String name) {
			_name = name;
		}

		X add(String name, Object value) {
			X kid = new X(name);
			kid._text = value == null || "".equals(value) ? null : value.toString();
			return add(kid);
		}

		X add(X kid) {
			_kids.add(kid);
			return this;
		}

		X addAll(Map<String, String> values) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				add(entry.getKey(), entry.getValue());
			}
			return this;
		}

		void write(StringBuilder xml) {
			xml.append('<').append(_name);
			if (_text == null && _kids.isEmpty()) {
				xml.append("/>");
				return;
			}
			xml.append('>');
			if (_text != null) {
				xml.append(escape(_text));
			}
			for (X kid : _kids) {
				kid.write(xml);
			}
			xml.append("</").append(_name).append('>');
		}
	}

	static class Session {
		final Account _account;
		long _used;

		Session(Account account, long used) {
			_account = account;
			_used = used;
		}
	}

	private final HttpServer _server;
	private final ExecutorService _workers = Executors.newCachedThreadPool();
	private final ScheduledExecutorService _ticker = Executors.newSingleThreadScheduledExecutor();
	private final Market _market;
	private final Map<String, String> _settings = new HashMap<String, String>();
	private final List<Map<String, String>> _services;
	private final Map<String, List<Map<String, String>>> _research;
	private final Map<String, Account> _accounts = new TreeMap<String, Account>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Session> _sessions = new HashMap<String, Session>();
	private final SecureRandom _random = new SecureRandom();
	private long _clockOffset;
	/** When the server started, to the minute: the research items' times count back from it. */
	private final long _started = System.currentTimeMillis() / 60000 * 60000;

	public BrokerServer(int port) throws IOException {
		Map<String, List<Map<String, String>>> seed = read("broker.txt");
		_research = read("research.txt");
		for (Map<String, String> row : seed.get("setting")) {
			_settings.put(row.get("key"), row.get("value"));
		}
		_market = new Market(seed.get("currency"), seed.get("product"));
		_services = seed.get("service");
		for (Map<String, String> row : seed.get("account")) {
			Account account = new Account(row.get("user"), row.get("password"), row.get("type"), row.get("currency"),
					Double.parseDouble(row.get("deposit")));
			for (String key : Arrays.asList("entity", "colorStyle", "news", "nfa")) {
				account._settings.put(key, row.get(key));
			}
			for (Map.Entry<String, String> entry : row.entrySet()) {
				if (Character.isUpperCase(entry.getKey().charAt(0))) {
					account._profile.put(entry.getKey(), entry.getValue());
				}
			}
			_accounts.put(account._user, account);
		}
		bookHistory(seed.get("history"));
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
		_server.setExecutor(_workers);
		_server.start();
		_ticker.scheduleWithFixedDelay(() -> {
			try {
				tick();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	public static void main(String[] args) throws IOException {
		BrokerServer server = new BrokerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Broker stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	/**
	 * Answers the calls already taken (up to a second), then closes: a connection accepted as it
	 * stops would otherwise be left open, unanswered, and its caller would wait out its timeout.
	 */
	public void stop() {
		_ticker.shutdownNow();
		_server.stop(1);
		_workers.shutdownNow();
	}

	/** Moves the server's clock on: the rates move along their path, orders and alerts react, sessions age. */
	public synchronized void advanceClock(long ms) {
		_clockOffset += ms;
		tick();
	}

	private long now() {
		return System.currentTimeMillis() + _clockOffset;
	}

	private synchronized void tick() {
		long now = now();
		for (Account account : _accounts.values()) {
			account.tick(_market, now, setting("rolloverHour"));
		}
	}

	private int setting(String key) {
		return Integer.parseInt(_settings.get(key));
	}

	/** The seed's past deals: day (relative to today, GMT), time, product and signed amount, booked at that time's rates. */
	private void bookHistory(List<Map<String, String>> rows) {
		long now = now();
		rows.sort(Comparator.comparingLong(row -> at(now, row.get("day"), row.get("time"))));
		for (Map<String, String> row : rows) {
			long at = at(now, row.get("day"), row.get("time"));
			String pair = row.get("product");
			int amount = Integer.parseInt(row.get("amount"));
			if (at < now) {
				_accounts.get(row.get("user")).book(_market, pair, amount,
						amount > 0 ? _market.offer(pair, at) : _market.bid(pair, at), at, null);
			}
		}
	}

	/** The time (HH:mm GMT) on the day-th day from today. */
	private static long at(long now, String day, String time) {
		String[] hm = time.split(":");
		return Market.dayStart(now) + Long.parseLong(day) * Market.DAY + Long.parseLong(hm[0]) * 3600000L
				+ Long.parseLong(hm[1]) * 60000L;
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + getPort();
			}
			String path = exchange.getRequestURI().getPath();
			int status = 200;
			String type = "text/xml; charset=utf-8";
			byte[] body;
			if ("POST".equals(exchange.getRequestMethod())) {
				StringBuilder xml = new StringBuilder();
				status = soap(exchange.getRequestBody(), host, xml);
				body = xml.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/rss/")) {
				body = rss(path).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/mobile/") && path.matches("(?i).*\\.(png|jpe?g)$")) {
				type = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
				body = thumbnail(path);
			} else {
				status = 404;
				type = "text/plain";
				body = ("No such page: " + path).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	/** Answers one SOAP call into xml; returns the HTTP status. */
	private int soap(InputStream in, String host, StringBuilder xml) {
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
		Element call;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			Document doc = builder.parse(in);
			call = firstElement(firstElement(doc.getDocumentElement(), "Body"), null);
		} catch (Exception e) {
			call = null;
		}
		if (call == null) {
			return fault(xml, "The request is not a SOAP envelope with a call in its body");
		}
		String method = call.getLocalName();
		String namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		List<String> strings = new ArrayList<String>();
		collect(call, params, strings);
		X result = new X(method + "Result");
		try {
			synchronized (this) {
				if (!call(method, params, strings, host, now(), result)) {
					return fault(xml, "Unknown method " + method);
				}
			}
			if (result._text == null) {
				result.add("Success", "true");
			}
		} catch (Refusal refusal) {
			result._kids.clear();
			if (LIST_RESULTS.contains(method)) {
				result.add("Rows", null);
			} else if ("GetMarginBlotter".equals(method)) {
				result.add(new X("MarginBlotter").add("Margin", null));
			}
			result.add("Success", "false").add("Message", refusal.getMessage()).add("ErrorNo", refusal._errorNo);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return fault(xml, "Server error: " + e);
		}
		xml.append('<').append(method).append("Response xmlns=\"").append(escape(namespace)).append("\">");
		result.write(xml);
		xml.append("</").append(method).append("Response></soap:Body></soap:Envelope>");
		return 200;
	}

	private static int fault(StringBuilder xml, String message) {
		xml.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>").append(escape(message))
				.append("</faultstring></soap:Fault></soap:Body></soap:Envelope>");
		return 500;
	}

	private static Element firstElement(Node parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
				return (Element) node;
			}
		}
		return null;
	}

	/** The call's leaf elements by name (the first of each name), and the text of every <string> leaf. */
	private static void collect(Element element, Map<String, String> params, List<String> strings) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				if (firstElement(node, null) != null) {
					collect((Element) node, params, strings);
				} else if ("string".equals(node.getLocalName())) {
					strings.add(node.getTextContent().trim());
				} else {
					params.putIfAbsent(node.getLocalName(), node.getTextContent().trim());
				}
			}
		}
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------------------------------------
	// The methods

	/** Fills result for the method; false if there is no such method. */
	private boolean call(String method, Map<String, String> p, List<String> strings, String host, long now, X r)
			throws Refusal {
		if ("AuthenticateCredentials".equals(method)) {
			Account account = _accounts.get(String.valueOf(p.get("userID")));
			if (account == null || !account._password.equals(p.get("password"))) {
				throw new Refusal(cstrErrorNoBadCredentials, "Invalid user name or password.");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			_sessions.put(token, new Session(account, now));
			r.add("customerName", account._profile.get("Name"))
					.add("configurationService", "http://" + host + "/webservices/configuration/configurationservice.asmx")
					.add("tradingService", "http://" + host + "/webservices/trading/tradingservice.asmx")
					.add("chartingService", "http://" + host + "/webservices/charting/chartingservice.asmx")
					.add("token", token);
			return true;
		}
		if ("CreateDemoAccount".equals(method)) {
			createDemoAccount(p, r);
			return true;
		}
		if (!KNOWN.contains(method)) {
			return false;
		}
		Account a = session(p.get("Token"), now);
		Market m = _market;
		switch (method) {
			case "GetConfigurationSettings": {
				r.add("ColorStyle", a._settings.get("colorStyle"));
				X services = new X("Services");
				for (Map<String, String> row : _services) {
					X service = new X("Service");
					for (Map.Entry<String, String> cell : row.entrySet()) {
						String value = cell.getValue().replace("{host}", host).replace("{entity}", a._settings.get("entity"))
								.replace("{news}", a._settings.get("news"));
						if (!value.isEmpty()) {
							service.add(cell.getKey(), value);
						}
					}
					services.add(service);
				}
				r.add(services);
				break;
			}
			case "GetAccountTradeSettings": {
				r.add(new X("AccountSettings").add("AccountID", a._user).add("AccountType", a._type)
						.add("BaseCurrency", a._currency).add("BasePair", m.dollarPair(a._currency))
						.add("IsNFARegulated", a._settings.get("nfa")).add("BlowoutLevel", _settings.get("blowoutLevel")));
				X products = new X("Products");
				for (Map<String, String> row : m._products.values()) {
					X product = new X("ProductSettings");
					for (Map.Entry<String, String> cell : row.entrySet()) {
						if (Character.isUpperCase(cell.getKey().charAt(0))) {
							product.add(cell.getKey(), cell.getValue());
						}
					}
					String pair = row.get("Product");
					int decimals = m.decimals(pair);
					product.add("DecimalPlaces", decimals).add("BoldIndex", decimals - decimals % 2 - 1)
							.add("SuperScriptIndex", decimals % 2 == 1 ? decimals : 0)
							.add("MinimumTickDescription", String.format(Locale.US, "%." + decimals + "f", Math.pow(10, -decimals)))
							.add("QuickPair", a._quickPairs == null ? row.get("quick") : String.valueOf(a._quickPairs.contains(pair)));
					products.add(product);
				}
				r.add(products);
				break;
			}
			case "GetProfile":
				r.addAll(a._profile).add("AccountID", a._user);
				break;
			case "getRateBlotter":
				r._text = m.rateBlotter(now);
				break;
			case "GetPositionBlotter": {
				X rows = new X("Positions");
				for (String pair : a.tradedPairs()) {
					int contract = a.position(pair);
					X row = new X("Position").add("Product", pair).add("Contract", contract);
					if (contract != 0) {
						double average = a.averageRate(pair);
						boolean assp = false;
						for (Account.Order order : a._orders) {
							assp |= order._assp && order._pair.equals(pair);
						}
						row.add("AverageRate", m.format(pair, average))
								.add("USDValue", Account.money(contract * m.usd(Market.base(pair), now)))
								.add("CurrencyValue", Account.money(-contract * average)).add("BaseCurrencyValue", contract)
								.add("Unrealized", Account.money(a.unrealizedUsd(m, pair, now) / m.usd(a._currency, now)))
								.add("ASSP", String.valueOf(assp));
					}
					rows.add(row);
				}
				r.add(rows);
				break;
			}
			case "GetMarginBlotter": {
				int hour = setting("rolloverHour");
				double posted = a.posted(m, now, hour), today = a.realized(Market.tradeDayStart(now, hour), Long.MAX_VALUE);
				double unrealized = a.unrealized(m, now), balance = posted + today + unrealized;
				double used = a.margin(m, now, null, 0);
				r.add(new X("MarginBlotter").add(new X("Margin").add("PostedMargin", Account.money(posted))
						.add("RealizedProfit", Account.money(today)).add("UnrealizedProfit", Account.money(unrealized))
						.add("MarginBalance", Account.money(balance)).add("UsedMargin", Account.money(used))
						.add("AvailablePosition", Account.money(balance - used))));
				break;
			}
			case "GetOrderBlotter": {
				X rows = new X("Orders");
				for (Account.Order order : a._orders) {
					for (int i = 0; i < order._legs.size(); i++) {
						Account.Leg leg = order._legs.get(i);
						String type = "OCO".equals(order._kind) || ("IFTOCO".equals(order._kind) && (i > 0 || !order._ifPending))
								? "OCO" : "SNG";
						rows.add(new X("Order").add("ReferenceNumber", order._ref).add("Product", order._pair)
								.add("BuySell", leg._side).add("Contract", order._assp ? Math.abs(a.position(order._pair)) : leg._amount)
								.add("Rate", m.format(order._pair, leg._rate)).add("Basis", leg._basis).add("Expiry", order._expiry)
								.add("TrailingPoints", leg._trailing).add("Type", type).add("ASSP", String.valueOf(order._assp))
								.add("OrderDate", Account.date("yyyy-MM-dd'T'HH:mm:ss", order._placed)));
					}
				}
				r.add(rows);
				break;
			}
			case "GetOpenDealBlotter": {
				X rows = new X("Deals");
				for (Account.Lot lot : a._lots) {
					rows.add(new X("Deal").add("Product", lot._pair).add("Contract", lot._amount).add("DealSequence", lot._seq)
							.add("Rate", m.format(lot._pair, lot._rate)).add("BuySell", lot._amount > 0 ? "B" : "S")
							.add("DealDate", Account.date("yyyy-MM-dd'T'HH:mm:ss", lot._time)));
				}
				r.add(rows);
				break;
			}
			case "GetActivityBlotter": {
				X rows = new X("Activities");
				for (int i = a._deals.size() - 1; i >= 0 && a._deals.get(i)._time > now - 7 * Market.DAY; i--) {
					Account.Deal deal = a._deals.get(i);
					rows.add(new X("Activity").add("ActivityDate", Account.date("yyyy-MM-dd'T'HH:mm:ss", deal._time))
							.add("ActivityID", deal._id).add("Product", deal._pair).add("BuySell", deal._amount > 0 ? "B" : "S")
							.add("Amount", Math.abs(deal._amount)).add("Rate", m.format(deal._pair, deal._rate)));
				}
				r.add(rows);
				break;
			}
			case "DealRequest":
			case "DealRequestAtBest":
			case "CloseDeal": {
				String pair = product(p.get("Product"));
				boolean buy = side(p.get("BuySell"));
				int amount = amount(p, "Amount");
				double price = buy ? m.offer(pair, now) : m.bid(pair, now);
				String seq = null;
				if ("DealRequest".equals(method)) {
					double asked = number(p, "Rate");
					if (Math.abs(price - asked) > setting("slippagePips") * m.pip(pair)) {
						throw new Refusal("The rate has moved to " + m.format(pair, price) + "; the deal was not done.");
					}
					price = asked;
				} else if ("CloseDeal".equals(method) && !"0".equals(p.getOrDefault("DealSequence", "0"))) {
					seq = p.get("DealSequence");
					Account.Lot lot = a.lot(seq);
					if (lot == null || !lot._pair.equals(pair) || (lot._amount > 0) == buy) {
						throw new Refusal("There is no open deal " + seq + " to close.");
					}
					amount = Math.min(amount, Math.abs(lot._amount));
				}
				Account.Deal deal = deal(a, pair, buy ? amount : -amount, price, now, seq);
				r.add("dealDate", Account.date("yyyy-MM-dd'T'HH:mm:ss", deal._time)).add("dealId", deal._id)
						.add("Rate", m.format(pair, price));
				break;
			}
			case "ClosePosition": {
				String pair = product(p.get("Product"));
				int contract = a.position(pair);
				if (contract == 0) {
					throw new Refusal("There is no open position in " + pair + ".");
				}
				Account.Deal deal = deal(a, pair, -contract, contract > 0 ? m.bid(pair, now) : m.offer(pair, now), now, null);
				r.add("dealDate", Account.date("yyyy-MM-dd'T'HH:mm:ss", deal._time)).add("dealId", deal._id);
				break;
			}
			case "PlaceSingleOrder":
			case "PlaceOCOOrder":
			case "PlaceIfThenOrder":
			case "PlaceIfThenOCOOrder":
			case "PlaceTrailingStopOrder": {
				Account.Order order = new Account.Order();
				order._pair = product(p.get("Product"));
				order._expiry = expiry(p.get("Expiry"));
				order._kind = method.contains("IfThenOCO") ? "IFTOCO" : method.contains("IfThen") ? "IFT"
						: method.contains("OCO") ? "OCO" : method.contains("Trailing") ? "TRL" : "SNG";
				order._ifPending = method.contains("IfThen");
				int legs = "IFTOCO".equals(order._kind) ? 3 : "OCO".equals(order._kind) || "IFT".equals(order._kind) ? 2 : 1;
				for (int i = 0; i < legs; i++) {
					String suffix = i == 0 ? "" : String.valueOf(i);
					Account.Leg leg = new Account.Leg();
					leg._side = side(p.get("BuySell" + suffix)) ? "B" : "S";
					leg._amount = amount(p, "Amount" + suffix);
					leg._rate = number(p, "Rate" + suffix);
					leg._basis = basis(p.getOrDefault("Basis" + suffix, "S"));
					order._legs.add(leg);
				}
				if ("TRL".equals(order._kind)) {
					order._legs.get(0)._trailing = trailing(p);
				}
				place(a, order, now, r);
				break;
			}
			case "PlaceSingleASSPOrder":
			case "PlaceOCOASSPOrder":
			case "PlaceTrailingStopASSPOrder": {
				Account.Order order = new Account.Order();
				order._pair = product(p.get("Product"));
				int contract = a.position(order._pair);
				if (contract == 0) {
					throw new Refusal("There is no open position in " + order._pair + " to attach the order to.");
				}
				order._assp = true;
				order._expiry = "GTC";
				order._kind = method.contains("OCO") ? "OCO" : method.contains("Trailing") ? "TRL" : "SNG";
				String[][] legs = "OCO".equals(order._kind) ? new String[][] { { "T", "LimitRate" }, { "S", "StopRate" } }
						: new String[][] { { basis(p.getOrDefault("Basis", "S")), "Rate" } };
				for (String[] spec : legs) {
					Account.Leg leg = new Account.Leg();
					leg._side = contract > 0 ? "S" : "B";
					leg._basis = spec[0];
					leg._rate = number(p, spec[1]);
					order._legs.add(leg);
				}
				if ("TRL".equals(order._kind)) {
					order._legs.get(0)._trailing = trailing(p);
				}
				for (Iterator<Account.Order> it = a._orders.iterator(); it.hasNext();) {
					Account.Order old = it.next();
					if (old._assp && old._pair.equals(order._pair)) {
						a.log(now, old._ref, "Replaced by a new order on the position");
						it.remove();
					}
				}
				place(a, order, now, r);
				break;
			}
			case "ModifySingleOrder":
			case "ModifySingleASSPOrder":
			case "ModifyOCOOrder":
			case "ModifyOCOASSPOrder":
			case "ModifyIfThenOrder":
			case "ModifyIfThenOCOOrder": {
				Account.Order order = a.order(String.valueOf(p.get("OrderReference")));
				if (order == null) {
					throw new Refusal("There is no open order " + p.get("OrderReference") + ".");
				}
				List<Account.Leg> legs = new ArrayList<Account.Leg>();
				for (int i = 0; i < order._legs.size(); i++) {
					Account.Leg old = order._legs.get(i), leg = new Account.Leg();
					String suffix = i == 0 ? "" : String.valueOf(i);
					leg._side = p.containsKey("BuySell" + suffix) ? (side(p.get("BuySell" + suffix)) ? "B" : "S") : old._side;
					leg._amount = p.containsKey("Amount" + suffix) && !order._assp ? amount(p, "Amount" + suffix) : old._amount;
					leg._basis = p.containsKey("Basis" + suffix) ? basis(p.get("Basis" + suffix)) : old._basis;
					String rate = "ModifyOCOASSPOrder".equals(method) ? ("T".equals(old._basis) ? "LimitRate" : "StopLossRate")
							: "Rate" + suffix;
					leg._rate = p.containsKey(rate) ? number(p, rate) : old._rate;
					leg._trailing = old._trailing;
					legs.add(leg);
				}
				order._expiry = p.containsKey("Expiry") && !order._assp ? expiry(p.get("Expiry")) : order._expiry;
				order._legs.clear();
				order._legs.addAll(legs);
				a.log(now, order._ref, "Modified: " + Account.describe(m, order));
				r.add("ReferenceNumber", order._ref);
				break;
			}
			case "ModifyTrailingStopASSPOrder":
				// The call names no order and no value: there is nothing to change
				break;
			case "CancelOrder": {
				Account.Order order = a.order(String.valueOf(p.get("OrderReferenceNumber")));
				if (order == null) {
					throw new Refusal("There is no open order " + p.get("OrderReferenceNumber") + ".");
				}
				a._orders.remove(order);
				a.log(now, order._ref, "Cancelled");
				break;
			}
			case "GetRateAlertsBlotter": {
				X rows = new X("Alerts");
				for (Account.Alert alert : a._alerts) {
					rows.add(new X("Alert").add("AlertID", alert._id).add("CurrencyPair", alert._pair)
							.add("FillRate", m.format(alert._pair, alert._rate)).add("Criteria", alert._criteria)
							.add("Expiry", alert._expiry).add("Status", alert._status)
							.add("NotificationAddress", alert._address).add("NotificationMethod", alert._method));
				}
				r.add(rows);
				break;
			}
			case "PlaceRateAlert":
			case "ModifyRateAlerts": {
				Account.Alert alert = "PlaceRateAlert".equals(method) ? new Account.Alert() : alert(a, p.get("alertID"));
				String pair = product(p.get("product"));
				double rate = number(p, "rate");
				String criteria = p.get("criteria"), expiry = p.get("expiry");
				if (!Arrays.asList("At_or_Above", "At_or_Below").contains(criteria)
						|| !Arrays.asList("Good_Till_Cancelled", "End_Of_Day").contains(expiry)) {
					throw new Refusal("Unknown alert criteria or expiry: " + criteria + ", " + expiry);
				}
				alert._pair = pair;
				alert._rate = rate;
				alert._criteria = criteria;
				alert._expiry = expiry;
				alert._address = p.getOrDefault("notificationAddress", "");
				alert._method = p.getOrDefault("notificationMethod", "By_Email");
				alert._status = "Active";
				alert._placed = now;
				if (alert._id == null) {
					alert._id = Account.nextId();
					a._alerts.add(alert);
				}
				r.add("AlertID", alert._id);
				break;
			}
			case "CancelRateAlert":
				a._alerts.remove(alert(a, p.get("alertID")));
				break;
			case "RealizedPnL": {
				long[] period = period(p.get("StartDate"), p.get("EndDate"));
				X rows = new X("Deals");
				double total = 0;
				for (Account.Deal deal : a._deals) {
					if (deal._time >= period[0] && deal._time < period[1]) {
						rows.add(new X("Deal").add("BuySell", deal._amount > 0 ? "Buy" : "Sell").add("ConferenceNo", deal._id)
								.add("ContractCcy", Market.base(deal._pair)).add("CounterCcy", Market.quote(deal._pair))
								.add("ContractValue", String.format(Locale.US, "%,d", Math.abs(deal._amount)))
								.add("DealDateTime", Account.date("M/d/yyyy hh:mm:ss a", deal._time))
								.add("DealRate", m.format(deal._pair, deal._rate))
								.add("RealizedPL", Double.isNaN(deal._realized) ? null : Account.money(deal._realized)));
						total += Double.isNaN(deal._realized) ? 0 : deal._realized;
					}
				}
				if (!rows._kids.isEmpty()) {
					rows.add(new X("Deal").add("ConferenceNo", null).add("RealizedPL", "Total: " + Account.money(total)));
				}
				r.add(rows);
				break;
			}
			case "OrderHistory": {
				long[] period = period(p.get("StartDate"), p.get("EndDate"));
				X rows = new X("Entries");
				for (String[] entry : a._orderLog) {
					long time = Long.parseLong(entry[0]);
					if (time >= period[0] && time < period[1]) {
						rows.add(new X("Entry").add("EntryDate", Account.date("yyyy-MM-dd'T'HH:mm:ss", time))
								.add("LogEntry", entry[2]).add("OrderReference", entry[1]));
					}
				}
				r.add(rows);
				break;
			}
			case "RolloverHistoryWithRollPoints": {
				long[] period = period(p.get("StartDate"), p.get("EndDate"));
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				a.rollovers(m, period[0], Math.min(period[1], now), setting("rolloverHour"), rows);
				X list = new X("Rollovers");
				for (Map<String, String> row : rows) {
					list.add(new X("Rollover").addAll(row));
				}
				r.add(list);
				break;
			}
			case "UpdateEmailAddress": {
				String email = p.getOrDefault("strNewEmailAddress", "");
				String old = p.getOrDefault("strOldEmailAddress", "");
				if (!validEmail(email)) {
					throw new Refusal("The new e-mail address is not valid.");
				}
				if (!old.isEmpty() && !old.equalsIgnoreCase(a._profile.get("Email"))) {
					throw new Refusal("The old e-mail address does not match.");
				}
				a._profile.put("Email", email);
				break;
			}
			case "UpdatePhoneNumbers":
				a._profile.put("Phone", p.getOrDefault("strPhone", ""));
				a._profile.put("Fax", p.getOrDefault("strFax", ""));
				a._profile.put("Mobile", p.getOrDefault("strMobile", ""));
				a._profile.put("SMS", p.getOrDefault("strSMSAddress", ""));
				break;
			case "UpdateAddress": {
				String[][] fields = { { "Address1", "strAddressLine1" }, { "Address2", "strAddressLine2" },
						{ "City", "strCity" }, { "State", "strState" }, { "ZipCode", "strZip" }, { "Country", "strCountry" } };
				for (String[] field : fields) {
					a._profile.put(field[0], p.getOrDefault(field[1], ""));
				}
				break;
			}
			case "UpdatePassword": {
				String password = p.getOrDefault("strNewPassword", "");
				if (!a._password.equals(p.get("strOldPassword"))) {
					throw new Refusal("The current password is not correct.");
				}
				if (password.length() < 4) {
					throw new Refusal("The new password must have at least 4 characters.");
				}
				a._password = password;
				break;
			}
			case "SaveUserQuickPairSetting": {
				List<String> pairs = new ArrayList<String>();
				for (String pair : strings) {
					pairs.add(product(pair));
				}
				a._quickPairs = pairs;
				break;
			}
			case "GetNews":
			case "GetForexInsider":
			case "GetLatestResearch": {
				boolean news = "GetNews".equals(method), insider = "GetForexInsider".equals(method);
				List<Map<String, String>> items = _research.get(news ? "news" : insider ? "insider" : "research");
				int max = (int) number(p, insider || news ? "MaxNumOfRecords" : "RecordCount");
				X output = new X("Output");
				for (Map<String, String> item : items.subList(0, Math.min(max < 0 ? items.size() : max, items.size()))) {
					long time = published(item);
					if (news) {
						output.add(new X("NewsItem").add("HeadLine", item.get("title"))
								.add("TimeDate", Account.date("MM/dd/yyyy hh:mm:ss aaa", time)).add("Body", item.get("text")));
					} else if (insider) {
						output.add(new X("Insider").add("HeadLine", item.get("title"))
								.add("PubDateET", Account.date("yyyy-MM-dd'T'HH:mm:ss.S", time)).add("Content", item.get("text")));
					} else {
						DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH);
						output.add(new X("CMSResearch").add("Title", item.get("title")).add("Description", item.get("summary"))
								.add("Body", item.get("text")).add("LastBuildDate", format.format(time)));
					}
				}
				r.add(output);
				break;
			}
			case "GetEconomicCalendarForPeriod": {
				long[] period = period(p.get("startDate"), p.get("endDate"));
				X rows = new X("Events");
				for (Map<String, String> item : _research.get("calendar")) {
					long at = at(now, item.get("day"), item.get("time"));
					if (at < period[0] || at >= period[1]) {
						continue;
					}
					X event = new X("Event").add("cEventID", item.get("id") + Account.date("yyyyMMdd", at))
							.add("cReleased_On", Account.date("MM/dd/yyyy hh:mm:ss a", at));
					for (String key : Arrays.asList("cCountry", "cName", "cImpact", "cReleased_For", "cDefination",
							"cHighlights", "cDescription")) {
						event.add(key, item.get(key));
					}
					for (int i = 0; i < 4; i++) {
						for (String key : Arrays.asList("cValueName", "cPrefix", "cSuffix", "cActual", "cConsensus", "cPrevious")) {
							// An actual value is known once the event is out
							event.add(key + i, "cActual".equals(key) && at > now ? null : item.getOrDefault(key + i, ""));
						}
					}
					rows.add(event);
				}
				r.add(rows);
				break;
			}
			case "GetChartsBlotterWithFixedBars":
			case "GetLatestChartData": {
				String pair = product(p.get("Product"));
				String interval = String.valueOf(p.get("TimeInterval"));
				if (Market.seconds(interval) < 0) {
					throw new Refusal("Unknown time interval " + interval);
				}
				long from;
				if ("GetLatestChartData".equals(method)) {
					from = Math.min(parse("yyyy-MM-dd'T'HH:mm:ss", p.get("Datetime")), now);
				} else {
					int bars = Math.max(1, Math.min(1000, (int) number(p, "Bars")));
					from = Market.nextBar(interval, Market.barStart(interval, now), 1 - bars);
				}
				r.add("Data", m.bars(pair, interval, from, now, "GetLatestChartData".equals(method)));
				break;
			}
			default:
				return false;
		}
		return true;
	}

	private static final List<String> KNOWN = Arrays.asList("GetConfigurationSettings", "GetAccountTradeSettings",
			"GetProfile", "getRateBlotter", "GetPositionBlotter", "GetMarginBlotter", "GetOrderBlotter", "GetOpenDealBlotter",
			"GetActivityBlotter", "DealRequest", "DealRequestAtBest", "CloseDeal", "ClosePosition", "PlaceSingleOrder",
			"PlaceOCOOrder", "PlaceIfThenOrder", "PlaceIfThenOCOOrder", "PlaceTrailingStopOrder", "PlaceSingleASSPOrder",
			"PlaceOCOASSPOrder", "PlaceTrailingStopASSPOrder", "ModifySingleOrder", "ModifySingleASSPOrder", "ModifyOCOOrder",
			"ModifyOCOASSPOrder", "ModifyIfThenOrder", "ModifyIfThenOCOOrder", "ModifyTrailingStopASSPOrder", "CancelOrder",
			"GetRateAlertsBlotter", "PlaceRateAlert", "ModifyRateAlerts", "CancelRateAlert", "RealizedPnL", "OrderHistory",
			"RolloverHistoryWithRollPoints", "UpdateEmailAddress", "UpdatePhoneNumbers", "UpdateAddress", "UpdatePassword",
			"SaveUserQuickPairSetting", "GetNews", "GetForexInsider", "GetLatestResearch", "GetEconomicCalendarForPeriod",
			"GetChartsBlotterWithFixedBars", "GetLatestChartData");

	private Account session(String token, long now) throws Refusal {
		Session session = token == null ? null : _sessions.get(token);
		if (session == null || now - session._used > setting("sessionMinutes") * 60000L) {
			_sessions.remove(token);
			throw new Refusal(cstrErrorNoSessionExpired, "Your session has expired. Please log in again.");
		}
		session._used = now;
		return session._account;
	}

	/** Books a deal at market, refused if it adds to the positions beyond what the account's equity can margin. */
	private Account.Deal deal(Account a, String pair, int amount, double price, long now, String seq) throws Refusal {
		int before = a.position(pair), after = before + amount;
		if (Math.abs(after) > Math.abs(before)
				&& a.margin(_market, now, pair, after) > a.equity(_market, now, setting("rolloverHour"))) {
			throw new Refusal("There is not enough margin for this deal.");
		}
		return a.book(_market, pair, amount, price, now, seq);
	}

	private void place(Account a, Account.Order order, long now, X r) {
		order._ref = Account.nextId();
		order._placed = now;
		a._orders.add(order);
		a.log(now, order._ref, "Placed: " + Account.describe(_market, order));
		r.add("ReferenceNumber", order._ref);
	}

	private static Account.Alert alert(Account a, String id) throws Refusal {
		for (Account.Alert alert : a._alerts) {
			if (alert._id.equals(id)) {
				return alert;
			}
		}
		throw new Refusal("There is no rate alert " + id + ".");
	}

	private void createDemoAccount(Map<String, String> p, X r) throws Refusal {
		String email = p.getOrDefault("EMail", ""), first = p.getOrDefault("FirstName", ""), last = p.getOrDefault("LastName", "");
		// the sign-up form asks for a last name only in Japan
		if (first.isEmpty() || !validEmail(email)) {
			throw new Refusal("A first name and a valid e-mail address are required.");
		}
		if (_accounts.containsKey(email)) {
			throw new Refusal("There is already an account for " + email + ".");
		}
		// sent as a pair with the dollar: "EUR/USD", or "USD/JPY" where the dollar comes first
		String currency = "USD";
		for (String side : p.getOrDefault("BaseCurrency", "USD").split("/")) {
			if (!"USD".equals(side)) {
				currency = side;
			}
		}
		if (!_market.hasCurrency(currency) || !_market.has(_market.dollarPair(currency)) && !"USD".equals(currency)) {
			currency = "USD";
		}
		StringBuilder password = new StringBuilder();
		while (password.length() < 8) {
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(_random.nextInt(31)));
		}
		Account account = new Account(email, password.toString(), "practice", currency,
				Double.parseDouble(_settings.get("demoDeposit")));
		String country = p.getOrDefault("CountryCode", "").toUpperCase();
		account._settings.put("entity", Arrays.asList("US", "AU", "JP", "CA").contains(country) ? country : "UK");
		account._settings.put("colorStyle", "ZECO".equals(p.get("Brand")) ? "Gray" : "Blue");
		account._settings.put("news", "Y");
		account._settings.put("nfa", String.valueOf("US".equals(country)));
		String[][] profile = { { "Name", (first + " " + last).trim() }, { "FirstName", first }, { "LastName", last }, { "Email", email },
				{ "Phone", "" }, { "Fax", "" }, { "Mobile", p.getOrDefault("MobileCountryCode", "") + p.getOrDefault("MobileSuffix", "") },
				{ "SMS", "" }, { "Address1", "" }, { "Address2", "" }, { "City", "" }, { "State", "" }, { "ZipCode", "" },
				{ "Country", country } };
		for (String[] field : profile) {
			account._profile.put(field[0], field[1]);
		}
		_accounts.put(email, account);
		r.add("UserName", email).add("Password", account._password);
	}

	// ---------------------------------------------------------------------------------------------
	// Values of the calls

	private String product(String pair) throws Refusal {
		if (!_market.has(pair)) {
			throw new Refusal("Unknown product " + pair + ".");
		}
		return pair;
	}

	private static boolean side(String side) throws Refusal {
		if (!"B".equals(side) && !"S".equals(side)) {
			throw new Refusal("Buy/sell must be B or S, not " + side + ".");
		}
		return "B".equals(side);
	}

	private static String basis(String basis) throws Refusal {
		if (!"T".equals(basis) && !"S".equals(basis)) {
			throw new Refusal("The basis must be T (limit) or S (stop), not " + basis + ".");
		}
		return basis;
	}

	private static String expiry(String expiry) throws Refusal {
		if (!"EOD".equals(expiry) && !"GTC".equals(expiry)) {
			throw new Refusal("The expiry must be EOD or GTC, not " + expiry + ".");
		}
		return expiry;
	}

	private static double number(Map<String, String> p, String key) throws Refusal {
		try {
			return Double.parseDouble(p.get(key).replace(",", ""));
		} catch (RuntimeException e) {
			throw new Refusal("Not a number: " + key + " = " + p.get(key));
		}
	}

	private static int amount(Map<String, String> p, String key) throws Refusal {
		long amount = Math.round(Math.abs(number(p, key)));
		if (amount <= 0 || amount > Integer.MAX_VALUE) {
			throw new Refusal("The amount must be positive: " + p.get(key));
		}
		return (int) amount;
	}

	private static int trailing(Map<String, String> p) throws Refusal {
		int points = (int) Math.round(number(p, "TrailingPoints"));
		if (points <= 0) {
			throw new Refusal("The trailing points must be positive.");
		}
		return points;
	}

	private static boolean validEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+");
	}

	private static long parse(String pattern, String value) throws Refusal {
		try {
			return Account.gmt(pattern).parse(String.valueOf(value)).getTime();
		} catch (ParseException e) {
			throw new Refusal("Not a date: " + value);
		}
	}

	/** When a research item came out: minutesAgo before the broker started. */
	private long published(Map<String, String> item) {
		return _started - Long.parseLong(item.get("minutesAgo")) * 60000L;
	}

	/** From the first day's start to the last day's end, GMT. */
	private static long[] period(String start, String end) throws Refusal {
		return new long[] { parse("yyyy-MM-dd", start), parse("yyyy-MM-dd", end) + Market.DAY };
	}

	// ---------------------------------------------------------------------------------------------
	// Feeds, thumbnails, data files

	/** The RSS feed of a service row's URL: commentary, or else the news. */
	private synchronized String rss(String path) {
		boolean commentary = path.toLowerCase().contains("commentary");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>")
				.append(commentary ? "Commentary" : "News").append("</title>");
		for (Map<String, String> item : _research.get(commentary ? "insider" : "news")) {
			xml.append("<item><title>").append(escape(item.get("title"))).append("</title><description>")
					.append(escape(item.get("text"))).append("</description><pubDateET>")
					.append(Account.date("MMM d, yyyy hh:mm aaa", published(item))).append("</pubDateET></item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	/** A video's thumbnail: a frame in the video's colour (from research.txt, else from its name) with a play mark. */
	private byte[] thumbnail(String path) throws IOException {
		String name = path.substring("/mobile/".length());
		String colour = null;
		for (Map<String, String> video : _research.get("video")) {
			colour = name.equals(video.get("thumbnail")) ? video.get("colour") : colour;
		}
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour != null ? Color.decode(colour) : new Color(name.hashCode() & 0x7f7f7f));
		g.fillRect(0, 0, 160, 90);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] { 65, 65, 100 }, new int[] { 25, 65, 45 }, 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, path.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	/** A data file beside this class: [section] lines, each followed by a header row and rows, cells split on '|'. */
	static Map<String, List<Map<String, String>>> read(String name) throws IOException {
		Map<String, List<Map<String, String>>> sections = new HashMap<String, List<Map<String, String>>>();
		InputStream in = BrokerServer.class.getResourceAsStream("/stubs/broker/" + name);
		if (in == null) {
			throw new IOException("Missing data file stubs/broker/" + name);
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			List<Map<String, String>> rows = null;
			String[] header = null;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[")) {
					rows = new ArrayList<Map<String, String>>();
					sections.put(line.substring(1, line.indexOf(']')), rows);
					header = null;
					continue;
				}
				String[] cells = line.split("\\|", -1);
				if (header == null) {
					header = cells;
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
				}
				rows.add(row);
			}
		}
		return sections;
	}
}
