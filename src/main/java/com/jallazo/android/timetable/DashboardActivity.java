package com.jallazo.android.timetable;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jallazo.android.timetable.adapters.LandscapeGridAdapter;
import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.NotificationLib;
import com.jallazo.android.timetable.common.SharedInfo;
import com.jallazo.android.timetable.fragments.SettingsFragment;
import com.jallazo.android.timetable.fragments.TasksFragment;
import com.jallazo.android.timetable.fragments.TimetableFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The start screen: the Timetable, Tasks and Settings tabs, switched by the bar at the bottom. In
 * landscape the Timetable tab shows the shown week as a grid.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_timetable, R.id.tab_tasks, R.id.tab_settings};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The fragments read these from SharedInfo as soon as they show; onResume, which runs
        // before the fragments resume, loads the active timetable.
        SharedInfo sharedInfo = SharedInfo.getInstance();
        sharedInfo.fetchSettingsOnLoad(this);
        sharedInfo.fetchAllColorDict(this);

        for (int tabID : TAB_IDS) {
            findViewById(tabID).setOnClickListener(this);
        }
        // After a rotation the fragment manager restores the tab that was shown.
        if (savedInstanceState == null) {
            showTab(R.id.tab_timetable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also reloaded here, since the week-one date may have moved while the app was in the
        // background.
        SharedInfo.getInstance().updateActiveTimeTable(this);
        NotificationLib.addAllNotifications(this);
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId());
    }

    private void showTab(int tabID) {
        Fragment fragment;
        int titleID;
        if (tabID == R.id.tab_timetable) {
            fragment = new TimetableFragment();
            titleID = R.string.menu_timetable_text;
        } else if (tabID == R.id.tab_tasks) {
            fragment = new TasksFragment();
            titleID = R.string.menu_tasks_text;
        } else {
            fragment = new SettingsFragment();
            titleID = R.string.settings_text;
        }
        for (int id : TAB_IDS) {
            findViewById(id).setEnabled(id != tabID);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleID);
        }
        showLandscapeGrid(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void showLandscapeGrid(boolean show) {
        View grid = findViewById(R.id.landscape_grid);
        if (grid != null) {
            grid.setVisibility(show ? View.VISIBLE : View.GONE);
            findViewById(R.id.fragment_container).setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows week weekID (one-based) of the active timetable as a grid of one column per day in
     * daysArray: a header cell per day, then row by row each day's classes in start-time order,
     * and empty cells where a day has fewer. Only the landscape layout holds the grid.
     */
    public void fetchTimetableData(int weekID, String[] daysArray) {
        GridView grid = findViewById(R.id.landscape_grid);
        if (grid == null) {
            return;
        }
        HashMap<String, ArrayList<HashMap<String, String>>> week = SharedInfo.getInstance().currentTimetableInfo.get(weekID - 1);
        ArrayList<HashMap<String, String>> cells = new ArrayList<>();
        int rows = 0;
        for (String day : daysArray) {
            HashMap<String, String> header = new HashMap<>();
            header.put("header", day);
            header.put(DatabaseFields.TIMETABLE_SUBJECT_NAME, day);
            cells.add(header);
            rows = Math.max(rows, week.get(String.valueOf(CommonLib.fetchDayNumberConsideringMonday(day))).size());
        }
        for (int row = 0; row < rows; row++) {
            for (String day : daysArray) {
                ArrayList<HashMap<String, String>> classes = week.get(String.valueOf(CommonLib.fetchDayNumberConsideringMonday(day)));
                cells.add(row < classes.size() ? classes.get(row) : new HashMap<String, String>());
            }
        }
        grid.setNumColumns(daysArray.length);
        grid.setAdapter(new LandscapeGridAdapter(cells, this));
        showLandscapeGrid(true);
    }
}
