/*
 * Drives the shared chat service against a local ChatHost on a free port, and records every
 * handler message so tests can check state changes and chat lines in the order they arrived. setUp
 * points the service at the host before getInstance and initSession, then registers the handler;
 * tearDown stops the service before removing the handler. Tests call availability, start, send and
 * stop in the order the activities would. waitFor runs the main looper until the asynchronous
 * replies have been delivered.
 */
package com.evveto.forextrader.livechat;

import static com.evveto.forextrader.requests.SoapTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.chat.ChatHost;

/**
 * LivePersonChatService against the chat host stand-in, as LearnActivity, StartChatActivity and
 * ChatActivity drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePersonChatServiceTest {

	/**
	 * The site id that both ChatHost and the service are keyed by; setAgent and chats take the
	 * same value.
	 */
	private static final String SITE = "4711";

	private ChatHost _host;
	private LivePersonChatService _chat;
	/** What the handlers heard, as ChatActivity reads it: "state n" or "sender: line". */
	private final List<String> _heard = new ArrayList<String>();
	/**
	 * Bound to the main looper, so messages reach _heard only when waitFor or idle() runs that
	 * looper.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ChatActivity.MESSAGE_STATE_CHANGE) {
				_heard.add("state " + msg.arg1);
			} else if (msg.what == ChatActivity.MESSAGE_READ) {
				ChatLineEvent line = (ChatLineEvent) msg.obj;
				_heard.add(line.senderName + ": " + line.content);
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 lets ChatHost take a free port, which getPort then reports for the host URL.
		_host = new ChatHost(0);
		// Set before initSession so the session talks to the local host.
		LivePersonChatService.setHostUrl("http://127.0.0.1:" + _host.getPort());
		_chat = LivePersonChatService.getInstance();
		_chat.initSession("server.iad.liveperson.net", SITE);
		_chat.mHandlers.add(_handler);
	}

	@After
	public void tearDown() {
		// Stopping comes first, so no background work posts to the handler after it is removed.
		LivePersonChatService.ensureStopped();
		_chat.mHandlers.remove(_handler);
		LivePersonChatService.setHostUrl(null);
		_host.stop();
	}

	@Test
	public void chatWithAnAgent() throws Exception {
		_host.setAgent(SITE, "Anna");
		assertTrue(_chat.checkAvailability(SITE));
		_chat.sendCustomVariable("GAPage", "Learn");
		_chat.visitorName = "Bob";
		assertTrue(_chat.startChat());
		// With an agent present, the chat waits in this state until the agent's first line
		// arrives.
		assertEquals(LivePersonChatService.STATE_WAITING, _chat.getState());

		_host.agentLine(SITE, 1, "Hello Bob");
		// The agent's first line both switches the state to chatting and delivers the line, which
		// is why the expected trace reads "state 2", the line, then "state 3".
		waitFor(() -> _chat.getState() == LivePersonChatService.STATE_CHATTING && _heard.contains("Anna: Hello Bob"));
		// The ampersand must come back unchanged in the handler's line.
		_chat.sendMessage("A & B?");
		waitFor(() -> _heard.contains("Bob: A & B?"));
		_host.agentLine(SITE, 1, "Sure");
		waitFor(() -> _heard.contains("Anna: Sure"));
		// Three lines: the agent's greeting, the visitor's own line and the agent's reply.
		assertEquals(3, _chat.messages.size());
		// The custom variable sent before startChat is recorded by the host as part of the chat.
		assertTrue(_host.chats(SITE).contains("<variable name=\"GAPage\">Learn</variable>"));

		_chat.stop();
		// stop's final state change is posted to the main looper, and idling delivers "state 1"
		// before the trace is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LivePersonChatService.STATE_SESSION, _chat.getState());
		assertTrue(_host.chats(SITE).contains("state=\"ENDED\""));
		assertEquals(Arrays.asList("state 2", "Anna: Hello Bob", "state 3", "Bob: A & B?", "Anna: Sure", "state 1"),
				_heard);
	}

	@Test
	public void noAgentNoChat() throws Exception {
		assertFalse(_chat.checkAvailability(SITE));
		_chat.visitorName = "Bob";
		// With no agent set, startChat refuses and the service stays in the session state instead
		// of waiting.
		assertFalse(_chat.startChat());
		assertEquals(LivePersonChatService.STATE_SESSION, _chat.getState());
	}

	@Test
	public void refusalsAndAHostGoneAway() throws Exception {
		_host.setAgent(SITE, "Anna");
		// An empty visitor name is rejected with a ChatApiException, and the next startChat can
		// still succeed.
		_chat.visitorName = "";
		try {
			_chat.startChat();
			fail();
		} catch (ChatApiException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("visitorName is required"));
		}
		_chat.visitorName = "Bob";
		assertTrue(_chat.startChat());
		try {
			// While the chat still waits for an agent, sendMessage throws IllegalStateException.
			_chat.sendMessage("before an agent took the chat");
			fail();
		} catch (IllegalStateException expected) {
		}

		// With the host gone, stop's request fails with IOException, yet the state still drops
		// back to session.
		_host.stop();
		try {
			_chat.stop();
			fail();
		} catch (IOException expected) {
		}
		// the chat is over here all the same
		assertEquals(LivePersonChatService.STATE_SESSION, _chat.getState());
		try {
			// An unreachable host raises IOException rather than returning false, so it can be
			// told apart from having no agent.
			_chat.checkAvailability(SITE);
			fail();
		} catch (IOException expected) {
		}
	}

}
