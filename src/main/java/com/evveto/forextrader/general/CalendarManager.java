package com.evveto.forextrader.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.UserInfo;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.other.GetCalendarForPeriodRequest;
import com.evveto.forextrader.ui.activity.EconomicCalendarActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The economic calendar: loads the events of a period from the research service, groups them by
 * day and keeps the user's impact and currency filter.
 */
public class CalendarManager implements BaseRequest.RequestListener {

	public interface CalendarManagerAdapter {
		void receivedEvents();
	}

	/** Same order as the cImpact values "0".."2" and the impacts string array. */
	public enum ImpactType { eImpactHight, eImpactMedium, eImpactLow }

	public enum ImpactDrawableType { eImpactCircle, eImpactTriangle }

	private static final String cstrSubscriptionSeparator = ",";
	private static final int ciImpactBitmapSize = 24;
	private static final int[] ciImpactColors = { Color.rgb(0xD3, 0x2F, 0x2F), Color.rgb(0xF5, 0x9A, 0x23), Color.rgb(0xF2, 0xD6, 0x00) };
	private static final ArrayList<String> _impactKeys = new ArrayList<String>(Arrays.asList("High", "Medium", "Low"));
	private static Hashtable<String, String> _countryFlags;

	private final Context _context;
	private CalendarManagerAdapter _adapter;
	private Date _startDate = new Date();
	private GetCalendarForPeriodRequest _request;
	private ArrayList<Hashtable<String, String>> _events = new ArrayList<Hashtable<String, String>>();
	/** Each event's day index (-1: no readable date), worked out anew after the events or the start change. */
	private int[] _dayIndexes;
	private final Hashtable<String, Bitmap> _impactBitmaps = new Hashtable<String, Bitmap>();

	public CalendarManager(Context context) {
		_context = context;
	}

	/** Event currency (cCountry) to the name of its flag. */
	public static synchronized Hashtable<String, String> getCountryFlags() {
		if (_countryFlags == null) {
			_countryFlags = new Hashtable<String, String>();
			for (String currency : new String[] { "AUD", "CAD", "CHF", "EUR", "GBP", "JPY", "NZD", "USD" })
				_countryFlags.put(currency, currency.toLowerCase(Locale.US));
			_countryFlags.put("CNY", "cnh");
		}
		return _countryFlags;
	}

	public void setAdapter(CalendarManagerAdapter adapter) {
		_adapter = adapter;
	}

	/** Nothing to keep: an event goes to the day it falls on, counted from the period's first day, whatever the period. */
	public void setCalendarPeriod(EconomicCalendarActivity.CalendarPeriod period) {
	}

	/** Asks for the events from start to end; an answer for an earlier period is dropped. */
	public void setPeriod(Date start, Date end) {
		_startDate = start;
		_dayIndexes = null;
		_request = new GetCalendarForPeriodRequest();
		_request.setListener(this);
		_request.performRequest(start, end);
	}

	public void clearEvents() {
		_events = new ArrayList<Hashtable<String, String>>();
		_dayIndexes = null;
	}

	public ArrayList<String> getImpactKeysNotLocalized() {
		return _impactKeys;
	}

	public Boolean isImpactSubscribed(String impact) {
		return isSubscribed(MetaData.instance().userInfo.calendarSubscriptionImpact, impact);
	}

	public Boolean isCurrencySubscribed(String currency) {
		return isSubscribed(MetaData.instance().userInfo.calendarSubscriptionCurrency, currency);
	}

	/** Nothing saved yet means everything is shown. */
	private static boolean isSubscribed(String subscription, String key) {
		return subscription == null || Arrays.asList(subscription.split(cstrSubscriptionSeparator)).contains(key);
	}

	public void setFilter(ArrayList<String> impacts, ArrayList<String> currencies) {
		UserInfo userInfo = MetaData.instance().userInfo;
		userInfo.saveCalendarSubscriptionImpact(TextUtils.join(cstrSubscriptionSeparator, impacts));
		userInfo.saveCalendarSubscriptionCurrency(TextUtils.join(cstrSubscriptionSeparator, currencies));
		if (_adapter != null)
			_adapter.receivedEvents();
	}

	/** The shown events of one day: group 0 is the first day of the period. */
	private ArrayList<Hashtable<String, String>> eventsOfDay(int day) {
		if (_dayIndexes == null) {
			_dayIndexes = new int[_events.size()];
			for (int i = 0; i < _events.size(); i++) {
				try {
					_dayIndexes[i] = dayIndex(_events.get(i));
				} catch (RuntimeException | ParseException e) {
					// an event without a readable date is not shown
					_dayIndexes[i] = -1;
				}
			}
		}
		ArrayList<Hashtable<String, String>> result = new ArrayList<Hashtable<String, String>>();
		for (int i = 0; i < _events.size(); i++) {
			Hashtable<String, String> event = _events.get(i);
			String impact = event.get(ClientServerConstants.cstrECImpact);
			String currency = event.get(Constants.cstrECCountry);
			try {
				if (_dayIndexes[i] == day && isImpactSubscribed(_impactKeys.get(Integer.parseInt(impact)))
						&& isCurrencySubscribed(currency))
					result.add(event);
			} catch (RuntimeException e) {
				// nor one without a readable impact
			}
		}
		return result;
	}

	private int dayIndex(Hashtable<String, String> event) throws ParseException {
		String released = event.get(ClientServerConstants.cstrECReleasedOn);
		Date date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(released.split(" ")[0]);
		return (int) Math.round((startOfDay(date) - startOfDay(_startDate)) / (24 * 3600 * 1000.0));
	}

	private static long startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public int getEventsCount(int group) {
		return eventsOfDay(group).size();
	}

	public Hashtable<String, String> getEvent(int child, int group) {
		ArrayList<Hashtable<String, String>> events = eventsOfDay(group);
		return child < events.size() ? events.get(child) : null;
	}

	/** A circle or triangle in the impact's colour. */
	public Bitmap getImpactBitmap(ImpactType impact, ImpactDrawableType drawable) {
		String key = impact.name() + drawable.name();
		Bitmap bitmap = _impactBitmaps.get(key);
		if (bitmap == null) {
			int size = Math.round(ciImpactBitmapSize * _context.getResources().getDisplayMetrics().density);
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(ciImpactColors[impact.ordinal()]);
			Canvas canvas = new Canvas(bitmap);
			if (drawable == ImpactDrawableType.eImpactCircle) {
				canvas.drawCircle(size / 2f, size / 2f, size / 3f, paint);
			} else {
				Path path = new Path();
				path.moveTo(0, 0);
				path.lineTo(size / 2f, 0);
				path.lineTo(0, size / 2f);
				path.close();
				canvas.drawPath(path, paint);
			}
			_impactBitmaps.put(key, bitmap);
		}
		return bitmap;
	}

	@Override
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		if (object == _request && success) {
			_events = _request.events;
			_dayIndexes = null;
			if (_adapter != null)
				_adapter.receivedEvents();
		}
	}

	@Override
	public void requestFailed(BaseRequest request, Error error) {
	}

	@Override
	public void badResponseReceived(BaseRequest request) {
	}
}
