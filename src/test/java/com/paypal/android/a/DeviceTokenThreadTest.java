/*
 * Robolectric tests of how the PayPal instance from PayPal.init reports the device reference token
 * kept in the app's DeviceReferenceToken file. Each test builds a c, sets its d to 8 or 12, then
 * polls for the expected result.
 */
package com.paypal.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.paypal.android.MECL.PayPal;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenThreadTest {
	private Context context;
	private PayPal payPal;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Removes a file left by an earlier test before init runs, so a test that writes no file
		// sees none.
		context.deleteFile("DeviceReferenceToken");
		payPal = PayPal.init(context);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about 5 seconds; unlike the app tests' wait, it does not
		// idle the main looper.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void reportsTheStoredTokenAtState8() throws Exception {
		try (FileOutputStream out = context.openFileOutput("DeviceReferenceToken", 0)) {
			out.write("token-42".getBytes());
		}
		c owner = new c(true);
		owner.d = 8;
		waitFor(() -> payPal.getDeviceReferenceToken() != null);
		assertEquals("token-42", payPal.getDeviceReferenceToken());
		assertEquals(-1, owner.d);
	}

	@Test
	public void reportsFailureWithoutFileOrWhenDisabled() throws Exception {
		c owner = new c(true);
		owner.d = 8;
		waitFor(payPal::hasFailedToFetchDeviceReferenceToken);

		try (FileOutputStream out = context.openFileOutput("DeviceReferenceToken", 0)) {
			out.write("token-7".getBytes());
		}
		// init runs again once the file exists, so the second failure cannot come from a missing
		// file.
		payPal = PayPal.init(context);
		c disabled = new c(false);
		disabled.d = 8;
		waitFor(payPal::hasFailedToFetchDeviceReferenceToken);
		assertNull(payPal.getDeviceReferenceToken());
	}

	@Test
	public void callsFAtState12() throws Exception {
		c owner = new c(true);
		owner.d = 12;
		waitFor(() -> owner.getFCalls() == 1 && owner.d == -1);
	}
}
