/*
 * Adds a new master timetable or edits an existing one, depending on whether the starting intent
 * carries a timetable ID. onCreate stores that ID in timeTableID, and initView then builds the
 * form, filling it from the stored row when editing. The save menu item calls saveButtonClicked,
 * which checks the name and writes an UPDATE or an INSERT. When the timetable is marked active, it
 * also sets every other timetable inactive. It then asks SharedInfo to refresh its timetable data
 * and closes the screen.
 */
package com.jallazo.android.timetable;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import java.util.Date;

public class AddEditMasterTimetableActivity extends AppCompatActivity {

    /**
     * Null means add mode; otherwise it is the key of the row being edited, bound into the SELECT
     * and UPDATE statements. It must be set before initView runs, since both the switch visibility
     * and the prefill depend on it.
     */
    public String timeTableID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_master_timetable);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // getString returns null when the key is absent, so a launch without this extra also
            // leaves the screen in add mode.
            timeTableID = extras.getString(DatabaseFields.TIMETABLE_MASTER_ID);
        }

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(timeTableID == null ? R.string.add_timetable_text : R.string.edit_timetable_text));
        }


        this.initView();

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
            this.finish();
            return true;
        }
        // saveButtonClicked finishes the activity itself on success but returns early on a blank
        // name, leaving the screen open; either way the call falls through to the superclass
        // result.
        if(item.getItemId() == R.id.save_item){
            this.saveButtonClicked();
        }
        return super.onOptionsItemSelected(item);
    }


    private void saveButtonClicked() {
        EditText timetableNameET = findViewById(R.id.field_timetable_name);
        Spinner weeklyRepeatSpinner = findViewById(R.id.weekly_repeat_spinner);
        SwitchCompat activeSwitch = findViewById(R.id.set_active_switch);

        // The name goes through CommonLib's filter before the emptiness check, so input that the
        // filter reduces to nothing is rejected and the field is cleared.
        String timetableName = timetableNameET.getText() != null ? CommonLib.fetchFilteredString(timetableNameET.getText().toString()) : "";
        if(timetableName.length() == 0)
        {
            timetableNameET.setText("");
            CommonLib.showNativeAlert(getString(R.string.alert_title), getString(R.string.blank_timetable_name_alert), AddEditMasterTimetableActivity.this);
            return;
        }
        // Positions 0 to 3 hold the labels "1" to "4", so adding one gives the count itself, e.g.
        // position 2 is stored as 3.
        int weeksRepeat = weeklyRepeatSpinner.getSelectedItemPosition() + 1;
        int currentStatus = activeSwitch.isChecked() ? Constants.STATUS_ACTIVE : Constants.STATUS_INACTIVE;


        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(this,Constants.DATABASE_NAME);

        /*
        check if editing then update or if saving then add new row
         */
        if (this.timeTableID != null){
            // Edit mode changes only name, repeat count and status; the week date written on
            // insert is kept.
            String updateQuery = "UPDATE "+DatabaseFields.TABLE_TIMETABLE_MASTER+" SET "+DatabaseFields.TIMETABLE_MASTER_NAME+"=?,"+DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS+"=?,"+DatabaseFields.TIMETABLE_MASTER_STATUS+"=? WHERE "+DatabaseFields.TIMETABLE_MASTER_ID+"=?";
            dbHelper.database.execSQL(updateQuery,new String[]{timetableName,String.valueOf(weeksRepeat),String.valueOf(currentStatus),this.timeTableID});
        }
        else{
            // Insert mode stores as the week date the date DateLib derives from today, formatted
            // with the shared database date formatter.
            Date baseDate = DateLib.findWeekStartDateForCurrentDate(new Date(),this);
            String firstDateStr = SharedInfo.getInstance().databaseDateFormatter.format(baseDate);
            String query = "INSERT INTO "+DatabaseFields.TABLE_TIMETABLE_MASTER+ "("+DatabaseFields.TIMETABLE_MASTER_NAME+","+DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS+ ","+DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK+","+DatabaseFields.TIMETABLE_MASTER_STATUS+ ") VALUES (?,?,?,?)";
            dbHelper.database.execSQL(query,new String[]{timetableName,String.valueOf(weeksRepeat),firstDateStr,String.valueOf(currentStatus)});
        }

        /*
        if current status is active, then deactivate all others
         */
        if(currentStatus == Constants.STATUS_ACTIVE){
            // Runs after the insert or update, so the row matching timeTableID keeps its active
            // status while every other row is set inactive.
            String updateStatusQuery = "UPDATE "+DatabaseFields.TABLE_TIMETABLE_MASTER+ " SET "+DatabaseFields.TIMETABLE_MASTER_STATUS+"=? WHERE "+DatabaseFields.TIMETABLE_MASTER_ID+"!=?";
            dbHelper.database.execSQL(updateStatusQuery,new String[]{String.valueOf(Constants.STATUS_INACTIVE),this.timeTableID});
        }

        // These run after all the writes, so anything they read from the database already reflects
        // the saved changes.
        SharedInfo.getInstance().updateActiveTimeTable(this);
        SharedInfo.getInstance().updateTimeTableDetail(this);

        this.finish();
    }

    private void initView() {
        EditText timetableName = findViewById(R.id.field_timetable_name);
        Spinner weeklyRepeatSpinner = findViewById(R.id.weekly_repeat_spinner);
        SwitchCompat activeSwitch = findViewById(R.id.set_active_switch);

        // Position n holds the count n+1, which both the save step and the prefill below rely on.
        String[] arraySpinner = new String[4];
        arraySpinner[0] = "1";
        arraySpinner[1] = "2";
        arraySpinner[2] = "3";
        arraySpinner[3] = "4";

        TextView hintTextLabel = findViewById(R.id.active_timetable_notes);
        LinearLayout setActiveLayoutView = findViewById(R.id.set_active_layout);
        // The active switch and its note are shown only when editing.
        if (timeTableID == null){
            setActiveLayoutView.setVisibility(View.GONE);
            hintTextLabel.setVisibility(View.GONE);
        }
        else{
            setActiveLayoutView.setVisibility(View.VISIBLE);
            hintTextLabel.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weeklyRepeatSpinner.setAdapter(adapter);

        // Defaults used when adding, or when no row matches: blank name, one week, inactive.
        String existingName = "";
        String existingNoOfWeeks = "1";
        int existingTimetableStatus = Constants.STATUS_INACTIVE;

        if(this.timeTableID != null){
            ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(this,Constants.DATABASE_NAME);
            String query = "SELECT * FROM "+ DatabaseFields.TABLE_TIMETABLE_MASTER + " WHERE "+DatabaseFields.TIMETABLE_MASTER_ID+"=?";

            Cursor c = dbHelper.database.rawQuery(query,new String[]{this.timeTableID});
            if (c != null) {
                try{
                    // If several rows matched, the last one read would win; the finally block
                    // closes the cursor even if a column lookup throws.
                    while (c.moveToNext()) {
                        existingName = c.getString(c.getColumnIndex(DatabaseFields.TIMETABLE_MASTER_NAME));
                        existingNoOfWeeks = c.getString(c.getColumnIndex(DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS));
                        existingTimetableStatus = c.getInt(c.getColumnIndex(DatabaseFields.TIMETABLE_MASTER_STATUS));
                    }
                }
                finally{
                    c.close();
                }
            }
        }


        /*
        show current existing timetable data
         */
        timetableName.setText(existingName);
        // Reverses the +1 from saving: a stored "3" selects position 2, whose label is "3". The
        // value must parse as an integer or parseInt throws NumberFormatException.
        weeklyRepeatSpinner.setSelection(Integer.parseInt(existingNoOfWeeks)-1);
        activeSwitch.setChecked(existingTimetableStatus == Constants.STATUS_ACTIVE);
    }
}
