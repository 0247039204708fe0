package com.valvobex.service;

import android.os.Handler;
import android.os.Looper;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the server for the current user's incoming messages every few seconds, on the main
 * looper. New messages are offered to the registered observers (e.g. an open chat); when none of
 * them shows them, the panel's new-message dot is switched on.
 */
public class ValvobexAgent {
	/** Time between two polls, in milliseconds */
	static final long POLL_INTERVAL = 5000;

	public static ValvobexAgent instance = new ValvobexAgent();

	private final List<ValvobexMessagesObserver> observers = new ArrayList<ValvobexMessagesObserver>();
	private Handler handler;
	private boolean polling = false;

	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			poll();
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	/** Starts polling; later calls do nothing */
	public void start() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
			handler.post(pollTask);
		}
	}

	public void registerMessageObserver(ValvobexMessagesObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unregisterMessageObserver(ValvobexMessagesObserver observer) {
		observers.remove(observer);
	}

	private void poll() {
		// one request at a time, and only once the user is known
		if (polling || ValvobexPreferences.instance.userInfo == null || ValvobexPreferences.instance.userInfo.userId == null) {
			return;
		}
		polling = true;
		final String userId = ValvobexPreferences.instance.userInfo.userId;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotNewMessages(List<ValvobexMessage> messages, int changeNumber) {
				polling = false;
				// an answer for a user who is no longer the current one is dropped
				if (!userId.equals(ValvobexPreferences.instance.userInfo.userId)) {
					return;
				}
				if (changeNumber != ValvobexPreferences.instance.userInfo.messagesChangeNumber) {
					ValvobexPreferences.instance.userInfo.messagesChangeNumber = changeNumber;
					ValvobexPreferences.instance.write();
				}
				if (!messages.isEmpty()) {
					offer(messages);
				}
			}

			@Override
			public void onError(Exception e) {
				polling = false;
			}
		}).getNewMessages(ValvobexPreferences.instance.userInfo.messagesChangeNumber);
	}

	private void offer(List<ValvobexMessage> messages) {
		boolean shown = false;
		for (ValvobexMessagesObserver observer : new ArrayList<ValvobexMessagesObserver>(observers)) {
			if (observer.onNewMessages(messages)) {
				shown = true;
			}
		}
		if (!shown) {
			ValvobexPreferences.instance.userInfo.displayNewMessage = true;
			ValvobexPreferences.instance.write();
			ValvobexController.instance.displayNewMessageNotificationIfNecessary();
		}
	}
}
