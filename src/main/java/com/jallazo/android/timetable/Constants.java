package com.jallazo.android.timetable;

/**
 * App-wide constants: stored status values, setting values, date formats, bundle and preference
 * keys, and the store this build is made for.
 */
public class Constants {

    public enum BUILT_FOR {GOOGLE_PLAY_STORE, AMAZON_APP_STORE, HUAWEI_APP_STORE, SAMSUNG_APP_STORE}

    public static final BUILT_FOR platformBuildFor = BUILT_FOR.GOOGLE_PLAY_STORE;

    public static final String DATABASE_NAME = "timetable.db";
    public static final String LOG_TAG = "TimeTableLog";
    public static final String NOTIFICATION_CHANNEL_ID = "timetable_reminders";
    public static final String SUPPORT_EMAIL = "support@example.com";

    // Timetables, classes and switches store 1 for active and 0 for inactive.
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 0;

    // Pending sorts before complete.
    public static final int TASK_STATUS_PENDING = 0;
    public static final int TASK_STATUS_COMPLETE = 1;

    // One-based positions of R.array.week_start_day_options_array.
    public static final int WEEK_START_DAY_MONDAY = 1;
    public static final int WEEK_START_DAY_SUNDAY = 2;
    public static final int WEEK_START_DAY_SATURDAY = 3;

    public static final int OPERARION_NONE = 0;

    public static final String DATABASE_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATABASE_DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
    public static final String DISPLAY_DATE_WITH_DAY_FORMAT = "EEE, dd MMM yyyy hh:mm a";
    public static final String TIME_FORMAT_12_HOUR = "hh:mm a";
    public static final String TIME_FORMAT_24_HOUR = "HH:mm";

    // A COLOR_ID of the colours table.
    public static final int DEFAULT_COLOR_ID = 1;
    // Hex without '#'.
    public static final String COLOR_TASK_HOMEWORK = "5c6bc0";
    public static final String COLOR_TASK_ASSIGNMENT = "ef6c00";

    public static final String ALL_CATEGORY_NAME_INTERNAL = "__all__";
    public static final String ALL_CATEGORY_NAME = "All";

    // Bundle keys
    public static final String KEY_MASTER_TT_ID = "master_tt_id";
    public static final String KEY_DAY_ID = "day_id";
    public static final String KEY_WEEK_ID = "week_id";
    public static final String KEY_DAY_ENTRY_ID = "day_entry_id";
    public static final String KEY_PERMISSION_STATUS = "permission_status";
    public static final String KEY_PERMISSION_NAME = "permission_name";

    // Preference keys
    public static final String KEY_DATABASE_VERSION_NUMBER = "database_version_number";
    public static final String KEY_ALARM_IDS = "alarm_ids";
}
