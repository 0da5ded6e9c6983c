/*
 * Checks the Tasks tab of DashboardActivity and AddEditTaskActivity against both the screen and
 * the tasks table. Tests seed rows directly with addTask, open the tab with openTasksTab and read
 * rows through shownTasks and row, which look only in the RecyclerView of the pager's current
 * page. Each click or edit is followed by idle or a timed looper advance before anything is read,
 * and a row's holder is fetched again after each change instead of being kept.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jallazo.android.timetable.adapters.TaskDataRecyclerAdapter;
import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Jobs 9, 10 and 11: the Tasks tab, adding a task, and completing, editing and deleting one. */
@Config(qualifiers = "h1000dp")
public class TasksTest extends AppTestBase {

    /**
     * Only the title, subject, due date and status vary: the description is empty and remind_type
     * is 0. The due date is now plus dueInDays, so -1 gives a date in the past. master_id ties the
     * task to the active timetable.
     */
    private void addTask(String title, String subject, int dueInDays, int status) {
        db.execSQL("INSERT INTO tasks (master_id, title, description, subject_name, due_date, remind_type, status) VALUES (?,?,'',?,?,0,?)",
                new Object[]{activeTimetableId(), title, subject,
                        SharedInfo.getInstance().databaseDateAndTimeFormatter.format(DateLib.addDaysToDate(new Date(), dueInDays)), status});
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the
     * dashboard. idle() runs the work queued by the tab click before any view is read.
     */
    private ActivityController<DashboardActivity> openTasksTab() {
        ActivityController<DashboardActivity> dashboard = launch();
        dashboard.get().findViewById(R.id.tab_tasks).performClick();
        idle();
        return dashboard;
    }

    private static RecyclerView shownTasks(DashboardActivity dashboard) {
        return currentPage(pager(dashboard, R.id.task_view_pager)).getView().findViewById(R.id.task_data_recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so these
     * tests rely on every seeded row fitting on the 1000dp-tall screen set on the class.
     */
    private static TaskDataRecyclerAdapter.ViewHolder row(DashboardActivity dashboard, int position) {
        return (TaskDataRecyclerAdapter.ViewHolder) shownTasks(dashboard).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void tasksTabListsPendingByDueDateThenCompletedInSubjectColours() {
        // Tasks are inserted out of order (completed first, overdue last), so the expected order
        // can only come from status and due date, not from insertion.
        addTask("Done", "Homework", 3, Constants.TASK_STATUS_COMPLETE);
        addTask("Worksheet", "Homework", 2, Constants.TASK_STATUS_PENDING);
        addTask("Essay", "Assignment", 1, Constants.TASK_STATUS_PENDING);
        addTask("Old", "Homework", -1, Constants.TASK_STATUS_PENDING);
        DashboardActivity dashboard = openTasksTab().get();

        ViewPager pages = pager(dashboard, R.id.task_view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(Constants.ALL_CATEGORY_NAME, pages.getAdapter().getPageTitle(0));
        List<String> rows = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < shownTasks(dashboard).getAdapter().getItemCount(); i++) {
            TaskDataRecyclerAdapter.ViewHolder row = row(dashboard, i);
            rows.add(row.taskTitleLabel.getText() + "|" + row.subjectLabel.getText());
            colours.add(((ColorDrawable) row.itemView.getBackground()).getColor());
        }
        // The label is "<due state> - <subject>". A due date of -1 day gives Overdue, 1 gives the
        // singular "1 day", and 2 gives "2 days". The completed task shows Completed even though
        // it is due in 3 days.
        assertEquals(Arrays.asList("Old|Overdue - Homework", "Essay|Due in 1 day - Assignment",
                "Worksheet|Due in 2 days - Homework", "Done|Completed - Homework"), rows);
        // The colour constants are hex without '#'. Pending rows expect the plain subject colour,
        // while the completed row expects CommonLib.mixTwoColors of opaque white and the homework
        // colour at 0.07.
        int homework = Color.parseColor("#" + Constants.COLOR_TASK_HOMEWORK);
        assertEquals(Arrays.asList(homework, Color.parseColor("#" + Constants.COLOR_TASK_ASSIGNMENT), homework,
                CommonLib.mixTwoColors(0xFFFFFFFF, homework, 0.07f)), colours);

        // Row 1 (Essay) keeps its details hidden until the row is clicked; idle lets the change
        // apply before visibility is read again.
        assertEquals(View.GONE, row(dashboard, 1).detailsView.getVisibility());
        row(dashboard, 1).itemView.performClick();
        idle();
        assertEquals(View.VISIBLE, row(dashboard, 1).detailsView.getVisibility());
    }

    @Test
    public void addMenuSavesATaskAndABlankTitleIsRefused() {
        // Seeding a Maths class gives the form a subject, and Maths is what ends up in
        // subject_name.
        addClass(1, 1, "Maths", "09:00", 1);
        DashboardActivity dashboard = openTasksTab().get();
        shadowOf(dashboard).clickMenuItem(R.id.add_new_item);
        AddEditTaskActivity add = next(dashboard, AddEditTaskActivity.class).get();

        // Saving with no title shows an alert and keeps the screen open, so nothing is written
        // yet.
        shadowOf(add).clickMenuItem(R.id.save_item);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.task_title_input)).setText("Algebra sheet");
        Spinner category = add.findViewById(R.id.category_pick_spinner);
        assertEquals(3, category.getAdapter().getCount());
        category.setSelection(2);
        add.findViewById(R.id.due_date_picker_layout).performClick();
        // The due-date field opens a dialog holding both a DatePicker and a TimePicker.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2030, 0, 15);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(14);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(5);
        picker.findViewById(R.id.dialogButtonOK).performClick();
        idle();
        // DatePicker months count from 0, so (2030, 0, 15) is 15 January. Hour 14 and minute 5
        // show as 02:05 PM here and are stored as 14:05 in the check below.
        assertEquals("Tue, 15 Jan 2030 02:05 PM", ((TextView) add.findViewById(R.id.due_date_value_label)).getText().toString());
        ((Spinner) add.findViewById(R.id.reminder_pick_spinner)).setSelection(2);
        ((EditText) add.findViewById(R.id.task_notes_field)).setText("Exercises 1-10");
        shadowOf(add).clickMenuItem(R.id.save_item);

        assertTrue(add.isFinishing());
        // remind_type 2 is the reminder spinner position chosen above. Status is 0 for a new task,
        // and master_id is the active timetable's id.
        assertEquals(Collections.singletonList("Algebra sheet|Exercises 1-10|Maths|2030-01-15 14:05|2|0|" + activeTimetableId()),
                query("SELECT title||'|'||description||'|'||subject_name||'|'||due_date||'|'||remind_type||'|'||status||'|'||master_id FROM tasks"));
    }

    @Test
    public void taskScreenMarksATaskCompletedAndDeletesIt() {
        addTask("Lab report", "Assignment", 2, Constants.TASK_STATUS_PENDING);
        ActivityController<DashboardActivity> dashboard = openTasksTab();
        // The row is clicked open first, then its edit button is pressed; the same order is used
        // again before deleting.
        row(dashboard.get(), 0).itemView.performClick();
        idle();
        row(dashboard.get(), 0).taskEditButton.performClick();
        AddEditTaskActivity edit = next(dashboard.get(), AddEditTaskActivity.class).get();
        assertEquals("Lab report", ((EditText) edit.findViewById(R.id.task_title_input)).getText().toString());
        edit.findViewById(R.id.mark_completed_button).performClick();
        shadowOf(edit).clickMenuItem(R.id.save_item);
        // After Mark completed and save, the stored status is 1, the same value the checkbox test
        // expects.
        assertEquals(Collections.singletonList("1"), query("SELECT status FROM tasks"));
        // The dashboard goes through pause and resume, as it does when the edit screen closes;
        // only then is the row expected to show Completed.
        dashboard.pause().resume();
        idle();
        assertEquals("Completed - Assignment", row(dashboard.get(), 0).subjectLabel.getText().toString());

        row(dashboard.get(), 0).itemView.performClick();
        idle();
        row(dashboard.get(), 0).taskEditButton.performClick();
        edit = next(dashboard.get(), AddEditTaskActivity.class).get();
        edit.findViewById(R.id.activity_task_delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(Collections.emptyList(), query("SELECT * FROM tasks"));
    }

    @Test
    public void rowCheckboxCompletesATaskAndRowDeleteRemovesIt() {
        addTask("Poem", "Homework", 2, Constants.TASK_STATUS_PENDING);
        DashboardActivity dashboard = openTasksTab().get();
        row(dashboard, 0).statusCheckBox.performClick();
        // Advancing the main looper 600 ms of clock time runs tasks posted with delays up to then,
        // not just those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Collections.singletonList("1"), query("SELECT status FROM tasks"));
        assertTrue(row(dashboard, 0).statusCheckBox.isChecked());

        row(dashboard, 0).itemView.performClick();
        idle();
        row(dashboard, 0).taskDeleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Collections.emptyList(), query("SELECT * FROM tasks"));
        // The adapter count must also drop to 0, so the row goes from the list as well as from the
        // table.
        assertEquals(0, shownTasks(dashboard).getAdapter().getItemCount());
    }
}
