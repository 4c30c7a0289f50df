/*
 * Lets the user write a post for Facebook or Twitter, optionally attach an image, and either send
 * it at once or save it as a scheduled task that fires later through AlarmManager. onCreate
 * inflates the layout and wires every widget in init(). It then uses the launching intent's extras
 * to decide between editing an existing task, where text, time and repeat are prefilled, and
 * creating a new one set half an hour from now. The confirm button's listener reads the chosen
 * network, the text and the attachment path, and routes to an immediate post, a login prompt, or
 * scadualeTask/updateTask. The shared Calendar dateTime is written by the date and time pickers
 * and read when the task and its alarm are stored. Connection and first-time share dialogs may
 * open at startup depending on AppSettings flags.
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
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenratro.R;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.receivers.TaskReceiver;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.FaceBookConnection;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;
import com.fenratro.utills.TwiterConnection;
import com.fenratro.utills.UUID_Generator;

import common.services.billing.InAppBillingActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SocialNetworksActivity extends Activity {

	/**
	 * Absolute file path of the picked image; an empty string means no attachment. It is passed
	 * unchanged to the posting calls and stored in the task, and the remove button sets it back to
	 * empty.
	 */
	String attachment_file_path = "";
	/**
	 * Request code for the image picker; onActivityResult acts only on results carrying this code.
	 */
	private static final int SELECT_PHOTO = 100;
	Button button_cancel;
	Button button_confirm;
	RadioButton radio_send_now;
	RadioButton radio_scheduale;
	RadioGroup radio_group_pick_time;
	EditText post_text;
	TextView attachmentBT;
	ImageView attachmentIV_1;
	ImageView remove_attachment;

	Spinner spinner_choose_network_spinner;
	TextView spinner_text_repeat;
	Spinner repeat_spinner;

	int attachments_counter = 0;
	Bitmap attachmentImage;
	/**
	 * Static so the static ShowToast can read the assistant choice. It is assigned only in init(),
	 * so ShowToast needs an instance of this activity to have been created first.
	 */
	static SharedPreferences sharedPreferences;

	String post_body;
	Context m_context;
	EasyTracker easyTracker;
	Bundle bundle;
	/**
	 * Holds "EDIT" or "CREATE" once onCreate has run; the confirm listener reads it at click time
	 * to choose updateTask or scadualeTask.
	 */
	String mode = "";
	DatabaseHandler databaseHandler;
	String[] contacts_list_phone_name;
	boolean is_contacts_loaded = false;
	ContentResolver contentResolver;
	FaceBookConnection faceBookConnection;
	EditText pick_date_text;
	EditText pick_time_text;
	AutoCompleteTextView autoCompleteTextView;
	private AdView adView;
	/**
	 * Set from the spinner's display name, "Facebook" or "Twitter", each time confirm is pressed;
	 * scadualeTask and updateTask compare against that exact spelling.
	 */
	String selected_network;
	/**
	 * These display names double as the values the confirm logic compares against, so renaming one
	 * changes which branch runs.
	 */
	String[] network_names = { "Facebook", "Twitter" };
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_DATE = 1;
	private static final int DIALOG_TIME = 2;

	/**
	 * Single Calendar holding the chosen send time. The pickers change its fields in place, and
	 * the task and alarm read its millisecond value, so a date change keeps the picked time and a
	 * time change keeps the picked date.
	 */
	private Calendar dateTime = Calendar.getInstance();
	/**
	 * Day and full month name with no year, e.g. "05, March"; the year still lives in dateTime.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"dd, MMMM");
	/**
	 * 24-hour hour and minute, e.g. "14:30".
	 */
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

	/**
	 * Spinner adapter that draws each network as an icon plus a label from the same row layout,
	 * both in the closed spinner and in its drop-down list.
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		/**
		 * Kept so getItem returns the plain name string, which the confirm listener casts to
		 * String.
		 */
		String[] data;

		public MyAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			data = objects;
	    }

	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	       return getCustomView(position, convertView, parent);
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	       return getCustomView(position, convertView, parent);
	    }

	    public View getCustomView(int position, View convertView, ViewGroup parent) {
	        // A new row is inflated on every call, and convertView is not reused.
	        View row = getLayoutInflater().inflate(R.layout.spinner , parent, false);
	        TextView label = (TextView) row.findViewById(R.id.textView1);
	        // The label and icon are looked up by position in network_names and images, so both arrays
	        // must list the networks in the same order.
	        label.setText(network_names[position]);

	        ImageView icon = (ImageView) row.findViewById(R.id.imageView1);
	        icon.setImageResource(images[position]);

	        return row;
	    }
	    
	    @Override
		public String getItem(int position) {
	    	return data[position];
	    }
	}
	
	/**
	 * The order must match network_names: index 0 is Facebook and index 1 is Twitter.
	 */
	Integer[] images = { R.drawable.facebook, R.drawable.teitter_icon };
	/**
	 * init() must run first because it looks up every view used below and sets the static
	 * sharedPreferences.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_networks_activity);

		init();
		// Ads show only from the second app entry on and when AppSettings allows them; otherwise
		// the ad view is removed from the layout.
		if (AppSettings.get_app_enries_counter() >= 2 && AppSettings.show_adds) {
			// Load ads into Google Play services ad views.
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
		setPickTimeForTaskButtons();
		// Set after init(), but the listeners registered there read m_context only when clicked,
		// so by then they see this activity.
		m_context = this;

		bundle = getIntent().getExtras();

		// EDIT mode expects the extras Body, Time (epoch milliseconds as a String) and Repeat.
		// Time is parsed with Long.valueOf, so a missing or non-numeric value throws here.
		if (bundle != null && bundle.getString("MODE") != null
				&& bundle.getString("MODE").equals("EDIT")) {
			mode = "EDIT";
			// the confirm button was labelled in init() before the mode was known
			button_confirm.setText("Updtae");
			System.out.println(bundle.getString("Body"));
			post_text.setText(bundle.getString("Body"));
			dateTime.setTimeInMillis(Long.valueOf((bundle.getString("Time"))));
			pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
			pick_time_text.setText(timeFormatter.format(dateTime.getTime()));
			// The radio group listener is already registered, so checking Schedule here also makes
			// the date, time and repeat widgets visible.
			radio_send_now.setChecked(false);
			radio_scheduale.setChecked(true);
			// Hourly, Daily and Weekly select spinner positions 1 to 3; any other Repeat value
			// leaves the spinner on its first entry.
			if (bundle.getString("Repeat").equals("Hourly")) {
				repeat_spinner.setSelection(1);
			} else if (bundle.getString("Repeat").equals("Daily")) {
				repeat_spinner.setSelection(2);
			} else if (bundle.getString("Repeat").equals("Weekly")) {
				repeat_spinner.setSelection(3);
			}
		} else { // new task CREATE mode
			// A new task defaults to 30 minutes from now. Calendar carries over, so opening at
			// 23:50 gives 00:20 on the next day.
			dateTime.add(Calendar.MINUTE, 30);
			mode = "CREATE";
			pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
			pick_time_text.setText(timeFormatter.format(dateTime.getTime()));

		}

		spinner_choose_network_spinner.setSelection(0);
		
		// At most one connection dialog opens: Facebook first, and Twitter only when Facebook is
		// already connected.
		if (!faceBookConnection.isConnected()) {
			openFaceBookConnectionDialog(this);
		} else if (!AppSettings.is_connected_to_twitter) {
			openTwitterConnectionDialog(this);
		}
		
		// Overrides the default selection at position 0 when AppSettings asks for Twitter.
		if (AppSettings.is_set_spinner_on_twitter) {
			spinner_choose_network_spinner.setSelection(1);
		}
		
		// At most one first-time share dialog opens, with Twitter checked first. The dialogs clear
		// these flags as they open, so each appears once.
		if (AppSettings.is_connected_to_tw_first_time && AppSettings.is_connected_to_twitter) {
			openShareTwitterFirstTimeDialog(this);
		} else if (AppSettings.is_connected_to_fb_first_time && faceBookConnection.isConnected()) {
			openShareFacebookFirstTimeDialog(this);
		}
		// Only a default; the confirm listener overwrites it from the spinner before scheduling
		// reads it.
		selected_network = "facebook";
	}

	@Override
	public void onStart() {
		// easyTracker is obtained here, so it is set before any click handler sends an event
		// through it.
		super.onStart();
		// Get an instance of the EasyTracker object.
		easyTracker = EasyTracker.getInstance(this);

		// Send a screen view.
		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		// Pairs with activityStart in onStart so the screen view is closed.
		super.onStop();

		// Stop the analytics tracking
		easyTracker.activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes ad refresh when the activity returns to the foreground.
		if (adView != null) {
			adView.resume();
		}
	}

	
	/**
	 * 
	 * initilize and loading objects
	 */
	private void init() {
		// Creates the helpers, looks up the views, hides the optional widgets until scheduling or
		// an attachment needs them, and registers all listeners.
		databaseHandler = new DatabaseHandler(this);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		faceBookConnection = new FaceBookConnection(this);
		adView = (AdView) findViewById(R.id.adView);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_confirm = (Button) findViewById(R.id.button_confirm);

		radio_send_now = (RadioButton) findViewById(R.id.Send_Now);

		radio_scheduale = (RadioButton) findViewById(R.id.schedule);
		radio_group_pick_time = (RadioGroup) findViewById(R.id.radioGroup1);
		post_text = (EditText) findViewById(R.id.post_text);
		attachmentBT = (TextView) findViewById(R.id.attachment_BT);
		attachmentIV_1 = (ImageView) findViewById(R.id.attachmentIV_1);
		// The preview and the remove icon stay hidden until onActivityResult accepts a picked
		// image.
		attachmentIV_1.setVisibility(View.GONE);
		remove_attachment = (ImageView) findViewById(R.id.remove_attachement);
		remove_attachment.setVisibility(View.GONE);

		repeat_spinner = (Spinner) findViewById(R.id.spinner_repeat);
		spinner_text_repeat = (TextView) findViewById(R.id.text_repeat);
		spinner_choose_network_spinner = (Spinner) findViewById(R.id.spinner_choose_network);
		pick_date_text = (EditText) findViewById(R.id.date_text);
		pick_time_text = (EditText) findViewById(R.id.Time_text);
		// Schedule-only widgets start hidden; the radio group listener shows them.
		spinner_text_repeat.setVisibility(View.GONE);
		pick_date_text.setVisibility(View.GONE);
		pick_time_text.setVisibility(View.GONE);

		// Both focus and click open the picker. Focus handles the tap that first focuses the
		// field, and click handles later taps once the field already has focus.
		pick_time_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean isFocus) {
				if (isFocus) {
					startTimePicker();
				}
			}
		});

		pick_time_text.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startTimePicker();
			}
		});
		pick_date_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean isFocus) {
				if (isFocus) {
					startDatePicker();
				}
			}
		});

		pick_date_text.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startDatePicker();
			}
		});
		// Opens the system picker for any image type; the choice comes back to onActivityResult
		// under SELECT_PHOTO.
		attachmentBT.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");

				ShowToast("Please choose image", Toast.LENGTH_LONG, m_context);
				startActivityForResult(photoPickerIntent, SELECT_PHOTO);
			}

		});
		// The same picker also opens when the button gains focus, mirroring the date and time
		// fields.
		attachmentBT
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(final View v, boolean isFocus) {
						if (isFocus) {
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");

							ShowToast("Please choose image", Toast.LENGTH_LONG, m_context);
							startActivityForResult(photoPickerIntent,
									SELECT_PHOTO);
						}
					}
				});

		// Clearing the path is what detaches the image from the post; the rest only resets the
		// preview and the button label.
		remove_attachment.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				attachment_file_path = "";
				attachmentIV_1.setImageBitmap(null);
				attachmentIV_1.setVisibility(View.GONE);
				remove_attachment.setVisibility(View.GONE);
				attachmentBT.setText("Add Image...");
			}

		});

		button_cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		// The adapters are filled before setButtonConfirm, so both spinners have entries by the
		// time confirm can be pressed.
		populateRepeatSpinner();
		populateNetworkSpinner();
		setButtonConfirm(this);
	}

	/**
	 * display repeat spinner for the user to select repeat time for this task
	 */
	private void populateRepeatSpinner() {
		// The entries come from the repeat_options array, and scadualeTask compares the selected
		// text against Hourly, Daily and Weekly.
		repeat_spinner.setVisibility(View.GONE);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.repeat_options,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeat_spinner.setAdapter(adapter);
	}

	private void populateNetworkSpinner() {
		// The adapter receives network_names, so position 0 is Facebook and position 1 is Twitter,
		// matching the setSelection calls in onCreate.
		MyAdapter adapter = new MyAdapter(SocialNetworksActivity.this, R.layout.spinner, network_names);
		spinner_choose_network_spinner.setAdapter(adapter);
	
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog caches the dialog built here per id, so the initial date or time shown is
		// taken from dateTime when that id is first opened.
		switch (id) {
		case DIALOG_DATE:
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Only year, month and day change; the hour and minute already in dateTime are
					// kept. monthOfYear is zero-based, as Calendar expects.
					dateTime.set(year, monthOfYear, dayOfMonth);
					pick_date_text.setText(dateFormatter.format(dateTime.getTime()));
				}
			}, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),dateTime.get(Calendar.DAY_OF_MONTH));
		case DIALOG_TIME:
			return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Only hour and minute change; the seconds and milliseconds from
					// Calendar.getInstance stay in the stored time.
					dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
					dateTime.set(Calendar.MINUTE, minute);
					pick_time_text.setText(timeFormatter.format(dateTime.getTime()));

				}

			}, dateTime.get(Calendar.HOUR_OF_DAY),
					dateTime.get(Calendar.MINUTE), true);
		}
		// Any other id produces no dialog.
		return null;
	}

	/**
	 * 
	 * when user choose pick time (send now) or now in super click this
	 * function first date and time pickers invisble until user pick schedual
	 * radio button
	 */
	private void setPickTimeForTaskButtons() {
		// The listener runs on every check change, including the setChecked calls in onCreate's
		// EDIT branch. Send now hides the four schedule widgets and Schedule shows and enables
		// them.
		radio_group_pick_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radio_send_now.isChecked()) {
					pick_date_text.setVisibility(View.GONE);
					pick_time_text.setVisibility(View.GONE);
					spinner_text_repeat.setVisibility(View.GONE);
					repeat_spinner.setVisibility(View.GONE);
				} else if (radio_scheduale.isChecked()) {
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

	/**
	 * 
	 * set up confirm button according to chosen option (now / shcedual) in case
	 * that schedual option toast text are "updated or created"
	 * 
	 * @param context
	 */
	private void setButtonConfirm(final Context context) {
		// This final local shadows the m_context field so the anonymous listener can capture it.
		final Context m_context = context;
		if (mode.equals("EDIT")) {
			button_confirm.setText("Updtae");
		}
		// The checks run in this order: empty text, Facebook purchase, network connection, send-now
		// versus schedule. Because of this, a scheduled post also requires a current connection to
		// the chosen network.
		button_confirm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				try {
					// The network is read at click time, so a change made after startup is
					// respected.
					selected_network = (String) spinner_choose_network_spinner.getSelectedItem();
					post_body = post_text.getText().toString();
					if (post_body.equals("")) {
						ShowToast("Please enter post message", Toast.LENGTH_SHORT, m_context);
					} else if (selected_network.equals("Facebook") && !AppSettings.can_use_facebook) {
						openFullVersionDialog(m_context);
					} else if (selected_network.equals("Facebook") && (
							(sharedPreferences.getString("access_token", "undefined").equals("undefined")) || !faceBookConnection.isConnected())) {
						ShowToast("First lets get you connected to Facebook", Toast.LENGTH_SHORT, m_context);
						faceBookConnection.loginToFacebook();

					} else if (selected_network.equals("Twitter")
							&& !(AppSettings.is_connected_to_twitter)) {
						// The login is started only when online; offline, the user gets a retry
						// message and stays on this screen.
						if (SystemUtills.isOnline(m_context)) {
							ShowToast(
									"First lets get you connected to Twitter", Toast.LENGTH_SHORT,
									m_context);
							TwiterConnection.loginToTwitter(m_context);
						} else {
							ShowToast(
									"No internet connection please connect and try again ",
									Toast.LENGTH_LONG, m_context);
						}

					} else if (radio_send_now.isChecked()) {
						if (selected_network.equals("Facebook")) {
							if (faceBookConnection.isConnected()) {
								faceBookConnection.postOnWall(post_body,
										attachment_file_path, true);
								easyTracker.send(MapBuilder.createEvent("Action", 
										"Post to Facebook", "Post Facebook - now", null).build());
							} else {
								// When online, this starts the login and closes the screen; when
								// offline, the screen stays open so the user can retry.
								if (SystemUtills.isOnline(m_context)) {
									ShowToast("First lets get you connected to Facebook", Toast.LENGTH_SHORT, m_context);
									faceBookConnection.loginToFacebook();
									finish();
								} else {
									ShowToast("No internet connection please connect and try again ", Toast.LENGTH_LONG,
											m_context);
								}
							}

						} else {

							if ((AppSettings.is_connected_to_twitter)) {
								TwiterConnection.Tweet_to_twitter(m_context,
										post_body, attachment_file_path, true);
								easyTracker.send(MapBuilder
										.createEvent("Action",
												"Post to twitter",
												"Post twitter - now", null)
										.build());
							} else {
								if (SystemUtills.isOnline(m_context)) {

									ShowToast(
											"First lets get you connected to Twitter",
											Toast.LENGTH_SHORT, m_context);
									TwiterConnection.loginToTwitter(m_context);
									finish();
								} else {
									ShowToast(
											"No internet connection please connect and try again ",
											Toast.LENGTH_LONG, m_context);
								}

							}

						}
					} else if (radio_scheduale.isChecked()) {
						if (mode.equals("CREATE")) {
							scadualeTask();
							easyTracker
									.send(MapBuilder
											.createEvent(
													"Action",
													"Scheduled "
															+ selected_network
															+ " post",
													"Scheduled social action",
													null).build());
							ShowToast("Task created successfully", 7, m_context);
						} else {
							updateTask();
							ShowToast("Task updated successfully", 7, m_context);
						}
						finish();
					}

				} catch (Exception e) {
					// Any exception thrown in this handler ends here and shows the same message,
					// whichever network or branch failed.
					Toast.makeText(
							getApplicationContext(),
							"Posting to Facebook failed, please try again later!",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * 
	 * 
	 * appear custom toast on screen with chosen assistant image
	 * 
	 * @param message
	 * @param duration
	 * @param context
	 */
	public static void ShowToast(String message, int duration, Context context) {
		// Builds a toast from the custom_toast layout, sets the assistant picture chosen in
		// preferences and the message, and shows it centred vertically.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// context must be an Activity, because it is cast to look up the toast's root view.
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) ((Activity) context)
						.findViewById(R.id.custom_toast_layout));

		ImageView assistant_image = (ImageView) layout
				.findViewById(R.id.imageView1);

		// With no stored choice the default image1 is used. A value outside image1 to image4
		// leaves the picture that the layout already has.
		String assistant = sharedPreferences
				.getString("assistant_image", "image1");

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
		text.setText(message);

		// The duration value is passed straight to setDuration without being mapped.
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * this will save task to database and create AlarmManager event for it
	 * repeat options are "Hourly, daily, weekly"
	 */
	private void scadualeTask() {
		// The request code is one above the highest stored, e.g. 41 when the largest is 40. It
		// keys the task and also serves as the PendingIntent request code, so each task gets its
		// own broadcast.
		String task_uuid = UUID_Generator.getUUID();
		String repeat = repeat_spinner.getSelectedItem().toString();
		int next_req_code = databaseHandler.getMaxRequestCode() + 1;

		// The task type is SOCIAL_NETWORKS_FB or SOCIAL_NETWORKS_TW. The time is stored both as
		// epoch milliseconds text and as a formatted date-time.
		if (selected_network.equals("Facebook")) {
			databaseHandler.addTask(new Task(task_uuid, next_req_code,
					"SOCIAL_NETWORKS_FB", String.valueOf(dateTime
							.getTimeInMillis()), TimeUtills.getTimeDate(
							dateTime.getTimeInMillis(), "date time"), "",
					post_body, attachment_file_path, "Pending", repeat, ""));
		} else {
			databaseHandler.addTask(new Task(task_uuid, next_req_code,
					"SOCIAL_NETWORKS_TW", String.valueOf(dateTime
							.getTimeInMillis()), TimeUtills.getTimeDate(
							dateTime.getTimeInMillis(), "date time"), "",
					post_body, attachment_file_path, "Pending", repeat, ""));
		}
		// TaskReceiver receives only the request code and has to load the task by it, so the task
		// is saved before the alarm is set.
		Intent myIntent = new Intent(SocialNetworksActivity.this,
				TaskReceiver.class);
		myIntent.putExtra("request_code", next_req_code);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				SocialNetworksActivity.this, next_req_code, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The repeat text selects the interval: Hourly repeats every 3,600,000 ms, Daily every
		// 86,400,000 ms and Weekly every 604,800,000 ms. Any other entry sets a one-shot alarm.
		if (repeat.equals("Hourly")) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					dateTime.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,
					pendingIntent);
		} else if (repeat.equals("Daily")) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					dateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					pendingIntent);
		} else if (repeat.equals("Weekly")) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					dateTime.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					dateTime.getTimeInMillis(), pendingIntent);
		}
	}

	/**
	 * 
	 * update task and update AlarmManager event for this specific request code
	 * repeat options are "Hourly, daily, weekly"
	 */
	private void updateTask() {
		// The old alarm is cancelled first so it does not keep firing at the previous time. The
		// request code from the extras is reused, so the edited task keeps the same code.
		SystemUtills.calcelAlarmManagerEvenet(this,
				bundle.getInt("Request_code"));
		Task task;
		if (selected_network.equals("Facebook")) {
			task = new Task(UUID_Generator.getUUID(),
					bundle.getInt("Request_code"), "SOCIAL_NETWORKS_FB", String
							.valueOf(dateTime.getTimeInMillis()), TimeUtills
							.getTimeDate(dateTime.getTimeInMillis(),
									"date time"), "", post_body,
					attachment_file_path, "Pending", repeat_spinner
							.getSelectedItem().toString(), "");
		} else {
			task = new Task(UUID_Generator.getUUID(),
					bundle.getInt("Request_code"), "SOCIAL_NETWORKS_TW", String
							.valueOf(dateTime.getTimeInMillis()), TimeUtills
							.getTimeDate(dateTime.getTimeInMillis(),
									"date time"), "", post_body,
					attachment_file_path, "Pending", repeat_spinner
							.getSelectedItem().toString(), "");
		}
		// The task object is built with a fresh UUID, while the request code carries over from the
		// edited task.
		databaseHandler.updateTask(task);

		// Sets the new alarm through SystemUtills at the edited time, under the same request code
		// that was just cancelled.
		SystemUtills.setAlarmManagerEvent(this, dateTime.getTimeInMillis(),
				"SOCIAL_NETWORKS_FB", bundle.getInt("Request_code"));
	}

	/**
	 * 
	 * start time picker dialog
	 */
	private void startTimePicker() {
		showDialog(DIALOG_TIME);

	}

	/**
	 * 
	 * start date picker dialog
	 */
	private void startDatePicker() {
		showDialog(DIALOG_DATE);

	}

	/**
	 * 
	 * @param context
	 *            pops dialog for user to confirm that assistant should connect
	 *            to facebook first time
	 */
	public void openFaceBookConnectionDialog(Context context) {
		// Asks the user to connect Facebook; Confirm starts the login and Not now only closes the
		// dialog.
		final Context con = context;
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.is_connect_to_facebook);
		dialog.setTitle("Facebook connection");
		ImageView assistant_image = (ImageView) dialog
				.findViewById(R.id.imageView1);
		assistant_image.setImageResource(AppSettings.getAssistantIcon());
		Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);
		Button not_now = (Button) dialog.findViewById(R.id.not_now_BT);
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login starts before the dialog is dismissed.
				faceBookConnection.loginToFacebook();
				dialog.dismiss();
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
	
    public void openTwitterConnectionDialog(Context context) {
        final Context con = context;
        final Dialog dialog = new Dialog(con);
        // Reuses the Facebook connection layout and swaps its greeting text for Twitter.
        dialog.setContentView(R.layout.is_connect_to_facebook);
        dialog.setTitle("Twitter connection");
        ImageView assistant_image = (ImageView) dialog.findViewById(R.id.imageView1);
        assistant_image.setImageResource(AppSettings.getAssistantIcon());
        TextView greeting = (TextView) dialog.findViewById(R.id.greetingTextView);
        greeting.setText("we need to connect to Twitter first time");
        Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);
        Button not_now = (Button) dialog.findViewById(R.id.not_now_BT);

        confrim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the m_context field, which onCreate sets before it can open this dialog.
                TwiterConnection.loginToTwitter(m_context);
                dialog.dismiss();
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
	 * 
	 * @param result
	 * @param context
	 *            shows the result of posting a facebook status
	 */
	public void getResultFromFBPost(String result, Context context) {

		// Only the exact string "SUC" counts as success; any other result, including an empty one,
		// shows the error toast.
		if (result.equals("SUC")) {
			ShowToast("Your message have been posted successfully", Toast.LENGTH_LONG, context);
		} else {
			ShowToast(
					"There was an error posting, please check your Internt connection",
					Toast.LENGTH_LONG, context);
		}
	}

	/**
	 * 
	 * @param result
	 * @param context
	 *            shows the result of posting a twitter status
	 */
	public void getResultFromTWPost(String result, Context context) {

		// Same rule as the Facebook result: only "SUC" counts as success.
		if (result.equals("SUC")) {
			ShowToast("Tweet sent successfully", Toast.LENGTH_LONG, context);
		} else {
			ShowToast(
					"There was an error sending tweet, please check your Internt connection",
					Toast.LENGTH_LONG, context);
		}
	}

	/**
	 * 
	 * opens dialog for unlock fool version
	 * 
	 * @param context
	 */
	public static void openFullVersionDialog(Context context) {
		// Static so other screens can offer the premium prompt without an instance of this
		// activity.
		final Context con = context;
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.premium_features);
		dialog.setTitle("Premium Feature");
		ImageView assistant_image = (ImageView) dialog
				.findViewById(R.id.imageView1);
		assistant_image.setImageResource(AppSettings.getAssistantIcon());
		Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);

		Button go_to_premium = (Button) dialog.findViewById(R.id.get_premium);

		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		go_to_premium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the billing screen without dismissing this dialog.
				Intent intent = new Intent(con, InAppBillingActivity.class);
				con.startActivity(intent);
			}
		});

		dialog.show();
	}

	/**
	 * 
	 * get result after user picked photo to attach to post
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		
		case SELECT_PHOTO:
			// A cancelled pick leaves the current attachment untouched.
			if (resultCode == RESULT_OK) {
				try {
					
					// The picked image is resolved to a file path because the attachment is stored
					// and passed on as a path, not as a URI. The path is kept only once the preview
					// is shown.
					Uri selectedImage = imageReturnedIntent.getData();
					String picked_path = getRealPathFromURI(selectedImage);
					// Opening and closing a stream on the URI makes an unreadable image throw
					// here, before any preview state changes.
					getContentResolver().openInputStream(selectedImage).close();
					// Decodes a scaled-down bitmap only for the preview; the stored path still
					// points to the full file.
					attachmentImage = SystemUtills.decodeFile(new File(picked_path), 200, 200, 100);
					attachmentIV_1.setImageBitmap(attachmentImage);
					attachmentIV_1.setVisibility(View.VISIBLE);
					attachmentBT.setText("Change image...");
					remove_attachment.setVisibility(View.VISIBLE);
					attachment_file_path = picked_path;
				} catch (Exception e) {
					// Any failure leaves the earlier attachment in place, because the path is
					// assigned only after the preview succeeds.
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * @param uri
	 * @return - string of path of user choose image
	 */
	public String getRealPathFromURI(Uri uri) {
		// Asks the media provider for the DATA column of the picked image and returns it from the
		// first row. managedQuery ties the cursor to this activity's lifecycle.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// The result of moveToFirst is not checked, so an empty cursor makes getString throw, and
		// onActivityResult catches that.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	public void openShareTwitterFirstTimeDialog(Context context) {
		final Context con = context;
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.share_on_twitter);
		dialog.setTitle("Tweet Me");
		// The flag is cleared as soon as the dialog is built, so it appears once whether or not
		// the user shares.
		AppSettings.set_is_connected_to_tw_first_time(false);
		ImageView assistant_image = (ImageView) dialog.findViewById(R.id.imageView1);
		assistant_image.setImageResource(AppSettings.getAssistantIcon());
		Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);
		Button not_intreted = (Button) dialog.findViewById(R.id.not_intrested);

		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the share click before leaving for the compose page.
				easyTracker.send(MapBuilder.createEvent("UI Action", "Button Pressed", "Clicked on share Twitter", null).build());
				Intent tweetIntent = new Intent(Intent.ACTION_SEND);
				 
				tweetIntent.putExtra(Intent.EXTRA_TEXT, "Check out my new assistant!");
				tweetIntent.setType("application/twitter");
				
				String tweetUrl = "https://twitter.com/intent/tweet?text=Check out my new assistant! "+ "&url=https://play.google.com/store/apps/details?id=com.fenratro";

				// Open the tweet composer URL
				Uri uri = Uri.parse(tweetUrl);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				
				 dialog.dismiss();
			}
		});

		not_intreted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}
	
	public void openShareFacebookFirstTimeDialog(Context context) {
		final Context con = context;
		final Dialog dialog = new Dialog(con);
		// Reuses the share_on_twitter layout with a Facebook title. Both first-time flags are
		// cleared here, so neither share dialog appears again.
		dialog.setContentView(R.layout.share_on_twitter);
		dialog.setTitle("Share me on Facebook");
		AppSettings.set_is_connected_to_tw_first_time(false);
		ImageView assistant_image = (ImageView) dialog.findViewById(R.id.imageView1);
		assistant_image.setImageResource(AppSettings.getAssistantIcon());
		Button confrim = (Button) dialog.findViewById(R.id.confirm_BT);
		Button not_intreted = (Button) dialog.findViewById(R.id.not_intrested);

		AppSettings.set_is_connected_to_fb_first_time(false);
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder.createEvent("UI Action", "Button Pressed", "Clicked on share Facebook", null).build());
				// Hands off to shareMeOnFB, which picks the Facebook app or a browser.
				shareMeOnFB();
				dialog.dismiss();
			}
		});

		not_intreted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}
	
	public void shareMeOnFB()
	{
		
		// Tries a plain-text share to the Facebook app first by pinning the intent to that
		// package. If no such app is installed, it opens the Facebook web sharer in a browser with
		// the store link.
		String urlToShare = "https://play.google.com/store/apps/details?id=com.fenratro";
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
	     
	    // See if official Facebook app is found
	    boolean facebookAppFound = false;
	    List <ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
	    for (ResolveInfo info : matches) {
	        // The first share target whose package name starts with the Facebook app prefix wins,
	        // and the loop stops there.
	        if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
	            intent.setPackage(info.activityInfo.packageName);
	            facebookAppFound = true;
	            break;
	        }
	    }
	     
	    // As fallback, launch sharer.php in a browser
	    if (!facebookAppFound) {
	        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
	        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
	    }
	    // Launches either the pinned app share or the browser view, whichever the search settled
	    // on.
	    startActivity(intent);
	}

}
