/*
 * Abstract base for the app's activities: onCreate locks the screen to portrait and caches the
 * support action bar for subclasses, and onPause asks the shared DataManager to store the last
 * theme.
 */
package com.daldetia.theride.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daldetia.theride.global.DataManager;

/**
 * 
 * This activity mainly sets the requested orientation.
 * 
 * 
 */
public abstract class BaseActivity extends AppCompatActivity {


    private android.support.v7.app.ActionBar activityActionBar;

    /**
     * This method sets the requested orientation
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Null when the theme gives no action bar; subclasses must call super.onCreate before they
        // use getActivityActionBar.
        activityActionBar = getSupportActionBar();

    }




    /**
     * @return the activityActionBar
     */
    public android.support.v7.app.ActionBar getActivityActionBar() {
        return activityActionBar;
    }

    @Override
    public void onPause() {
        super.onPause();
        DataManager.getInstance().storeLastTheme();

    }

}
