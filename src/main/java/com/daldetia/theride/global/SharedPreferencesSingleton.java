/*
 * Wraps the app's private preferences file in one eagerly created instance, so every caller shares
 * the same SharedPreferences object, which setSettings can later replace.
 */
package com.daldetia.theride.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldetia.theride.data.App;

public class SharedPreferencesSingleton {

    /**
     * Renaming this points the app at a different preferences file, where previously saved values
     * are absent.
     */
    public static final String PREFS_NAME = "TheRide";

    /**
     * Built when the class loads, so App.getmContext() must already return a context.
     */
    private static SharedPreferencesSingleton ourInstance = new SharedPreferencesSingleton(App.getmContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    public static SharedPreferencesSingleton getInstance() {
        return ourInstance;
    }

    private SharedPreferences settings;

    private SharedPreferencesSingleton(SharedPreferences settings)
    {
        setSettings(settings);
    }

    public SharedPreferences getSettings() {
        return settings;
    }

    public void setSettings(SharedPreferences settings) {
        this.settings = settings;
    }
}
