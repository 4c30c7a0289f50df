/*
 * Feeds a list view with scheduled tasks, one row per Task, and handles the delete, details and
 * edit actions reached from each row. getView fills in the title, time difference and action icon,
 * and wires the row's erase and details buttons to listeners holding that task and its position.
 * Deleting cancels the task's scheduled event and removes it from the shared list. It also deletes
 * the task from the database through the adapter's own DatabaseHandler, then has the hosting
 * HomeActivity rebuild the list. The details dialog can pass the task on to TasksTabLayoutActivity
 * in edit mode.
 */
package com.fenratro.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenratro.R;
import com.fenratro.classes.Task;
import com.fenratro.db_handling.DatabaseHandler;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.SystemUtills;
import com.fenratro.utills.TimeUtills;
import com.fenratro.views.HomeActivity;
import com.fenratro.views.TasksTabLayoutActivity;

import java.util.Date;
import java.util.List;

public class TaskAdapter implements ListAdapter, OnClickListener {

	Context context;
	List<Task> tasks; 
	/**
	 * Created once per adapter from the constructor's context; only the delete path uses it, to
	 * remove rows by request code.
	 */
	final DatabaseHandler db_handler;

	public TaskAdapter(final Context context, List<Task> tasks) {
		this.context = context;
		this.tasks = tasks;
		db_handler = new DatabaseHandler(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows never react to taps themselves; only the erase and details buttons inside each row
	 * respond.
	 */
	@Override
	public boolean isEnabled(int arg0) {
		return false;
	}

	/**
	 * Observers are ignored, so after a delete the screen refreshes only through
	 * populateTasksList.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {

	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private void deleteItem(int location)
	{
		tasks.remove(location);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		try
		{

			// A recycled row can always be reused, because there is only one row layout type.
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.task_item_content, parent, false);

			}
			else
			{
				view = convertView;
			}

			final Task data = tasks.get(position);
			


			TextView textTv = (TextView)view.findViewById(R.id.taskNameTextView);
			TextView task_scheduale =  (TextView)view.findViewById(R.id.taskScheduleTextView);
			// The title shows the action and the time only. The second line passes the stored time
			// first and the current time second to the difference formatter, the reverse of the
			// order used in the history list.
			textTv.setText(data.getAction()+", "+TimeUtills.getTimeDate(Long.valueOf(data.getTime()), "time"));
			task_scheduale.setText(TimeUtills.getFormattedTimeDiffrence(Long.valueOf(data.getTime()), (new Date()).getTime()));


			ImageView activeToggle = (ImageView)view.findViewById(R.id.taskActiveToggleButton);
			
			// Exact action names choose the SMS, email and reminder icons. The social network
			// checks below then override icon and title, so SOCIAL_NETWORKS_TW becomes the Twitter
			// icon with "Twitter, " plus the time.
			if(data.getAction().equals("SMS"))
			{
				activeToggle.setImageResource(R.drawable.sms_icon);
			}
			if(data.getAction().equals("EMAIL"))
			{
				activeToggle.setImageResource(R.drawable.email_icon);
			}
			
			if(data.getAction().equals("REMINDER"))
			{
				activeToggle.setImageResource(R.drawable.reminder_icon);
			}

			
			if(data.getAction().contains("SOCIAL_NETWORKS_FB"))
			{
				activeToggle.setImageResource(R.drawable.facebook);
				textTv.setText("Facebook, "+TimeUtills.getTimeDate(Long.valueOf(data.getTime()), "time"));
			}

			if(data.getAction().contains("SOCIAL_NETWORKS_TW"))
			{
				activeToggle.setImageResource(R.drawable.teitter_icon);
				textTv.setText("Twitter, "+TimeUtills.getTimeDate(Long.valueOf(data.getTime()), "time"));
			}

			Button task_erase =  (Button)view.findViewById(R.id.EraseTaskButton);
			// Each listener holds this row's task and position from the moment of binding, and a
			// reused row gets new listeners on every bind.
			task_erase.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					showEraseDialog(context, data, position);
				}
			});

			Button task_detailes =  (Button)view.findViewById(R.id.taskMenuButton);
			task_detailes.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetailesDialog(context, data, position);
				}
			});


		}
		catch(Exception ex)
		{
		}
		// Any exception while binding is swallowed, and the row is returned as far as it was
		// filled in, or null if inflation failed.
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int pos=tasks.indexOf(v);
		final Task data=tasks.get(pos);
		showDetailesDialog(context, data, pos);
	}

	/**
	 * Asks for confirmation with an icon chosen by the assistant_image preference, defaulting to
	 * image1; only the positive button changes anything.
	 */
	public void showEraseDialog(final Context context, final Task data, final int itemPos)
	{
		//get assistant img
		String assistant = PreferenceManager.getDefaultSharedPreferences(context).getString("assistant_image", "image1");
		BitmapDrawable icon = AppSettings.getAssistantAlertImage(context, assistant);

		new AlertDialog.Builder(context)
		.setTitle("Delete task")
		.setMessage("Delete Task?")
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {


				// The cast requires the context to be a HomeActivity. The steps run in this order:
				// cancel the scheduled event by request code, then drop the row at the held
				// position from the list. Next, delete the database row by the same request code,
				// and finally rebuild the list and show a toast.
				final HomeActivity activity = (HomeActivity) context;
				//cancel task if enabled
				SystemUtills.calcelAlarmManagerEvenet(activity ,data.getRequestCode()); 
				deleteItem(itemPos);		
				//delete task	
				db_handler.deleteTaskByRequestCode(data.getRequestCode());			
				//notify list view
				activity.populateTasksList();
				//show user msg
				activity.ShowToast("Task deleted successfully!", 5);					

			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setIcon(icon).show();
	}

	/**
	 * Unlike the history dialog, the edit button stays visible and opens the edit screen, and the
	 * time line shows the task's day text rather than a formatted timestamp.
	 */
	public void showDetailesDialog(Context context, final Task data, final int pos)
	{
		final Context con = context;
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.task_detailes);
		dialog.setTitle("Task detailes");


		ImageView assistant_image = (ImageView)dialog.findViewById(R.id.imageView1);

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String assistant = sharedPreferences.getString("assistant_image", "image1");
		
		// Each known assistant_image value from image1 to image4 picks one portrait; any other
		// value leaves the layout's own image in place.
		if(assistant.equals("image1"))
		{
			assistant_image.setImageResource(R.drawable.office_girl);
		}
		if(assistant.equals("image2"))
		{
			assistant_image.setImageResource(R.drawable.office_man_1);
		}

		if(assistant.equals("image3"))
		{
			assistant_image.setImageResource(R.drawable.office_girl_2);
		}

		if(assistant.equals("image4"))
		{
			assistant_image.setImageResource(R.drawable.office_man_2);
		}
		
		TextView repeat = (TextView)dialog.findViewById(R.id.repeat_TV);
		TextView action = (TextView)dialog.findViewById(R.id.action_typeTV);
		TextView receipients = (TextView)dialog.findViewById(R.id.receipients_TV);
		TextView time = (TextView)dialog.findViewById(R.id.time_for_exec_TV);
		TextView subject = (TextView)dialog.findViewById(R.id.subject_TV);
		TextView body = (TextView)dialog.findViewById(R.id.body_TV);

		Button edit = (Button)dialog.findViewById(R.id.Edit_BT);
		Button ok = (Button)dialog.findViewById(R.id.OK_BT);


		String repeat_type = data.getRepeat();
		// getRepeat must not return null. Only Hourly, Daily and Weekly are recognised, so "Daily"
		// shows "Repeat Daily" and any other value shows "No Repeat".
		if(repeat_type.equals("Hourly") || repeat_type.equals("Daily") || repeat_type.equals("Weekly"))
		{
			repeat.setText("Repeat " + data.getRepeat());
		}
		else
		{
			repeat.setText("No Repeat");
		}

		// SMS hides the subject, REMINDER hides the recipients, and both social network actions
		// hide both fields. EMAIL and anything else show every field.
		if(data.getAction().equals("SMS"))
		{
			subject.setVisibility(View.GONE);

		}
		else if(data.getAction().equals("EMAIL"))
		{

		}
		else if(data.getAction().equals("REMINDER"))
		{
			receipients.setVisibility(View.GONE);
		}
		else if(data.getAction().equals("SOCIAL_NETWORKS_FB"))
		{
			receipients.setVisibility(View.GONE);
			subject.setVisibility(View.GONE);
		}
		else if(data.getAction().equals("SOCIAL_NETWORKS_TW"))
		{
			receipients.setVisibility(View.GONE);
			subject.setVisibility(View.GONE);
		}


		if(data.getAction().equals("SOCIAL_NETWORKS_FB"))
		{
			action.setText("Facebook");
		}
		else if(data.getAction().equals("SOCIAL_NETWORKS_TW"))
		{
			action.setText("Twitter");
		}
		else
		{
			action.setText(data.getAction());
		}
		receipients.setText("To:  "+data.getReceipients());
		time.setText("On:  "+data.getDay());
		subject.setText("Subject:  "+data.getSubject());
		body.setText(data.getBody());

		edit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Passes this task to the edit screen, then closes the dialog.
				startActivityByAction(con, data);
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});		
		dialog.show();		
	}

	/**
	 * Packs the task's fields into intent extras under fixed string keys, sets MODE to EDIT and
	 * starts TasksTabLayoutActivity from the given context.
	 */
	public void startActivityByAction(Context con, Task task)
	{
		Intent intent = new Intent(con, TasksTabLayoutActivity.class );
		intent.putExtra("Action", task.getAction());
		intent.putExtra("Receipients", task.getReceipients());
		intent.putExtra("Subject", task.getSubject());
		intent.putExtra("Time", task.getTime());
		intent.putExtra("Body", task.getBody());
		intent.putExtra("Request_code", task.getRequestCode());
		intent.putExtra("Repeat", task.getRepeat());
		intent.putExtra("MODE", "EDIT");
		con.startActivity(intent);
	}


	/**
	 * Maps image1 through image4 to the four assistant drawables. Any other value falls back to
	 * office_girl, the same picture as image1.
	 */
	private int getAssistantIcon(String image) {
		int id = R.drawable.office_girl;

		if(image.equals("image1"))
		{
			id = R.drawable.office_girl;
		}
		else if(image.equals("image2"))
		{
			id = R.drawable.office_man_1;
		}
		else if(image.equals("image3"))
		{
			id = R.drawable.office_girl_2;
		}
		else if(image.equals("image4"))
		{
			id = R.drawable.office_man_2;
		}

		return id;

	}

}
