package com.evveto.forextrader.livechat;

/**
 * Description: Possible chat request types
 * 
 */

public enum ChatRequestType {

	/**
	 * Declaration order fixes ordinal(), so reordering the constants changes their ordinals.
	 */
	RequestChat, // Initiate a new live chat request
	Availability, // Determine if a slot is available on the server or not
	WaitTime, // Determines the current estimated wait time
	SendLine, // Send a line of text to the server
	GetLines,
	CustomVariable, // Set's a CustomVariable on the chat session on the server
	ChatInfo; // Provides session information for post-chat feedback
}
