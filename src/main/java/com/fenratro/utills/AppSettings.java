/*
 * Keeps process-wide settings: each value lives in a static field and is mirrored in the default
 * SharedPreferences, so setters write both while readers use the field. The constructor must run
 * before any setter, since setters commit through the static sharedPreferences it assigns, and
 * before anything uses history_db. Each setter commits synchronously, so the value is stored by
 * the time it returns. A fresh instance reads back values stored earlier, such as the user name
 * and entry count.
 */
package com.fenratro.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.fenratro.R;
import com.fenratro.db_handling.History_db;

import java.util.Random;

/**
 * The app's settings, held in static fields and kept in the default SharedPreferences. Creating an
 * instance loads every kept value, opens the history database and readies the jokes and tips.
 */
public class AppSettings {

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// Product ids, joined by their callers from two parts.
	public static final String NO_ADDS_ID_1 = "YOUR_NO_ADS_";
	public static final String NO_ADDS_ID_2 = "PRODUCT_ID";
	public static final String can_use_facebook_id_1 = "YOUR_FACEBOOK_";
	public static final String can_use_facebook_id_2 = "PRODUCT_ID";

	/**
	 * Null until an AppSettings has been constructed; the mail and Facebook loggers write their
	 * rows through it.
	 */
	public static History_db history_db;
	/**
	 * Set only by the constructor; keep and increment_app_entries dereference it, so they throw if
	 * called first.
	 */
	static SharedPreferences sharedPreferences;
	/**
	 * A drawable id, not a name; the constructor replaces this default from the saved
	 * "assistant_image" key, whose own default is "image1".
	 */
	static int assistant_icon = R.drawable.office_girl;
	/**
	 * Counts app starts through increment_app_entries, and is read back from "app_entries" on
	 * construction.
	 */
	static int app_entries = 0;

	public static String user_name = "undefined";
	public static boolean show_adds = true;
	public static boolean can_use_facebook = false;
	public static boolean is_joke_shown = false;
	public static boolean is_tip_shown = false;
	static boolean is_rate_me_prompted = false;
	static boolean is_contact_us_prompted = false;
	public static boolean is_mail_valid = false;
	public static boolean is_first_time_in_in_app_billing = true;

	/** The tab TasksTabLayoutActivity opens next; -99 means none. */
	public static int now_tab = -99;
	public static boolean is_set_spinner_on_twitter = false;

	public static boolean is_connected_to_twitter = false;
	public static String twitter_token = "";
	public static String twitter_secret_token = "";
	public static String twitter_user_token = "";
	public static String twitter_user_secret_token = "";
	public static boolean is_connected_to_tw_first_time = false;
	public static boolean is_connected_to_fb_first_time = false;

	/**
	 * Shared by every getRandom call.
	 */
	private static final Random random = new Random();

	/**
	 * Each construction reloads every kept field from storage, replacing any in-memory value that
	 * was not kept, and opens a new History_db.
	 */
	public AppSettings(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		history_db = new History_db(context);
		// Created for its side effect; the object itself is not kept.
		new JokesAndTips();

		assistant_icon = SystemUtills.getAssistantIcon(sharedPreferences.getString("assistant_image", "image1"));
		// From here on, each default equals the field's initialiser, so empty preferences leave
		// these fields as they are declared.
		app_entries = sharedPreferences.getInt("app_entries", 0);
		user_name = sharedPreferences.getString("user_name", "undefined");
		show_adds = sharedPreferences.getBoolean("show_adds", true);
		can_use_facebook = sharedPreferences.getBoolean("can_use_facebook", false);
		is_joke_shown = sharedPreferences.getBoolean("is_joke_shown", false);
		is_tip_shown = sharedPreferences.getBoolean("is_tip_shown", false);
		is_rate_me_prompted = sharedPreferences.getBoolean("is_rate_me_prompted", false);
		is_contact_us_prompted = sharedPreferences.getBoolean("is_contact_us_prompted", false);
		is_mail_valid = sharedPreferences.getBoolean("is_mail_valid", false);
		is_first_time_in_in_app_billing = sharedPreferences.getBoolean("is_first_time_in_in_app_billing", true);
		is_connected_to_twitter = sharedPreferences.getBoolean("is_connected_to_twitter", false);
		twitter_token = sharedPreferences.getString("twitter_token", "");
		twitter_secret_token = sharedPreferences.getString("twitter_secret_token", "");
		twitter_user_token = sharedPreferences.getString("twitter_user_token", "");
		twitter_user_secret_token = sharedPreferences.getString("twitter_user_secret_token", "");
		is_connected_to_tw_first_time = sharedPreferences.getBoolean("is_connected_to_tw_first_time", false);
		is_connected_to_fb_first_time = sharedPreferences.getBoolean("is_connected_to_fb_first_time", false);
	}

	/**
	 * Uses commit, which writes synchronously, so the value is on disk before the setter returns.
	 */
	private static void keep(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	private static void keep(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static int getAssistantIcon() {
		return assistant_icon;
	}

	/**
	 * The caller has already saved the choice under "assistant_image".
	 */
	public static void setAssistantIcon(String image) {
		assistant_icon = SystemUtills.getAssistantIcon(image);
	}

	/**
	 * The assistant's picture scaled down to fit a dialog's icon.
	 */
	public static BitmapDrawable getAssistantAlertImage(Context context, String image) {
		// Decodes at full size first, then scales to 48 by 48 pixels with filtering; the aspect
		// ratio is not kept, so a non-square picture is stretched.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), SystemUtills.getAssistantIcon(image));
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, 48, 48, true));
	}

	/**
	 * Uses its own editor instead of keep because the value is an int; the field and the stored
	 * count match after each call.
	 */
	public static void increment_app_entries() {
		app_entries++;
		sharedPreferences.edit().putInt("app_entries", app_entries).commit();
	}

	public static int get_app_enries_counter() {
		return app_entries;
	}

	/**
	 * A whole number from min up to, but not including, max.
	 */
	public static int getRandom(int min, int max) {
		// nextInt needs a positive bound, so max must be greater than min: getRandom(3, 3) throws,
		// and getRandom(2, 5) yields 2, 3 or 4.
		return min + random.nextInt(max - min);
	}

	/**
	 * The assistant's status line under the greeting.
	 */
	public static String getAssistantGretting(String screen) {
		// Only the exact name "home_activity" gets the plan line; any other name gets the
		// question, and a null screen throws.
		if (screen.equals("home_activity"))
			return "Here is what I have planned for you";
		return "What would you like me to do?";
	}

	/**
	 * Every setter below follows one pattern: update the static field, then keep it under a key
	 * with the same name as the field, which is the key the constructor reads back.
	 */
	public static void setUserName(String name) {
		user_name = name;
		keep("user_name", name);
	}

	public static void setIsShowAdds(boolean value) {
		show_adds = value;
		keep("show_adds", value);
	}

	public static void setCanUseFacebook(boolean value) {
		can_use_facebook = value;
		keep("can_use_facebook", value);
	}

	public static void setIsJokeTold(boolean value) {
		is_joke_shown = value;
		keep("is_joke_shown", value);
	}

	public static void setIsTipTold(boolean value) {
		is_tip_shown = value;
		keep("is_tip_shown", value);
	}

	public static boolean getIsRateMePrompted() {
		return is_rate_me_prompted;
	}

	public static void setIsRateMePrompted(boolean value) {
		is_rate_me_prompted = value;
		keep("is_rate_me_prompted", value);
	}

	public static boolean getIsContactUsPrompted() {
		return is_contact_us_prompted;
	}

	public static void setIsContactUsPrompted(boolean value) {
		is_contact_us_prompted = value;
		keep("is_contact_us_prompted", value);
	}

	public static void setIsMailVaid(boolean value) {
		is_mail_valid = value;
		keep("is_mail_valid", value);
	}

	public static void setIsFirstInInAppBilling(boolean value) {
		is_first_time_in_in_app_billing = value;
		keep("is_first_time_in_in_app_billing", value);
	}

	public static void setIsConnectedToTwitter(boolean value) {
		is_connected_to_twitter = value;
		keep("is_connected_to_twitter", value);
	}

	public static void settwitterToken(String token) {
		twitter_token = token;
		keep("twitter_token", token);
	}

	public static void settwitterSecretToken(String token) {
		twitter_secret_token = token;
		keep("twitter_secret_token", token);
	}

	public static void set_twitter_user_token(String token) {
		twitter_user_token = token;
		keep("twitter_user_token", token);
	}

	public static void set_twitter_user_secret_token(String token) {
		twitter_user_secret_token = token;
		keep("twitter_user_secret_token", token);
	}

	public static void set_is_connected_to_tw_first_time(boolean value) {
		is_connected_to_tw_first_time = value;
		keep("is_connected_to_tw_first_time", value);
	}

	public static void set_is_connected_to_fb_first_time(boolean value) {
		is_connected_to_fb_first_time = value;
		keep("is_connected_to_fb_first_time", value);
	}

	/**
	 * Keeps the session token under "access_token".
	 */
	public static void setAccessToken(Context context, String token) {
		// Unlike the setters, this gets the preferences from the given context, so it works even
		// before an AppSettings exists; it writes the key that FaceBookConnection reads when it is
		// constructed.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("access_token", token).commit();
	}
}
