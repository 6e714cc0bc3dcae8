/*
 * Requests the latest insider news items from the research service and replaces the shared insider
 * list in MetaData with them. The constructor sets the URLs by account type, a record limit of 30,
 * the token and a language read from app resources. requestComplete maps each returned item to a
 * NewsInfo, then swaps the shared list's contents under that list's lock and sorts them.
 */
package com.evveto.forextrader.requests.other;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.NewsInfo;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class GetForexInsiderRequest extends BaseRequest {

	public GetForexInsiderRequest() {
		
		_requestParams = new RequestParams();
		
		if (!Utils.isAccountTypeLive()) {
			_requestParams.urls.add(ClientServerConstants.cstrDemoResearchServicePrimary);
			_requestParams.urls.add(ClientServerConstants.cstrDemoResearchServiceSecondary);
		}
		else {
			_requestParams.urls.add(ClientServerConstants.cstrLiveResearchServicePrimary);
			_requestParams.urls.add(ClientServerConstants.cstrLiveResearchServiceSecondary);
		}
		
		_requestParams.addParam(ClientServerConstants.cstrMdMaxNumOfRecords, 30);
		_requestParams.addParam(ClientServerConstants.cstrAuthToken, MetaData.instance().mdAuthenticationCredentials.mdToken);
		// The language comes from a string resource, so it follows the app's localized resources
		// rather than a constructor argument.
		String currentLanguage = ResourceManager.instance().getString(R.string.insider_language);
		_requestParams.addParam(ClientServerConstants.cstrKeyLanguage, currentLanguage);
		
		type = RequestType.eRequestUpdate;
		_requestParams.methodName = ClientServerConstants.cstrUrlGetForexInsider;
		_requestParams.namespace = ClientServerConstants.cstrUrlNamespace;
		_requestParams.soapAction = String.format("%s/%s", ClientServerConstants.cstrUrlNamespace, ClientServerConstants.cstrUrlGetForexInsider);
		
	}

	@Override
    public void requestComplete() {
		//parse result
		
		SoapObject object = (SoapObject) _responseData;
        
        final PropertyInfo info = new PropertyInfo(); 
        	    
        // Only the first property is checked; if its name is not cstrMdOutput, mdInsiders is left
        // unchanged and only the base completion runs.
        object.getPropertyInfo(0, info); 
        
        if (info.name.equals(ClientServerConstants.cstrMdOutput)) {
        	ArrayList<NewsInfo> newsArray = new ArrayList<NewsInfo>();
    	    SoapObject output = (SoapObject) info.getValue();
    	    for (int i = 0; i < output.getPropertyCount(); i++) {
    	    	NewsInfo newsInfo = new NewsInfo();
    	    	// This cast is outside the try below, so an item that is not a SoapObject throws
    	    	// out of requestComplete.
    	    	SoapObject soNewsInfo = (SoapObject) output.getProperty(i);
    	    	try {
        	    	// An exception thrown in this loop outside the per-field handlers, such as a
        	    	// property with no name, drops the whole item, and the remaining items are
        	    	// still processed.
        	    	for (int j = 0; j < soNewsInfo.getPropertyCount(); j++) {
        	    		PropertyInfo pInfo = new PropertyInfo();
        	    		soNewsInfo.getPropertyInfo(j, pInfo);
        	    		
        	    		if (pInfo.name.equals(ClientServerConstants.cstrMdHeadLine)) {
        	    			try {
        	    				// A null headline leaves title at whatever NewsInfo starts with; a
        	    				// value that is not a SoapPrimitive sets it to an empty string.
        	    				if (pInfo.getValue() != null) {
        	    					newsInfo.title = ((SoapPrimitive) pInfo.getValue()).toString();
        	    				}
        	    			}
        	    			catch (Exception ex) {
        	    				newsInfo.title = "";
        	    			}
        	    		}
        	    		
        	    		if (pInfo.name.equals(ClientServerConstants.cstrMdPubDateET)) {
        	    			try {
        	    				newsInfo.date = ((SoapPrimitive) pInfo.getValue()).toString();
        	    			}
        	    			catch(Exception ex) {
        	    				// On failure, date is left unset and the loop moves on to the next
        	    				// property.
        	    				continue;
        	    			}
        	    		}
        	    		
        	    		if (pInfo.name.equals(ClientServerConstants.cstrMdContent)) {
        	    			try {
        	    				newsInfo.description = ((SoapPrimitive) pInfo.getValue()).toString();
        	    			}
        	    			catch (Exception ex) {
        	    				newsInfo.description = "";
        	    			}
        	    		}
        	    	}
        	    	
        	    	// Every item that is kept is tagged as an insider item, whatever the reply
        	    	// contains.
        	    	newsInfo.type = NewsInfo.PublisherType.ePublisherInsider;
        	    	newsArray.add(newsInfo);
    	    	}
    	    	catch(Exception ex) {
    	    		ex.printStackTrace();
    	    	}
    	    }
    	    
    	    // The list is cleared and refilled under its own monitor, so other code that
    	    // synchronizes on mdInsiders never sees it half filled. Sorting relies on NewsInfo's
    	    // natural ordering.
    	    synchronized(MetaData.instance().mdInsiders) {
	    	    MetaData.instance().mdInsiders.clear();
				MetaData.instance().mdInsiders.addAll(newsArray);
				Collections.sort(MetaData.instance().mdInsiders);
    	    }	    
        }
		
        // Errors from the base completion are printed and swallowed, so they do not reach the
        // caller.
        try {
			super.requestComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
