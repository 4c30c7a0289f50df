/*
 * Tests for busy mode and for the screen a task notification opens. Before each test, phone() sets
 * the ringer to normal. goBusy fills in and confirms BusyActivity and returns the stored release
 * request code. ring simulates a call that rings and then ends, and returns the last SMS sent.
 * notificationScreen builds ResultActivity from a notification's saved content intent.
 * assertReleased checks the three effects every way out of busy mode must leave: flag, ringer and
 * release task. The tests cover setup with an auto reply, release by alarm, by the notification's
 * Cancel and by Home's icon, refusal cases, and a reminder notification.
 */
package com.fenratro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.classes.Task;
import com.fenratro.utills.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Busy mode: set, auto-reply to callers, and its three ways out; and the notification screen. */
public class BusyTest extends AppTestBase {

	AudioManager audio;
	NotificationManager notifications;

	@Before
	public void phone() {
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting from the normal ringer lets a test tell that busy mode silenced the phone and
		// that release restored it.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Sets busy mode from its screen with a Silent ringer; gives the release request code. */
	private int goBusy(String reply) {
		BusyActivity busy = Robolectric.buildActivity(BusyActivity.class).setup().get();
		((TextView) busy.findViewById(R.id.auto_sms_text)).setText(reply);
		((Spinner) busy.findViewById(R.id.spinner_phone_status)).setSelection(1);
		busy.findViewById(R.id.button_confirm).performClick();
		// -99 means no release request code was stored, as happens when the screen refuses the
		// input.
		return prefs.getInt("RequestCode", -99);
	}

	private ShadowSmsManager.TextSmsParams ring(String number) {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ring followed by a return to idle is the call sequence that makes the busy-mode auto
		// reply go out.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Gives null when no SMS has been recorded since the last clear.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private ResultActivity notificationScreen(int id) {
		Notification notification = shadowOf(notifications).getNotification(id);
		// The notification's pending intent holds the intent that would be delivered on tap; the
		// screen is built from it. An unknown id gives a null notification and throws.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	private void assertReleased(int request_code) {
		// IsBusy becomes "NO" rather than being removed, the ringer goes back to normal, and the
		// release task is deleted.
		assertEquals("NO", prefs.getString("IsBusy", null));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertNull(tasksdb.getTask(request_code));
	}

	@Test
	public void busyModeSilencesThePhoneRepliesToCallersAndIsReleasedByItsAlarm() {
		BusyActivity first = Robolectric.buildActivity(BusyActivity.class).setup().get();
		// The first visit shows a dialog. Confirming it clears the first-time flag, and that first
		// activity is finished before goBusy opens a new one.
		click(dialog(), R.id.confirm_BT);
		assertFalse(prefs.getBoolean("is_first_time_on_busy_mode", true));
		first.finish();

		int request_code = goBusy("In a meeting");
		assertEquals("YES", prefs.getString("IsBusy", null));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// The release is stored as a task whose request code is also the notification id. Its
		// alarm is set for a future time.
		assertEquals("ReleaseFromBusy", tasksdb.getTask(request_code).getAction());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
		assertEquals("Busy Mode", notificationTitle(request_code));

		ShadowSmsManager.TextSmsParams reply = ring("5559999");
		assertEquals("5559999", reply.getDestinationAddress());
		assertEquals("In a meeting", reply.getText());

		// Firing the release alarm by hand must undo everything. The "End Of Busy State"
		// notification uses the fixed id 1.
		fire(request_code);
		assertReleased(request_code);
		assertEquals("End Of Busy State", notificationTitle(1));
		// The recorded reply is cleared so that the null after the second call proves no new reply
		// was sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		assertNull(ring("5558888"));
	}

	@Test
	public void busyScreenRefusesAnEmptyReplyAndAReleaseAlarmThatCannotBeSet() {
		// An empty reply is refused before anything is stored: no request code (still the -99
		// default) and no IsBusy entry at all.
		goBusy("");
		assertEquals("Auto reply SMS message not set!", toastText());
		assertEquals(-99, prefs.getInt("RequestCode", -99));
		assertNull(prefs.getString("IsBusy", null));

		// With the tasks table dropped, storing the release task fails. The screen then leaves the
		// flag, the ringer and the notifications untouched.
		tasksdb.dropTable();
		goBusy("In a meeting");
		assertEquals("Erorr switching to busy mode, please try later", toastText());
		assertNull(prefs.getString("IsBusy", null));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void busyModeIsReleasedByTheNotificationsCancel() {
		int request_code = goBusy("Driving");
		ResultActivity screen = notificationScreen(request_code);
		// In busy mode the screen's not-now button reads "Cancel", and pressing it releases busy
		// mode.
		TextView cancel = screen.findViewById(R.id.not_now_BT);
		assertEquals("Cancel", cancel.getText().toString());
		cancel.performClick();
		assertReleased(request_code);
		assertNull(shadowOf(notifications).getNotification(request_code));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void busyModeIsReleasedByHomesBusyIcon() {
		// A stored name and entry count are loaded into AppSettings before Home is built, as
		// HomeTest's knownUser does.
		prefs.edit().putString("user_name", "Dana").putInt("app_entries", 4).commit();
		new AppSettings(app);
		int request_code = goBusy("Sleeping");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ImageView icon = home.findViewById(R.id.title_button_phone_status);
		// While busy, the status icon shows phone_unavailable; after release it shows
		// phone_available.
		assertEquals(R.drawable.phone_unavailable, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		// The positive button of the confirmation dialog releases busy mode. idle() runs the work
		// it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertReleased(request_code);
		assertEquals(R.drawable.phone_available, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Once released, the same icon opens BusyActivity instead of asking to release.
		icon.performClick();
		assertEquals(BusyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reminderNotificationOpensTheNotificationScreen() {
		// A reminder due now is fired, and its notification opens a screen showing the task's
		// subject and body. OK removes the notification and finishes the screen.
		Task task = addTask(3, "REMINDER", System.currentTimeMillis(), "No");
		fire(3);
		ResultActivity screen = notificationScreen(3);
		assertEquals(task.getSubject(), text(screen, R.id.Reminder_title_TV));
		assertEquals(task.getBody(), text(screen, R.id.Reminder_text_TV));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.not_now_BT).getVisibility());
		screen.findViewById(R.id.OK_BT).performClick();
		assertNull(shadowOf(notifications).getNotification(3));
		assertTrue(screen.isFinishing());

		addTask(4, "REMINDER", System.currentTimeMillis(), "No");
		fire(4);
		screen = notificationScreen(4);
		// Not now also finishes the screen. The oldest history row is a REMINDER.
		screen.findViewById(R.id.not_now_BT).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("REMINDER", history().get(0).getAction());
	}
}
