/*
 * Reads and writes typed values in one app-private SharedPreferences file named by KEY. Each put
 * opens the file, writes a single key and commits. Each get reads the key back with a default
 * supplied by the caller or fixed by the method.
 */
package com.obnetra.tpms.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    /**
     * Changing this name points every call at a new, empty file, and values saved under the old
     * name are no longer read.
     */
    private static final String KEY = "GeniusData";

    public static boolean putString(Context context, String key, String value) {
        // Android caches SharedPreferences per file name, so reopening it on each call does not
        // reread the file.
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread and returns false if the write fails.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }
    
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);

        // Reading a key that was stored with another type throws ClassCastException instead of
        // returning the default.
        return sp.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        // -1 is returned when the key is absent, so a stored -1 cannot be told apart from a
        // missing key.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);

        return sp.getInt(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sp.getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }
}
