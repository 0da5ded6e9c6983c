/*
 * Lets the user create one class row in the timetable_details table, or change or remove an
 * existing one. onCreate reads the timetable, week, day and row IDs from the intent extras.
 * initView then fills the subject, teacher, colour and times, taking them from the stored row when
 * editing and from defaults when adding. The time pickers and the colour grid only change the
 * startTime and endTime fields and the adapter's selectedColorID. Nothing is written until the
 * save menu item runs saveButtonClicked, which inserts or updates and then closes the screen;
 * deleting goes through a confirmation dialog first.
 */
package com.jallazo.android.timetable;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jallazo.android.timetable.adapters.ColorGridAdapter;
import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for adding a class to one day of one week of a timetable, or editing or deleting one
 * when KEY_DAY_ENTRY_ID is not -1.
 */
public class AddEditDayEntryActivity extends AppCompatActivity {

    /**
     * The timetable, week and day that a new row is filed under. Only the insert in
     * saveButtonClicked reads them, because an update leaves those columns as they are.
     */
    private int masterTimetableID;
    private int dayID;
    private int weekID;
    /**
     * The detail_id of the row being edited, where -1 marks add mode. onCreate also falls back to
     * -1 when the extra is absent.
     */
    private int dayEntryID = -1;
    /**
     * Only the hour and minute matter here. saveButtonClicked stores them as 24-hour "HH:mm" text,
     * so the date part is dropped.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Colour IDs in the same order as the grid cells, so a grid position indexes straight into
     * this list.
     */
    private final ArrayList<String> colorIDArray = new ArrayList<>();
    private ColorGridAdapter colorGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_day_entry);

        Bundle extras = getIntent().getExtras();
        masterTimetableID = extras.getInt(Constants.KEY_MASTER_TT_ID);
        dayID = extras.getInt(Constants.KEY_DAY_ID);
        weekID = extras.getInt(Constants.KEY_WEEK_ID);
        dayEntryID = extras.getInt(Constants.KEY_DAY_ENTRY_ID, -1);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(dayEntryID == -1 ? R.string.add_class_text : R.string.edit_class_text);
        }

        this.initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen without saving anything typed.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        if (item.getItemId() == R.id.save_item) {
            this.saveButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        EditText subjectET = findViewById(R.id.field_subject_name);
        EditText teacherET = findViewById(R.id.field_teacher_name);
        Button deleteButton = findViewById(R.id.delete_entry_button);

        // Defaults for a new class: the start time comes from the current time via
        // DateLib.roundUpNearestMinute with a step of 30, and the end time is 60 minutes later. In
        // edit mode the stored row overwrites both below.
        startTime = DateLib.roundUpNearestMinute(new Date(), 30);
        endTime = DateLib.addMinutesToDate(startTime, 60);
        // The default colour for a new subject; in edit mode the row's own colour replaces it.
        String selectedColorID = CommonLib.fetchFilteredString(CommonLib.defaultColorDictForNewSubject(this).get(DatabaseFields.COLOR_ID));

        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME);
        if (dayEntryID != -1) {
            String query = "SELECT * FROM " + DatabaseFields.TABLE_TIMETABLE_DETAILS + " WHERE " + DatabaseFields.TIMETABLE_DETAIL_ID + "=?";
            // The ID is bound as a parameter. Because detail_id is the primary key, the loop sees
            // at most one row, and if there is none the defaults stay.
            Cursor c = dbHelper.database.rawQuery(query, new String[]{String.valueOf(dayEntryID)});
            try {
                while (c.moveToNext()) {
                    subjectET.setText(c.getString(c.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_NAME)));
                    teacherET.setText(c.getString(c.getColumnIndex(DatabaseFields.TIMETABLE_TEACHER_NAME)));
                    selectedColorID = CommonLib.fetchFilteredString(c.getString(c.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID)));
                    // A time that fails to parse is only logged and its field keeps its earlier
                    // value. So a bad end time leaves the parsed start time paired with the
                    // default end.
                    try {
                        startTime = SharedInfo.getInstance().timeFormatter24Hour.parse(c.getString(c.getColumnIndex(DatabaseFields.TIMETABLE_START_TIME)));
                        endTime = SharedInfo.getInstance().timeFormatter24Hour.parse(c.getString(c.getColumnIndex(DatabaseFields.TIMETABLE_END_TIME)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                c.close();
            }
            // Deleting is offered only for a stored row; in add mode the button is hidden.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteEntry();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // The colours in their table order; the grid shows the light shade.
        ArrayList<String> colorCodeArray = new ArrayList<>();
        Cursor colorCursor = dbHelper.database.rawQuery("SELECT " + DatabaseFields.COLOR_ID + "," + DatabaseFields.COLOR_LIGHT + " FROM "
                + DatabaseFields.TABLE_COLORS + " ORDER BY " + DatabaseFields.COLOR_ORDER_ID + " ASC", new String[]{});
        try {
            // Both lists are filled from the same rows, so index i of colorIDArray and index i of
            // colorCodeArray describe one colour.
            while (colorCursor.moveToNext()) {
                colorIDArray.add(colorCursor.getString(0));
                colorCodeArray.add(colorCursor.getString(1));
            }
        } finally {
            colorCursor.close();
        }
        // The adapter holds the selected ID, and saveButtonClicked reads it from there. The grid
        // selection is therefore what gets stored.
        colorGridAdapter = new ColorGridAdapter(this, colorIDArray, colorCodeArray, selectedColorID);
        GridView colorGrid = findViewById(R.id.color_grid);
        colorGrid.setAdapter(colorGridAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped colour and redraws, so the grid shows the new selection.
                colorGridAdapter.selectedColorID = colorIDArray.get(position);
                colorGridAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.start_time_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePicker(true);
            }
        });
        findViewById(R.id.end_time_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePicker(false);
            }
        });
        // Labels show the times in 12-hour form, while storage uses 24-hour form.
        showTimesOnLabels();
    }

    private void showTimesOnLabels() {
        ((TextView) findViewById(R.id.start_time_value)).setText(SharedInfo.getInstance().timeFormatter12Hour.format(startTime));
        ((TextView) findViewById(R.id.end_time_value)).setText(SharedInfo.getInstance().timeFormatter12Hour.format(endTime));
    }

    /**
     * Opens a 12-hour picker that starts at the current start or end time; pickStartTime chooses
     * which field the result replaces.
     */
    private void openTimePicker(final boolean pickStartTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(pickStartTime ? startTime : endTime);
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The chosen hour and minute go onto today's date, and only they survive the
                // "HH:mm" formatting at save. For example, picking 2:05 PM gives hourOfDay 14 and
                // minute 5, which is stored as "14:05".
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                if (pickStartTime) {
                    startTime = picked.getTime();
                } else {
                    endTime = picked.getTime();
                }
                showTimesOnLabels();
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
    }

    private void saveButtonClicked() {
        EditText subjectET = findViewById(R.id.field_subject_name);
        EditText teacherET = findViewById(R.id.field_teacher_name);

        // A name that is empty after CommonLib.fetchFilteredString stops the save with an alert,
        // and the field is emptied first.
        String subjectName = CommonLib.fetchFilteredString(subjectET.getText().toString());
        if (subjectName.length() == 0) {
            subjectET.setText("");
            CommonLib.showNativeAlert(getString(R.string.alert_title), getString(R.string.blank_subject_name_alert), this);
            return;
        }
        String teacherName = CommonLib.fetchFilteredString(teacherET.getText().toString());
        // Stored as "HH:mm", which SharedInfo and NotificationLib parse back.
        String startTimeStr = SharedInfo.getInstance().timeFormatter24Hour.format(startTime);
        String endTimeStr = SharedInfo.getInstance().timeFormatter24Hour.format(endTime);

        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME);
        // Insert path: the new row is filed under the timetable, week and day from the extras and
        // marked active, and its colour is the grid's current selection.
        if (dayEntryID == -1) {
            String query = "INSERT INTO " + DatabaseFields.TABLE_TIMETABLE_DETAILS + " ("
                    + DatabaseFields.TIMETABLE_REF_MASTER_ID + "," + DatabaseFields.TIMETABLE_WEEK_NUMBER + ","
                    + DatabaseFields.TIMETABLE_DAY_NUMBER + "," + DatabaseFields.TIMETABLE_SUBJECT_NAME + ","
                    + DatabaseFields.TIMETABLE_TEACHER_NAME + "," + DatabaseFields.TIMETABLE_START_TIME + ","
                    + DatabaseFields.TIMETABLE_END_TIME + "," + DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID + ","
                    + DatabaseFields.TIMETABLE_STATUS + ") VALUES (?,?,?,?,?,?,?,?,?)";
            dbHelper.database.execSQL(query, new String[]{String.valueOf(masterTimetableID), String.valueOf(weekID),
                    String.valueOf(dayID), subjectName, teacherName, startTimeStr, endTimeStr,
                    colorGridAdapter.selectedColorID, String.valueOf(Constants.STATUS_ACTIVE)});
        } else {
            // An update changes only the fields this screen edits; the timetable, week, day and
            // status stay as stored.
            String query = "UPDATE " + DatabaseFields.TABLE_TIMETABLE_DETAILS + " SET "
                    + DatabaseFields.TIMETABLE_SUBJECT_NAME + "=?, " + DatabaseFields.TIMETABLE_TEACHER_NAME + "=?, "
                    + DatabaseFields.TIMETABLE_START_TIME + "=?, " + DatabaseFields.TIMETABLE_END_TIME + "=?, "
                    + DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID + "=? WHERE " + DatabaseFields.TIMETABLE_DETAIL_ID + "=?";
            dbHelper.database.execSQL(query, new String[]{subjectName, teacherName, startTimeStr, endTimeStr,
                    colorGridAdapter.selectedColorID, String.valueOf(dayEntryID)});
        }
        this.finish();
    }

    private void deleteEntry() {
        // Asks for confirmation first. Only the positive button deletes the row and closes the
        // screen, while the negative button just dismisses the dialog.
        new AlertDialog.Builder(AddEditDayEntryActivity.this)
                .setTitle("Are you sure?")
                .setMessage(null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ExternalDbOpenHelper.getInstance(AddEditDayEntryActivity.this, Constants.DATABASE_NAME).database.execSQL(
                                "DELETE FROM " + DatabaseFields.TABLE_TIMETABLE_DETAILS + " WHERE " + DatabaseFields.TIMETABLE_DETAIL_ID + "=?",
                                new String[]{String.valueOf(dayEntryID)});
                        AddEditDayEntryActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
}
