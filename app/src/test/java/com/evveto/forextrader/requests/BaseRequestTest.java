/*
 * Exercises BaseRequest subclasses and RequestQueue against a SoapTestServer, with a listener that
 * turns each callback into one string in outcomes: "true", "false:message", "failed" or "bad".
 * perform attaches the listener, fires the request and runs the main looper until outcomes reaches
 * the expected size, so each call waits for exactly one more callback. MetaData and
 * ClientServerConstants are shared singletons, so each test sets the service URLs, server and
 * token it needs. tearDown empties BaseRequest.failedRequest so that no pending retry carries into
 * the next test.
 */
package com.evveto.forextrader.requests;

import static com.evveto.forextrader.requests.SoapTestServer.deadUrl;
import static com.evveto.forextrader.requests.SoapTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.AuthenticationCredentials;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest.RequestType;
import com.evveto.forextrader.requests.profile.GetProfileRequest;
import com.evveto.forextrader.requests.ratesService.GetRatesBlotterRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

	private SoapTestServer server;
	/** What the listener was told, in order. */
	private final List<String> outcomes = new ArrayList<String>();
	/**
	 * Each callback becomes one string so a test can compare the whole sequence; requestCompleted
	 * adds the error message after a colon, e.g. "false:Denied".
	 */
	private final BaseRequest.RequestListener listener = new BaseRequest.RequestListener() {
		public void requestCompleted(BaseRequest object, Boolean success, Error error) {
			outcomes.add(success + (error == null ? "" : ":" + error.getMessage()));
		}

		public void requestFailed(BaseRequest request, Error error) {
			outcomes.add("failed");
		}

		public void badResponseReceived(BaseRequest request) {
			outcomes.add("bad");
		}
	};

	@Before
	public void startServer() throws Exception {
		server = new SoapTestServer().start();
		// Requests send this token with each call; the session-expiry test checks that a new login
		// replaces it.
		MetaData.instance().mdAuthenticationCredentials.mdToken = "T1";
	}

	@After
	public void stopServer() {
		server.stop();
		// a request left for the retry would go out again in the next test
		synchronized (BaseRequest.failedRequest) {
			BaseRequest.failedRequest.clear();
		}
	}

	/**
	 * outcomeCount is the total size outcomes must reach, not the number this call adds, so
	 * successive calls pass 1, 2, 3.
	 */
	private void perform(BaseRequest request, final int outcomeCount) throws Exception {
		request.setListener(listener);
		request.performRequest();
		// Callbacks arrive through the main looper, which waitFor runs between its checks.
		waitFor(() -> outcomes.size() == outcomeCount);
	}

	@Test
	public void queueRunsHigherPriorityFirstAndKeepsOneRatesBlotterOfAType() throws Exception {
		final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch started = new CountDownLatch(1), busy = new CountDownLatch(1);
		// This request holds the queue's worker until busy is released, so the requests scheduled
		// next pile up and are ordered by the queue instead of running as they arrive.
		RequestQueue.instance().schedule(new BaseRequest() {
			public void run() {
				started.countDown();
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			}
		});
		// Waiting for started ensures the blocker holds the worker before anything else is
		// scheduled.
		started.await();
		for (RequestType type : new RequestType[] { RequestType.eRequestUpdate, RequestType.eRequestAuthentification,
				RequestType.eRequestUpdateHighPriority, RequestType.eRequestTransaction }) {
			// Only the update type is a GetRatesBlotterRequest, so it meets the later "second
			// rates" request of the same class.
			BaseRequest request = type == RequestType.eRequestUpdate ? new GetRatesBlotterRequest() {
				public void run() {
					ran.add("rates");
				}
			} : new BaseRequest() {
				public void run() {
					ran.add(type.name());
				}
			};
			request.type = type;
			RequestQueue.instance().schedule(request);
		}
		// A second rates blotter request, scheduled while the first is still queued, is dropped,
		// so "second rates" never shows up in ran.
		RequestQueue.instance().schedule(new GetRatesBlotterRequest() {
			public void run() {
				ran.add("second rates");
			}
		});
		// a login's own blotter request, which the login waits for, is not dropped
		BaseRequest login = new GetRatesBlotterRequest() {
			public void run() {
				ran.add("login rates");
			}
		};
		// Same class as the dropped request but of authentication type, so the queue keeps it; its
		// position is left unchecked, hence the remove below.
		login.type = RequestType.eRequestAuthentification;
		RequestQueue.instance().schedule(login);
		busy.countDown();
		// Five runs: the four typed requests plus the login's blotter. The sleep leaves time for a
		// sixth, which would break the list comparison.
		waitFor(() -> ran.size() == 5);
		Thread.sleep(100);

		assertTrue(ran.remove("login rates"));
		// The order is authentication, transaction, high-priority update, then plain update: by
		// priority, not by arrival.
		assertEquals(Arrays.asList("eRequestAuthentification", "eRequestTransaction", "eRequestUpdateHighPriority", "rates"), ran);
	}

	@Test
	public void triesTheNextUrlAndReportsEachOutcomeOnTheMainThread() throws Exception {
		MetaData.instance().mdProfileServiceURLs.clear();
		// The dead URL comes first, so every request must move on to the second address to get any
		// answer.
		MetaData.instance().mdProfileServiceURLs.addAll(Arrays.asList(deadUrl(), server.url("/profile.asmx")));
		// One queued answer is used per call. The last one does not start with '<', so it is sent
		// as the whole body, and the listener hears "bad".
		server.answer("GetProfile", "<Name>Ann</Name><Fax/><Success>true</Success>", "<Success>false</Success><Message>Denied</Message>",
				"not a SOAP answer");

		perform(new GetProfileRequest(), 1);
		assertEquals(Arrays.asList("true"), outcomes);
		assertEquals("Ann", MetaData.instance().mdProfileData.get("Name"));
		// An empty element is stored as an empty string.
		assertEquals("", MetaData.instance().mdProfileData.get("Fax"));
		// The header and the token parameter are read from the first recorded call; the token is
		// the one set in startServer.
		assertEquals("www.GainCapital.com.WebServices/GetProfile", server.calls.get(0).get("SOAPAction"));
		assertEquals("T1", server.calls.get(0).get("Token"));

		perform(new GetProfileRequest(), 2);
		perform(new GetProfileRequest(), 3);
		assertEquals(Arrays.asList("true", "false:Denied", "bad"), outcomes);

		// No service reachable: the listener hears of it, a request without one waits for the retry
		MetaData.instance().mdProfileServiceURLs.remove(1);
		// With only the dead URL left, a request with a listener reports "failed".
		perform(new GetProfileRequest(), 4);
		assertEquals("failed", outcomes.get(3));
		GetProfileRequest unheard = new GetProfileRequest();
		// Without a listener, the request is placed on BaseRequest.failedRequest for a later retry
		// instead.
		unheard.performRequest();
		waitFor(() -> BaseRequest.failedRequest.contains(unheard));
	}

	@Test
	public void expiredSessionLogsInAgainAndRepeatsTheRequest() throws Exception {
		// A new login goes to the server URL set here, so the authentication call reaches this
		// test server.
		ClientServerConstants.setServerUrl(server.url(""));
		MetaData.instance().currentAccountType = 0;
		// Stored auto-login credentials let the request log in again by itself when the profile
		// call reports an expired session.
		MetaData.instance().mdCredentialsStorage.setAutoLogin(true, "ann", "secret", 0);
		MetaData.instance().mdProfileServiceURLs.clear();
		MetaData.instance().mdProfileServiceURLs.add(server.url("/profile.asmx"));
		// The first answer carries ErrorNo 401, and the second answer serves the repeated call.
		server.answer("GetProfile", "<Success>false</Success><Message>Session expired</Message><ErrorNo>401</ErrorNo>",
				"<Name>Ann</Name><Success>true</Success>");
		server.answer("AuthenticateCredentials", "<token>T2</token><Success>true</Success>");

		perform(new GetProfileRequest(), 1);

		assertEquals(Arrays.asList("true"), outcomes);
		// The listener hears only one outcome, after the repeated call, and not the first refusal.
		assertEquals(Arrays.asList("GetProfile", "AuthenticateCredentials", "GetProfile"), server.methods());
		assertEquals("ann", server.calls.get(1).get("userID"));
		assertEquals("secret", server.calls.get(1).get("password"));
		// The repeated call carries the token from the authentication answer.
		assertEquals("T2", server.calls.get(2).get("Token"));
	}

	@Test
	public void authenticationThroughTheServerSettingFillsMetaData() throws Exception {
		ClientServerConstants.setServerUrl(server.url("/"));
		// The configuration service element holds two URLs joined by '$', which are split into the
		// list checked below.
		server.answer("AuthenticateCredentials", "<customerName>Ann</customerName><configurationService>" + server.url("/c1")
				+ "$" + server.url("/c2") + "</configurationService><tradingService>" + server.url("/t")
				+ "</tradingService><chartingService>" + server.url("/ch") + "</chartingService><token>TOKEN</token><Success>true</Success>");

		perform(new AutentificationRequest("ann", "pw", 0), 1);

		assertEquals(Arrays.asList("true"), outcomes);
		// The authentication path is added to the server URL set above.
		assertEquals("/webservices/authenticate/authenticationservice.asmx", server.calls.get(0).get("path"));
		assertEquals("pw", server.calls.get(0).get("password"));
		AuthenticationCredentials credentials = MetaData.instance().mdAuthenticationCredentials;
		assertEquals("TOKEN", credentials.mdToken);
		assertEquals(Arrays.asList(server.url("/c1"), server.url("/c2")), credentials.mdConfigurationServicesList);
		assertEquals(Arrays.asList(server.url("/t")), credentials.mdTradingServicesList);
		// The alerts service address is also derived from the server URL.
		assertTrue(ClientServerConstants.cstrAlertsServicePrimary.startsWith(server.url("/WebServices/Alerts/")));
	}
}
