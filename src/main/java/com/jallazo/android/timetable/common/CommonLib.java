/*
 * Static helpers used across the app: date formatting and arithmetic, string trimming,
 * screen-width scaling, hiding the keyboard, dialogs and toasts, runtime permission requests and
 * colour blending. The database helpers read and write through the database field of the
 * ExternalDbOpenHelper singleton. fetchCurrentWeekIndex works out which week of a repeating cycle
 * today falls in, counted from a start date. updateWeekStartDateForTimeTable writes a week start
 * date back for the active timetable, using the timetable and week start day held in SharedInfo.
 */
package com.jallazo.android.timetable.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.ExternalDbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONObject;

public class CommonLib {

	public static String currencySymbol;

	public CommonLib(){};

	/**
	 * Bundles match when every key of you is also in me and each key of me maps to an equal value
	 * in you; a key found only in me fails because you.get returns null, so in effect the key sets
	 * must be equal.
	 */
	public static boolean equalsBundles(Bundle me, Bundle you) {
		Set<String> myKeys = me.keySet();

		if(!myKeys.containsAll(you.keySet()))
			return false;

		for(String key : myKeys) {
			if(!me.get(key).equals(you.get(key)))
				return false;
		}
		return true;
	}


public static String getDisplayStringFromDate(java.util.Date date) {
		
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.DISPLAY_DATE_FORMAT, Locale.getDefault());
		return formatter.format(date);
	}



public static Date addDaysToDate(Date dateToIncrement, int numDays) {
	Calendar cal = Calendar.getInstance();
	cal.setTime(dateToIncrement);
	// Adding to DAY_OF_YEAR rolls over month and year boundaries, and a negative numDays moves the
	// date backwards.
	cal.add(Calendar.DAY_OF_YEAR, numDays);
	return cal.getTime();
}


/**
 * Null gives an empty string; anything else is converted with toString and trimmed.
 */
public static String fetchFilteredString(Object someObject) {
	String returnString = "";
	
	if (someObject != null)
	{
		String inputValue = someObject.toString();
		returnString = filterInputString(inputValue);
	}
	return returnString;
}

public static String filterInputString(String inputString) {
	if (inputString == null){
		return "";
	}
	return inputString.trim();
}

public static int getScale(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;

    // Screen width as a whole percentage of 842 pixels, truncated: a display 1080 pixels wide
    // gives 128.26, returned as 128.
    Double val = width/842.0;
    val = val * 100d;
    return val.intValue();
}

public static int getScale(Context context, double myBaseWidth) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;

    // Same as above with a caller-given base width; with a base of 0 the quotient is infinite and
    // intValue returns Integer.MAX_VALUE.
    Double val = width/myBaseWidth;
    val = val * 100d;
    return val.intValue();
}

public static void hideSoftKeyboard(Activity activity) {
    if (activity != null ) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The focused view supplies the window token; with nothing focused, nothing is hidden.
        View anyView = activity.getCurrentFocus();
        if (anyView != null) {
            inputMethodManager.hideSoftInputFromWindow(anyView.getWindowToken(), 0);
        }
        
    }
}

static JSONObject cursorToJson(Cursor cursor) {
	  JSONObject jObject = new JSONObject();
	  if (cursor != null) {
	    // Every row writes into the same object under column-name keys, so later rows overwrite
	    // earlier ones and the result holds the last row's values. Columns that fail to read are
	    // skipped, and the cursor is closed here.
	    while(cursor.moveToNext()) {
	      for (int i=0 ;i<cursor.getColumnCount(); ++i) {
	        String colName = cursor.getColumnName(i);
	        try {
	          String val = cursor.getString(i);
	          jObject.put(colName, val);
	        } catch(Exception e) {

	          // database error not handled here
	        }
	      }
	    }
	    cursor.close();
	  }

	  return jObject;
	}



public static void databaseToJSON(Context context) {
	Cursor cursor;
	ArrayList<String> tables = new ArrayList<>();

	ExternalDbOpenHelper mDbHelper = ExternalDbOpenHelper.getInstance(context,  Constants.DATABASE_NAME);
	// Lists the tables from sqlite_master, leaving out the android_metadata table that Android
	// adds to its databases.
	cursor = mDbHelper.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
	  if (cursor != null) {
	    while(cursor.moveToNext()) {
	       String table = cursor.getString(0);
	       if (!table.equals("android_metadata")) {
	            tables.add(table);
	       }
	    }
	    cursor.close();
	  }

	
	  for (int i=0; i<tables.size(); i++) {
	       String sql = "SELECT * FROM " + tables.get(i);
	       Cursor c = mDbHelper.database.rawQuery(sql, null);
	       cursorToJson(c);
	  }
	
}


public static void askForPermissions(final String[] permissions, final Handler.Callback callback, Context context){


	PermissionListener permissionlistener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			// Both outcomes reach the caller as a Message whose data holds the boolean result
			// under KEY_PERMISSION_STATUS. A denial also carries the denied permission names,
			// joined by List.toString, under KEY_PERMISSION_NAME.
			Message returnMessage = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean(Constants.KEY_PERMISSION_STATUS, true);
			returnMessage.setData(bundle);
			callback.handleMessage(returnMessage);
		}

		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {

			Message returnMessage = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean(Constants.KEY_PERMISSION_STATUS, false);
			bundle.putString(Constants.KEY_PERMISSION_NAME, deniedPermissions.toString());
			returnMessage.setData(bundle);

			callback.handleMessage(returnMessage);

		}
	};


	// The listener above receives the result of the check, and the denied message is given to
	// TedPermission to show after a refusal.
	TedPermission.with(context)
			.setPermissionListener(permissionlistener)
			.setDeniedMessage("If you reject permission,you can not use the services\n\nPlease turn on permissions at [Setting] > [Permission]")
			.setPermissions(permissions)
			.check();
}


public static void upgradeDatabaseVersion(Context context) {
	ExternalDbOpenHelper.getInstance(context,  Constants.DATABASE_NAME);
	AppPreferences appPrefs = new AppPreferences(context);

	// Resetting the stored number to 0 means updateDBVersionInFile reads 0, increments it and
	// writes 1 into the settings table.
	appPrefs.put(Constants.KEY_DATABASE_VERSION_NUMBER, 0);

	updateDBVersionInFile(context);
}

private static void updateDBVersionInFile(Context context) {
	ExternalDbOpenHelper mDbHelper;
	mDbHelper = ExternalDbOpenHelper.getInstance(context,  Constants.DATABASE_NAME);
	AppPreferences appPrefs = new AppPreferences(context);

	int currentAppVersion = appPrefs.getInt(Constants.KEY_DATABASE_VERSION_NUMBER, 0);
	
	currentAppVersion++;
	
	// The update has no WHERE clause, so every row of settings gets the new version number.
	String query = "UPDATE settings SET "+DatabaseFields.SETTINGS_DB_VERSION+"=?";
	mDbHelper.database.execSQL(query, new String[]{String.valueOf(currentAppVersion)});
	
}

public static void showNativeAlert(String title, String message, Activity activity){

	// The single OK button has a null listener, so pressing it only dismisses the dialog.
	new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setNegativeButton(android.R.string.ok, null)
			.show();

}

	public static void showGenericError(String message, Activity activity) {
		Toast.makeText(activity,  message, Toast.LENGTH_SHORT).show();
	}



public static int fetchCurrentWeekIndex(Date weekStartDate, int numWeekSetting){
	int returnIndex = 0;
	// A one-week cycle always has index 0 and skips the date arithmetic.
	if (numWeekSetting == 1){
		return returnIndex;
	}
	
	Date todayDate = new Date();

	// The day count between today and the start date, as DateLib returns it, is turned into weeks,
	// and the whole weeks modulo the cycle length give the index. Example: 17 days in a two-week
	// cycle gives 2.43, which floors to 2, and 2 % 2 = 0.
	double numWeeksIncrement = DateLib.daysInBetweenDate(todayDate, weekStartDate, true)/7.0;
	
	returnIndex = ((int) Math.floor(numWeeksIncrement))%numWeekSetting;

	//Safety check
	if (returnIndex >= numWeekSetting){
		returnIndex = 0;
	}
	
	return returnIndex;
}


    public static HashMap<String, String> defaultColorDictForNewSubject(Activity a) {
        HashMap<String, String> returnArray = new HashMap<String, String>();
        Cursor cursor;
        String tableToRetrieveFrom  = DatabaseFields.TABLE_COLORS;

        ExternalDbOpenHelper mDbHelper = ExternalDbOpenHelper.getInstance(a,  Constants.DATABASE_NAME);

        String queryString = "SELECT " + DatabaseFields.COLOR_ID
                + "," + DatabaseFields.COLOR_LIGHT
                + "," + DatabaseFields.COLOR_DARK
                + " FROM "+tableToRetrieveFrom
                + " WHERE " + DatabaseFields.COLOR_ID + "=?"
         ;

        cursor = mDbHelper.database.rawQuery(queryString,
                new String[]{String.valueOf(Constants.DEFAULT_COLOR_ID)});
        // Each matching row is copied into the map under the same three keys, so if several rows
        // match, the last one wins; no match returns an empty map. The finally block closes the
        // cursor even if a read throws.
        if (cursor != null){
        try{
            while (cursor.moveToNext()){
                String colorID = cursor.getString(cursor.getColumnIndex(DatabaseFields.COLOR_ID));
				String lightColor = cursor.getString(cursor.getColumnIndex(DatabaseFields.COLOR_LIGHT));
				String darkColor = cursor.getString(cursor.getColumnIndex(DatabaseFields.COLOR_DARK));

                returnArray.put(DatabaseFields.COLOR_ID, colorID);
				returnArray.put(DatabaseFields.COLOR_LIGHT, lightColor);
				returnArray.put(DatabaseFields.COLOR_DARK, darkColor);
            }}
        finally{
            cursor.close();}
        }

        return returnArray;
    }

    public static int fetchDayNumberConsideringMonday(String anyDay) {
		// Abbreviations outside Mon to Sun fall through the switch and return the default 1, the
		// same as Monday.
		int numDay = 1;

		switch (anyDay){
			case "Mon": numDay = 1;
				break;
			case "Tue": numDay = 2;
				break;
			case "Wed": numDay = 3;
				break;
			case "Thu": numDay = 4;
				break;
			case "Fri": numDay = 5;
				break;
			case "Sat": numDay = 6;
				break;
			case "Sun": numDay = 7;
		}

		return numDay;
	}



	public static ArrayList<String> fetchTaskReminderOptions() {
		// Builds a new list on each call, so callers get their own copy of the fixed labels in
		// display order.
		ArrayList<String> returnList = new ArrayList<>();

		returnList.add("None");
		returnList.add("When task is due");
		returnList.add("1 hour before");
		returnList.add("2 hours before");
		returnList.add("5 hours before");
		returnList.add("1 day before");
		returnList.add("2 days before");
		returnList.add("1 week before");

		return returnList;
	}



	public static void updateWeekStartDateForTimeTable(Context context, int currentWeekIndex){
		HashMap<String, String> timetableInfo = SharedInfo.getInstance().activeTimeTableDictionary;
		// With no active timetable loaded in SharedInfo there is nothing to update.
		if (timetableInfo.size() == 0){
			return;
		}

		int timetableID = Integer.parseInt(timetableInfo.get(DatabaseFields.TIMETABLE_MASTER_ID));

		Date currentDate = new Date();

		int weekStartDay = SharedInfo.getInstance().weekStartDay;

		Date dateToUse;

		// The week start setting picks the anchor weekday, and any value other than Saturday or
		// Sunday falls back to Monday; DateLib.previousDate supplies the anchor date for that
		// weekday.
		if (weekStartDay == Constants.WEEK_START_DAY_SATURDAY){//Saturday
			dateToUse = DateLib.previousDate(currentDate, DateLib.getDayNumberFromCalendarWeekDay(Calendar.SATURDAY), true);
		}
		else if (weekStartDay == Constants.WEEK_START_DAY_SUNDAY){//Sunday
			dateToUse	= DateLib.previousDate(currentDate, DateLib.getDayNumberFromCalendarWeekDay(Calendar.SUNDAY), true);
		}
		else{//Monday
			dateToUse	= DateLib.previousDate(currentDate, DateLib.getDayNumberFromCalendarWeekDay(Calendar.MONDAY), true);
		}

		// Shifts the anchor by whole weeks: a currentWeekIndex of 1 keeps it, 3 moves it 14 days
		// earlier, and 0 moves it 7 days later.
		dateToUse = DateLib.addDaysToDate(dateToUse, -7*(currentWeekIndex-1));
		String dateToStore = SharedInfo.getInstance().databaseDateFormatter.format(dateToUse);


		//Store in database
		ExternalDbOpenHelper dbHelper;
		dbHelper = ExternalDbOpenHelper.getInstance(context, Constants.DATABASE_NAME);

		String statement = "UPDATE "+DatabaseFields.TABLE_TIMETABLE_MASTER+" SET "+
				DatabaseFields.TIMETABLE_MASTER_DATE_FOR_WEEK +"=? WHERE "+DatabaseFields.TIMETABLE_MASTER_ID+"=?";

		SQLiteDatabase mDb = dbHelper.database;
		// The formatted date is written only to the active timetable's row, matched by its master
		// id.
		mDb.execSQL(statement, new String[]{dateToStore, String.valueOf(timetableID)});


	}



	public static String fetchWeekDayFromDayNumberUsingMonday(int dayNum) {
		// Numbers outside 1 to 7 keep the default and return "Monday".
		String returnStr = "Monday";

		switch (dayNum){
			case 1: returnStr = "Monday";
				break;
			case 2: returnStr = "Tuesday";
				break;
			case 3: returnStr = "Wednesday";
				break;
			case 4: returnStr = "Thursday";
				break;
			case 5: returnStr = "Friday";
				break;
			case 6: returnStr = "Saturday";
				break;
			case 7: returnStr = "Sunday";
		}

		return returnStr;
	}


	public static int mixTwoColors( int color1, int color2, float amount )
	{
		// amount weights color1 and 1 - amount weights color2, applied separately to alpha, red,
		// green and blue. Example: amount 0.25 with red 200 in color1 and 100 in color2 gives 50 +
		// 75 = 125. Each channel is truncated toward zero and masked to 0-255.
		final float inverseAmount = 1.0f - amount;

		int a = ((int)(((float)(color1 >> 24 & 0xff) * amount) +
				((float)(color2 >> 24 & 0xff) * inverseAmount))) & 0xff;
		int r = ((int)(((float)(color1 >> 16 & 0xff) * amount) +
				((float)(color2 >> 16 & 0xff) * inverseAmount))) & 0xff;
		int g = ((int)(((float)(color1 >> 8 & 0xff) * amount) +
				((float)(color2 >> 8 & 0xff) * inverseAmount))) & 0xff;
		int b = ((int)(((float)(color1 & 0xff) * amount) +
				((float)(color2 & 0xff) * inverseAmount))) & 0xff;
		// Packs the channels back into ARGB order, with alpha in the top byte.
		return a << 24 | r << 16 | g << 8 | b << 0;
	}

}
