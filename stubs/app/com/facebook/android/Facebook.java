/*
 * Stand-in for Facebook's SDK and its Graph service (a sign-in and social service that can't be
 * had here). Sign-in grants a session token with an expiry. A post made with a valid session is
 * kept here and answered with a new post id; a call without one is refused with an error.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
	}

	static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	/** The service's issued session tokens and their expiry times. */
	private static final Map<String, Long> sessions = new HashMap<String, Long>();
	/** The posts the service holds, oldest first. */
	public static final List<Bundle> posts = new ArrayList<Bundle>();
	private static int last_post_id = 0;

	String app_id;
	String access_token;
	long access_expires;

	public Facebook(String app_id) {
		this.app_id = app_id;
	}

	/**
	 * Signs the user in: a new session token, valid for SESSION_LENGTH, is handed to the listener.
	 */
	public void authorize(Context context, String[] permissions, DialogListener listener) {
		String token = UUID.randomUUID().toString();
		long expires = System.currentTimeMillis() + SESSION_LENGTH;
		synchronized (sessions) {
			sessions.put(token, expires);
		}
		access_token = token;
		access_expires = expires;
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putLong("expires", expires);
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return access_token;
	}

	public long getAccessExpires() {
		return access_expires;
	}

	public void setAccessToken(String access_token) {
		this.access_token = access_token;
	}

	public void setAccessExpires(long access_expires) {
		this.access_expires = access_expires;
	}

	public boolean isSessionValid() {
		return access_token != null && System.currentTimeMillis() < access_expires;
	}

	/**
	 * A Graph call: a POST to "me/feed" or "me/photos" keeps the post and answers {"id": ...}; a
	 * call without a valid session answers an error.
	 */
	public String request(String graph_path, Bundle params, String http_method) {
		Long expires;
		synchronized (sessions) {
			expires = sessions.get(access_token);
		}
		if (expires == null || expires < System.currentTimeMillis())
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid OAuth access token.\"}}";
		if (!http_method.equals("POST") || !(graph_path.equals("me/feed") || graph_path.equals("me/photos")))
			return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request.\"}}";
		synchronized (posts) {
			Bundle post = new Bundle(params);
			String id = String.valueOf(++last_post_id);
			post.putString("id", id);
			post.putString("path", graph_path);
			posts.add(post);
			return "{\"id\":\"" + id + "\"}";
		}
	}
}
