package com.jallazo.android.timetable;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jallazo.android.timetable.common.CommonLib;

/**
 * The application. When its last activity stops, the app is in the background, and the week
 * shown then is stored as the current week of the active timetable.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    // One-based week shown on the Timetable tab, set by TimetableFragment.
    public static int weekIDWhenGoesInBackground = 1;

    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0) {
            CommonLib.updateWeekStartDateForTimeTable(this, weekIDWhenGoesInBackground);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
