/*
 * Robolectric tests for what happens when a task's alarm fires and when the device finishes
 * booting, built on the base class's addTask, fire, history, notificationTitle, idle, tasksdb,
 * prefs and app. They fix these rules: a repeating task's time moves forward by its interval, a
 * one-off task or one whose time cannot be parsed is removed, a failed social post keeps its time
 * and raises a failure notification, and booting sets an alarm for every timed task.
 */
package com.fenratro.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.SmsManager;
import android.view.View;

import com.fenratro.R;
import com.fenratro.classes.Task;
import com.fenratro.utills.AppSettings;
import com.fenratro.views.AppTestBase;
import com.fenratro.views.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Alarms firing (TaskReceiver) and the reboot (BootReceiver). */
public class ReceiversTest extends AppTestBase {

	@Test
	public void scheduledSmsFiresInAFreshProcess() {
		long time = System.currentTimeMillis();
		addTask(1, "SMS", time, "Daily");
		// Nulling history_db imitates a process where no AppSettings was built, yet the history
		// row must still be written.
		AppSettings.history_db = null;
		fire(1);
		assertEquals("555", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("body 1", history().get(0).getBody());
		// Daily adds AlarmManager.INTERVAL_DAY, 86400000 ms, to the stored time.
		assertEquals(String.valueOf(time + AlarmManager.INTERVAL_DAY), tasksdb.getTask(1).getTime());
		assertEquals("SMS sent Successfully", notificationTitle(1));
	}

	@Test
	public void homesListRefreshesWhenATaskFires() {
		addTask(1, "REMINDER", System.currentTimeMillis(), "No");
		// Stored before AppSettings is constructed, so the constructor loads them.
		prefs.edit().putString("user_name", "Dana").putInt("app_entries", 4).commit();
		new AppSettings(app);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.tasksListView).getVisibility());
		fire(1);
		// After the one-off reminder fires and the looper runs, the open home screen hides its
		// task list.
		idle();
		assertEquals(View.GONE, home.findViewById(R.id.tasksListView).getVisibility());
	}

	@Test
	public void firedTasksMoveRepeatOrGoAndFailuresGo() {
		// A fixed past time keeps the expected values exact: Hourly gives 1000000 + 3600000, and
		// Weekly gives 1000000 + 604800000.
		long time = 1000000;
		addTask(1, "REMINDER", time, "Hourly");
		addTask(2, "SMS", time, "No");
		// Task 3 repeats but its time is the non-numeric "soon", so it is deleted instead of
		// moved.
		tasksdb.addTask(new Task("u3", 3, "SMS", "soon", "day", "555", "text", "", "Pending", "Hourly", ""));
		addTask(4, "SOCIAL_NETWORKS_FB", time, "No");
		addTask(5, "SOCIAL_NETWORKS_TW", time, "No");
		addTask(6, "REMINDER", time, "Weekly");
		addTask(7, "SMS", time, "Weekly");
		for (int code = 1; code <= 7; code++)
			fire(code);
		// Code 99 matches no row, and firing it must not break the run.
		fire(99);
		assertEquals(String.valueOf(time + AlarmManager.INTERVAL_HOUR), tasksdb.getTask(1).getTime());
		assertNull(tasksdb.getTask(2));
		assertNull(tasksdb.getTask(3));
		assertEquals("Posting to Facebook falied", notificationTitle(4));
		// Failed posts stay in the table with their time unchanged, while the one-offs 2 and 3 are
		// gone.
		assertEquals(String.valueOf(time), tasksdb.getTask(4).getTime());
		assertEquals("Tweeting falied", notificationTitle(5));
		assertEquals(String.valueOf(time), tasksdb.getTask(5).getTime());
		assertEquals(String.valueOf(time + 7 * AlarmManager.INTERVAL_DAY), tasksdb.getTask(6).getTime());
		assertEquals(String.valueOf(time + 7 * AlarmManager.INTERVAL_DAY), tasksdb.getTask(7).getTime());
		assertEquals(5, history().size());
	}

	@Test
	public void releaseFromBusyRestoresTheSavedRingerMode() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The saved mode is VIBRATE while the current mode is SILENT, so the assertion proves that
		// the saved mode is restored.
		prefs.edit().putInt("PhoneState", AudioManager.RINGER_MODE_VIBRATE).putString("IsBusy", "YES").commit();
		tasksdb.addTask(new Task("", 8, "ReleaseFromBusy", "", "day", "", "", "", "Pending", "repeat", ""));
		fire(8);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals("NO", prefs.getString("IsBusy", null));
		assertEquals("UnDefined", prefs.getString("ReplySMS", null));
		assertNull(tasksdb.getTask(8));
	}

	@Test
	public void rebootSetsEveryStoredTasksAlarmAgain() {
		// One hour ahead, so every alarm is still in the future when the boot reschedules it.
		long time = System.currentTimeMillis() + 3600000L;
		addTask(1, "SMS", time, "Hourly");
		addTask(2, "EMAIL", time + 1, "No");
		addTask(3, "REMINDER", time + 2, "Weekly");
		// This row has no time, and only three alarms are expected, so it gets none.
		tasksdb.addTask(new Task("", 4, "ReleaseFromBusy", "", "day", "", "", "", "Pending", "repeat", ""));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
		assertEquals(3, alarms.size());
		// The checks expect the alarms in the order the tasks were added, each with the interval
		// of its repeat: Hourly 3600000, No 0, Weekly 604800000.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms.get(0).getIntervalMs());
		assertEquals(0, alarms.get(1).getIntervalMs());
		assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.get(2).getIntervalMs());
	}
}
