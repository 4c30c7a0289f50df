/*
 * Wraps the SDK's Facebook object for sign-in and posting. The constructor restores the stored
 * token and expiry, loginToFacebook stores them again after authorisation, and isConnected asks
 * the SDK whether that session is valid. postOnWall runs the Graph request on a background
 * AsyncTask and adds a SOCIAL_NETWORKS_FB history row on success. When asked, it reports "SUC" or
 * "FLD" to the context, which must then be a SocialNetworksActivity.
 */
package com.fenratro.utills;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.Facebook;
import com.fenratro.classes.HistoryTask;
import com.fenratro.views.SocialNetworksActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Facebook sign-in and wall posts. The session token is kept under "access_token" and its expiry
 * under "access_expires", so every instance, in any process, shares the signed-in session.
 */
public class FaceBookConnection {

	static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	Context context;
	Facebook facebook;
	SharedPreferences sharedPreferences;

	public FaceBookConnection(Context context) {
		this.context = context;
		facebook = new Facebook(FACEBOOK_APP_ID);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// When nothing has been stored yet, the defaults are a null token and an expiry of 0.
		facebook.setAccessToken(sharedPreferences.getString("access_token", null));
		facebook.setAccessExpires(sharedPreferences.getLong("access_expires", 0));
	}

	public boolean isConnected() {
		return facebook.isSessionValid();
	}

	/**
	 * On sign-in the session is kept and the share dialog is offered once.
	 */
	public void loginToFacebook() {
		// The session is stored only in onComplete, the token through AppSettings and the expiry
		// directly, under the keys the constructor reads.
		facebook.authorize(context, new String[] { "publish_actions" }, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				AppSettings.setAccessToken(context, facebook.getAccessToken());
				sharedPreferences.edit().putLong("access_expires", facebook.getAccessExpires()).commit();
				AppSettings.set_is_connected_to_fb_first_time(true);
			}
		});
	}

	/**
	 * Posts in the background. Pass an empty image_path for a text-only post. The dialog is shown
	 * and the result reported only when use_dialog is true.
	 */
	public void postOnWall(String text, String image_path, boolean use_dialog) {
		new AsyncPostOnWall(image_path, use_dialog).execute(text);
	}

	private class AsyncPostOnWall extends AsyncTask<String, Void, String> {

		ProgressDialog pDialog;
		String image_path;
		boolean use_dialog;

		AsyncPostOnWall(String image_path, boolean use_dialog) {
			this.image_path = image_path;
			this.use_dialog = use_dialog;
		}

		@Override
		protected void onPreExecute() {
			// pDialog exists only with use_dialog, and onPostExecute touches it only under the
			// same condition.
			if (use_dialog) {
				pDialog = new ProgressDialog(context);
				pDialog.setMessage("Posting to Facebook...");
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				Bundle params = new Bundle();
				params.putString("message", args[0]);
				// Text-only posts go to the feed; with an image, the whole file is read into
				// memory and sent as a photo upload together with the message.
				String graph_path = "me/feed";
				if (!image_path.equals("")) {
					params.putByteArray("picture", readFile(image_path));
					graph_path = "me/photos";
				}
				// The SDK returns the raw response body; a JSON object with an "error" key counts
				// as failure and is not logged, and a non-JSON body throws and also ends as "FLD".
				JSONObject response = new JSONObject(facebook.request(graph_path, params, "POST"));
				if (response.has("error"))
					return "FLD";
				AppSettings.history_db.addTask(new HistoryTask("SOCIAL_NETWORKS_FB",
						String.valueOf(System.currentTimeMillis()), "", args[0], "", "Success", "", ""));
				return "SUC";
			} catch (Exception e) {
				Log.d("Facebook Post Error", e.toString());
				return "FLD";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Without use_dialog, the result is not reported anywhere.
			if (use_dialog) {
				pDialog.dismiss();
				((SocialNetworksActivity) context).getResultFromFBPost(result, context);
			}
		}
	}

	/**
	 * Reads the file in 8 KB chunks until read returns -1; a missing file throws from the stream
	 * constructor, and the caller turns that into "FLD".
	 */
	private static byte[] readFile(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		in.close();
		return out.toByteArray();
	}
}
