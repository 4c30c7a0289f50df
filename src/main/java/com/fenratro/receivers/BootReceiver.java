/*
 * Rebuilds an alarm for each stored task, other than ReleaseFromBusy rows, whenever this receiver
 * gets a broadcast. Each alarm targets TaskReceiver. The task's request code is passed both as an
 * extra and as the PendingIntent request code, so TaskReceiver can load the same row back from the
 * database.
 */
package com.fenratro.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			DatabaseHandler tasksdb = new DatabaseHandler(context);
			String query = "SELECT  * FROM TASKS WHERE action != 'ReleaseFromBusy'"; 
			List<Task> alltasks = tasksdb.getAllTasks(query);
			
			
			
			for(int i = 0;i < alltasks.size();i++)
			{
				int request_code = alltasks.get(i).getRequestCode();
				String repeat = alltasks.get(i).getRepeat();
				String time = alltasks.get(i).getTime();
				
				Intent myIntent = new Intent(context, TaskReceiver.class);
				myIntent.putExtra("request_code", request_code);
				// The request code keeps one PendingIntent per task. With flags 0 a matching
				// PendingIntent is reused, so setting an alarm again replaces that task's earlier
				// alarm instead of adding a second one.
				PendingIntent pendingIntent  = PendingIntent.getBroadcast(context, request_code, myIntent, 0);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    	
		    	// time holds epoch milliseconds as a string. Any repeat value other than Hourly,
		    	// Daily or Weekly, including No, gets a one-shot alarm.
		    	if(repeat.equals("Hourly"))
		    	{
		    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Long.valueOf(time), AlarmManager.INTERVAL_HOUR, pendingIntent);
		    	}	
		    	else if(repeat.equals("Daily"))
		    	{
		    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Long.valueOf(time), AlarmManager.INTERVAL_DAY, pendingIntent);
		    	}
		    	else if(repeat.equals("Weekly"))
		    	{
		    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Long.valueOf(time), AlarmManager.INTERVAL_DAY*7, pendingIntent);
		    	}
		    	else
		    	{
		    		alarmManager.set(AlarmManager.RTC_WAKEUP, Long.valueOf(time), pendingIntent);
		    	}
			}
			
		}
		catch(Exception ex)
		{
			// One exception, such as a non-numeric time, ends the loop, so tasks after the failing
			// one get no alarm.
			ex.printStackTrace();
			System.out.println(ex.toString());
		}
	}
}
