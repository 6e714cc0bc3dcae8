package com.evveto.forextrader.livechat;

/**
 * The chat host refused a request; the message is the host's answer.
 */
@SuppressWarnings("serial")
public class ChatApiException extends Exception {

	public ChatApiException(String message) {
		super(message);
	}
}
