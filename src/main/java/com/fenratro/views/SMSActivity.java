/*
 * Builds an SMS from comma-separated recipients, with contact suggestions, and either sends it now
 * or stores it as a pending SMS Task and sets an alarm for TaskReceiver, which may repeat. A
 * "MODE" extra of "EDIT" fills the form from an existing task, and confirm then rewrites that task
 * under the same request code. The dateTime calendar is shared state: onCreate seeds it, the date
 * and time dialogs change it, and the confirm handler reads it. The confirm handler fills
 * receipients and sms_body before calling scadualeTask or updateTask, which read those fields.
 */
package com.fenratro.views;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenratro.R;
import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.receivers.TaskReceiver;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.ContactListAdapter;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;
import com.fenratro.utills.UUID_Generator;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SMSActivity extends Activity 
{
	boolean is_contacts_loaded = false;

	// static contact list adapter
	static ContactListAdapter contactadapter;
	
	Button button_cancel,button_confirm;
	RadioButton radio_send_now , radio_scheduale;
	RadioGroup radio_group_pick_time;
	TextView spinner_text_repeat;
	EditText sms_text,pick_date_text,pick_time_text;
	Spinner repeat_spinner;
	MultiAutoCompleteTextView autoCompleteTextView;
	String [] contacts_list_phone_name;
	SharedPreferences sharedPreferences;
	ContentResolver contentResolver;
	DatabaseHandler databaseHandler;
	/**
	 * Written by the confirm click handler and read afterwards by scadualeTask and updateTask.
	 */
	String receipients, sms_body;
	/**
	 * Kept so updateTask can read the edited task's "Request_code".
	 */
	Bundle bundle;

	// Calendar
	private Calendar dateTime = Calendar.getInstance();
	/**
	 * Date field text such as "05, March", with no year; the time field shows 24-hour "HH:mm",
	 * e.g. "14:40".
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd, MMMM");
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_DATE = 1; 
	private static final int DIALOG_TIME = 2;
	private AdView adView;
	/**
	 * Empty until onCreate sets "EDIT" or "CREATE"; the confirm handler picks update or create
	 * from it.
	 */
	String mode="";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sms_activity);
		init();
		// The ad banner loads only when the app entry counter is at least 2 and ads are switched
		// on; otherwise the banner is hidden.
		if(AppSettings.get_app_enries_counter()>=2 && AppSettings.show_adds){
			AdRequest adRequest = new AdRequest.Builder().build();
	    	adView.loadAd(adRequest);
		}else {adView.setVisibility(View.GONE);}
		
		// Wired after init() has found the radio group and fields it toggles.
		setPickTimeForTaskButtons();

		// One row per phone number, sorted by CONTACT_ID so a contact's numbers sit together for
		// the adapter.
		final String[] PEOPLE_PROJECTION = new String[] {
				Phone._ID,
				Phone.CONTACT_ID,
				Phone.TYPE,
				Phone.NUMBER,
				Phone.LABEL,
				Phone.DISPLAY_NAME	    
		};

		Cursor people = getContentResolver().query(Phone.CONTENT_URI, PEOPLE_PROJECTION, null, null, Phone.CONTACT_ID);
		// Stored in the static field; onResume, which runs after onCreate, attaches it to the
		// recipients field.
		SMSActivity.contactadapter = new ContactListAdapter(this, people);
		bundle = getIntent().getExtras();
		
		// Any extras passed in must include "MODE", or equals is called on null and throws.
		if(bundle!=null && bundle.getString("MODE").equals("EDIT")){
			mode = "EDIT";
			// the confirm button was labelled in init() before the mode was known
			button_confirm.setText("Updtae");
			System.out.println(bundle.getString("Body"));
			// The trailing comma lets the user type the next recipient as a new token; the confirm
			// handler strips it again.
			this.autoCompleteTextView.setText(bundle.getString("Receipients")+",");
			this.sms_text.setText(bundle.getString("Body") );
			// "Time" must be epoch milliseconds as a numeric string, or Long.valueOf throws
			// NumberFormatException.
			this.dateTime.setTimeInMillis(Long.valueOf(bundle.getString("Time")));
			this.pick_date_text.setText(this.dateFormatter.format(this.dateTime.getTime()));
			this.pick_time_text.setText(this.timeFormatter.format(this.dateTime.getTime()));
			// Checking the schedule radio fires the group listener set in
			// setPickTimeForTaskButtons, which shows the date, time and repeat fields.
			this.radio_send_now.setChecked(false);
			this.radio_scheduale.setChecked(true);
			// Spinner positions 1 to 3 assume that order in repeat_options; any other value leaves
			// position 0.
			if(bundle.getString("Repeat").equals("Hourly")){
				this.repeat_spinner.setSelection(1);
			}else 
				if(bundle.getString("Repeat").equals("Daily")){
				this.repeat_spinner.setSelection(2);
				}else
					if(bundle.getString("Repeat").equals("Weekly")){
					this.repeat_spinner.setSelection(3);
				} 
		}else{
			//adding 30 minuets from now...
			dateTime.add(Calendar.MINUTE, 30);
			// E.g. opened at 14:10, the form starts at 14:40 the same day.
			mode = "CREATE";
			pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
			pick_time_text.setText(timeFormatter.format(this.dateTime.getTime()));
		}
	}


	@Override
	public void onResume(){
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Set on every resume; the comma tokenizer lets completion run on each comma-separated
		// part.
		this.autoCompleteTextView.setAdapter(contactadapter);
		this.autoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
	}
	
	/**
	 * Finds the views, hides the schedule fields until "schedule" is picked, and wires the picker,
	 * cancel and confirm handlers.
	 */
	private void init() 
	{
		contentResolver = getContentResolver();
		databaseHandler = new DatabaseHandler(this);
		adView = (AdView) findViewById(R.id.adView);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_confirm = (Button) findViewById(R.id.button_confirm);

		radio_send_now = (RadioButton)findViewById(R.id.Send_Now);
		radio_scheduale = (RadioButton)findViewById(R.id.schedule);

		radio_group_pick_time = (RadioGroup)findViewById(R.id.radioGroup1);
		sms_text = (EditText)findViewById(R.id.sms_text);
		repeat_spinner = (Spinner)findViewById(R.id.spinner_repeat);
		spinner_text_repeat = (TextView)findViewById(R.id.text_repeat);
		

		autoCompleteTextView = (MultiAutoCompleteTextView) findViewById(R.id.autocomplete_recepients);
		
		
		pick_date_text = (EditText)findViewById(R.id.date_text);
		pick_time_text = (EditText)findViewById(R.id.Time_text);

		spinner_text_repeat.setVisibility(View.GONE);
		pick_date_text.setVisibility(View.GONE);
		pick_time_text.setVisibility(View.GONE);
		
		
		// Focus opens the picker on the first tap, which gives the field focus; the click listener
		// covers later taps while it already has focus.
		pick_time_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                if(isFocus) {
                	startTimePicker();
                }
            }
        });
		
		pick_time_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startTimePicker();
				
			}
		});

		
		pick_date_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if(isFocus) {
                	startDatePicker();
                }
			}
		});
		
		pick_date_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDatePicker();
				
			}
		});
		
		button_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SMSActivity.this.finish();
					}
				}
				);


		// populateRepeatSpinner also hides the spinner, matching the hidden date and time fields.
		populateRepeatSpinner();
		setButtonConfirm();

	}

	private void populateRepeatSpinner() 
	{
		repeat_spinner.setVisibility(View.GONE);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.repeat_options, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeat_spinner.setAdapter(adapter);
	}


	/**
	 * With showDialog, this runs once per id and the dialog is reused, so each picker starts from
	 * dateTime as it was when it was first opened.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;

		switch(id) 
		{ 

		case DIALOG_DATE: 

			// date picker starts at the selected date
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() 
					{ 
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
				{ 
					// Only the date changes; the hour and minute already set are kept. monthOfYear
					// is zero-based, like Calendar.
					dateTime.set(year, monthOfYear, dayOfMonth); 
					pick_date_text.setText(dateFormatter.format(dateTime.getTime())); 
				} 
					},dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),dateTime.get(Calendar.DAY_OF_MONTH)); 
			break; 

		case DIALOG_TIME: 

			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() 
			{ 
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
				{ 
					// Seconds and milliseconds stay as they were when the calendar was created.
					dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay); 
					dateTime.set(Calendar.MINUTE, minute); 
					pick_time_text.setText(timeFormatter.format(dateTime.getTime())); 
				}
			}, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), true); 
			break; 
		} 
		return dialog; 
	} 

	private void setPickTimeForTaskButtons() 
	{
		radio_group_pick_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Reads the radios directly instead of checkedId; with neither checked, nothing
				// changes.
				if(radio_send_now.isChecked())
				{
					pick_date_text.setVisibility(View.GONE);
					pick_time_text.setVisibility(View.GONE);
					spinner_text_repeat.setVisibility(View.GONE);
					repeat_spinner.setVisibility(View.GONE);
				}
				else if (radio_scheduale.isChecked())
				{
					pick_date_text.setVisibility(View.VISIBLE);
					pick_time_text.setVisibility(View.VISIBLE);
					pick_date_text.setEnabled(true);
					pick_time_text.setEnabled(true);
					repeat_spinner.setVisibility(View.VISIBLE);
					spinner_text_repeat.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	private void setButtonConfirm() 
	{
		// Runs from init(), while mode is still empty.
		if(mode.equals("EDIT")) button_confirm.setText("Updtae");
		final Context activity = this;
		button_confirm.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{ 
				try
				{
					// Devices without telephony only get a toast and nothing is sent or stored.
					if (activity.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_TELEPHONY)) 
					{
						receipients = autoCompleteTextView.getText().toString().trim();
						// Drops one trailing comma, e.g. "Ann, Bob," becomes "Ann, Bob".
						if(receipients.endsWith(",")){
							receipients = receipients.substring(0, receipients.length() - 1);
						}
						sms_body = sms_text.getText().toString();
						String validation = validateRequest(receipients, sms_body);
						if(validation.equals("no_receipients")) 
						{
							ShowToast("Please enter at least one receipient", Toast.LENGTH_SHORT );
						}
						else if(validation.equals("body_empty")) 
						{
							ShowToast("SMS message is empty", Toast.LENGTH_SHORT);
						}
						else if(radio_send_now.isChecked())
						{
							// "FLD" from sendSMS counts as failure: it is logged to history and
							// the screen stays open so the user can retry; success is logged and
							// the screen closes.
							if(SystemUtills.sendSMS(receipients, sms_body).equals("FLD"))
							{
								ShowToast("Sorry,there was an error sending sms, please try later", Toast.LENGTH_LONG);
								AppSettings.history_db.addTask(new HistoryTask("SMS", String.valueOf(System.currentTimeMillis()),receipients,sms_body,"","Faliure","",""));
							}
							else
							{
								ShowToast("SMS is on his way!", Toast.LENGTH_SHORT);
								AppSettings.history_db.addTask(new HistoryTask("SMS", String.valueOf(System.currentTimeMillis()),receipients,sms_body,"","Success","",""));
								SMSActivity.this.finish();
							}
						}
						else if (radio_scheduale.isChecked())
						{
							// Both modes reject past times, e.g. 09:00 chosen at 09:05; the screen
							// then stays open for a new choice.
							if(mode.equals("CREATE")){
								if (dateTime.getTimeInMillis() < System.currentTimeMillis())
								{
									ShowToast("Selected time have passed, please select time in the future ", Toast.LENGTH_LONG);
								}
								else 
									if(scadualeTask().equals("SUC"))
										{
											ShowToast("Task created successfully", Toast.LENGTH_SHORT);
											SMSActivity.this.finish();
										}
							}else{
								if (dateTime.getTimeInMillis() < System.currentTimeMillis())
								{
									ShowToast("Selected time have passed, please select time in the future ", Toast.LENGTH_LONG);
								}
								else if(updateTask().equals("SUC"))
								{
									ShowToast("Task updated successfully", Toast.LENGTH_SHORT);
									SMSActivity.this.finish();
								}
							}
						}
					} 
					else 
					{
						ShowToast("Sorry your device does not support SMS feature", Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					// Any exception from sending, the database or the alarm setup ends in this
					// generic toast.
					Toast.makeText(getApplicationContext(),
							"SMS faild, please try again later!",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

		});
	}

	private void ShowToast(String message,int length) 
	{
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast layout so the message appears with the current assistant icon.
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
		ImageView assistant_image = (ImageView)layout.findViewById(R.id.imageView1);
        assistant_image.setImageResource(AppSettings.getAssistantIcon());
		TextView text = (TextView) layout.findViewById(R.id.textToShow);
		text.setText(message);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(length);
		toast.setView(layout);
		toast.show();
	}



	private String scadualeTask() 
	{
		String executed = "FLD";
		// Counts the comma-separated parts, e.g. 21 names is refused and nothing is stored or
		// scheduled.
		if(receipients.split(",").length > 20){
			ShowToast("Sorry,can schedule Up to 20 receipients at once", Toast.LENGTH_LONG);
		}else{
			String task_uuid = UUID_Generator.getUUID();
			String repeat = repeat_spinner.getSelectedItem().toString();
			// One above the highest stored code, so the new task gets its own PendingIntent
			// request code; the same code is passed to TaskReceiver as "request_code".
			int next_req_code = databaseHandler.getMaxRequestCode() + 1;

			databaseHandler.addTask(
					new Task(
							task_uuid, 
							next_req_code,
							"SMS",
							String.valueOf(dateTime.getTimeInMillis()),
							TimeUtills.getTimeDate(dateTime.getTimeInMillis(), "date time"), 
							receipients,
							sms_body,
							"",
							"Pending",
							repeat,
							""
							)
					);
			Intent myIntent = new Intent(this, TaskReceiver.class);
			myIntent.putExtra("request_code", next_req_code);
			PendingIntent pendingIntent = 
					PendingIntent.getBroadcast(this, next_req_code, myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Compares the spinner text; any text other than these three, e.g. the first entry,
			// sets a single alarm.
			if(repeat.equals("Hourly"))
			{
				alarmManager.setRepeating( 
						AlarmManager.RTC_WAKEUP,
						this.dateTime.getTimeInMillis(),
						AlarmManager.INTERVAL_HOUR,
						pendingIntent);
			}
			else if (repeat.equals("Daily"))
			{
				alarmManager.setRepeating( AlarmManager.RTC_WAKEUP,
						this.dateTime.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY ,
						pendingIntent);
			}
			else if (repeat.equals("Weekly"))
			{
				alarmManager.setRepeating( AlarmManager.RTC_WAKEUP,
						this.dateTime.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY * 7 ,
						pendingIntent);
			}
			else 
			{
				alarmManager.set(AlarmManager.RTC_WAKEUP,               
						this.dateTime.getTimeInMillis(),
						pendingIntent);
			}
			executed = "SUC";
		}
		return executed;
	}




	private String updateTask(){
		if(receipients.endsWith(",")){
			receipients = receipients.substring(0, receipients.length() - 1);
		}
		String validation = validateRequest(receipients, sms_body);
		if(validation.equals("no_receipients")) 
		{
			ShowToast("Please enter at least one receipient", Toast.LENGTH_SHORT );
		}
		else if(validation.equals("body_empty")) 
		{
			ShowToast("SMS message is empty", Toast.LENGTH_SHORT );
		}else{
			// Reuses the edited task's request code, so the task update and the new alarm replace
			// the old ones; the old alarm is cancelled first.
			int request_code = bundle.getInt("Request_code");
			SystemUtills.calcelAlarmManagerEvenet(this, request_code);
			// The rewritten task gets a fresh UUID, while the request code stays the same.
			Task task = new Task(UUID_Generator.getUUID(), request_code,
					"SMS",
					String.valueOf(dateTime.getTimeInMillis()),
					TimeUtills.getTimeDate(dateTime.getTimeInMillis(), "date time"), 
					receipients,
					sms_body,
					"",
					"Pending",
					repeat_spinner.getSelectedItem().toString(),
					"");
			databaseHandler.updateTask(task);
			SystemUtills.setAlarmManagerEvent(SMSActivity.this,dateTime.getTimeInMillis(), "SMS",request_code);
		}
		
		return "SUC";
	}

	private void startTimePicker()
	{
		showDialog(DIALOG_TIME);
	}

	private void startDatePicker()
	{
		showDialog(DIALOG_DATE);
	}


	/**
	 * The parameter hides the field of the same name. Only exactly empty strings fail, so a body
	 * made only of spaces passes; the recipient text is trimmed by the caller, so spaces alone
	 * become empty.
	 */
	private String validateRequest(String receipients, String body) 
	{
		if(receipients.equals("")) return "no_receipients";
		else if(body.equals("")) return "body_empty";
		return "OK";
	}
}
