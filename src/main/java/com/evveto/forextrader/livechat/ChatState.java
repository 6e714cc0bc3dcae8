/*
 * Four chat session states, declared in order: NONE, WAITING, CHATTING, ENDED.
 */
package com.evveto.forextrader.livechat;

public enum ChatState {
	NONE,
	WAITING,
	CHATTING,
	ENDED;
}
