/*
 * Registers a demo account by writing its own SOAP envelope as text and posting it with Apache
 * HttpClient to the leads service URL that _serviceCounter selects. The constructor sets the
 * method and two URLs. sendRequest must run before requestComplete, because it sets _httpResponse
 * and _httpClient. requestComplete parses the reply with DOM and searches it recursively for the
 * success, message and error-number values and a password. It then stores the first three in a
 * SoapObject in _responseData for the base class and keeps the password in newPassword.
 */
package com.evveto.forextrader.requests;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.theme.ThemeType;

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

@SuppressWarnings("serial")
public class CreateDemoAccountRequest extends BaseRequest {


	/**
	 * Filled by sendRequest and read by requestComplete.
	 */
	private BasicHttpResponse _httpResponse;
	/**
	 * Kept so requestComplete can shut its connection manager down after parsing.
	 */
	private HttpClient _httpClient;
	private com.evveto.forextrader.metadata.UserInfo _usrInfo = null;
	/**
	 * Set by tryParse from the password element; it stays the empty-string constant if the reply
	 * has none.
	 */
	public String newPassword = Constants.cstrEmptyString;
	/**
	 * These three optional values are null when not given, and their elements are then left out.
	 */
	private String canBeSolicited = null;
	private String phoneCode = null;
	private String phoneSuffix = null;
	
	/**
	 * URLs are fixed here, primary first, so sendRequest can index them by _serviceCounter.
	 */
	public CreateDemoAccountRequest(com.evveto.forextrader.metadata.UserInfo usrInfo, String canBeSolicited, String phoneCode, String phoneSuffix) {
		super();
		
		_usrInfo = usrInfo;
		
		_requestParams = new RequestParams();
		
		_requestParams.methodName = ClientServerConstants.cstrUrlCreateDemoAccountMethod;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlCreateDemoAccountMethod);
		
		this.canBeSolicited = canBeSolicited;
		this.phoneCode = phoneCode;
		this.phoneSuffix = phoneSuffix;
		
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(ClientServerConstants.cstrUrlLeadsServicePrimary);
		urls.add(ClientServerConstants.cstrUrlLeadsServiceSecondary);
		
		_requestParams.urls = urls;
	}
	
	// Escapes markup characters so user-entered values cannot alter the SOAP document
	private static String escapeXml(String value)
	{
		// Null passes through, and String.format then prints it as "null".
		if(value == null)
			return null;
		// '&' is replaced first so the entities made by the later replacements are not escaped
		// again; for example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	@Override
	protected void sendRequest() throws ClientProtocolException, IOException
	{
		HttpClient httpclient = new DefaultHttpClient();
		_httpClient = httpclient;
		
		// For example, URL U and method M give "U?op=M".
		String url = String.format("%s?op=%s", _requestParams.urls.get(_serviceCounter), _requestParams.methodName);
		
		HttpPost httppost = new HttpPost(url);
		
		httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
		
		
		String solicitedElement;
		// The element is added for any non-null value, even an empty one.
		if(canBeSolicited != null)
		{
			solicitedElement = String.format("<CanBeSolicited>%s</CanBeSolicited>\r\n", escapeXml(canBeSolicited));
		}
		else
			solicitedElement = "";
		
		
		String phoneElements;
		// Both phone elements are sent only when the suffix has non-blank text; a country code
		// alone is dropped.
		if(phoneSuffix != null && phoneSuffix.trim().length() > 0)
		{
			phoneElements = String.format("<MobileCountryCode>%s</MobileCountryCode><MobileSuffix>%s</MobileSuffix>", escapeXml(phoneCode), escapeXml(phoneSuffix)); 
		}
		else
			phoneElements = "";
		
		String methodInnerParams =  "<token>Test</token>\r\n";
			
		// The last two slots take the optional fragments built above, which may be empty strings.
		String methodParams = String.format(	"<user>\r\n" + 
												"<FirstName>%s</FirstName>\r\n" +
												"<LastName>%s</LastName>\r\n" +
												"<EMail>%s</EMail>\r\n" +
												"<CountryCode>%s</CountryCode>\r\n" +
												"<BaseCurrency>%s</BaseCurrency>\r\n"+
												"<Language>%s</Language>\r\n" + 
												"<Resolution>%s</Resolution>\r\n"+
												"<ApplicationSourceName>%s</ApplicationSourceName>\r\n" +
												"%s\r\n" +
												"%s",
											escapeXml(_usrInfo.firstName), escapeXml(_usrInfo.lastName), 
											escapeXml(_usrInfo.email), escapeXml(_usrInfo.countryCode), 
											escapeXml(_usrInfo.baseCurrency), escapeXml(_usrInfo.language),
											escapeXml(_usrInfo.resolution), TargetResourceGetter.getConstantString("cstrFxAppSourceName"),
											solicitedElement, phoneElements); 
		// The theme brand and the four target elements are checked separately, so both can be
		// added.
		if(ApplicationTheme.getCurrentTheme().getThemeType() == ThemeType.TRADEKING)
		{
			methodParams += "<Brand>ZECO</Brand>";
		}
		if(ForexTraderApplication.isChineseTarget()){
			methodParams += "<Brand>" + ForexTraderApplication.BRND + "</Brand>"+"\r\n";
			methodParams += "<Partner>" + ForexTraderApplication.SBRND + "</Partner>"+"\r\n";
			methodParams += "<SubBrandCode>" + ForexTraderApplication.SUBBRANDCODE + "</SubBrandCode>"+"\r\n";
			methodParams += "<SubIBCode>" + ForexTraderApplication.PCODE + "</SubIBCode>" + "\r\n";
		}

		// The user element is closed only after the optional extras, so they end up inside it.
		methodParams += "</user>\r\n";
		
		
		// The header carries fixed service credentials, and the method element wraps the token
		// followed by the user block.
		String body = String.format(	"<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"+
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n"+
				"<soap:Header>\r\n"+
				"<AuthenticationHeader xmlns=\"www.GainCapital.com.WebServices\">\r\n"+
				"<userid>MobileUser</userid>\r\n"+
				"<password>SERVICE_PASSWORD_PLACEHOLDER</password>\r\n"+
				"</AuthenticationHeader>\r\n"+
				"</soap:Header>\r\n"+
				"<soap:Body>\r\n"+
					"<%s xmlns=\"%s\">%s</CreateDemoAccount>\r\n"+
				"</soap:Body>\r\n"+
				"</soap:Envelope>",
				ClientServerConstants.cstrUrlCreateDemoAccountMethod,  ClientServerConstants.cstrUrlNamespace ,methodInnerParams + methodParams);
		
		
		StringEntity se;
		
		// The body is encoded as UTF-8, matching the charset in the Content-Type header.
		se = new StringEntity(body, "UTF-8");
		
		httppost.setEntity(se);
		
	    // The result is cast to BasicHttpResponse; any other response class would throw
	    // ClassCastException.
	    _httpResponse = (BasicHttpResponse) httpclient.execute(httppost);
	}

	@Override
	public void requestComplete() throws Exception {
		
		// This depends on sendRequest having succeeded, since _httpResponse is otherwise unset.
		InputStream stream = _httpResponse.getEntity().getContent();
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations where the parser supports it, to keep external entities out
		try {
			// If the parser does not support this feature, the exception is ignored and parsing
			// continues with the default settings.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		dbFactory.setExpandEntityReferences(false);
	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	    Document doc;
	    try {
	    	doc = dBuilder.parse(stream);
	    } finally {
	    	stream.close();
	    	_httpClient.getConnectionManager().shutdown();
	    }
	    
	    // The builders are passed into tryParse so every level of the recursion appends to the
	    // same objects.
	    StringBuilder successResult = new StringBuilder(Constants.cstrEmptyString);
	    StringBuilder errorCode = new StringBuilder(Constants.cstrEmptyString);
	    StringBuilder errorDescr = new StringBuilder(Constants.cstrEmptyString);
	    
	    NodeList nodeList = doc.getChildNodes();
		tryParse(successResult, errorDescr, errorCode, nodeList);
			    
	    // Each property holds the StringBuilder itself, which is empty when no matching element
	    // was found.
	    SoapObject response = new SoapObject(Constants.cstrEmptyString, Constants.cstrEmptyString);
	    response.addProperty(ClientServerConstants.cstrKeySuccess, successResult);
	    response.addProperty(ClientServerConstants.cstrKeyMessage, errorDescr);
	    response.addProperty(ClientServerConstants.cstrKeyErrorNo, errorCode);
	    
	    _responseData = response;
		
		super.requestComplete();
	}

	 // Walks the response tree recursively, collecting the values of the known result elements
	 private void tryParse(StringBuilder successResult,
			StringBuilder errorDescr, StringBuilder errorCode,
			NodeList nodeList) {
		 // Names match case-insensitively, and a matched element yields its first child's value
		 // without being searched further. Nodes without children are skipped. A repeated key
		 // appends, so two Success elements holding "true" give "truetrue".
		 for (int i = 0; i < nodeList.getLength(); i++)
		 	{
			 	NodeList currentNode = nodeList.item(i).getChildNodes();
			 	String name = nodeList.item(i).getNodeName();
			 	
			 	if(currentNode.getLength() > 0)
			 	{
				 	if(name.equalsIgnoreCase(ClientServerConstants.cstrKeySuccess))
				 	{
				 		successResult.append(currentNode.item(0).getNodeValue());
				 	}
				 	else if(name.equalsIgnoreCase(ClientServerConstants.cstrKeyMessage))
				 	{
				 		errorDescr.append(currentNode.item(0).getNodeValue());
				 	}
				 	else if(name.equalsIgnoreCase(ClientServerConstants.cstrKeyErrorNo))
				 	{
				 		errorCode.append(currentNode.item(0).getNodeValue());
				 	}	
				 	else if(name.equalsIgnoreCase(ClientServerConstants.cstrKeyPassword))
				 	{
				 		newPassword = currentNode.item(0).getNodeValue();
				 	}
				 	else
				 		tryParse(successResult, errorDescr, errorCode, currentNode);
			 	}
		 	}
	        
	 }
}
