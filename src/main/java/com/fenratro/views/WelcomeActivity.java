/*
 * Runs the first-launch screen where the user picks one of four assistant images before reaching
 * HomeActivity. Tapping an image starts an endless zoom on it, clears the zoom on the other three,
 * records its key in selected_image and shows that assistant's introduction text. The start button
 * saves the key under "assistant_image", passes it to AppSettings and sets the "is_first_entrence"
 * flag, so later launches skip straight to HomeActivity.
 */
package com.fenratro.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.utills.AppSettings;

public class WelcomeActivity extends Activity {

	SharedPreferences sharedPreferences ;
	TextView title,assistant_text ;
	ImageView image1,image2,image3,image4 ;
	/**
	 * Holds one of the keys image1 to image4; it starts empty, but onCreate sets it before any
	 * click can read it.
	 */
	public String selected_image = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_welcome_2);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tabs_custom_title_bar);

		
	    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this) ;
	    
	    // Once the start button has set this flag, the screen forwards to HomeActivity and
	    // finishes; the default false keeps it showing on the very first launch.
	    if(sharedPreferences.getBoolean("is_first_entrence", false))
	    {
			Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
	    }
		title = (TextView)findViewById(R.id.task_name_tabs_title);
		title.setText("Welcome!");
		image1 = (ImageView)findViewById(R.id.imageView1);
		image2 = (ImageView)findViewById(R.id.imageView2);
		image3 = (ImageView)findViewById(R.id.imageView3);
		image4 = (ImageView)findViewById(R.id.imageView4);
		
		assistant_text = (TextView)findViewById(R.id.assistant_text_TV);
		assistant_text.setText("Kelly: \n\nI am very excited to meet you :)\nI am sweet and loved by my sorrundings,\nI like expensive perfumes, friday sales and a good afternoon sleep");
		// image1 is preselected and animated, so pressing start without tapping any image saves
		// "image1".
		selected_image = "image1";
		
		startScaleAnimation(image1);

		setImageViews();
		onStartClick();
	}
	
	private void setImageViews()
	{
		image1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each of the four listeners animates the tapped view and clears the other three,
				// so at most one image zooms at a time.
				startScaleAnimation((ImageView)v);
				
				selected_image = "image1";
				assistant_text.setText("Kelly: \n\nI am very excited to meet you :)\nI am sweet and loved by my sorrundings,\nI like expensive perfumes, friday sales and a good afternoon sleep");
				image2.clearAnimation();
				image3.clearAnimation();
				image4.clearAnimation();
			}
		});
		
		
		image2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startScaleAnimation((ImageView)v);
				selected_image = "image2";
				assistant_text.setText("Tommy: \n\nSir, How is your day?\nI usually wake up with a smile, and a good muse,\nI like watching sunsets and enjoying life adventures.");
				image1.clearAnimation();
				image3.clearAnimation();
				image4.clearAnimation();
			}
		});
		
		
		image3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startScaleAnimation((ImageView)v);
				selected_image = "image3";
				assistant_text.setText("Jane: \n\nHow can i be of your assistant?\nI am very proffesional, organized and neat,\nI mostly like reading books and making coffee.");
				image1.clearAnimation();
				image2.clearAnimation();
				image4.clearAnimation();

			}
		});
		
		
		image4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startScaleAnimation((ImageView)v);
				selected_image = "image4";
				assistant_text.setText("John: \n\nWhat can i do for you sir?\nI have lots of experience, and high learning capabilities,\nI like a good scotch, and an afternoon golf.");
				image1.clearAnimation();
				image2.clearAnimation();
				image3.clearAnimation();

			}
		});
	}
	
	private void onStartClick() 
	{
		try
		{
			
		Button btnStart = (Button) findViewById(R.id.startButton);
		
		btnStart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The image key is written before the first-launch flag, and commit stores each
				// change synchronously, so both are saved before HomeActivity starts.
				sharedPreferences.edit().putString("assistant_image", selected_image).commit();
				System.out.println(selected_image);
				AppSettings.setAssistantIcon(selected_image);
				sharedPreferences.edit().putBoolean("is_first_entrence", true).commit();
				
				Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from HomeActivity
				// does not return here.
				finish();
			}
		});	
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 *	Shows the zoom animation for the selected image
	 *  
	 * */
	private void startScaleAnimation(ImageView view)
	{
        // Grows the image from 1x to 1.5x around its own centre (pivot 0.5 of its width and
        // height) over 1500 ms, repeating until clearAnimation is called.
        ScaleAnimation anim = new ScaleAnimation(1, 1.5f,
                1, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f );
        anim.setDuration(1500);
        anim.setRepeatCount(Animation.INFINITE);

        // setAttaches the animation without starting it explicitly, so it begins when the view is
        // next drawn.
        view.setAnimation(anim);

	}
}
