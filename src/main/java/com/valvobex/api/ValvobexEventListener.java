package com.valvobex.api;

import java.util.Date;
import java.util.List;

/**
 * Callbacks of {@link ValvobexProtocolWrapper}. They arrive on the main thread. Every method does
 * nothing by default, so a caller overrides only the answers it waits for.
 */
public abstract class ValvobexEventListener {
	/** The application data of this app */
	public void gotApplicationData(ValvobexApplicationData applicationData) {
	}

	/** A new user was created on the server */
	public void onUserCreated(String userId) {
	}

	/** A user, and the server's time when it was read */
	public void gotUser(ValvobexUser user, Date serverTime) {
	}

	/** A chat between the current user and another one, newest message first */
	public void gotChat(ValvobexChat chat) {
	}

	/** The current user's chats, latest first */
	public void gotInbox(List<ValvobexChat> chats) {
	}

	/** The statuses of this app, newest first */
	public void gotFeed(List<ValvobexMessage> statuses) {
	}

	/** A list of users, e.g. those near a location */
	public void gotUsers(List<ValvobexUser> users) {
	}

	/** Messages newer than the change number asked for, and the new change number */
	public void gotNewMessages(List<ValvobexMessage> messages, int changeNumber) {
	}

	/** A request without an answer succeeded */
	public void onDone() {
	}

	/** A request failed */
	public void onError(Exception e) {
	}
}
