package com.KM.exclusivenights.weekendclubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app's pages in tests: clicks, waits for their tasks, answers their dialogs. */
final class AppPages {
	private AppPages() {
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static Intent nextStarted(Activity a) throws InterruptedException {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void assertStarts(Class<?> page, int flags, Intent started) {
		assertEquals(page.getName(), started.getComponent().getClassName());
		assertEquals(flags, started.getFlags());
	}

	/** clicks a button of the newest dialog that is not a progress dialog, once it shows */
	static void answer(int button) throws InterruptedException {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Page1 started on a phone with this number, "Check my number" clicked; as on a device, its
	 * progress dialog is laid out before the lookup runs in the background
	 */
	static Page1_main checkNumber(String number) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
		Page1_main page = Robolectric.buildActivity(Page1_main.class).setup().get();
		List<Runnable> lookup = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(lookup::add);
		page.findViewById(R.id.btn_checkMyNumber).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		shadowOf(Looper.getMainLooper()).idle();
		lookup.forEach(task -> new Thread(task).start());
		return page;
	}

	/** the control panel's row with this label clicked; returns the intent it started, or null */
	static Intent controlPanelRow(String label) {
		Page7_controlpanel panel = Robolectric.buildActivity(Page7_controlpanel.class).setup().get();
		ListView list = panel.findViewById(R.id.page6_list_cpanel);
		for (int i = 0; i < list.getCount(); i++)
			if (label.equals(list.getItemAtPosition(i)))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(panel).getNextStartedActivity();
	}

	/** Page6 as the control panel opens it, its picture task done */
	static Page6_edit_userprofile editProfile() throws InterruptedException {
		Page6_edit_userprofile page = Robolectric.buildActivity(Page6_edit_userprofile.class,
				controlPanelRow("Edit User Profile")).setup().get();
		waitFor(() -> !page.pDialog.isShowing());
		return page;
	}
}
