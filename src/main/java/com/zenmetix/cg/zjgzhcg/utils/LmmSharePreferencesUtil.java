/*
 * Reads and writes string values in a single private SharedPreferences file named lmm_preferences.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import android.content.Context;

/**
 * 本地保存的键值（未保存时为""）
 */
public class LmmSharePreferencesUtil {
    private static final String NAME = "lmm_preferences";

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        // apply saves to disk in the background, but getValue sees the new value at once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
