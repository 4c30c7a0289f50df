/*
 * Robolectric tests of the social-networks tab for Facebook and Twitter. Each test gets a cleared
 * static Facebook.posts list and a new TwitterApiServer, whose statuses list records every tweet.
 * The post and schedule helpers drive the screen's spinner, text field and confirm button. Network
 * index 0 gives SOCIAL_NETWORKS_FB tasks and index 1 gives SOCIAL_NETWORKS_TW. Sends run off the
 * main thread, so the tests poll with waitFor before they assert on toasts, history or recorded
 * posts.
 */
package com.fenratro.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.fenratro.R;
import com.fenratro.classes.Task;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.FaceBookConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import twitterserver.TwitterApiServer;

/** Facebook through its stand-in, Twitter through the stand-in API server. */
@Config(shadows = { AppTestBase.RealActivityGroup.class, AppTestBase.RealTabActivity.class, AppTestBase.RealTabHost.class,
		AppTestBase.RealTabSpec.class, AppTestBase.NoSandboxActivities.class })
public class SocialTest extends AppTestBase {

	TwitterApiServer twitter;

	@Before
	public void servers() throws Exception {
		// Facebook.posts is read statically, so it outlives a test. Clearing it here makes each
		// test's post counts start from zero.
		Facebook.posts.clear();
		// A new server for each test, stopped in stopServer, gives every test an empty statuses
		// list.
		twitter = new TwitterApiServer();
		twitter.pointTwitter4jAtIt();
	}

	@After
	public void stopServer() {
		twitter.stop();
	}

	private SocialNetworksActivity social() {
		return Robolectric.buildActivity(SocialNetworksActivity.class).setup().get();
	}

	// Chooses the network by spinner position (0 Facebook, 1 Twitter), fills the text and presses
	// confirm. Without the schedule radio checked, this sends at once.
	private static void post(SocialNetworksActivity social, int network, String text) {
		((Spinner) social.findViewById(R.id.spinner_choose_network)).setSelection(network);
		((TextView) social.findViewById(R.id.post_text)).setText(text);
		social.findViewById(R.id.button_confirm).performClick();
	}

	private static void schedule(SocialNetworksActivity social, int network, int repeat, String text) {
		// Checks the schedule radio and sets the repeat spinner first, so the confirm inside post
		// creates a task instead of sending.
		TasksTest.schedule(social, repeat);
		post(social, network, text);
	}

	@Test
	public void facebookConnectsPostsNowWithAPictureAndOffersTheShareDialogOnce() throws Exception {
		buyFacebook();
		SocialNetworksActivity social = social();
		// Once Facebook is bought, the first opening of the screen asks to connect. Confirming is
		// expected to store an access token other than the "undefined" default read below.
		Dialog connect = dialog();
		assertEquals("Facebook connection", shadowOf(connect).getTitle());
		click(connect, R.id.confirm_BT);
		assertTrue(new FaceBookConnection(app).isConnected());
		assertFalse(prefs.getString("access_token", "undefined").equals("undefined"));

		String picture = pickImage(social, R.id.attachment_BT);
		// The second pick replaces the first. The bytes asserted later still match the file from
		// the first pick, so both picks resolve to the same image.
		pickImageAt(social, R.id.attachment_BT, "content://media/external/images/media/2");
		post(social, 0, "Hello friends");
		// The post finishes in the background, so the test polls until the success toast appears.
		waitFor(() -> "Your message have been posted successfully".equals(toastText()));
		Bundle kept = Facebook.posts.get(0);
		assertEquals("me/photos", kept.getString("path"));
		assertEquals("Hello friends", kept.getString("message"));
		// A post with a picture goes to me/photos and carries the image bytes unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get(picture)), kept.getByteArray("picture"));
		assertEquals("SOCIAL_NETWORKS_FB", history().get(0).getAction());

		// The second opening offers the share dialog, and confirming starts the Facebook sharer
		// URL. The third opening shows the Twitter connection dialog instead, so the share offer
		// appears only once.
		social();
		assertEquals("Share me on Facebook", shadowOf(dialog()).getTitle());
		click(dialog(), R.id.confirm_BT);
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/sharer/"));
		social();
		assertEquals("Twitter connection", shadowOf(dialog()).getTitle());
	}

	@Test
	public void dailyFacebookPostIsScheduledPublishedAtEachFiringAndShownInHistory() throws Exception {
		buyFacebook();
		SocialNetworksActivity social = social();
		click(dialog(), R.id.confirm_BT);
		schedule(social, 0, 2, "Good morning");
		assertEquals("Task created successfully", toastText());
		Task task = tasksdb.getTask(1);
		assertEquals("SOCIAL_NETWORKS_FB", task.getAction());

		// Repeat index 2 is Daily. Two firings of task 1 give two posts with no picture, so they
		// go to me/feed. They also push the task's time forward by 2 × 86400000 ms, which is two
		// days, one day per firing.
		fire(1);
		fire(1);
		waitFor(() -> history().size() == 2);
		assertEquals(2, Facebook.posts.size());
		assertEquals("Good morning", Facebook.posts.get(1).getString("message"));
		assertEquals("me/feed", Facebook.posts.get(0).getString("path"));
		assertEquals("Post published Successfully", notificationTitle(1));
		assertEquals(Long.parseLong(task.getTime()) + 2 * 86400000L, Long.parseLong(tasksdb.getTask(1).getTime()));
		// Task 2 is a one-off. It is expected to post once (the third post) and then be removed
		// from the database instead of rescheduled.
		tasksdb.addTask(new Task("u2", 2, "SOCIAL_NETWORKS_FB", "1000", "day", "", "Once", "", "Pending", "No", ""));
		fire(2);
		waitFor(() -> Facebook.posts.size() == 3);
		assertNull(tasksdb.getTask(2));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Mode 1 of the home list is expected to show the Facebook entry, labelled with the
		// network name.
		select((Spinner) home.findViewById(R.id.mode_spinner), 1);
		ListView list = home.findViewById(R.id.tasksListView);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.taskNameTextView).startsWith("Facebook, "));
	}

	@Test
	public void twitterSignsInThroughTheBrowserTweetsNowAndOnSchedule() throws Exception {
		// Stores the same "undefined" token value that the Facebook test treats as not connected.
		prefs.edit().putString("access_token", "undefined").commit();
		SocialNetworksActivity social = social();
		post(social, 1, "First tweet");
		assertEquals("First lets get you connected to Twitter", toastText());
		Intent browser = null;
		// The browser intent is started only after the background sign-in request returns. The
		// loop therefore runs pending work and checks again, for up to 15000 ms, before asserting
		// on it.
		for (long end = System.currentTimeMillis() + 15000; browser == null && System.currentTimeMillis() < end;) {
			idle();
			browser = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		assertTrue(callback.toString().startsWith("oauth://com.fenratro.views.TasksTabLayoutActivity"));

		TasksTabLayoutActivity tabs = Robolectric.buildActivity(TasksTabLayoutActivity.class,
				new Intent(Intent.ACTION_VIEW, callback)).setup().get();
		// The callback is expected to land on tab index 3, the fourth tab, and to finish
		// connecting to Twitter in the background.
		assertEquals(3, tabs.getTabHost().getCurrentTab());
		waitFor(() -> AppSettings.is_connected_to_twitter);
		assertTrue(prefs.getBoolean("is_connected_to_twitter", false));

		social = social();
		assertEquals("Tweet Me", shadowOf(dialog()).getTitle());
		// Once connected, the screen preselects Twitter (index 1) and shows the Tweet Me dialog.
		assertEquals(1, ((Spinner) social.findViewById(R.id.spinner_choose_network)).getSelectedItemPosition());
		pickImage(social, R.id.attachment_BT);
		post(social, 1, "Tweet with a picture");
		waitFor(() -> "Tweet sent successfully".equals(toastText()));
		assertEquals("Tweet with a picture", twitter.statuses.get(0).text);
		assertTrue(twitter.statuses.get(0).with_media);
		assertEquals("SOCIAL_NETWORKS_TW", history().get(0).getAction());

		social = social();
		schedule(social, 1, 1, "Scheduled tweet");
		long time = Long.parseLong(tasksdb.getTask(1).getTime());
		assertEquals("SOCIAL_NETWORKS_TW", tasksdb.getTask(1).getAction());
		// Repeat index 1 is Hourly. The statuses now hold the picture tweet plus two scheduled
		// ones: index 1 is a scheduled tweet without media, and index 2 is the second one. The
		// stored time grows by 2 × 3600000 ms, which is one hour per firing.
		fire(1);
		fire(1);
		waitFor(() -> twitter.statuses.size() == 3);
		assertEquals("Scheduled tweet", twitter.statuses.get(2).text);
		assertFalse(twitter.statuses.get(1).with_media);
		assertEquals("Tweet Success", notificationTitle(1));
		assertEquals(time + 2 * 3600000L, Long.parseLong(tasksdb.getTask(1).getTime()));
		tasksdb.addTask(new Task("u2", 2, "SOCIAL_NETWORKS_TW", "1000", "day", "", "Once", "", "Pending", "No", ""));
		fire(2);
		waitFor(() -> twitter.statuses.size() == 4);
		assertNull(tasksdb.getTask(2));
	}

	@Test
	public void facebookUnpaidAsksForThePremiumProductAndPostsNothing() {
		SocialNetworksActivity social = social();
		click(dialog(), R.id.confirm_BT);
		post(social, 0, "Hello friends");
		// Without the Facebook purchase, an immediate post is refused with the Premium Feature
		// dialog.
		assertEquals("Premium Feature", shadowOf(dialog()).getTitle());
		schedule(social, 0, 0, "Good morning");
		idle();
		// The scheduled attempt is refused as well. Nothing is posted and no task is stored.
		assertEquals(0, Facebook.posts.size());
		assertEquals(0, tasksdb.getTasksCount());
		click(dialog(), R.id.get_premium);
		assertEquals("common.services.billing.InAppBillingActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
