/*
 * Creates a new reminder or edits an existing one, choosing the mode from the launching intent's
 * extras. The chosen moment lives in one Calendar that the date and time pickers change and the
 * two text fields display. The confirm button checks the body and that moment. It then either
 * saves a new Task and registers its alarm, or replaces an existing Task's alarm and row. Each
 * Task's request code is shared by its database row, its broadcast intent and its PendingIntent.
 * An ad banner is loaded or hidden depending on AppSettings.
 */
package com.fenratro.views;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenratro.R;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.receivers.TaskReceiver;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;
import com.fenratro.utills.UUID_Generator;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReminderActivity extends Activity {

	/**
	 * repeat and repeat_spinner end up referring to the same spinner_repeat view; scheduling and
	 * updating read repeat_spinner.
	 */
	Spinner repeat, catagory;
	EditText reminder_text, reminder_title;
	Button button_confirm, button_cancel;
	TextView spinner_text_repeat;
	EditText pick_time_text, pick_date_text;
	String reminder_body_str, reminder_title_str;
	RadioGroup radio_group_pick_time;
	RadioButton radio_send_now, radio_scheduale;
	DatabaseHandler databaseHandler;
	Spinner repeat_spinner;
	Bundle bundle;
	/**
	 * Set to "EDIT" or "CREATE" in onCreate after init() has run; the confirm listener reads it at
	 * click time, so it sees the final value.
	 */
	String mode = "";
	AutoCompleteTextView autoCompleteTextView;

	private AdView adView;

	private static final int DIALOG_DATE = 1;
	private static final int DIALOG_TIME = 2;
	/**
	 * Single source of the reminder moment. onCreate seeds it, the picker callbacks change its
	 * fields, and the confirm handler validates and schedules from its millisecond value.
	 */
	private Calendar dateTime = Calendar.getInstance();
	/**
	 * Shows values such as "05, March" in an English locale and "14:30". The date text omits the
	 * year, but dateTime keeps it.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd, MMMM");
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.send_reminder_activity);

		init();

		// add ad
		if (AppSettings.get_app_enries_counter() >= 2
				&& AppSettings.show_adds) {
			// Reached only when the entries counter is at least 2 and ads are enabled; otherwise
			// GONE removes the banner from the layout space.
			final AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}

		// get passed information
		bundle = getIntent().getExtras();
		// check if task should be updated or created
		if (bundle != null && bundle.getString("MODE").equals("EDIT")) {
			mode = "EDIT";
			// the confirm button was labelled in init() before the mode was known
			button_confirm.setText("Updtae");

			System.out.println(bundle.getString("Body"));

			reminder_text.setText(bundle.getString("Body"));
			reminder_title.setText(bundle.getString("Subject"));

			// set Date and time information
			dateTime.setTimeInMillis(Long.valueOf(bundle.getString("Time")));

			pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
			pick_time_text.setText(timeFormatter.format(dateTime.getTime()));

			// Positions 1 to 3 must match the order of R.array.repeat_options; any other Repeat
			// value leaves the spinner at position 0.
			if (bundle.getString("Repeat").equals("Hourly")) {
				repeat_spinner.setSelection(1);
			} else if (bundle.getString("Repeat").equals("Daily")) {
				repeat_spinner.setSelection(2);
			} else if (bundle.getString("Repeat").equals("Weekly")) {
				repeat_spinner.setSelection(3);
			}

		} else {
			mode = "CREATE";
			dateTime.add(Calendar.MINUTE, 30); // creation mode, automatically
												// add 30 minutes to current
												// time

			pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
			pick_time_text.setText(timeFormatter.format(dateTime.getTime()));
		}

	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	private void populateRepeatSpinner() {
		repeat = (Spinner) findViewById(R.id.spinner_repeat);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.repeat_options, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeat.setAdapter(adapter);

	}

	private void init() {
		// Created once here and used by both scadualeTask and updateTask.
		databaseHandler = new DatabaseHandler(this);
		adView = (AdView) this.findViewById(R.id.adView);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		reminder_text = (EditText) findViewById(R.id.Reminder_text_TV);
		reminder_title = (EditText) findViewById(R.id.Reminder_title_TV);

		repeat_spinner = (Spinner) findViewById(R.id.spinner_repeat);

		spinner_text_repeat = (TextView) findViewById(R.id.text_repeat);
		pick_date_text = (EditText) findViewById(R.id.date_text);
		pick_time_text = (EditText) findViewById(R.id.Time_text);

		// Focus and click listeners both open the pickers. The first tap on an unfocused field
		// delivers focus rather than a click, and later taps while focused deliver clicks.
		pick_time_text.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					startTimePicker();
				}
			}
		});

		pick_date_text.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					startDatePicker();
				}
			}
		});

		pick_time_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimePicker();
			}
		});

		pick_date_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startDatePicker();
			}
		});

		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is set before the confirm listener exists, so the spinner always has items
		// when a confirm click reads its selection.
		populateRepeatSpinner();
		setButtonConfirm();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_DATE:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// Changes only year, month and day, keeping the hour and minute
							// already in dateTime; the month is zero-based, as Calendar expects.
							dateTime.set(year, monthOfYear, dayOfMonth);
							pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
						}
					}, dateTime.get(Calendar.YEAR),
					dateTime.get(Calendar.MONTH),
					dateTime.get(Calendar.DAY_OF_MONTH));
			break;
		case DIALOG_TIME:
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Sets only hour and minute; the date, and the seconds left from
							// Calendar.getInstance(), are untouched.
							dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
							dateTime.set(Calendar.MINUTE, minute);
							pick_time_text.setText(timeFormatter.format(dateTime.getTime()));
						}
					}, dateTime.get(Calendar.HOUR_OF_DAY),
					dateTime.get(Calendar.MINUTE), true);
			break;
		}
		return dialog;
	}

	private void setButtonConfirm() {
		if (mode.equals("EDIT")) {
			button_confirm.setText("Updtae");
		}
		button_confirm.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						// Check order: an empty body is rejected first, then a moment earlier than
						// the current clock; the title may be empty. The clock is read at click
						// time, so the create default of now plus 30 minutes passes unless the
						// user waits that long.
						try {
							reminder_title_str = reminder_title.getText().toString();
							reminder_body_str = reminder_text.getText().toString();
							if(reminder_body_str.equals("")){
								ShowToast("reminder is empty", Toast.LENGTH_LONG);
							}
							else{
								if (mode.equals("CREATE")) {
									// Example: with the screen opened at 10:00 the default is
									// 10:30. Picking 09:45 on the same day gives fewer
									// milliseconds than the current time, so it is rejected.
									if(dateTime.getTimeInMillis()<System.currentTimeMillis())
									{
										ShowToast("Selected time have passed, please select time in the future ", Toast.LENGTH_LONG);
										
									}
									else{
										scadualeTask();
										ShowToast("Task created successfully", Toast.LENGTH_LONG);
										finish();
									}
									
								} 
								else {
									if(dateTime.getTimeInMillis()<System.currentTimeMillis())
									{
										ShowToast("Selected time have passed, please select time in the future ", Toast.LENGTH_LONG);
										
									}
									else{
										// Update the old task
										updateTask();
										// Finish activity
										ShowToast("Task updated successfully", Toast.LENGTH_LONG);
										finish();
									}								
								}
							}

						} catch (Exception e) {
							// Any exception from reading the fields or scheduling lands here, and
							// the activity stays open so the user can try again.
							Toast.makeText(getApplicationContext(),
									"Reminder creation faild, please try again later!",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}

					}
				});
	}

	private void ShowToast(String string, int duration) {
		LayoutInflater inflater = getLayoutInflater();
		// show toast
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.custom_toast_layout));
		ImageView assistant_image = (ImageView) layout
				.findViewById(R.id.imageView1);
		// get the assistant image name
		String assistant = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("assistant_image", "image1");

		// set the assistant image to this layout
		if (assistant.equals("image1")) {
			assistant_image.setImageResource(R.drawable.office_girl);
		}
		if (assistant.equals("image2")) {
			assistant_image.setImageResource(R.drawable.office_man_1);
		}
		if (assistant.equals("image3")) {
			assistant_image.setImageResource(R.drawable.office_girl_2);

		}
		if (assistant.equals("image4")) {
			assistant_image.setImageResource(R.drawable.office_man_2);
		}

		TextView text = (TextView) layout.findViewById(R.id.textToShow);
		text.setText(string);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	private void scadualeTask() {
		// Each new task gets a fresh UUID and a request code one above the largest stored, so it
		// differs from every stored task's code. For example, a largest of 7 gives 8.
		String task_uuid = UUID_Generator.getUUID();
		String repeat =repeat_spinner.getSelectedItem().toString();
		int next_req_code=databaseHandler.getMaxRequestCode()+1;
		//scadule new reminder
		databaseHandler.addTask(new Task(task_uuid,
				next_req_code, "REMINDER", String
						.valueOf(dateTime.getTimeInMillis()), TimeUtills
						.getTimeDate(dateTime.getTimeInMillis(), "date time"), "",
				reminder_body_str, reminder_title_str, "Pending",repeat,""));
		
		// The same code is the intent extra and the PendingIntent request code, so the broadcast
		// carries the code the task row holds.
		Intent myIntent = new Intent(ReminderActivity.this, TaskReceiver.class);
		myIntent.putExtra("request_code", next_req_code);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				ReminderActivity.this, next_req_code, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// Hourly, Daily and Weekly register repeating wake-up alarms; Weekly uses INTERVAL_DAY *
		// 7, i.e. 604,800,000 ms. Any other spinner text gets a single one-shot alarm.
		if (repeat.equals("Hourly")) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(),
					AlarmManager.INTERVAL_HOUR, pendingIntent);		
		} else if (repeat.equals("Daily")) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pendingIntent);
		} else if (repeat.equals("Weekly")) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, pendingIntent);
		} 
		else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(), pendingIntent);
		}
	}

	/**
	 * Cancels the alarm under the original request code, then writes a Task with a new UUID but
	 * the same request code. It then registers a new alarm under that code, so the code linking
	 * row and alarm is unchanged.
	 */
	private void updateTask() {
		// cancel old reminder
		SystemUtills.calcelAlarmManagerEvenet(ReminderActivity.this, bundle
				.getInt("Request_code"));
		// update DB
		Task task = new Task(UUID_Generator.getUUID(), bundle
				.getInt("Request_code"), "REMINDER", String
				.valueOf(dateTime.getTimeInMillis()), TimeUtills
				.getTimeDate(dateTime.getTimeInMillis(), "date time"), "",
				reminder_body_str, reminder_title_str, "Pending" , repeat_spinner.getSelectedItem().toString(), "");
		databaseHandler.updateTask(task);

		// Start new alarm event
		SystemUtills.setAlarmManagerEvent(ReminderActivity.this, dateTime.getTimeInMillis(), "REMINDER", bundle
				.getInt("Request_code"));
	}

	private void startTimePicker() {
		showDialog(DIALOG_TIME);
	}

	private void startDatePicker() {
		showDialog(DIALOG_DATE);
	}

}
