// Stand-in: plain stand-in for the payment library's owner class c (see the class comment).
package com.paypal.android.a;

/**
 * Plain stand-in for the payment library's owner class c (outside code of a billing service, not rebuilt).
 * It holds the state that its d thread polls, says through e() whether a device token may be read,
 * counts the calls of f(), and starts its d thread as a daemon.
 */
public final class c {

	/** state polled by the d thread: 8 asks for the device token, 12 for f(); -1 is idle */
	volatile int d = -1;

	private final boolean deviceTokenEnabled;
	private volatile int fCalls;

	public c(boolean deviceTokenEnabled) {
		this.deviceTokenEnabled = deviceTokenEnabled;
		d thread = new d(this);
		thread.setDaemon(true);
		thread.start();
	}

	boolean e() {
		return deviceTokenEnabled;
	}

	void f() {
		fCalls++;
	}

	int getFCalls() {
		return fCalls;
	}
}
