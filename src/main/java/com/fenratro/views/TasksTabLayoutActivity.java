package com.fenratro.views;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.classes.TwitterUtills;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.TwiterConnection;

public class TasksTabLayoutActivity extends TabActivity {

	 TabHost  tabHost;
	 SharedPreferences sharedPreferences ;
	 TextView task_name_tabs_title,greeting,daily_status ;
	 ImageView assistant_image,busy_image ; 
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      	setContentView(R.layout.tasks_tab_layout_2);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tabs_custom_title_bar);
		 
		 // The callback is only examined while AppSettings reports no connection, so a repeated
		 // callback URI in the intent is ignored once connected.
		 if(!AppSettings.is_connected_to_twitter)
         {
             /** This if conditions is tested once is
              * redirected from twitter page. Parse the uri to get oAuth
              * Verifier
              * */
             Uri uri = getIntent().getData();
             // Only URIs with this exact prefix are treated as the login callback; any other data
             // URI falls through and the screen opens normally.
             if (uri != null && uri.toString().startsWith("oauth://com.fenratro.views.TasksTabLayoutActivity")) 
             {
                 // oAuth verifier
                 String verifier = uri
                         .getQueryParameter("oauth_verifier");

                 try {
                	 // The verifier goes into the shared static field first, so it is already in
                	 // place when getUserAccessCode runs.
                	 TwitterUtills.verifier = verifier ;
                 	 TwiterConnection.getUserAccessCode(this); 

                 } catch (Exception e) {
                     // Check log for login errors
                     Log.e("Twitter Login Error", "> " + e.getMessage());
                     e.printStackTrace();
                 }

             }
         }

        // Must be loaded before setAssistantImage below, which reads the stored assistant choice
        // from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // Null when the activity was started without extras, which is why every tab below checks
        // it before reading "Action".
        Bundle extras = getIntent().getExtras(); 

        greeting = (TextView)findViewById(R.id.greetingTextView);
        daily_status = (TextView)findViewById(R.id.dailyStatusTextView);
        daily_status.setText(AppSettings.getAssistantGretting("sms_activity"));

		task_name_tabs_title = (TextView) findViewById(R.id.task_name_tabs_title);
		
		assistant_image = (ImageView)findViewById(R.id.imageView1);
		assistant_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPickAssistant();				
			}
		});
		setAssistantImage();
     
		tabHost = getTabHost();
        
		// Index into the order the tabs are added below (0 SMS, 1 Email, 2 Reminder, 3 Social); it
		// stays 0 unless a matching Action or now_tab picks another.
		int current_tab = 0 ;
        // SMS Tab
        TabSpec sms_spec = tabHost.newTabSpec("SMS");
        sms_spec = sms_spec.setIndicator("SMS",getResources().getDrawable(R.drawable.sms_icon));        
        Intent sms_intent = new Intent(this, SMSActivity.class);  //Intent to launch an Activity
        if(extras!=null)
		{
			if (extras.getString("Action")!= null)
			{
				if(extras.getString("Action").equals("SMS"))
				{
					// Only the tab whose Action matches gets the bundle, e.g. Action "EMAIL" hands
					// EmailActivity all extras and makes tab 1 current while the other tabs start
					// without them.
					sms_intent.putExtras(extras);
				}
			}
		}
        sms_spec.setContent(sms_intent);
        
        // Email Tab
        TabSpec email_spec = tabHost.newTabSpec("Email");
        
        email_spec= email_spec.setIndicator("Email",getResources().getDrawable(R.drawable.email_icon));
        Intent email_intent = new Intent(this, EmailActivity.class);  //Intent to launch an Activity
        if(extras!=null)
		{
			if (extras.getString("Action")!= null)
			{
				if(extras.getString("Action").equals("EMAIL"))
				{
					email_intent.putExtras(extras);
					current_tab = 1;
				}
			}
		}
        email_spec.setContent(email_intent);
        
        
        // Reminder Tab
        TabSpec reminder_spec = tabHost.newTabSpec("Reminder");
        reminder_spec.setIndicator("Reminder",getResources().getDrawable(R.drawable.reminder_icon));
        Intent reminder_intent = new Intent(this, ReminderActivity.class);  //Intent to launch an Activity
        if(extras!=null)
        {
			if (extras.getString("Action")!= null)
			{
			if(extras.getString("Action").equals("REMINDER"))
			{
				reminder_intent.putExtras(extras);
				current_tab = 2;
			}
	        }
        }
        reminder_spec.setContent(reminder_intent);
        

        // Social Networks Tab
        TabSpec social_networks_spec = tabHost.newTabSpec("Social");
        social_networks_spec.setIndicator("Social",getResources().getDrawable(R.drawable.facebook));
        Intent social_networks_intent = new Intent(this, SocialNetworksActivity.class);  //Intent to launch an Activity
        if(extras!=null)
        {
			if (extras.getString("Action")!= null)
			{
			// Both social actions open the same tab; the Action value itself travels on inside the
			// forwarded extras.
			if(extras.getString("Action").equals("SOCIAL_NETWORKS_FB") || extras.getString("Action").equals("SOCIAL_NETWORKS_TW"))
			{
				social_networks_intent.putExtras(extras);
				current_tab = 3;
			}
	        }
        }
        social_networks_spec.setContent(social_networks_intent);

        

        
  	  // "undefined" marks a user name that was never set, in which case the layout's own greeting
  	  // text stays.
  	  if (!AppSettings.user_name.equals("undefined"))
  		 greeting.setText("Hello "+AppSettings.user_name+",");
          
        // -99 means no pending request; a stored index beats the Action-based choice and is
        // cleared at once so it applies to a single launch.
        if(AppSettings.now_tab != -99)
        {
        	current_tab = AppSettings.now_tab;
        	AppSettings.now_tab = -99;
        }
         
        // Adding tabs to the TabHost to display.
        tabHost.addTab(sms_spec);
        tabHost.addTab(email_spec);
        tabHost.addTab(reminder_spec);
        tabHost.addTab(social_networks_spec);
       
        // The index is applied only after all four addTab calls, because it must refer to a tab
        // already in the host.
        tabHost.setCurrentTab(current_tab);
        // getChildAt(0) to getChildAt(3) assume exactly the four tabs added above; adding or
        // removing a tab means changing these lines too.
        tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.my_tabs);
        tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.my_tabs);
        tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.my_tabs);
        tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.my_tabs);
        AppSettings.now_tab = -99;
    }
	

	
	
	
	/**
	 *	Starts the Pick Assistant Activity
	 */
	public void startPickAssistant()
	{
		Intent intent = new Intent(TasksTabLayoutActivity.this, PickAssistant.class);
		startActivity(intent);
		// startActivity returns before PickAssistant runs, so this refresh still sees the old
		// preference; the new choice is shown by onResume when this screen comes back.
		setAssistantImage();
	}	
	
	/**
	 *	Sets the Assistant Image according to the selected image by the user
	 */
	private void setAssistantImage()
	{

		// Falls back to "image1" when nothing is stored; a value outside image1 to image4 leaves
		// the current image as it is. These keys are the ones WelcomeActivity saves under
		// "assistant_image".
		String image = sharedPreferences.getString("assistant_image","image1");
		if (image.equals("image1"))
		{
			assistant_image.setImageResource(R.drawable.office_girl);
		}
		if (image.equals("image2"))
		{
			assistant_image.setImageResource(R.drawable.office_man_1);
		}
		if (image.equals("image3"))
		{
			assistant_image.setImageResource(R.drawable.office_girl_2);
		}
		if (image.equals("image4"))
		{
			assistant_image.setImageResource(R.drawable.office_man_2);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Repeats the header setup from onCreate so an assistant or user name changed on another
		// screen appears when returning to the tabs.
		setAssistantImage();
		if (!AppSettings.user_name.equals("undefined"))
	  		 greeting.setText("Hello "+AppSettings.user_name+",");
	     daily_status.setText(AppSettings.getAssistantGretting("sms_activity"));

	}
}
