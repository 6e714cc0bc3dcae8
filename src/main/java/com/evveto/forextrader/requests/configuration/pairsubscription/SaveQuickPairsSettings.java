/*
 * Saves the user's quick-pair list by posting a hand-built SOAP envelope with Apache HttpClient
 * and reading the reply with DOM, rather than through the generic method and SOAP-action
 * parameters. The constructor captures the pair list and the configuration service URLs.
 * sendRequest builds and executes the POST and keeps both the response and the client.
 * requestComplete reads that response, releases the client, and hands success, message and error
 * number to BaseRequest as a SoapObject. sendRequest must run before requestComplete, which
 * dereferences the fields it sets.
 */
package com.evveto.forextrader.requests.configuration.pairsubscription;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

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
import org.w3c.dom.NodeList;

public class SaveQuickPairsSettings extends BaseRequest {
	
	/**
	 * Set by sendRequest; requestComplete reads its entity, so it is null until a send has run.
	 */
	BasicHttpResponse _httpResponse;
	/**
	 * Holds the caller's list by reference and is read only when sendRequest runs, so changes the
	 * caller makes before then end up in the body.
	 */
	ArrayList<String> _pairs;
	/**
	 * Kept so requestComplete can shut down the connection manager of the client used for this
	 * send.
	 */
	private HttpClient _httpClient;
	
	public SaveQuickPairsSettings(final ArrayList<String> pairs) {
		_pairs = pairs;
		
		_requestParams = new RequestParams();
		// Targets come from the stored credentials, not fixed constants; sendRequest picks the one
		// at index _serviceCounter.
		_requestParams.urls = MetaData.instance().mdAuthenticationCredentials.mdConfigurationServicesList;
		
		type = RequestType.eRequestTransaction;
	}
	
	@Override
	protected void sendRequest() throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		_httpClient = httpclient;
	    // The operation name goes in the query string, giving "<service url>?op=<method>".
	    String url = String.format("%s?op=%s", _requestParams.urls.get(_serviceCounter), ClientServerConstants.cstrUrlSaveQuickPairMethod);
		
	    HttpPost httppost = new HttpPost(url);
	    httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
	   
	    String strPairs = Constants.cstrEmptyString;
	    // Each pair becomes one string element; for ["EUR/USD", "USD/JPY"] the result is two
	    // string elements, each followed by CRLF, and an empty list leaves Input empty.
	    for (String pair : _pairs) {
	    	strPairs = strPairs.concat(String.format("<string>%s</string>\r\n", pair));
	    }
	    
	    String bodyEl1 = String.format("<Token>%s</Token>\r\n", MetaData.instance().mdAuthenticationCredentials.mdToken);
	    String bodyEl2 = String.format("<Input>%s</Input>\r\n", strPairs);
	    // Input is wrapped inside the collection element, so the operation's children are Token
	    // followed by userSettingsQuickPairsCollection containing Input.
	    bodyEl2 = String.format("<userSettingsQuickPairsCollection>%s </userSettingsQuickPairsCollection>\r\n", bodyEl2);
	    
	    // The opening tag takes cstrUrlSaveQuickPairMethod but the closing tag is literal, so that
	    // constant must equal SaveUserQuickPairSetting for the envelope to be well formed.
	    String body = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n<soap:Header>\r\n<Authenticator xmlns=\"www.GainCapital.com.WebServices\">\r\n<ApplicationName></ApplicationName>\r\n<IPAddress></IPAddress>\r\n<MachineName></MachineName>\r\n<Language></Language>\r\n</Authenticator>\r\n</soap:Header>\r\n<soap:Body>\r\n<%s xmlns=\"%s\">%s</SaveUserQuickPairSetting>\r\n</soap:Body>\r\n</soap:Envelope>",
	    									ClientServerConstants.cstrUrlSaveQuickPairMethod,
	    									ClientServerConstants.cstrUrlNamespace,
	    									bodyEl1.concat(bodyEl2));
	    StringEntity se = new StringEntity(body, "UTF-8");
	    httppost.setEntity(se);
	    
	    // The cast assumes the client returns a BasicHttpResponse; any other response type throws
	    // ClassCastException.
	    _httpResponse = (BasicHttpResponse)httpclient.execute(httppost);
	}
	
	@Override
	public void requestComplete() throws Exception {
		InputStream stream = _httpResponse.getEntity().getContent();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// With this feature the parser rejects any document containing a DOCTYPE declaration;
			// if the factory throws instead, parsing proceeds without it.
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
		
		// Each starts empty, so a field missing from the reply is reported as an empty value
		// rather than null.
		StringBuilder success = new StringBuilder(Constants.cstrEmptyString),
		              errorNo = new StringBuilder(Constants.cstrEmptyString),
		              message = new StringBuilder(Constants.cstrEmptyString);
		
		NodeList nodeList = doc.getChildNodes();
		tryParse(success, message, errorNo, nodeList);
		
		final SoapObject object = new SoapObject(Constants.cstrEmptyString, Constants.cstrEmptyString);
		// The StringBuilders themselves are stored as property values, not copies of their
		// contents.
		object.addProperty(ClientServerConstants.cstrKeySuccess, success);
		object.addProperty(ClientServerConstants.cstrKeyMessage, message);
		object.addProperty(ClientServerConstants.cstrKeyErrorNo, errorNo);
		
		_responseData = object;
		
		// Runs only after _responseData is set, so BaseRequest's completion handling sees the
		// parsed result.
		super.requestComplete();
	}
	
	/**
	 * Depth-first walk. A node whose name matches cstrKeySuccess, cstrKeyMessage or
	 * cstrKeyErrorNo, ignoring case, appends its first child's value and is not descended into.
	 * Any other node with children is searched recursively, so these fields are found at any
	 * depth. Nodes with no children are skipped, and repeated fields are concatenated.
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
		    	else {
		    		tryParse(success, message, errorNo, listNode);
		    	}
		    }
		}
	}
}
