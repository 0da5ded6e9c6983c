/*
 * Posts a Notification delivered to this receiver as a parcelable extra, under the ID given by an
 * int extra. On API 26 and later it first creates the shared high-importance channel, because
 * notifications there are shown only on an existing channel.
 */
package com.jallazo.android.timetable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class SVGNotificationPublisher extends BroadcastReceiver {
    /**
     * Extra keys a sender must use when building the broadcast intent.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing ID extra falls back to 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify(id, notification);
    }
}
