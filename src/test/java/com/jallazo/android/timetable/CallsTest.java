/*
 * Exercises app calls that tests invoke directly rather than through a screen: the daily reminder
 * scheduler, the multi-week class reminders, the permission helper and the database-version reset.
 * Alarms and notifications are read from Robolectric's shadow AlarmManager and
 * NotificationManager. These record what the app scheduled or posted without firing it. Each test
 * seeds the fresh database from AppTestBase before calling the code under test.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallazo.android.timetable.common.CommonLib;
import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.NotificationLib;
import com.jallazo.android.timetable.common.SharedInfo;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Job 15: the calls the app offers without a caller of its own. */
public class CallsTest extends AppTestBase {

    /**
     * The shadow keeps the pending alarms, so tests can read trigger times and the intents they
     * would send.
     */
    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void dailyReminderIsSetCancelledAndShown() {
        // 7:30 must come out in the future (checked below), so once today's 7:30 has passed the
        // scheduler has to move it to tomorrow.
        NotificationScheduler.setReminder(context, NotificationReceiver.class, 7, 30);
        ScheduledAlarm alarm = alarmManager().getScheduledAlarms().get(0);
        assertEquals(1, alarmManager().getScheduledAlarms().size());
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        ComponentName receiver = new ComponentName(context, NotificationReceiver.class);
        // Scheduling enables the receiver component, and cancelling below turns it off again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(receiver));

        NotificationScheduler.cancelReminder(context, NotificationReceiver.class);
        assertEquals(0, alarmManager().getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(receiver));

        NotificationScheduler.showNotification(context, DashboardActivity.class, "Revision", "Read chapter 3");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with DAILY_REMINDER_REQUEST_CODE as its id, on the app's
        // channel, which must exist for it to show on API 26 and later.
        Notification shown = shadowOf(manager).getNotification(NotificationScheduler.DAILY_REMINDER_REQUEST_CODE);
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID, shown.getChannelId());
        assertNotNull(manager.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID));
        assertEquals("Revision", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read chapter 3", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void multipleWeeksRemindersCoverFourWeeksInDateOrder() {
        // Two weeks in rotation. Both classes sit on today at 23:59, so at most the first of the
        // four weekly alarms can already be past.
        db.execSQL("UPDATE timetable_master SET week_repeats=2");
        // The index is zero-based from Monday; adding 1 gives the stored day_number, Monday 1 to
        // Sunday 7.
        int today = DateLib.fetchWeekDayIndexConsideringMonday(new Date()) + 1;
        addClass(1, today, "Week one", "23:59", 1);
        addClass(2, today, "Week two", "23:59", 1);
        SharedInfo info = SharedInfo.getInstance();
        info.fetchSettingsOnLoad(context);
        // 23 * 60 + 59 = 1439 minutes after midnight, the classes' start time.
        Date todayLate = DateLib.addMinutesToDate(DateLib.removeTime(new Date()), 23 * 60 + 59);
        List<String> expected = new ArrayList<>();
        // Four weekly alarms. Offsets 0 and 2 fall in week two and offsets 1 and 3 in week one,
        // since every setup below makes today part of week two. An alarm already past is left out.
        for (int week = 0; week < 4; week++) {
            Date alarm = DateLib.addDaysToDate(todayLate, 7 * week);
            if (alarm.after(new Date())) {
                expected.add(alarm.getTime() + (week % 2 == 0 ? " Week two" : " Week one"));
            }
        }
        // Week one began the Monday before last, 7 days ago, or 21 (week four, which wraps round):
        // each makes this week two.
        Date midnight = DateLib.removeTime(new Date());
        Date monday = DateLib.previousDate(midnight, 1, true);
        // Each pass stores one week-one start date, reloads the timetable and checks the alarms
        // against the same expected list.
        for (Date weekOne : new Date[]{DateLib.addDaysToDate(monday, -7), DateLib.addDaysToDate(midnight, -7),
                DateLib.addDaysToDate(midnight, -21)}) {
            // Written in the database date format so updateActiveTimeTable reads it back as the
            // week-one start.
            db.execSQL("UPDATE timetable_master SET date_for_week=?", new Object[]{info.databaseDateFormatter.format(weekOne)});
            info.updateActiveTimeTable(context);
            // Set in memory only; the settings table is not changed.
            info.reminderTypeValue = 2;
            // Clears the previous pass's alarms so each pass counts only its own.
            for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
            }

            NotificationLib.addNotificationForMultipleWeeks(context);
            List<String> scheduled = new ArrayList<>();
            for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                // The trigger time leads the string. All the times have the same number of digits,
                // so the string sort below orders them by date, like the expected list.
                scheduled.add(alarm.getTriggerAtMs() + " " + intent.getStringExtra("desc"));
            }
            Collections.sort(scheduled);
            assertEquals(expected, scheduled);
        }
    }

    @Test
    public void askForPermissionsReportsDeniedThenGranted() {
        final List<Bundle> answers = new ArrayList<>();
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                answers.add(message.getData());
                return true;
            }
        };
        String[] permissions = {Manifest.permission.CAMERA};
        // Called once before the grant and once after; the callback records the Bundle from each
        // Message.
        CommonLib.askForPermissions(permissions, callback, context);
        // Grants on the application shadow, which is the context passed to askForPermissions.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CommonLib.askForPermissions(permissions, callback, context);

        assertFalse(answers.get(0).getBoolean(Constants.KEY_PERMISSION_STATUS));
        // The permission names come back as one bracketed list string.
        assertEquals("[android.permission.CAMERA]", answers.get(0).getString(Constants.KEY_PERMISSION_NAME));
        assertTrue(answers.get(1).getBoolean(Constants.KEY_PERMISSION_STATUS));
    }

    @Test
    public void upgradeDatabaseVersionResetsTheStoredNumberAndWritesOneToSettings() {
        // Stored version 5 and table value 7 differ from both expected results, so each assertion
        // proves a write happened.
        new AppPreferences(context).put(Constants.KEY_DATABASE_VERSION_NUMBER, 5);
        db.execSQL("UPDATE settings SET db_version=7");
        CommonLib.upgradeDatabaseVersion(context);
        assertEquals(0, new AppPreferences(context).getInt(Constants.KEY_DATABASE_VERSION_NUMBER, -1));
        assertEquals(Collections.singletonList("1"), query("SELECT db_version FROM settings"));
    }
}
