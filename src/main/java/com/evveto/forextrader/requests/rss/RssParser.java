/*
 * Parses news and insider RSS XML with SAX into NewsInfo objects, each stamped with the publisher
 * type the caller passes in. parse returns null when there is no stream or it reports no available
 * bytes; otherwise it returns the handler's list, which may be empty. Inside the handler, text
 * collects in a builder and is cleared at each element end. Each item start creates a NewsInfo,
 * and each item end appends it.
 */
package com.evveto.forextrader.requests.rss;

import android.util.Xml;

import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.metadata.NewsInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for news and insiders rsses
 */
public class RssParser
{
	/**
	 * Compared case-insensitively against each element's local name.
	 */
	static final String		ITEM		= "item";
	static final String		TITLE		= "title";
	static final String		DESCRIPTION	= "description";
	static final String		PUB_DATE	= "pubDateET";

	private InputStream _stream = null;

	public RssParser(InputStream stream)
	{
		_stream = stream;
	}

	public List<NewsInfo> parse(NewsInfo.PublisherType newType) throws Exception
	{
		List<NewsInfo> news = null;
		// A stream that reports zero available bytes yields null rather than an empty list.
		if (_stream != null && _stream.available() > 0)
		{
			RssHandler handler = new RssHandler();
			// Set before parsing so the handler can assign it to each item when the item closes.
			handler.newType = newType;
			Xml.parse(_stream, Xml.Encoding.UTF_8, handler);
			news = handler.getNews();
		}
		return news;
	}

	private class RssHandler extends DefaultHandler
	{
		public NewsInfo.PublisherType newType;

		private List<NewsInfo>	_news			= null;
		private StringBuilder		builder;

		private NewsInfo	currentNew = null;

		public List<NewsInfo> getNews()
		{
			return _news;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			super.characters(ch, start, length);
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException
		{
			super.endElement(uri, localName, name);

			String string = null;

			// Text outside any item is discarded, and the builder is still cleared.
			if (currentNew == null)
			{
				builder.setLength(0);
				return;
			}

			// Non-description values lose all newlines and their surrounding whitespace;
			// descriptions stay raw here because they get their own cleanup below.
			if (!localName.equalsIgnoreCase(DESCRIPTION))
				string = builder.toString().replaceAll("\n", Constants.cstrEmptyString).replaceAll("\\s+$", Constants.cstrEmptyString)
						.replaceAll("^\\s+", Constants.cstrEmptyString);
			else
				string = builder.toString();

			if (localName.equalsIgnoreCase(TITLE))
				currentNew.title = string;
			else if (localName.equalsIgnoreCase(DESCRIPTION))
			{
				// Longer pre variants are removed first so their trailing blank lines go too, and
				// br tags become newlines. For example, "<pre>\n \nText<br/>more</pre>" becomes
				// "Text\nmore".
				string = string.replaceAll("<pre>\n \n \n", Constants.cstrEmptyString).replaceAll("<pre>\n \n", Constants.cstrEmptyString)
						.replaceAll("<pre>\n", Constants.cstrEmptyString).replaceAll("<pre>", Constants.cstrEmptyString)
						.replaceAll("</pre>", Constants.cstrEmptyString).replaceAll("<br/>", "\n").replaceAll("<br>", "\n");
				currentNew.description = string;
			}
			else if (localName.equalsIgnoreCase(PUB_DATE))
				currentNew.date = string;
			else if (localName.equalsIgnoreCase(ITEM)) {
                // The type is stamped at item end, so each item in one parse gets the same type.
                currentNew.type = newType;
                _news.add(currentNew);
            }

			builder.setLength(0);
		}

		@Override
		public void startDocument() throws SAXException
		{
			super.startDocument();
			_news = new ArrayList<NewsInfo>();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
		{
			super.startElement(uri, localName, name, attributes);
			if (localName.equalsIgnoreCase(ITEM))
				currentNew = new NewsInfo();
		}

	}
}
