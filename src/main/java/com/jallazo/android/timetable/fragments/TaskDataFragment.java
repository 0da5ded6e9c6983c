/*
 * Shows the tasks of one subject as a colored RecyclerView list inside the pager built by
 * TasksFragment, or the tasks of every subject when it is given the internal all-category name.
 * onCreateView reads the subject and the subject-to-hex color map from the arguments. setupView
 * then loads rows through fetchTaskData and hands the taskInfo and colorArray lists to the
 * adapter. The adapter calls back for checkbox, edit and delete actions. Checkbox and delete
 * actions write to the database, reload the lists, animate the change and ask the parent
 * TasksFragment to rebuild its pages.
 */
package com.jallazo.android.timetable.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallazo.android.timetable.AddEditTaskActivity;
import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.ExternalDbOpenHelper;
import com.jallazo.android.timetable.R;
import com.jallazo.android.timetable.adapters.TaskCallbackInterface;
import com.jallazo.android.timetable.adapters.TaskDataRecyclerAdapter;
import com.jallazo.android.timetable.common.CommonLib;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskDataFragment extends Fragment implements TaskCallbackInterface {

    /**
     * One map per task row, keyed by DatabaseFields column names and kept in the query's
     * status-then-due-date order; the adapter is handed this same list object, so clearing and
     * refilling it changes what the adapter reads.
     */
    private ArrayList<HashMap<String, String>> taskInfo = new ArrayList<>();
    /**
     * One packed color per entry of taskInfo at the same index, rebuilt by createColorsArray after
     * every reload.
     */
    private ArrayList<Integer> colorArray = new ArrayList<>();
    private HashMap<String, String> subjectColorInfo;
    private String subjectName;
    private TaskDataRecyclerAdapter adapter;
    /**
     * ID of the task whose checkbox just changed, or "-1" when there is none; fetchTaskData uses
     * it to find where that task landed after re-sorting.
     */
    private String checkTaskIDForReorder = "-1";
    /**
     * Position the changed task had before the reload, used as the start point of the move
     * animation.
     */
    private int indexToReorder = 1;
    private String homeworkCategory = "";

    /**
     * The subject and color map go into the arguments Bundle so that onCreateView can read them
     * back; the map is stored as Serializable, which HashMap is.
     */
    public static TaskDataFragment newInstance(String categoryName, HashMap<String, String> colorInfo) {

        TaskDataFragment fragment = new TaskDataFragment();
        Bundle args = new Bundle();
        args.putString(DatabaseFields.TIMETABLE_SUBJECT_NAME, categoryName);
        args.putSerializable("colors", colorInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if(arguments != null) {
            subjectName = arguments.getString(DatabaseFields.TIMETABLE_SUBJECT_NAME);
            subjectColorInfo = (HashMap<String, String>)arguments.getSerializable("colors");
        }

        // Resolved here because createColorsArray uses this category's color for any subject
        // missing from the color map.
        homeworkCategory = getString(R.string.homework_category_name);

        View rootView = inflater.inflate(R.layout.fragment_taskdata, container, false);
        setupView(rootView);
        return rootView;
    }

    private void setupView(View rootView) {

        if (getActivity() == null) {
            return;
        }

        // Data is loaded before the adapter is set up; fetchTaskData only uses the adapter when a
        // checkbox change is pending.
        fetchTaskData();

        RecyclerView recyclerView = rootView.findViewById(R.id.task_data_recycler_view);
        // The adapter is created once and kept across view recreations; stable IDs let
        // RecyclerView match rows across the notify calls made after a change.
        if (adapter == null) {
            adapter = new TaskDataRecyclerAdapter(this, getActivity());
            adapter.setHasStableIds(true);
        }
        adapter.colorInfo = colorArray;
        adapter.taskInfo = taskInfo;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.notifyDataSetChanged();

        LinearLayout emptyTaskLayout = rootView.findViewById(R.id.empty_task_view);
        // The empty-state layout replaces the list when the query returned no rows.
        if (taskInfo.size() == 0) {
            emptyTaskLayout.setVisibility(View.VISIBLE);
        } else {
            emptyTaskLayout.setVisibility(View.GONE);
        }
    }

    private void fetchTaskData() {

        // Cleared in place rather than replaced, because the adapter holds a reference to this
        // list.
        taskInfo.clear();
        ExternalDbOpenHelper externalDbOpenHelper = ExternalDbOpenHelper.getInstance(getActivity(), Constants.DATABASE_NAME);

        Cursor cursor;
        // The all-category name lists every task, and any other name filters on the subject column
        // through a bound argument; both sort by status, then due date, so toggling a task's
        // status can move it within the list.
        if (subjectName.equals(Constants.ALL_CATEGORY_NAME_INTERNAL)) {
            String query = "SELECT * FROM " + DatabaseFields.TABLE_TASKS + " ORDER BY " + DatabaseFields.TASK_STATUS + " ASC, "
                    + DatabaseFields.TASK_DUE_DATE + " ASC";
            cursor = externalDbOpenHelper.database.rawQuery(query, new String[]{});
        } else {
            String query = "SELECT * FROM " + DatabaseFields.TABLE_TASKS + " WHERE " + DatabaseFields.TASK_SUBJECT_NAME + "=? ORDER BY "
                    + DatabaseFields.TASK_STATUS + " ASC, " + DatabaseFields.TASK_DUE_DATE + " ASC";
            cursor = externalDbOpenHelper.database.rawQuery(query, new String[]{subjectName});
        }

        // Counts rows as they are read, so it equals each row's position in taskInfo.
        int cursorValueIndex = 0;
        int indexToColorReorder = -1;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    HashMap<String, String> dataRow = new HashMap<>();
                    String categoryName = cursor.getString(cursor.getColumnIndex(DatabaseFields.TASK_SUBJECT_NAME));
                    String taskID = cursor.getString(cursor.getColumnIndex(DatabaseFields.TASK_ID));
                    dataRow.put(DatabaseFields.TASK_ID, taskID);
                    dataRow.put(DatabaseFields.TASK_TITLE, cursor.getString(cursor.getColumnIndex(DatabaseFields.TASK_TITLE)));
                    dataRow.put(DatabaseFields.TASK_DUE_DATE, cursor.getString(cursor.getColumnIndex(DatabaseFields.TASK_DUE_DATE)));
                    dataRow.put(DatabaseFields.TASK_SUBJECT_NAME, categoryName);
                    dataRow.put(DatabaseFields.TASK_STATUS, cursor.getString(cursor.getColumnIndex(DatabaseFields.TASK_STATUS)));
                    taskInfo.add(dataRow);
                    if (checkTaskIDForReorder.equals(taskID)) {
                        indexToColorReorder = cursorValueIndex;
                    }
                    cursorValueIndex += 1;
                }
            } finally {
                cursor.close();
            }
        }

        // With no pending checkbox change, or if the changed task is not among this page's rows,
        // colors are rebuilt at once. Otherwise the row is animated from its old position to its
        // new one, the marker is reset, and recoloring plus a full refresh wait 500 ms so the move
        // animation plays first. For example, checking the task at index 1 that now sorts to index
        // 4 gives notifyItemMoved(1, 4).
        if (indexToColorReorder == -1) {
            createColorsArray();
        } else {
            adapter.notifyItemMoved(indexToReorder, indexToColorReorder);
            checkTaskIDForReorder = "-1";
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createColorsArray();
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    /**
     * Gives each run of consecutive same-subject rows a shade: the run's first row gets the
     * subject's color, and each later row mixes white into the previous row's color with weight
     * 0.07 via CommonLib.mixTwoColors. Once duplicateCount reaches 10 (the eleventh row of a run),
     * the last color is repeated, so the shading stops there. Three Math rows give counts 0, 1 and
     * 2: the base color, then two successive mixes.
     */
    private void createColorsArray() {

        colorArray.clear();
        int index = 0;
        String categoryName;
        String categoryNameOld = "";
        String categoryHexColor;
        int duplicateCount = 0;
        int finalColorSaved;
        while (index < taskInfo.size()) {
            categoryName = taskInfo.get(index).get(DatabaseFields.TASK_SUBJECT_NAME);
            if (categoryName.equals(categoryNameOld)) {
                duplicateCount += 1;
            } else {
                // A subject with no color of its own that follows at least one earlier row does
                // not start a new run. It keeps lightening the previous row's color; only as the
                // very first row does such a subject get the plain fallback color.
                if (subjectColorInfo.get(categoryName) == null && categoryNameOld.length() > 0) {
                    duplicateCount += 1;
                } else {
                    duplicateCount = 0;
                }
            }

            // Subjects missing from the map use the homework category's hex value.
            categoryHexColor = subjectColorInfo.get(categoryName);
            if (categoryHexColor == null) {
                categoryHexColor = subjectColorInfo.get(homeworkCategory);
            }

            if (duplicateCount == 0) {
                // The stored hex values have no leading '#', so it is added here for
                // Color.parseColor.
                colorArray.add(Color.parseColor("#".concat(categoryHexColor)));
            } else {
                if (duplicateCount >= 10) {
                    finalColorSaved = colorArray.get(colorArray.size() - 1);
                    colorArray.add(finalColorSaved);
                } else {
                    finalColorSaved = CommonLib.mixTwoColors(Color.WHITE, colorArray.get(colorArray.size() - 1), 0.07f);
                    colorArray.add(finalColorSaved);
                }
            }
            categoryNameOld = categoryName;
            index += 1;
        }
    }

    @Override
    public void taskCheckboxValueChanged(boolean isChecked, String taskID, int indexTask) {

        // Remembered so that the following fetchTaskData can find the task's new position and
        // animate the move from indexTask.
        checkTaskIDForReorder = taskID;
        indexToReorder = indexTask;
        int value = isChecked ? Constants.TASK_STATUS_COMPLETE : Constants.TASK_STATUS_PENDING;

        ExternalDbOpenHelper externalDbOpenHelper = ExternalDbOpenHelper.getInstance(getActivity(), Constants.DATABASE_NAME);
        String updateQuery = "UPDATE " + DatabaseFields.TABLE_TASKS + " SET " + DatabaseFields.TASK_STATUS + "=? WHERE "
                + DatabaseFields.TASK_ID + "=?";
        externalDbOpenHelper.database.execSQL(updateQuery, new String[]{String.valueOf(value), taskID});

        // The reload re-sorts by status, so the toggled task usually changes position and the move
        // animation runs from here.
        fetchTaskData();
        adapter.colorInfo = colorArray;
        adapter.taskInfo = taskInfo;

        // The parent rebuilds its tabs and pages from the database, so the subject list and the
        // other pages reflect the change.
        TasksFragment tasksFragment = (TasksFragment) getParentFragment();
        if (tasksFragment != null) {
            tasksFragment.setupView();
        }
    }

    @Override
    public void taskEditButtonClicked(String taskID, int indexTask) {

        // Only the task ID goes into the extras; the add-task path in TasksFragment sends an empty
        // bundle instead.
        Intent intent = new Intent(getActivity(), AddEditTaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(DatabaseFields.TASK_ID, taskID);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void taskDeleteButtonClicked(final String taskID, final int indexClicked) {

        // Deletion happens only after confirmation; the negative button has no listener, so it
        // just closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle("Are you sure?")
                .setMessage(null).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        ExternalDbOpenHelper externalDbOpenHelper =
                                ExternalDbOpenHelper.getInstance(getActivity(), Constants.DATABASE_NAME);
                        String deleteQuery = "DELETE FROM " + DatabaseFields.TABLE_TASKS + " WHERE "
                                + DatabaseFields.TASK_ID + "=?";
                        externalDbOpenHelper.database.execSQL(deleteQuery, new String[]{taskID});

                        // Reset so that fetchTaskData takes the immediate-recolor branch rather
                        // than animating a move.
                        checkTaskIDForReorder = "-1";
                        fetchTaskData();
                        adapter.colorInfo = colorArray;
                        adapter.taskInfo = taskInfo;
                        adapter.clearExpandedViewSelection();

                        // The removal is animated at the clicked position first. The parent
                        // refresh, the recoloring and the full redraw wait 500 ms so the animation
                        // is not cut short.
                        adapter.notifyItemRemoved(indexClicked);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TasksFragment tasksFragment = (TasksFragment) getParentFragment();
                                if (tasksFragment != null) {
                                    tasksFragment.setupView();
                                }
                                createColorsArray();
                                adapter.notifyDataSetChanged();
                            }
                        }, 500);
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }
}
