/*
 * Turns a reminder broadcast into a notification that opens the dashboard, then passes it on by
 * broadcast for posting.
 */
package com.jallazo.android.timetable;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * Receives the reminder alarms that NotificationLib schedules and builds their notification from
 * the "id", "title" and "desc" extras; SVGNotificationPublisher posts it.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra falls back to 0 when absent.
        int id = intent.getIntExtra("id", 0);

        Intent dashboardIntent = new Intent(context, DashboardActivity.class);
        // The id is the request code, so each reminder gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes an existing one that has the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, dashboardIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("desc"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();

        // The ID and the built Notification, which is Parcelable, travel as extras.
        Intent publishIntent = new Intent(context, SVGNotificationPublisher.class);
        publishIntent.putExtra(SVGNotificationPublisher.NOTIFICATION_ID, id);
        publishIntent.putExtra(SVGNotificationPublisher.NOTIFICATION, notification);
        context.sendBroadcast(publishIntent);
    }
}
