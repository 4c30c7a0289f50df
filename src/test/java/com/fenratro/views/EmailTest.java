/*
 * Tests for the e-mail settings screen and for sending mail now or on a schedule. A GreenMail SMTP
 * server on loopback, with a free port, receives the mail; mailServer points JavaMail's mail.smtp
 * system properties at it before each test and stopMailServer clears them afterwards.
 * savedSettings stores credentials as though the settings screen had accepted them, and settings()
 * fills in and confirms that screen. Sending runs on background threads, so results are awaited
 * with waitFor or GreenMail's own wait.
 */
package com.fenratro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.utills.AppSettings;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

/** E-mail settings, sending now and scheduled, through a local SMTP server in Gmail's place. */
public class EmailTest extends AppTestBase {

	/**
	 * The same address serves as mailbox, SMTP login and expected recipient.
	 */
	static final String BOSS = "boss@assistant.example";
	GreenMail smtp;

	@Before
	public void mailServer() {
		// Port 0 with dynamicPort makes GreenMail bind any free port, read back below through
		// getSmtp().getPort().
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		// Registers the address as both e-mail and login, with the password the tests treat as
		// correct.
		smtp.setUser(BOSS, BOSS, "secret");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		System.setProperty("mail.smtp.ssl.enable", "false");
	}

	@After
	public void stopMailServer() {
		smtp.stop();
		// The properties are JVM-wide, so they are cleared to keep later tests from inheriting
		// this server's port.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		System.clearProperty("mail.smtp.ssl.enable");
	}

	private void savedSettings() {
		// Skips the settings screen: the credentials go straight into preferences, and AppSettings
		// is marked as having a valid mail setup.
		prefs.edit().putString("email_user", BOSS).putString("email_pass", "secret").commit();
		AppSettings.setIsMailVaid(true);
	}

	private EmailSettings settings(String user, String password) {
		EmailSettings screen = Robolectric.buildActivity(EmailSettings.class).setup().get();
		((TextView) screen.findViewById(R.id.user_nameET)).setText(user);
		((TextView) screen.findViewById(R.id.user_passET)).setText(password);
		screen.findViewById(R.id.button_confirm).performClick();
		return screen;
	}

	@Test
	public void settingsAreSavedOnlyWhenTheCheckMailGoesOut() throws Exception {
		// With a Google account on the device, the settings screen prefills the user field with
		// that account's name.
		shadowOf(AccountManager.get(app)).addAccount(new Account("boss@gmail.com", "com.google"));
		EmailSettings screen = Robolectric.buildActivity(EmailSettings.class).setup().get();
		assertEquals("boss@gmail.com", text(screen, R.id.user_nameET));

		// A wrong password gives the login error toast and saves nothing.
		settings(BOSS, "wrong");
		waitFor(() -> "Error logging into your account, please check user and pass".equals(toastText()));
		assertNull(prefs.getString("email_user", null));

		// Success is reported only after a check mail reaches the user's own address. Only then
		// are user and password saved, the valid flag set and the screen finished.
		screen = settings(BOSS, "secret");
		waitFor(() -> "Email settings updated successfully".equals(toastText()));
		assertEquals(BOSS, prefs.getString("email_user", null));
		assertEquals("secret", prefs.getString("email_pass", null));
		assertTrue(AppSettings.is_mail_valid);
		assertTrue(screen.isFinishing());
		MimeMessage check = smtp.getReceivedMessages()[0];
		assertEquals(BOSS, check.getAllRecipients()[0].toString());
		// The check mail is not written to history.
		assertTrue(history().isEmpty());
	}

	@Test
	public void settingsScreenRefusesBadInputAndTellsANetworkFailure() {
		// An empty field and an address the screen rejects are refused at once, without a toast
		// wait.
		settings("", "secret");
		assertEquals("Please enter user and pass", toastText());
		settings("boss@nowhere", "secret");
		assertEquals("Please enter a valid email address", toastText());
		// With the server stopped, the connection failure gets its own connectivity message and
		// nothing is saved.
		smtp.stop();
		settings(BOSS, "secret");
		waitFor(() -> "Error logging into your account, please check Internet connectivity".equals(toastText()));
		assertNull(prefs.getString("email_user", null));
	}

	@Test
	public void mailSentNowArrivesWithItsPictureAndIsKeptInHistory() throws Exception {
		savedSettings();
		EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
		((TextView) email.findViewById(R.id.autocomplete_recepients)).setText("friend@assistant.example,");
		((TextView) email.findViewById(R.id.Email_subject)).setText("Photos");
		((TextView) email.findViewById(R.id.email_text)).setText("Here they are");
		String picture = pickImage(email, R.id.add_attachment);
		assertEquals("Change image...", text(email, R.id.add_attachment));
		// The second pick points at a file that does not exist. The delivered mail still carries
		// the first picture, so a failed pick keeps the earlier attachment.
		pickImageAt(email, R.id.add_attachment, "content://media/external/images/media/2?file=" + Uri.encode(picture + ".gone"));
		email.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> "Email sent successfully".equals(toastText()));

		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("friend@assistant.example", mail.getAllRecipients()[0].toString());
		assertEquals("Photos", mail.getSubject());
		// Part 0 is the text body and part 1 the attachment, named after the picked file.
		Multipart parts = (Multipart) mail.getContent();
		assertEquals("Here they are", GreenMailUtil.getBody(parts.getBodyPart(0)));
		assertEquals(new File(picture).getName(), parts.getBodyPart(1).getFileName());
		List<HistoryTask> history = history();
		assertEquals("EMAIL", history.get(0).getAction());
		assertEquals("friend@assistant.example", history.get(0).getReceipients());
	}

	@Test
	public void withoutSavedSettingsSendingOpensTheSettings() {
		// Without saved settings, confirming opens EmailSettings and no mail reaches the server.
		EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
		email.findViewById(R.id.button_confirm).performClick();
		assertEquals(EmailSettings.class.getName(), shadowOf(email).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void scheduledMailIsStoredEditedAndGoesOutWhenItsAlarmFires() throws Exception {
		savedSettings();
		EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
		((TextView) email.findViewById(R.id.autocomplete_recepients)).setText("friend@assistant.example");
		((TextView) email.findViewById(R.id.Email_subject)).setText("Weekly report");
		((TextView) email.findViewById(R.id.email_text)).setText("Attached");
		String picture = pickImage(email, R.id.add_attachment);
		((RadioButton) email.findViewById(R.id.schedule)).setChecked(true);
		((Spinner) email.findViewById(R.id.spinner_repeat)).setSelection(3);
		email.findViewById(R.id.button_confirm).performClick();
		// Request code 1 is the first task stored. The task name field holds the picture path.
		Task task = tasksdb.getTask(1);
		assertEquals("EMAIL", task.getAction());
		assertEquals("Weekly", task.getRepeat());
		assertEquals(picture, task.getTaskName());
		AlarmManager alarms = (AlarmManager) email.getSystemService(Context.ALARM_SERVICE);
		assertEquals(7 * AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

		fire(1);
		// Blocks for up to 10 seconds until one message arrives.
		smtp.waitForIncomingEmail(10000, 1);
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Weekly report", mail.getSubject());
		assertEquals(new File(picture).getName(), ((Multipart) mail.getContent()).getBodyPart(1).getFileName());
		waitFor(() -> history().size() == 1);
		assertEquals("Weekly", tasksdb.getTask(1).getRepeat());
		// A weekly task stays after sending and moves forward one week: a stored time T becomes T
		// + 604800000 ms.
		assertEquals(Long.parseLong(task.getTime()) + 7 * AlarmManager.INTERVAL_DAY, Long.parseLong(tasksdb.getTask(1).getTime()));

		// Opening EmailActivity with an edit intent relabels the confirm button. Confirming then
		// writes the changed body back to task 1.
		Intent edit = TasksTest.edit(task);
		Activity editing = Robolectric.buildActivity(EmailActivity.class, edit).setup().get();
		assertEquals("Updtae", text(editing, R.id.button_confirm));
		((TextView) editing.findViewById(R.id.email_text)).setText("Attached again");
		editing.findViewById(R.id.button_confirm).performClick();
		assertEquals("Task updated successfully", toastText());
		assertEquals("Attached again", tasksdb.getTask(1).getBody());
	}
}
