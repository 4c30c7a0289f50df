/*
 * Runs the home screen. It lists scheduled tasks from the local database, or past tasks from a
 * history database, narrowed by three spinners. It also hosts the busy-mode toggle, ad loading and
 * a series of prompt dialogs chosen from the app-entry counter in AppSettings. onCreate must call
 * Init first, because later steps read sharedPreferences, new_task and adView. After that it fills
 * the spinners, loads the list, attaches the listeners and picks at most one prompt. The spinner
 * listeners store the current filters in static strings, and populateTasksList and
 * populateHistoryTasks rebuild their SQL query and adapter from those strings on every call.
 */
package com.fenratro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fenratro.R;
import com.fenratro.adapters.HistoryTaskAdapter;
import com.fenratro.adapters.TaskAdapter;
import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.ExitNotifier;
import com.fenratro.utills.JokesAndTips;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;

import common.services.billing.InAppBillingActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity {

	/**
	 * Rows from the latest active-task query, replaced on each populateTasksList call; onCreate
	 * checks its size to decide whether to start the welcome text cycle.
	 */
	List<Task> tasks_list;
	/**
	 * Filled from AppSettings.history_db only while the mode spinner is on "History".
	 */
	List<HistoryTask> history_tasks_list;
	ListView lvTasksList;

	/**
	 * Static, so each Init replaces the handler seen by every instance of this activity in the
	 * process.
	 */
	static DatabaseHandler databaseHandler;

	Spinner spinner_time_range, spinner_task_filter, spinner_tasks_mode;

	/**
	 * The spinners' last selected texts, kept static so they outlive a single activity instance. A
	 * type text containing "Filter" means no action clause is added.
	 */
	static String TASKS_FILTER_MODE_TIME = "No Time Filter";
	static String TASKS_FILTER_MODE_TYPE = "No Task Filter";
	static String TASKS_FILTER_ACITVE_HISTORY_TYPE = "Active";

	Button new_task;

	TextSwitcher no_text_textSwitcher;
	/**
	 * Index of the next string in no_tasks_strings; animateView wraps it to 0 once it reaches the
	 * array length.
	 */
	int current_text_counter = 0;
	/**
	 * Milliseconds between welcome text switches.
	 */
	int BASE_DELAY_FOR_TEXT_SWITCHER = 5000;
	// Runs the welcome text cycle; its callbacks are removed in onDestroy.
	final Handler text_switcher_handler = new Handler();
	ImageView busy_image;
	boolean is_contacts_set = false;

	ImageView no_adds, assistant_image;
	TextView greeting, daily_status;
	SharedPreferences sharedPreferences; 

	Animation animation;

	AppSettings appSettings;

	private InterstitialAd interstitial;
	private AdView adView;

	/**
	 * The two texts the welcome TextSwitcher cycles through while no tasks exist.
	 */
	String[] no_tasks_strings = {"Welcome to MyAssistant! \n\n", "Use the button on the buttom \nto add new tasks!"};
	SystemUtills utills;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which Android enforces by
		// throwing; setFeatureInt then applies the custom title layout once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_home);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		// Init also calls AppSettings.increment_app_entries before any of the entry-counter checks
		// below run.
		Init();

		// Ads load only from the second counted entry on and while show_adds is set. Otherwise the
		// new-task button is pinned to the bottom of its RelativeLayout parent.
		if (AppSettings.get_app_enries_counter() >= 2  && AppSettings.show_adds) {
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			// If Play services do not report SUCCESS, nothing is loaded and interstitial stays
			// null.
			if (status == ConnectionResult.SUCCESS) {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				AdRequest interstatialadRequest = new AdRequest.Builder().build();
				interstitial.loadAd(interstatialadRequest);
				// adView is non-null here because show_adds being true made Init look it up.
				adView.loadAd(adRequest);
			}
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) new_task.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			new_task.setLayoutParams(params);
		}

		assistant_image = (ImageView) findViewById(R.id.imageView1);
		assistant_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPickAssistant();

			}

		});
		setAssistantImage();
		// Blink effect: alpha goes from 1 to 0 over 850 ms, reverses and repeats forever.
		// populateTasksList starts it on new_task when the task table shows nothing.
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(850);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		spinner_tasks_mode = (Spinner) findViewById(R.id.mode_spinner);
		spinner_time_range = (Spinner) findViewById(R.id.timeRangeSpinner);
		spinner_task_filter = (Spinner) findViewById(R.id.taskFilterSpinner);
		lvTasksList = (ListView) findViewById(R.id.tasksListView);
		busy_image = (ImageView) findViewById(R.id.title_button_phone_status);
		no_adds = (ImageView) findViewById(R.id.no_adsIV);
		no_text_textSwitcher = (TextSwitcher) findViewById(R.id.No_tasks_text_view);
		greeting = (TextView) findViewById(R.id.greetingTextView);
		daily_status = (TextView) findViewById(R.id.dailyStatusTextView);
		daily_status.setText(AppSettings.getAssistantGretting("home_activity"));
		checkBusyStatus();
		setNoAdsButton();

		// Adapters must be set before setSpinnersEvents, because every listener reads
		// getSelectedItem from all the spinners.
		populateTasksModeSpinner();
		populateTimeRangesSpinner();
		populateTaskFilterSpinner();
		// Needs new_task, animation, lvTasksList and no_text_textSwitcher, all assigned above.
		populateTasksList();
		setNewTaskButton();
		setSpinnersEvents();
		setBusyButton(this);

		// The welcome cycle starts only when the first query, run with the current static filters,
		// returned no rows.
		if (tasks_list.size() == 0) {
			setNoTasksAnimation();
		}
		// On the first counted entry, API levels above 8 get the getting-started dialog that
		// offers the video; older ones get the plain text dialog.
		if (AppSettings.get_app_enries_counter() == 1) {
			if (android.os.Build.VERSION.SDK_INT > 8) {
				OpenGettingStarted(this);
			} else {
				openUseMeDialog(this);

			}
		}
		if (!AppSettings.user_name.equals("undefined"))
			this.greeting.setText("Hello " + AppSettings.user_name + ",");

		// With no user_name stored, only the name dialog shows. Otherwise at most one prompt
		// appears, checked in this order: joke, tip, rate, contact. For example, at entry 8 with
		// the joke and tip already shown, the contact dialog appears. At entry 10 it appears only
		// once rating has been prompted, because the >9 rate check comes first.
		if (sharedPreferences.getString("user_name", "not_set").equals("not_set")) {

			openUserNameDialog(this);
		} else {
			if (AppSettings.get_app_enries_counter() >= 2 && !AppSettings.is_joke_shown) {
				openTellMeAJokeOrTip(this, "Joke");
				AppSettings.setIsJokeTold(true);
			} else if (AppSettings.get_app_enries_counter() >= 2  && !AppSettings.is_tip_shown) {
				openTellMeAJokeOrTip(this, "Tip");
				AppSettings.setIsTipTold(true);
			} else if (AppSettings.get_app_enries_counter() > 9 && !AppSettings.getIsRateMePrompted()) {
				HomeActivity.showRateDialog(this);
			} else if (AppSettings.get_app_enries_counter() > 7 && !AppSettings.getIsContactUsPrompted()) {
				showHelpDialog();
				AppSettings.setIsContactUsPrompted(true);
			}
		}

	}

	/**
	 * Shows the interstitial only after it has finished loading; it relies on onCreate having
	 * created it.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with activityStop in onStop so EasyTracker can record when the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Public entry point that reloads the active-task list with the current static filters.
	 */
	public void refreshTasks() {
		populateTasksList();
	}

	public void startPickAssistant() {
		Intent intent = new Intent(this, PickAssistant.class);
		startActivity(intent);
	}

	/**
	 * Shows the first text at once. The runnable first fires after BASE_DELAY_FOR_TEXT_SWITCHER ms
	 * and then reposts itself at that interval until the activity is destroyed.
	 */
	private void setNoTasksAnimation() {
		no_text_textSwitcher.setText(no_tasks_strings[current_text_counter]);
		no_text_textSwitcher.setInAnimation(this, android.R.anim.fade_in);
		no_text_textSwitcher.setOutAnimation(this, android.R.anim.fade_out);
		// Cycles through the welcome texts, rescheduling itself each time
		text_switcher_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Traced with counter 0: onCreate already shows string 0, the first run shows
				// string 0 again and sets the counter to 1, the next run shows string 1, and the
				// one after wraps back to 0.
				animateView();
				text_switcher_handler.postDelayed(this, BASE_DELAY_FOR_TEXT_SWITCHER);
				BASE_DELAY_FOR_TEXT_SWITCHER = 5000;

			}
		}, BASE_DELAY_FOR_TEXT_SWITCHER);

	}

	private void checkBusyStatus() {
		// A missing "IsBusy" key counts as "NO", so the available icon is the default.
		if (sharedPreferences.getString("IsBusy", "NO").equals("YES")) {
			busy_image.setImageResource(R.drawable.phone_unavailable);
		} else {

			busy_image.setImageResource(R.drawable.phone_available);
		}
	}

	/**
	 * Reloads the active-task query on every matching broadcast, whatever the mode spinner shows.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			populateTasksList();
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// A null token removes every pending post, which ends the self-reposting welcome runnable.
		text_switcher_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so broadcasts refresh the list only while the
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppSettings.is_set_spinner_on_twitter = false;

		// The banner resumes only when it exists and ads are on. Otherwise it is hidden (if
		// present) and the new-task button is pinned to the parent bottom.
		if (adView != null && AppSettings.show_adds) {
			adView.resume();
		} else {
			if (adView != null)
				adView.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) new_task.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			new_task.setLayoutParams(params);
		}

		// Each spinner goes back to its first entry. The reload below uses the static filter
		// strings, which the selection listeners overwrite whenever they run.
		spinner_tasks_mode.setSelection(0);
		spinner_task_filter.setSelection(0);
		spinner_time_range.setSelection(0);
		populateTasksList();
		checkBusyStatus();
		setAssistantImage();
		// Receives local broadcasts sent with the action "custom-event-name".
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));

		if (!AppSettings.user_name.equals("undefined"))
			this.greeting.setText("Hello " + AppSettings.user_name + ",");
		daily_status.setText(AppSettings.getAssistantGretting("home_activity"));

	}

	/**
	 * Sets up the shared state that the rest of onCreate and the listeners depend on. It must run
	 * after setContentView, since it looks up views.
	 */
	private void Init() {
		databaseHandler = new DatabaseHandler(this);
		tasks_list = new ArrayList<Task>();
		history_tasks_list = new ArrayList<HistoryTask>();
		utills = new SystemUtills();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// AppSettings is constructed here, before its static members are used below.
		appSettings = new AppSettings(this);
		AppSettings.increment_app_entries();

		// adView is looked up only when ads are on; otherwise it stays null, which onResume checks
		// before using it.
		if (AppSettings.show_adds) {
			adView = (AdView) findViewById(R.id.adView);
		}

		new_task = (Button) findViewById(R.id.button_new_task);
	}

	/**
	 * Spinner item texts come from string array resources. populateTasksList, populateHistoryTasks
	 * and the mode listener compare these texts against literals such as "Today", "SMS" and
	 * "History", so the resources and the code must match.
	 */
	private void populateTimeRangesSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.time_ranges, android.R.layout.simple_spinner_item);
		// / Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_time_range.setAdapter(adapter);
	}

	private void populateTasksModeSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tasks_filter, android.R.layout.simple_spinner_item);
		// / Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_tasks_mode.setAdapter(adapter);
	}

	private void populateTaskFilterSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.task_types, android.R.layout.simple_spinner_item);
		// / Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_task_filter.setAdapter(adapter);
	}

	/**
	 * Builds an optional WHERE on the action column. For example, filter "Email" yields "SELECT  *
	 * FROM TASKS_HISTORY WHERE action = 'EMAIL' order by time desc", newest first. Time filters
	 * are ignored here.
	 */
	public void populateHistoryTasks() {

		String where = "";
		if (!TASKS_FILTER_MODE_TYPE.contains("Filter")) {
			if (TASKS_FILTER_MODE_TYPE.equals("SMS")) {
				where += " WHERE action = 'SMS'";
			} else if (TASKS_FILTER_MODE_TYPE.equals("Email")) {
				where += " WHERE action = 'EMAIL'";
			} else if (TASKS_FILTER_MODE_TYPE.equals("Reminder")) {
				where += " WHERE action = 'REMINDER'";
			} else if (TASKS_FILTER_MODE_TYPE.equals("Social Networks")) {
				where += " WHERE action = 'SOCIAL_NETWORKS_FB'";
			}
		}
		String query = "SELECT  * FROM TASKS_HISTORY" + where + " order by time desc";

		history_tasks_list = AppSettings.history_db.getAllTasks(query);
		HistoryTaskAdapter adapter = new HistoryTaskAdapter(this, history_tasks_list);
		lvTasksList.setAdapter(adapter);
		// The list becomes visible only when rows exist; with zero rows its visibility is left as
		// it was.
		if (history_tasks_list.size() > 0)
			lvTasksList.setVisibility(View.VISIBLE);

	}

	/**
	 * Time clauses use the day starts from TimeUtills. For example, if getTimeAtDayStart(1) is
	 * 1000 and getTimeAtDayStart(2) is 2000, "Tomorrow" appends " AND time >=1000 AND time < 2000".
	 * Any other time text adds no clause.
	 */
	public void populateTasksList() {
		String where = "";
		if (!TASKS_FILTER_MODE_TIME.contains("filter")) {
			if (TASKS_FILTER_MODE_TIME.equals("Today")) {
				String tommorow = String.valueOf(TimeUtills.getTimeAtDayStart(1));
				where += " AND time <" + tommorow;
			} else if (TASKS_FILTER_MODE_TIME.equals("Tomorrow")) {
				String tommorow = String.valueOf(TimeUtills.getTimeAtDayStart(1));
				String two_days_from_now = String.valueOf(TimeUtills.getTimeAtDayStart(2));
				where += " AND time >=" + tommorow + " AND time < " + two_days_from_now;
			} else if (TASKS_FILTER_MODE_TIME.equals("Later")) {
				String two_days_from_now = String.valueOf(TimeUtills.getTimeAtDayStart(2));
				where += " AND time >=" + two_days_from_now;
			}

		}
		// Type clauses start with AND because the base query already has a WHERE. For example,
		// "Tomorrow" with "SMS" ends in "AND time >=t1 AND time < t2 AND action = 'SMS' order by
		// time asc".
		if (!TASKS_FILTER_MODE_TYPE.contains("Filter")) {

			if (TASKS_FILTER_MODE_TYPE.equals("SMS")) {
				where += " AND action = 'SMS'";
			} else if (TASKS_FILTER_MODE_TYPE.equals("Email")) {
				where += " AND action = 'EMAIL'";
			} else if (TASKS_FILTER_MODE_TYPE.equals("Reminder")) {
				where += " AND action = 'REMINDER'";
			} else if (TASKS_FILTER_MODE_TYPE.equals("Social Networks")) {
				where += " AND action = 'SOCIAL_NETWORKS_FB'";
			}
		}
		// Rows whose action is ReleaseFromBusy never appear in the list; results are sorted by
		// time, earliest first.
		String query = "SELECT  * FROM TASKS WHERE action != 'ReleaseFromBusy' " + where + " order by time asc";

		tasks_list = databaseHandler.getAllTasks(query);

		// The second query ignores the filters, so the empty state shows only when the table has
		// no visible tasks at all. When filters alone match nothing, the list is shown with an
		// empty adapter.
		List<Task> all_tasks = databaseHandler.getAllTasks("SELECT  * FROM TASKS WHERE action != 'ReleaseFromBusy' ");
		if (tasks_list.size() == 0 && all_tasks.size() == 0) {
			// Blinks the new-task button to draw attention while no tasks exist.
			new_task.startAnimation(animation);

				lvTasksList.setVisibility(View.GONE);
				no_text_textSwitcher.setVisibility(View.VISIBLE);
		} else {
			// Stops the blink once any task exists.
			new_task.clearAnimation();
			TaskAdapter adapter = new TaskAdapter(this, tasks_list);
			lvTasksList.setAdapter(adapter);
			lvTasksList.setVisibility(View.VISIBLE);
			no_text_textSwitcher.setVisibility(View.GONE);
		}

	}

	private void setNewTaskButton() {

		try {
			new_task.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The interstitial is tried only from the second entry on, with ads enabled
					// and AppSettings.getRandom(0, 2) returning 0. The task activity opens either
					// way.
					if (AppSettings.get_app_enries_counter() >= 2 && AppSettings.show_adds
							&& AppSettings.getRandom(0, 2) == 0) {
						displayInterstitial();
					}
					Intent intent = new Intent(HomeActivity.this, TasksTabLayoutActivity.class);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setSpinnersEvents() {
		// The time listener reloads only the active list; displayHistoryTasks disables this
		// spinner in history mode.
		spinner_time_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				TASKS_FILTER_MODE_TIME = spinner_time_range.getSelectedItem().toString();
				TASKS_FILTER_MODE_TYPE = spinner_task_filter.getSelectedItem().toString();

				populateTasksList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		// The type listener also reads the mode spinner, so it reloads whichever list, active or
		// history, is showing.
		spinner_task_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				TASKS_FILTER_MODE_TIME = spinner_time_range.getSelectedItem().toString();
				TASKS_FILTER_MODE_TYPE = spinner_task_filter.getSelectedItem().toString();
				TASKS_FILTER_ACITVE_HISTORY_TYPE = spinner_tasks_mode.getSelectedItem().toString();
				if (TASKS_FILTER_ACITVE_HISTORY_TYPE.equals("Active")) {
					populateTasksList();
				} else {
					populateHistoryTasks();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
		// The mode listener switches between history and active display; both paths reread the
		// time and type texts first.
		spinner_tasks_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				TASKS_FILTER_MODE_TIME = spinner_time_range.getSelectedItem().toString();
				TASKS_FILTER_MODE_TYPE = spinner_task_filter.getSelectedItem().toString();
				if (spinner_tasks_mode.getSelectedItem().toString().equals("History")) {
					displayHistoryTasks();
				} else {
					displayActiveTasks();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	/**
	 * Inflates the custom toast layout with the current assistant icon. The duration argument is
	 * passed straight to Toast.setDuration.
	 */
	public void ShowToast(String message, int duration) {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
		ImageView image1 = (ImageView) layout.findViewById(R.id.imageView1);
		image1.setImageResource(AppSettings.getAssistantIcon());
		TextView text = (TextView) layout.findViewById(R.id.textToShow);
		text.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Tapping the icon either offers to cancel busy mode, when "IsBusy" is "YES", or opens
	 * BusyActivity to set it up.
	 */
	private void setBusyButton(Context context) {
		final Context cont = context;
		busy_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sharedPreferences.getString("IsBusy", "NO").equals("YES")) {

					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {

							case DialogInterface.BUTTON_POSITIVE:
								// A missing "RequestCode" reads as -99, in which case nothing is
								// undone, "IsBusy" stays "YES" and the icon stays unchanged.
								int request_code = sharedPreferences.getInt("RequestCode", -99);
								if (request_code != -99) {
									SystemUtills.calcelAlarmManagerEvenet(cont, request_code);
									// Restores the ringer mode saved when busy mode began, falling
									// back to normal if none was saved.
									int ringer_state = sharedPreferences.getInt("PhoneState", AudioManager.RINGER_MODE_NORMAL);

									SharedPreferences.Editor editor = sharedPreferences.edit();

									SystemUtills.setRingerMode(cont, ringer_state);
									SystemUtills.setPhoneListener(cont, PhoneStateListener.LISTEN_NONE);
									editor.putString("ReplySMS", "UnDefined");
									editor.putString("IsBusy", "NO");
									// Removes the task row tied to this request code, the same
									// code used for the alarm and the notification.
									databaseHandler.deleteTaskByRequestCode(request_code);

									SystemUtills.cancelNotification(cont, request_code); 
									ShowToast("Your phone is no longer on busy mode", 7);

									// All busy-mode resets are written together here, before
									// checkBusyStatus below rereads "IsBusy" to update the icon.
									editor.commit();
								} else {
									System.out.println("Dont CancelBusy");
								}
								checkBusyStatus();
								break;

							default:
								break;
							}
						}
					};
					new AlertDialog.Builder(cont).setMessage("Phone currently on Busy mode, Cancel?").setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener).show();
				} else {
					// Same conditional interstitial as the new-task button before opening
					// BusyActivity.
					if (AppSettings.get_app_enries_counter() >= 2  && AppSettings.show_adds
							&& AppSettings.getRandom(0, 2) == 0) {
						displayInterstitial();
					}
					Intent intent = new Intent(HomeActivity.this, BusyActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void setNoAdsButton() {
		no_adds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, InAppBillingActivity.class);
				startActivity(intent);
			}
		});
	}

	private void animateView() {
		try {
			// Wrapping before the lookup keeps the index inside the array, even after the counter
			// reaches its length.
			if (current_text_counter == no_tasks_strings.length) {
				current_text_counter = 0;
			}
			no_text_textSwitcher.setText(no_tasks_strings[current_text_counter]);

			current_text_counter++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; unknown ids fall through to the superclass.
		switch (item.getItemId()) {

		case R.id.Contact_us:
			showHelpDialog();
			break;
		case R.id.Email_settings:
			startActivity(new Intent(this, EmailSettings.class));
			break;
		case R.id.assistant_settings:
			startActivity(new Intent(this, PickAssistant.class));
			break;
		case R.id.set_user_name:
			openUserNameDialog(this);
			break;
		case R.id.busy_mode_help:
			BusyActivity.openBustActivityFirstTimeDialog(HomeActivity.this);
			break;
		case R.id.getting_started:
			// As on first launch, API levels above 8 open the video activity directly; older ones
			// get the text dialog.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				Intent i = new Intent(this, youTubeVideo.class);
				startActivity(i);
			} else {
				openUseMeDialog(this);

			}
			break;
		case R.id.joke:
			openTellMeAJokeOrTip(this, "Joke");
			break;
		case R.id.tip:
			openTellMeAJokeOrTip(this, "Tip");
			break;
		case R.id.privacy:
			openPrivacy();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void openPrivacy() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacy/privacy.html"));
		startActivity(browserIntent);

	}

	private void setAssistantImage() {

		// Maps the stored choice "image1" to "image4" to a drawable, defaulting to "image1". Any
		// other value leaves the current image in place.
		String image = sharedPreferences.getString("assistant_image", "image1");
		if (image.equals("image1")) {
			assistant_image.setImageResource(R.drawable.office_girl);
		}
		if (image.equals("image2")) {
			assistant_image.setImageResource(R.drawable.office_man_1);
		}
		if (image.equals("image3")) {
			assistant_image.setImageResource(R.drawable.office_girl_2);
		}
		if (image.equals("image4")) {
			assistant_image.setImageResource(R.drawable.office_man_2);
		}

	}

	public void openUserNameDialog(Context context) {
		final Context con = context;
		final Dialog dialog = new Dialog(con);

		dialog.setContentView(R.layout.insert_name);
		dialog.setTitle("User name");

		ImageView assistant_image = (ImageView) dialog.findViewById(R.id.imageView1);
		final EditText user_name_ET = (EditText) dialog.findViewById(R.id.user_name_ET);
		assistant_image.setImageResource(AppSettings.getAssistantIcon());

		Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);
		Button not_now = (Button) dialog.findViewById(R.id.not_now_BT);

		confrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input keeps the dialog open and shows a toast. Otherwise the name is saved
				// in both preferences and AppSettings, and the greeting updates at once.
				if (user_name_ET.getText().toString().equals(""))
					ShowToast("You do have a name dont you?", Toast.LENGTH_SHORT);
				else {
					setUserName(user_name_ET.getText().toString());
					AppSettings.setUserName(user_name_ET.getText().toString());
					HomeActivity.this.greeting.setText("Hello " + user_name_ET.getText().toString() + ",");
					ShowToast("Looking forward to working with you " + user_name_ET.getText().toString(), Toast.LENGTH_SHORT);
					dialog.dismiss();

				}

			}
		});
		not_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The type "Joke" selects jokes, and any other value selects tips. The "another" button
	 * fetches a new entry of the same type without closing the dialog.
	 */
	public void openTellMeAJokeOrTip(Context context, final String type) {
		final Context con = context;
		final Dialog dialog = new Dialog(con);

		dialog.setContentView(R.layout.tell_me_joke_tip);

		TextView greetings = (TextView) dialog.findViewById(R.id.greetingTextView);
		ImageView assistant_image = (ImageView) dialog.findViewById(R.id.imageView1);
		final TextView joke_or_tip_text = (TextView) dialog.findViewById(R.id.joke_or_tip_text);
		assistant_image.setImageResource(AppSettings.getAssistantIcon());

		Button another = (Button) dialog.findViewById(R.id.another_one_BT);
		Button thanks = (Button) dialog.findViewById(R.id.thanks_BT);
		if (type.equals("Joke")) {
			dialog.setTitle("Here is a Joke for you!");
			joke_or_tip_text.setText(JokesAndTips.getJoke());

		} else {
			dialog.setTitle("Here is a life Tip");
			greetings.setText("You can ask me any time using the options -> give me a tip");
			joke_or_tip_text.setText(JokesAndTips.getTip());

		}
		another.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("Joke")) {
					joke_or_tip_text.setText(JokesAndTips.getJoke());
				} else {
					joke_or_tip_text.setText(JokesAndTips.getTip());

				}
			}
		});
		thanks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void setUserName(String user_name) {
		System.out.println(user_name);
		// commit writes synchronously, so the "user_name" check in onCreate sees the name on the
		// next launch.
		sharedPreferences.edit().putString("user_name", user_name).commit();
	}

	@Override
	public void onBackPressed() {
		// Signals exit through ExitNotifier before finishing, instead of the default back
		// handling.
		ExitNotifier.getInstance().doExit(true);
		finish();
	}

	/**
	 * Text-only introduction, used instead of the video guide on API level 8 and below.
	 */
	private void openUseMeDialog(Context context) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.use_me);
		dialog.setTitle("My Android Assistant");

		ImageView assistant = (ImageView) dialog.findViewById(R.id.imageView1);
		int assistant_icon = AppSettings.getAssistantIcon();
		assistant.setImageResource(assistant_icon);

		TextView use_me = (TextView) dialog.findViewById(R.id.use_me_TV);
		use_me.setText("Use me to perform various tasks:\n\n" + " - Send or schedule SMS\n" + " - Send or schedule Emails\n"
				+ " - Schedule and post on Facebook\n" + " - Set reminders\n" + " - Set your phone on \"busy mode\" and more...");

		Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);

		confrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Offers the video guide; confirming starts youTubeVideo and then closes the dialog.
	 */
	private void OpenGettingStarted(Context context) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.getting_started);
		dialog.setTitle("First Time Guide");

		ImageView assistant = (ImageView) dialog.findViewById(R.id.imageView1);
		int assistant_icon = AppSettings.getAssistantIcon();
		assistant.setImageResource(assistant_icon);

		Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);
		Button not_intrested = (Button) dialog.findViewById(R.id.not_now_BT);

		final Context activity = this;
		confrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, youTubeVideo.class);
				startActivity(i);

				dialog.dismiss();
			}
		});
		not_intrested.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * The time spinner is disabled because the history query has no time clause. The blink and the
	 * welcome text are cleared, since the history view does not use them.
	 */
	private void displayHistoryTasks() {
		new_task.clearAnimation();
		populateHistoryTasks();
		spinner_time_range.setEnabled(false);
		no_text_textSwitcher.setVisibility(View.GONE);

	}

	/**
	 * Re-enables the time filter, which the history view turned off.
	 */
	private void displayActiveTasks() {

		populateTasksList();
		spinner_time_range.setEnabled(true);
		new_task.setVisibility(View.VISIBLE);

	}

	/**
	 * Reuses the use_me layout, replacing the status line and the body with contact text.
	 */
	private void showHelpDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.use_me);
		dialog.setTitle("Contact us!");

		ImageView assistant = (ImageView) dialog.findViewById(R.id.imageView1);
		int assistant_icon = AppSettings.getAssistantIcon();
		assistant.setImageResource(assistant_icon);

		TextView use_me = (TextView) dialog.findViewById(R.id.use_me_TV);
		TextView status = (TextView) dialog.findViewById(R.id.dailyStatusTextView);
		status.setText("What else would you like me to do?");
		use_me.setText("Thank you for using this app!\n\n" + "We are working on new features and we will be happy to hear of your ideas "
				+ "FeedBacks or anything you think will add to your experience :)\n\n" + "contact@helpdesk.example");

		Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);

		confrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Static so it can run with any Context. It cannot be cancelled. "Rate Now" and "No, Thanks"
	 * both set the prompted flag, while "Later" leaves it unset so onCreate can show it again on a
	 * later launch. The market URI opens the store page for this package name.
	 */
	public static void showRateDialog(final Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String message = "If you enjoy using My Android Assistant, please take a moment to rate the app. Thank you for your support!";

		builder.setMessage(message).setTitle("Rate My Android Assistant").setIcon(AppSettings.getAssistantIcon()).setCancelable(false)
				.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppSettings.setIsRateMePrompted(true);
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
						dialog.dismiss();

					}
				}).setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppSettings.setIsRateMePrompted(true);

						dialog.dismiss();
					}
				});

		builder.create().show();
	}

}
