/*
 * Shows one row per task with its title, subject and a status check box, tinted with a color from
 * the parallel colorInfo list. Tapping the box animates the new state and locks the box for 500
 * ms. Only then does it report the change through TaskCallbackInterface. taskInfo and colorInfo
 * must both be set before the list is drawn.
 */
package com.jallazo.android.timetable.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.R;

import it.emperor.animatedcheckbox.AnimatedCheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskDataListAdapter extends BaseAdapter {

	/**
	 * Index i of taskInfo and colorInfo describe the same task; getCount uses taskInfo, so
	 * colorInfo needs at least as many entries.
	 */
	public ArrayList<HashMap<String, String>> taskInfo;
	public ArrayList<Integer> colorInfo;

	TaskCallbackInterface callbackInterface;

	Context context;
	private final LayoutInflater mInflater;

	public TaskDataListAdapter(Context _context, TaskCallbackInterface cb) {
		this.callbackInterface = cb;
		context = _context;
		this.mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return taskInfo.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder = null;

		if (v == null) {
			// ViewHolder Pattern used here. Check "getView(int, View, ViewGroup)"
			v = mInflater.inflate(R.layout.list_item_task_data, null);

			holder = new ViewHolder();


			holder.taskTitleLabel = v.findViewById(R.id.task_title_label);
			holder.subjectLabel = v.findViewById(R.id.task_subject_label);
			holder.statusCheckBox = v.findViewById(R.id.task_status_checkbox);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		v.setBackgroundColor(colorInfo.get(position));
		holder.statusCheckBox.setCircleColor(colorInfo.get(position));

		final String taskID = taskInfo.get(position).get(DatabaseFields.TASK_ID);
		String taskTitle = taskInfo.get(position).get(DatabaseFields.TASK_TITLE);
		String subjectName = taskInfo.get(position).get(DatabaseFields.TASK_SUBJECT_NAME);
		// TASK_STATUS must hold an integer string; Integer.parseInt throws NumberFormatException
		// otherwise.
		final int status = Integer.parseInt(taskInfo.get(position).get(DatabaseFields.TASK_STATUS));

		holder.taskTitleLabel.setText(taskTitle);
		holder.subjectLabel.setText(subjectName);

		// Set anew on every getView so a recycled box reports this row's taskID and position, not
		// those of the row it last showed.
		holder.statusCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AnimatedCheckBox cb = (AnimatedCheckBox) v;
				final boolean checked = !cb.isChecked();
				cb.setChecked(checked, true);
				// Stays disabled until the delayed callback runs, so repeated taps during the
				// animation cannot start a second toggle.
				cb.setEnabled(false);
				// report the new value once the check animation has run
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cb.setEnabled(true);
						callbackInterface.taskCheckboxValueChanged(checked, taskID, position);
					}
				}, 500);

			}
		});

		// Sets the box from the stored status each time the row is drawn, overriding whatever a
		// recycled view last showed.
		if (status == Constants.TASK_STATUS_COMPLETE) {
			holder.statusCheckBox.setChecked(true);
		} else
			holder.statusCheckBox.setChecked(false);

		return v;
	}


	private final static class ViewHolder {
		TextView taskTitleLabel;
		TextView subjectLabel;
		AnimatedCheckBox statusCheckBox;
	}

}
