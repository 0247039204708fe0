package com.valvobex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexProperties;
import com.valvobex.general.ValvobexResources;
import com.valvobex.service.ValvobexAgent;
import com.valvobex.utils.ValvobexLogger;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.valvobex.ValvobexServer;

/** Shared set-up of the SDK tests: a fresh SDK state, the server stand-in running, a host activity. */
public abstract class ValvobexTestSupport {
	protected Activity host;

	@Before
	public void resetSdk() {
		ValvobexServer.start();
		ValvobexServer.reset();
		ValvobexController.instance = new ValvobexController();
		ValvobexResources.instance = new ValvobexResources();
		ValvobexProperties.instance = new ValvobexProperties();
		ValvobexAgent.instance = new ValvobexAgent();
		ValvobexPreferences.instance.user = null;
		ValvobexPreferences.instance.timeDiff = 0;
		ValvobexLogger.logLevel = ValvobexLogger.ValvobexLogLevel.VALVOBEX_LOG_LEVEL_ERROR;
	}

	/** A plain host activity on screen, started with Valvobex.init, once its user and app data are in */
	protected Activity initHost() {
		host = newHost();
		Valvobex.init(host);
		waitFor(() -> ValvobexController.isGotApplicationData() && ValvobexPreferences.instance.user != null);
		return host;
	}

	protected static Activity newHost() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView content = new TextView(activity);
		content.setText("host");
		activity.setContentView(content);
		return activity;
	}

	/** Runs the main looper (its clock advanced by step each round) until condition holds, for at most ~10 s */
	protected static void waitFor(Duration step, BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in time");
	}

	protected static void waitFor(BooleanSupplier condition) {
		waitFor(Duration.ZERO, condition);
	}

	/** Runs a protocol call and waits for its onDone / onError */
	protected static void await(java.util.function.Consumer<ValvobexProtocolWrapper> call) {
		final boolean[] done = { false };
		call.accept(new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				done[0] = true;
			}

			@Override
			public void onError(Exception e) {
				throw new AssertionError(e);
			}
		}));
		waitFor(() -> done[0]);
	}

	protected static <T extends View> T find(View root, String idName) {
		return root.findViewById(ValvobexResources.getResourceId("id/" + idName));
	}

	/** The first child of the host's content view of that class, or null */
	protected <T> T child(Class<T> type) {
		ViewGroup content = host.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) {
				return type.cast(content.getChildAt(i));
			}
		}
		return null;
	}
}
