package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in named SharedPreferences files. Before init, reads give the
 * default and saves are dropped.
 */
public class PbPreferenceEngine {

    private static PbPreferenceEngine instance;
    private Context context;

    public static synchronized PbPreferenceEngine getInstance() {
        if (instance == null) {
            instance = new PbPreferenceEngine();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs(String fileName) {
        if (context == null || fileName == null) {
            return null;
        }
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public int getInt(String fileName, String key, int defValue) {
        SharedPreferences sp = prefs(fileName);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public void saveInt(String fileName, String key, int value) {
        SharedPreferences sp = prefs(fileName);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public boolean getBoolean(String fileName, String key, boolean defValue) {
        SharedPreferences sp = prefs(fileName);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public void saveBoolean(String fileName, String key, boolean value) {
        SharedPreferences sp = prefs(fileName);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public String getString(String fileName, String key, String defValue) {
        SharedPreferences sp = prefs(fileName);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public void saveString(String fileName, String key, String value) {
        SharedPreferences sp = prefs(fileName);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }
}
