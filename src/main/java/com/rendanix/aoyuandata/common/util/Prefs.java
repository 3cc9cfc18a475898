/*
 * Wraps one private SharedPreferences file named "config" behind static getters and setters,
 * storing objects as Gson JSON strings. init must run before any other call, because getPrefs
 * reads the context that init keeps. Every write uses commit(), so it is written before the method
 * returns.
 */
package com.rendanix.aoyuandata.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class Prefs {
    private static Context appContext;

    private Prefs() {
    }

    public static void init(Context ctx) {
        synchronized (Prefs.class) {
            // Keeps the application context, so no Activity is held by this static field.
            appContext = ctx.getApplicationContext();
        }
    }

    public static SharedPreferences getPrefs() {
        synchronized (Prefs.class) {
            return appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key gives "", not null.
        return getPrefs().getString(key, "");
    }

    public static void putBoolean(String key, Boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static Boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    /**
     * The second argument is the default returned when the key is missing.
     */
    public static int getInt(String key, int value) {
        return getPrefs().getInt(key, value);
    }

    public static void putObject(String key, Object value) {
        SharedPreferences preferences = Prefs.getPrefs();
        Gson gson = new Gson();
        // A null value writes nothing, so any value already stored under the key stays.
        if (value != null) {
            String aValues = gson.toJson(value);
            preferences.edit().putString(key, aValues).commit();
        }
    }

    public static <T> T getObject(String key, Class<T> object) {
        SharedPreferences preferences = Prefs.getPrefs();
        Gson gson = new Gson();
        String str = preferences.getString(key, "");
        // A missing key or an empty string gives null; otherwise Gson turns the stored JSON, e.g.
        // {"id":1}, back into an instance of the given class.
        if (!TextUtils.isEmpty(str)) {
            return gson.fromJson(str, object);
        }
        return null;
    }
}
