/*
 * Screen that switches the phone into a timed busy mode with an automatic SMS reply. onCreate sets
 * a default end time, wires the buttons and time field, fills the ringer spinner, and shows a
 * first-time guide until the user confirms it. Confirm validates the reply text and end time, then
 * schedules a "ReleaseFromBusy" alarm. Only after that succeeds does it store busy state in the
 * default shared preferences, change the ringer, start call-state listening and post a
 * notification whose id is the alarm's request code. The static sharedPreferences is shared with
 * the static guide dialog, which loads it itself when it is still null.
 */
package com.fenratro.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenratro.R;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BusyActivity extends Activity{
	
	Button set_date_and_time, button_cancel, button_confirm;
	EditText auto_sms_text;
	TextView time_text;
	 private Calendar dateTime = Calendar.getInstance();
	 /**
	  * Static so that the static openBustActivityFirstTimeDialog can use it; onCreate assigns it,
	  * and the dialog falls back to loading it from its own context.
	  */
	 static SharedPreferences sharedPreferences;
	 Spinner phone_status_spinner;
	 /**
	  * The hour is 24-hour while "a" still appends an AM/PM marker, so 14:05 displays as "14:05
	  * PM".
	  */
	 private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm a");
	 ImageView assistant_image;
	 
	 
	 private static final int DIALOG_DATE = 1;
	 private static final int DIALOG_TIME = 2;
		
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busy_activity);
		// Default end time is now plus 30 minutes, so a screen opened at 10:40 shows 11:10.
		dateTime.add(Calendar.MINUTE, 30);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		auto_sms_text = (EditText) findViewById(R.id.auto_sms_text);
		time_text = (TextView) findViewById(R.id.text_date_and_time);
		phone_status_spinner = (Spinner) findViewById(R.id.spinner_phone_status);
		
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		time_text.setText(timeFormatter.format(dateTime.getTime()));
		
		assistant_image = (ImageView) findViewById(R.id.imageView1);
		assistant_image.setImageResource(AppSettings.getAssistantIcon());

		setViews();
		populateModeSpinner();
		
		// The flag defaults to true, so the guide appears on every visit until its confirm button
		// stores false; "not now" leaves it set.
		if(sharedPreferences.getBoolean("is_first_time_on_busy_mode", true)){ //open first time dialog
			openBustActivityFirstTimeDialog(this);
		}
		
		
	}
	 
	 private void checkBusyStatus() {
		 sharedPreferences.getString("IsBusy", "NO");
		}
		
	 private void setViews(){
		 button_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		 
		 button_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty string means valid; otherwise the message is shown and nothing is
				// scheduled or stored.
				String validation = isValid();
				if(!validation.equals("")){
					ShowToast(validation, Toast.LENGTH_LONG);
				}else{
					// The returned request code is stored under "RequestCode" and reused as the
					// notification id; -99 is treated as failure: it is shown and busy mode stays
					// off.
					int next_request_code = SystemUtills.setAlarmManagerEvent(getApplicationContext(),
							 dateTime.getTimeInMillis(), "ReleaseFromBusy", 999);
					if(next_request_code == -99){
						ShowToast("Erorr switching to busy mode, please try later", Toast.LENGTH_LONG);
						return;
					}else{
						sharedPreferences.edit().putInt("RequestCode", next_request_code).commit();
						 
					 }
					
					// Preferences are written before setRingerMode runs, so the saved PhoneState
					// is the ringer mode in effect before busy mode starts.
					setBusySharedPrefrences();
					setRingerMode();
					SystemUtills.setPhoneListener(getApplicationContext(), PhoneStateListener.LISTEN_CALL_STATE);
					
					String busy_mode_title = "Busy Mode";
					 // The notification repeats the chosen end time and the reply text so both are
					 // visible while busy mode is on.
					 String notification_text = "Busy mode until: " + TimeUtills.getTimeDate(dateTime.getTimeInMillis(), "time");
					 notification_text+= "\nAuto Reply: " + auto_sms_text.getText().toString();
					 showNotification(busy_mode_title, notification_text, next_request_code);
					 finish();
				}
			}
		});
		 
		time_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startTimePicker();
			}
		});
		 
		
		// Opening the picker on focus as well as on click means the field also opens it when
		// reached by focus navigation.
		time_text.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if(isFocus){
					startTimePicker();
				}
				
			}
		});
		
		 
	 }
	 
	 /**
	  * The spinner label picks the mode: "Silent" and "Vibrate" set the matching ringer mode.
	  * "Dont Change" or any other label leaves the ringer untouched.
	  */
	 private void setRingerMode(){
			SystemUtills.getRingerMode(this);
			String phone_status = phone_status_spinner.getSelectedItem().toString();
			int state = AudioManager.RINGER_MODE_SILENT;
			if(!phone_status.equals("Dont Change")){
				if(phone_status.equals("Silent")){
					state = AudioManager.RINGER_MODE_SILENT;
					SystemUtills.setRingerMode(getApplicationContext(), state);
					
				}else if(phone_status.equals("Vibrate")){
					state = AudioManager.RINGER_MODE_VIBRATE;
					SystemUtills.setRingerMode(getApplicationContext(), state);
				}
 			}
		}
	 /**
	  * Stores the pre-change ringer mode, the reply text and IsBusy=YES in one synchronous commit.
	  * It returns false only if that write threw.
	  */
	 private boolean setBusySharedPrefrences(){
		 boolean result = true;
		 try{
			 	Editor editor = sharedPreferences.edit();
				editor.putInt("PhoneState", SystemUtills.getRingerMode(this));
				editor.putString("ReplySMS", auto_sms_text.getText().toString());
				editor.putString("IsBusy", "YES");
				editor.commit();
		 }catch (Exception e) {
			 e.printStackTrace();
			result = false;
		}
		 
		 return result;
		 
		 
	 }
	 
	 private void startDateAndTimePicker(){

			showDialog(DIALOG_TIME);
			
	 }
	 	/**
	 	 * Builds the time picker preset to dateTime's hour and minute in 12-hour style. onTimeSet
	 	 * changes only the hour and minute and keeps the date. For example, opened at 23:50, the
	 	 * default end becomes 00:20 the next day, and picking 23:55 then gives 23:55 on that next
	 	 * day. Picking a time before now on today's date is instead rejected by isValid.
	 	 */
	 	@Override
	    protected Dialog onCreateDialog(int id) {

	    	return new TimePickerDialog (this,
	       		new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
					dateTime.set(Calendar.MINUTE, minute);
					time_text.setText(timeFormatter.format(dateTime.getTime()));
				}
			}, dateTime.get(Calendar.HOUR_OF_DAY), dateTime
					.get(Calendar.MINUTE), false);

			
	    }
	 	
	 	/**
	 	 * The labels come from R.array.phone_status_options and must match the strings compared in
	 	 * setRingerMode exactly, or no ringer change happens.
	 	 */
	 	private void populateModeSpinner() {
	 		//phone mode
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.phone_status_options, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			phone_status_spinner.setAdapter(adapter);

		}
	 
	 private void startTimePicker(){
		 showDialog(DIALOG_TIME);
	 }
	 
	 /**
	  * Passing the alarm's request code as the id ties the notification to that scheduled release.
	  */
	 private void showNotification(String notificationTitle, String notificationMessage, int id){
		 SystemUtills.ShowCustomNotification(this, notificationTitle, notificationMessage, id, "BusyActivity");
	  }
	 
	 /**
	  * Inflates the custom toast layout with the assistant icon and the message, then shows it
	  * centred vertically for the given duration.
	  */
	 public void ShowToast(String message, int duration){
      	LayoutInflater inflater = getLayoutInflater();
      	View layout = inflater.inflate(R.layout.custom_toast,
      	                               (ViewGroup) findViewById(R.id.custom_toast_layout));

      	ImageView assistant = (ImageView) layout.findViewById(R.id.imageView1);
      	assistant.setImageResource(AppSettings.getAssistantIcon());
      	
      	TextView text = (TextView) layout.findViewById(R.id.textToShow);
      	text.setText(message);
      	Toast toast = new Toast(this);
      	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      	toast.setDuration(duration);
      	toast.setView(layout);
      	toast.show();
      }
	 
	 /**
	  * Checks run in order and return the first failure, so an empty reply is reported even when
	  * the time has also passed.
	  */
	 private String isValid(){
		 
		 if(auto_sms_text.getText().toString().equals("")){
			 return "Auto reply SMS message not set!";
		 }else if(TimeUtills.isTimePassed(dateTime.getTimeInMillis())){
			 return "Sir, you are confused! this time have passed";
		 }else{
			 return "";
		 }
		 
	 }

	 /**
	  * Static and context-based so it can be shown from any screen. It builds the help dialog,
	  * whose confirm button turns the guide off for good.
	  */
	 public static void openBustActivityFirstTimeDialog(final Context context){
			
			 final Dialog dialog = new Dialog(context);
			 dialog.setContentView(R.layout.help_screen);
			 dialog.setTitle("First time guide");
			 
			  	  	
			  	ImageView assistant_image = (ImageView) dialog.findViewById(R.id.imageView1);
			 	TextView help_text_tv = (TextView) dialog.findViewById(R.id.help_text_TV);
			 	String help = "When setting your phone on busy mode callers will " +
			 			"automaticlly receive your pre defined sms message.\n\n" +
			 			"Notice that on busy mode the right top icon will turn red.";
			 	help_text_tv.setText(help);
			 	assistant_image.setImageResource(AppSettings.getAssistantIcon());
			  	Button confrim = (Button)dialog.findViewById(R.id.confirm_BT);
			  	Button not_now = (Button)dialog.findViewById(R.id.not_now_BT);
			  			
			  	confrim.setOnClickListener(new OnClickListener() {
			  						
			  			@Override
			  			public void onClick(View v) {
			  				// The static field is still null if no BusyActivity has run onCreate
			  				// yet, so it is loaded from the dialog's context.
			  				if(sharedPreferences == null){
			  					sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			  				}
			  				
			  				// Storing false stops onCreate from opening this guide automatically
			  				// again.
			  				sharedPreferences.edit().putBoolean("is_first_time_on_busy_mode", false).commit();
			  				
			  				dialog.dismiss();
			  			}
			  		});
			  	
			  	not_now.setOnClickListener(new OnClickListener() {
				  						
				  			@Override
				  			public void onClick(View v) {
				  				dialog.dismiss();
				  			}
				  		});
			  	
			  			
			  	dialog.show();
		
	 }
	 
}
