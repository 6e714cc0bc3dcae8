/*
 * Parses the market-updates XML with SAX into a list of Hashtables, one per item element. Each
 * table holds title, local publication date and description under the same constant keys used to
 * match element names. Character data collects in a shared builder across characters() calls and
 * is cleared at every element end. An item start opens a new table and an item end appends it to
 * the list.
 */
package com.evveto.forextrader.requests.rss;

import android.util.Xml;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for marketupdates rss
 */

public class MarketUpdatesParser
{
	private InputStream _inputStream = null;
	
	public MarketUpdatesParser(InputStream inputStream)
	{
		_inputStream = inputStream;
	}
	
	public ArrayList<Hashtable<String, String>> parse() throws Exception
	{
		MarketUpdatesHandler handler = new MarketUpdatesHandler();
		// The stream is always decoded as UTF-8, whatever encoding the document declares.
		Xml.parse(_inputStream, Xml.Encoding.UTF_8, handler);
		return handler.getMarketUpdates();	
	}
	
	private class MarketUpdatesHandler extends DefaultHandler
	{
		private ArrayList<Hashtable<String, String>>	_news			= null;
		private StringBuilder		builder;
		
		private Hashtable<String, String> _currentNews =  null;
		
		/**
		 * Null until startDocument has run, so it is only meaningful after Xml.parse returns.
		 */
		public ArrayList<Hashtable<String, String>> getMarketUpdates()
		{
			return _news;
		}
		
		@Override
		public void startDocument() throws SAXException
		{
			super.startDocument();
			_news = new ArrayList<Hashtable<String, String>>();
			builder = new StringBuilder();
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
			
			// Fields other than the description lose every newline and their leading and trailing
			// whitespace. For example, "\n  EUR/USD rises \n" becomes "EUR/USD rises", while a
			// description keeps its raw text.
			if(!localName.equalsIgnoreCase(ClientServerConstants.cstrMdDescription))
			{
				string = builder.toString().replaceAll("\n",Constants.cstrEmptyString).replaceAll("\\s+$", Constants.cstrEmptyString).replaceAll("^\\s+", Constants.cstrEmptyString);
			}
			else
				string = builder.toString();
			
			// Elements seen before the first item are ignored because no table exists yet.
			if(_currentNews != null)
			{
				if(localName.equalsIgnoreCase(ClientServerConstants.cstrMdTitle))
					_currentNews.put(ClientServerConstants.cstrMdTitle, string);
				else if(localName.equalsIgnoreCase(ClientServerConstants.cstrMdPubDateLocal))
					_currentNews.put(ClientServerConstants.cstrMdPubDateLocal, string);
				else if(localName.equalsIgnoreCase(ClientServerConstants.cstrMdDescription))
					_currentNews.put(ClientServerConstants.cstrMdDescription, string);
				else if(localName.equalsIgnoreCase(ClientServerConstants.cstrMdItem))
					_news.add(_currentNews);
			}
			
			// Clearing here stops text from one element running into the next element's value.
			builder.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
		{
			super.startElement(uri, localName, name, attributes);
			
			// Element names are compared case-insensitively against the local name.
			if(localName.equalsIgnoreCase(ClientServerConstants.cstrMdItem))
				_currentNews = new Hashtable<String, String>();
		}
		
	}
}
