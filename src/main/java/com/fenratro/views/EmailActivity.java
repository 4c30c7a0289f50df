/*
 * Builds the screen for composing an email (recipients, subject, body and an optional image) and
 * either sends it at once through SystemUtills.sendEmail or stores it as a Task and registers an
 * AlarmManager alarm, optionally repeating hourly, daily or weekly. onCreate calls init to bind
 * views and listeners, then registers the radio listener, then reads the intent extras. MODE
 * "EDIT" fills the fields from a saved task, and any other mode starts a new task set for 30
 * minutes ahead. The single Calendar dateTime holds the chosen time: the picker dialogs write into
 * it, and the confirm handler reads it to validate and schedule.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.fenratro.R;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.receivers.TaskReceiver;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.ContactsAutoComplete;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;
import com.fenratro.utills.UUID_Generator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EmailActivity  extends Activity{

	DatabaseHandler db;
	/**
	 * Static, so every instance shares it, and each onCreate reassigns it through init. The
	 * confirm handler reads the stored credentials from it and ShowToast reads the assistant image
	 * choice.
	 */
	static SharedPreferences sharedPreferences;
	EditText email_text,email_subject_text;
	String email_body;
	String email_subject_str;
	String receipients;
	Bundle bundle;
	ContentResolver contentResolver;
	Context m_context;
	ContactsAutoComplete autoCompleteTextView;
	ImageView attachment_image_view,remove_attachmentIV;
	String attachment_path="";
	TextView add_attachmentTV;
	private static final int SELECT_PHOTO = 100;
	/**
	 * Stays "" while init runs and is set to "EDIT" or "CREATE" afterwards. The confirm listener
	 * reads it at click time, so it always sees the final value.
	 */
	String mode="";
	EditText pick_date_text,pick_time_text;
	/**
	 * These dialog ids go to showDialog and are matched again in onCreateDialog.
	 */
	private final static int DIALOG_DATE = 1;
	private final static int DIALOG_TIME = 2;
	private AdView adView;
	/**
	 * Starts at the current instant. The date and time pickers change only their own fields, and
	 * the seconds and milliseconds from creation stay unchanged.
	 */
	private Calendar dateTime = Calendar.getInstance();
	/**
	 * The shown date has no year, for example "05, March" with the month name in the default
	 * locale, but dateTime still keeps the year.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd, MMMM");
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	boolean is_contacts_loaded=false;
	
	@Override
	public void onResume() {
	    super.onResume();
	    if (adView != null) {adView.resume();}
	}
	@Override 
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.send_email_activity);
	    init();
	    // Ads load only when the entry counter is at least 2 and AppSettings.show_adds is set.
	    // Otherwise the ad view is hidden, and onResume still calls resume on it because adView is
	    // non-null.
	    if(AppSettings.get_app_enries_counter()>=2  && AppSettings.show_adds){
			AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}else{
			adView.setVisibility(View.GONE);
		}
	    m_context=EmailActivity.this;
	    // This has to run before the edit branch checks radio_scheduale, so the listener fires and
	    // shows the date, time and repeat fields.
	    setPickTimeForTaskButtons();
	    bundle=getIntent().getExtras();
	    // Any extras bundle must carry MODE. EDIT extras must also carry Receipients, Subject,
	    // Body, Time, Repeat and an int Request_code, which updateTask reads later.
	    if (bundle!=null && bundle.getString("MODE").equals("EDIT")){
    		mode="EDIT";
    		// the confirm button was labelled in init() before the mode was known
    		button_confirm.setText("Updtae");
    		// The comma added here matches the trailing comma that the confirm handler strips
    		// before it uses the recipient list.
    		autoCompleteTextView.setText(bundle.getString("Receipients")+",");
			System.out.println(bundle.getString("Subject"));
    		email_subject_text.setText(bundle.getString("Subject"));
    		email_text.setText(bundle.getString("Body"));
    		// Time arrives as a string of epoch milliseconds, the same form scadualeTask stores
    		// with String.valueOf.
    		dateTime.setTimeInMillis(Long.valueOf(bundle.getString("Time")));
    		pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
    		pick_time_text.setText(timeFormatter.format(dateTime.getTime()));
    		radio_send_now.setChecked(false);
    		radio_scheduale.setChecked(true);
    		// Spinner positions 1, 2 and 3 are taken to be Hourly, Daily and Weekly in
    		// R.array.repeat_options. Any other Repeat value leaves the spinner at position 0.
    		if(bundle.getString("Repeat").equals("Hourly")){
    			repeat_spinner.setSelection(1);
    		}else if(bundle.getString("Repeat").equals("Daily")){
    			repeat_spinner.setSelection(2);
    		}else if(bundle.getString("Repeat").equals("Weekly")){
    			repeat_spinner.setSelection(3);
    		}
    	}
	    else{
	    	mode="CREATE";
	    	// New tasks default to 30 minutes from now.
	    	dateTime.add(Calendar.MINUTE,+30);
	    	pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
    		pick_time_text.setText(timeFormatter.format(dateTime.getTime()));
	    }
	    
	}
	private void populateRepeatSpinner() {
		// The spinner starts hidden, and the radio listener shows it once scheduling is selected.
		repeat_spinner.setVisibility(Spinner.GONE);
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
	            R.array.repeat_options, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    repeat_spinner.setAdapter(adapter);
	    
	}
	
	/**
	 * message and text both receive email_body from the caller. Only message is passed on,
	 * together with the attachment path and the verification flag.
	 */
	private void sendEmail(String user,String pass,String to,String message,String subject,String text,String attached_file_path,String verification) {
		SystemUtills.sendEmail(this, user, pass, to, message, subject, attached_file_path,true,verification);
	}

	private void init() {
		contentResolver = getContentResolver();
		db= new DatabaseHandler(this);
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
	    adView = (AdView)this.findViewById(R.id.adView); 
	    add_attachmentTV=(TextView)findViewById(R.id.add_attachment);
	    attachment_image_view=(ImageView)findViewById(R.id.attachment_image);
	    // The preview, the remove icon, the repeat label and the date and time fields all start
	    // hidden. A picked image or the schedule radio makes them visible.
	    attachment_image_view.setVisibility(View.GONE);
	    remove_attachmentIV=(ImageView)findViewById(R.id.remove_attachement);
	    remove_attachmentIV.setVisibility(View.GONE);
	    button_cancel=(Button)findViewById(R.id.button_cancel);
	    button_confirm=(Button)findViewById(R.id.button_confirm);
		radio_send_now=(RadioButton)findViewById(R.id.Send_Now);
	    radio_scheduale=(RadioButton)findViewById(R.id.schedule);
	    radio_group_pick_time=(RadioGroup)findViewById(R.id.radioGroup1);
	    email_text=(EditText)findViewById(R.id.email_text);
	    email_subject_text=(EditText)findViewById(R.id.Email_subject);
		repeat_spinner=(Spinner)findViewById(R.id.spinner_repeat);
		spinner_text_repeat=(TextView)findViewById(R.id.text_repeat);
	    pick_date_text=(EditText)findViewById(R.id.date_text);
		pick_time_text=(EditText)findViewById(R.id.Time_text);
		spinner_text_repeat.setVisibility(View.GONE);
		pick_date_text.setVisibility(View.GONE);
		pick_time_text.setVisibility(View.GONE);
		
		autoCompleteTextView=(ContactsAutoComplete) findViewById(R.id.autocomplete_recepients);
		
		remove_attachmentIV.setOnClickListener( new View.OnClickListener() {
	    	  public void onClick(View v) {
    	    	  	// An empty path means no attachment, so this click returns the form to its
    	    	  	// starting state.
    	    	  	attachment_path="";
    	    	  	attachment_image_view.setImageBitmap(null);
    	    	  	attachment_image_view.setVisibility(View.GONE);
    	    	  	remove_attachmentIV.setVisibility(View.GONE);
    	    	  	add_attachmentTV.setText("Add Image...");
	    	  }
	  });
		
		add_attachmentTV.setOnClickListener( new View.OnClickListener() {
	    	  public void onClick(View v) {
	    	    	showFileChooser();
	    	    	
	    	    }
	    	});
		
		// The focus listener and the click listener both open the time dialog. A tap then opens it
		// whether it gives the field focus or the field already has focus.
		pick_time_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {    			
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	startTimePicker();
                }
            }
        });
		
	    
	    pick_time_text.setOnClickListener( new View.OnClickListener() {
	    	  public void onClick(View v) {
	    		  startTimePicker();
	    	    }
	    	});
	    
	    //sets the date date picker fo the scaduale section
	    pick_date_text.setOnClickListener( new View.OnClickListener() {
	    	  public void onClick(View v) {
	    		  startDatePicker();
	    	    }

	    	});pick_date_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {    			
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	startDatePicker();
	                }
	            }
	        });
	        
	    button_cancel.setOnClickListener( new View.OnClickListener() {
	    	  public void onClick(View v) {
	    		  	finish();
	    	    }
	    	});
	    
	    // This can only run once repeat_spinner has been bound.
	    populateRepeatSpinner();
	    setButtonConfirm();
		}
	private void startTimePicker(){
		// With managed dialogs, onCreateDialog runs only the first time each id is shown. Later
		// calls reuse that dialog, so its starting values come from dateTime at the first opening.
		showDialog(DIALOG_TIME);
	}
	
	private void startDatePicker(){
		showDialog(DIALOG_DATE);
	}
	Spinner repeat_spinner;
	TextView spinner_text_repeat;
    Button button_cancel,button_confirm;
    RadioButton radio_send_now,radio_scheduale;
    RadioGroup radio_group_pick_time;
    
	private void setButtonConfirm(){
		if (mode.equals("EDIT")){
			button_confirm.setText("Updtae");
		}
		button_confirm.setOnClickListener( new View.OnClickListener() {
	    	  public void onClick(View v) {
	    		  try{
		    		    // "undefined" marks a missing setting. Both credentials and
		    		    // AppSettings.is_mail_valid are needed; otherwise the user is sent to
		    		    // EmailSettings.
		    		    String user_name=sharedPreferences.getString("email_user", "undefined");
			    	  	String user_pass=sharedPreferences.getString("email_pass", "undefined");
						if(!(user_name.equals("undefined"))  && !(user_pass.equals("undefined")) && AppSettings.is_mail_valid)
						{
						    receipients=autoCompleteTextView.getText().toString().trim();
						    if(receipients.endsWith(",")){
						    	receipients=receipients.substring(0, receipients.length() -1);
						    }
						    email_body=email_text.getText().toString();
						    email_subject_str=email_subject_text.getText().toString();
						    
						    // Recipients are checked first and then the body. The subject may be
						    // empty.
						    if (receipients.equals("")){
						    	ShowToast("Please enter at least one receipient", Toast.LENGTH_LONG, m_context);
						    }
						    else if (email_body.equals("")){
						    	ShowToast("Email message is empty", Toast.LENGTH_LONG, m_context);
						    }
						    else{
						    if (radio_send_now.isChecked()){
						    	// Sending now does not finish the activity, so the form stays open
						    	// after the send call.
						    	sendEmail(user_name, user_pass, receipients,email_body,email_subject_str,email_body,attachment_path,"NO");
						    }else if(radio_scheduale.isChecked()){
						    		if(mode.equals("CREATE")){
						    			// A time earlier than now is rejected. The update branch
						    			// below applies the same check, so nothing is saved or
						    			// scheduled for a past time.
						    			if (dateTime.getTimeInMillis()<System.currentTimeMillis()){
								    		ShowToast("Selected time have passed, please select time in the future ", Toast.LENGTH_LONG, m_context);
								    	}else{
								    		scadualeTask();
								    		ShowToast("Task created successfully", Toast.LENGTH_LONG, m_context);
								    		finish();
								    	}
						    		}else{
						    			if (dateTime.getTimeInMillis()<System.currentTimeMillis()){
								    		ShowToast("Selected time have passed, please select time in the future ", Toast.LENGTH_LONG, m_context);
								    	}else{
								    		updateTask();
								    		ShowToast("Task updated successfully", Toast.LENGTH_LONG, m_context);
								    		finish();
								    	}
						    		}
						    	}
						  }    
						}
						else{
							ShowToast("Boss, Please enter your user and pass so i can log into your account", Toast.LENGTH_LONG, m_context);
							Intent myIntent = new Intent(EmailActivity.this, EmailSettings.class);
							startActivity(myIntent);
						}
	    		  }catch (Exception e) {
	    		  			Toast.makeText(getApplicationContext(),"Email faild, please try again later!", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
	    	    }
	    	});
	}
	
	private void setPickTimeForTaskButtons(){
		 radio_group_pick_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {     
		        @Override
		        public void onCheckedChanged(RadioGroup group, int checkedId) {   
		            // Checking "send now" hides the scheduling fields again but leaves dateTime
		            // and the spinner selection as they were.
		            if(radio_send_now.isChecked()){
		            	pick_date_text.setVisibility(View.GONE);
		       		 	pick_time_text.setVisibility(View.GONE);
		       		 	spinner_text_repeat.setVisibility(View.GONE);
		        		 repeat_spinner.setVisibility(View.GONE);
		            }else if (radio_scheduale.isChecked()){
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
	
	private void scadualeTask(){
		String task_uuid=UUID_Generator.getUUID();
	     String repeat = repeat_spinner.getSelectedItem().toString();
		System.out.println(repeat);
	     // The largest stored request code plus one, so 7 becomes 8. The same number goes into the
	     // Task row, into the intent extra and into the PendingIntent request code, which links
	     // the alarm to this task.
	     int next_req_code=(db.getMaxRequestCode())+1;
	     Task task= new Task(task_uuid,next_req_code,"EMAIL", String.valueOf(dateTime.getTimeInMillis()), TimeUtills.getTimeDate(dateTime.getTimeInMillis(), "date time") ,receipients,email_body,email_subject_str,"Pending",repeat,attachment_path);    
	     db.addTask(task);
	     Intent myIntent = new Intent(this, TaskReceiver.class);
		 myIntent.putExtra("request_code", next_req_code);
		 PendingIntent pendingIntent = PendingIntent.getBroadcast(this, next_req_code, myIntent,0);
	     AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		 // The spinner text is compared with exact strings. Any other item, such as the one at
		 // position 0, sets a single alarm. Weekly uses INTERVAL_DAY*7, which is 604800000 ms.
		 if(repeat.equals("Hourly")){
			 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
		 }else if(repeat.equals("Daily")){
			 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		 }else if(repeat.equals("Weekly")){
			 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY*7, pendingIntent);
		 }else{
			 alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(), pendingIntent);
		 }
	     
	}

	private void updateTask(){
		// The old alarm is cancelled first, and the same Request_code from the extras is used
		// again for the updated row and the new alarm. The task gets a new UUID.
		SystemUtills.calcelAlarmManagerEvenet(this,bundle.getInt("Request_code"));
		Task task=new Task(UUID_Generator.getUUID(),bundle.getInt("Request_code"),"EMAIL", String.valueOf(dateTime.getTimeInMillis()), TimeUtills.getTimeDate(dateTime.getTimeInMillis(), "date time"),receipients,email_body,email_subject_str,"Pending",repeat_spinner.getSelectedItem().toString(),attachment_path);
		db.updateTask(task);
		SystemUtills.setAlarmManagerEvent(this, dateTime.getTimeInMillis(), "EMAIL", bundle.getInt("Request_code"));
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
    	case DIALOG_DATE:
		        return new DatePickerDialog(this, 
		        		new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
						// monthOfYear is zero-based like Calendar.MONTH. The hour and minute
						// already in dateTime stay as they are.
						dateTime.set(year, monthOfYear, dayOfMonth);
						pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
					}
					
				}, 
				dateTime.get(Calendar.YEAR),
				dateTime.get(Calendar.MONTH),
				dateTime.get(Calendar.DAY_OF_MONTH)
		        );
    		
    	case DIALOG_TIME:
    		return new TimePickerDialog(this, 
        		new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only the hour and minute change, so a date picked earlier stays in place.
				dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				dateTime.set(Calendar.MINUTE, minute);
				pick_time_text.setText(timeFormatter.format(dateTime.getTime()));
			}
		}, 
		dateTime.get(Calendar.HOUR_OF_DAY),
		dateTime.get(Calendar.MINUTE),
		true
        );
    		
    	default:
    		// Any other id gives null, and then no dialog is shown.
    		return null;
    	}
    	
    }
	
	/**
	 * duration is passed straight to Toast.setDuration.
	 */
	private void ShowToast(String msg, int duration,Context context) {
		// The cast to Activity means context must be an Activity, since the toast layout's root is
		// looked up in its view tree.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) ((Activity) context)
						.findViewById(R.id.custom_toast_layout));
		ImageView assistant_image = (ImageView) layout
				.findViewById(R.id.imageView1);
		// The stored choice picks one of four drawables. Any other value keeps the image set in
		// the custom_toast layout.
		String assistant = sharedPreferences.getString("assistant_image", "image1");
		if (assistant.equals("image1"))
			assistant_image.setImageResource(R.drawable.office_girl);
		if (assistant.equals("image2"))
			assistant_image.setImageResource(R.drawable.office_man_1);
		if (assistant.equals("image3"))
			assistant_image.setImageResource(R.drawable.office_girl_2);
		if (assistant.equals("image4"))
			assistant_image.setImageResource(R.drawable.office_man_2);
		
		TextView text = (TextView) layout.findViewById(R.id.textToShow);
		text.setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Only the exact string "SUC" counts as success, and any other result shows the credentials
	 * error.
	 */
	public void getResultFromEmailPosting(String result, Context context) {
		if(result.equals("SUC")){
			ShowToast("Email sent successfully", Toast.LENGTH_LONG, context);
		}
		else{
			ShowToast("error sending email, please check your user,password settings", Toast.LENGTH_LONG, context);
	    }
	}
	
	/**
	 * Runs GoogleAuthUtil.getToken off the main thread for the stored username at gmail.com with
	 * the mail.google.com scope. It returns null if any listed exception occurs.
	 */
	private class AsyncGetAccessToken extends AsyncTask<String, Void, String> {
		String TAG="GetAccessToken";
		String email;
		String SCOPES="https://mail.google.com/";
		
	    @Override
	    protected String doInBackground(String... arg0) {
	        String token = null;
	        try {
	        	System.out.println(SystemUtills.getUsername(m_context)+"@gmail.com");
	        	token = GoogleAuthUtil.getToken(
	                    m_context,
	                    SystemUtills.getUsername(m_context)+"@gmail.com",
	                    "oauth2:" + SCOPES);
	        } catch (IOException transientEx) {
	            // network or server error
	        	Log.e(TAG,transientEx.toString());
	        } catch (UserRecoverableAuthException e) {
	            // let the user grant access
	            Log.e(TAG,e.toString());
	            Intent recover = e.getIntent();
	            // The recovery intent is started with request code 2. onActivityResult handles
	            // only SELECT_PHOTO, so nothing happens when that activity returns.
	            startActivityForResult(recover, 2);
	        } catch (GoogleAuthException authEx) {
	        	Log.e(TAG,authEx.toString());
	        } 
	        return token;
	    }
	     
	    @Override
	    protected void onPostExecute(String token) {
	    	// The token, even a null one, is stored through AppSettings.setAccessToken.
	    	AppSettings.setAccessToken(getApplicationContext(), token);
	
	    }
	}


	private void showFileChooser() {
		// Asks any gallery app for one image. The result comes back to onActivityResult under
		// SELECT_PHOTO.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		ShowToast("Please choose image", Toast.LENGTH_LONG, m_context);
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	    switch(requestCode) { 
	    case SELECT_PHOTO:
	        if(resultCode == RESULT_OK){  
	        	
	        	 try {
	                 final Uri imageUri = imageReturnedIntent.getData();
	                 // attachment_path holds a file path from the MediaStore DATA column. An empty
	                 // string means there is no attachment, which is what the remove button resets
	                 // it to. It takes the picked path only once the preview is shown.
	                 String picked_path=getRealPathFromURI(imageUri);
	                 // Opening and closing a stream checks that the URI can be read. If it throws,
	                 // the steps below are skipped.
	                 getContentResolver().openInputStream(imageUri).close();
	                 Bitmap preview=SystemUtills.decodeFile(new File(picked_path),200,200, 100);
	                 attachment_image_view.setImageBitmap(preview);
	                 attachment_image_view.setVisibility(View.VISIBLE);
	                 add_attachmentTV.setText("Change image...");
	                 remove_attachmentIV.setVisibility(View.VISIBLE);
	                 attachment_path=picked_path;
	             } catch (Exception e) {
	                 // A failure is only printed, and the user sees no message. The earlier
	                 // attachment and preview stay as they were.
	                 e.printStackTrace();
	             }
	               
	            
	        }
	   }
	 }
	
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		  // managedQuery ties the cursor to the activity's lifecycle. The path is read from the
		  // DATA column of the first row.
		  Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		  // This throws IllegalArgumentException if the provider does not return the DATA column.
		  // The caller catches that, so no attachment is set.
		  int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		  cursor.moveToFirst();
		  return cursor.getString(column_index);
		 }

}
