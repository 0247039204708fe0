/*
 * Turns each public request method into a JSON POST run on a shared background pool, and the reply
 * into one listener callback. Every request body starts from request(), which adds appId and, once
 * a user is known, userId. call() then builds the url, posts, rejects any reply that has an
 * "error" key and lets a per-call Answer parse the reply. Parsing happens on the worker thread,
 * and only the resulting Delivery is posted to the main Handler, so listener code never runs on
 * the pool. Shared state is read from ValvobexPreferences and ValvobexProperties at the moment
 * each call is made.
 */
package com.valvobex.api;

import android.os.Handler;
import android.os.Looper;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexProperties;
import com.valvobex.utils.ValvobexLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Talks to the Valvobex server: each call POSTs a JSON request to <server url>/<call name> off the
 * UI thread and hands the answer to the listener on the main thread. Any failure (network, HTTP
 * status, bad JSON, an "error" in the answer) goes to onError. The server url is the
 * valvobex.server.url setting of assets/valvobex.properties.
 */
public class ValvobexProtocolWrapper {

	/**
	 * setUserRelation sends BLOCK as "block" and anything else as "report".
	 */
	public enum ValvobexUserRelation {
		VALVOBEX_USER_RELATION_BLOCK,
		VALVOBEX_USER_RELATION_REPORT
	}

	/**
	 * Used when valvobex.server.url is missing or blank.
	 */
	private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8089";
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * Static, so all wrappers share one pool. Threads are created as needed and reused when idle,
	 * so concurrent calls run in parallel and may finish out of order. Daemon threads don't keep
	 * the JVM alive for pending calls.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "valvobex-protocol");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * May be null; it is checked on the main thread just before each delivery, so a null listener
	 * just drops answers and errors after they are logged.
	 */
	private final ValvobexEventListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** @param listener gets the answers; may be null when the caller does not care */
	public ValvobexProtocolWrapper(ValvobexEventListener listener) {
		this.listener = listener;
	}

	/** Reads a successful answer (off the UI thread) into the listener call to make on the main thread */
	private interface Answer {
		/**
		 * Throwing JSONException here sends the call to onError instead of a delivery.
		 */
		Delivery read(JSONObject reply) throws JSONException;
	}

	/**
	 * Holds the parsed values in final locals, so deliver only invokes the listener and cannot
	 * fail on bad data.
	 */
	private interface Delivery {
		void deliver();
	}

	public void getApplicationData() {
		call("getApplicationData", request(), new Answer() {
			public Delivery read(JSONObject reply) throws JSONException {
				// A reply without an applicationData object throws here, so the listener gets
				// onError, not gotApplicationData.
				final ValvobexApplicationData data = parseApplicationData(reply.getJSONObject("applicationData"));
				return new Delivery() { public void deliver() { listener.gotApplicationData(data); } };
			}
		});
	}

	public void createUser() {
		call("createUser", request(), new Answer() {
			public Delivery read(JSONObject reply) throws JSONException {
				final String userId = reply.getString("userId");
				return new Delivery() { public void deliver() { listener.onUserCreated(userId); } };
			}
		});
	}

	public void getUserData() {
		JSONObject request = request();
		// Asks for the current user by copying the request's own userId. With no known user, opt
		// gives null, which put sends as JSON null.
		put(request, "otherUserId", request.opt("userId"));
		call("getUser", request, userAnswer());
	}

	public void getUser(ValvobexUser user) {
		JSONObject request = request();
		put(request, "otherUserId", user.userId);
		call("getUser", request, userAnswer());
	}

	public void loginUser(long facebookId, String accessToken, long accessExpires, String firstName, String lastName) {
		JSONObject request = request();
		put(request, "facebookId", facebookId);
		put(request, "accessToken", accessToken);
		put(request, "accessExpires", accessExpires);
		put(request, "firstName", firstName);
		put(request, "lastName", lastName);
		call("loginUser", request, userAnswer());
	}

	public void sendMessage(ValvobexUser to, String message, int messageType) {
		JSONObject request = request();
		put(request, "to", to.userId);
		put(request, "message", message);
		put(request, "messageType", messageType);
		call("sendMessage", request, doneAnswer());
	}

	public void getChat(ValvobexUser other) {
		JSONObject request = request();
		put(request, "otherUserId", other.userId);
		call("getChat", request, new Answer() {
			public Delivery read(JSONObject reply) throws JSONException {
				final ValvobexChat chat = parseChat(reply.getJSONObject("chat"));
				return new Delivery() { public void deliver() { listener.gotChat(chat); } };
			}
		});
	}

	public void getInbox() {
		call("getInbox", request(), new Answer() {
			public Delivery read(JSONObject reply) throws JSONException {
				JSONArray array = reply.getJSONArray("chats");
				final List<ValvobexChat> chats = new ArrayList<ValvobexChat>();
				for (int i = 0; i < array.length(); i++) {
					chats.add(parseChat(array.getJSONObject(i)));
				}
				return new Delivery() { public void deliver() { listener.gotInbox(chats); } };
			}
		});
	}

	public void sendFeed(String message, String pictureURL, int inReplyToId, String contentType) {
		JSONObject request = request();
		put(request, "message", message);
		put(request, "pictureURL", pictureURL);
		put(request, "inReplyToId", inReplyToId);
		put(request, "contentType", contentType);
		call("sendFeed", request, doneAnswer());
	}

	public void getFeed() {
		call("getFeed", request(), new Answer() {
			public Delivery read(JSONObject reply) throws JSONException {
				final List<ValvobexMessage> statuses = parseMessages(reply.getJSONArray("statuses"));
				return new Delivery() { public void deliver() { listener.gotFeed(statuses); } };
			}
		});
	}

	public void setUserRelation(ValvobexUser user, ValvobexUserRelation relation, boolean value) {
		JSONObject request = request();
		put(request, "otherUserId", user.userId);
		// Only BLOCK maps to "block".
		put(request, "relation", relation == ValvobexUserRelation.VALVOBEX_USER_RELATION_BLOCK ? "block" : "report");
		put(request, "value", value);
		call("setUserRelation", request, doneAnswer());
	}

	public void getUsersNear(double latitude, double longitude) {
		JSONObject request = request();
		put(request, "latitude", latitude);
		put(request, "longitude", longitude);
		call("getUsersNear", request, new Answer() {
			public Delivery read(JSONObject reply) throws JSONException {
				JSONArray array = reply.getJSONArray("users");
				final List<ValvobexUser> users = new ArrayList<ValvobexUser>();
				for (int i = 0; i < array.length(); i++) {
					users.add(parseUser(array.getJSONObject(i)));
				}
				return new Delivery() { public void deliver() { listener.gotUsers(users); } };
			}
		});
	}

	public void getNewMessages(int changeNumber) {
		JSONObject request = request();
		put(request, "changeNumber", changeNumber);
		call("getNewMessages", request, new Answer() {
			public Delivery read(JSONObject reply) throws JSONException {
				final List<ValvobexMessage> messages = parseMessages(reply.getJSONArray("messages"));
				// The reply's change number is handed to the listener for use as the argument of
				// the next getNewMessages call.
				final int changeNumber = reply.getInt("changeNumber");
				return new Delivery() { public void deliver() { listener.gotNewMessages(messages, changeNumber); } };
			}
		});
	}

	private Answer userAnswer() {
		return new Answer() {
			public Delivery read(JSONObject reply) throws JSONException {
				final ValvobexUser user = parseUser(reply.getJSONObject("user"));
				// serverTime is read as milliseconds since the epoch, the unit new Date(long)
				// expects.
				final Date serverTime = new Date(reply.getLong("serverTime"));
				return new Delivery() { public void deliver() { listener.gotUser(user, serverTime); } };
			}
		};
	}

	private Answer doneAnswer() {
		return new Answer() {
			// Any reply that passed the "error" check counts as done; its content is ignored.
			public Delivery read(JSONObject reply) {
				return new Delivery() { public void deliver() { listener.onDone(); } };
			}
		};
	}

	/** A request carrying the app id and the current user's id */
	private static JSONObject request() {
		JSONObject request = new JSONObject();
		put(request, "appId", ValvobexPreferences.appId);
		// Before a user is known the request carries only appId.
		if (ValvobexPreferences.instance.userInfo != null) {
			put(request, "userId", ValvobexPreferences.instance.userInfo.userId);
		}
		return request;
	}

	private static void put(JSONObject object, String name, Object value) {
		try {
			// A null value is stored as JSONObject.NULL, because org.json's put with null removes
			// the key, and the server would then see no field at all.
			object.put(name, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			// org.json throws here, for example, for a NaN or infinite double, such as a latitude
			// passed to getUsersNear. The exception reaches the caller's thread directly and never
			// becomes onError.
			throw new IllegalArgumentException(e);
		}
	}

	static String serverUrl() {
		String url = ValvobexProperties.instance.properties.getProperty("valvobex.server.url");
		if (url == null || url.trim().equals("")) {
			url = DEFAULT_SERVER_URL;
		}
		url = url.trim();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	private void call(final String name, final JSONObject request, final Answer answer) {
		// The url is resolved on the caller's thread when the call is made, so a later property
		// change doesn't affect calls already queued.
		final String url = serverUrl() + "/" + name;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = post(url, request.toString());
					// Only the presence of the key is tested, so an "error" key is fatal whatever
					// its value.
					if (reply.has("error")) {
						throw new IOException(name + ": " + reply.optString("error"));
					}
					// read off the UI thread, so a bad answer also ends in onError
					final Delivery delivery = answer.read(reply);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								delivery.deliver();
							}
						}
					});
				} catch (final Exception e) {
					ValvobexLogger.e(name + " failed", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onError(e);
							}
						}
					});
				}
			}
		});
	}

	private static JSONObject post(String url, String body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// no kept-alive connections: one the server has dropped would fail the next POST
			connection.setRequestProperty("Connection", "close");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// Replies of 400 and up are read from the error stream, which can be null; the text is
			// then "".
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = in == null ? "" : readAll(in);
			// Only 200 is accepted. A 204, for example, throws "HTTP 204 from …" even with a valid
			// body.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url + ": " + text);
			}
			// A 200 body that isn't a JSON object throws JSONException, which call reports through
			// onError.
			return new JSONObject(text);
		} finally {
			// Runs on every path, including the exceptions above, so no connection is left open.
			connection.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at end of stream. With a 4096-byte buffer it never returns 0, so the
		// loop ends only at end of stream.
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// Decoding once, after all bytes are in, keeps a multi-byte UTF-8 character split across
		// two reads intact.
		return bytes.toString("UTF-8");
	}

	private static String string(JSONObject o, String name) {
		// Gives null for a missing key and for JSON null alike. Other values are turned into text,
		// so a number 42 becomes "42".
		return o.isNull(name) ? null : o.optString(name);
	}

	private static Double number(JSONObject o, String name) {
		// Null for a missing key or JSON null; a value that can't be read as a number gives NaN.
		return o.isNull(name) ? null : o.optDouble(name);
	}

	static ValvobexUser parseUser(JSONObject o) throws JSONException {
		ValvobexUser user = new ValvobexUser();
		user.appId = string(o, "appId");
		// The one required field: a user object without userId fails the whole call.
		user.userId = o.getString("userId");
		user.firstName = string(o, "firstName");
		user.lastName = string(o, "lastName");
		user.zipcode = string(o, "zipcode");
		user.state = string(o, "state");
		user.country = string(o, "country");
		user.city = string(o, "city");
		user.gender = string(o, "gender");
		user.email = string(o, "email");
		user.data = string(o, "data");
		// never null: the adapters compare ValvobexUser.getPhotoUrl's answer with ""
		user.photoUrl = o.isNull("photoUrl") ? "" : o.getString("photoUrl");
		// Absent or null gives 0 here, whereas twitterId below gives null.
		user.facebookId = o.isNull("facebookId") ? 0L : o.getLong("facebookId");
		user.twitterId = o.isNull("twitterId") ? null : o.getLong("twitterId");
		// Location is built only when present, and then both coordinates are required.
		if (!o.isNull("location")) {
			JSONObject l = o.getJSONObject("location");
			user.location = new ValvobexLocation();
			user.location.latitude = l.getDouble("latitude");
			user.location.longitude = l.getDouble("longitude");
		}
		// The counts and age read 0 when missing.
		user.numFeeds = o.optInt("numFeeds");
		user.numFollowers = o.optInt("numFollowers");
		user.numFollowing = o.optInt("numFollowing");
		user.age = o.optInt("age");
		user.customString1 = string(o, "customString1");
		user.customString2 = string(o, "customString2");
		user.customString3 = string(o, "customString3");
		user.customFloat1 = number(o, "customFloat1");
		user.customFloat2 = number(o, "customFloat2");
		user.customFloat3 = number(o, "customFloat3");
		user.isBlocked = o.optBoolean("isBlocked");
		user.isReported = o.optBoolean("isReported");
		user.isFavorite = o.optBoolean("isFavorite");
		return user;
	}

	static ValvobexMessage parseMessage(JSONObject o) throws JSONException {
		ValvobexMessage message = new ValvobexMessage();
		message.messageId = o.getInt("messageId");
		message.messageType = o.optInt("messageType");
		message.message = string(o, "message");
		message.contentType = string(o, "contentType");
		message.externalLink = string(o, "externalLink");
		// time is milliseconds since the epoch; a missing or null time leaves the field null.
		message.time = o.isNull("time") ? null : new Date(o.getLong("time"));
		// The sender goes through parseUser, so a sender without userId fails the whole message
		// list.
		message.sender = o.isNull("sender") ? null : parseUser(o.getJSONObject("sender"));
		return message;
	}

	private static List<ValvobexMessage> parseMessages(JSONArray array) throws JSONException {
		List<ValvobexMessage> messages = new ArrayList<ValvobexMessage>();
		for (int i = 0; i < array.length(); i++) {
			messages.add(parseMessage(array.getJSONObject(i)));
		}
		return messages;
	}

	private static ValvobexChat parseChat(JSONObject o) throws JSONException {
		ValvobexChat chat = new ValvobexChat();
		chat.user = parseUser(o.getJSONObject("user"));
		chat.messages = parseMessages(o.getJSONArray("messages"));
		return chat;
	}

	static ValvobexApplicationData parseApplicationData(JSONObject o) throws JSONException {
		ValvobexApplicationData d = new ValvobexApplicationData();
		d.facebookAppId = string(o, "facebookAppId");
		d.appName = string(o, "appName");
		d.rateUrl = string(o, "rateUrl");
		// Missing keys take the defaults written here. An empty object gives, for example,
		// panelColorType 2, autoHidePulley true, autoHidePulleyDuration 7 and disableValvobex
		// false.
		d.panelColorType = o.optInt("panelColorType", 2);
		d.enableInviteSms = o.optBoolean("enableInviteSms", true);
		d.enableInviteEmail = o.optBoolean("enableInviteEmail", true);
		d.enableInviteFacebook = o.optBoolean("enableInviteFacebook", true);
		d.enableInviteTwitter = o.optBoolean("enableInviteTwitter", true);
		d.enableFacebook = o.optBoolean("enableFacebook", true);
		d.enableTwitter = o.optBoolean("enableTwitter", true);
		d.disableValvobex = o.optBoolean("disableValvobex");
		d.autoHidePulley = o.optBoolean("autoHidePulley", true);
		d.autoHidePulleyDuration = o.optDouble("autoHidePulleyDuration", 7);
		d.welcomePopupDelay = o.optDouble("welcomePopupDelay", 3);
		d.welcomePopupDuration = o.optDouble("welcomePopupDuration", 3);
		d.changeNumber = o.optInt("changeNumber");
		d.showPanel = o.optBoolean("showPanel");
		d.showPulley = o.optBoolean("showPulley", true);
		d.displayAge = o.optBoolean("displayAge");
		d.twitterAppAccount = string(o, "twitterAppAccount");
		d.facebookInviteTitle = string(o, "facebookInviteTitle");
		d.facebookInviteTitleLink = string(o, "facebookInviteTitleLink");
		d.facebookInviteCaption = string(o, "facebookInviteCaption");
		d.facebookInviteDescription = string(o, "facebookInviteDescription");
		d.facebookInvitePicture = string(o, "facebookInvitePicture");
		d.twitterInviteLink = string(o, "twitterInviteLink");
		d.twitterInviteDescription = string(o, "twitterInviteDescription");
		d.mailInviteSubject = string(o, "mailInviteSubject");
		d.mailInviteText = string(o, "mailInviteText");
		d.smsText = string(o, "smsText");
		d.theme = string(o, "theme");
		d.displayTestUsers = o.optBoolean("displayTestUsers");
		d.actionOnIncomingMessage = o.optInt("actionOnIncomingMessage");
		d.welcomePopupMode = o.optInt("welcomePopupMode");
		// Receives null when enabledFeatures is missing or JSON null.
		d.setEnabledFeaturesFromString(string(o, "enabledFeatures"));
		return d;
	}
}
