/*
 * Opens the settings tab before each test. It checks that changing each control writes the
 * settings row and the in-memory settings, and that the day pages follow the change. It also
 * checks that each link row starts the expected intent. Started intents are read from the activity
 * shadow one at a time, in the order they were started.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.jallazo.android.timetable.common.SharedInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

/** Jobs 12 and 13: the settings and the settings links. */
public class SettingsTest extends AppTestBase {

    private DashboardActivity dashboard;

    @Before
    public void openSettingsTab() {
        // JUnit runs the base class @Before first, so the database and singletons are already
        // fresh here.
        dashboard = launch().get();
        dashboard.findViewById(R.id.tab_settings).performClick();
        idle();
    }

    @Test
    public void eachChangeIsSavedAndTheDayPagesFollowIt() {
        ((SwitchCompat) dashboard.findViewById(R.id.showWeekendSwitch)).setChecked(true);
        ((Spinner) dashboard.findViewById(R.id.week_start_spinner)).setSelection(2);
        ((Spinner) dashboard.findViewById(R.id.reminder_spinner)).setSelection(4);
        ((Spinner) dashboard.findViewById(R.id.badge_spinner)).setSelection(1);
        ((SwitchCompat) dashboard.findViewById(R.id.preciseTimeSwitch)).setChecked(true);
        // Lets work posted by the controls' listeners finish before the table is read.
        idle();
        // Spinner positions map to stored values: week start 2 stores 3, badge 1 stores 2 and
        // reminder 4 stores 5. Each switch stores 1.
        assertEquals(Collections.singletonList("1|3|1|2|5"),
                query("SELECT show_weekends||'|'||week_start_day||'|'||precise_time||'|'||badge_icon_type||'|'||reminder_type FROM settings"));
        // The reminder choice is held in memory as well.
        assertEquals(5, SharedInfo.getInstance().reminderTypeValue);

        dashboard.findViewById(R.id.tab_timetable).performClick();
        idle();
        ViewPager days = pager(dashboard, R.id.timetable_view_pager);
        assertEquals(7, days.getAdapter().getCount());
        // Week start 3 begins the pages on Saturday, with seven pages now that weekends are shown.
        assertEquals("Sat", days.getAdapter().getPageTitle(0));
    }

    @Test
    public void linksOpenSupportMailRatingSharingAndMoreAppsAndTheVersionShows() {
        assertEquals("1.1", ((TextView) dashboard.findViewById(R.id.version_value_label)).getText().toString());

        dashboard.findViewById(R.id.support_layout).performClick();
        // The mail intent arrives wrapped in another intent's EXTRA_INTENT, as a chooser carries
        // it.
        Intent mail = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(Constants.SUPPORT_EMAIL, mail.getData().getSchemeSpecificPart());
        assertEquals("Timetable Support Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.1"));

        dashboard.findViewById(R.id.rate_app_layout).performClick();
        // A market-scheme link carrying the app's package id.
        assertEquals("market://details?id=com.jallazo.android.timetable", shadowOf(dashboard).getNextStartedActivity().getDataString());

        dashboard.findViewById(R.id.share_app_layout).performClick();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out Timetable"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.jallazo.android.timetable"));

        dashboard.findViewById(R.id.more_apps_layout).performClick();
        // Opens the developer page on the Play Store website.
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }
}
