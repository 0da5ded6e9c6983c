/*
 * Binds a list of task records to rows that show the title, a subject line, a formatted due date
 * and a completion checkbox. Each record is a map of database field names to string values, and
 * each row's colour comes from a parallel list at the same position. The taskInfo and colorInfo
 * lists are assigned from outside and must both be filled, with matching positions, before the
 * list is shown, because the row count comes from taskInfo alone. Tapping a row expands its
 * details panel, and mExpandedPosition keeps at most one row expanded at a time. Checkbox, edit
 * and delete taps are passed back through TaskCallbackInterface with the task id and row position.
 */
package com.jallazo.android.timetable.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.R;
import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import it.emperor.animatedcheckbox.AnimatedCheckBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Recycler view adapter class for displaying information related to tasks
 */

public class TaskDataRecyclerAdapter extends RecyclerView.Adapter<TaskDataRecyclerAdapter.ViewHolder>{
	    /**
	     * Position of the single expanded row, or -1 when every row is collapsed; binding compares
	     * each position against it to decide whether the details panel is visible.
	     */
	    private int mExpandedPosition = -1;
	    /**
	     * Last position that was bound in the expanded state, so that a tap on another row can
	     * also rebind this one and collapse it.
	     */
	    private int previousExpandedPosition = -1;
	    public  ArrayList<HashMap<String,String>> taskInfo;
	    public  ArrayList<Integer> colorInfo;
	    /**
	     * Captured when the adapter is attached; the row click listener relies on it to recolour
	     * the list background and to scroll.
	     */
	    RecyclerView mRecyclerView;

	    TaskCallbackInterface  callbackInterface;
		private Activity activity;

public TaskDataRecyclerAdapter(TaskCallbackInterface anInterface, Activity mActivity) {
			callbackInterface = anInterface;
			this.activity = mActivity;
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			mRecyclerView = recyclerView;
		}


    	@Override
    	public long getItemId(int position){
    		// Uses the task's database id as the row id; a non-numeric id throws
    		// NumberFormatException.
    		String taskID = taskInfo.get(position).get(DatabaseFields.TASK_ID);
    		return Integer.parseInt(taskID);
    	}

	    // Create new views (invoked by the layout manager)
	    @Override
	    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        // Create a new view.
	        View view =  LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.list_item_task_data, parent, false);
	        return new ViewHolder(view);
	    }

	    // Replace the contents of a view (invoked by the layout manager)
	    @Override
	    public void onBindViewHolder(final ViewHolder holder, final int position) {
		    // All display values are read by position from the task map, so taskInfo must hold an
		    // entry at every index below getItemCount.
		    final String taskID = taskInfo.get(position).get(DatabaseFields.TASK_ID);
		    String taskTitle = taskInfo.get(position).get(DatabaseFields.TASK_TITLE);
		    String subjectName =  taskInfo.get(position).get(DatabaseFields.TASK_SUBJECT_NAME);
		    String taskStatus =  taskInfo.get(position).get(DatabaseFields.TASK_STATUS);

		    String dueDateStringToShow =  taskInfo.get(position).get(DatabaseFields.TASK_DUE_DATE);
		    String subjectNameToShow = subjectName;

			    // If the stored due date fails to parse, the exception is printed and the row
			    // shows the raw stored string with the plain subject name.
			    try{
				    //Put date in correct format
				    Date dateToDisplay = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(dueDateStringToShow);
				    dueDateStringToShow = SharedInfo.getInstance().displayDateWithDayFormatter.format(dateToDisplay);

					String timeUntilDueDate = DateLib.toStringWithRelativeTime(dateToDisplay, activity);

				    Date now = new Date();
				    // A due date before now gives, for example, "Overdue - Maths"; a future one
				    // gives "Due " followed by DateLib's relative time text, " - " and the subject
				    // name.
				    if (now.compareTo(dateToDisplay) > 0){
						subjectNameToShow = "Overdue - ".concat(subjectName);
					}
				    else{
					    subjectNameToShow = timeUntilDueDate.concat(" - ").concat(subjectName);
						subjectNameToShow = "Due ".concat(subjectNameToShow);
				    }

			    }catch(Exception e){
				    e.printStackTrace();
			    }

		    // Completed status overrides the overdue or due prefix set above, giving "Completed -
		    // Maths"; a non-numeric status throws.
		    int status = Integer.parseInt(taskStatus);
		    if (status == Constants.TASK_STATUS_COMPLETE){
			    subjectNameToShow = "Completed - ".concat(subjectName);
		    }

		    holder.taskTitleLabel.setText(taskTitle);
		    holder.subjectLabel.setText(subjectNameToShow);

		    //Set click listener for checkbox
		    holder.statusCheckBox.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    // The new state is the opposite of the current checked value and is applied
				    // with animation at once, so the user sees the change before the callback
				    // runs.
				    final AnimatedCheckBox cb = (AnimatedCheckBox)view;
				    final boolean checked = !cb.isChecked();
				    cb.setChecked(checked, true);


				    // The checkbox stays disabled for 500 ms so that repeated taps cannot queue
				    // several changes; the delayed runnable clears the expanded row, re-enables
				    // the box and then reports the new state.
				    cb.setEnabled(false);
				    Handler handler = new Handler(Looper.getMainLooper());
				    handler.postDelayed(new Runnable() {
					    @Override
					    public void run() {
						    mExpandedPosition = -1;
						    cb.setEnabled(true);
						    // taskID and position are the values captured at bind time; they are
						    // not read again when the delay ends.
						    callbackInterface.taskCheckboxValueChanged(checked,taskID, position);
					    }
				    }, 500);


			    }
		    });

		    if (status == Constants.TASK_STATUS_COMPLETE){
			    // Rows are recycled, so the flags are cleared first; otherwise a row that last
			    // showed a completed task would keep its strike-through. XOR on cleared flags
			    // simply turns strike-through on.
			    holder.taskTitleLabel.setPaintFlags(0); //Reset to original state
			    holder.taskTitleLabel.setPaintFlags(holder.taskTitleLabel.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);//Add to current flags
			    holder.statusCheckBox.setChecked(true);

		    }else{
			    holder.taskTitleLabel.setPaintFlags(0); //Reset to original state
			    holder.statusCheckBox.setChecked(false);
		    }

		    // colorInfo is read at the same position, so it needs at least as many entries as
		    // taskInfo.
		    holder.itemView.setBackgroundColor(colorInfo.get(position));
		    holder.statusCheckBox.setCircleColor(colorInfo.get(position));
		    holder.dueDateLabel.setText(dueDateStringToShow);


		    // isExpanded is captured by the row click listener below, so a tap toggles relative to
		    // the state the row had at bind time.
		    final boolean isExpanded = (position == mExpandedPosition);
			    holder.detailsView.setVisibility(isExpanded ?View.VISIBLE:View.GONE);
			    holder.itemView.setActivated(isExpanded);

			    if (isExpanded) {
			        previousExpandedPosition = position;
			    }
			holder.itemView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
		            mRecyclerView.setBackgroundColor(colorInfo.get(position));
		            // Tapping the expanded row collapses it (-1), and tapping any other row makes
		            // that row the expanded one. Example: with row 2 open, tapping row 5 sets 5
		            // and rebinds row 2 (now collapsed) and row 5 (now expanded). Binding row 5
		            // then records it as previousExpandedPosition.
		            mExpandedPosition = isExpanded ? -1:position;
		            if (previousExpandedPosition != -1){
		                notifyItemChanged(previousExpandedPosition);
		            }
	                notifyItemChanged(position);
	                mRecyclerView.scrollToPosition(position);
	            }
			});


			holder.taskEditButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					callbackInterface.taskEditButtonClicked(taskID, position);

					// Only the field is reset, with no notify call, so the details panel closes
					// the next time the row is bound.
					mExpandedPosition = -1;
				}
			});


		    holder.taskDeleteButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    callbackInterface.taskDeleteButtonClicked(taskID, position);
			    }
		    });

		    }



	    // Return the size of your dataset (invoked by the layout manager)
	    @Override
	    public int getItemCount() {
	        return taskInfo.size();
	    }


    /**
     * Like the edit handler, this clears the expanded position without refreshing any row, so the
     * visible change waits for the next bind.
     */
    public void clearExpandedViewSelection(){
    	mExpandedPosition = -1;
    }


    /**
        Inner class to hold references to the views, which can be reused
    */
    public class ViewHolder extends RecyclerView.ViewHolder{
	    public TextView taskTitleLabel;
	    public TextView subjectLabel;
	    public TextView dueDateLabel;
	    public AnimatedCheckBox statusCheckBox;
	    public RelativeLayout detailsView;
	    public Button taskEditButton;
	    public Button taskDeleteButton;

        /**
         * Looks up every child view once, when the row is created, so binding only sets values on
         * the cached references.
         */
        public ViewHolder(View v) {
            super(v);
	        taskTitleLabel = v.findViewById(R.id.task_title_label);
	        subjectLabel = v.findViewById(R.id.task_subject_label);
	        dueDateLabel = v.findViewById(R.id.task_due_date_label);
	        statusCheckBox = v.findViewById(R.id.task_status_checkbox);
	        detailsView = v.findViewById(R.id.task_expanded_details_layout);
	        taskEditButton = v.findViewById(R.id.task_edit_button);
	        taskDeleteButton = v.findViewById(R.id.task_delete_button);
        }
        
    }


    
}
