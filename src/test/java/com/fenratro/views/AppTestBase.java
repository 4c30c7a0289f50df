/*
 * Shared Robolectric groundwork for the screen tests in this package. Before each test, freshApp
 * registers two query-only content providers under the contacts and media authorities. It also
 * rebuilds AppSettings, puts the static tab, spinner and filter fields back to fixed values, and
 * opens the task database. After each test, clearStore empties the billing helper's purchase set,
 * so a purchase made in one test is not seen by the next. The remaining helpers drive screens as a
 * user would (picking images, selecting spinner items, clicking dialog buttons, firing alarms) and
 * read back toasts, notifications and history rows, with waitFor covering work done on real
 * background threads.
 */
package com.fenratro.views;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratro.R;
import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.receivers.TaskReceiver;
import com.fenratro.utills.AppSettings;

import common.services.billing.IabHelper;
import common.services.billing.InAppBillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh app state, a contacts provider, and ways to wait, read toasts and
 * press dialog buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The real tab host and child activities instead of Robolectric's fakes. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/**
	 * A shadow with no overridden methods, so TabHost keeps its framework behaviour.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * An empty shadow for TabSpec, leaving every one of its methods to the framework.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Applies only from SDK 34 up; isInAndroidSdk is false because the class is hidden from the
	 * public SDK, so Robolectric finds it by its name.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSandboxActivities {
		/**
		 * Whatever the context and intent, the answer is false, so no started intent is treated as
		 * aimed at an SDK sandbox activity.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** A provider that only answers queries. */
	public abstract static class QueryOnlyProvider extends ContentProvider {
		/**
		 * The write side is stubbed: getType and insert give null, and delete and update report
		 * zero rows changed. Subclasses add onCreate and query, and ContactsProvider also
		 * overrides insert.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's contacts, held in a small SQLite database. */
	public static class ContactsProvider extends QueryOnlyProvider {
		/**
		 * An in-memory database opened in onCreate; it lives as long as this provider and is
		 * rebuilt empty whenever freshApp creates a new provider.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Each row is one phone or email entry of a contact. The mimetype column holds the
			// plain words 'phone' or 'email', and query filters on exactly those words.
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, photo_id INTEGER,"
					+ " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
			// One row per contact_id. has_phone_number is 1 when any of the contact's rows has
			// mimetype 'phone'; for example, a contact with one phone row and one email row gives
			// 1.
			db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name,"
					+ " MAX(mimetype = 'phone') AS has_phone_number FROM data GROUP BY contact_id");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			String path = uri.getPath();
			// Only the path "/contacts" reads the view; every other path reads the raw data table.
			builder.setTables(path.equals("/contacts") ? "contacts" : "data");
			// "/data/phones" keeps phone rows, and every other data path keeps only email rows,
			// plain "/data" included. A query on the generic data URI therefore never returns
			// phone rows.
			if (!path.equals("/contacts"))
				builder.appendWhere(path.equals("/data/phones") ? "mimetype = 'phone'" : "mimetype = 'email'");
			// The builder ANDs the caller's selection with the appended mimetype clause; no
			// grouping or having is applied.
			return builder.query(db, projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Rows always go into the data table, whatever the URI. The result is the given URI
			// with the new row id appended, so the first insert on the data URI ends in "/1". A
			// failed insert returns -1, and the URI then ends in "/-1".
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
		}
	}

	/** The phone's pictures: a picked content URI gives back the file it was made from. */
	public static class MediaProvider extends QueryOnlyProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single-column cursor with one row. That row holds the URI's "file" query
			// parameter, or null when the URI has none.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getQueryParameter("file") });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the same path read-only. A path that does not exist makes
			// ParcelFileDescriptor.open throw FileNotFoundException.
			return ParcelFileDescriptor.open(new File(uri.getQueryParameter("file")), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** Taps the screen's add-image view and picks a new picture, as the user does; gives its path. */
	protected String pickImage(Activity activity, int add_image_id) throws IOException {
		// A real 32×32 PNG is written to a temp file so that image decoding gets valid data; new
		// BufferedImage pixels start out black.
		File file = File.createTempFile("picked", ".png");
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", file);
		// The path travels inside the URI's "file" parameter, which MediaProvider reads back for
		// both query and openFile.
		pickImageAt(activity, add_image_id, "content://media/external/images/media/1?file=" + Uri.encode(file.getPath()));
		return file.getPath();
	}

	/** Taps the add-image view and picks the picture at this address; with no file it has no path. */
	protected static void pickImageAt(Activity activity, int add_image_id, String address) {
		// The click must start an activity for result. If it does not,
		// getNextStartedActivityForResult gives null and reading .intent throws.
		activity.findViewById(add_image_id).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers RESULT_OK, with the address as the result's data, through the activity's result
		// callback, just as a gallery pick would.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(address)));
	}

	/**
	 * These three fields are set again by freshApp before every test.
	 */
	protected Application app;
	protected SharedPreferences prefs;
	protected DatabaseHandler tasksdb;

	@Before
	public void freshApp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Registering under the real authorities makes the app's content-resolver calls on
		// ContactsContract and MediaStore URIs reach the two providers above.
		Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		// AppSettings is built first, and the static fields after it are then forced to known
		// starting values, because static state can outlive a single test.
		new AppSettings(app);
		AppSettings.now_tab = -99;
		AppSettings.is_set_spinner_on_twitter = false;
		HomeActivity.TASKS_FILTER_MODE_TIME = "No Time Filter";
		HomeActivity.TASKS_FILTER_MODE_TYPE = "No Task Filter";
		// Each test gets its own DatabaseHandler on the fresh application.
		tasksdb = new DatabaseHandler(app);
	}

	/** The store's record of what this user bought; only a test writes to it. */
	@SuppressWarnings("unchecked")
	protected static Set<String> storeRecord() throws Exception {
		// owned_skus is a private static field of IabHelper. It is reached by reflection, and
		// get(null) reads it because it is static.
		Field owned = IabHelper.class.getDeclaredField("owned_skus");
		owned.setAccessible(true);
		return (Set<String>) owned.get(null);
	}

	@After
	public void clearStore() throws Exception {
		// Runs after every test, so a purchase added through buyFacebook never carries over.
		storeRecord().clear();
	}

	/** Facebook paid at the store, as the premium screen's inventory query then finds it. */
	protected static Activity buyFacebook() throws Exception {
		// The product id is the two AppSettings parts joined together. setup() then runs create,
		// start and resume, so the premium screen's inventory query sees the purchase.
		storeRecord().add(AppSettings.can_use_facebook_id_1 + AppSettings.can_use_facebook_id_2);
		return Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
	}

	/**
	 * Writes two data rows under one contact id, first a phone row and then an email row. The same
	 * ContentValues is reused, so the second insert keeps contact_id and display_name and replaces
	 * only mimetype and data1. The contacts view then shows one contact with has_phone_number 1.
	 */
	protected void addContact(int id, String name, String phone, String email) {
		ContentValues values = new ContentValues();
		values.put("contact_id", id);
		values.put("display_name", name);
		values.put("mimetype", "phone");
		values.put("data1", phone);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values.put("mimetype", "email");
		values.put("data1", email);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * The request code is built into the uuid, body and subject, so addTask(3, ...) gives "uuid-3"
	 * and "subject 3". The time is stored as a decimal millisecond string and the status as
	 * "Pending".
	 */
	protected Task addTask(int request_code, String action, long time, String repeat) {
		Task task = new Task("uuid-" + request_code, request_code, action, String.valueOf(time), "day", "Ann - 555",
				"body " + request_code, "subject " + request_code, "Pending", repeat, "");
		tasksdb.addTask(task);
		return task;
	}

	/** The task's alarm going off. */
	protected void fire(int request_code) {
		// Runs TaskReceiver.onReceive synchronously on the test thread with only the request_code
		// extra, instead of waiting for AlarmManager.
		new TaskReceiver().onReceive(app, new Intent(app, TaskReceiver.class).putExtra("request_code", request_code));
	}

	protected String notificationTitle(int id) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification's "android.title" extra. An id with no notification gives null,
		// and the dereference then throws.
		return shadowOf(manager).getNotification(id).extras.getString("android.title");
	}

	protected List<HistoryTask> history() {
		// Ordered by ascending id, so get(0) is the oldest history row.
		return AppSettings.history_db.getAllTasks("SELECT * FROM TASKS_HISTORY order by id asc");
	}

	/** Runs the main looper until the condition holds; background work runs on real threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives a 15-second wall-clock budget. If the condition already holds, the loop is skipped
		// and the method returns at once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// Throwing AssertionError fails the test instead of letting it hang.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Draining the main looper runs results that background threads have posted to it. The
			// 10 ms sleep then gives those threads time to move on before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toastText() {
		// Gives null when no toast has been shown yet.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		// Plain text toasts have no view and are read through ShadowToast. Custom toasts are read
		// from their textToShow view, so a custom view without that id makes the next line throw.
		if (toast.getView() == null)
			return ShadowToast.getTextOfLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.textToShow)).getText().toString();
	}

	protected static Dialog dialog() {
		// The most recently shown dialog, or null if there has been none.
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		// Throws if the id is missing or the view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void select(Spinner spinner, int position) {
		// The listener is also called directly, so the screen reacts within this call. The view
		// passed is null and the id equals the position; a spinner with no listener makes this
		// throw.
		spinner.setSelection(position);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	protected static void click(Dialog dialog, int id) {
		((Button) dialog.findViewById(id)).performClick();
		// Idling afterwards lets main-looper work posted by the click, such as dismissals and
		// toasts, finish before the test asserts.
		idle();
	}
}
