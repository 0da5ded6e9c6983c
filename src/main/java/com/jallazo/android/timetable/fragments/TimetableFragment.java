/*
 * Shows the active timetable as a tabbed, swipeable pager with one page per displayed weekday,
 * plus a W1..Wn week selector placed in the action bar. Each resume runs setupView, which builds
 * the day order from the weekend and start-day settings, then runs fetchTimeTableData, which picks
 * the week and installs the selector, and only after that looks the selector up to attach a
 * listener. The chosen week (mainWeekIDSelected) and the current page (selectedViewPagerIndex)
 * persist across rebuilds, pauses and the add-entry action. Picking a week records both values and
 * rebuilds the whole view.
 */
package com.jallazo.android.timetable.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jallazo.android.timetable.AddEditDayEntryActivity;
import com.jallazo.android.timetable.App;
import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DashboardActivity;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.ExternalDbOpenHelper;
import com.jallazo.android.timetable.R;
import com.jallazo.android.timetable.adapters.ViewPagerAdapter;
import com.jallazo.android.timetable.common.CircularViewPagerHandler;
import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimetableFragment extends Fragment {

    /**
     * Short day names in display order, rebuilt by adjustDaysArray on every setup; pager page i
     * and tab i both show daysArray[i].
     */
    private String[] daysArray;
    /**
     * Page to show after a rebuild. -1 means none has been chosen yet, and then the first setup
     * picks today's page. onPause and the week listener store the current page here so that a
     * rebuild keeps it.
     */
    public int selectedViewPagerIndex = -1;
    /**
     * One-based ID of the chosen week, so 1 means W1. It is -1 only until fetchTimeTableData first
     * fills it from the computed current week.
     */
    private int mainWeekIDSelected = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timetable, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is enabled only while resumed, so the add item goes away when the
        // fragment is paused.
        this.setHasOptionsMenu(true);
        setupView();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.setHasOptionsMenu(false);
        // The custom view is cleared so the week selector is not left in the shared action bar
        // while another screen shows; setupView installs a fresh one on the next resume.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        View v = getView();
        ViewPager pager = v.findViewById(R.id.timetable_view_pager);
        // Remembered so the next onResume, which rebuilds the adapter, returns to the same day
        // instead of today.
        selectedViewPagerIndex = pager.getCurrentItem();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.add_new_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The add item opens the entry editor for the visible day and week; other items go only to
        // the superclass.
        if (item.getItemId() == R.id.add_new_item) {
            addNewButtonClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Moves the start times of timetable detail rows 11 and 3 to the next whole minute, and those
     * of rows 12 and 4 to one minute after that. Example: at 10:37:42 the time is cut to 10:37:00
     * and one minute is added, giving 10:38:00 for the first pair and 10:39:00 for the second.
     * Both are written through the shared 24-hour formatter as bound parameters.
     */
    private void updateTimeForTestingNotifications() {
        Date systemDate = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(systemDate);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 1);
        Date startDate = calendar.getTime();
        Date endDate = DateLib.addMinutesToDate(startDate, 1);

        String startTimeString = SharedInfo.getInstance().timeFormatter24Hour.format(startDate);
        String endTimeString = SharedInfo.getInstance().timeFormatter24Hour.format(endDate);


        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(getActivity(), Constants.DATABASE_NAME);
        String query = "UPDATE " + DatabaseFields.TABLE_TIMETABLE_DETAILS +
                " SET " + DatabaseFields.TIMETABLE_START_TIME + "=? WHERE " + DatabaseFields.TIMETABLE_DETAIL_ID + "=11";
        dbHelper.database.execSQL(query, new String[] {startTimeString});

        query = "UPDATE " + DatabaseFields.TABLE_TIMETABLE_DETAILS +
                " SET " + DatabaseFields.TIMETABLE_START_TIME + "=? WHERE " + DatabaseFields.TIMETABLE_DETAIL_ID + "=12";
        dbHelper.database.execSQL(query, new String[] {endTimeString});

        query = "UPDATE " + DatabaseFields.TABLE_TIMETABLE_DETAILS +
                " SET " + DatabaseFields.TIMETABLE_START_TIME + "=? WHERE " + DatabaseFields.TIMETABLE_DETAIL_ID + "=3";
        dbHelper.database.execSQL(query, new String[] {startTimeString});

        query = "UPDATE " + DatabaseFields.TABLE_TIMETABLE_DETAILS +
                " SET " + DatabaseFields.TIMETABLE_START_TIME + "=? WHERE " + DatabaseFields.TIMETABLE_DETAIL_ID + "=4";
        dbHelper.database.execSQL(query, new String[] {endTimeString});
    }

    /**
     * Opens AddEditDayEntryActivity for the day shown in the pager and the week chosen in the
     * action bar. It passes the master timetable ID, a one-based day number, the week ID and -1 as
     * the entry ID.
     */
    private void addNewButtonClicked() {
        Activity activity = getActivity();

        ViewPager viewPager = activity.findViewById(R.id.timetable_view_pager);
        int currentDayIndex = viewPager.getCurrentItem();
        // daysArray gives the displayed order, originalDaysArray the Monday-based resource order.
        // The day number is the name's position there plus one, so the names must match exactly; a
        // name that is not found gives 0.
        String currentDayName = daysArray[currentDayIndex];
        String [] originalDaysArray = getResources().getStringArray(R.array.original_days_array_considering_monday);
        // Example: with weekends shown and the week starting Saturday, page 0 is "Sat", which sits
        // at index 5 of the Monday-first array, so the day number is 6.
        int currentDayNumber = Arrays.asList(originalDaysArray).indexOf(currentDayName) + 1;


        HashMap<String, String> timeTableData = SharedInfo.getInstance().fetchActiveTimeTable();
        int repeatWeeks = Integer.parseInt(timeTableData.get(DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS));

        // Falls back to week 1 when no week is chosen or the chosen one exceeds the timetable's
        // repeat count. With 2 repeats and week 3 chosen, week 1 is sent. parseInt throws if the
        // repeat value is missing or is not a number.
        int currentWeekID = 1;
        if (mainWeekIDSelected != -1 && repeatWeeks >= mainWeekIDSelected) {
            currentWeekID = mainWeekIDSelected;
        }

        Intent addNewEntryIntent = new Intent(getActivity(), AddEditDayEntryActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putInt(Constants.KEY_MASTER_TT_ID, Integer.parseInt(timeTableData.get(DatabaseFields.TIMETABLE_MASTER_ID)));
        dataBundle.putInt(Constants.KEY_DAY_ID, currentDayNumber);
        dataBundle.putInt(Constants.KEY_WEEK_ID, currentWeekID);
        dataBundle.putInt(Constants.KEY_DAY_ENTRY_ID, -1);
        addNewEntryIntent.putExtras(dataBundle);
        startActivity(addNewEntryIntent);
    }

    /**
     * Rebuilds the whole timetable screen. It runs on each resume and on each week change, and
     * returns early when there is no activity.
     */
    private void setupView() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Called first, so the active timetable data read below and in fetchTimeTableData is taken
        // after this update.
        SharedInfo.getInstance().updateTimeTableDetail(activity);
        // adjustDaysArray must run before the pager loop. fetchTimeTableData must run before the
        // action bar lookup below, because that call installs the custom view the lookup searches.
        adjustDaysArray();
        fetchTimeTableData();

        // Week ID handed to every day page. It stays 1 unless the segment group is found below; by
        // then fetchTimeTableData has already set mainWeekIDSelected.
        int selectedWeekID = 1;

        String timetableMasterID = SharedInfo.getInstance().activeTimeTableDictionary.get(DatabaseFields.TIMETABLE_MASTER_ID);
        int masterTTID = Integer.parseInt(timetableMasterID);

        Date globalViewPagerPageDate = new Date();
        // Today's weekday index, compared below with each day's position in the Monday-first
        // resource array to choose the first page.
        int globalViewPagerPageDateWeekDayIndex = DateLib.fetchWeekDayIndexConsideringMonday(globalViewPagerPageDate);


        AppCompatActivity activityContext = (AppCompatActivity)activity;

        ActionBar actionBar = activityContext.getSupportActionBar();
        if (actionBar != null) {
            View actionBarCustomView = actionBar.getCustomView();
            // This is the custom view that fetchTimeTableData has just installed. Its initial
            // radio button was checked before this listener is attached, so that check does not
            // trigger a rebuild.
            SegmentedGroup segmentedGroup = actionBarCustomView.findViewById(R.id.timetable_week_segment);

            if (segmentedGroup != null) {
                if (mainWeekIDSelected != -1) {
                    selectedWeekID = mainWeekIDSelected;
                }

                segmentedGroup.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Reads the checked button's tag, which holds the week number as a
                            // string set in fetchTimeTableData ("2" for W2). It stores the week,
                            // records the current page and rebuilds; the rebuild inflates a new
                            // selector and attaches this listener to it again.
                            int checkedRadioButtonId = segmentedGroup.getCheckedRadioButtonId();
                            RadioButton selectedRadioButton = segmentedGroup.findViewById(checkedRadioButtonId);
                            int selectedWeekID = Integer.parseInt(selectedRadioButton.getTag().toString());

                            mainWeekIDSelected = selectedWeekID;

                            View v = getView();
                            ViewPager pager = v.findViewById(R.id.timetable_view_pager);
                            selectedViewPagerIndex = pager.getCurrentItem();
                            setupView();
                        }
                    }
                );
            }
        }

        // Week passed to the dashboard below, falling back to 1 when no week is chosen.
        App.weekIDWhenGoesInBackground = mainWeekIDSelected != -1 ? mainWeekIDSelected : 1;

        ViewPager mTimetableViewPager = getView().findViewById(R.id.timetable_view_pager);
        // Cleared first, as this runs on every rebuild; setupWithViewPager below adds the tabs'
        // own listener back.
        mTimetableViewPager.clearOnPageChangeListeners();
        mTimetableViewPager.addOnPageChangeListener(new CircularViewPagerHandler(mTimetableViewPager));
        TabLayout tabLayout = activity.findViewById(R.id.timetable_tab_layout);
        tabLayout.setupWithViewPager(mTimetableViewPager);

        // A new adapter with new child fragments is made on every rebuild, one DayDataFragment per
        // displayed day. Each gets the day's zero-based position in the resource array, or -1 for
        // a name that is not found, together with the selected week.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        String [] originalArrayReference = getResources().getStringArray(R.array.original_days_array_considering_monday);
        List<String> originalArray = Arrays.asList(originalArrayReference);
        for (int i = 0; i < daysArray.length; i++) {
            int originalIdentifier = originalArray.indexOf(daysArray[i]);
            pagerAdapter.addFrag(DayDataFragment.newInstance(originalIdentifier,
                                    selectedWeekID),
                    daysArray[i]);
            // Only applies on the first setup, while no page is remembered. If no displayed day
            // matches today's index, the value stays -1 and setCurrentItem is skipped.
            if (globalViewPagerPageDateWeekDayIndex == originalIdentifier && selectedViewPagerIndex == -1) {
                selectedViewPagerIndex = i;
            }
        }
        mTimetableViewPager.setAdapter(pagerAdapter);
        if (selectedViewPagerIndex >= 0) {
            mTimetableViewPager.setCurrentItem(selectedViewPagerIndex);
        }

        // The cast requires the host to be DashboardActivity, which then receives the week and the
        // displayed day order.
        DashboardActivity dashboardActivity = (DashboardActivity)activity;
        dashboardActivity.fetchTimetableData(App.weekIDWhenGoesInBackground, daysArray);
    }

    /**
     * With weekends shown, the order starts on the configured day (Saturday, Sunday or Monday),
     * and any other setting falls back to Monday. With weekends hidden it is always Monday to
     * Friday, whatever the start day.
     */
    private void adjustDaysArray() {
        int showWeekends = SharedInfo.getInstance().showWeekEnds;
        int timeTableStartDay = SharedInfo.getInstance().weekStartDay;

        if (showWeekends == Constants.STATUS_ACTIVE) {
            if (timeTableStartDay == Constants.WEEK_START_DAY_SATURDAY) {
                daysArray = new String[]{"Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri"};
            } else if (timeTableStartDay == Constants.WEEK_START_DAY_SUNDAY) {
                daysArray = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
            } else if (timeTableStartDay == Constants.WEEK_START_DAY_MONDAY) {
                daysArray = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
            } else {
                daysArray = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
            }
        } else {
            daysArray = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri"};
        }
    }

    /**
     * Chooses the week and installs the W1..Wn selector in the action bar. The week comes from
     * mainWeekIDSelected when that is set. Otherwise CommonLib computes a zero-based index from
     * the timetable's stored date and repeat count, and that index plus one is stored as the
     * chosen week.
     */
    private void fetchTimeTableData() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        HashMap<String, String> timeTableData = SharedInfo.getInstance().activeTimeTableDictionary;
        int weekCount = Integer.parseInt(timeTableData.get(DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS));
        String dateForTimetable = timeTableData.get(DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK);

        // Today is used when the stored date is absent or cannot be parsed; a parse error is
        // printed and otherwise ignored.
        Date timetableSetupDate = new Date();
        if (dateForTimetable != null) {
            try {
                timetableSetupDate = SharedInfo.getInstance().databaseDateFormatter.parse(dateForTimetable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int weekIndex = CommonLib.fetchCurrentWeekIndex(timetableSetupDate, weekCount);

        if (mainWeekIDSelected != -1) {
            // Converts the one-based ID into the zero-based button index, so week 2 checks the
            // second button, W2.
            weekIndex = mainWeekIDSelected - 1;
        } else {
            App.weekIDWhenGoesInBackground = mainWeekIDSelected = weekIndex + 1;
        }

        ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
        String textTitle = getString(R.string.menu_timetable_text);

        if (actionBar != null) {
            actionBar.setTitle(textTitle);
            LayoutInflater inflater = (LayoutInflater)activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new selector view is inflated on each call and replaces the previous custom view,
            // so any listener set on the old one goes with it.
            View actionBarCustomView = inflater.inflate(R.layout.timetable_segmented_control, null);
            actionBar.setCustomView(actionBarCustomView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
            actionBar.setDisplayShowCustomEnabled(true);

            SegmentedGroup segmentedGroup = actionBarCustomView.findViewById(R.id.timetable_week_segment);
            // Emptied before one button is added per repeated week. Each button's tag holds its
            // one-based week number as a string. Zero width with a layout weight of 1 shares the
            // bar evenly between the buttons.
            segmentedGroup.removeAllViews();
            for (int i = 0; i < weekCount; i++) {
                RadioButton radioButton =
                                (RadioButton) activity.getLayoutInflater()
                                        .inflate(R.layout.radio_button_item, null);
                String radioButtonText = "W" + (i+1);
                radioButton.setLayoutParams(
                                new RadioGroup.LayoutParams(0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                radioButton.setText(radioButtonText);
                radioButton.setTag(String.valueOf(i+1));
                segmentedGroup.addView(radioButton);
                segmentedGroup.setTintColor(Color.WHITE);

                // Checked while the selector is being built, before setupView attaches its
                // listener. If weekIndex is outside 0..weekCount-1, no button is checked.
                if (i == weekIndex) {
                    radioButton.setChecked(true);
                }
            }

            // With one week or none there is nothing to choose, so the selector is hidden.
            if (weekCount <= 1) {
                segmentedGroup.setVisibility( View.GONE );
            }
        }
    }
}
