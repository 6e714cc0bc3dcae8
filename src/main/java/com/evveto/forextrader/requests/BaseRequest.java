package com.evveto.forextrader.requests;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.HttpTransportAndroidSE;
import com.evveto.forextrader.metadata.CredentialsStorage;
import com.evveto.forextrader.metadata.MetaData;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * A call of one web service method. performRequest() puts it on the RequestQueue, whose thread
 * runs it: the service URLs are tried in order until one answers, and the outcome is handed to
 * the listener on the main thread.
 */
@SuppressWarnings("serial")
public class BaseRequest implements Runnable, Serializable, Comparable<BaseRequest> {

	private static final String TAG = "BaseRequest";

	private static final int ciMessageCompleted = 0;
	private static final int ciMessageFailed = 1;
	private static final int ciMessageBadResponse = 2;

	/** In rising queue priority: a login goes before a deal, a deal before the updates. */
	public enum RequestType {
		eRequestUpdate, eRequestUpdateHighPriority, eRequestTransaction, eRequestAuthentification
	}

	public interface RequestListener {
		/** The service answered; success is false with the service's message in error. */
		public void requestCompleted(BaseRequest object, Boolean success, Error error);

		/** No service URL could be reached. */
		public void requestFailed(BaseRequest request, Error error);

		/** The answer could not be read. */
		public void badResponseReceived(BaseRequest request);
	}

	/** What is sent: the method, its namespace and SOAP action, the URLs in try order, the parameters in order. */
	public static class RequestParams {
		public String methodName;
		public String namespace;
		public String soapAction;
		public ArrayList<String> urls = new ArrayList<String>();
		public Map<String, Object> params = new LinkedHashMap<String, Object>();

		public void addUrl(String url) {
			urls.add(url);
		}

		public void addParam(String name, Object value) {
			params.put(name, value);
		}
	}

	/** Requests that found no service and have no listener; ForexUpdater performs them again. */
	public static final ArrayList<BaseRequest> failedRequest = new ArrayList<BaseRequest>();

	public RequestType type = RequestType.eRequestUpdate;
	public int activityId;
	/** Seconds between periodic runs; 0 runs it once. */
	public int timeInterval;
	/** Milliseconds to wait for a service. */
	public int httpTimeOut = 30000;

	protected RequestParams _requestParams;
	protected Object _responseData;
	protected RequestListener _listener;
	protected String _exceptionMessage;
	/** Index of the URL being tried. */
	protected int _serviceCounter;
	protected String eiPair;

	protected transient Handler _handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			performHandlerMessage(msg);
		}
	};

	public BaseRequest() {
		super();
	}

	public void setListener(RequestListener listener) {
		_listener = listener;
	}

	public void performRequest() {
		RequestQueue.instance().schedule(this);
	}

	public int getQueuePriority() {
		return type.ordinal();
	}

	@Override
	public int compareTo(BaseRequest other) {
		return other.getQueuePriority() - getQueuePriority();
	}

	/** Runs on the queue's thread: the primary URL first, then the next one when it cannot be reached. */
	@Override
	public void run() {
		int what = ciMessageFailed;
		_exceptionMessage = null;
		for (_serviceCounter = 0; _serviceCounter < _requestParams.urls.size(); _serviceCounter++) {
			try {
				sendRequest();
				what = ciMessageCompleted;
				break;
			} catch (SoapFault e) {
				Log.e(TAG, "SOAP fault: " + e.faultstring);
				what = ciMessageBadResponse;
				break;
			} catch (IOException e) {
				_exceptionMessage = e.getLocalizedMessage();
			} catch (Exception e) {
				Log.e(TAG, "unreadable response", e);
				what = ciMessageBadResponse;
				break;
			}
		}
		_handler.sendEmptyMessage(what);
	}

	protected void sendRequest() throws Exception {
		SoapObject request = new SoapObject(_requestParams.namespace, _requestParams.methodName);
		for (Map.Entry<String, Object> param : _requestParams.params.entrySet()) {
			request.addProperty(param.getKey(), param.getValue());
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new HttpTransportAndroidSE(_requestParams.urls.get(_serviceCounter), httpTimeOut).call(_requestParams.soapAction, envelope);
		_responseData = envelope.getResponse();
	}

	private void performHandlerMessage(Message msg) {
		if (msg.what == ciMessageCompleted) {
			try {
				requestComplete();
			} catch (Exception e) {
				Log.e(TAG, "bad response", e);
				if (_listener != null)
					_listener.badResponseReceived(this);
			}
		} else if (msg.what == ciMessageFailed) {
			if (_listener != null) {
				_listener.requestFailed(this, new Error(_exceptionMessage));
			} else {
				synchronized (failedRequest) {
					failedRequest.add(this);
				}
			}
		} else if (_listener != null) {
			_listener.badResponseReceived(this);
		}
	}

	/**
	 * Runs on the main thread after the answer is read; subclasses read _responseData first. An
	 * answer with Success other than true is a failure with the answer's Message. An expired
	 * session logs in again and then performs this request again.
	 */
	public void requestComplete() throws Exception {
		Error error = null;
		String errorNo = null;
		if (_responseData instanceof SoapObject) {
			SoapObject data = (SoapObject) _responseData;
			Object success = data.getPropertySafely(ClientServerConstants.cstrKeySuccess, null);
			if (success != null && !Constants.cstrTrue.equalsIgnoreCase(success.toString())) {
				error = new Error(data.getPropertySafelyAsString(ClientServerConstants.cstrKeyMessage));
				errorNo = data.getPropertySafelyAsString(ClientServerConstants.cstrKeyErrorNo);
			}
		}

		if (this instanceof AutentificationRequest && ((AutentificationRequest) this).isReconnectRequest()) {
			BaseRequest cachedRequest = ((AutentificationRequest) this).getCachedRequest();
			if (error == null) {
				// the request goes again with the new session's token (Token, or token for alerts)
				for (Map.Entry<String, Object> param : cachedRequest._requestParams.params.entrySet()) {
					if (ClientServerConstants.cstrAuthToken.equalsIgnoreCase(param.getKey()))
						param.setValue(MetaData.instance().mdAuthenticationCredentials.mdToken);
				}
				cachedRequest.performRequest();
			} else if (cachedRequest._listener != null) {
				cachedRequest._listener.requestCompleted(cachedRequest, false, error);
			}
			return;
		}
		if (ClientServerConstants.cstrErrorNoSessionExpired.equals(errorNo) && !(this instanceof AutentificationRequest)) {
			relogin();
			return;
		}
		if (_listener != null)
			_listener.requestCompleted(this, error == null, error);
	}

	/** Logs in again with the stored credentials; the login then performs this request again. */
	private void relogin() {
		MetaData metaData = MetaData.instance();
		CredentialsStorage credentials = metaData.mdCredentialsStorage;
		int accountType = metaData.currentAccountType;
		String userName = credentials.userName();
		String password = credentials.password();
		if (accountType == 2) {
			HashMap<String, String> creds = MetaData.getAnonymousCreds();
			userName = creds.get(Constants.cstrCredsLoginKey);
			password = creds.get(Constants.cstrCredsPassKey);
		} else if (accountType == 1) {
			// The live password is not stored; the login screen keeps it with the profile, whose
			// AccountID is the user (the user name is stored only with remember me)
			password = metaData.mdProfileData.get(ClientServerConstants.cstrAuthLiveAccountPassword);
			userName = metaData.mdProfileData.containsKey(ClientServerConstants.cstrMdAccountID)
					? metaData.mdProfileData.get(ClientServerConstants.cstrMdAccountID) : userName;
		}
		AutentificationRequest request = new AutentificationRequest(userName, password, accountType, this);
		request.type = RequestType.eRequestAuthentification;
		request.performRequest();
	}
}
