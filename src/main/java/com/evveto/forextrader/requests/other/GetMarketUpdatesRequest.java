/*
 * Fetches the latest market-update research items by posting a hand-built SOAP envelope with
 * Apache HttpClient and reading the reply with DOM. The constructor picks demo or live research
 * URLs and stores a short language code. sendRequest maps that code to a language name, builds the
 * lookup, and keeps the response and the client. requestComplete parses the reply, releases the
 * client, collects the status fields for BaseRequest and fills marketUpdates from the Output
 * element. sendRequest must run before requestComplete, which reads the fields it sets.
 */
package com.evveto.forextrader.requests.other;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MarketUpdateInfo;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.utils.WebStylesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetMarketUpdatesRequest extends BaseRequest {
	
	/**
	 * Set by sendRequest and null until a send has run.
	 */
	BasicHttpResponse _httpResponse;
	/**
	 * Kept so requestComplete can shut down this send's connection manager after reading the
	 * reply.
	 */
	private HttpClient _httpClient;
	/**
	 * Filled by fillMarketUpdatesArray in document order and never cleared, so each completion on
	 * the same instance appends.
	 */
	public ArrayList<MarketUpdateInfo> marketUpdates = new ArrayList<MarketUpdateInfo>();
	
	/**
	 * Read in sendRequest, where a null value throws NullPointerException.
	 */
	private String _languageShortName;
	
	public GetMarketUpdatesRequest(String languageShortName) {
		_requestParams = new RequestParams();
		
		if (!Utils.isAccountTypeLive()) {
			_requestParams.urls.add(ClientServerConstants.cstrDemoResearchServicePrimary);
			_requestParams.urls.add(ClientServerConstants.cstrDemoResearchServiceSecondary);
		}
		else {
			_requestParams.urls.add(ClientServerConstants.cstrLiveResearchServicePrimary);
			_requestParams.urls.add(ClientServerConstants.cstrLiveResearchServiceSecondary);
		}
		
		type = RequestType.eRequestUpdate;
		_languageShortName = languageShortName;
	}
	
	@Override
	protected void sendRequest() throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		_httpClient = httpclient;
	    String url = String.format("%s?op=%s", _requestParams.urls.get(_serviceCounter), ClientServerConstants.cstrUrlGetLatestResearch);
		
	    HttpPost httppost = new HttpPost(url);
	    httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
	    
	    String languageName;
	    // Codes are compared ignoring case: "RU" and "ru" both give RUSSIAN, "chs" gives CHINESE,
	    // and any other code, including an empty one, falls back to ENGLISH.
	    if (_languageShortName.equalsIgnoreCase("ru")) {
	    	languageName = "RUSSIAN";
	    }
	    else if (_languageShortName.equalsIgnoreCase("chs")) {
	    	languageName = "CHINESE";
	    }
	    else {
	    	languageName = "ENGLISH";
	    }
	    
	    //Required params for the request
	    String reserchType = "MARKET_UPDATE";
	    String category = "NULL";
	    String recordCount = "10";
	    
	    String reserchTypeStr = String.format("<ReserchType>%s</ReserchType>\r\n", reserchType);
	    String categoryStr = String.format("<Category>%s</Category>\r\n", category);
	    String recordCountStr = String.format("<RecordCount>%s</RecordCount>\r\n", recordCount);
	    String languageStr = String.format("<Language>%s</Language>\r\n", languageName);
	    
	    // The lookup children go in this order: ReserchType, Category, RecordCount, Language.
	    String lookupStr = reserchTypeStr.concat(categoryStr).concat(recordCountStr).concat(languageStr);
	    
	    String bodyEl1 = String.format("\r\n<Token>%s</Token>\r\n", MetaData.instance().mdAuthenticationCredentials.mdToken);
	    // Token precedes iLookup inside the operation element.
	    String bodyEl2 = String.format("<iLookup>\r\n%s</iLookup>\r\n", lookupStr);
	    
	    // The closing tag is written literally, so cstrUrlGetLatestResearch must equal
	    // GetLatestResearch or the envelope is not well formed.
	    String body = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n<soap:Header>\r\n<Authenticator xmlns=\"www.GainCapital.com.WebServices\">\r\n<ApplicationName></ApplicationName>\r\n<IPAddress></IPAddress>\r\n<MachineName></MachineName>\r\n<Language></Language>\r\n</Authenticator>\r\n</soap:Header>\r\n<soap:Body>\r\n<%s xmlns=\"%s\">%s</GetLatestResearch>\r\n</soap:Body>\r\n</soap:Envelope>",
	    									ClientServerConstants.cstrUrlGetLatestResearch,
	    									ClientServerConstants.cstrUrlNamespace,
	    									bodyEl1.concat(bodyEl2));
	    StringEntity se = new StringEntity(body, "UTF-8");
	    httppost.setEntity(se);
	    
	    // The cast assumes the client returns a BasicHttpResponse; another type throws
	    // ClassCastException.
	    _httpResponse = (BasicHttpResponse)httpclient.execute(httppost);
	}
	
	@Override
	public void requestComplete() throws Exception {
		InputStream stream = _httpResponse.getEntity().getContent();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// The parser then rejects any document with a DOCTYPE declaration; if the feature is
			// not supported, parsing goes on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Not every parser supports this feature
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc;
		try {
			doc = builder.parse(stream);
		} finally {
			stream.close();
			_httpClient.getConnectionManager().shutdown();
		}
		
		// Each starts empty, so an absent field yields an empty value.
		StringBuilder success = new StringBuilder(Constants.cstrEmptyString),
		              errorNo = new StringBuilder(Constants.cstrEmptyString),
		              message = new StringBuilder(Constants.cstrEmptyString);
		
		NodeList nodeList = doc.getChildNodes();
		tryParse(success, message, errorNo, nodeList);
		
		final SoapObject object = new SoapObject(Constants.cstrEmptyString, Constants.cstrEmptyString);
		object.addProperty(ClientServerConstants.cstrKeySuccess, success);
		object.addProperty(ClientServerConstants.cstrKeyMessage, message);
		object.addProperty(ClientServerConstants.cstrKeyErrorNo, errorNo);
		
		// Set before the base call so BaseRequest's completion handling sees the parsed status.
		_responseData = object;
		
		super.requestComplete();
	}
	
	/**
	 * Walks the DOM depth first. A node whose name matches one of the three status keys, ignoring
	 * case, appends its first child's value. A node named Output passes its children to
	 * fillMarketUpdatesArray. Any other node with children is searched recursively. Matched nodes
	 * are not descended into, and childless nodes are skipped.
	 */
	private void tryParse(StringBuilder success, StringBuilder message, StringBuilder errorNo, NodeList nodeList) {
		for (int index = 0; index < nodeList.getLength(); index++) {
		    NodeList listNode = nodeList.item(index).getChildNodes();
		    String name = nodeList.item(index).getNodeName();
		    if (listNode.getLength() > 0) {
		    	if (name.equalsIgnoreCase(ClientServerConstants.cstrKeySuccess)) {
		    		success.append(listNode.item(0).getNodeValue());
		    	}
		    	else
		    	if (name.equalsIgnoreCase(ClientServerConstants.cstrKeyMessage)) {
		    		message.append(listNode.item(0).getNodeValue());
		    	}
		    	else
		    	if (name.equalsIgnoreCase(ClientServerConstants.cstrKeyErrorNo)) {
		    		errorNo.append(listNode.item(0).getNodeValue());
		    	}
		    	else
		    	if (name.equalsIgnoreCase("Output")) {
		    		// Output's children are passed directly, so items must be immediate
		    		// CMSResearch children of Output.
		    		fillMarketUpdatesArray(nodeList.item(index).getChildNodes());
		    	}
		    	
		    	else {
		    		tryParse(success, message, errorNo, listNode);
		    	}
		    }
		}
	}
	
	public void fillMarketUpdatesArray(NodeList outputNodeList) {
		for (int i = 0; i < outputNodeList.getLength(); i++) {
			Node node = outputNodeList.item(i);
			
			// Children with other names, such as whitespace text nodes, are ignored.
			if(node.getNodeName().equalsIgnoreCase("CMSResearch")){
				NodeList itemList = node.getChildNodes();
				
				// One MarketUpdateInfo is made per CMSResearch element; fields whose elements are
				// absent keep their initial values.
				MarketUpdateInfo marketUpdate = new MarketUpdateInfo();
				
				for(int j = 0; j < itemList.getLength(); j++) {
					Node item = itemList.item(j);
					
					if (item.getNodeName().equalsIgnoreCase("Title")) {
						// getTextContent joins all nested text, so any child elements inside Title
						// are flattened to their text before unescaping.
						marketUpdate.title = WebStylesUtils.unescapeText(item.getTextContent());
					}
					else if(item.getNodeName().equalsIgnoreCase("Description")) {
						// Tags are stripped from the unescaped text, so removeHTMLTags only
						// catches tags that appear literally after unescapeText has run.
						marketUpdate.description = removeHTMLTags(WebStylesUtils.unescapeText(item.getTextContent()));
					}
					else if(item.getNodeName().equalsIgnoreCase("Body")) {
						marketUpdate.body = WebStylesUtils.unescapeText(item.getTextContent());
					}
					else if(item.getNodeName().equalsIgnoreCase("LastBuildDate")) {
						marketUpdate.date = WebStylesUtils.unescapeText(item.getTextContent());
					}
				}
				
				marketUpdates.add(marketUpdate);
			}
		}
	}
	
	/**
	 * Removes only the exact lowercase b and p tags, then trims. For "<p><b>EUR</b> up</p> " the
	 * four replaces give "EUR up " and trim gives "EUR up". Tags with attributes or in upper case
	 * remain, and null returns null.
	 */
	public String removeHTMLTags(String text) {
		String result;
		
		if(text == null) {
			result = null;
		} else {
			
			String unescapedText = text;
			
			result = unescapedText.replace("<b>", "")
					 .replace("<p>", "")
					 .replace("</b>", "")
					 .replace("</p>", "")
					 .trim();
		}
		
		return result;
	}
}
