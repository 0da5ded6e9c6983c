/*
 * Lists every master timetable stored in the database and opens the editor, either blank from the
 * floating button or for a tapped row. onResume reloads all rows from the master table into
 * timetableArray each time the screen comes back, so edits made in the editor show on return. It
 * then hands that list to a new TimetableListAdapter. The row click handler reads the timetable ID
 * from the same list by position.
 */
package com.jallazo.android.timetable;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jallazo.android.timetable.adapters.TimetableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import static com.jallazo.android.timetable.Constants.DATABASE_NAME;
import static com.jallazo.android.timetable.DatabaseFields.TABLE_TIMETABLE_MASTER;
import static com.jallazo.android.timetable.DatabaseFields.TIMETABLE_MASTER_ID;
import static com.jallazo.android.timetable.DatabaseFields.TIMETABLE_MASTER_NAME;
import static com.jallazo.android.timetable.DatabaseFields.TIMETABLE_MASTER_STATUS;
import static com.jallazo.android.timetable.DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS;

public class TimetableListActivity extends AppCompatActivity {


    /**
     * One map per database row, keyed by the column-name constants; the adapter and the click
     * handler both read it by position, so it must stay in the row order the adapter shows.
     */
    private final ArrayList<HashMap<String, String>> timetableArray = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_list);


        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.title_timetables);
        }

        // Starts the editor with no extras, unlike a row tap, which passes the timetable ID.
        FloatingActionButton addButton = findViewById(R.id.fab_master_tt);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addMasterTimetableIntent = new Intent(TimetableListActivity.this, AddEditMasterTimetableActivity.class);
                startActivity(addMasterTimetableIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first because onResume runs on every return to the screen; without it the rows
        // would be appended again.
        timetableArray.clear();

        ExternalDbOpenHelper masterDbHelper = ExternalDbOpenHelper.getInstance(this, DATABASE_NAME);
        Cursor cursor = masterDbHelper.database.rawQuery("SELECT * FROM " + TABLE_TIMETABLE_MASTER, new String[]{});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are found by name, so the table's column order does not matter.
                    String timetableID = cursor.getString(cursor.getColumnIndex(TIMETABLE_MASTER_ID));
                    String timetableName = cursor.getString(cursor.getColumnIndex(TIMETABLE_MASTER_NAME));
                    String weekRepeats = cursor.getString(cursor.getColumnIndex(TIMETABLE_MASTER_WEEK_REPEATS));
                    String status = cursor.getString(cursor.getColumnIndex(TIMETABLE_MASTER_STATUS));
                    HashMap<String, String> timetableDetails = new HashMap<>();
                    timetableDetails.put(TIMETABLE_MASTER_ID, timetableID);
                    timetableDetails.put(TIMETABLE_MASTER_NAME, timetableName);
                    timetableDetails.put(TIMETABLE_MASTER_WEEK_REPEATS, weekRepeats);
                    timetableDetails.put(TIMETABLE_MASTER_STATUS, status);
                    timetableArray.add(timetableDetails);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        ListView list = findViewById(R.id.tt_list);
        TimetableListAdapter adapter = new TimetableListAdapter(this);
        // The adapter gets this same list instance, so positions in onItemClick match the rows
        // shown.
        adapter.timetableArray = timetableArray;
        list.setAdapter(adapter);
        list.setClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                String timetableID = timetableArray.get(position).get(TIMETABLE_MASTER_ID);
                Bundle bundle = new Bundle();
                // The ID travels under the TIMETABLE_MASTER_ID key, the same constant used as the
                // map key.
                bundle.putString(TIMETABLE_MASTER_ID, timetableID);
                Intent singleTimetableIntent = new Intent(TimetableListActivity.this, AddEditMasterTimetableActivity.class);
                singleTimetableIntent.putExtras(bundle);
                startActivity(singleTimetableIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; it just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

}
