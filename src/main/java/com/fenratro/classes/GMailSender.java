/*
 * Builds a MIME message on the caller's thread and hands it to a background AsyncTask that sends
 * it over SMTP and reports a status string. The constructor makes one JavaMail session with this
 * object as its authenticator, so the stored user and password are supplied whenever the transport
 * logs in. Successful ordinary sends add an EMAIL row through AppSettings.history_db, which must
 * already be open. The result goes back to the context cast to EmailSettings or EmailActivity, so
 * the context must be that activity for the path taken.
 */
package com.fenratro.classes;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenratro.utills.AppSettings;
import com.fenratro.views.EmailActivity;
import com.fenratro.views.EmailSettings;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through Gmail's SMTP server over SSL, logged in as the user. The host, port and SSL
 * setting can be changed with the system properties mail.smtp.host, mail.smtp.port and
 * mail.smtp.ssl.enable. The result is "SUC", "Auth FLD" when the login is refused, or "FLD".
 */
public class GMailSender extends Authenticator {

	private String user;
	private String password;
	private Context context;
	/**
	 * Built once per sender; every message that sendMail creates is bound to it, and so to its
	 * authentication.
	 */
	private Session session;

	public GMailSender(String user, String password, Context context) {
		this.user = user;
		this.password = password;
		this.context = context;

		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
		props.put("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
		props.put("mail.smtp.auth", "true");
		// Passing this as the Authenticator links the session to getPasswordAuthentication; with
		// mail.smtp.auth set to true, the transport asks it for credentials when it connects.
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * With verification "YES" this sends the check mail, with no attachment, and reports to
	 * EmailSettings; otherwise the result is reported to EmailActivity when
	 * with_toast is set.
	 */
	public void sendMail(String subject, String body, String sender, String recipients,
			String attachment_path, boolean with_toast, String verification) throws Exception {
		// Only the exact, case-sensitive "YES" makes a check mail; any other value is an ordinary
		// send.
		boolean is_verification = verification.equals("YES");
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(is_verification ? "My Android Assistant: e-mail settings check" : subject);

		MimeBodyPart text = new MimeBodyPart();
		text.setText(is_verification ? "Your assistant can now send e-mails from this account." : body);
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(text);
		// The check mail short-circuits first, so attachment_path is not read at all then; an
		// empty path means text only.
		if (!is_verification && !attachment_path.equals("")) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(attachment_path);
			multipart.addBodyPart(attachment);
		}
		message.setContent(multipart);

		// Recipients, subject and body go in separately because the history row written on success
		// is built from them.
		new AsyncSendMail(is_verification, with_toast, recipients, subject, body).execute(message);
	}

	private class AsyncSendMail extends AsyncTask<MimeMessage, Void, String> {

		boolean is_verification;
		boolean with_toast;
		String recipients, subject, body;

		AsyncSendMail(boolean is_verification, boolean with_toast, String recipients, String subject, String body) {
			this.is_verification = is_verification;
			this.with_toast = with_toast;
			this.recipients = recipients;
			this.subject = subject;
			this.body = body;
		}

		@Override
		protected String doInBackground(MimeMessage... messages) {
			try {
				// doInBackground runs off the main thread, so the blocking connect, login and send
				// happen here.
				Transport.send(messages[0]);
				if (!is_verification)
					AppSettings.history_db.addTask(new HistoryTask("EMAIL", String.valueOf(System.currentTimeMillis()),
							recipients, body, subject, "Success", "", ""));
				return "SUC";
			} catch (AuthenticationFailedException e) {
				Log.d("GMailSender", e.toString());
				return "Auth FLD";
			} catch (Exception e) {
				Log.d("GMailSender", e.toString());
				return "FLD";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. With neither flag set, the result is dropped.
			if (is_verification)
				((EmailSettings) context).getResultFromVerification(result, context);
			else if (with_toast)
				((EmailActivity) context).getResultFromEmailPosting(result, context);
		}
	}
}
