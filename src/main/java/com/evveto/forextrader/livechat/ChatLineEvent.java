package com.evveto.forextrader.livechat;

/**
 * One line of the chat transcript, the visitor's or an agent's, as ChatActivity shows it.
 */
public class ChatLineEvent {

	public String senderName;
	public String content;

	public ChatLineEvent(String senderName, String content) {
		this.senderName = senderName;
		this.content = content;
	}
}
