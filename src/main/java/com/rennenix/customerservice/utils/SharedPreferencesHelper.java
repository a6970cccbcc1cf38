/*
 * Wraps one private preferences file that is opened at construction. Every value is stored as its
 * toString() text and read back as a String, so numbers and booleans come back as text. Writes use
 * commit, which returns only after the write has finished.
 */
package com.rennenix.customerservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes String values of one SharedPreferences file. A null value removes the key.
 */
public class SharedPreferencesHelper {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public Object getSharedPreference(String key, Object defaultValue) {
        // A null default stays null rather than becoming the text "null".
        return sharedPreferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).commit();
    }
}
