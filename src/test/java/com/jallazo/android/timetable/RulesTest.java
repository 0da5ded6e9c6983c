/*
 * Tests the helpers beneath the screens. It turns a stored week-start date into the current week
 * index and checks the day clamp when a date is saved into the next month. It also checks the
 * shading the task list gives repeated rows of one subject. The first test uses SharedInfo after
 * loading settings and the active timetable. The last launches the dashboard and reads colorInfo
 * from the task list's adapter.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.jallazo.android.timetable.adapters.TaskDataRecyclerAdapter;
import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The week arithmetic and the task colour shading that the jobs rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void storedWeekBecomesTheCurrentWeekIndexForEveryWeekAndStartDay() throws Exception {
        db.execSQL("UPDATE timetable_master SET week_repeats=3");
        SharedInfo info = SharedInfo.getInstance();
        info.fetchSettingsOnLoad(context);
        info.updateActiveTimeTable(context);
        // Repeated for two week-start days, so the stored date must work whichever day begins the
        // week.
        for (int startDay : new int[]{Constants.WEEK_START_DAY_MONDAY, Constants.WEEK_START_DAY_SATURDAY}) {
            info.weekStartDay = startDay;
            for (int week = 1; week <= 3; week++) {
                // Storing week N as current must read back as index N - 1.
                CommonLib.updateWeekStartDateForTimeTable(context, week);
                Date stored = info.databaseDateFormatter.parse(query("SELECT date_for_week FROM timetable_master").get(0));
                assertEquals(week - 1, CommonLib.fetchCurrentWeekIndex(stored, 3));
            }
        }
        // Whole cycles wrap: 17 days into a two-week rotation is week one again.
        assertEquals(0, CommonLib.fetchCurrentWeekIndex(DateLib.addDaysToDate(new Date(), -17), 2));
    }

    @Test
    public void dayToSaveStaysInFebruaryAtItsLastDayAtMost() {
        Calendar saved = Calendar.getInstance();
        // Day 30 asked for from January 10 lands in February, cut to its last day, the 28th, in
        // 2025.
        saved.setTime(DateLib.fetchDateFromDayToSave(30, new GregorianCalendar(2025, Calendar.JANUARY, 10).getTime()));
        assertEquals(Calendar.FEBRUARY, saved.get(Calendar.MONTH));
        assertEquals(28, saved.get(Calendar.DAY_OF_MONTH));
        // From January 31, day 15 still goes to February, so the month moves on by one whatever
        // the start day.
        saved.setTime(DateLib.fetchDateFromDayToSave(15, new GregorianCalendar(2025, Calendar.JANUARY, 31).getTime()));
        assertEquals(Calendar.FEBRUARY, saved.get(Calendar.MONTH));
        assertEquals(15, saved.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void repeatedSubjectRowsLightenUpToTenRowsThenKeepTheirShade() {
        for (int i = 0; i < 12; i++) {
            // Twelve Homework tasks on consecutive days; status and remind_type are left to their
            // column defaults.
            db.execSQL("INSERT INTO tasks (master_id, title, subject_name, due_date) VALUES (1, ?, 'Homework', ?)",
                    new Object[]{"Task " + i, "2030-01-" + (10 + i) + " 09:00"});
        }
        DashboardActivity dashboard = launch().get();
        dashboard.findViewById(R.id.tab_tasks).performClick();
        idle();
        RecyclerView rows = currentPage(pager(dashboard, R.id.task_view_pager)).getView().findViewById(R.id.task_data_recycler_view);
        List<Integer> colours = ((TaskDataRecyclerAdapter) rows.getAdapter()).colorInfo;
        // Row 1's colour equals mixTwoColors of white and row 0's colour at 0.07.
        assertEquals(CommonLib.mixTwoColors(0xFFFFFFFF, colours.get(0), 0.07f), (int) colours.get(1));
        // Shading still changes between rows 8 and 9 but stops there: rows 10 and 11 match row 9.
        assertNotEquals(colours.get(8), colours.get(9));
        assertEquals(colours.get(9), colours.get(10));
        assertEquals(colours.get(9), colours.get(11));
    }
}
