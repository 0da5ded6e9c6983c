/*
 * Drives the add and edit screens as a user would. The dashboard's add menu, or a tap on a listed
 * class, opens AddEditDayEntryActivity through next. The test fills fields and time pickers, and
 * the save or delete action writes the database. The dashboard is then paused and resumed, and
 * both the stored row and the list on today's page are checked. Weekends are switched on first so
 * today always has a page.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jallazo.android.timetable.common.DateLib;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Date;

/** Jobs 2 and 3: adding, editing and deleting a class. */
public class ClassEntryTest extends AppTestBase {

    /**
     * Monday is 1 and Sunday 7, matching the day_number stored for classes.
     */
    private final int today = DateLib.fetchWeekDayIndexConsideringMonday(new Date()) + 1;

    private ActivityController<DashboardActivity> launchWithAllDays() {
        // With weekends hidden, a Saturday or Sunday run would have no page for today.
        db.execSQL("UPDATE settings SET show_weekends=1");
        return launch();
    }

    private static void pickTime(AddEditDayEntryActivity entry, int labelId, int hour, int minute) {
        // Tapping the time label opens a TimePickerDialog. The latest dialog is taken to be that
        // picker, so no other dialog may open in between.
        entry.findViewById(labelId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button hands the updated time to the screen.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addMenuSavesAClassThatShowsOnTheShownDay() {
        ActivityController<DashboardActivity> dashboard = launchWithAllDays();
        shadowOf(dashboard.get()).clickMenuItem(R.id.add_new_item);
        AddEditDayEntryActivity entry = next(dashboard.get(), AddEditDayEntryActivity.class).get();

        // A blank subject is refused.
        shadowOf(entry).clickMenuItem(R.id.save_item);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(entry.isFinishing());
        assertEquals(Collections.emptyList(), query("SELECT * FROM timetable_details"));

        ((EditText) entry.findViewById(R.id.field_subject_name)).setText("Chemistry");
        ((EditText) entry.findViewById(R.id.field_teacher_name)).setText("Ms Lee");
        pickTime(entry, R.id.start_time_value, 8, 15);
        pickTime(entry, R.id.end_time_value, 9, 0);
        GridView colors = entry.findViewById(R.id.color_grid);
        // Position 2 is the third colour, stored as color_id 3 in the row checked below.
        colors.performItemClick(null, 2, 0);
        shadowOf(entry).clickMenuItem(R.id.save_item);
        assertTrue(entry.isFinishing());

        // Week and status come out as 1, and day_number is today's, since the entry was opened
        // while today's page was shown.
        assertEquals(Collections.singletonList("Chemistry|Ms Lee|08:15|09:00|3|" + today + "|1|1"),
                query("SELECT subject_name||'|'||teacher_name||'|'||start_time||'|'||end_time||'|'||color_id||'|'||day_number||'|'||week_number||'|'||status FROM timetable_details"));
        // Pause and resume make the dashboard show the saved class; idle lets the posted work
        // finish.
        dashboard.pause().resume();
        idle();
        // The start time is shown in 12-hour form: 08:15 becomes "08:15 AM".
        assertEquals(Collections.singletonList("08:15 AM Chemistry"), shownClasses(dashboard.get()));
    }

    @Test
    public void tappingAClassOpensItToEditOrDelete() {
        addClass(1, today, "Biology", "10:00", 1);
        ActivityController<DashboardActivity> dashboard = launchWithAllDays();
        ListView list = currentPage(pager(dashboard.get(), R.id.timetable_view_pager)).getView().findViewById(R.id.day_data_list);
        // The click is given a row view built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AddEditDayEntryActivity entry = next(dashboard.get(), AddEditDayEntryActivity.class).get();
        EditText subject = entry.findViewById(R.id.field_subject_name);
        assertEquals("Biology", subject.getText().toString());

        subject.setText("Marine Biology");
        shadowOf(entry).clickMenuItem(R.id.save_item);
        dashboard.pause().resume();
        idle();
        assertEquals(Collections.singletonList("10:00 AM Marine Biology"), shownClasses(dashboard.get()));

        // Looked up again after the resume rather than reusing the earlier list.
        list = currentPage(pager(dashboard.get(), R.id.timetable_view_pager)).getView().findViewById(R.id.day_data_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        entry = next(dashboard.get(), AddEditDayEntryActivity.class).get();
        entry.findViewById(R.id.delete_entry_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(entry.isFinishing());
        dashboard.pause().resume();
        idle();
        assertEquals(Collections.emptyList(), shownClasses(dashboard.get()));
    }
}
