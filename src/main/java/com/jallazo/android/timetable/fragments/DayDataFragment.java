/*
 * Shows one day of one timetable week as a titled list and opens the entry editor for a tapped
 * row. newInstance stores the zero-based day index and one-based week number as arguments,
 * onCreateView reads them back, and setupView attaches a DayDataListAdapter. A tap looks up the
 * entry in SharedInfo's loaded timetable and passes its IDs to AddEditDayEntryActivity, so
 * SharedInfo must already hold the active timetable and its details.
 */
package com.jallazo.android.timetable.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jallazo.android.timetable.AddEditDayEntryActivity;
import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.R;
import com.jallazo.android.timetable.adapters.DayDataListAdapter;
import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.SharedInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class DayDataFragment extends Fragment {

    /**
     * One-based week number; subtracting one gives the index into SharedInfo.currentTimetableInfo.
     */
    public int timetableWeekID;
    /**
     * Zero-based day index; adding one gives the day-number key used in the week map.
     */
    public int dayIndex;
    public int timetableMasterID;

    public DayDataFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Relies on the arguments set in newInstance; without them getArguments returns null.
        dayIndex = bundle.getInt(Constants.KEY_DAY_ID);
        timetableWeekID = bundle.getInt(Constants.KEY_WEEK_ID);
        View rootView = inflater.inflate(R.layout.fragment_daydata, container, false);
        setupView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupView(View rootView) {
        FragmentActivity hostingActivity = this.getActivity();
        // Returns early when the fragment has no hosting activity, since the adapter is built from
        // it.
        if (hostingActivity==null)
            return;
        // The day-name lookup takes a one-based number, so index 0 is looked up as day 1.
        String todayString = CommonLib.fetchWeekDayFromDayNumberUsingMonday(dayIndex+1);
        TextView dayTitle = rootView.findViewById(R.id.day_title);
        dayTitle.setText(todayString);
        ListView dataListView = rootView.findViewById(R.id.day_data_list);
        LinearLayout emptyListView = rootView.findViewById(R.id.empty_timetable_view);
        // The empty layout is shown in place of the list while the adapter reports no rows.
        dataListView.setEmptyView(emptyListView);
        DayDataListAdapter dayDataListAdapter = new DayDataListAdapter(hostingActivity);
        // The adapter gets the same one-based week and zero-based day as the fragment.
        dayDataListAdapter.weekID = timetableWeekID;
        dayDataListAdapter.dayID = dayIndex;
        dataListView.setAdapter(dayDataListAdapter);
        dayDataListAdapter.notifyDataSetChanged();
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the shared day list directly; for week 2 and day
                // index 0 it reads currentTimetableInfo entry 1 under key "1".
                HashMap<String, ArrayList<HashMap<String,String>>> timetableWeek = SharedInfo.getInstance().currentTimetableInfo.get(timetableWeekID-1);
                ArrayList<HashMap<String,String>> timetableDay = timetableWeek.get(String.valueOf(dayIndex+1));
                HashMap<String, String> dayInfo = timetableDay.get(position);
                String detailID = dayInfo.get(DatabaseFields.TIMETABLE_DETAIL_ID);
                Bundle bundle = new Bundle();
                // The editor receives the active master ID, the entry's detail ID, and the
                // one-based day and week numbers.
                bundle.putInt(Constants.KEY_MASTER_TT_ID, Integer.parseInt(SharedInfo.getInstance().activeTimeTableDictionary.get(DatabaseFields.TIMETABLE_MASTER_ID)));
                bundle.putInt(Constants.KEY_DAY_ENTRY_ID, Integer.parseInt(detailID));
                bundle.putInt(Constants.KEY_DAY_ID, dayIndex+1);
                bundle.putInt(Constants.KEY_WEEK_ID, timetableWeekID);
                Intent entryIntent = new Intent(DayDataFragment.this.getActivity(), AddEditDayEntryActivity.class);
                entryIntent.putExtras(bundle);
                startActivity(entryIntent);
            }
        });
    }

    /**
     * dayID is the zero-based day index and weekID the one-based week number, stored under the
     * keys onCreateView reads.
     */
    public static DayDataFragment newInstance(int dayID, int weekID) {
        DayDataFragment fragment = new DayDataFragment();
        Bundle args = new Bundle();
        args.putInt(Constants.KEY_DAY_ID, dayID);
        args.putInt(Constants.KEY_WEEK_ID, weekID);
        fragment.setArguments(args);
        return fragment;
    }
}
