// Stand-in: a plain stand-in for the Facebook sign-in and wall service (see the class comment).
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the Facebook sign-in service and its wall (the real service can't be had here).
 * It knows one account; signing in always succeeds and issues a fresh token valid for 60 days;
 * tokens it issued are valid until their expiry; the wall's posts are kept in memory.
 */
public final class Facebook {
	public static final class Account { public long id; public String firstName; public String lastName; public String accessToken; public long accessExpires; }
	public interface SignInListener { void onSignedIn(Account account); void onCancel(); }

	private static final long ACCOUNT_ID = 100000471108L;
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private static final Map<String, Long> issued = new HashMap<String, Long>();
	private static final List<String> wall = new ArrayList<String>();
	private static int counter;

	private Facebook() {
	}

	/** signs the stand-in's account in; the listener is called on the main thread (posted, not inline) */
	public static void signIn(Activity activity, final SignInListener listener) {
		final Account account = new Account();
		account.id = ACCOUNT_ID;
		account.firstName = "Kim";
		account.lastName = "Morgan";
		synchronized (issued) {
			account.accessToken = "fb-token-" + (++counter) + "-" + System.nanoTime();
			account.accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
			issued.put(account.accessToken, account.accessExpires);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSignedIn(account);
			}
		});
	}

	/** true for a token this stand-in issued and an expiry (ms since epoch) still in the future */
	public static boolean isSessionValid(String accessToken, long accessExpires) {
		synchronized (issued) {
			Long expires = accessToken == null ? null : issued.get(accessToken);
			long now = System.currentTimeMillis();
			return expires != null && expires > now && accessExpires > now;
		}
	}

	/** posts to the signed-in account's wall; returns the post id; throws IOException for an invalid token */
	public static String postToWall(String accessToken, String message) throws IOException {
		synchronized (issued) {
			Long expires = accessToken == null ? null : issued.get(accessToken);
			if (expires == null || expires <= System.currentTimeMillis())
				throw new IOException("OAuthException: invalid or expired access token");
			wall.add(message);
			return ACCOUNT_ID + "_" + wall.size();
		}
	}

	/** the wall's posts, oldest first (what tests read) */
	public static List<String> wall() {
		synchronized (issued) {
			return new ArrayList<String>(wall);
		}
	}
}
