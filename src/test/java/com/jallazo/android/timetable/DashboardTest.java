/*
 * Checks what the dashboard shows on launch. Each day gets a page, titled from the chosen week
 * start, and today's page is selected. That page lists its classes by start time with their
 * colour. The test also covers the week switcher in the action bar and the week-by-day grid in
 * landscape. Classes go straight into the database before launch, and pages are read back through
 * AppTestBase's pager helpers.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jallazo.android.timetable.common.DateLib;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Jobs 1, 4 and 5: the start screen, the weeks and the landscape grid. */
public class DashboardTest extends AppTestBase {

    private final int today = DateLib.fetchWeekDayIndexConsideringMonday(new Date()) + 1;

    @Test
    public void startOpensTodaysPageListingItsClassesByStartTime() {
        // A Sunday start with weekends shown gives seven pages beginning at "Sun".
        db.execSQL("UPDATE settings SET show_weekends=1, week_start_day=?", new Object[]{Constants.WEEK_START_DAY_SUNDAY});
        // Inserted out of time order, so the list must sort them.
        addClass(1, today, "Physics", "13:00", 2);
        addClass(1, today, "Maths", "09:00", 1);

        DashboardActivity dashboard = launch().get();
        ViewPager days = pager(dashboard, R.id.timetable_view_pager);
        assertEquals(7, days.getAdapter().getCount());
        assertEquals("Sun", days.getAdapter().getPageTitle(0));
        // With Sunday first, Monday (1) is page 1 and Sunday (7) is page 0, hence today % 7.
        assertEquals(today % 7, days.getCurrentItem());
        assertEquals(Arrays.asList("09:00 AM Maths", "01:00 PM Physics"), shownClasses(dashboard));
        ListView list = currentPage(days).getView().findViewById(R.id.day_data_list);
        ColorDrawable background = (ColorDrawable) list.getAdapter().getView(0, null, list).getBackground();
        // Colour id 1 is drawn with this background.
        assertEquals(Color.parseColor("#4fc3f7"), background.getColor());

        // A swipe on past the last day shows the first, and the day without classes shows the empty view.
        days.setCurrentItem(6, false);
        days.beginFakeDrag();
        // A negative drag pulls the content left, asking for the page after the last one.
        days.fakeDragBy(-200);
        days.endFakeDrag();
        idle();
        assertEquals(0, days.getCurrentItem());
        // When today is Sunday, page 0 is today's page and holds both classes, so the empty check
        // is skipped.
        if (today != 7) {
            assertEquals(Collections.emptyList(), shownClasses(dashboard));
            assertEquals(View.VISIBLE, currentPage(days).getView().findViewById(R.id.empty_timetable_view).getVisibility());
        }
    }

    @Test
    public void chosenWeekIsShownAndBecomesTheCurrentWeekAfterBackground() {
        db.execSQL("UPDATE settings SET show_weekends=1");
        // Two weeks of rotation gives two week buttons, the second labelled "W2".
        db.execSQL("UPDATE timetable_master SET week_repeats=2");
        addClass(1, today, "Week one class", "09:00", 1);
        addClass(2, today, "Week two class", "09:00", 1);

        ActivityController<DashboardActivity> controller = launch();
        SegmentedGroup weeks = controller.get().getSupportActionBar().getCustomView().findViewById(R.id.timetable_week_segment);
        assertEquals(2, weeks.getChildCount());
        assertEquals("W2", ((RadioButton) weeks.getChildAt(1)).getText().toString());
        // Launch opens on week one, since the base class resets the remembered week to 1.
        assertEquals(Collections.singletonList("09:00 AM Week one class"), shownClasses(controller.get()));

        weeks.getChildAt(1).performClick();
        idle();
        assertEquals(Collections.singletonList("09:00 AM Week two class"), shownClasses(controller.get()));

        // Stopping keeps the chosen week, so the next launch opens on week two with its button
        // checked.
        controller.pause().stop();
        DashboardActivity nextStart = launch().get();
        assertEquals(Collections.singletonList("09:00 AM Week two class"), shownClasses(nextStart));
        SegmentedGroup nextWeeks = nextStart.getSupportActionBar().getCustomView().findViewById(R.id.timetable_week_segment);
        assertTrue(((RadioButton) nextWeeks.getChildAt(1)).isChecked());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheWeekAsAGridOfDays() {
        // Days 1 and 3 are Monday and Wednesday. Weekends stay hidden here, giving five columns.
        addClass(1, 1, "Maths", "09:00", 1);
        addClass(1, 1, "Art", "11:00", 3);
        addClass(1, 3, "Music", "10:00", 2);

        DashboardActivity dashboard = launch().get();
        GridView grid = dashboard.findViewById(R.id.landscape_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(5, grid.getNumColumns());
        String[] cells = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < cells.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cells[i] = ((TextView) cell.findViewById(R.id.landscape_grid_subject_name)).getText() + ""
                    + ((TextView) cell.findViewById(R.id.landscape_grid_start_time)).getText();
        }
        // Cells run row by row: first the day titles, then each day's first class, then its
        // second. A day with fewer classes leaves empty cells, read as "".
        assertEquals(Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri",
                "Maths09:00 AM", "", "Music10:00 AM", "", "",
                "Art11:00 AM", "", "", "", ""), Arrays.asList(cells));
    }
}
