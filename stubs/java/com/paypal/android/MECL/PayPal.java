// Stand-in: plain stand-in for the payment library's PayPal class (see the class comment).
package com.paypal.android.MECL;

import android.content.Context;

/**
 * Plain stand-in for the payment library's PayPal class (outside code of a billing service, not rebuilt).
 * It holds the parent context and keeps what the device-token thread reports to it; it charges nothing.
 */
public class PayPal {

	private static PayPal instance;

	private final Context parentContext;
	private String deviceReferenceToken;
	private boolean couldNotFetchDeviceReferenceToken;

	private PayPal(Context parentContext) {
		this.parentContext = parentContext;
	}

	public static synchronized PayPal init(Context parentContext) {
		instance = new PayPal(parentContext);
		return instance;
	}

	public static synchronized PayPal getInstance() {
		return instance;
	}

	public Context getParentContext() {
		return parentContext;
	}

	public synchronized void receivedDeviceReferenceToken(String token) {
		deviceReferenceToken = token;
	}

	public synchronized void couldNotFetchDeviceReferenceToken() {
		couldNotFetchDeviceReferenceToken = true;
	}

	public synchronized String getDeviceReferenceToken() {
		return deviceReferenceToken;
	}

	public synchronized boolean hasFailedToFetchDeviceReferenceToken() {
		return couldNotFetchDeviceReferenceToken;
	}
}
