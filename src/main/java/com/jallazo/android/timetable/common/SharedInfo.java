/*
 * Holds app-wide state loaded from the local timetable database in one shared instance. That state
 * covers the active timetable's master row, its per-week and per-day entries, the color table, the
 * user settings, and date formatters built once with the default locale. Each load method opens
 * the database through ExternalDbOpenHelper, runs a raw query, copies the rows into maps keyed by
 * DatabaseFields column names, and closes the cursor in a finally block. updateTimeTableDetail
 * reads the master ID and week count that updateActiveTimeTable stored, so the master row must be
 * loaded first. Callers read the public fields directly after loading.
 */
package com.jallazo.android.timetable.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.ExternalDbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SharedInfo {

    /**
     * Created when the class loads, so getInstance returns this object and only builds a new one
     * if the field is null.
     */
    private static SharedInfo sharedInstance = new SharedInfo();
    public static SharedInfo getInstance() {
        if (sharedInstance==null) {
            sharedInstance = new SharedInfo();
        }
        return sharedInstance;
    }

    /**
     * Filled by updateActiveTimeTable with the master ID, name, week repeat count, week number and
     * filtered week-one date, all as strings keyed by their column names; it is never cleared, so
     * values stay until overwritten.
     */
    public HashMap<String, String> activeTimeTableDictionary = new HashMap<>();
    /**
     * One map per repeating week, at list index week number minus one; each map is keyed "1" to
     * "7" by day number and holds that day's entries sorted by start time.
     */
    public ArrayList<HashMap<String, ArrayList<HashMap<String,String>>>> currentTimetableInfo;
    /**
     * Keyed by color ID; each value holds the light and dark color codes under the COLOR_LIGHT and
     * COLOR_DARK keys.
     */
    public HashMap<String, HashMap<String, String>> allColorsInfo;
    /**
     * Settings copied from the settings table by fetchSettingsOnLoad, which also supplies defaults
     * when the table has no rows.
     */
    public int weekStartDay;
    public int showWeekEnds;
    public int showPreciseTime;
    public int badgeValueType;
    public int reminderTypeValue;

    //Date formatters
    public SimpleDateFormat databaseDateFormatter;
    public SimpleDateFormat databaseDateAndTimeFormatter;
    public SimpleDateFormat displayDateFormatter;
    public SimpleDateFormat displayDateWithDayFormatter;
    public SimpleDateFormat timeFormatter12Hour;
    public SimpleDateFormat timeFormatter24Hour;

    /**
     * Private so instances come only from the static field; each formatter takes its pattern from
     * Constants and the default locale at construction time.
     */
    private SharedInfo() {
        Locale currentLocale = Locale.getDefault();
        databaseDateFormatter = new SimpleDateFormat(Constants.DATABASE_DATE_FORMAT, currentLocale);
        databaseDateAndTimeFormatter = new SimpleDateFormat(Constants.DATABASE_DATE_AND_TIME_FORMAT, currentLocale);
        displayDateFormatter = new SimpleDateFormat(Constants.DISPLAY_DATE_FORMAT, currentLocale);
        displayDateWithDayFormatter = new SimpleDateFormat(Constants.DISPLAY_DATE_WITH_DAY_FORMAT, currentLocale);
        timeFormatter12Hour = new SimpleDateFormat(Constants.TIME_FORMAT_12_HOUR, currentLocale);
        timeFormatter24Hour = new SimpleDateFormat(Constants.TIME_FORMAT_24_HOUR, currentLocale);
        allColorsInfo = new HashMap<>();
    }

    public void fetchAllColorDict(Activity activity) {
        // Cleared first so a reload leaves only the colors currently in the table instead of
        // mixing old and new entries.
        allColorsInfo.clear();
        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(activity, Constants.DATABASE_NAME);
        String colorQuery = "SELECT "+ DatabaseFields.COLOR_ID + ","+ DatabaseFields.COLOR_LIGHT + ","+ DatabaseFields.COLOR_DARK + " FROM "+ DatabaseFields.TABLE_COLORS+" ORDER BY "+DatabaseFields.COLOR_ORDER_ID+ " ASC";
        Cursor allColorCursor = dbHelper.database.rawQuery(colorQuery, new String[]{});
        if (allColorCursor!=null) {
            try {
                while (allColorCursor.moveToNext()) {
                    String lightColorID =  allColorCursor.getString(allColorCursor.getColumnIndex(DatabaseFields.COLOR_ID));
                    String lightColorCode =  allColorCursor.getString(allColorCursor.getColumnIndex(DatabaseFields.COLOR_LIGHT));
                    String darkColorCode =  allColorCursor.getString(allColorCursor.getColumnIndex(DatabaseFields.COLOR_DARK));
                    HashMap<String, String> colorInfo = new HashMap<>();
                    colorInfo.put(DatabaseFields.COLOR_LIGHT, lightColorCode);
                    colorInfo.put(DatabaseFields.COLOR_DARK, darkColorCode);
                    // Rows arrive in ascending order ID; if two rows share a color ID the later
                    // row replaces the earlier one.
                    allColorsInfo.put(lightColorID, colorInfo);
                }
            } finally {
                allColorCursor.close();
            }
        }
    }

    public HashMap<String, String> fetchActiveTimeTable() {
        return activeTimeTableDictionary;
    }

    public void updateActiveTimeTable(Context appCtx) {
        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(appCtx, Constants.DATABASE_NAME);
        // Sorting by master ID descending with LIMIT 0,1 picks the active timetable with the
        // highest ID, so the loop body runs at most once; with no active row the dictionary keeps
        // whatever it held before.
        String query = "SELECT * FROM "+DatabaseFields.TABLE_TIMETABLE_MASTER +" WHERE "+DatabaseFields.TIMETABLE_MASTER_STATUS+ "=? ORDER BY "+
                DatabaseFields.TIMETABLE_MASTER_ID + " DESC LIMIT 0,1";
        Cursor timetableCursor = dbHelper.database.rawQuery(query, new String[]{Integer.toString(Constants.STATUS_ACTIVE)});
        if (timetableCursor!=null) {
            try {
                while (timetableCursor.moveToNext()) {
                    activeTimeTableDictionary.put(DatabaseFields.TIMETABLE_MASTER_ID, timetableCursor.getString(timetableCursor.getColumnIndex(DatabaseFields.TIMETABLE_MASTER_ID)));
                    activeTimeTableDictionary.put(DatabaseFields.TIMETABLE_MASTER_NAME, timetableCursor.getString(timetableCursor.getColumnIndex(DatabaseFields.TIMETABLE_MASTER_NAME)));
                    activeTimeTableDictionary.put(DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS, timetableCursor.getString(timetableCursor.getColumnIndex(DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS)));
                    activeTimeTableDictionary.put(DatabaseFields.TIMETABLE_MASTER_WEEK_NUMBER, timetableCursor.getString(timetableCursor.getColumnIndex(DatabaseFields.TIMETABLE_MASTER_WEEK_NUMBER)));
                    // The week-one date passes through CommonLib.fetchFilteredString before it is
                    // stored, while the other columns are stored as read.
                    String dateOfWeekNumberOne = CommonLib.fetchFilteredString(timetableCursor.getString(timetableCursor.getColumnIndex(DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK)));
                    activeTimeTableDictionary.put(DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK, dateOfWeekNumberOne);
                }
            } finally {
                timetableCursor.close();
            }
        }
    }

    public void updateTimeTableDetail(Activity activity) {
        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(activity, Constants.DATABASE_NAME);
        ArrayList<HashMap<String, ArrayList<HashMap<String,String>>>> allDetails = new ArrayList<>();
        // Both parseInt calls need updateActiveTimeTable to have stored these keys; a missing key
        // hands parseInt a null and it throws NumberFormatException.
        int activeTimetableID = Integer.parseInt(sharedInstance.activeTimeTableDictionary.get(DatabaseFields.TIMETABLE_MASTER_ID));
        int totalNumberOfWeeks = Integer.parseInt(sharedInstance.activeTimeTableDictionary.get(DatabaseFields.TIMETABLE_MASTER_WEEK_REPEATS));
        for (int week=0;week<totalNumberOfWeeks;week++) {
            HashMap<String, ArrayList<HashMap<String,String>>> dicForWeek = new HashMap<>();
            //create all the days inside this week
            for (int day=0;day<7;day++) {
                // Seeding keys "1" to "7" with empty lists makes every day present even with no
                // entries, and lets the row loop find a day's list as long as stored day numbers
                // stay in that range.
                ArrayList<HashMap<String,String>> dayDetailList = new ArrayList<>();
                dicForWeek.put(String.valueOf(day+1), dayDetailList);
            }
            int weekNumber = week+1;
            // One query per week, filtered by master ID, one-based week number and active status;
            // the loop counter is zero-based, so a repeat count of 2 queries week numbers 1 and 2.
            String query = "SELECT * FROM "+DatabaseFields.TABLE_TIMETABLE_DETAILS +" WHERE "+DatabaseFields.TIMETABLE_REF_MASTER_ID+ "=? AND "+DatabaseFields.TIMETABLE_WEEK_NUMBER+"=? AND "+DatabaseFields.TIMETABLE_STATUS+"=? ORDER BY "
                    + DatabaseFields.TIMETABLE_DAY_NUMBER + " ASC, "+ DatabaseFields.TIMETABLE_START_TIME + " ASC";
            Cursor entryCursor = dbHelper.database.rawQuery(query, new String[]{String.valueOf(activeTimetableID), String.valueOf(weekNumber), String.valueOf(Constants.STATUS_ACTIVE)});
            if (entryCursor!=null) {
                try {
                    while (entryCursor.moveToNext()) {
                        String dayNumber = entryCursor.getString(entryCursor.getColumnIndex(DatabaseFields.TIMETABLE_DAY_NUMBER));
                        // The day's current list is copied, the new entry appended, and the copy
                        // put back under the same key, so that day's list grows by one per row.
                        ArrayList<HashMap<String,String>> allDetailsForDay = new ArrayList<>(dicForWeek.get(dayNumber));
                        String detailID = entryCursor.getString(entryCursor.getColumnIndex(DatabaseFields.TIMETABLE_DETAIL_ID));
                        String subjectName = entryCursor.getString(entryCursor.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_NAME));
                        String teacherName = entryCursor.getString(entryCursor.getColumnIndex(DatabaseFields.TIMETABLE_TEACHER_NAME));
                        String startTime =  entryCursor.getString(entryCursor.getColumnIndex(DatabaseFields.TIMETABLE_START_TIME));
                        String endTime =  entryCursor.getString(entryCursor.getColumnIndex(DatabaseFields.TIMETABLE_END_TIME));
                        String colorCode =  entryCursor.getString(entryCursor.getColumnIndex(DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID));
                        HashMap<String,String> dicForDetail = new HashMap<>();
                        dicForDetail.put(DatabaseFields.TIMETABLE_DETAIL_ID, detailID);
                        dicForDetail.put(DatabaseFields.TIMETABLE_SUBJECT_NAME, subjectName);
                        dicForDetail.put(DatabaseFields.TIMETABLE_TEACHER_NAME, teacherName);
                        // Only the start time is prefixed with the fixed date "2020-01-01" and a
                        // space; the end time is stored as read.
                        dicForDetail.put(DatabaseFields.TIMETABLE_START_TIME, "2020-01-01"+" "+startTime);
                        dicForDetail.put(DatabaseFields.TIMETABLE_END_TIME, endTime);
                        dicForDetail.put(DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID, colorCode);
                        allDetailsForDay.add(dicForDetail);
                        //Update the day list for this week
                        dicForWeek.remove(dayNumber);
                        dicForWeek.put(dayNumber, allDetailsForDay);
                    }
                    // Added after all rows of the week are read, so the list position equals week
                    // number minus one.
                    allDetails.add(dicForWeek);
                } finally {
                    entryCursor.close();
                }
            }
        }
        //Refresh all timetable info
        currentTimetableInfo = allDetails;
    }

    public void fetchSettingsOnLoad(Context appCtx) {
        // Defaults used when the settings table has no rows: weekends and precise time inactive,
        // week start day 1, badge type 1 and reminder type 1.
        int showWeekEnds = Constants.STATUS_INACTIVE;
        int weekStartDay = 1;
        int showPreciseTime = Constants.STATUS_INACTIVE;
        int badgeValue = 1;
        int reminderType = 1;
        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(appCtx, Constants.DATABASE_NAME);
        String query = "SELECT * FROM " + DatabaseFields.TABLE_SETTINGS;
        Cursor settingsCursor = dbHelper.database.rawQuery(query, new String[]{});
        if (settingsCursor!=null) {
            try {
                // Each row overwrites the locals, so with several rows the last one read wins.
                while (settingsCursor.moveToNext()) {
                    showWeekEnds = settingsCursor.getInt(settingsCursor.getColumnIndex(DatabaseFields.SETTINGS_SHOW_WEEKENDS));
                    weekStartDay = settingsCursor.getInt(settingsCursor.getColumnIndex(DatabaseFields.SETTINGS_WEEK_START_DAY));
                    showPreciseTime = settingsCursor.getInt(settingsCursor.getColumnIndex(DatabaseFields.SETTINGS_PRECISE_TIME));
                    badgeValue = settingsCursor.getInt(settingsCursor.getColumnIndex(DatabaseFields.SETTINGS_BADGE_ICON_TYPE));
                    reminderType = settingsCursor.getInt(settingsCursor.getColumnIndex(DatabaseFields.SETTINGS_REMINDER_TYPE));
                }
            } finally {
                settingsCursor.close();
            }
        }
        // Fields are assigned only after the cursor is closed, so all five change together, to the
        // stored values or to the defaults.
        this.weekStartDay = weekStartDay;
        this.showWeekEnds = showWeekEnds;
        this.showPreciseTime = showPreciseTime;
        this.badgeValueType = badgeValue;
        this.reminderTypeValue = reminderType;
    }

}
