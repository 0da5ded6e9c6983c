/*
 * Names every table and column used by the app's SQL, so queries built by string concatenation
 * elsewhere stay in step with the schema that ExternalDbOpenHelper creates.
 */
package com.jallazo.android.timetable;

/**
 * Table and column names of the app's database.
 */
public class DatabaseFields {

    /**
     * One row per timetable. ExternalDbOpenHelper seeds one active row, and status holds
     * Constants.STATUS_ACTIVE or STATUS_INACTIVE.
     */
    public static final String TABLE_TIMETABLE_MASTER = "timetable_master";
    public static final String TIMETABLE_MASTER_ID = "master_id";
    public static final String TIMETABLE_MASTER_NAME = "name";
    public static final String TIMETABLE_MASTER_WEEK_REPEATS = "week_repeats";
    /**
     * Week numbers are one-based, and this column defaults to 1.
     */
    public static final String TIMETABLE_MASTER_WEEK_NUMBER = "week_number";
    public static final String TIMETABLE_MASTER_DATE_FOR_WEEK = "date_for_week";
    public static final String TIMETABLE_MASTER_STATUS = "status";

    /**
     * One row per class, linked to timetable_master through master_id. Some names repeat across
     * tables, such as master_id, status and color_id, so a constant's table decides what it means.
     */
    public static final String TABLE_TIMETABLE_DETAILS = "timetable_details";
    public static final String TIMETABLE_DETAIL_ID = "detail_id";
    public static final String TIMETABLE_REF_MASTER_ID = "master_id";
    public static final String TIMETABLE_WEEK_NUMBER = "week_number";
    public static final String TIMETABLE_DAY_NUMBER = "day_number";
    public static final String TIMETABLE_SUBJECT_NAME = "subject_name";
    public static final String TIMETABLE_TEACHER_NAME = "teacher_name";
    /**
     * Start and end times are stored as 24-hour "HH:mm" text.
     */
    public static final String TIMETABLE_START_TIME = "start_time";
    public static final String TIMETABLE_END_TIME = "end_time";
    /**
     * Holds a COLOR_ID of the colors table.
     */
    public static final String TIMETABLE_SUBJECT_COLOR_ID = "color_id";
    public static final String TIMETABLE_STATUS = "status";

    public static final String TABLE_TASKS = "tasks";
    public static final String TASK_ID = "task_id";
    public static final String TASK_MASTER_TT_ID = "master_id";
    public static final String TASK_TITLE = "title";
    public static final String TASK_DESC = "description";
    public static final String TASK_SUBJECT_NAME = "subject_name";
    public static final String TASK_DUE_DATE = "due_date";
    public static final String TASK_REMIND_TYPE = "remind_type";
    /**
     * Holds Constants.TASK_STATUS_PENDING or TASK_STATUS_COMPLETE, and defaults to pending.
     */
    public static final String TASK_STATUS = "status";

    public static final String TABLE_COLORS = "colors";
    public static final String COLOR_ID = "color_id";
    /**
     * Light and dark hex codes are stored without '#', and order_id sets the display order.
     */
    public static final String COLOR_LIGHT = "light_color";
    public static final String COLOR_DARK = "dark_color";
    public static final String COLOR_ORDER_ID = "order_id";

    /**
     * The table is created with a single row of values, one column per setting.
     */
    public static final String TABLE_SETTINGS = "settings";
    public static final String SETTINGS_SHOW_WEEKENDS = "show_weekends";
    public static final String SETTINGS_WEEK_START_DAY = "week_start_day";
    public static final String SETTINGS_PRECISE_TIME = "precise_time";
    public static final String SETTINGS_BADGE_ICON_TYPE = "badge_icon_type";
    public static final String SETTINGS_REMINDER_TYPE = "reminder_type";
    /**
     * Set to DATABASE_VERSION when the database is created.
     */
    public static final String SETTINGS_DB_VERSION = "db_version";
}
