/*
 * Tests for the welcome screen, Home and the screens Home leads to. home() builds a fully set-up
 * HomeActivity. knownUser stores a name and an entry count and rebuilds AppSettings, and the count
 * decides which start-up dialog Home shows: the tests see the guide with no stored user, a joke at
 * one entry, a tip at the next, and a rate prompt at nine. drawableOf and started read back which
 * drawable a view shows and which screen or address was opened. The tests check task listing and
 * filtering, the empty state, the name dialog, the menu, the exit notice, and how a picked
 * assistant image reaches toasts, dialogs and notifications.
 */
package com.fenratro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.ExitNotifier;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** First start, Home, its dialogs and menu, and picking an assistant. */
public class HomeTest extends AppTestBase {

	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private void knownUser(int entries) {
		prefs.edit().putString("user_name", "Dana").putInt("app_entries", entries).commit();
		// AppSettings is rebuilt so the values just written to preferences are loaded before Home
		// is built.
		new AppSettings(app);
	}

	private static int drawableOf(ImageView view) {
		// The resource id the drawable was created from, which tells which assistant or status
		// image is shown.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String started(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Intents that open a web address have no component, so the data string is returned for
		// those.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	@Test
	public void firstStartSavesTheChosenAssistantAndLaterStartsGoHome() {
		// The default assistant text is the first one. Tapping imageView3 switches to another
		// assistant, and start stores "image3" and its icon, then goes Home.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("Welcome!", text(welcome, R.id.task_name_tabs_title));
		assertTrue(text(welcome, R.id.assistant_text_TV).startsWith("Kelly"));
		welcome.findViewById(R.id.imageView3).performClick();
		assertTrue(text(welcome, R.id.assistant_text_TV).startsWith("Jane"));
		welcome.findViewById(R.id.startButton).performClick();
		assertEquals("image3", prefs.getString("assistant_image", null));
		assertEquals(R.drawable.office_girl_2, AppSettings.getAssistantIcon());
		assertEquals(HomeActivity.class.getName(), started(welcome));
		assertTrue(welcome.isFinishing());

		// Once an assistant is stored, the welcome screen goes straight to Home and finishes.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), started(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void homeListsActiveTasksByTimeAndShowsGreetingAndBusyIcon() {
		knownUser(4);
		prefs.edit().putString("IsBusy", "YES").commit();
		long now = System.currentTimeMillis();
		// Times are 3 h, 1 h and 30 min ahead. The ReleaseFromBusy task is left out of the list,
		// and the other two sort by time, so task 2 (+1 h) comes before task 1 (+3 h).
		addTask(1, "SMS", now + 3 * 3600000L, "No");
		addTask(2, "EMAIL", now + 3600000L, "No");
		addTask(3, "ReleaseFromBusy", now + 1800000L, "repeat");
		HomeActivity home = home();
		ListView list = home.findViewById(R.id.tasksListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, ((Task) list.getAdapter().getItem(0)).getRequestCode());
		assertEquals(1, ((Task) list.getAdapter().getItem(1)).getRequestCode());
		assertEquals("Hello Dana,", text(home, R.id.greetingTextView));
		// IsBusy "YES" alone is enough for Home to show the unavailable icon.
		assertEquals(R.drawable.phone_unavailable, drawableOf(home.findViewById(R.id.title_button_phone_status)));
	}

	@Test
	public void emptyHomeShowsWelcomeTextsAndBlinkingNewTaskButton() {
		knownUser(4);
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = screen.get();
		// With no tasks, the list is hidden and the switcher of welcome texts shows instead.
		assertEquals(View.GONE, home.findViewById(R.id.tasksListView).getVisibility());
		TextSwitcher welcome_texts = home.findViewById(R.id.No_tasks_text_view);
		assertEquals(View.VISIBLE, welcome_texts.getVisibility());
		assertTrue(((TextView) welcome_texts.getCurrentView()).getText().toString().startsWith("Welcome to MyAssistant!"));
		// Ten seconds of main-looper time move the switcher to its next text. The new-task button
		// has an animation running.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(((TextView) welcome_texts.getCurrentView()).getText().toString().startsWith("Use the button"));
		assertNotNull(home.findViewById(R.id.button_new_task).getAnimation());
		assertEquals(R.drawable.phone_available, drawableOf(home.findViewById(R.id.title_button_phone_status)));
		home.findViewById(R.id.button_new_task).performClick();
		assertEquals(TasksTabLayoutActivity.class.getName(), started(home));
		// After the activity is destroyed, five more seconds leave the text unchanged, so the
		// rotation stops with the screen.
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(((TextView) welcome_texts.getCurrentView()).getText().toString().startsWith("Use the button"));
	}

	private static int count(HomeActivity home) {
		ListView list = home.findViewById(R.id.tasksListView);
		return list.getAdapter().getCount();
	}

	@Test
	public void homeFiltersByTimeRangeAndTypeAndShowsHistory() {
		knownUser(4);
		// Task 1 is due in one second, tasks 2 and 4 tomorrow, and task 3 the day after. The two
		// history rows are only listed once the mode spinner switches to history.
		long tomorrow = TimeUtills.getTimeAtDayStart(1);
		addTask(1, "SMS", System.currentTimeMillis() + 1000, "No");
		addTask(2, "EMAIL", tomorrow + 3600000L, "No");
		addTask(3, "REMINDER", TimeUtills.getTimeAtDayStart(2) + 3600000L, "No");
		addTask(4, "SOCIAL_NETWORKS_FB", tomorrow + 7200000L, "No");
		AppSettings.history_db.addTask(new HistoryTask("SMS", "1000", "555", "sent", "", "Success", "", ""));
		AppSettings.history_db.addTask(new HistoryTask("EMAIL", "2000", "a@b.example", "mailed", "hi", "Success", "", ""));
		HomeActivity home = home();
		Spinner time = home.findViewById(R.id.timeRangeSpinner);
		Spinner type = home.findViewById(R.id.taskFilterSpinner);
		Spinner mode = home.findViewById(R.id.mode_spinner);
		assertEquals(4, count(home));
		// Time position 1 keeps only task 1, and position 2 keeps tomorrow's tasks 2 and 4.
		select(time, 1);
		assertEquals(1, count(home));
		select(time, 2);
		assertEquals(2, count(home));
		// Type position 4 narrows tomorrow's two tasks to the Facebook task, number 4. Time
		// position 3 then leaves nothing.
		select(type, 4);
		assertEquals(1, count(home));
		assertEquals(4, ((Task) ((ListView) home.findViewById(R.id.tasksListView)).getItemAtPosition(0)).getRequestCode());
		select(time, 3);
		assertEquals(0, count(home));
		// With no time filter, type position 3 matches exactly one of the four tasks.
		select(time, 0);
		select(type, 3);
		assertEquals(1, count(home));

		select(type, 0);
		// Mode position 1 lists both history rows and disables the time spinner. Type position 2
		// brings the EMAIL row first, and mode 0 enables the time spinner again.
		select(mode, 1);
		assertEquals(2, count(home));
		assertFalse(time.isEnabled());
		select(type, 2);
		assertEquals("EMAIL", ((HistoryTask) ((ListView) home.findViewById(R.id.tasksListView)).getItemAtPosition(0)).getAction());
		select(mode, 0);
		assertTrue(time.isEnabled());
	}

	@Test
	public void userNameDialogRefusesAnEmptyNameAndSavesAName() {
		// Without a stored name, Home opens the name dialog. An empty name gets a toast and leaves
		// the dialog showing.
		HomeActivity home = home();
		Dialog dialog = dialog();
		assertNotNull(dialog.findViewById(R.id.user_name_ET));
		click(dialog, R.id.confirm_BT);
		assertEquals("You do have a name dont you?", toastText());
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.user_name_ET)).setText("Dana");
		// A name is saved to preferences and to AppSettings, and the greeting uses it at once.
		click(dialog, R.id.confirm_BT);
		assertFalse(dialog.isShowing());
		assertEquals("Dana", prefs.getString("user_name", null));
		assertEquals("Dana", AppSettings.user_name);
		assertEquals("Hello Dana,", text(home, R.id.greetingTextView));

		// The menu item opens a new name dialog rather than showing the old one again.
		shadowOf(home).clickMenuItem(R.id.set_user_name);
		assertNotNull(dialog().findViewById(R.id.user_name_ET));
		assertNotEquals(dialog, dialog());
	}

	@Test
	public void firstEntryOffersTheGettingStartedVideo() {
		home();
		// On a first entry the guide is the first dialog shown. Its confirm button starts
		// youTubeVideo through the application.
		Dialog guide = ShadowDialog.getShownDialogs().get(0);
		assertEquals("First Time Guide", shadowOf(guide).getTitle());
		((android.widget.Button) guide.findViewById(R.id.confirm_BT)).performClick();
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(youTubeVideo.class.getName(), video.getComponent().getClassName());
		youTubeVideo screen = Robolectric.buildActivity(youTubeVideo.class, video).setup().get();
		// The video screen hands the address on in a VIEW intent and finishes itself.
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://video.example/"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void jokeThenTipFromTheSecondEntryAndAnotherOneGivesNewText() {
		// At one entry Home shows a joke.
		knownUser(1);
		home();
		Dialog joke = dialog();
		assertEquals("Here is a Joke for you!", shadowOf(joke).getTitle());
		assertTrue(AppSettings.is_joke_shown);
		View screen = joke.getWindow().getDecorView();
		String first = text(screen, R.id.joke_or_tip_text);
		// Up to 20 presses of another-one are made until the text changes, since a new pick can
		// repeat the current one.
		for (int i = 0; i < 20 && first.equals(text(screen, R.id.joke_or_tip_text)); i++)
			click(joke, R.id.another_one_BT);
		assertNotEquals(first, text(screen, R.id.joke_or_tip_text));
		click(joke, R.id.thanks_BT);
		assertFalse(joke.isShowing());

		// The next Home shows a tip. Each Home built adds one entry, so starting at 1, three
		// builds give 4.
		home();
		assertEquals("Here is a life Tip", shadowOf(dialog()).getTitle());
		home();
		assertEquals(4, AppSettings.get_app_enries_counter());
	}

	@Test
	public void rateDialogAfterTheNinthEntry() {
		// At nine entries, with the joke and tip already told, Home shows the rate prompt. Even
		// its negative button records the prompt, both in AppSettings and in preferences.
		knownUser(9);
		AppSettings.setIsJokeTold(true);
		AppSettings.setIsTipTold(true);
		home();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate My Android Assistant", shadowOf(rate).getTitle());
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(AppSettings.getIsRateMePrompted());
		assertTrue(prefs.getBoolean("is_rate_me_prompted", false));
	}

	@Test
	public void menuOpensEachOfItsScreensAndDialogs() throws Exception {
		knownUser(3);
		AppSettings.setIsJokeTold(true);
		AppSettings.setIsTipTold(true);
		HomeActivity home = home();
		// Each menu item either shows a dialog, checked through its text or title, or starts a
		// screen or web address, checked through started().
		shadowOf(home).clickMenuItem(R.id.Contact_us);
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.use_me_TV).contains("contact@helpdesk.example"));
		shadowOf(home).clickMenuItem(R.id.Email_settings);
		assertEquals(EmailSettings.class.getName(), started(home));
		shadowOf(home).clickMenuItem(R.id.assistant_settings);
		assertEquals(PickAssistant.class.getName(), started(home));
		shadowOf(home).clickMenuItem(R.id.busy_mode_help);
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.help_text_TV).contains("busy mode"));
		shadowOf(home).clickMenuItem(R.id.getting_started);
		assertEquals(youTubeVideo.class.getName(), started(home));
		shadowOf(home).clickMenuItem(R.id.joke);
		assertEquals("Here is a Joke for you!", shadowOf(dialog()).getTitle());
		shadowOf(home).clickMenuItem(R.id.tip);
		assertEquals("Here is a life Tip", shadowOf(dialog()).getTitle());
		shadowOf(home).clickMenuItem(R.id.privacy);
		assertEquals("http://privacy.example/privacy/privacy.html", started(home));

		// openUseMeDialog is private, so it is called through reflection with the activity as its
		// Context.
		Method use_me = HomeActivity.class.getDeclaredMethod("openUseMeDialog", android.content.Context.class);
		use_me.setAccessible(true);
		use_me.invoke(home, home);
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.use_me_TV).startsWith("Use me to perform various tasks"));

		AtomicReference<Object> told = new AtomicReference<Object>();
		// Back on Home tells ExitNotifier's observers TRUE. Observers are removed straight away so
		// the singleton does not keep this lambda for later tests.
		ExitNotifier.getInstance().addObserver((observable, exit) -> told.set(exit));
		home.onBackPressed();
		ExitNotifier.getInstance().deleteObservers();
		assertEquals(Boolean.TRUE, told.get());
		assertTrue(home.isFinishing());
	}

	@Test
	public void pickedAssistantShowsOnScreensToastsDialogsAndNotifications() {
		knownUser(3);
		AppSettings.setIsJokeTold(true);
		AppSettings.setIsTipTold(true);
		HomeActivity home = home();
		// Tapping the assistant image on Home opens PickAssistant. Picking imageView4 and starting
		// stores "image4" and finishes the picker.
		home.findViewById(R.id.imageView1).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		PickAssistant picker = Robolectric.buildActivity(PickAssistant.class, pick).setup().get();
		assertTrue(text(picker, R.id.assistant_text_TV).startsWith("Kelly"));
		picker.findViewById(R.id.imageView4).performClick();
		picker.findViewById(R.id.startButton).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("image4", prefs.getString("assistant_image", null));

		// A fresh Home shows the picked image. The toast view, the joke dialog and a
		// notification's small icon all use the same drawable.
		home = home();
		assertEquals(R.drawable.office_man_2, drawableOf(home.findViewById(R.id.imageView1)));
		home.ShowToast("hello", 0);
		assertEquals(R.drawable.office_man_2,
				drawableOf(org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.imageView1)));
		shadowOf(home).clickMenuItem(R.id.joke);
		assertEquals(R.drawable.office_man_2, drawableOf(dialog().findViewById(R.id.imageView1)));
		SystemUtills.ShowCustomNotification(app, "Title", "Body", 7, "REMINDER");
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals(R.drawable.office_man_2, shadowOf(manager).getNotification(7).getSmallIcon().getResId());
	}
}
