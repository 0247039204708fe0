package com.paypal.android.a;

import com.paypal.android.MECL.PayPal;

import java.io.FileInputStream;

/**
 * Thread that polls the state of its owner and reports the DeviceReferenceToken to PayPal. <br>
 * See PayPal.receivedDeviceReferenceToken and PayPal.couldNotFetchDeviceReferenceToken
 */
final class d extends Thread {

	d(c owner) {
		this.owner = owner;
	}
	
	private c owner;
	
	@Override
	public final void run() {
		// poll forever
		while(true) {
			// Each pass acts only when the owner's state is 8 or 12. Any other value just falls
			// through to the sleep.
			switch(owner.d) {
			
			case 8:
				owner.d = -1;
				
				// read the stored device token and send it to PayPal
				if(owner.e()) {
					try (FileInputStream in = PayPal.getInstance().getParentContext().openFileInput("DeviceReferenceToken")) {
						byte[] bytes = new byte[in.available()];
						in.read(bytes);
						in.close();
						
						String token = new String(bytes);
						PayPal.getInstance().receivedDeviceReferenceToken(token);
					} catch(Throwable t) {
						
						// Any failure opening, reading or closing the file is reported to PayPal
						// as a failed fetch, not rethrown.
						PayPal.getInstance().couldNotFetchDeviceReferenceToken();
						t.printStackTrace();
					}
				} else {
					PayPal.getInstance().couldNotFetchDeviceReferenceToken();
				}
				break;
				
			case 12:
				owner.d = -1;
				owner.f();
				break;
			}
			
			// sleep before next poll
			try {
				// The loop never exits. This 100 ms sleep sets the polling rate, and an interrupt
				// is only logged.
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
