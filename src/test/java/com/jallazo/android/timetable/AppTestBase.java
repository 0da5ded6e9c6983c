/*
 * Gives each Robolectric test a freshly reset app and the steps a user takes through it. Before
 * every test it nulls the shared singletons through reflection, resets the remembered week and
 * opens the database, so tests can seed rows with addClass and read them back with query. launch
 * starts the dashboard from the package's launch intent, and next follows the screen an activity
 * started. pager, currentPage, shownClasses and rows read what the visible page lists. Each helper
 * that starts an activity calls idle, so work posted to the main looper has run before a test
 * asserts.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jallazo.android.timetable.adapters.ViewPagerAdapter;
import com.jallazo.android.timetable.common.SharedInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Fresh singletons and database per test, and the steps a user takes through the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The application Robolectric provides, set again before each test.
     */
    protected Context context;
    protected SQLiteDatabase db;

    @Before
    public void resetSingletons() throws Exception {
        // Nulls the static sharedInstance fields before the database is fetched below, so a
        // singleton built in an earlier test is dropped.
        setStatic(SharedInfo.class, "sharedInstance", null);
        setStatic(ExternalDbOpenHelper.class, "sharedInstance", null);
        // Static, so without this it would keep whatever week an earlier test left when it stopped
        // the dashboard.
        App.weekIDWhenGoesInBackground = 1;
        context = RuntimeEnvironment.getApplication();
        db = ExternalDbOpenHelper.getInstance(context, Constants.DATABASE_NAME).database;
    }

    /**
     * Writes a static field by name through reflection, even a private one. The null target works
     * only because the field is static, and a wrong name throws NoSuchFieldException.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the app as the launcher does. */
    protected ActivityController<DashboardActivity> launch() {
        // The intent a launcher sends. setup then runs create, start and resume and makes the
        // activity visible.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now, so work the app posted
        // finishes before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, created and shown. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Each call consumes one started intent from the shadow. If nothing was started, the next
        // line fails on a null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the last start went to a different screen than the test expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    protected int activeTimetableId() {
        // The master_id of the row with status 1, parsed from text. With no active timetable
        // get(0) throws, and with several the first row wins.
        return Integer.parseInt(query("SELECT master_id FROM timetable_master WHERE status=1").get(0));
    }

    protected void addClass(int week, int day, String subject, String start, int colorId) {
        // The start time doubles as the end time and status is 1, under whichever timetable is
        // active at the call. For example, addClass(1, 3, "Music", "10:00", 2) stores week 1, day
        // 3, 10:00 to 10:00, colour 2.
        db.execSQL("INSERT INTO timetable_details (master_id, week_number, day_number, subject_name, teacher_name, start_time, end_time, color_id, status) VALUES (?,?,?,?,?,?,?,?,1)",
                new Object[]{activeTimetableId(), week, day, subject, "Teacher", start, start, colorId});
    }

    /** The first column of each row. */
    protected List<String> query(String sql, String... args) {
        // Each row's first column as a string. The try-with-resources closes the cursor even if
        // reading fails.
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    protected static ViewPager pager(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static Fragment currentPage(ViewPager pager) {
        // Takes the fragment the adapter returns for the current position. Callers read its view,
        // so it must be the fragment already on screen.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The rows of the day page shown, as "time subject". */
    protected static List<String> shownClasses(Activity dashboard) {
        // Each row is start time, a space, then subject, for example "09:00 AM Maths".
        ListView list = currentPage(pager(dashboard, R.id.timetable_view_pager)).getView().findViewById(R.id.day_data_list);
        return rows(list, R.id.start_time_label, " ", R.id.subject_name_label);
    }

    /** Each row of the list as the texts of its two labels joined by the separator. */
    protected static List<String> rows(ListView list, int firstLabel, String separator, int secondLabel) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds every row's view fresh from the adapter with no recycled view, so rows off
            // screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(firstLabel)).getText() + separator
                    + ((TextView) row.findViewById(secondLabel)).getText());
        }
        return rows;
    }
}
