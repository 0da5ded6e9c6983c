/*
 * Keeps one process-wide SQLiteOpenHelper whose writable database every screen uses through the
 * public database field. getInstance creates the helper lazily, and the constructor opens the
 * database at once. That makes SQLiteOpenHelper call onCreate whenever the file does not yet
 * exist. onCreate builds five tables and seeds them, so a freshly created database already has a
 * colour palette, a settings row and an active timetable.
 */
package com.jallazo.android.timetable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallazo.android.timetable.common.DateLib;
import com.jallazo.android.timetable.common.SharedInfo;

import java.util.Date;

/**
 * Opens the app's database, creating it on first open with its tables, the colour palette, the
 * settings row and one active timetable of one week.
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Also written into the settings row's db_version column. SQLiteOpenHelper compares it with
     * the stored version to decide between onCreate and onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    private static ExternalDbOpenHelper sharedInstance;

    public SQLiteDatabase database;

    // COLOR_ID, light and dark hex without '#', in display order.
    private static final String[][] COLORS = {
            {"1", "4fc3f7", "0288d1"}, {"2", "81c784", "388e3c"}, {"3", "e57373", "d32f2f"},
            {"4", "ffb74d", "f57c00"}, {"5", "ba68c8", "7b1fa2"}, {"6", "4db6ac", "00796b"},
            {"7", "f06292", "c2185b"}, {"8", "a1887f", "5d4037"}, {"9", "7986cb", "303f9f"},
            {"10", "dce775", "afb42b"}, {"11", "90a4ae", "455a64"}, {"12", "ffd54f", "ffa000"}};

    /**
     * Synchronized so that two threads cannot create two helpers, and it keeps the application
     * context rather than an activity. Only the first call's name is used; later calls return the
     * same instance whatever name they pass.
     */
    public static synchronized ExternalDbOpenHelper getInstance(Context context, String name) {
        if (sharedInstance == null) {
            sharedInstance = new ExternalDbOpenHelper(context.getApplicationContext(), name);
        }
        return sharedInstance;
    }

    public ExternalDbOpenHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        // Opening here runs onCreate for a new file before the constructor returns, so database is
        // usable as soon as getInstance returns.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DatabaseFields.TABLE_TIMETABLE_MASTER + " ("
                + DatabaseFields.TIMETABLE_MASTER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DatabaseFields.TIMETABLE_MASTER_NAME + " TEXT, "
                + DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS + " INTEGER NOT NULL DEFAULT 1, "
                + DatabaseFields.TIMETABLE_MASTER_WEEK_NUMBER + " INTEGER NOT NULL DEFAULT 1, "
                + DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK + " TEXT, "
                + DatabaseFields.TIMETABLE_MASTER_STATUS + " INTEGER NOT NULL DEFAULT 0)");
        // A class's status defaults to 1, which is Constants.STATUS_ACTIVE.
        db.execSQL("CREATE TABLE " + DatabaseFields.TABLE_TIMETABLE_DETAILS + " ("
                + DatabaseFields.TIMETABLE_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DatabaseFields.TIMETABLE_REF_MASTER_ID + " INTEGER NOT NULL, "
                + DatabaseFields.TIMETABLE_WEEK_NUMBER + " INTEGER NOT NULL DEFAULT 1, "
                + DatabaseFields.TIMETABLE_DAY_NUMBER + " INTEGER NOT NULL, "
                + DatabaseFields.TIMETABLE_SUBJECT_NAME + " TEXT, "
                + DatabaseFields.TIMETABLE_TEACHER_NAME + " TEXT, "
                + DatabaseFields.TIMETABLE_START_TIME + " TEXT, "
                + DatabaseFields.TIMETABLE_END_TIME + " TEXT, "
                + DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID + " INTEGER, "
                + DatabaseFields.TIMETABLE_STATUS + " INTEGER NOT NULL DEFAULT 1)");
        // The status default is concatenated from Constants.TASK_STATUS_PENDING, so new tasks
        // start pending.
        db.execSQL("CREATE TABLE " + DatabaseFields.TABLE_TASKS + " ("
                + DatabaseFields.TASK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DatabaseFields.TASK_MASTER_TT_ID + " INTEGER, "
                + DatabaseFields.TASK_TITLE + " TEXT, "
                + DatabaseFields.TASK_DESC + " TEXT, "
                + DatabaseFields.TASK_SUBJECT_NAME + " TEXT, "
                + DatabaseFields.TASK_DUE_DATE + " TEXT, "
                + DatabaseFields.TASK_REMIND_TYPE + " INTEGER NOT NULL DEFAULT 0, "
                + DatabaseFields.TASK_STATUS + " INTEGER NOT NULL DEFAULT " + Constants.TASK_STATUS_PENDING + ")");
        // COLOR_ID is a plain primary key, not an autoincrement one, so the seed rows set it
        // explicitly.
        db.execSQL("CREATE TABLE " + DatabaseFields.TABLE_COLORS + " ("
                + DatabaseFields.COLOR_ID + " INTEGER PRIMARY KEY, "
                + DatabaseFields.COLOR_LIGHT + " TEXT, "
                + DatabaseFields.COLOR_DARK + " TEXT, "
                + DatabaseFields.COLOR_ORDER_ID + " INTEGER)");
        // There is no key column; the seed below inserts the one row.
        db.execSQL("CREATE TABLE " + DatabaseFields.TABLE_SETTINGS + " ("
                + DatabaseFields.SETTINGS_SHOW_WEEKENDS + " INTEGER, "
                + DatabaseFields.SETTINGS_WEEK_START_DAY + " INTEGER, "
                + DatabaseFields.SETTINGS_PRECISE_TIME + " INTEGER, "
                + DatabaseFields.SETTINGS_BADGE_ICON_TYPE + " INTEGER, "
                + DatabaseFields.SETTINGS_REMINDER_TYPE + " INTEGER, "
                + DatabaseFields.SETTINGS_DB_VERSION + " INTEGER)");

        // order_id is the array position plus one, so the first palette entry gets order 1 and
        // sorts first, and the twelfth gets order 12.
        for (int i = 0; i < COLORS.length; i++) {
            db.execSQL("INSERT INTO " + DatabaseFields.TABLE_COLORS + " VALUES (?,?,?,?)",
                    new Object[]{COLORS[i][0], COLORS[i][1], COLORS[i][2], i + 1});
        }
        // SharedInfo.fetchSettingsOnLoad's defaults
        db.execSQL("INSERT INTO " + DatabaseFields.TABLE_SETTINGS + " VALUES (?,?,?,?,?,?)",
                new Object[]{Constants.STATUS_INACTIVE, Constants.WEEK_START_DAY_MONDAY, Constants.STATUS_INACTIVE, 1, 1, DATABASE_VERSION});
        // Week one starts on this week's Monday.
        Date monday = DateLib.previousDate(new Date(), 1, true);
        // The starting timetable repeats every 1 week, takes week_number's default of 1 and is the
        // active one. Its week-one date is formatted with SharedInfo's databaseDateFormatter.
        db.execSQL("INSERT INTO " + DatabaseFields.TABLE_TIMETABLE_MASTER + " ("
                        + DatabaseFields.TIMETABLE_MASTER_NAME + "," + DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS + ","
                        + DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK + "," + DatabaseFields.TIMETABLE_MASTER_STATUS + ") VALUES (?,?,?,?)",
                new Object[]{"My Timetable", 1, SharedInfo.getInstance().databaseDateFormatter.format(monday), Constants.STATUS_ACTIVE});
    }

    /**
     * Runs only when DATABASE_VERSION exceeds the version stored in the file; its body changes
     * nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
