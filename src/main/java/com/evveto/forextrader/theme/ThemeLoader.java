/*
 * Loads theme settings from one of several XML resources into the shared theme object returned by
 * ApplicationTheme.getCurrentTheme(). loadTheme picks the XML from the type's style, hands an open
 * parser to loadThemeFromXML, and records the type only if parsing succeeds; the parser is closed
 * in every case. loadThemeFromXML copies the text of five known tags onto the theme and skips
 * every other tag. The suffix of the first theme ever parsed is also kept in static fields for
 * string and constant lookups.
 */
package com.evveto.forextrader.theme;

import android.content.res.XmlResourceParser;
import android.graphics.Color;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeLoader {
	public enum ThemeStyle {
		STYLE_DARK, STYLE_REDESIGN, STYLE_DARK_TRADEKING, STYLE_REDESIGN_TRADEKING
	}
	
	public static final int DEFAULT_TARGET_PROP_INDEX = 0;
	public static final int TRADEKING_TARGET_PROP_INDEX = 1;
	
	/**
	 * This is set once, by the first resourcesSuffix tag parsed, and later theme loads leave it
	 * unchanged. It is null until then.
	 */
	public static String startThemeSuffix;
	public static boolean isStartThemeSuffixInitialized = false;
	
	public static ApplicationTheme loadTheme(ThemeType type) {
		ApplicationTheme currentTheme = ApplicationTheme.getCurrentTheme();
		
		int configResourceID;
		switch (type.getThemeStyle()) {
		case STYLE_REDESIGN:
			configResourceID = R.xml.theme_default_redesign;
			break;

		case STYLE_DARK_TRADEKING:
			configResourceID = R.xml.theme_tradeking;
			break;
		case STYLE_REDESIGN_TRADEKING:
			configResourceID = R.xml.theme_tradeking_redesign;
			break;
		// STYLE_DARK and any style not listed above fall back to the default theme XML.
		default:
			configResourceID = R.xml.theme_default;
			break;
		}
		
		XmlResourceParser parser = ForexTraderApplication.context.getResources().getXml(configResourceID);
		try {
			loadThemeFromXML(currentTheme, parser);
			// This is skipped if parsing throws, so the theme keeps its previous type while
			// holding any values read before the error.
			currentTheme.setThemeType(type);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		
		return currentTheme;
	}
	
	private static ApplicationTheme loadThemeFromXML(ApplicationTheme theme, XmlResourceParser parser) throws XmlPullParserException, IOException {
		// Moves past the start of the document so the loop begins at real events.
		parser.next();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("colorStyle")) {
				// nextToken moves onto the tag's text. On the next pass the event is TEXT, which
				// falls to the else branch, and that branch advances the parser.
				eventType = parser.nextToken();
				if (eventType == XmlPullParser.TEXT) {
					String colorStyleValue = parser.getText();
					theme.setColorStyle(colorStyleValue);
				}
			} else if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("tableSelectedRowColor")) {
				eventType = parser.nextToken();
				if (eventType == XmlPullParser.TEXT) {
					String tableSelectedRowColor = parser.getText();
					theme.setTableSelectedRowColor(Color.parseColor(tableSelectedRowColor));
				}
			} else if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("chartHighlightColor")) {
				eventType = parser.nextToken();
				if (eventType == XmlPullParser.TEXT) {
					String chartHightlightColor = parser.getText();
					theme.setChartHightlightColor(Color.parseColor(chartHightlightColor));
				}
			} else if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("resourcesSuffix")) {
				eventType = parser.nextToken();
				if (eventType == XmlPullParser.TEXT) {
					String resourcesSuffix = parser.getText();
					// A value of "default", in any letter case, means no suffix, so base resource
					// names are used unchanged.
					if (resourcesSuffix.equalsIgnoreCase("default")) {
						resourcesSuffix = Constants.cstrEmptyString;
					}
					theme.setResourcesSuffix(resourcesSuffix);
					if (!isStartThemeSuffixInitialized) {
						startThemeSuffix = resourcesSuffix;
						isStartThemeSuffixInitialized = true;
					}
				}
			} else if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("carrouselBottomLineColor")) {
				eventType = parser.nextToken();
				if (eventType == XmlPullParser.TEXT) {
					String carrouselBottomLineColor = parser.getText();
					theme.setCarrouselBottomLineColor(Color.parseColor(carrouselBottomLineColor));
				}
			} else {
				eventType = parser.next();
			}
		}
		return theme;
	}
}
