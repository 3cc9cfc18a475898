package com.rendanix.aoyuandata.common.executor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A string cache kept in the file "cache_store"; each value lives for the seconds it was put with.
 */
public class CacheStore {
    private static volatile CacheStore instance;
    private final SharedPreferences prefs;

    private CacheStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cache_store", Context.MODE_PRIVATE);
    }

    public static CacheStore getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore(context);
                }
            }
        }
        return instance;
    }

    /** Returns the value, or null when it is missing or has expired. */
    public String getCache(String key) {
        if (prefs.getLong(key + "#expiry", 0) < System.currentTimeMillis()) {
            return null;
        }
        return prefs.getString(key, null);
    }

    public void putCache(String key, String value, int seconds) {
        prefs.edit().putString(key, value).putLong(key + "#expiry", System.currentTimeMillis() + seconds * 1000L).apply();
    }
}
