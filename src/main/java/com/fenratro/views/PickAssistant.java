/*
 * Lets the user choose one of four assistant pictures and stores the choice under the
 * assistant_image preference key, which the toast helpers of other screens read. onCreate
 * highlights the stored choice with a repeating scale animation and its description text. It then
 * wires the four pictures and the Start button. The chosen key stays in selected_image until Start
 * writes it to preferences and AppSettings and closes the screen; leaving any other way stores
 * nothing.
 */
package com.fenratro.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.utills.AppSettings;

public class PickAssistant extends Activity {

	ImageView image1, image2, image3, image4;
	SharedPreferences sharedPreferences;
	TextView assistant_text;
	/**
	 * Holds image1 to image4 once a picture is chosen. It starts empty and stays empty when the
	 * stored key is unrecognized and no picture is tapped.
	 */
	public String selected_image = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pick_an_assistant);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Points at whichever ImageView matches the stored key; that view receives the initial
		// animation.
		ImageView currrent_image;
		image1 = (ImageView) findViewById(R.id.imageView1);
		image2 = (ImageView) findViewById(R.id.imageView2);
		image3 = (ImageView) findViewById(R.id.imageView3);
		image4 = (ImageView) findViewById(R.id.imageView4);
		
		assistant_text=(TextView)findViewById(R.id.assistant_text_TV);
		
		// Defaults to image1 when nothing is stored yet, so a first visit highlights the first
		// picture.
		String image = sharedPreferences.getString("assistant_image", "image1");

		// set the assistant image
		if (image.equals("image1")) {
			selected_image = "image1";
			currrent_image = image1;
			
			assistant_text.setText("Kelly: \n\nI am very excited to meet you :)\nI am sweet and loved by my sorrundings,\nI like expensive perfumes, friday sales and a good afternoon sleep");		
			
		} else if (image.equals("image2")) {
			selected_image = "image2";
			currrent_image = image2;
			
			assistant_text.setText("Tommy: \n\nSir, How is your day?\nI usually wake up with a smile, and a good muse,\nI like watching sunsets and enjoying life adventures.");
			
		} else if (image.equals("image3")) {
			selected_image = "image3";
			currrent_image = image3;
			
			assistant_text.setText("Jane: \n\n How can i be of your assistant?\n\nI am very proffesional, organized and neat,\n\nI mostly like reading books and making coffee.");
			
		}else if (image.equals("image4")) {
			selected_image = "image4";
			currrent_image = image4;
			
			assistant_text.setText("John: \n\n What can i do for you sir?\n\nI have lots of experience, and high learning capabilities,\n\nI like a good scotch, and an afternoon golf.");
			
		}else{
			// For an unrecognized key only the animation falls back to the first picture;
			// selected_image and the text are left unset.
			currrent_image=image1;
		}

		// add some animation to the selected image
		startScaleAnimation(currrent_image);

		// set the ImageViews with their events
		setImageViews();

		// set Start button click
		onStartClick();

	}

	private void startScaleAnimation(ImageView view) {
		// Grows the view from normal size to 1.5 times about its centre over 1500 ms. With
		// infinite repeats and the default restart mode, it pulses until clearAnimation is called.
		ScaleAnimation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(1500);
		anim.setRepeatCount(Animation.INFINITE);
		view.setAnimation(anim);

	}

	private void setImageViews() {
		// Each handler animates the tapped picture, records its key and text, and clears the other
		// three animations, so only one picture pulses at a time.
		image1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startScaleAnimation((ImageView) v);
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
				startScaleAnimation((ImageView) v);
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
				startScaleAnimation((ImageView) v);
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
				startScaleAnimation((ImageView) v);
				selected_image = "image4";
				
				assistant_text.setText("John: \n\nWhat can i do for you sir?\nI have lots of experience, and high learning capabilities,\nI like a good scotch, and and afternoon golf.");	
				
				image1.clearAnimation();
				image2.clearAnimation();
				image3.clearAnimation();
			}
		});

	}

	private void onStartClick() {
		try {
			Button start_button = (Button) findViewById(R.id.startButton);
			start_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					{						
						// Store the selected image
						SharedPreferences.Editor edit = sharedPreferences.edit();
						// commit writes synchronously, so the new key is in preferences before the
						// activity finishes and the next screen reads it.
						edit.putString("assistant_image", selected_image);
						edit.commit();
						// update AppSettings
						AppSettings.setAssistantIcon(selected_image);

						// end acitvity
						finish();
					}
				}
			});
		} catch (Exception e) {

		}
	}

}
