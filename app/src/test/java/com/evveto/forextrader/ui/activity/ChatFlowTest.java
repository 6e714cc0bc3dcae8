/*
 * Drives the live chat end to end under Robolectric through the BrokerFlow rule, with a ChatHost
 * started for each test on port 0 and LivePersonChatService pointed at whatever port it reports.
 * One test checks that with no agent the Learn screen's Live chat row leads to the e-mail form,
 * and that with an agent Bob's typed line reaches the host and ending the chat closes the screen.
 * The other checks that a line arriving while another screen is on top is shown on return, and
 * that a send to a stopped host leaves the typed text in place. After each test the service is
 * stopped first, then the host.
 */
package com.evveto.forextrader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evveto.forextrader.BrokerFlow;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.livechat.ChatActivity;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.livechat.SendEmailActivity;
import com.evveto.forextrader.livechat.StartChatActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.chat.ChatHost;

/** The live chat from the Learn screen and the side menu, against the broker and chat host stand-ins started here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ChatFlowTest {

	@Rule
	public final BrokerFlow flow = new BrokerFlow();

	/**
	 * The chat server for the current test: made fresh in setUp and stopped in tearDown, and
	 * stopped early by the second test so that its send fails.
	 */
	private ChatHost _host;

	@Before
	public void setUp() throws IOException {
		_host = new ChatHost(0);
		// The URL is built from the port the host reports, so no fixed port is needed.
		LivePersonChatService.setHostUrl("http://127.0.0.1:" + _host.getPort());
	}

	@After
	public void tearDown() {
		// The service is reached through a static getInstance, so it is stopped even after a test
		// that opened no chat, to keep its state out of the next test.
		LivePersonChatService.ensureStopped();
		_host.stop();
	}

	@Test
	public void noAgentOpensTheEmailFormWithAnAgentTheVisitorChats() throws Exception {
		// The site id comes from the app, so the agent set on the host and the chat log read back
		// are keyed the way the app connects.
		String site = Utils.siteIdForLiveChat();
		flow.startApp();
		// the Learn screen's row, as the options menu of BaseMenuActivity opens the screen
		flow.start(new Intent(flow.top(), LearnActivity.class));
		flow.clickText(flow.top().findViewById(R.id.table), "Live chat");
		String shown = BrokerFlow.texts(flow.next(SendEmailActivity.class).getWindow().getDecorView());
		// No agent has been set on the host yet, so the app offers the e-mail form; the screen's
		// texts are the message, so a failure shows them all.
		assertTrue(shown, shown.contains("Live chat is not available right now."));
		flow.back();

		// From here the site has an agent, so the side menu's Chat starts a real session.
		_host.setAgent(site, "Anna");
		ChatActivity chat = chatAsBob(site);
		ListView lines = (ListView) chat.findViewById(R.id.in);
		((EditText) chat.findViewById(R.id.edit_text_out)).setText("Hi Anna");
		flow.click(chat.findViewById(R.id.button_send));
		// Checked at once after the click, with no wait: the host's log holds the visitor's line
		// as a line element named after the visitor.
		assertTrue(_host.chats(site), _host.chats(site).contains("<line name=\"Bob\">Hi Anna</line>"));
		// BrokerFlow.texts ends every text with a bar, so the bar pins the end of the whole line.
		flow.waitUntil("the visitor's line shown", () -> BrokerFlow.texts(lines).contains("Bob: Hi Anna|"));
		// The chat action button ends the session: the host's log then shows the ENDED state and
		// the activity is finishing.
		flow.click(chat.findViewById(R.id.button_chat_action));
		assertTrue(_host.chats(site).contains("state=\"ENDED\""));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void linesThatCameWhileAwayShowAndAFailedSendKeepsTheText() throws Exception {
		String site = Utils.siteIdForLiveChat();
		_host.setAgent(site, "Anna");
		flow.startApp();
		ChatActivity chat = chatAsBob(site);
		ListView lines = (ListView) chat.findViewById(R.id.in);

		// on another screen while the agent writes; back, the line is in the conversation
		flow.start(new Intent(chat, LearnActivity.class));
		// The agent writes while LearnActivity is on top; the service's messages then hold the
		// greeting plus this line, hence 2.
		_host.agentLine(site, 1, "Still there?");
		flow.waitUntil("the line received", () -> LivePersonChatService.getInstance().messages.size() == 2);
		flow.back();
		flow.waitUntil("the line shown", () -> BrokerFlow.texts(lines).contains("Anna: Still there?|"));

		// the host gone: the typed line is kept to be sent again
		_host.stop();
		EditText out = (EditText) chat.findViewById(R.id.edit_text_out);
		out.setText("Yes");
		flow.click(chat.findViewById(R.id.button_send));
		// The failed send must leave the field as typed so the user can send again; a cleared
		// field fails here.
		assertEquals("Yes", out.getText().toString());
	}

	/** Bob starts a chat from the side menu, and Anna's greeting shows. */
	private ChatActivity chatAsBob(String site) throws Exception {
		// The side menu's Chat entry opens the name form, and the name typed there is the one the
		// host puts on the visitor's lines.
		flow.menu("Chat");
		StartChatActivity start = flow.next(StartChatActivity.class);
		((EditText) start.findViewById(R.id.etUserName)).setText("Bob");
		flow.click(start.findViewById(R.id.btnStart));
		ChatActivity chat = flow.next(ChatActivity.class);
		// The greeting is sent only once ChatActivity is up, and the wait covers its trip to the
		// list.
		_host.agentLine(site, 1, "Hello Bob");
		ListView lines = (ListView) chat.findViewById(R.id.in);
		flow.waitUntil("the agent's line", () -> BrokerFlow.texts(lines).contains("Anna: Hello Bob|"));
		return chat;
	}
}
