/*
 * Gathers the app's Android helpers in static calls: it posts and cancels notifications,
 * auto-replies by SMS to calls that ring while the user is busy, sets and cancels alarms that fire
 * TaskReceiver, sends mail and SMS, reads contacts and accounts, sets the ringer mode, decodes
 * scaled bitmaps and checks connectivity. Alarms are keyed by request code, and the same codes are
 * saved as Task rows in DatabaseHandler so they can be rescheduled from the table. The static
 * preferences field and the static call flag are shared across all calls, and the phone listener
 * reads both.
 */
package com.fenratro.utills;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenratro.R;
import com.fenratro.classes.GMailSender;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.receivers.TaskReceiver;
import com.fenratro.views.ResultActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SystemUtills {
	
	private static final String TAG = "SystemUtills";
	int phone_call_state = 0;
	String is_sms_sent;
	/**
	 * Set to "YES" once a ringing call has been answered by auto-reply SMS, and back to "NO" when
	 * the line goes idle or an instance is constructed.
	 */
	static String is_incoming_call_action_performed;
	/**
	 * Shared static handle, reassigned by ShowNotification and setPhoneListener; the call listener
	 * reads whichever handle is current when a call rings.
	 */
	static SharedPreferences sharedPreferences;
	
	/**
	 * Building an instance only resets the shared call flag, which affects every static user of
	 * it.
	 */
	public SystemUtills(){
		is_incoming_call_action_performed = "NO";
	}
	
	/**
	 * Clears every notification this app has posted, then posts one with vibrate, lights and
	 * sound. Its icon follows the "assistant_image" preference.
	 */
	public static void ShowNotification(Context context,String notificationTitle,String notificationMessage){
		String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
	    //Delete all other notification
	    mNotificationManager.cancelAll();
	    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    String assistant = sharedPreferences.getString("assistant_image", "image1");
	    int icon = getAssistantIcon(assistant);
	    CharSequence tickerText = "New Message";
	    long when = System.currentTimeMillis();
	    Notification notification = new Notification(icon, tickerText, when);
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	    notification.defaults |= Notification.DEFAULT_SOUND;
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    notification.sound = alarmSound;
	    CharSequence contentTitle = notificationTitle;
	    CharSequence contentText = notificationMessage;
    	Intent notificationIntent = new Intent();
    	// The intent names no target, so tapping the notification opens nothing and only dismisses
    	// it, through FLAG_AUTO_CANCEL.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    	// The id is fixed at 1, so each call replaces the previous plain notification.
    	mNotificationManager.notify(1,notification);
	}
	
	/**
	 * Posts a notification that opens ResultActivity with the title, body, id and from_type as
	 * extras; cancelNotification with the same id removes it.
	 */
	public static void ShowCustomNotification(Context context,String notificationTitle,String notificationMessage,int id,String from_type){
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent(context, ResultActivity.class);
		intent.putExtra("title", notificationTitle);
		intent.putExtra("body", notificationMessage);
		intent.putExtra("id", id);
		intent.putExtra("from_type", from_type);
	    String assistant = PreferenceManager.getDefaultSharedPreferences(context).getString("assistant_image", "image1");
	    int icon = getAssistantIcon(assistant);
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The id is both the PendingIntent request code and the notification id. Each id therefore
		// keeps its own pending intent, and FLAG_UPDATE_CURRENT replaces the extras when an id is
		// reused.
		PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification mNotification = new NotificationCompat.Builder(context)
	        .setContentTitle(notificationTitle)
	        .setContentText(notificationMessage)
	        .setSmallIcon(icon)
	        .setContentIntent(pIntent)
	        .setSound(soundUri).build();
		
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(id, mNotification);
	}
	
/**
 * events is the listen mask handed to TelephonyManager.listen.
 */
public static void setPhoneListener(Context context,int events){

	    // Registers a new listener each time it is called. On RINGING it may send the reply SMS,
	    // and on IDLE it clears the shared call flag.
	    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    // The reply text is read once, at registration, so a later change to "ReplySMS" takes
	    // effect only after the listener is registered again.
	    String message = sharedPreferences.getString("ReplySMS", "I am busy,please call later");
	    
	    PhoneStateListener callStateListener = new PhoneStateListener(){
	    	
	        @Override
	        public void onCallStateChanged(int state, String incomingNumber){
	            if(state == TelephonyManager.CALL_STATE_RINGING){
	            	// "IsBusy" is read at each ring, so toggling busy mode takes effect on the
	            	// next call without registering again.
	            	String is_busy = sharedPreferences.getString("IsBusy", "No");
	            	handleIncomingCall(incomingNumber,message,is_busy);

	            	}
	            if(state == TelephonyManager.CALL_STATE_IDLE){
	            	is_incoming_call_action_performed = "NO";
	            }
	        }
	    };
	    telephonyManager.listen(callStateListener, events);
}

/**
 * Only an is_busy value of "yes", in any letter case, triggers the reply. Any other value leaves
 * the flag untouched.
 */
private static void handleIncomingCall(String number,String message,String is_busy){
	if(is_busy.equalsIgnoreCase("yes")){
		sendSMS(number, message);
		is_incoming_call_action_performed = "YES";
	}
}
	
/**
 * Schedules a one-shot RTC_WAKEUP alarm that broadcasts to TaskReceiver with the request code as
 * an extra, and returns the code actually used.
 */
public static int setAlarmManagerEvent(Context context,long time,String action,int request_code){
	try{
		DatabaseHandler databaseHandler = new DatabaseHandler(context);
		Intent myIntent = new Intent(context, TaskReceiver.class);
		if(action.equals("ReleaseFromBusy")){//Add Entery to Table
			// For "ReleaseFromBusy" the caller's code is ignored. The code becomes the table's
			// largest code plus one, for example 8 when the largest is 7, and a pending repeat
			// Task row is saved under it.
			request_code = (databaseHandler.getMaxRequestCode())+1;
			databaseHandler.addTask(new Task("",request_code,"ReleaseFromBusy","","day","","","","Pending","repeat",""));
		}
		myIntent.putExtra("request_code", request_code);
		// The request code, together with the TaskReceiver target, identifies this PendingIntent.
		// Scheduling again with the same code replaces the earlier alarm, and
		// calcelAlarmManagerEvenet can rebuild the same match from the code alone.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, request_code, myIntent,0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		}catch(Exception e){
			e.printStackTrace();
			// -99 marks failure to callers. It is returned even when a Task row was already
			// written before the failure.
			request_code = -99;
		}
	return request_code;
}

/**
 * Returns true as soon as cancel is issued, whether or not an alarm with that code existed.
 */
public static boolean calcelAlarmManagerEvenet(Context context,int event_id){
	try{
		Intent myIntent = new Intent(context, TaskReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, event_id, myIntent,0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		return true;
	}
	catch(Exception e){
		e.printStackTrace();
	}
	return false;
}

/**
 * Returns an AudioManager ringer mode constant, or -99 if the service call throws.
 */
public static int getRingerMode(Context context){
	try{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode();
	}catch(Exception e){
		e.printStackTrace();
		return -99;
	}
}

/**
 * state must be an AudioManager RINGER_MODE value. Returns false only when the call throws.
 */
public static boolean setRingerMode(Context context, int state){
	try{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(state);
		return true;
	}catch(Exception e){
		e.printStackTrace();
	}
	return false;
}

/**
 * Sends through GMailSender using the sender's own address as the from address. Any exception is
 * turned into a "Mail NOT Sent!" toast instead of being passed on.
 */
public static void sendEmail(Context context,String user,String pass,String to,String message,String subject,String path,boolean _with_toast,String verificaton){
	GMailSender mailSender = new GMailSender(user, pass,context);
    try {
        mailSender.sendMail(subject,message,user,to,path,_with_toast,verificaton);
    } catch (Exception e) {
    	Toast.makeText(context, "Mail NOT Sent!", Toast.LENGTH_LONG).show();
        e.printStackTrace();
    }
}

/**
 * Returns "SUC" after every number has been handed to SmsManager and "FLD" on the first exception.
 * Numbers sent before the failure stay sent.
 */
public static String sendSMS(String phone,String sms_text){
	try{
		// Accepts a comma-separated list without trimming it, so "a, b" sends to "a" and " b".
		String[] phones_numbres = phone.split(",");
		for (int i = 0;i < phones_numbres.length;i++){
		    SmsManager smsManager = SmsManager.getDefault();
		    smsManager.sendTextMessage(phones_numbres[i], null, sms_text, null, null);
		}
		return "SUC";
	}catch(Exception e){
		e.printStackTrace();
		return "FLD";
	}
}

/**
 * Lists each distinct email address from the contacts as "name - address".
 */
public static ArrayList<String> getNameEmailDetails(Context context) {
	
	HashSet<String> emlRecsHS;
    ContentResolver cr = context.getContentResolver();
    String[] PROJECTION = new String[] { ContactsContract.RawContacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID,};
    // Names with no '@' sort first, then rows sort by name and then by address, ignoring case.
    String order = "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + ContactsContract.Contacts.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE";
    String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
    ArrayList<String> emlRecs = new ArrayList<String>();
    emlRecsHS = new HashSet<String>();
    Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);
    if (cur.moveToFirst()) {
        do {
            // names comes in hand sometimes
            String name = cur.getString(1);
            // The dedupe key is the lower-cased address, so addresses that differ only in case are
            // listed once, under the first row in sort order.
            String emlAddr = cur.getString(3);

            // keep unique only
            if (emlRecsHS.add(emlAddr.toLowerCase())) {
                emlRecs.add(name+" - "+emlAddr);
            }
        } while (cur.moveToNext());
    }
    cur.close();
    return emlRecs;
}

/**
 * Column and URI aliases for the two queries in getContactPhoneNumbers.
 */
static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
static final String _ID = ContactsContract.Contacts._ID;
static final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
static final String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

static final Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;                
static final String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
static final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

/**
 * Makes one contacts query plus one phone query for each contact that has a number, so the cost
 * grows with the size of the address book.
 */
public static ArrayList<String> getContactPhoneNumbers(Context context) {
	ContentResolver contResv = context.getContentResolver();
	Cursor cursor = contResv.query(CONTENT_URI, null,null,null,null);
	ArrayList<String> alContacts = new ArrayList<String>();
	
	if (cursor.moveToFirst()) {
	      do {
	         // get the contact's information
	    	 String id = cursor.getString(cursor.getColumnIndex(_ID));
		     Integer hasNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));
	         // get the user's phone number
	         if (hasNumber > 0) {
	        	 
	            // Query the contact's first phone number
	        	Cursor pCur = contResv.query(
	       	                 PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[] { id }, null);
	            // Only the first phone row of each contact is used, formatted as "name- number".
	            if (pCur.moveToNext()) {
	            	String contactNumber = pCur.getString(pCur.getColumnIndex(NUMBER));
	                	String names = pCur.getString(pCur.getColumnIndex(DISPLAY_NAME));
	                	names = names+ "- "+contactNumber;
	                	alContacts.add(names);
	               
	               
	            }
	            pCur.close();
	         }
	      } while (cursor.moveToNext());
		}
	cursor.close();
	return alContacts;

    
}

/**
 * Removes only the notification posted under this id, for example one from ShowCustomNotification.
 */
public static void cancelNotification(Context context,int id){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(id);

}

/**
 * Re-arms an alarm for every stored task, for instance after alarms have been lost. Returns false
 * on the first exception, and tasks already re-armed before it stay scheduled.
 */
public static boolean scadualeAlarmManagerFromTable(Context context){
	try{
		Log.v(TAG, "scadualeAlarmManagerFromTable start");
	    DatabaseHandler databaseHandler = new DatabaseHandler(context);
	    // ReleaseFromBusy rows are left out, so those one-shot releases are not re-armed here.
	    String query = "SELECT  * FROM TASKS WHERE action != 'ReleaseFromBusy'";
		List<Task> tasks = databaseHandler.getAllTasks(query);
		for (int i = 0;i < tasks.size();i++){
			Log.v(TAG,"Inside for loop: task size "+tasks.size());
			int request_code = tasks.get(i).getRequestCode();
			String repeat = tasks.get(i).getRepeat();
			// The time column holds epoch milliseconds as text. A value that is not a number
			// throws in parseLong and ends the loop.
			String time = tasks.get(i).getTime();
			Intent myIntent = new Intent(context, TaskReceiver.class);
			myIntent.putExtra("request_code", request_code);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, request_code, myIntent,0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Repeat values are matched with exact case. Anything other than "Hourly", "Daily" or
			// "Weekly" gets a one-shot alarm.
			if(repeat.equals("Hourly"))
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(time), DateUtils.HOUR_IN_MILLIS, pendingIntent);
			else if(repeat.equals("Daily"))
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(time), DateUtils.DAY_IN_MILLIS, pendingIntent);
			else if(repeat.equals("Weekly"))
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(time), DateUtils.WEEK_IN_MILLIS, pendingIntent);
			else
				alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(time), pendingIntent);
			}
		Log.v(TAG,"Returning true ");
		return true;
	}catch(Exception e){
		e.printStackTrace();
		Log.v(TAG,"ERROR");
		return false;
		}

}

/**
 * "image2" to "image4" pick other drawables. "image1" and every unknown value fall back to
 * office_girl.
 */
public static int getAssistantIcon(String image){
	int icon = R.drawable.office_girl;
	if(!image.equals("image1")){
		if(image.equals("image2"))
			icon = R.drawable.office_man_1;
		else if(image.equals("image3"))
			icon = R.drawable.office_girl_2;
		else if(image.equals("image4"))
			icon = R.drawable.office_man_2;
		}
	return icon;
}

/**
 * The broadcast stays in this process and reaches only receivers registered with
 * LocalBroadcastManager for "custom-event-name".
 */
public static void sendMessage(Context context) {
    Log.d("sender", "Broadcasting message");
    Intent intent = new Intent("custom-event-name");
    // You can also include some extra data.
    intent.putExtra("message", "This is my message!");
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}

/**
 * Returns null if the file cannot be opened. The scale comes from the width_tmp and height_tmp
 * arguments, and a maxSize of zero or less keeps scale at 1.
 */
public static Bitmap decodeFile(File f,int width_tmp,int height_tmp,int  maxSize){
    Bitmap bm = null;
    try {
        //decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(f); 
        BitmapFactory.decodeStream(in, null, o);
        try {
            in.close();
        } catch (IOException e) {
            // Do nothing
        }

        //Find the correct scale value. It should be the power of 2.
        int scale = 1;
        // Example: 1000x800 with maxSize 200 halves to 500x400 and then to 250x200. The next
        // halving would give 125, which is below 200, so scale stops at 4.
        while (true) {
            if (maxSize > 0){
	            if (width_tmp / 2 >= maxSize && height_tmp / 2 >= maxSize) {
	                width_tmp /= 2;
	                height_tmp /= 2;
	                scale *= 2;
	            } else {
	                break;
	            	}
            }else{
            	break;
            	}
        }

        // decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The decoder samples one pixel in every scale pixels along each side, so scale 4 gives
        // about a quarter of the width and height.
        o2.inSampleSize = scale;
        in =  new FileInputStream(f); 
        bm = BitmapFactory.decodeStream(in, null, o2);
        try {
            in.close();
        } catch (IOException e) {
            // Do nothing
        }
    } catch (FileNotFoundException e) {
        e.printStackTrace();
    }
    return bm;

}

/**
 * Takes the first Google account on the device and returns the text before its first '@'. Returns
 * an empty string when there is no such account.
 */
public static String getUsername(Context context) {
    AccountManager manager = AccountManager.get(context); 
    Account[] accounts = manager.getAccountsByType("com.google"); 
    List<String> possibleEmails = new LinkedList<String>();

    for (Account account : accounts) {
    	System.out.println(account.name);
      possibleEmails.add(account.name);
    }

    String email = "";
    if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
        // keep only the part before the '@'
        String[] parts = possibleEmails.get(0).split("@");
        if(parts.length > 0 && parts[0] != null)
            email = parts[0];
    }
    return email;
}

/**
 * An instance method, so a caller needs a SystemUtills object. True if any network reports
 * CONNECTED.
 */
public boolean isConnectingToInternet(Context _context){
    ConnectivityManager connectivity = (ConnectivityManager) _context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity != null)
      {
          NetworkInfo[] info = connectivity.getAllNetworkInfo();
          if (info != null)
              for (int i = 0; i < info.length; i++)
                  if (info[i].getState() == NetworkInfo.State.CONNECTED)
                  {
                      return true;
                  }

      }
      return false;
}

/**
 * The OK listener does nothing itself; the dialog closes on the click by default.
 */
public void showAlertDialog(Context context, String title, String message, Boolean status) {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
    // Setting Dialog Title
    alertDialog.setTitle(title);
 
    // Setting Dialog Message
    alertDialog.setMessage(message);
 
    // A null status shows no icon. true shows the success icon and false the failure icon.
    if(status != null)
        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.success_icon : R.drawable.failed_icon);
 
    // Setting OK Button
    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
 
        }
    });
 
    // Showing Alert Message
    alertDialog.show();
}

/**
 * Unlike isConnectingToInternet, only the active network is checked, and a connection still being
 * made also counts.
 */
public static boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        return true;
    }
    return false;
}

}
