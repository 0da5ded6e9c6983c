/*
 * Creates, edits, completes or deletes a task linked to the active timetable. onCreate reads an
 * optional task ID, then runs fetchAllSubjects before createForm, because the form builds its
 * category spinner from the list that method fills. createForm prefills the fields when editing
 * and wires the due-date picker, the delete button and the mark-completed button. The due date
 * lives in taskDueDate, which the picker dialogs replace and saveTask formats and writes. The save
 * menu item calls saveTask, and the screen closes only when that returns true.
 */
package com.jallazo.android.timetable;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddEditTaskActivity extends AppCompatActivity {


    /**
     * Two fixed categories first, then the active timetable's distinct subject names; filled by
     * fetchAllSubjects and read by createForm.
     */
    private ArrayList<String> subjectNameArray = new ArrayList<>();
    /**
     * Due date shown on the label; set in createForm, replaced each time the date-time dialog is
     * dismissed, and formatted by saveTask.
     */
    private Date taskDueDate;
    /**
     * Null means a new task; otherwise the key used to load, update and delete the row.
     */
    private String taskID = null;
    /**
     * Completion toggle, flipped by the mark-completed button; it becomes the status column only
     * when an existing task is saved.
     */
    private boolean taskShouldMarkAsCompleted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_task_activity);

        Bundle extras = getIntent().getExtras();
        // A missing key leaves taskID null, so the screen opens in add mode.
        if(extras.getString(DatabaseFields.TASK_ID) != null){
            this.taskID = extras.getString(DatabaseFields.TASK_ID);
        }


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.menu_tasks_text);
        }

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Must precede createForm, which reads subjectNameArray to build the category spinner.
        this.fetchAllSubjects();
        this.createForm();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        //Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.save_menu, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            //        Respond to the action bar's Up/Home button
            this.finish();
            return true;
        }
        if(item.getItemId() == R.id.save_item){
            //        Respond to the action bar's Save item
            if(this.saveTask()){
                this.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void createForm() {

        // Default for a new task, and the value kept if the stored due date is null or fails to
        // parse.
        taskDueDate = DateLib.roundUpNearestMinute(new Date(),30);

        ArrayList<String> reminderOptions = CommonLib.fetchTaskReminderOptions();
        String taskTitle = "";
        String taskSubjectName = "";
        int remindType = 0;
        // Index 0 is the default reminder; remindType is both the spinner position and the list
        // index.
        String taskSelectedReminderType = reminderOptions.get(remindType);
        String taskDesc = "";
        int taskStatus = Constants.TASK_STATUS_PENDING;

        LinearLayout operationsLinerLayout = findViewById(R.id.operations_linear_layout);

        if(this.taskID != null){
            // The operations section is shown only in edit mode and hidden otherwise.
            operationsLinerLayout.setVisibility(View.VISIBLE);
            ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(this,Constants.DATABASE_NAME);
            String query = "SELECT * FROM " + DatabaseFields.TABLE_TASKS + " WHERE "+DatabaseFields.TASK_ID+"=?";
            Cursor c = dbHelper.database.rawQuery(query,new String[]{this.taskID});
            if (c != null) {
                try{
                    while (c.moveToNext()) {
                        taskTitle = c.getString(c.getColumnIndex(DatabaseFields.TASK_TITLE));
                        taskSubjectName = c.getString(c.getColumnIndex(DatabaseFields.TASK_SUBJECT_NAME));
                        // A null column keeps the default date; a parse failure is only logged and
                        // also keeps it.
                        String dueDateAsString = c.getString(c.getColumnIndex(DatabaseFields.TASK_DUE_DATE));
                        if(dueDateAsString != null){
                            try {
                                taskDueDate = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(dueDateAsString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        remindType = c.getInt(c.getColumnIndex(DatabaseFields.TASK_REMIND_TYPE));
                        // The stored reminder type is used directly as a list index, so it must
                        // lie within the range of the reminder options.
                        taskSelectedReminderType = CommonLib.fetchTaskReminderOptions().get(remindType);
                        taskDesc = c.getString(c.getColumnIndex(DatabaseFields.TASK_DESC));
                        taskStatus = c.getInt(c.getColumnIndex(DatabaseFields.TASK_STATUS));
                        taskShouldMarkAsCompleted = taskStatus != Constants.TASK_STATUS_PENDING;

                    }
                }
                finally{
                    c.close();
                }
            }
        }
        else{
            operationsLinerLayout.setVisibility(View.GONE);
        }

        // Overrides the value set in the loop: only TASK_STATUS_COMPLETE counts as completed, so a
        // new task, with the pending default, starts unmarked.
        taskShouldMarkAsCompleted = taskStatus == Constants.TASK_STATUS_COMPLETE;
        EditText titleET = findViewById(R.id.task_title_input);
        titleET.setText(taskTitle);

        Spinner categoryPickerSpinner = findViewById(R.id.category_pick_spinner);
        String []subjectsSpinner = new String[subjectNameArray.size()];
        int subjectNameSelectedIndex = 0;
        // Selects the position of the stored subject name. If none matches, as for a new task with
        // an empty name, position 0, the first fixed category, is used. If a name appears twice,
        // the last match wins.
        for(int i = 0; i < subjectNameArray.size(); i++){
            subjectsSpinner[i] = subjectNameArray.get(i);
            if( subjectNameArray.get(i).equals(taskSubjectName)){
                subjectNameSelectedIndex = i;
            }
        }

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,subjectsSpinner);
        categoryPickerSpinner.setAdapter(categoryAdapter);
        categoryPickerSpinner.setSelection(subjectNameSelectedIndex);

        // Ensures the label and the picker always receive a date.
        if(taskDueDate == null){
            taskDueDate = DateLib.roundUpNearestMinute(new Date(),30);
        }
        //now set the date picker layout
        LinearLayout dueDateLayout = findViewById(R.id.due_date_picker_layout);
        dueDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog on the current due date.
                openDateTimePicker(taskDueDate);
            }
        });
        showDueDateValueOnLabel();

        Spinner reminderPickerSpinner = findViewById(R.id.reminder_pick_spinner);

        String []remindersArray = new String[reminderOptions.size()];
        for(int i = 0; i < reminderOptions.size(); i++){
            remindersArray[i] = reminderOptions.get(i);
        }
        ArrayAdapter<String>reminderAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,remindersArray);
        reminderPickerSpinner.setAdapter(reminderAdapter);
        // The spinner position equals the reminder index, since the array keeps the order of the
        // options list.
        reminderPickerSpinner.setSelection(remindType);

        EditText descET = findViewById(R.id.task_notes_field);
        descET.setText(taskDesc);
        Button deleteButton = findViewById(R.id.activity_task_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTask();
            }
        });

        Button markCompletedButton = findViewById(R.id.mark_completed_button);
        markCompletedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                taskShouldMarkAsCompleted = !taskShouldMarkAsCompleted;
                // Flip first, then repaint, so the strike-through matches the new state; the
                // change reaches the database only when an existing task is saved.
                adjustPaintFlagsForTask((Button)v);
            }
        });

        // Sets the initial strike-through from the loaded status.
        adjustPaintFlagsForTask(markCompletedButton);
    }

    private void adjustPaintFlagsForTask(Button buttonRef){
        if(taskShouldMarkAsCompleted){
            // Strike-through marks a completed task; otherwise the flags are reset to 0.
            buttonRef.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            taskShouldMarkAsCompleted = true;
        }
        else{

            buttonRef.setPaintFlags(0);
            taskShouldMarkAsCompleted = false;
        }

    }
    private void deleteTask(){

        // Asks for confirmation first. Only the positive button deletes the row by taskID and
        // closes the screen; the negative button just closes the dialog.
        new AlertDialog.Builder(AddEditTaskActivity.this)
                .setTitle("Are you sure?")
                .setMessage(null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        ExternalDbOpenHelper.getInstance(AddEditTaskActivity.this, Constants.DATABASE_NAME).database.execSQL("DELETE FROM " + DatabaseFields.TABLE_TASKS + " WHERE " + DatabaseFields.TASK_ID + "=?",new String[]{AddEditTaskActivity.this.taskID});
                        AddEditTaskActivity.this.finish();
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    private boolean saveTask(){
        EditText titleET = findViewById(R.id.task_title_input);
        Spinner categPickerSpinner = findViewById(R.id.category_pick_spinner);
        Spinner reminderPickerSpinner = findViewById(R.id.reminder_pick_spinner);
        EditText descET = findViewById(R.id.task_notes_field);

        // Title, subject and notes all pass through CommonLib's filter, and the title check below
        // runs on the filtered text.
        String titleStr = CommonLib.fetchFilteredString(titleET.getText().toString());
        String subjectNameStr = CommonLib.fetchFilteredString(categPickerSpinner.getSelectedItem().toString());
        // Uses the same formatter that createForm parses with, so the stored due date reads back
        // on the next edit.
        String dueDateStr = SharedInfo.getInstance().databaseDateAndTimeFormatter.format(taskDueDate);
        // For an ArrayAdapter the item ID is the position, so this stores the reminder index that
        // createForm later passes to get().
        String remindTypeStr = String.valueOf(reminderPickerSpinner.getSelectedItemId());
        String descriptionTextStr = CommonLib.fetchFilteredString(descET.getText().toString());
        // A new task is linked to whichever timetable SharedInfo holds as active.
        String associatedTTID = SharedInfo.getInstance().activeTimeTableDictionary.get(DatabaseFields.TIMETABLE_MASTER_ID);

        // Checked before any database access, so nothing is written when the title is rejected.
        if(titleStr.length() == 0){
            CommonLib.showNativeAlert(getString(R.string.alert_title),getString(R.string.task_title_error_alert),this);
            return false;
        }

        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(this,Constants.DATABASE_NAME);
        if(this.taskID == null){
            /*
            new task so write insert query
             */
            String query = "INSERT INTO "+DatabaseFields.TABLE_TASKS+ " ("
                    +DatabaseFields.TASK_MASTER_TT_ID+","
                    +DatabaseFields.TASK_TITLE +","
                    +DatabaseFields.TASK_DESC +","
                    +DatabaseFields.TASK_SUBJECT_NAME +","
                    +DatabaseFields.TASK_DUE_DATE +","
                    +DatabaseFields.TASK_REMIND_TYPE
                    +") VALUES (?,?,?,?,?,?)";

            // Status is not among the inserted columns, so its value on a new row is left to the
            // table; the timetable link is set only here.
            dbHelper.database.execSQL(query,new String[]{associatedTTID,titleStr,descriptionTextStr,subjectNameStr,dueDateStr,remindTypeStr});

        }
        else{
            /*
           existing task so write update query
            */

            int taskStatus = taskShouldMarkAsCompleted ? Constants.TASK_STATUS_COMPLETE : Constants.TASK_STATUS_PENDING;

            // Edit mode rewrites every field except the timetable link, including a status taken
            // from the completion toggle.
            String query = "UPDATE "+DatabaseFields.TABLE_TASKS +
                    " SET " +DatabaseFields.TASK_TITLE+"=?, "
                    +DatabaseFields.TASK_DESC+"=?, "
                    +DatabaseFields.TASK_SUBJECT_NAME+"=?, "
                    +DatabaseFields.TASK_DUE_DATE+"=?, "
                    +DatabaseFields.TASK_REMIND_TYPE+"=?, "
                    +DatabaseFields.TASK_STATUS+"=? WHERE "+DatabaseFields.TASK_ID+"=?";
            dbHelper.database.execSQL(query,new String[]{titleStr,descriptionTextStr,subjectNameStr,dueDateStr,remindTypeStr,String.valueOf(taskStatus),this.taskID});
        }
        return true;
    }

    private void fetchAllSubjects() {

        // Cleared first so that a repeated call does not duplicate entries.
        subjectNameArray.clear();
        subjectNameArray.add(getString(R.string.category_homework_title));
        subjectNameArray.add(getString(R.string.category_assignment_title));


        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(this,Constants.DATABASE_NAME);
        String associatedTTID = SharedInfo.getInstance().activeTimeTableDictionary.get(DatabaseFields.TIMETABLE_MASTER_ID);
        // GROUP BY on the subject name yields one row per distinct name in the active timetable,
        // ordered by detail ID descending, and each name is appended after the two fixed
        // categories.
        String query = "SELECT "+DatabaseFields.TIMETABLE_SUBJECT_NAME+ ", "+DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID+ " FROM "+DatabaseFields.TABLE_TIMETABLE_DETAILS+ " WHERE "+ DatabaseFields.TIMETABLE_REF_MASTER_ID +"=? GROUP BY ("+DatabaseFields.TIMETABLE_SUBJECT_NAME+") ORDER BY "+ DatabaseFields.TIMETABLE_DETAIL_ID +" DESC";
        Cursor c = dbHelper.database.rawQuery(query,new String[]{associatedTTID});
        if (c != null) {
            try{
                while (c.moveToNext()) {
                    String subjectNameStr = c.getString(c.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_NAME));
                    subjectNameArray.add(subjectNameStr);
                }
            }
            finally{
                c.close();
            }
        }
    }

    private void showDueDateValueOnLabel(){
        TextView timetableDateStartTextView = findViewById(R.id.due_date_value_label);
        timetableDateStartTextView.setText(SharedInfo.getInstance().displayDateWithDayFormatter.format(taskDueDate ));
    }

    /*
    method will startup the datetime picker dialog
     */
    private void openDateTimePicker(Date existingDate){
        // Full-screen dialog holding inline date and time pickers; taskDueDate changes only when
        // this dialog is dismissed.
        final Dialog dialog = new Dialog(AddEditTaskActivity.this, R.style.full_screen_dialog);
        dialog.setContentView(R.layout.date_time_picker_dialog);
        dialog.setTitle(getString(R.string.due_date_title));

        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);

        // Must run before the picker is read below, so the button label shows existingDate rather
        // than the picker's own initial date.
        setDateForPicker(dialog,existingDate);

        //to display the attached date button
        DatePicker datePickerView = dialog.findViewById(R.id.datePicker);
        int monthCurrently = datePickerView.getMonth();
        int yearCurrently = datePickerView.getYear();
        int date = datePickerView.getDayOfMonth();
        // Starts from now and replaces only year, month and day with the picker's values.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,yearCurrently);
        cal.set(Calendar.MONTH,monthCurrently);
        cal.set(Calendar.DAY_OF_MONTH,date);

        Button dateItselfButton = dialog.findViewById(R.id.datePickerButton);
        dateItselfButton.setText(SharedInfo.getInstance().displayDateFormatter.format(cal.getTime()));

        // Opens a separate calendar dialog seeded with the inline picker's current date.
        dateItselfButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DatePicker datePickerView = dialog.findViewById(R.id.datePicker);
                int month = datePickerView.getMonth();
                int year = datePickerView.getYear();
                int date = datePickerView.getDayOfMonth();
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, date);
                openCalendar(dialog,cal.getTime());
            }
        });


        TimePicker timePickerView = dialog.findViewById(R.id.timePicker);
        // Only the display is 12-hour; getCurrentHour and setCurrentHour still use hours of day 0
        // to 23.
        timePickerView.setIs24HourView(false);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Commits the picker values on any dismissal, both from the OK button and from a
        // back-press cancel, since cancelling a Dialog also dismisses it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setDateAfterDialogDismiss(dialog);
            }
        });


        dialog.show();
    }

    /*
    below method will set the date and time pickers of the dialog to the given date
     */
    private void setDateForPicker(Dialog dialogNew,Date dateToDisplay){

        Calendar cal = Calendar.getInstance();
        DatePicker datePickerView = dialogNew.findViewById(R.id.datePicker);
        TimePicker timePickerView = dialogNew.findViewById(R.id.timePicker);


        // Calendar and DatePicker both count months from zero, so the month passes through
        // unchanged; the hour is HOUR_OF_DAY, e.g. 2 PM is set as 14.
        cal.setTime(dateToDisplay);

        datePickerView.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
        timePickerView.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePickerView.setCurrentMinute(cal.get(Calendar.MINUTE));

    }



    /*
    below method will open the calendar and select the datetime there
     */
    private void openCalendar(final Dialog timeDialog,Date existingDate){
        Calendar calendarSelected = Calendar.getInstance();
        calendarSelected.setTime(existingDate);
        int yearCurrently = calendarSelected.get(Calendar.YEAR);
        int monthCurrently = calendarSelected.get(Calendar.MONTH);
        int date = calendarSelected.get(Calendar.DAY_OF_MONTH);


        // A date chosen here updates only the inline DatePicker and the button label; the time
        // picker is untouched, and taskDueDate still changes only when the outer dialog is
        // dismissed.
        DatePickerDialog dialog = new DatePickerDialog(AddEditTaskActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR,year);
                cal.set(Calendar.MONTH,month);
                cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                Date dateSelectedForReturning = cal.getTime();

                Button dateItselfButton = timeDialog.findViewById(R.id.datePickerButton);
                ((DatePicker)timeDialog.findViewById(R.id.datePicker)).updateDate(year,month,dayOfMonth);

                dateItselfButton.setText(SharedInfo.getInstance().displayDateFormatter.format(dateSelectedForReturning));

            }
        } , yearCurrently,monthCurrently,date);
        dialog.show();
    }

    /**
     * Builds the due date from the dialog's pickers, taking the date from the DatePicker and the
     * hour of day and minute from the TimePicker. For example, day 15 of month index 0 at hour 9,
     * minute 5 gives that day at 09:05:00.000, after which the label is refreshed.
     */
    private void setDateAfterDialogDismiss(Dialog dialog){
        Calendar cal = Calendar.getInstance();
        DatePicker datePickerView = dialog.findViewById(R.id.datePicker);
        TimePicker timePickerView = dialog.findViewById(R.id.timePicker);

        int day = datePickerView.getDayOfMonth();
        int month = datePickerView.getMonth();
        int year = datePickerView.getYear();
        int hour = timePickerView.getCurrentHour();
        int minute = timePickerView.getCurrentMinute();

        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month);
        cal.set(Calendar.DAY_OF_MONTH,day);
        cal.set(Calendar.HOUR_OF_DAY,hour);
        cal.set(Calendar.MINUTE,minute);
        // Clears the seconds and milliseconds left over from getInstance, so the stored time falls
        // on a whole minute.
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);

        this.taskDueDate = cal.getTime();
        showDueDateValueOnLabel();
    }


}
