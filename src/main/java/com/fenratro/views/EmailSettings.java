/*
 * Collects a mail account address and password, checks them locally, and passes them to
 * SystemUtills.sendEmail as a verification send to the account's own address. The outcome arrives
 * later through getResultFromVerification. On "SUC" that method stores the credentials in default
 * shared preferences and closes the screen; any other result shows an error toast. Static fields
 * carry the preferences, the entered credentials and the current activity between onCreate, the
 * confirm click and that callback, so onCreate must run first.
 */
package com.fenratro.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratro.R;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.SystemUtills;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailSettings extends Activity
{
	/**
	 * Static, so it is shared by every instance and by getResultFromVerification. ShowToast and
	 * setAssistantImage rely on onCreate having assigned it.
	 */
	static SharedPreferences sharedPreferences;
	/**
	 * Captured on a valid confirm click and held until the verification callback writes them under
	 * email_user and email_pass.
	 */
	static String current_user_name;
	static String current_user_pass;
	ImageView assistant_image;
	Button cancel_button;
	static Context m_context;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.email_settings);
	    sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
	    assistant_image =(ImageView)findViewById(R.id.imageView1);
	    cancel_button=(Button) findViewById(R.id.button_cancel);
	    
	    final EditText user_name_ET = (EditText)findViewById(R.id.user_nameET);
		final EditText user_pass_ET = (EditText)findViewById(R.id.user_passET);
		
		setAssistantImage();
		
		String user_name=SystemUtills.getUsername(EmailSettings.this);
		if(user_name!=""){
			// Prefills the address from the device user name plus the fixed domain suffix; the
			// user can still edit it.
			user_name_ET.setText(user_name+"@gmail.com");
		}
		
	     
	    // Confirm button
		Button confirm_BT=(Button) findViewById(R.id.button_confirm);
		
		Button cancel_BT=(Button) findViewById(R.id.button_cancel);
		

		
		// Static so the callback can reach this Activity; ShowToast casts it to Activity to find
		// the toast root view.
		m_context=EmailSettings.this;
		
		confirm_BT.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Emptiness is checked before format, so a blank field gets the enter message, not
				// the invalid-address one.
				if(user_name_ET.getText().toString().equals("") || user_pass_ET.getText().toString().equals("")){
					ShowToast("Please enter user and pass", Toast.LENGTH_LONG, m_context);
				}
				else{
					if(!emailValidator(user_name_ET.getText().toString())){
						ShowToast("Please enter a valid email address", Toast.LENGTH_LONG, m_context);
					}
					else{
						current_user_name=user_name_ET.getText().toString();
						current_user_pass=user_pass_ET.getText().toString();
						
						// The address serves as both login user and recipient. Message, subject
						// and text are empty, and the two "YES" strings go in as path and
						// verification.
						sendEmail(current_user_name, current_user_pass , current_user_name, "","","","YES","YES");
					}
				}
			}
		});
		
		cancel_BT.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	}
	private void sendEmail(String user,String pass,String to,String message,String subject,String text,String path,String verification){
		SystemUtills.sendEmail(EmailSettings.this, user, pass, to, message, subject, path, true,verification);
	}
	
	public boolean emailValidator(String email)
		{
			Pattern pattern;
			Matcher matcher;

			final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			pattern = Pattern.compile(EMAIL_PATTERN);
			matcher = pattern.matcher(email);
			return matcher.matches();
		}
	
	private void ShowToast(String string, int duration,Context c) {
		 // c must be an Activity, because the custom_toast_layout root is looked up on it.
		 LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//show toast
			View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) ((Activity)c).findViewById(R.id.custom_toast_layout));
			// Keys image1 to image4 choose one of four drawables; any other stored value keeps the
			// layout's own image.
			ImageView assistant_image =(ImageView)layout.findViewById(R.id.imageView1);
			// get the assistant image name
			String assistant = sharedPreferences.getString("assistant_image",
					"image1");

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
            
            Toast toast = new Toast(c);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();
	}

	private void setAssistantImage() {
		String image = sharedPreferences
				.getString("assistant_image", "image1");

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
	
	/**
	 * Expects a status string from the verification send. "SUC" saves and closes, "Auth FLD"
	 * reports bad credentials, and anything else is reported as a connectivity problem with the
	 * screen left open.
	 */
	public void getResultFromVerification(String result,Context c){
		if(result.equals("SUC")){
			ShowToast("Email settings updated successfully", Toast.LENGTH_SHORT, c);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("email_user", current_user_name);
			editor.putString("email_pass", current_user_pass);
			AppSettings.setIsMailVaid(true);
			editor.commit();
			// Finishes this instance, then the one in m_context, which is the most recently
			// created EmailSettings.
			finish();
			((Activity)m_context).finish();
			
		}
		else if(result.equals("Auth FLD")){
			ShowToast("Error logging into your account, please check user and pass", Toast.LENGTH_LONG, c);
		}
		else{
			ShowToast("Error logging into your account, please check Internet connectivity", Toast.LENGTH_LONG, c);
		}
		

	}
}
