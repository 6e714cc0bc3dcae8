/*
 * Sends events and screen views to Google Analytics trackers and mirrors each one to the chat
 * service as a custom variable. Every hit combines an authentication state taken from the account
 * type, a path prefixed with the language and, when logged in, a brand code for the legal entity,
 * and a parameter list. The shared instance creates one tracker per TrackerName on first use and
 * reuses it after that.
 */
package com.evveto.forextrader.general;

import android.content.Context;

import com.evveto.forextrader.R;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.metadata.MetaData;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class GoogleAnalyticsUtils
{
	public enum TrackerName
	{
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}
	
	private static final String PROPERTY_ID = "UA-00000000-0";
	/**
	 * Keys are upper-case, matching the upper-cased legalEntity in fullPath; an entity with no
	 * entry gives a null brand, which String.format writes as "null".
	 */
	private static Map<String, String> entityToBrand = new TreeMap<String, String>();
	
	private static GoogleAnalyticsUtils utilsInstance =  null; 
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	public static final GoogleAnalyticsUtils instance()
	{
		if (null == utilsInstance)
		{
			utilsInstance = new GoogleAnalyticsUtils();
		}
		
		return utilsInstance;
	}
	
	static
	{
		entityToBrand.put("US", "FRXC");
		entityToBrand.put("UK", "GCUK");
		entityToBrand.put("AU", "GCAU");
		entityToBrand.put("JP", "GCJP");
		entityToBrand.put("CA", "GCCA");
		entityToBrand.put("CI", "GCCI");
	}

	/**
	 * The APP tracker uses the property id, while GLOBAL and ECOMMERCE use XML configurations; the
	 * method is synchronized so that concurrent callers do not each create a tracker.
	 */
	synchronized Tracker getTracker(TrackerName trackerId, Context context)
	{
		if (!mTrackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			analytics.getLogger().setLogLevel(0);

			Tracker t;

			if (trackerId == TrackerName.APP_TRACKER)
			{
				t = analytics.newTracker(PROPERTY_ID);
			}
			else if (trackerId == TrackerName.GLOBAL_TRACKER)
			{
				t = analytics.newTracker(R.xml.global_tracker);
			}
			else
			{
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}

			t.enableAdvertisingIdCollection(true);
			mTrackers.put(trackerId, t);
		}

		return mTrackers.get(trackerId);
	}
	
	/**
	 * Category is the authentication state, action is the full path, and label is the parameters
	 * joined by ", " without brackets. For example, a logged-in practice user on entity "UK"
	 * sending "Login" with "a","b" gives "Practice", "GCUK/EN/Login" and "a, b".
	 */
	public static void event(String event, TrackerName trackerType, Context context, String... params)
	{
		String authenticationState = authenticationState();
		String fullEventPath = fullPath(event);
		String paramString = paramStringFromParams(params, false);
		
		Tracker t = instance().getTracker(trackerType, context);
		
		t.send(new HitBuilders.EventBuilder()
			.setCategory(authenticationState)
			.setAction(fullEventPath)
			.setLabel(paramString)
			.setValue(-1)
			.build());
		
		// The chat variable joins the same three strings with spaces.
		String cv = String.format("%s %s %s", authenticationState, fullEventPath, paramString);

		LivePersonChatService.getInstance().sendCustomVariable("GAEvent", cv);
	}
	
	/**
	 * Bracketed parameters are appended before the path prefix is added. For example, "Quotes"
	 * with "EUR/USD", when not logged in and with no account type, becomes
	 * "Anon/EN/Quotes[EUR/USD]".
	 */
	public static void page(String page, TrackerName trackerType, Context context, String... params)
	{
		String pageWithParameters = page.concat(paramStringFromParams(params, true));
		String paramPathWithAuthState = String.format(Locale.US, "%s/%s", authenticationState(), fullPath(pageWithParameters));
		
		Tracker t = instance().getTracker(trackerType, context);
		t.setScreenName(paramPathWithAuthState);
		t.send(new HitBuilders.AppViewBuilder().build());

		LivePersonChatService.getInstance().sendCustomVariable("GAPage", paramPathWithAuthState);
	}

	/**
	 * Sends only chat variables; no analytics hit is made.
	 */
	public static void createOrderEvent(String orderTotal, String orderNumber)
	{
		LivePersonChatService chatService = LivePersonChatService.getInstance();

		Map<String, String> variables = new TreeMap<String, String>();

		variables.put("OrderTotal", orderTotal);
		variables.put("OrderNumber", orderNumber);

		chatService.sendCustomVariables(variables);
	}

	private static String fullPath(String path)
	{
		String entity = MetaData.instance().legalEntity.toUpperCase();
		String brand = entityToBrand.get(entity);
		String lang = ResourceManager.instance().getString(R.string.language_short_name).toUpperCase();

		return Utils.isLoggedIn() ? String.format(Locale.US, "%s/%s/%s", brand, lang, path) :
									String.format(Locale.US, "%s/%s", lang, path);
	}

	/**
	 * Account type 1 maps to Live, 0 maps to Practice, and any other value maps to Anon.
	 */
	private static String authenticationState()
	{
		String authenticationState = "Anon";
		int accountType = MetaData.instance().currentAccountType;

		if (1 == accountType)
		{
			authenticationState = "Live";
		}
		else if (0 == accountType)
		{
			authenticationState = "Practice";
		}

		return authenticationState;
	}

	/**
	 * Null or empty params give "", with no brackets even when useBrackets is set; parentheses
	 * become square brackets and '?' becomes a full-width question mark.
	 */
	private static String paramStringFromParams(String[] params, boolean useBrackets)
	{
		String result;

		if ((params == null) || (params.length < 1))
		{
			result = "";
		}
		else
		{
			int paramCount = params.length;
			StringBuilder builder = new StringBuilder();

			if (useBrackets)
			{
				builder.append('[');
			}

			for (int i = 0; i < paramCount; ++i)
			{
				String param = params[i].replace('(', '[').replace(')', ']').replace('?', '？');
				builder.append(param);

				if (i < paramCount - 1)
				{
					builder.append(", ");
				}
			}

			if (useBrackets)
			{
				builder.append(']');
			}

			result = builder.toString();
		}

		return result;
	}
}
