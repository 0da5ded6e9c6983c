package com.jallazo.android.timetable.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.ExternalDbOpenHelper;
import com.jallazo.android.timetable.NotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import net.grandcentrix.tray.AppPreferences;

/**
 * Library that handles Notifications
 */
public class NotificationLib {

    // keep track of notification identifier
    private static int notificationCount = 1;

    /**
     * Cancel any previous ALARMS and then add timetable and task notifications
     */
    public static void addAllNotifications(final Context context) {
        // cancel any alarms added previously
        cancelAlarm(context);
        // Cancelling must run first: it clears the stored id list and resets the counter to 1.
        // Running it after the adds would cancel the alarms just set.
        addTimetableNotifications(context);
        addTaskNotifications(context);
    }

    /**
     * Cleans up alarms that were added previously
     */
    private static void cancelAlarm(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        String alarmList = appPreferences.getString(Constants.KEY_ALARM_IDS, "");
        // Treat a null from preferences as an empty list, so the length check below cannot throw.
        if (alarmList == null) alarmList = "";

        if (alarmList.length() > 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NotificationReceiver.class);

            StringTokenizer stringTokenizer = new StringTokenizer(alarmList, ",");
            while (stringTokenizer.hasMoreElements()) {
                // Tokens are read back as ints. Only addAlarmIDToken writes this key, and it
                // writes only integers.
                int alarmID = Integer.parseInt(stringTokenizer.nextToken());
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context, alarmID, intent, 0);

                // A missing service or PendingIntent skips that id. The list is still removed
                // afterwards.
                if (alarmManager != null && pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }
        }

        // cleanup alarm list
        appPreferences.remove(Constants.KEY_ALARM_IDS);
        // Ids restart at 1 only after every stored id has been cancelled and the list removed, so
        // reused ids never collide with a live alarm from this list.
        notificationCount = 1;
    }

    /**
     * Add notifications for every repeated week of the active timetable. <br/>
     * Alarms already in the past are moved forward by one full repeat cycle.
     */
    private static void addTimetableNotifications (final Context context) {

        // Captured once, so every row is compared against the same instant.
        Date currentDate = new Date();

        // if reminders are disabled then don't add notifications
        if (SharedInfo.getInstance().reminderTypeValue == 1) {
            return;
        }

        // get the number of seconds for reminder
        int reminderSeconds = fetchReminderSeconds();

        final HashMap<String, String> activeRecord =
                SharedInfo.getInstance().activeTimeTableDictionary;
        // Integer.parseInt throws on a missing or non-numeric value, and that exception is not
        // caught here.
        int timetableId = Integer.parseInt(activeRecord.get(DatabaseFields.TIMETABLE_MASTER_ID));
        int weekRepeats = Integer.parseInt(activeRecord.get(DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS));
        String dateForWeek = activeRecord.get(DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK);

        // parse the week start date
        Date weekStartDate = new Date();
        // If parsing fails, the week start stays at the current date and time.
        try {
            weekStartDate = SharedInfo.getInstance().databaseDateFormatter.parse(dateForWeek);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setup for finding dates in Java
        Calendar cal = Calendar.getInstance();

        // fetch all records from db for the repeated weeks of the timetable
        ExternalDbOpenHelper db = ExternalDbOpenHelper.getInstance(context, Constants.DATABASE_NAME);
        String sqlQuery = "SELECT " +
                            DatabaseFields.TIMETABLE_DAY_NUMBER + ", " + DatabaseFields.TIMETABLE_SUBJECT_NAME + ", " + DatabaseFields.TIMETABLE_START_TIME + ", " + DatabaseFields.TIMETABLE_WEEK_NUMBER +
                            " FROM " + DatabaseFields.TABLE_TIMETABLE_DETAILS +
                            " WHERE " + DatabaseFields.TIMETABLE_REF_MASTER_ID + "=?" + " AND " + DatabaseFields.TIMETABLE_WEEK_NUMBER + "<=?";
        // Rows with a week number above weekRepeats are never read.
        Cursor cursor = db.database.rawQuery(sqlQuery,
                                             new String[] { String.valueOf(timetableId), String.valueOf(weekRepeats) });
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int dayNumber = cursor.getInt(cursor.getColumnIndex(DatabaseFields.TIMETABLE_DAY_NUMBER));
                    int weekNumber = cursor.getInt(cursor.getColumnIndex(DatabaseFields.TIMETABLE_WEEK_NUMBER));
                    String subjectName = cursor.getString(cursor.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_NAME));
                    String startTime = cursor.getString(cursor.getColumnIndex(DatabaseFields.TIMETABLE_START_TIME));

                    // set the date
                    cal.setTime(DateLib.nextDate(weekStartDate, dayNumber, true));
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    String databaseDate = String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day).concat(" ").
                                        concat(startTime);
                    try {
                        Date startDate = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(databaseDate);
                        // alarm date is calculated here
                        int addDays = 7 * (weekNumber - 1);
                        try {
                            // add the weeks offset
                            startDate = DateLib.addDaysToDate(startDate, addDays);
                            // The offset is applied in whole minutes. 300 seconds gives 5 minutes
                            // earlier, and -1 (unknown type) divides to 0, so the alarm falls at
                            // the start time.
                            Date alarmDate = DateLib.addMinutesToDate(startDate, -(reminderSeconds / 60));

                            // special handling required for Multi-Week Timetables
                            while (alarmDate.compareTo(currentDate) < 0) {
                                // A past alarm is pushed forward by full cycles until it is in
                                // the future, e.g. weekRepeats 2 adds 14 days each time.
                                alarmDate = DateLib.addDaysToDate(alarmDate, 7 * weekRepeats);
                            }

                            // finally set the notification
                            setNotification(context, alarmDate,
                                            subjectName.concat(fetchReminderMessage()),
                                            subjectName,
                                            0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // Closed in finally so a failure in any row still releases the cursor.
                cursor.close();
            }
        }
    }

    /**
     * Add notifications for the coming weeks of a multi-week timetable. <br/>
     * Only notifications for the next 4 weeks are added. Others will be ignored.
     */
    public static void addNotificationForMultipleWeeks(final Context context) {
        // get the current date without time
        Date currentDateWithoutTime = DateLib.removeTime(new Date());
        // The date-only value drives the week arithmetic. This full timestamp decides whether an
        // alarm is still in the future.
        Date currentDate = new Date();

        // create instance of database
        ExternalDbOpenHelper db = ExternalDbOpenHelper.getInstance(context, Constants.DATABASE_NAME);

        // if reminders are disabled then don't add notifications
        if (SharedInfo.getInstance().reminderTypeValue == 1) {
            return;
        }

        // get the number of seconds for reminder
        int reminderSeconds = fetchReminderSeconds();

        final HashMap<String, String> activeRecord = SharedInfo.getInstance().activeTimeTableDictionary;
        int timetableId = Integer.parseInt(activeRecord.get(DatabaseFields.TIMETABLE_MASTER_ID));
        int weekRepeats = Integer.parseInt(activeRecord.get(DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS));
        String dateForWeek = activeRecord.get(DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK);

        // parse the week start date
        Date weekStartDate = new Date();
        try {
            weekStartDate = SharedInfo.getInstance().databaseDateFormatter.parse(dateForWeek);
        } catch (Exception e) {
            e.printStackTrace();
        }
        weekStartDate = DateLib.removeTime(weekStartDate);

        // find the current week number
        int daysSinceWeekOne = DateLib.daysInBetweenDate(currentDateWithoutTime, weekStartDate, false);
        int currentWeekNumber;
        // Day 0 is the first day of week 1.
        if (daysSinceWeekOne == 0) { currentWeekNumber = 1; }
        else {
            // Days 0 to 6 give week 1, 7 to 13 give week 2, e.g. 8/7 = 1 gives 2.
            currentWeekNumber = daysSinceWeekOne / 7 + 1;
        }
        // Past the last repeated week the cycle wraps round, e.g. week 4 of two repeats is week 2.
        currentWeekNumber = (currentWeekNumber - 1) % weekRepeats + 1;

        // find the start date of the current week as per settings configured
        Date currentWeekStart;
        int weekStartDay = SharedInfo.getInstance().weekStartDay;
        // The anchor follows the weekStartDay setting. Any value other than Saturday or Sunday
        // falls back to Monday.
        if (weekStartDay == Constants.WEEK_START_DAY_SATURDAY) {
            currentWeekStart = DateLib.previousDate(currentDateWithoutTime, DateLib.getDayNumberFromCalendarWeekDay(Calendar.SATURDAY), true);
        } else if (weekStartDay == Constants.WEEK_START_DAY_SUNDAY) {
            currentWeekStart = DateLib.previousDate(currentDateWithoutTime, DateLib.getDayNumberFromCalendarWeekDay(Calendar.SUNDAY), true);
        } else {
            currentWeekStart = DateLib.previousDate(currentDateWithoutTime, DateLib.getDayNumberFromCalendarWeekDay(Calendar.MONDAY), true);
        }

        // setup for finding dates in Java
        Calendar cal = Calendar.getInstance();

        // Bubbling week assignment of notification dates
        ArrayList<HashMap<String, Object>> reminders = new ArrayList<>();
        // Exactly four passes, one per calendar week, whatever weekRepeats is.
        for (int i =1; i <=4; i++) {
            // fetch all records from db only for specified week
            String sqlQuery = "SELECT * FROM " + DatabaseFields.TABLE_TIMETABLE_DETAILS +
                    " WHERE " + DatabaseFields.TIMETABLE_REF_MASTER_ID + "=?" + " AND " + DatabaseFields.TIMETABLE_WEEK_NUMBER + "=?";
            Cursor cursor = db.database.rawQuery(sqlQuery,
                    new String[]{String.valueOf(timetableId), String.valueOf(currentWeekNumber)});
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        int dayNumber = cursor.getInt(cursor.getColumnIndex(DatabaseFields.TIMETABLE_DAY_NUMBER));
                        String subjectName = cursor.getString(cursor.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_NAME));
                        String startTime = cursor.getString(cursor.getColumnIndex(DatabaseFields.TIMETABLE_START_TIME));

                        // set the date
                        cal.setTime(DateLib.nextDate(currentWeekStart, dayNumber, true));
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        String databaseDate = String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day).concat(" ").
                                concat(startTime);
                        try {
                            Date startDate = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(databaseDate);

                            // alarm should go off X seconds before
                            Date alarmDate = DateLib.addMinutesToDate(startDate, -(reminderSeconds / 60));

                            // special handling required (alarm must be in future)
                            if (alarmDate.compareTo(currentDate) > 0) {
                                // collect the reminder for scheduling later
                                HashMap<String, Object> reminderDetails = new HashMap<>();
                                // The alarm time is stored under the start-time key, and the
                                // comparator below reads that same key.
                                reminderDetails.put(DatabaseFields.TIMETABLE_START_TIME, alarmDate);
                                reminderDetails.put(DatabaseFields.TIMETABLE_SUBJECT_NAME, subjectName);
                                reminderDetails.put("message", fetchReminderMessage());
                                reminders.add(reminderDetails);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // prepare bubbling data
            currentWeekNumber += 1;
            // Together with the next line, the week number wraps back to 1 after the smaller of 4
            // and weekRepeats. With weekRepeats 2 the loop visits 1, 2, 1, 2 (when it starts at
            // 1).
            if (currentWeekNumber > 4) { currentWeekNumber = 1; }
            if (currentWeekNumber > weekRepeats) { currentWeekNumber = 1; }
            // Each pass moves the anchor on by 7 days, so the four passes cover four consecutive
            // calendar weeks starting with the current one.
            currentWeekStart = DateLib.addDaysToDate(currentWeekStart, 7);
        }

        // Sort the reminders as per date
        Collections.sort(reminders, new Comparator<HashMap<String, Object> >() {
            @Override
            public int compare(HashMap<String, Object> left, HashMap<String, Object> right) {
                Date leftDate = (Date) left.get(DatabaseFields.TIMETABLE_START_TIME);
                Date rightDate = (Date) right.get(DatabaseFields.TIMETABLE_START_TIME);

                // Ascending order, so alarms are set and numbered earliest first.
                return leftDate.compareTo(rightDate);
            }
        });

        // all ready now set the reminders one by one
        for (int i =0; i < reminders.size(); i++ ) {
            HashMap<String, Object> reminderDetails = reminders.get(i);
            Date alarmDate = (Date) reminderDetails.get(DatabaseFields.TIMETABLE_START_TIME);
            String subjectName = (String) reminderDetails.get(DatabaseFields.TIMETABLE_SUBJECT_NAME);
            // -1 is not positive, so setNotification never takes the repeating path for these.
            setNotification(context, alarmDate, (String) reminderDetails.get("message"), subjectName, -1);
        }
    }

    /**
     * Add notifications for task details
     */
    private static void addTaskNotifications (final Context context) {
        // create instance of database
        ExternalDbOpenHelper db = ExternalDbOpenHelper.getInstance(context, Constants.DATABASE_NAME);

        // fetch all records from db only for PENDING tasks
        String sqlQuery = "SELECT * FROM " + DatabaseFields.TABLE_TASKS +
                            " WHERE " + DatabaseFields.TASK_STATUS + "=?" +
                            " ORDER BY " + DatabaseFields.TASK_DUE_DATE + " DESC";
        // Only pending tasks get alarms. Rows come latest due date first, so those take the lower
        // ids.
        Cursor cursor = db.database.rawQuery(sqlQuery,
                                             new String[] { String.valueOf(Constants.TASK_STATUS_PENDING) });

        Date currentDate = new Date();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String title = cursor.getString(cursor.getColumnIndex(DatabaseFields.TASK_TITLE));
                    String dueDate = cursor.getString(cursor.getColumnIndex(DatabaseFields.TASK_DUE_DATE));

                    try {
                        Date startDate = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(dueDate);
                        // A remind type of 0 or less means no reminder for this task.
                        int reminderSetting = cursor.getInt(cursor.getColumnIndex(DatabaseFields.TASK_REMIND_TYPE));

                        // alarm date is calculated here
                        if (reminderSetting > 0) {
                            // For example, type 6 gives 172800 seconds, which is 2880 minutes
                            // before the due date. An unknown positive type gives -1 seconds,
                            // which is 0 minutes, so the alarm falls at the due time.
                            Date alarmDate = DateLib.addMinutesToDate(startDate, -(fetchTaskSeconds(reminderSetting) / 60));

                            // alarm must be in the future
                            if (alarmDate.compareTo(currentDate) > 0) {
                                // finally set the notification
                                setNotification(context,  alarmDate, title,
                                                title.concat(fetchTaskReminderMessage(reminderSetting)),
                                                0);
                            }
                        }

                    } catch (Exception e) {
                        // A task whose due date fails to parse is logged and skipped. The
                        // remaining tasks are still processed.
                        Log.d(Constants.LOG_TAG, "Exception in task: " + dueDate);
                        e.printStackTrace();
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns the number of seconds selected for reminder
     */
    private static int fetchReminderSeconds () {
        // Type 1 is never used here by the timetable methods, because they return early when
        // reminders are off.
        int reminderSeconds = -1;  // seconds before timetable event should be reminded

        switch (SharedInfo.getInstance().reminderTypeValue) {
            case 1: // no reminders
                reminderSeconds = -1;
                break;
            case 2: // for start time reminders
                reminderSeconds = 0;
                break;
            case 3: // 5 minutes before
                reminderSeconds = 5 * 60;
                break;
            case 4: // 15 minutes before
                reminderSeconds = 15 * 60;
                break;
            case 5: // 1 hour before
                reminderSeconds = 60 * 60;
                break;
            case 6: // 2 hours before
                reminderSeconds =  2 * 60 * 60;
                break;
            case 7: // 5 hours before
                reminderSeconds =  5 * 60 * 60;
                break;
            case 8: // 1 day early
                reminderSeconds =  24 * 60 * 60;
                break;
            // Unknown types get -1, which callers turn into a 0-minute offset.
            default: reminderSeconds = -1;
        } // end of switch

        return reminderSeconds;
    }

    /**
     * Sets an alarm to fire at a specified time. <br/> Each alarm is given a unique
     * id. This is then stored to be retrieved later when notifications have to be
     * cancelled.
     */
    public static void setNotification(final Context context, final Date alarmDate,
                                       final String title, final String message,
                                       long occurrencePeriodInMillis) {
        // The Calendar only converts the Date to epoch milliseconds for AlarmManager.
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTime(alarmDate);

        // create the object
        Intent intent = new Intent(context, NotificationReceiver.class);
        // The counter is both the "id" extra and the PendingIntent request code. Intents that
        // differ only in extras count as equal, so a shared request code would let
        // FLAG_UPDATE_CURRENT overwrite one alarm with the next instead of adding a second one.
        intent.putExtra("id", notificationCount);
        intent.putExtra("title", title);
        intent.putExtra("desc", message);

        // create the pending intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationCount, intent,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT);

        // now set the schedule
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat, set() fires at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                   Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // From KitKat on, set() may be batched and delayed, so setExact keeps the alarm on
            // time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only a positive period makes a repeating alarm, and only on M and later. Below M the
            // period is ignored. 0 and -1 both give an exact one-shot alarm.
            if (occurrencePeriodInMillis > 0) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(),
                                                 occurrencePeriodInMillis, pendingIntent);
            } else {
                // Unlike setExact, this variant may still fire while the device is idle in Doze.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(),
                                                       pendingIntent);
            }
        }

        // add the alarm identifier to the list so that we can delete it later
        addAlarmIDToken(context, notificationCount);

        // increase the counter for next notification
        notificationCount = notificationCount + 1;
    }

    /**
     * Helper method to add alarm ID to the array
     */
    private static void addAlarmIDToken(Context context, int alarmID) {
        // update preferences
        AppPreferences appPreferences = new AppPreferences(context.getApplicationContext());

        String alarmList = appPreferences.getString(Constants.KEY_ALARM_IDS, "");
        if (alarmList == null) alarmList = "";

        if (alarmList.length() > 0) {
            // The stored list is comma-joined ids, e.g. "1,2,3". cancelAlarm splits it on the same
            // comma.
            alarmList = alarmList.concat(",").concat(Integer.toString(alarmID));
        } else {
            alarmList = Integer.toString(alarmID);
        }

        appPreferences.put(Constants.KEY_ALARM_IDS, alarmList);
    }

    /**
     * Returns a friendly message based on user settings for notifications
     */
    private static String fetchReminderMessage() {
        // Unmatched types leave the suffix empty, so the notification text is just the subject
        // name.
        String reminderMessage = "";

        switch (SharedInfo.getInstance().reminderTypeValue) {
            case 1: // no reminders
                break;
            case 2:
                reminderMessage = " is starting now";
                break;
            case 3: // 5 minutes before
                reminderMessage = " starts in 5 minutes";
                break;
            case 4: // 15 minutes before
                reminderMessage = " starts in 15 minutes";
                break;
            case 5: // 1 hour before
                reminderMessage =" starts in 1 hour";
                break;
            case 6: // 2 hours before
                reminderMessage =" starts in 2 hours";
                break;
            case 7: // 5 hours before
                reminderMessage =" starts in 5 hours";
                break;
            case 8: // 1 day before
                reminderMessage =" starts in 1 day";
                break;
        }

        return reminderMessage;
    }


    /**
     * Returns a friendly message based on user settings for notifications (TASKS)
     */
    private static String fetchTaskReminderMessage (int taskType) {
        String reminderMessage = "";

        switch (taskType) {
            case 1: // on due date
                reminderMessage = " due now";
                break;
            case 2: // 1 hour before
                reminderMessage = " due in an hour";
                break;
            case 3: // 2 hours before
                reminderMessage = " due in 2 hours";
                break;
            case 4: // 5 hours before
                reminderMessage = " due in 5 hours";
                break;
            case 5: // 1 day before
                reminderMessage = " due in a day";
                break;
            case 6: // 2 days before
                reminderMessage = " due in 2 days";
                break;
            case 7: // 1 week before
                reminderMessage =" due next week";
                break;
        }

        return reminderMessage;
    }

    /**
     * Returns the number of seconds selected for reminder (TASKS)
     */
    private static int fetchTaskSeconds (int taskType) {
        // Negative only for unknown types, which the caller still schedules at the due time with
        // an empty message suffix.
        int reminderSeconds = -1;  // seconds before the task is due that it should be reminded

        switch (taskType) {
            case 1: // on due date
                reminderSeconds = 0;
                break;
            case 2: // 1 hour before
                reminderSeconds =  60 * 60;
                break;
            case 3: // 2 hours before
                reminderSeconds =  2 * 60 * 60;
                break;
            case 4: // 5 hours before
                reminderSeconds =  5 * 60 * 60;
                break;
            case 5: // 1 day before
                reminderSeconds = 24 * 60 * 60;
                break;
            case 6: // 2 days before
                reminderSeconds = 2 * 24 * 60 * 60;
                break;
            case 7: // 1 week before
                reminderSeconds = 7 * 24 * 60 * 60;
                break;
            default:
                reminderSeconds = -1;
        } // end of switch

        return reminderSeconds;
    }
}
