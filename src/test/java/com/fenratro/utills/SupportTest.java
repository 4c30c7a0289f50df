/*
 * Robolectric tests for the task and history tables, time helpers, contacts, accounts,
 * connectivity, image decoding and alarm scheduling, using the base class's tasksdb, addTask,
 * addContact, waitFor and app. Each test pins exact outputs, such as the wording of time
 * differences and the order and deduplication of contact entries, so any change to those formats
 * fails here.
 */
package com.fenratro.utills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.MultiAutoCompleteTextView;

import com.fenratro.R;
import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.views.AppTestBase;
import com.fenratro.views.AsyncFetchContacts;
import com.fenratro.views.EmailActivity;
import com.fenratro.views.SMSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The databases, time, contacts, accounts, connectivity and alarm helpers that the jobs rest on. */
public class SupportTest extends AppTestBase {

	@Test
	public void tasksTableKeepsUpdatesAndDeletesTheRightRows() {
		// Codes 3 and 7 are not consecutive, which shows that getMaxRequestCode returns the
		// largest code, not a count.
		Task first = addTask(3, "SMS", 1000, "No");
		addTask(7, "EMAIL", 2000, "Daily");
		assertEquals(7, tasksdb.getMaxRequestCode());
		first.setBody("changed");
		tasksdb.updateTask(first);
		assertEquals("changed", tasksdb.getTask(3).getBody());
		// getAllTasks takes a full SELECT statement, not just a filter.
		assertEquals("EMAIL", tasksdb.getAllTasks("SELECT  * FROM TASKS WHERE action = 'EMAIL'").get(0).getAction());

		tasksdb.deleteTask(tasksdb.getTask(3));
		assertNull(tasksdb.getTask(3));
		assertNotNull(tasksdb.getTask(7));
		tasksdb.deleteTaskByRequestCode(7);
		assertEquals(0, tasksdb.getTasksCount());
		// With the table empty, the maximum falls back to 0.
		assertEquals(0, tasksdb.getMaxRequestCode());

		String uuid = UUID_Generator.getUUID();
		// 36 characters is the standard text form of a UUID: 32 hex digits and four hyphens.
		assertEquals(36, uuid.length());
		assertNotEquals(uuid, UUID_Generator.getUUID());
	}

	@Test
	public void historyGivesARowBackAsStored() {
		AppSettings.history_db.addTask(new HistoryTask("EMAIL", "1234", "a@b.example", "text", "subject", "Success", "x1", "x2"));
		// The first row in a fresh history database gets id 1.
		HistoryTask row = AppSettings.history_db.getTask(1);
		assertEquals(1, row.getId());
		assertEquals(Arrays.asList("EMAIL", "1234", "a@b.example", "text", "subject", "Success", "x1", "x2"),
				Arrays.asList(row.getAction(), row.getTime(), row.getReceipients(), row.getBody(), row.getSubject(),
						row.getStatus(), row.getExtra_data1(), row.getExtra_data2()));
		AppSettings.history_db.deleteTaskById(1);
		assertNull(AppSettings.history_db.getTask(1));
	}

	@Test
	public void timeFormatsAndDifferences() {
		long minute = 60000, hour = 60 * minute, day = 24 * hour;
		// 26.5 hours shows as 1 day and 2 hours, so minutes are dropped once days appear; 90
		// minutes gives 1 hour and 30 minutes.
		assertEquals("1 Day(s), 2 Hour(s)", TimeUtills.getFormattedTimeDiffrence(26 * hour + 30 * minute, 0));
		assertEquals("1 Hour(s), 30 Minute(s)", TimeUtills.getFormattedTimeDiffrence(90 * minute, 0));
		assertEquals("5 Minute(s)", TimeUtills.getFormattedTimeDiffrence(5 * minute + 10, 0));
		// 119000 ms is still "Less then a minute", while 300010 ms gives "5 Minute(s)", so the
		// cutoff lies between the two.
		assertEquals("Less then a minute", TimeUtills.getFormattedTimeDiffrence(minute + 59000, 0));
		// With the first argument earlier than the second, the result is "0" instead of a negative
		// span.
		assertEquals("0", TimeUtills.getFormattedTimeDiffrence(0, 1));

		// This Date constructor counts years from 1900 and months from 0, so month 11 appears as
		// 12 in the formatted date.
		long when = new Date(2026 - 1900, 11, 17, 9, 5, 7).getTime();
		assertEquals("09:05:07", TimeUtills.getTimeDate(when, "time"));
		assertEquals("17/12/2026, 09:05:07", TimeUtills.getTimeDate(when, "date time"));
		// getTime ends with a space and a suffix; only the part before the last space is compared
		// with today's date in the dd MMMM, yyyy pattern.
		assertEquals(new SimpleDateFormat("dd MMMM, yyyy").format(new Date()), TimeUtills.getTime().substring(0, TimeUtills.getTime().lastIndexOf(' ')));

		assertTrue(TimeUtills.isTimePassed(System.currentTimeMillis() - 1000));
		assertFalse(TimeUtills.isTimePassed(System.currentTimeMillis() + minute));

		Calendar midnight = Calendar.getInstance();
		midnight.setTimeInMillis(TimeUtills.getTimeStampAt0000(when));
		// Summing hour, minute and second checks that all three are zero at once.
		assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE) + midnight.get(Calendar.SECOND));
		assertEquals(17, midnight.get(Calendar.DAY_OF_MONTH));
		long tomorrow = TimeUtills.getTimeAtDayStart(1);
		assertTrue(tomorrow > System.currentTimeMillis() && tomorrow <= System.currentTimeMillis() + day);
		// getTimeAtDayStart(n) lies n - 1 days after getTimeAtDayStart(1), the next day's start,
		// so 30 is 29 days later.
		assertEquals(tomorrow + 29 * day, TimeUtills.getTimeAtDayStart(30));
	}

	@Test
	public void contactsAccountsAndConnectivityAreReadFromThePhone() {
		addContact(1, "Bob", "5550101", "bob@x.example");
		addContact(2, "Alice", "5550202", "Alice@y.example");
		addContact(3, "Alice Work", "5550303", "alice@Y.example");
		// Contacts 2 and 3 share an address that differs only in case, so only the first is kept;
		// entries are sorted by name. Phone entries keep insertion order and use "- " with no
		// leading space.
		assertEquals(Arrays.asList("Alice - Alice@y.example", "Bob - bob@x.example"), SystemUtills.getNameEmailDetails(app));
		assertEquals(Arrays.asList("Bob- 5550101", "Alice- 5550202", "Alice Work- 5550303"), SystemUtills.getContactPhoneNumbers(app));

		new AsyncFetchContacts(app).execute();
		// The fetch runs in the background; waitFor polls the static completion flag before the
		// size is checked.
		waitFor(() -> AsyncFetchContacts.is_completed_fetch);
		assertEquals(3, AsyncFetchContacts.contact_phones.size());

		assertEquals("", SystemUtills.getUsername(app));
		shadowOf(AccountManager.get(app)).addAccount(new Account("boss@gmail.com", "com.google"));
		// Only the part before @ of a com.google account is returned; with no account, the result
		// is empty.
		assertEquals("boss", SystemUtills.getUsername(app));

		assertTrue(SystemUtills.isOnline(app));
		// Clearing the active network is enough to make isOnline return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(SystemUtills.isOnline(app));
	}

	@Test
	public void recipientsOfferTheContactsAndInsertTheirNumberOrAddress() {
		addContact(1, "Alice Smith", "5550101", "alice@x.example");
		addContact(2, "Bob", "5550202", "bob@y.example");
		SMSActivity sms = Robolectric.buildActivity(SMSActivity.class).setup().get();
		// Each field inserts the picked entry's number or address followed by the comma
		// tokenizer's ", ".
		assertEquals("5550101, ", pick(sms.findViewById(R.id.autocomplete_recepients), "Ali"));
		EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
		assertEquals("bob@y.example, ", pick(email.findViewById(R.id.autocomplete_recepients), "Bo"));
	}

	/** Types the start of a name and picks the one contact offered. */
	private static String pick(MultiAutoCompleteTextView recipients, String typed) {
		recipients.requestFocus();
		recipients.append(typed);
		// Filtering is asynchronous, so the helper waits until exactly one suggestion is offered
		// before it opens the list.
		waitFor(() -> recipients.getAdapter().getCount() == 1);
		recipients.showDropDown();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		return recipients.getText().toString();
	}

	@Test
	public void imagesAreDecodedAndStoredTasksGetTheirAlarms() throws Exception {
		File picture = File.createTempFile("picture", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
		// A real 40 by 40 PNG decodes to a bitmap, and a path that does not exist gives null
		// instead of throwing.
		assertNotNull(SystemUtills.decodeFile(picture, 400, 400, 100));
		assertNull(SystemUtills.decodeFile(new File(picture.getPath() + ".gone"), 400, 400, 100));

		addTask(1, "SMS", 5000, "Daily");
		addTask(2, "REMINDER", 6000, "No");
		// Returns true when every stored task gets an alarm: two tasks give two alarms, the first
		// repeating daily.
		assertTrue(SystemUtills.scadualeAlarmManagerFromTable(app));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
		tasksdb.addTask(new Task("u", 3, "SMS", "later", "day", "", "", "", "Pending", "No", ""));
		// A stored task whose time cannot be parsed makes the scheduler return false.
		assertFalse(SystemUtills.scadualeAlarmManagerFromTable(app));
	}
}
