/*
 * Sets up the SDK on a host activity before each feature-screen test. The stub server is started,
 * the SDK singletons are replaced, location permission is granted, and Valvobex.init runs until
 * the user and the app data are in. Helpers find views by SDK resource name and start the activity
 * a screen last asked for. They also drive the compose screen and pass its result back, and make
 * server calls as another user by swapping the stored user id.
 */
package com.valvobex.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.service.ValvobexAgent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.valvobex.ValvobexServer;

/** The SDK set up on a host activity as the app does it (Valvobex.init), with the SDK's server running. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreensTestBase {
	protected Activity host;

	@Before
	public void setUpSdk() {
		// The server is started but not reset, so data written by earlier tests may remain.
		ValvobexServer.start();
		ValvobexController.instance = new ValvobexController();
		ValvobexResources.instance = new ValvobexResources();
		ValvobexAgent.instance = new ValvobexAgent();
		// The user is cleared so the wait below can only end once init has loaded it.
		ValvobexPreferences.instance.user = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Valvobex.init(host);
		waitFor(() -> ValvobexPreferences.instance.user != null && ValvobexController.isGotApplicationData());
	}

	/** Runs the main looper until the condition holds (at most 10 s) */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time. idle() runs only tasks due now and does not advance the
		// looper clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The unchecked cast takes the caller's expected type, so a wrong type fails with
	 * ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(View root, String id) {
		return (V) root.findViewById(ValvobexResources.getResourceId("id/" + id));
	}

	protected static <V extends View> V view(Activity activity, String id) {
		return view(activity.getWindow().getDecorView(), id);
	}

	/** Starts (to resumed) the activity that `from` asked for last */
	@SuppressWarnings("unchecked")
	protected static <A extends Activity> A next(Activity from, Class<A> expected) {
		// getNextStartedActivity consumes the intent, so the next call returns the start after it.
		// The test fails if a different class was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Opens a panel entry of the host */
	protected <A extends Activity> A fromPanel(String entryId, Class<A> expected) {
		view(host, entryId).performClick();
		return next(host, expected);
	}

	/** Writes text in the compose screen `from` opened (request 100) and sends it back */
	protected static void compose(Activity from, String text) {
		// The compose screen must have been started by `from`, and after Send it must be
		// finishing. Its result code and intent are then passed to `from` through receiveResult.
		ValvobexComposeActivity compose = next(from, ValvobexComposeActivity.class);
		((EditText) view(compose, "valvobexComposeEdit")).setText(text);
		view(compose, "valvobexComposeSend").performClick();
		assertTrue(compose.isFinishing());
		shadowOf(from).receiveResult(new Intent(from, ValvobexComposeActivity.class), shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
	}

	/** Row `position` of a list, as its adapter draws it */
	protected static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row from its current data, whatever the
		// list has on screen.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	protected static ValvobexUser me() {
		return ValvobexPreferences.instance.user;
	}

	/**
	 * A bare user with an empty photo URL and a zero facebook id, enough to name a recipient in
	 * server calls.
	 */
	protected static ValvobexUser user(String userId) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.userId = userId;
		user.photoUrl = "";
		user.facebookId = 0L;
		return user;
	}

	/** One server call made as another user of the app; waits for its answer */
	protected static void as(String userId, Consumer<ValvobexProtocolWrapper> call) {
		final boolean[] done = new boolean[1];
		// The stored id is swapped only while the call is issued and restored in finally, before
		// the answer is awaited.
		String mine = ValvobexPreferences.instance.userInfo.userId;
		ValvobexPreferences.instance.userInfo.userId = userId;
		try {
			call.accept(new ValvobexProtocolWrapper(new com.valvobex.api.ValvobexEventListener() {
				@Override
				public void onDone() {
					done[0] = true;
				}
			}));
		} finally {
			ValvobexPreferences.instance.userInfo.userId = mine;
		}
		// Only onDone is handled, so a call that fails makes waitFor time out.
		waitFor(() -> done[0]);
	}
}
