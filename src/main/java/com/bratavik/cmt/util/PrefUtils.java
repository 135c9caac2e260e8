/*
 * Wraps SharedPreferences so that any value can be read or written with one static call per type.
 * Each call looks up the named file again through getPreferences, so nothing is cached here and
 * files with different names never share keys. Readers fall back to the given default when a key
 * is absent. Writers open an editor, change one key and commit it.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 读写工具类
 * <p>
 * Every call names the preferences file first and then the key. All files are private to the app
 * and every write is committed before the method returns.
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    /**
     * The same name always maps to the same file, so a writer and a later reader must pass
     * identical names.
     */
    private static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreferences(Context context, String name, String key, boolean defaultValue) {
        // If the key holds a value of another type, such as an int, getBoolean throws
        // ClassCastException instead of returning the default.
        return getPreferences(context, name).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreferences(Context context, String name, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context, name).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getIntPreferences(Context context, String name, String key, int defaultValue) {
        return getPreferences(context, name).getInt(key, defaultValue);
    }

    public static void setIntPreferences(Context context, String name, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context, name).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLongPreferences(Context context, String name, String key, long defaultValue) {
        return getPreferences(context, name).getLong(key, defaultValue);
    }

    public static void setLongPreferences(Context context, String name, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context, name).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getStringPreferences(Context context, String name, String key, String defaultValue) {
        return getPreferences(context, name).getString(key, defaultValue);
    }

    public static void setStringPreferences(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context, name).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A stored set is returned as a new HashSet, so the caller may change it and store it again.
     * Without a stored set the default is returned as given.
     */
    public static Set<String> getStringSetPreferences(Context context, String name, String key,
            Set<String> defaultValue) {
        // Null is passed as the library default so that a missing key can be told apart, and the
        // caller's own default is handed back without copying.
        Set<String> values = getPreferences(context, name).getStringSet(key, null);
        if (values == null) {
            return defaultValue;
        }
        // The set returned by getStringSet belongs to SharedPreferences and must not be changed,
        // which is why a copy is made.
        return new HashSet<String>(values);
    }

    /**
     * The set is copied before it is stored, so later changes to the caller's set are not kept.
     */
    public static void setStringSetPreferences(Context context, String name, String key, Set<String> value) {
        SharedPreferences.Editor editor = getPreferences(context, name).edit();
        // A null set is passed through uncopied, so only a real set is duplicated.
        editor.putStringSet(key, value == null ? null : new HashSet<String>(value));
        editor.commit();
    }

    public static void remove(Context context, String name, String key) {
        SharedPreferences.Editor editor = getPreferences(context, name).edit();
        // Only this key is removed, and a later getter returns its default.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除指定文件中的全部数据
     */
    public static void clearData(Context context, String name) {
        SharedPreferences.Editor editor = getPreferences(context, name).edit();
        // clear drops every key in this one file and leaves files with other names untouched.
        editor.clear();
        editor.commit();
    }
}
