package com.valvobex.api;

import java.util.List;

/** A chat between the current user and another user. */
public class ValvobexChat {
	/** The other user of the chat */
	public ValvobexUser user;
	/** The messages of the chat, newest first */
	public List<ValvobexMessage> messages;
}
