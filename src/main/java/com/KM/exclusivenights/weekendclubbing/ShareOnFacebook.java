/*
 * Picks a Facebook token: the stored one if the stored token and expiry pass the session check,
 * otherwise one from a fresh sign-in, which is saved to AppPreferences first. The post is then
 * made with that token. Every path ends in a toast and finish, so the activity shows no screen of
 * its own.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Facebook;

import java.io.IOException;

/**
 * Posts the "facebookMessage" extra to the user's Facebook wall, signing in first when no valid
 * session is stored, then closes itself; a toast tells the outcome.
 */
public class ShareOnFacebook extends Activity {
	private String facebookMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the starting intent carries no such extra.
		facebookMessage = getIntent().getStringExtra("facebookMessage");
		AppPreferences appPrefs = new AppPreferences(getApplicationContext());
		if (Facebook.isSessionValid(appPrefs.getAccess_token(), appPrefs.getAccess_expires())) {
			postToWall(appPrefs.getAccess_token());
			// Returning here keeps the sign-in flow from also starting.
			return;
		}
		Facebook.signIn(this, new Facebook.SignInListener() {
			public void onSignedIn(Facebook.Account account) {
				AppPreferences appPrefs = new AppPreferences(getApplicationContext());
				// Saving the pair lets a later launch skip sign-in while the session check still
				// accepts it.
				appPrefs.setAccess_token(account.accessToken);
				appPrefs.setAccess_expires(account.accessExpires);
				postToWall(account.accessToken);
			}

			public void onCancel() {
				Toast.makeText(getApplicationContext(), "Facebook sign-in cancelled", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * An IOException from the post is logged and turned into the failure toast; the activity
	 * finishes either way.
	 */
	private void postToWall(String accessToken) {
		String text;
		try {
			Facebook.postToWall(accessToken, facebookMessage);
			text = "Posted to your Facebook wall";
		} catch (IOException e) {
			Log.d("ShareOnFacebook", "posting failed: " + e.getMessage());
			text = "Could not post to Facebook";
		}
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		finish();
	}
}
