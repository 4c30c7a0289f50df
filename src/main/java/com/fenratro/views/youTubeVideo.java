package com.fenratro.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The getting-started video: it is opened for viewing and this screen closes.
 */
public class youTubeVideo extends Activity {

	static final String GETTING_STARTED_VIDEO = "http://video.example/getting_started";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GETTING_STARTED_VIDEO)));
		finish();
	}
}
