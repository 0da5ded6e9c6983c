/*
 * Checks the alarms the dashboard sets on launch and on resume for classes and tasks, and what one
 * does when it fires. Classes and tasks go straight into the database, and the dashboard is
 * launched. The shadow AlarmManager's sorted trigger times are compared with times worked out from
 * today's midnight. A class alarm's saved intent is broadcast to NotificationReceiver to check the
 * notification it posts. Later resumes show that alarms for deleted rows are dropped and that no
 * alarms remain once reminders are turned off.
 */
package com.jallazo.android.timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Job 14: reminders for classes and tasks, and the notification an alarm posts. */
public class RemindersTest extends AppTestBase {

    private final int today = DateLib.fetchWeekDayIndexConsideringMonday(new Date()) + 1;

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Sorted, so the comparison ignores the order in which alarms were set.
     */
    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        return times;
    }

    /** Today at 00:00 in week one of the active timetable, moved by the given minutes and days. */
    private static long todayAtMidnight(int minutes, int days) {
        // Minutes are added before days. For example, (-5, 7) is midnight minus 5 minutes, 23:55
        // yesterday, plus 7 days: 23:55 six days from today.
        return DateLib.addDaysToDate(DateLib.addMinutesToDate(DateLib.removeTime(new Date()), minutes), days).getTime();
    }

    private void addTask(String title, Date due, int remindType, int status) {
        // The due date is written in the database date-and-time format, and every task goes under
        // master_id 1.
        db.execSQL("INSERT INTO tasks (master_id, title, description, subject_name, due_date, remind_type, status) VALUES (1,?,'','Homework',?,?,?)",
                new Object[]{title, SharedInfo.getInstance().databaseDateAndTimeFormatter.format(due), remindType, status});
    }

    @Test
    public void classesAndPendingTasksGetAlarmsThatPostTheirNotificationAndReschedulingCancelsOldOnes() throws Exception {
        // Under this setting the expected class alarm falls 5 minutes before the start.
        db.execSQL("UPDATE settings SET reminder_type=3");
        addClass(1, today, "Maths", "00:00", 1);
        // Round-tripped through the formatter so due keeps only the precision the column holds and
        // matches the alarm time exactly.
        Date due = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(
                SharedInfo.getInstance().databaseDateAndTimeFormatter.format(DateLib.addDaysToDate(new Date(), 2)));
        // Only this task should get an alarm. The next one is complete, the third has remind type
        // 0, and the last is due in 30 minutes, so an alarm an hour before it is already past.
        addTask("Essay", due, 2, Constants.TASK_STATUS_PENDING);
        addTask("Finished essay", due, 2, Constants.TASK_STATUS_COMPLETE);
        addTask("No reminder", due, 0, Constants.TASK_STATUS_PENDING);
        addTask("Reminder passed", DateLib.addMinutesToDate(new Date(), 30), 2, Constants.TASK_STATUS_PENDING);

        ActivityController<DashboardActivity> dashboard = launch();
        // The class started today, so its alarm, 5 minutes before, falls a week on.
        List<Long> expected = new ArrayList<>();
        expected.add(todayAtMidnight(-5, 7));
        // One hour before the pending task's due time.
        expected.add(due.getTime() - 60 * 60 * 1000);
        Collections.sort(expected);
        assertEquals(expected, alarmTimes());

        ScheduledAlarm classAlarm = alarms().get(0);
        // Finds the class alarm by its time, since the list order is not fixed.
        for (ScheduledAlarm alarm : alarms()) {
            if (alarm.getTriggerAtMs() == todayAtMidnight(-5, 7)) {
                classAlarm = alarm;
            }
        }
        Intent fired = shadowOf(classAlarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // Delivers the saved intent as the alarm would.
        context.sendBroadcast(fired);
        idle();
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Maths starts in 5 minutes", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maths", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID, posted.get(0).getChannelId());

        // With the tasks deleted, resuming leaves only the class alarm, so the task alarm set
        // earlier is cancelled.
        db.execSQL("DELETE FROM tasks");
        dashboard.pause().resume();
        assertEquals(Collections.singletonList(todayAtMidnight(-5, 7)), alarmTimes());
    }

    @Test
    public void multiWeekClassesAlarmInTheirWeekAndPastOnesMoveAFullCycleOnUnlessRemindersAreOff() {
        // Under this setting the expected alarms fall one day (24 * 60 minutes) before each class.
        db.execSQL("UPDATE settings SET reminder_type=8");
        db.execSQL("UPDATE timetable_master SET week_repeats=2");
        addClass(1, today, "Week one", "00:00", 1);
        addClass(2, today, "Week two", "00:00", 1);
        ActivityController<DashboardActivity> dashboard = launch();
        // One day early: week two's class is next week, week one's has passed and comes two weeks on.
        List<Long> expected = new ArrayList<>();
        // todayAtMidnight(-1440, 7) is 00:00 six days from today, the day before next week's
        // class.
        expected.add(todayAtMidnight(-24 * 60, 7));
        expected.add(todayAtMidnight(-24 * 60, 14));
        assertEquals(expected, alarmTimes());
        // Two cycles further back, the alarms still move on to the same times.
        db.execSQL("UPDATE timetable_master SET date_for_week=date(date_for_week, ?)", new Object[]{"-28 days"});
        dashboard.pause().resume();
        assertEquals(expected, alarmTimes());

        db.execSQL("UPDATE settings SET reminder_type=1");
        // Set in memory as well as in the table.
        SharedInfo.getInstance().reminderTypeValue = 1;
        dashboard.pause().resume();
        assertEquals(Collections.emptyList(), alarmTimes());
    }
}
