package com.valvobex.service;

import com.valvobex.api.ValvobexMessage;

import java.util.List;

/** Something on screen that can show incoming messages (e.g. an open chat). */
public interface ValvobexMessagesObserver {
	/**
	 * Offered the messages that just arrived, newest first.
	 * @return true when the observer has shown them to the user
	 */
	boolean onNewMessages(List<ValvobexMessage> messages);
}
