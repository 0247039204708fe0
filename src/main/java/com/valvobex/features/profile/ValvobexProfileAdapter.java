/*
 * Supplies the one or two rows of a profile screen and keeps the shown user up to date. setUser
 * decides which user the card shows and fetches a fresh copy when needed. getCount and getView
 * then give the user card as row 0, plus a Facebook sign-in row as row 1 whenever showLogin holds.
 * Signing in stores the Facebook session, logs the SDK user in, and reports back to the activity
 * through onActivityResult with request 103. The adapter reads and writes the shared
 * ValvobexPreferences.instance user and userInfo.
 */
package com.valvobex.features.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Facebook;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ValvobexItemAdapter;
import com.valvobex.features.inbox.ValvobexChatActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

import java.util.Date;

/**
 * Rows of the profile screen: the user's card, then a Facebook sign-in row while the activity asks
 * for a new login or the current user is not signed in.
 */
public class ValvobexProfileAdapter extends ValvobexItemAdapter<ValvobexUser> {

	/**
	 * This field is typed as the profile activity because the sign-in flow calls isLoginNewUser,
	 * setLoginNewUser and onActivityResult on it.
	 */
	private ValvobexProfileActivity activity;

	/** The shown user; null means the current user (ValvobexPreferences.instance.user). */
	private ValvobexUser user;
	/** Another user as the server has it now */
	private ValvobexUser loadedUser;

	public ValvobexProfileAdapter(ValvobexProfileActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Another user is fetched again for display, and its block and report flags (kept by the
	 * server) are copied to the object the activity's settings read.
	 */
	public void setUser(ValvobexUser user) {
		this.user = user;
		loadedUser = null;
		// Only another user is fetched in this branch. The current user is read from the
		// preferences and is fetched only when none is stored yet.
		if (user != null && !user.isMe()) {
			new ValvobexProtocolWrapper(new ValvobexEventListener() {
				@Override
				public void gotUser(ValvobexUser fresh, Date serverTime) {
					loadedUser = fresh;
					// Both objects end up with the server's flags: loadedUser is used for the
					// card, and the object that was passed in is used by whoever else holds it.
					ValvobexProfileAdapter.this.user.isBlocked = fresh.isBlocked;
					ValvobexProfileAdapter.this.user.isReported = fresh.isReported;
					notifyDataSetChanged();
				}
			}).getUser(user);
		} else if (ValvobexPreferences.instance.user == null) {
			new ValvobexProtocolWrapper(new ValvobexEventListener() {
				@Override
				public void gotUser(ValvobexUser fresh, Date serverTime) {
					// The fetched user becomes the stored current user, which getShownUser reads
					// while user is null.
					ValvobexPreferences.instance.user = fresh;
					notifyDataSetChanged();
				}
			}).getUserData();
		}
	}

	private ValvobexUser getShownUser() {
		if (user == null) {
			return ValvobexPreferences.instance.user;
		}
		// Once the fetched copy arrives it is shown instead of the passed object; until then the
		// passed object is shown.
		return loadedUser != null ? loadedUser : user;
	}

	private boolean isShowingMe() {
		return user == null || user.isMe();
	}

	private boolean showLogin() {
		ValvobexUser me = ValvobexPreferences.instance.user;
		// Example: if the current user is anonymous and is the one being shown, this returns true
		// and getCount returns 2. Another user's profile gives 1 unless the activity asked for a
		// new login.
		return activity.isLoginNewUser() || (isShowingMe() && (me == null || me.isAnonymous()));
	}

	@Override
	public int getCount() {
		return showLogin() ? 2 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 1 is the sign-in row and has no item behind it.
		return position == 0 ? getShownUser() : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// A recycled row may hold either layout, so its content is cleared and the layout for row
		// 0 or row 1 is inflated fresh each time.
		contentView.removeAllViewsInLayout();
		if (position == 0) {
			inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_profile_1"), contentView);
			bindUser(getShownUser());
		} else {
			inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_profile_login"), contentView);
			contentView.findViewById(ValvobexResources.getResourceId("id/valvobexProfileFacebook")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginWithFacebook();
				}
			});
		}
		return v;
	}

	private void bindUser(final ValvobexUser shown) {
		TextView nameText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexProfileUserName"));
		TextView genderText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexProfileUserGender"));
		TextView locationText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexProfileUserLocation"));
		ImageView userImage = (ImageView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexProfileUserImage"));
		View chatButton = contentView.findViewById(ValvobexResources.getResourceId("id/valvobexProfileChat"));

		// The placeholder is set before the null check so that a recycled row never keeps an old
		// photo.
		userImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_user_empty"));
		if (shown == null) {
			// The current user has not arrived from the server yet.
			nameText.setText("");
			genderText.setText("");
			locationText.setText("");
			chatButton.setVisibility(View.GONE);
			return;
		}

		String name = ValvobexDisplayUtils.getDisplayName(shown);
		nameText.setText(name.equals("") ? "Anonymous" : name);
		genderText.setText(shown.gender == null ? "" : shown.gender);
		// Example: city "Lyon", a null state and country "France" give "Lyon, France".
		locationText.setText(joinPlace(shown.city, shown.state, shown.country));

		String photoUrl = shown.getPhotoUrl();
		Bitmap photo = photoUrl.equals("") ? null : imageRepository.getImage(photoUrl);
		if (photo != null) {
			userImage.setImageBitmap(photo);
		}

		// The chat button is only for other users, so it is hidden whenever the card shows the
		// current user.
		if (isShowingMe()) {
			chatButton.setVisibility(View.GONE);
		} else {
			chatButton.setVisibility(View.VISIBLE);
			chatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, ValvobexChatActivity.class);
					// The object shown on the card is passed, which may be the fetched copy rather
					// than the original.
					intent.putExtra("user", shown);
					activity.startActivityForResult(intent, 101);
				}
			});
		}
	}

	private static String joinPlace(String... parts) {
		String place = "";
		for (String part : parts) {
			if (part != null && !part.equals("")) {
				// A separator is added only once something has been written, and null or empty
				// parts are skipped. If every part is empty, the result is "".
				place += (place.equals("") ? "" : ", ") + part;
			}
		}
		return place;
	}

	/**
	 * Signs in with Facebook, keeps the Facebook session in the preferences, logs the SDK user in
	 * with it and refreshes the profile (request 103) when the server answers.
	 */
	private void loginWithFacebook() {
		Facebook.signIn(activity, new Facebook.SignInListener() {
			@Override
			public void onSignedIn(Facebook.Account account) {
				ValvobexPreferences.instance.userInfo.facebookId = account.id;
				ValvobexPreferences.instance.userInfo.facebookAuthToken = account.accessToken;
				ValvobexPreferences.instance.userInfo.facebookAuthExpires = account.accessExpires;
				// The Facebook session is written before the server login, so it is kept even if
				// that login later fails.
				ValvobexPreferences.instance.write();

				activity.setProgressBar(true);
				new ValvobexProtocolWrapper(new ValvobexEventListener() {
					@Override
					public void gotUser(ValvobexUser loggedIn, Date serverTime) {
						// A profile opened on the current user keeps following it.
						if (user != null && user.isMe()) {
							// Clearing user makes getShownUser read
							// ValvobexPreferences.instance.user, which is set to the new login
							// just below.
							user = null;
						}
						// The stored user id is replaced and written only when the server returns
						// a different, non-null id.
						if (loggedIn.userId != null && !loggedIn.userId.equals(ValvobexPreferences.instance.userInfo.userId)) {
							ValvobexPreferences.instance.userInfo.userId = loggedIn.userId;
							ValvobexPreferences.instance.write();
						}
						ValvobexPreferences.instance.user = loggedIn;
						// Calling the activity's onActivityResult directly with request 103 and
						// null data hands the refresh to the activity; the adapter does not redraw
						// itself here.
						activity.onActivityResult(103, Activity.RESULT_OK, null);
					}

					@Override
					public void onError(Exception e) {
						// On failure, the Facebook session stored above is kept; the only
						// responses are hiding the progress bar and showing a toast.
						activity.setProgressBar(false);
						Toast.makeText(activity, "Sign in failed", Toast.LENGTH_SHORT).show();
					}
				}).loginUser(account.id, account.accessToken, account.accessExpires, account.firstName, account.lastName);
			}

			@Override
			public void onCancel() {
				// back to the plain profile
				activity.setLoginNewUser(false);
				// Clearing the flag can make showLogin false, which drops getCount to 1 and
				// removes the sign-in row.
				notifyDataSetChanged();
			}
		});
	}
}
