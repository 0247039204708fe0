/*
 * Keeps the signed-up user's profile fields and the Facebook token in one private
 * SharedPreferences file: one string key per field, plus a long for the token expiry. Every typed
 * getter and setter goes through the private get/set pair. A field's getter and setter therefore
 * have to name the same key string. Every instance opens the same file, so a value written through
 * one instance, as Page2_usercreation does, is read back through any other, as ShareOnFacebook
 * does.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored user profile and Facebook session, kept in SharedPreferences. String values
 * read back as "" when never stored.
 */
public class AppPreferences {
	/**
	 * Changing this name opens a different, empty file, and every stored value then reads back as
	 * its default.
	 */
	private static final String PREFS_NAME = "WeekendclubbingPrefs";
	private final SharedPreferences prefs;

	public AppPreferences(Context context) {
		// Within one process getSharedPreferences hands back the same shared object for the same
		// name, so separately built instances see each other's writes.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return prefs.getString(key, "");
	}

	private void set(String key, String value) {
		// apply updates the in-memory copy at once and writes to disk in the background, so a get
		// straight after a set already sees the new value, and a failed disk write is not reported
		// to the caller.
		prefs.edit().putString(key, value).apply();
	}

	/**
	 * The key string in a getter must match the one in its setter exactly; a mismatch makes the
	 * getter read "" for ever.
	 */
	public String getUser_id() {
		return get("user_id");
	}

	public void setUser_id(String value) {
		set("user_id", value);
	}

	public String getUser_firstname() {
		return get("user_firstname");
	}

	public void setUser_firstname(String value) {
		set("user_firstname", value);
	}

	public String getUser_lastname() {
		return get("user_lastname");
	}

	public void setUser_lastname(String value) {
		set("user_lastname", value);
	}

	public String getUser_mobilenr() {
		return get("user_mobilenr");
	}

	public void setUser_mobilenr(String value) {
		set("user_mobilenr", value);
	}

	public String getUser_email() {
		return get("user_email");
	}

	public void setUser_email(String value) {
		set("user_email", value);
	}

	public String getUser_dob() {
		return get("user_dob");
	}

	public void setUser_dob(String value) {
		set("user_dob", value);
	}

	public String getUser_gender() {
		return get("user_gender");
	}

	public void setUser_gender(String value) {
		set("user_gender", value);
	}

	public String getUser_university() {
		return get("user_university");
	}

	public void setUser_university(String value) {
		set("user_university", value);
	}

	public String getUser_statusmsg() {
		return get("user_statusmsg");
	}

	public void setUser_statusmsg(String value) {
		set("user_statusmsg", value);
	}

	public String getUser_visible() {
		return get("user_visible");
	}

	public void setUser_visible(String value) {
		set("user_visible", value);
	}

	public String getUser_allow_chat() {
		return get("user_allow_chat");
	}

	public void setUser_allow_chat(String value) {
		set("user_allow_chat", value);
	}

	public void setUser_facebookid(String value) {
		set("user_facebookid", value);
	}

	public String getUser_fbusername() {
		return get("user_fbusername");
	}

	public void setUser_fbusername(String value) {
		set("user_fbusername", value);
	}

	public String getUser_fbname() {
		return get("user_fbname");
	}

	public void setUser_fbname(String value) {
		set("user_fbname", value);
	}

	public void setUser_fblocale(String value) {
		set("user_fblocale", value);
	}

	public void setUser_fblink(String value) {
		set("user_fblink", value);
	}

	public void setUser_fb_location(String value) {
		set("user_fb_location", value);
	}

	public void setUser_country(String value) {
		set("user_country", value);
	}

	public String getUser_status() {
		return get("user_status");
	}

	public void setUser_status(String value) {
		set("user_status", value);
	}

	public String getUser_image() {
		return get("user_image");
	}

	public void setUser_image(String value) {
		set("user_image", value);
	}

	public void setUser_profile_pic(String value) {
		set("user_profile_pic", value);
	}

	public void setUser_profile_created_at(String value) {
		set("user_profile_created_at", value);
	}

	public void setUser_actual_mobile_nr(String value) {
		set("user_actual_mobile_nr", value);
	}

	public String getAccess_token() {
		return get("access_token");
	}

	public void setAccess_token(String value) {
		set("access_token", value);
	}

	public long getAccess_expires() {
		// Reads 0 when no expiry was ever stored, so a token without a stored expiry comes back
		// paired with 0.
		return prefs.getLong("access_expires", 0L);
	}

	public void setAccess_expires(long value) {
		// Written with apply like the strings, so the new expiry is visible to reads at once.
		prefs.edit().putLong("access_expires", value).apply();
	}
}
