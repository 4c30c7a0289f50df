/*
 * Robolectric tests of the new-task tab screen and of the task and history list rows. The static
 * helpers build TasksTabLayoutActivity, get a tab's child activity, fill fields, pick dates
 * through the real DatePickerDialog and press confirm. SocialTest also uses schedule. Each confirm
 * is followed by idle() so the database, toasts and alarms can be checked straight after. Alarms
 * are read back from the AlarmManager of the context that set them. The edit tests build the edit
 * intent through TaskAdapter, so they open the screen the same way the app does.
 */
package com.fenratro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.adapters.HistoryTaskAdapter;
import com.fenratro.adapters.TaskAdapter;
import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.SystemUtills;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The new-task tabs: SMS, reminders, editing, and the task and history rows. */
@Config(shadows = { AppTestBase.RealActivityGroup.class, AppTestBase.RealTabActivity.class, AppTestBase.RealTabHost.class,
		AppTestBase.RealTabSpec.class, AppTestBase.NoSandboxActivities.class })
public class TasksTest extends AppTestBase {

	@Before
	public void phone() {
		// The SMS screen checks for the telephony feature. It is switched on before every test,
		// and smsScreenRefusesBadRequests turns it off at the end to check the refusal.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	/** Robolectric keeps one AlarmManager a context, so alarms are read where they were set. */
	static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	static TasksTabLayoutActivity tabs(Intent intent) {
		return Robolectric.buildActivity(TasksTabLayoutActivity.class, intent).setup().get();
	}

	static Activity tab(TasksTabLayoutActivity tabs, String tag) {
		// A tab's child activity is started when its tab is shown, so the tag is selected before
		// the lookup. The first tab, SMS, already exists after setup and is fetched directly.
		tabs.getTabHost().setCurrentTabByTag(tag);
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	/** The edit screen's intent, as a task row's Edit button makes it. */
	static Intent edit(Task task) {
		// The activity is built but not set up; only its record of started activities is read
		// back.
		Activity from = Robolectric.buildActivity(Activity.class).get();
		new TaskAdapter(from, new ArrayList<Task>()).startActivityByAction(from, task);
		return shadowOf(from).getNextStartedActivity();
	}

	static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	// Checking the schedule radio shows the date field. The repeat position maps as 1 Hourly and 2
	// Daily, as the asserts in this file show.
	static void schedule(Activity activity, int repeat) {
		((RadioButton) activity.findViewById(R.id.schedule)).setChecked(true);
		((Spinner) activity.findViewById(R.id.spinner_repeat)).setSelection(repeat);
	}

	/** Picks a day through the screen's date picker, as the user does. */
	static void pickDate(Activity activity, Calendar day) {
		// The click opens the picker dialog. Its positive button is pressed as a user would, so
		// the screen's own date listener stores the day.
		activity.findViewById(R.id.date_text).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void confirm(Activity activity) {
		// idle() after the click lets the toast, database writes and alarm be seen by the next
		// assert.
		activity.findViewById(R.id.button_confirm).performClick();
		idle();
	}

	@Test
	public void newTaskScreenHasFourTabsAndOpensEditsOnTheTaskType() {
		TasksTabLayoutActivity tabs = tabs(new Intent());
		// Edit mode chooses the tab from the task's action: a REMINDER opens on tab index 2, with
		// its body and Weekly repeat filled in.
		assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
		assertTrue(tabs.getLocalActivityManager().getActivity("SMS") instanceof SMSActivity);
		assertTrue(tab(tabs, "Social") instanceof SocialNetworksActivity);

		Task reminder = addTask(5, "REMINDER", System.currentTimeMillis() + 7200000L, "Weekly");
		TasksTabLayoutActivity editing = tabs(edit(reminder));
		assertEquals(2, editing.getTabHost().getCurrentTab());
		Activity screen = editing.getLocalActivityManager().getActivity("Reminder");
		assertEquals("body 5", text(screen, R.id.Reminder_text_TV));
		assertEquals("Weekly", ((Spinner) screen.findViewById(R.id.spinner_repeat)).getSelectedItem());

		editing.findViewById(R.id.imageView1).performClick();
		assertEquals(PickAssistant.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smsSentNowGoesToEachNumberAndIntoHistory() {
		Activity sms = tabs(new Intent()).getLocalActivityManager().getActivity("SMS");
		set(sms, R.id.autocomplete_recepients, "5551,5552,");
		set(sms, R.id.sms_text, "On my way");
		// The recipients "5551,5552," end with a comma. Each number is sent on its own, so the
		// last message goes to 5552. History keeps the numbers joined with commas and drops the
		// trailing one.
		confirm(sms);
		assertEquals("SMS is on his way!", toastText());
		assertEquals("5552", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("On my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		List<HistoryTask> history = history();
		assertEquals(1, history.size());
		assertEquals("SMS", history.get(0).getAction());
		assertEquals("5551,5552", history.get(0).getReceipients());
		assertEquals("Success", history.get(0).getStatus());
		assertTrue(sms.isFinishing());
	}

	@Test
	public void smsScheduledWithRepeatStoresTheTaskAndSetsItsAlarm() {
		Activity sms = tabs(new Intent()).getLocalActivityManager().getActivity("SMS");
		set(sms, R.id.autocomplete_recepients, "5551");
		set(sms, R.id.sms_text, "Daily hello");
		// Repeat index 2 stores "Daily" and sets a repeating alarm whose first trigger is the
		// task's stored time.
		schedule(sms, 2);
		assertEquals(View.VISIBLE, sms.findViewById(R.id.date_text).getVisibility());
		confirm(sms);
		assertEquals("Task created successfully", toastText());
		Task task = tasksdb.getTask(1);
		assertEquals("SMS", task.getAction());
		assertEquals("Daily", task.getRepeat());
		assertEquals("Daily hello", task.getBody());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms(sms)).getNextScheduledAlarm();
		assertEquals(Long.parseLong(task.getTime()), alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
	}

	@Test
	public void smsScreenRefusesBadRequests() {
		Activity sms = tabs(new Intent()).getLocalActivityManager().getActivity("SMS");
		set(sms, R.id.sms_text, "Hi");
		confirm(sms);
		assertEquals("Please enter at least one receipient", toastText());
		set(sms, R.id.autocomplete_recepients, "5551");
		set(sms, R.id.sms_text, "");
		confirm(sms);
		assertEquals("SMS message is empty", toastText());

		set(sms, R.id.sms_text, "Hi");
		schedule(sms, 0);
		// Builds "1,2,…,21", which is 21 recipients, one over the limit of 20 that applies when
		// scheduling.
		StringBuilder many = new StringBuilder("1");
		for (int i = 2; i <= 21; i++)
			many.append(",").append(i);
		set(sms, R.id.autocomplete_recepients, many.toString());
		confirm(sms);
		assertEquals("Sorry,can schedule Up to 20 receipients at once", toastText());

		set(sms, R.id.autocomplete_recepients, "5551");
		// A date one day back gives a time already passed. The screen refuses it and stores no
		// task.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(sms, yesterday);
		confirm(sms);
		assertEquals("Selected time have passed, please select time in the future ", toastText());
		assertEquals(0, tasksdb.getTasksCount());

		// The date is still yesterday here, yet the no-SMS-support refusal is the one shown, so
		// the telephony check comes before the past-time check. A refused screen stays open.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		confirm(sms);
		assertEquals("Sorry your device does not support SMS feature", toastText());
		assertFalse(sms.isFinishing());
	}

	@Test
	public void smsEditUpdatesTheTaskAndRefusesAPastTime() {
		// A pending SMS task one hour ahead is opened for editing. Its recipients field is filled
		// with a trailing comma, and its repeat is selected.
		Task task = addTask(4, "SMS", System.currentTimeMillis() + 3600000L, "Hourly");
		Activity sms = tabs(edit(task)).getLocalActivityManager().getActivity("SMS");
		assertEquals("Ann - 555,", text(sms, R.id.autocomplete_recepients));
		assertEquals("Hourly", ((Spinner) sms.findViewById(R.id.spinner_repeat)).getSelectedItem());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(sms, yesterday);
		set(sms, R.id.sms_text, "changed");
		confirm(sms);
		assertEquals("Selected time have passed, please select time in the future ", toastText());
		// A refused edit leaves the stored body unchanged.
		assertEquals("body 4", tasksdb.getTask(4).getBody());
		assertFalse(sms.isFinishing());

		pickDate(sms, Calendar.getInstance());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(sms, tomorrow);
		confirm(sms);
		assertEquals("Task updated successfully", toastText());
		Task updated = tasksdb.getTask(4);
		assertEquals("changed", updated.getBody());
		assertEquals("Ann - 555", updated.getReceipients());
		assertEquals(1, tasksdb.getTasksCount());
		// The edit updates task 4 in place, so the count stays 1 and the recipients are stored
		// without the comma. Moving to tomorrow puts the time more than 20 hours ahead, and the
		// alarm is reset to that new time.
		assertTrue(Long.parseLong(updated.getTime()) > System.currentTimeMillis() + 20 * 3600000L);
		assertEquals(Long.parseLong(updated.getTime()), shadowOf(alarms(sms)).getNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void reminderIsCreatedAndEditedWithRepeat() {
		Activity reminder = tab(tabs(new Intent()), "Reminder");
		// An empty reminder is refused before anything is stored.
		confirm(reminder);
		assertEquals("reminder is empty", toastText());
		set(reminder, R.id.Reminder_title_TV, "Dentist");
		set(reminder, R.id.Reminder_text_TV, "Call the dentist");
		((Spinner) reminder.findViewById(R.id.spinner_repeat)).setSelection(1);
		// Spinner position 1 stores Hourly, with an alarm repeating every INTERVAL_HOUR.
		confirm(reminder);
		Task task = tasksdb.getTask(1);
		assertEquals("REMINDER", task.getAction());
		assertEquals("Dentist", task.getSubject());
		assertEquals("Hourly", task.getRepeat());
		assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms(reminder)).getNextScheduledAlarm().getIntervalMs());

		Activity edit = tabs(edit(task)).getLocalActivityManager().getActivity("Reminder");
		set(edit, R.id.Reminder_text_TV, "Call the dentist at nine");
		((Spinner) edit.findViewById(R.id.spinner_repeat)).setSelection(2);
		// Editing changes body and repeat (position 2, Daily) on the same row; no second task is
		// added.
		confirm(edit);
		assertEquals("Task updated successfully", toastText());
		assertEquals("Call the dentist at nine", tasksdb.getTask(1).getBody());
		assertEquals("Daily", tasksdb.getTask(1).getRepeat());
		assertEquals(1, tasksdb.getTasksCount());
	}

	@Test
	public void taskRowShowsDetailsOpensEditAndErasesWithItsAlarm() {
		// An entry count of 4 is stored before the home screen is built. The alarm is set by hand
		// so the erase step can show that deleting the task also cancels its alarm.
		prefs.edit().putString("user_name", "Dana").putInt("app_entries", 4).commit();
		new AppSettings(app);
		long time = System.currentTimeMillis() + 3600000L;
		addTask(1, "EMAIL", time, "Daily");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SystemUtills.setAlarmManagerEvent(home, time, "EMAIL", 1);
		ListView list = home.findViewById(R.id.tasksListView);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.taskNameTextView).startsWith("EMAIL, "));

		row.findViewById(R.id.taskMenuButton).performClick();
		Dialog details = dialog();
		// The details dialog labels the repeat and recipients with fixed prefixes.
		assertEquals("Repeat Daily", text(details.getWindow().getDecorView(), R.id.repeat_TV));
		assertEquals("To:  Ann - 555", text(details.getWindow().getDecorView(), R.id.receipients_TV));
		click(details, R.id.Edit_BT);
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals(TasksTabLayoutActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("EDIT", edit.getStringExtra("MODE"));
		assertEquals(1, edit.getIntExtra("Request_code", 0));

		// Erasing asks for confirmation. After the positive button, the task, its alarm and the
		// toast are checked, and the list is hidden once it is empty.
		row.findViewById(R.id.EraseTaskButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, tasksdb.getTasksCount());
		assertNull(shadowOf(alarms(home)).getNextScheduledAlarm());
		assertEquals("Task deleted successfully!", toastText());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void historyRowShowsDetailsAndErases() {
		// A history entry with time "1000" lies far in the past, so its row shows a relative time
		// ending in "Ago".
		AppSettings.history_db.addTask(new HistoryTask("SMS", "1000", "5551", "sent text", "", "Success", "", ""));
		Context context = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HistoryTaskAdapter adapter = new HistoryTaskAdapter(context, history());
		View row = adapter.getView(0, null, new ListView(context));
		assertTrue(text(row, R.id.taskScheduleTextView).endsWith("Ago"));
		row.findViewById(R.id.taskMenuButton).performClick();
		Dialog details = dialog();
		assertEquals("sent text", text(details.getWindow().getDecorView(), R.id.body_TV));
		// History details hide the Edit button, since a finished entry cannot be edited; erasing
		// empties the history.
		assertEquals(View.GONE, details.findViewById(R.id.Edit_BT).getVisibility());
		row.findViewById(R.id.EraseTaskButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, history().size());
	}
}
