/*
 * Carries out the stored task whose request code arrives in the alarm intent, then reschedules or
 * removes its database row. The task's action string selects one branch: SMS, EMAIL, REMINDER,
 * Facebook post, Twitter post, or ending a busy state; any other action does nothing. Repeating
 * tasks move their stored time forward by one interval and write it back with updateTask, while
 * tasks with repeat "No" are deleted. The task is read fresh from the database on each broadcast,
 * so the intent carries only the request code.
 */
package com.fenratro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;

import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.FaceBookConnection;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;
import com.fenratro.utills.TwiterConnection;

/**
 * Runs a stored task when its alarm fires. Hourly, Daily and Weekly tasks get their saved time
 * moved forward, and "No" tasks are deleted. In most branches an exception also deletes the task.
 */
public class TaskReceiver extends BroadcastReceiver {
	
	/**
	 * Both fields are recreated on every onReceive call.
	 */
	DatabaseHandler tasksdb;
	FaceBookConnection faceBookConnection;
	/**
	 * The step sizes are in milliseconds: 3600000 is 60*60*1000, 86400000 is 24 hours, and the
	 * week is 604800000.
	 */
	final long HOUR_IN_MILLIS = 3600000;
	final long DAY_IN_MILLIS = 86400000;
	final long WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The instance is discarded; later branches read static AppSettings fields such as
		// history_db and is_connected_to_twitter.
		new AppSettings(context);
		tasksdb = new DatabaseHandler(context);
		faceBookConnection = new FaceBookConnection(context);
		// getInt returns 0 when the request_code key is absent.
		int request_code = intent.getExtras().getInt("request_code");
		// A request code with no row, such as a task that was already deleted, gives null and the
		// receiver does nothing.
		Task task = tasksdb.getTask(request_code);
		
		
		if(task != null)
		{
			if(task.getAction().equals("SMS"))
			{
				try{
					// Keeps the text after the first '-' and trims it, so "Home - 555123" becomes
					// "555123". With no '-', indexOf returns -1 and the whole string is kept.
					String receipients = task.getReceipients().substring(task.getReceipients().indexOf("-")+1).trim();
    			
					// Only the result "SUC" counts as success and writes a history row. Any other
					// result shows a failure notification, but the task is still rescheduled or
					// deleted below.
					if(SystemUtills.sendSMS(receipients, task.getBody()).equals("SUC"))
					{
						
						AppSettings.history_db.addTask(new HistoryTask("SMS", String.valueOf(System.currentTimeMillis()), task.getReceipients(), task.getBody(), "", "Success", "", ""));
						SystemUtills.ShowCustomNotification(context, "SMS sent Successfully", "SMS \""+task.getBody()+"\" to "+task.getReceipients()+" sent Successfully",request_code,"SMS");
					}
					else
					{
						SystemUtills.ShowCustomNotification(context, "SMS faliure", "SMS \""+task.getBody()+"\" to "+task.getReceipients()+" failed",request_code,"SMS");
					}
					
					// A repeat value matches at most one of these ifs. For Hourly, a time of
					// 1000000 becomes 4600000, and setDay stores the formatted date for that new
					// time. Advancing the stored time keeps it at the next occurrence, which
					// BootReceiver uses as the first trigger when it rebuilds alarms.
					if(task.getRepeat().equals("Hourly"))
					{
						long time = Long.valueOf(task.getTime())+HOUR_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("Daily"))
					{
						long time = Long.valueOf(task.getTime())+DAY_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("Weekly"))
					{
						long time = Long.valueOf(task.getTime())+WEEK_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("No"))
					{
						// One-shot tasks lose their row after running, whether the send succeeded
						// or not.
						tasksdb.deleteTaskByRequestCode(request_code);
					}
				
					SystemUtills.sendMessage(context);
				}
				catch(Exception ex)
				{
					// Any exception, such as a non-numeric time, deletes the task even when it
					// repeats. task is non-null inside this branch, so the check below always
					// passes.
					ex.printStackTrace();
					
					if(task != null)
						tasksdb.deleteTaskByRequestCode(request_code);	
				}
			}
			else if(task.getAction().equals("EMAIL"))
			{
				try{
					System.out.println(task.getRepeat());
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
					String receipients = task.getReceipients().substring(task.getReceipients().indexOf("-")+1).trim();
					// The credentials come from the default shared preferences, and "undefined" is
					// used when a key is unset.
					String user_name = settings.getString("email_user", "undefined");
					String user_pass = settings.getString("email_pass", "undefined");
					SystemUtills.sendEmail(context, user_name, user_pass, receipients, task.getBody(), task.getSubject(), task.getTaskName(), false, "NO");
					
					if(task.getRepeat().equals("Hourly"))
					{
						long time = Long.valueOf(task.getTime())+HOUR_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("Daily"))
					{
						long time = Long.valueOf(task.getTime())+DAY_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("Weekly"))
					{
						long time = Long.valueOf(task.getTime())+WEEK_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("No"))
					{
						tasksdb.deleteTaskByRequestCode(request_code);
					}
					
					SystemUtills.sendMessage(context);
					// The success notification depends only on sendEmail returning without an
					// exception; no result is checked.
					SystemUtills.ShowCustomNotification(context, "Email sent Successfully", "Email \""+task.getBody()+"\" to "+task.getReceipients()+" sent Successfully",request_code,"EMAIL");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					
					if(task != null)
						tasksdb.deleteTaskByRequestCode(request_code);
					
				}
			}
			else if(task.getAction().equals("REMINDER"))
			{
				try{
					// Nothing is sent for a reminder. It is only a notification, shown after the
					// row is advanced or deleted, and then logged as a Success history entry.
					if(task.getRepeat().equals("Hourly"))
					{
						long time = Long.valueOf(task.getTime())+HOUR_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("Daily"))
					{
						long time = Long.valueOf(task.getTime())+DAY_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("Weekly"))
					{
						long time = Long.valueOf(task.getTime())+WEEK_IN_MILLIS;
						task.setTime(String.valueOf(time));
						task.setDay(TimeUtills.getTimeDate(time, "date time"));
						tasksdb.updateTask(task);
					}
					if(task.getRepeat().equals("No"))
					{
						tasksdb.deleteTaskByRequestCode(request_code);
					}
					
					SystemUtills.sendMessage(context);
					SystemUtills.ShowCustomNotification(context, task.getSubject(), task.getBody(),request_code,"REMINDER");
					
					AppSettings.history_db.addTask(new HistoryTask("REMINDER", String.valueOf(System.currentTimeMillis()), "", task.getBody(), task.getSubject(), "Success", "", ""));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					
					if(task != null)
						tasksdb.deleteTaskByRequestCode(request_code);
					
				}
			}
			else if(task.getAction().equals("SOCIAL_NETWORKS_FB"))
			{
				try{
					// When the connection check fails, only a failure notification appears. The
					// row is neither advanced nor deleted, so a "No" task stays in the table.
					if(!faceBookConnection.isConnected())
					{
						SystemUtills.ShowCustomNotification(context, "Posting to Facebook falied", "trying to connect to your profile failed", task.getRequestCode(),"SOCIAL_NETWORKS_FB");
					}
					else
					{
						faceBookConnection.postOnWall(task.getBody(), task.getSubject(),false);
						
						if(task.getRepeat().equals("Hourly"))
						{
							long time = Long.valueOf(task.getTime())+HOUR_IN_MILLIS;
							task.setTime(String.valueOf(time));
							task.setDay(TimeUtills.getTimeDate(time, "date time"));
							tasksdb.updateTask(task);
						}
						if(task.getRepeat().equals("Daily"))
						{
							long time = Long.valueOf(task.getTime())+DAY_IN_MILLIS;
							task.setTime(String.valueOf(time));
							task.setDay(TimeUtills.getTimeDate(time, "date time"));
							tasksdb.updateTask(task);
						}
						if(task.getRepeat().equals("Weekly"))
						{
							long time = Long.valueOf(task.getTime())+WEEK_IN_MILLIS;
							task.setTime(String.valueOf(time));
							task.setDay(TimeUtills.getTimeDate(time, "date time"));
							tasksdb.updateTask(task);
						}
						if(task.getRepeat().equals("No"))
						{
							tasksdb.deleteTaskByRequestCode(request_code);
						}
						
						
						SystemUtills.sendMessage(context);
						
						SystemUtills.ShowCustomNotification(context, "Post published Successfully", "Post \""+task.getBody()+"\" posted Successfully",request_code,"SOCIAL_NETWORKS_FB");
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					
					if(task != null)
						tasksdb.deleteTaskByRequestCode(request_code);
					
				}
			}
			else if(task.getAction().equals("SOCIAL_NETWORKS_TW"))
			{
				try{
					// Unlike the Facebook branch, this reads a static flag instead of asking a
					// connection object.
					if(!AppSettings.is_connected_to_twitter)
					{
						SystemUtills.ShowCustomNotification(context, "Tweeting falied", "trying to connect to your profile failed", task.getRequestCode(),"SOCIAL_NETWORKS_TW");
					}
					else
					{
			    	  
						TwiterConnection.Tweet_to_twitter(context, task.getBody(), task.getSubject(),false);
						
						if(task.getRepeat().equals("Hourly"))
						{
							long time = Long.valueOf(task.getTime())+HOUR_IN_MILLIS;
							task.setTime(String.valueOf(time));
							task.setDay(TimeUtills.getTimeDate(time, "date time"));
							tasksdb.updateTask(task);
						}
						if(task.getRepeat().equals("Daily"))
						{
							long time = Long.valueOf(task.getTime())+DAY_IN_MILLIS;
							task.setTime(String.valueOf(time));
							task.setDay(TimeUtills.getTimeDate(time, "date time"));
							tasksdb.updateTask(task);
						}
						if(task.getRepeat().equals("Weekly"))
						{
							long time = Long.valueOf(task.getTime())+WEEK_IN_MILLIS;
							task.setTime(String.valueOf(time));
							task.setDay(TimeUtills.getTimeDate(time, "date time"));
							tasksdb.updateTask(task);
						}
						if(task.getRepeat().equals("No"))
						{
							tasksdb.deleteTaskByRequestCode(request_code);
						}
						
						
						SystemUtills.sendMessage(context);
						
						SystemUtills.ShowCustomNotification(context, "Tweet Success", "Tweet \""+task.getBody()+"\" tweeted Successfully",request_code,"SOCIAL_NETWORKS_TW");
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					
					if(task != null)
						tasksdb.deleteTaskByRequestCode(request_code);
					
				}
			}
			else if(task.getAction().equals("ReleaseFromBusy"))
			{
				// This branch has no try block, so an exception here leaves onReceive without
				// deleting the row.
				SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = mSettings.edit();
            
				// Normal ringing is used when no ringer mode was saved.
				int phone_state = mSettings.getInt("PhoneState", AudioManager.RINGER_MODE_NORMAL);
				SystemUtills.setRingerMode(context, phone_state);
            
				// LISTEN_NONE is the telephony constant that stops phone-state callbacks.
				SystemUtills.setPhoneListener(context, PhoneStateListener.LISTEN_NONE);
            
				editor.putString("ReplySMS", "UnDefined");
				editor.putString("IsBusy", "NO");
            
				// Busy-release rows are always deleted, whatever their repeat value.
				tasksdb.deleteTaskByRequestCode(request_code);
            
				SystemUtills.ShowNotification(context, "End Of Busy State", "Your phone is no longer on busy state");
				
				// The ReplySMS and IsBusy changes are written only at this commit, after the
				// notification has been shown.
				editor.commit();
			}
		}
	}

}
