/*
 * Covers the timetable list reached from the dashboard's settings tab, the add and edit screens
 * behind it, and how saving shows up in timetable_master and on the timetable tab. The @Before
 * method seeds an inactive timetable named Spring next to the active My Timetable, launches the
 * dashboard and clicks through to the list. Each test then begins by taking the
 * TimetableListActivity that click started. The weekly-repeat spinner maps position p to p+1
 * weeks: position 1 for Spring's 2, position 2 saved as 3, and position 3 giving 4 week segments.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Jobs 6, 7 and 8: the timetables list, adding a timetable, and editing or activating one. */
public class TimetablesTest extends AppTestBase {

    /**
     * Kept in a field because the edit test returns to this dashboard after the edit screen
     * finishes.
     */
    private DashboardActivity dashboard;

    @Before
    public void openTimetablesFromSettings() {
        // Status 0 leaves Spring inactive, which is why its list row has an empty status.
        db.execSQL("INSERT INTO timetable_master (name, week_repeats, date_for_week, status) VALUES ('Spring', 2, '2026-01-05', 0)");
        dashboard = launch().get();
        dashboard.findViewById(R.id.tab_settings).performClick();
        idle();
        dashboard.findViewById(R.id.timetables_layout).performClick();
    }

    @Test
    public void listShowsEveryTimetableWithTheActiveOneMarked() {
        TimetableListActivity list = next(dashboard, TimetableListActivity.class).get();
        // Each entry joins a row's title and status text with "|".
        assertEquals(Arrays.asList("My Timetable|Active", "Spring|"),
                rows(list.findViewById(R.id.tt_list), R.id.timetable_ll_title, "|", R.id.timetable_ll_status));
    }

    @Test
    public void addButtonSavesANewTimetableAndABlankNameIsRefused() {
        TimetableListActivity list = next(dashboard, TimetableListActivity.class).get();
        list.findViewById(R.id.fab_master_tt).performClick();
        AddEditMasterTimetableActivity add = next(list, AddEditMasterTimetableActivity.class).get();
        // The set-active switch is hidden when adding, so a new timetable is saved with status 0,
        // as checked below.
        assertEquals(View.GONE, add.findViewById(R.id.set_active_layout).getVisibility());

        ((EditText) add.findViewById(R.id.field_timetable_name)).setText("   ");
        shadowOf(add).clickMenuItem(R.id.save_item);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.field_timetable_name)).setText("Autumn");
        ((Spinner) add.findViewById(R.id.weekly_repeat_spinner)).setSelection(2);
        shadowOf(add).clickMenuItem(R.id.save_item);
        assertTrue(add.isFinishing());
        // The expected date_for_week comes from DateLib.previousDate(new Date(), 1, true) in the
        // database date format, so the check holds on whatever day the test runs.
        String monday = SharedInfo.getInstance().databaseDateFormatter.format(DateLib.previousDate(new Date(), 1, true));
        assertEquals(Collections.singletonList("3|" + monday + "|0"),
                query("SELECT week_repeats||'|'||date_for_week||'|'||status FROM timetable_master WHERE name='Autumn'"));
    }

    @Test
    public void editingATimetableRenamesItAndActivatingItShowsItOnTheTimetableTab() {
        TimetableListActivity list = next(dashboard, TimetableListActivity.class).get();
        ListView listView = list.findViewById(R.id.tt_list);
        // performItemClick needs a row view, so one is built from the adapter for position 1
        // (Spring) and passed with position 1.
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
        AddEditMasterTimetableActivity edit = next(list, AddEditMasterTimetableActivity.class).get();
        EditText name = edit.findViewById(R.id.field_timetable_name);
        assertEquals("Spring", name.getText().toString());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.weekly_repeat_spinner)).getSelectedItemPosition());

        name.setText("Spring term");
        ((Spinner) edit.findViewById(R.id.weekly_repeat_spinner)).setSelection(3);
        ((SwitchCompat) edit.findViewById(R.id.set_active_switch)).setChecked(true);
        shadowOf(edit).clickMenuItem(R.id.save_item);
        assertTrue(edit.isFinishing());
        // Turning Spring term active sets My Timetable's status to 0, so only one row has status 1
        // afterwards.
        assertEquals(Arrays.asList("My Timetable|0", "Spring term|1"), query("SELECT name||'|'||status FROM timetable_master ORDER BY master_id"));

        dashboard.findViewById(R.id.tab_timetable).performClick();
        idle();
        // The week selector sits in the action bar's custom view; its 4 segments match the 4
        // weekly repeats just saved.
        SegmentedGroup weeks = dashboard.getSupportActionBar().getCustomView().findViewById(R.id.timetable_week_segment);
        assertEquals(4, weeks.getChildCount());
        // The active master id cached in SharedInfo must also point to the newly activated
        // timetable, not only the database.
        assertEquals(String.valueOf(activeTimetableId()), SharedInfo.getInstance().activeTimeTableDictionary.get(DatabaseFields.TIMETABLE_MASTER_ID));
    }
}
