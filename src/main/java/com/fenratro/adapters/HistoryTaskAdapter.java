/*
 * Feeds a list view with past task entries, one row per HistoryTask, and runs the dialogs opened
 * from each row. getView fills in a row's title, elapsed time and action icon. It also wires the
 * row's erase and details buttons to listeners that hold that row's entry and position. The erase
 * dialog removes the entry from the shared list and from the history database, then asks the
 * hosting HomeActivity to rebuild the list, so the context passed in must be a HomeActivity. The
 * details dialog only reads the entry, hiding fields that do not apply to its action.
 */
package com.fenratro.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.fenratro.classes.HistoryTask;
import com.fenratro.classes.Task;
import com.fenratro.utills.AppSettings;
import com.fenratro.utills.TimeUtills;
import com.fenratro.views.HomeActivity;
import com.fenratro.views.TasksTabLayoutActivity;

import java.util.Date;
import java.util.List;

public class HistoryTaskAdapter implements ListAdapter, OnClickListener {

	Context context;
	/**
	 * Holds the caller's own list reference, so removals made by deleteItem change the caller's
	 * list as well.
	 */
	List<HistoryTask> tasks; 

	public HistoryTaskAdapter(final Context context, List<HistoryTask> tasks) {
		this.context = context;
		this.tasks = tasks;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returning false for every row stops the rows themselves from reacting to taps; only the
	 * erase and details buttons inside a row respond.
	 */
	@Override
	public boolean isEnabled(int arg0) {
		return false;
	}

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

			// A recycled row can always be reused as is, because getViewTypeCount reports a single
			// row layout.
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.history_task_item_content, parent, false);

			}
			else
			{
				view = convertView;
			}

			final HistoryTask data = tasks.get(position);

			TextView textTv = (TextView)view.findViewById(R.id.taskNameTextView);
			TextView task_scheduale =  (TextView)view.findViewById(R.id.taskScheduleTextView);
			// The title joins the action name with the full date and time. The second line passes
			// the current time first and the stored time second to the difference formatter, then
			// appends " Ago".
			textTv.setText(data.getAction()+", "+TimeUtills.getTimeDate(Long.valueOf(data.getTime()), "date time"));
			task_scheduale.setText(TimeUtills.getFormattedTimeDiffrence((new Date()).getTime(), Long.valueOf(data.getTime()))+" Ago");



			ImageView activeToggle = (ImageView)view.findViewById(R.id.taskActiveToggleButton);
			// Exact action names pick the SMS, email and reminder icons. These checks are separate
			// ifs, so the substring checks below can override both the icon and the title.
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

			// Matches by substring, so SOCIAL_NETWORKS_FB gets the Facebook icon. Its title
			// becomes "Facebook, " plus the time only, without the date.
			if(data.getAction().contains("FB"))
			{
				activeToggle.setImageResource(R.drawable.facebook);
				textTv.setText("Facebook, "+TimeUtills.getTimeDate(Long.valueOf(data.getTime()), "time"));
			}

			if(data.getAction().contains("_TW"))
			{
				activeToggle.setImageResource(R.drawable.teitter_icon);
				textTv.setText("Twitter, "+TimeUtills.getTimeDate(Long.valueOf(data.getTime()), "time"));
			}

			Button task_erase =  (Button)view.findViewById(R.id.EraseTaskButton);
			// Each listener holds this row's entry and position from the moment of binding, and a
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
			// Any failure while binding is printed, and the view is returned as far as it was
			// filled in, or null if inflation itself failed.
			ex.printStackTrace();
		}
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
		final HistoryTask data=tasks.get(pos);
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
	 * Shows a read-only view of one entry: the edit button is hidden, fields that do not fit the
	 * action are hidden, and only OK, which dismisses the dialog, is wired.
	 */
	public void showDetailesDialog(Context context, final HistoryTask data, final int pos)
	{
		final Context con = context;
		final Dialog dialog = new Dialog(con);
		dialog.setContentView(R.layout.task_detailes);
		dialog.setTitle("Task detailes");


		ImageView assistant_image = (ImageView)dialog.findViewById(R.id.imageView1);

		assistant_image.setImageResource(AppSettings.getAssistantIcon());

		TextView action = (TextView)dialog.findViewById(R.id.action_typeTV);
		TextView receipients = (TextView)dialog.findViewById(R.id.receipients_TV);
		TextView time = (TextView)dialog.findViewById(R.id.time_for_exec_TV);
		TextView subject = (TextView)dialog.findViewById(R.id.subject_TV);
		TextView body = (TextView)dialog.findViewById(R.id.body_TV);

		Button edit = (Button)dialog.findViewById(R.id.Edit_BT);
		edit.setVisibility(View.GONE);
		Button ok = (Button)dialog.findViewById(R.id.OK_BT);




		// SMS hides the subject, REMINDER hides the recipients, and both social network actions
		// hide both fields. EMAIL and any other action show every field.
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


		// The two social network codes are shown as Facebook or Twitter; any other action text is
		// shown as stored.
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
		time.setText("On:  "+TimeUtills.getTimeDate(Long.valueOf(data.getTime()), "date time"));
		subject.setText("Subject:  "+data.getSubject());
		body.setText(data.getBody());

		ok.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});		
		dialog.show();		
	}

	public void showEraseDialog(final Context context, final HistoryTask data, final int itemPos)
	{
		//get assistant img
		String assistant = PreferenceManager.getDefaultSharedPreferences(context).getString("assistant_image", "image1");
		// The dialog icon follows the assistant_image preference, which falls back to image1 when
		// unset.
		BitmapDrawable icon = AppSettings.getAssistantAlertImage(context, assistant);

		new AlertDialog.Builder(context)
		.setTitle("Delete History task")
		.setMessage("Delete History Task?")
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {


				// The cast requires the adapter's context to be a HomeActivity. After the list and
				// database removals, the history list is rebuilt there and a toast is shown.
				final HomeActivity activity = (HomeActivity) context;
				// itemPos is the position captured when the row was bound. The entry's id is passed as
				// the key to deleteTaskById.
				deleteItem(itemPos);		
				//delete task	
				AppSettings.history_db.deleteTaskById(data.getId());
				//notify list view
				activity.populateHistoryTasks();
				//show user msg
				activity.ShowToast("History Task deleted successfully!", 5);					

			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setIcon(icon).show();
	}


}
