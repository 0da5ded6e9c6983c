/*
 * Schedules, cancels and shows a once-a-day reminder. setReminder first clears any earlier alarm
 * through cancelReminder, then enables the given receiver class and registers a daily RTC_WAKEUP
 * alarm that broadcasts to it at the next occurrence of the given time. cancelReminder disables
 * that receiver and cancels the matching PendingIntent. Both methods build that PendingIntent from
 * the same class and request code, so they refer to one alarm. showNotification posts a
 * notification that opens the given activity on top of its parent stack.
 */
package com.jallazo.android.timetable;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.Calendar;

public class NotificationScheduler {
    /**
     * Used as the request code for the alarm and the tap action, and as the notification ID, so
     * each new reminder notification replaces the previous one.
     */
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;
    public static final String TAG = "TimeTableLog";


    /**
     * hour is on the 24-hour clock, as set through Calendar.HOUR_OF_DAY; the date stays today
     * unless that time has already passed.
     */
    public static void setReminder(Context context, Class<?> cls, int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        Calendar timeFromDB = Calendar.getInstance();
        timeFromDB.set(Calendar.HOUR_OF_DAY, hour);
        timeFromDB.set(Calendar.MINUTE, min);
        timeFromDB.set(Calendar.SECOND, 0);

        // Runs before the enable step below because it disables the receiver; called afterwards,
        // it would leave the receiver off.
        cancelReminder(context, cls);

        // Example: at 18:30, hour 8 and min 0 give 08:00 today, which is earlier than now, so the
        // first alarm is 08:00 tomorrow.
        if (timeFromDB.before(calendar)) {
            // date picked is before the current date. So, schedule notification on the next day.
            timeFromDB.add(Calendar.DATE, 1);
        }

        // Enable the receiver so that it gets the alarm broadcast.
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setInexactRepeating lets the system shift delivery to batch alarms, then repeats about
        // every INTERVAL_DAY from the first trigger.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeFromDB.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelReminder(Context context, Class<?> cls) {
        // Disable a receiver
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm whose intent matches this one; the next line also invalidates the
        // PendingIntent itself, so setReminder then gets a fresh one.
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public static void showNotification(Context context, Class<?> cls, String title, String content) {
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notificationIntent = new Intent(context, cls);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parents declared for cls in the manifest, so Back from the opened screen walks
        // up that chain.
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(DAILY_REMINDER_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification myNotification = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID).setContentTitle(title).setContentText(content)
                .setAutoCancel(true).setSound(notificationSound).setSmallIcon(R.mipmap.ic_launcher_round).setContentIntent(pendingIntent).build();

        // using the NotificationManager service to display the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 on, a notification is only shown on an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID,
                    "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(DAILY_REMINDER_REQUEST_CODE, myNotification);
    }
}
