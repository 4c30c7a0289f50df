/*
 * Shows a reminder screen whose title and body come from the intent extras, with an assistant
 * picture picked from default shared preferences. The "from_type" extra decides the text and what
 * the two buttons do. For a "BusyActivity" entry, the not-now button ends busy mode: it cancels
 * the alarm, restores the ringer mode, stops phone-state listening, resets preference flags,
 * deletes the task and cancels the notification. For reminder, SMS, email and social entries, OK
 * cancels the matching notification. Both buttons close the screen.
 */
package com.fenratro.views;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.utills.SystemUtills;

public class ResultActivity extends Activity {
	
	ImageView assistant_image;
	DatabaseHandler databaseHandler; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_layout);
		// Used only by releaseFromBusyMode, to delete the busy task by its request code.
		databaseHandler=new DatabaseHandler(ResultActivity.this);
		// Held final so the click listeners below can read it; the intent must carry a "from_type"
		// string, otherwise each equals call on the null result throws.
		final Bundle extras = getIntent().getExtras();
		
		TextView daily_status_textView = (TextView) findViewById(R.id.dailyStatusTextView);
		TextView reminder_title = (TextView) findViewById(R.id.Reminder_title_TV);
		TextView reminder_body = (TextView) findViewById(R.id.Reminder_text_TV);
		assistant_image = (ImageView)findViewById(R.id.imageView1);
		
		reminder_title.setText(extras.getString("title"));
		reminder_body.setText(extras.getString("body"));
		
		/*** Get Image from shared prefs file ******/
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ResultActivity.this);
		// With no stored choice this falls back to "image1", which getAssistantIcon maps to
		// office_girl.
		String image = sharedPreferences.getString("assistant_image","image1");
		assistant_image.setImageResource(getAssistantIcon(image));
		/**** End ****/
		
		Button not_now=(Button) findViewById(R.id.not_now_BT);
		Button ok = (Button)findViewById(R.id.OK_BT);
		
		// Busy entries keep the second button but relabel it, because pressing it undoes busy mode
		// instead of just dismissing.
		if(extras.getString("from_type").equals("BusyActivity")){
			not_now.setText("Cancel");
			
			daily_status_textView.setText("On busy mode callersw will receive SMS with your pre defined message");
		}
		
		// These entries are plain notices, so only the OK button is left.
		if ( 
				extras.getString("from_type").equals("SMS") ||
				extras.getString("from_type").equals("EMAIL") ||
				extras.getString("from_type").equals("SOCIAL_NETWORKS_FB")||
				extras.getString("from_type").equals("SOCIAL_NETWORKS_TW")
				
			){
				not_now.setVisibility(View.GONE);
				daily_status_textView.setText("Just wanted to let you know");
			}
		
		

		not_now.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The "id" extra serves both as the alarm and task request code and as the
				// notification id, so one value cancels all three.
				if(extras.getString("from_type").equals("BusyActivity")){
					releaseFromBusyMode(extras.getInt("id"));
					
					NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);			
					nMgr.cancel(extras.getInt("id"));
				}
				ResultActivity.this.finish();
			}
		});

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// "BusyActivity" is not in this list, so OK on a busy entry leaves busy mode
				// running and its notification shown; it only closes the screen.
				if(
					extras.getString("from_type").equals("REMINDER") ||
							
					extras.getString("from_type").equals("SMS") ||
					extras.getString("from_type").equals("EMAIL") ||
					extras.getString("from_type").equals("SOCIAL_NETWORKS_FB")||
					extras.getString("from_type").equals("SOCIAL_NETWORKS_TW")
					
					){
						NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);			
						nMgr.cancel(extras.getInt("id"));
					
				}
				
				ResultActivity.this.finish();
			}
		});
	}
	
	
	
	
	
	
	// set activity background color
	private void setActivityBackgroundColor() {
		// The decor view is the window's root view, so the colour covers the whole window behind
		// the layout.
		View view = this.getWindow().getDecorView();
		view.setBackgroundColor(getResources().getColor(com.fenratro.R.color.opaque_back));
	}
	
	
	
	
	
	
	
	
	
	/**
	 * The alarm is cancelled first so the busy schedule cannot fire again; the preference edits
	 * are only saved by the commit at the end, after the task row is deleted and the notification
	 * posted.
	 */
	private void releaseFromBusyMode(int request_code) {		
		
		SharedPreferences sharedPreferences = 
				PreferenceManager.getDefaultSharedPreferences(ResultActivity.this);
		SystemUtills.calcelAlarmManagerEvenet(this, request_code);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Get phone state saved before setting busy mode
		int ringer_state = sharedPreferences.getInt("PhoneState",AudioManager.RINGER_MODE_NORMAL);
		// restore the ringer mode saved before busy mode
		SystemUtills.setRingerMode(ResultActivity.this,ringer_state);
		// remove call listener from busy schedoule
		SystemUtills.setPhoneListener(ResultActivity.this, PhoneStateListener.LISTEN_NONE);
		
		// Resets the reply text and busy flag to these string values; they take effect only at
		// commit().
		editor.putString("ReplySMS", "UnDefined");
		editor.putString("IsBusy", "NO");
		
		databaseHandler.deleteTaskByRequestCode(request_code);
		SystemUtills.ShowNotification(
				ResultActivity.this, 
				"End Of Busy State",
				"Your phone is no longer on busy state");		
		editor.commit();
	}
	
	
	
	
	/**
	 * Matches the stored name exactly; any other name keeps the office_girl default, e.g. "image3"
	 * gives office_girl_2 and "image9" gives office_girl.
	 */
	public int getAssistantIcon(String image){
		int id=R.drawable.office_girl;
		if(image.equals("image1")){id=R.drawable.office_girl;}
		else if(image.equals("image2")){id=R.drawable.office_man_1;}
		else if(image.equals("image3")){id=R.drawable.office_girl_2;}
		else if(image.equals("image4")){id=R.drawable.office_man_2;}
		
		return id;
	}

}
