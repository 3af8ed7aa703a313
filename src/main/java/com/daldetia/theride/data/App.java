package com.daldetia.theride.data;

import android.app.Application;
import android.content.Context;

import com.daldetia.theride.global.AnalyticsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class. It keeps the application context and the Google Analytics tracker in
 * statics, set in onCreate before any activity or singleton runs.
 */
public class App extends Application {

    private static final String GOOGLE_ANALYTICS_TRACKING_ID = "UA-00000000-0";

    private static Context mContext;
    private static Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mTracker = GoogleAnalytics.getInstance(this).newTracker(GOOGLE_ANALYTICS_TRACKING_ID);
        // AnalyticsManager.trackEvent uses fields that only its constructor sets.
        AnalyticsManager.getInstance();
    }

    public static Context getmContext() {
        return mContext;
    }

    public static Tracker getmTracker() {
        return mTracker;
    }
}
