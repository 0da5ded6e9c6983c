/*
 * Stand-in for Tray's AppPreferences, written for this app from its callers.
 * Values are stored for real in one named SharedPreferences file of the application context;
 * writes use commit(), so they are on disk when put/remove return and survive a restart.
 * Only the members the app calls are here (no multi-process support, no migrations).
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String FILE_NAME = "tray_app_preferences";

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        prefs = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean put(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }
}
