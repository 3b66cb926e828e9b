/*
 * Writes and reads single preference values of five boxed types through AppSingleton.preferences,
 * choosing the editor method or the getter from the value's runtime type.
 */
package com.galvavio.photocrafter.tool;

import android.content.SharedPreferences;

import com.galvavio.photocrafter.AppSingleton;

public class PreferencesUtil {

    private static final String TAG = "PreferencesUtil";

    public static <T> void putPreferences(String key, T objectValue) {
        SharedPreferences.Editor editor = AppSingleton.preferences.edit();
        // Values of any other type, null included, write nothing, but commit still runs.
        if (objectValue instanceof String) {
            editor.putString(key, objectValue.toString());
        } else if (objectValue instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) objectValue));
        } else if (objectValue instanceof Integer) {
            editor.putInt(key, ((Integer) objectValue));
        } else if (objectValue instanceof Float) {
            editor.putFloat(key, (float) objectValue);
        } else if (objectValue instanceof Long) {
            editor.putLong(key, (long) objectValue);
        }
        // commit writes synchronously, and its success flag is discarded.
        editor.commit();
    }

    public static <T> T getPreferences(String key, T defaultObject) {
        // The default's runtime type picks the getter, so it must be a non-null String, Boolean,
        // Integer, Float or Long; any other default returns null. A stored value of a different
        // type makes the getter throw ClassCastException.
        if (defaultObject instanceof String) {
            return (T) AppSingleton.preferences.getString(key, defaultObject.toString());
        } else if (defaultObject instanceof Boolean) {
            return (T) Boolean.valueOf(AppSingleton.preferences.getBoolean(key, (Boolean) defaultObject));
        } else if (defaultObject instanceof Integer) {
            return (T) Integer.valueOf(AppSingleton.preferences.getInt(key, (Integer) defaultObject));
        } else if (defaultObject instanceof Float) {
            return (T) Float.valueOf(AppSingleton.preferences.getFloat(key, (Float) defaultObject));
        } else if (defaultObject instanceof Long) {
            return (T) Long.valueOf(AppSingleton.preferences.getLong(key, (Long) defaultObject));
        }
        return null;
    }

}
