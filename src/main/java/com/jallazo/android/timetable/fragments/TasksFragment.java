/*
 * Hosts the tasks screen: a ViewPager with one TaskDataFragment page per task subject, headed by
 * an all-tasks page and linked to a TabLayout in the activity. Each onResume calls setupView,
 * which reloads the subject list from the tasks table and the subject colors from the timetable,
 * then rebuilds the pager adapter and restores the selected page. Child pages call setupView again
 * after they change tasks. onPause records the current page, and the resume and pause handlers
 * switch the add-task menu item on and off.
 */
package com.jallazo.android.timetable.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jallazo.android.timetable.AddEditTaskActivity;
import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.ExternalDbOpenHelper;
import com.jallazo.android.timetable.R;
import com.jallazo.android.timetable.adapters.ViewPagerAdapter;
import com.jallazo.android.timetable.common.CircularViewPagerHandler;
import com.jallazo.android.timetable.common.SharedInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class TasksFragment extends Fragment {

    /**
     * Page order: the internal all-category name first, then each task subject as the query
     * returns it.
     */
    private ArrayList<String> categoryArray = new ArrayList<>();
    /**
     * Subject name mapped to a hex color string without a leading '#', handed to every page.
     */
    private HashMap<String, String> subjectColorInfo = new HashMap<>();
    /**
     * Page to reopen on the next rebuild; -1 means none, and any value at or beyond the new page
     * count is ignored.
     */
    public int selectedViewPagerIndex = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tasks, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
        if (getActivity() != null) {

            setupView();
        }
        // The add item appears only between onResume and onPause, where onPause turns it off
        // again.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {

        super.onPause();
        setHasOptionsMenu(false);
        ViewPager pager = getView().findViewById(R.id.task_view_pager);
        // Kept across the pause so that the next setupView can reopen the same tab.
        selectedViewPagerIndex = pager.getCurrentItem();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.add_new_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.add_new_item) {

            // Launched with empty extras, so no task ID is passed, unlike the edit path in
            // TaskDataFragment.
            Intent takeTaskDataIntent = new Intent(getActivity(), AddEditTaskActivity.class);
            Bundle bundle = new Bundle();
            takeTaskDataIntent.putExtras(bundle);
            startActivity(takeTaskDataIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupView() {

        Activity rootActivity = getActivity();
        if (rootActivity == null) {
            return;
        }

        // Both must be filled before pages are created, since each page receives its subject name
        // and the color map when it is built.
        fetchAllTasksCategory();
        fetchAllColorsForTaskSubjects();

        final ViewPager mViewPager = getView().findViewById(R.id.task_view_pager);
        // Cleared first, as this runs on every refresh; setupWithViewPager below adds the tabs'
        // own listener back.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new CircularViewPagerHandler(mViewPager));

        // Looked up in the activity's views rather than in this fragment's view.
        TabLayout tabLayout = rootActivity.findViewById(R.id.task_tab_layout);
        if (mViewPager.getAdapter() != null) {
            // The page currently shown is taken so that replacing the adapter keeps the same tab
            // selected. A new pager has no page yet, so the one saved in onPause stays.
            selectedViewPagerIndex = mViewPager.getCurrentItem();
        }
        tabLayout.setupWithViewPager(mViewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Each page gets the internal name, which TaskDataFragment compares against to skip
        // filtering; only the tab title swaps the internal all-category name for the display name.
        for (int i = 0; i < categoryArray.size(); i++) {

            String categoryNameInternal = categoryArray.get(i);
            String categoryName = categoryArray.get(i);
            if (categoryNameInternal.equals(Constants.ALL_CATEGORY_NAME_INTERNAL)) {
                categoryName = Constants.ALL_CATEGORY_NAME;
            }
            adapter.addFrag(TaskDataFragment.newInstance(categoryArray.get(i), subjectColorInfo), categoryName);
        }

        mViewPager.setAdapter(adapter);
        // Checked against the new page count because subjects may have disappeared since the index
        // was saved; for example, a saved index 3 with only 3 pages is skipped.
        if (selectedViewPagerIndex >= 0 && selectedViewPagerIndex < adapter.getCount()) {
            mViewPager.setCurrentItem(selectedViewPagerIndex);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchAllTasksCategory() {

        // Rebuilt from scratch on every refresh, with the all-category entry always first.
        categoryArray.clear();
        categoryArray.add(Constants.ALL_CATEGORY_NAME_INTERNAL);

        ExternalDbOpenHelper externalDbOpenHelper = ExternalDbOpenHelper.getInstance(getActivity(), Constants.DATABASE_NAME);
        // GROUP BY gives one row per distinct subject name, and the pages follow the descending
        // task ID order of these rows.
        String query = "SELECT " + DatabaseFields.TASK_SUBJECT_NAME + " FROM " + DatabaseFields.TABLE_TASKS + " GROUP BY " +
                DatabaseFields.TASK_SUBJECT_NAME + " ORDER BY " + DatabaseFields.TASK_ID + " DESC";
        Cursor cursor = externalDbOpenHelper.database.rawQuery(query, new String[]{});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String categoryName = cursor.getString(cursor.getColumnIndex(DatabaseFields.TASK_SUBJECT_NAME));
                    categoryArray.add(categoryName);
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void fetchAllColorsForTaskSubjects() {

        // Homework and assignment defaults go in first, so a timetable subject of the same name
        // overwrites them. The homework entry is the fallback color TaskDataFragment uses for
        // subjects not in this map.
        subjectColorInfo.clear();
        subjectColorInfo.put(getString(R.string.homework_category_name), Constants.COLOR_TASK_HOMEWORK);
        subjectColorInfo.put(getString(R.string.assignment_category_name), Constants.COLOR_TASK_ASSIGNMENT);

        HashMap<String, HashMap<String, String>> allColorInfo = SharedInfo.getInstance().allColorsInfo;

        ExternalDbOpenHelper externalDbOpenHelper = ExternalDbOpenHelper.getInstance(getActivity(),
                Constants.DATABASE_NAME);
        String categoryName;
        String hexValue;
        String query = "SELECT " + DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID + "," + DatabaseFields.TIMETABLE_SUBJECT_NAME +
                " FROM " + DatabaseFields.TABLE_TIMETABLE_DETAILS +
                " GROUP BY (" + DatabaseFields.TIMETABLE_SUBJECT_NAME + ") ORDER BY " + DatabaseFields.TIMETABLE_DETAIL_ID + " ASC";
        Cursor cursor = externalDbOpenHelper.database.rawQuery(query,new String[]{});
        if (cursor!= null) {
            try {
                while (cursor.moveToNext()) {
                    categoryName = cursor.getString(cursor.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_NAME));
                    String colorId = cursor.getString(cursor.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID));
                    // Each timetable subject's color ID is looked up in the shared color table
                    // from SharedInfo, and its light variant is the one stored.
                    hexValue = allColorInfo.get(colorId).get(DatabaseFields.COLOR_LIGHT);
                    subjectColorInfo.put(categoryName, hexValue);
                }
            } finally {
                cursor.close();
            }
        }
    }
}
