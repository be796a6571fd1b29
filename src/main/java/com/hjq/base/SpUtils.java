/*
 * Every getter and setter goes through sp(), so all of them share one private preferences file.
 * Writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.hjq.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The app's small key-value settings (token, user id, role, red-dot counts), kept in one preferences file.
 * A null context falls back to the application.
 */
public final class SpUtils {

    private static final String NAME = "guanggai_sp";

    private SpUtils() {}

    private static SharedPreferences sp(Context context) {
        // The application context is used even when an Activity is passed, so every caller reaches
        // the same file.
        Context c = context != null ? context.getApplicationContext() : Utils.getApp();
        return c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty string; the int getter below reads a missing key as 0.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
