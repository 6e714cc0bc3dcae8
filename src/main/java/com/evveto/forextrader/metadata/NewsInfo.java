/*
 * Holds one news item's title, description, publisher type and date text, and orders items newest
 * first. The date text is parsed again on every comparison and every date request, with a pattern
 * chosen from the publisher type and the global configuration. Items whose date cannot be parsed
 * are placed after items that have a valid date.
 */
package com.evveto.forextrader.metadata;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsInfo implements Comparable<NewsInfo>, Serializable {
	private static final long serialVersionUID = 8473927891194012425L;
	public static final String NEWS_DATE_PATTERN_INSIDER = "yyyy-MM-dd'T'HH:mm:ss.S";
	public static final String NEWS_DATE_PATTERN_NEWS = "MM/dd/yyyy hh:mm:ss aaa";
	
	public static enum PublisherType {
		ePublisherAll,
		ePublisherNews,
		ePublisherInsider
	};
	
	public NewsInfo()
	{
	}
	
	@Override
	public int compareTo(NewsInfo another) {
		// Returned when the other item is null or only our date fails to parse, so such items never
		// rank ahead.
		int result = 1;
		
		if (another != null) {
			Date ourOne = getDate(date);
			Date theirOne = getDate(another.date);
			if (ourOne != null && theirOne != null) {
				// Comparing their date to ours reverses the natural order, so a later date sorts
				// first.
				result = theirOne.compareTo(ourOne);
			} else if (ourOne == null && theirOne == null) {
				result = 0;
			} else if (theirOne == null) {
				result = -1;
			}
		}
		
		return result;
	}
	
	/**
	 * When the configured flag is on, only ePublisherNews uses the 12-hour pattern, and
	 * ePublisherAll, ePublisherInsider and a null type all use the ISO-like pattern. When the flag
	 * is off, one pattern is used for every type. A parse failure returns null instead of
	 * throwing.
	 */
	private Date getDate(String dateStr) {
		String mask;
		
		if (MetaData.instance().mdConfigurationData.IsReutersNewsEnabled()) {
			if (type == PublisherType.ePublisherNews) {
				mask = NewsInfo.NEWS_DATE_PATTERN_NEWS;
			} else {
				mask = NewsInfo.NEWS_DATE_PATTERN_INSIDER;
			}
		} else {
			mask = "MMM d, yyyy hh:mm aaa";
		}
		
		Date result = null;
		
		SimpleDateFormat df = new SimpleDateFormat(mask, Locale.ENGLISH);
		try {
			result = df.parse(dateStr);
		} catch (ParseException e) {
		}
		
		return result;
	}
	
	public Date getDate() {
		return getDate(date);
	}

	public String title;
	public String description;
	public PublisherType type;
	public String date;
}
