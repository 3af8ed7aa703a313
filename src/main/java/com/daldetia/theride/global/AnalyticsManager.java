/*
 * Sends each named event to several analytics services: the Facebook app-event logger, Flurry and
 * Google Analytics, plus Fabric Answers in the single-argument form. The constructor initialises
 * Flurry and fills the static logger and tracker fields. The static trackEvent methods rely on
 * those fields, so getInstance must have been called at least once before any event is tracked.
 */
package com.daldetia.theride.global;

import android.os.Bundle;

import com.daldetia.theride.R;
import com.daldetia.theride.data.App;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsManager
{

    private static Tracker mTracker;

    private static AppEventsLogger logger;
    private static AnalyticsManager mInstance = null;

    public AnalyticsManager()
    {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(App.getmContext(), App.getmContext().getResources().getString(R.string.flurry_key));

        logger = AppEventsLogger.newLogger(App.getmContext());
        mTracker = App.getmTracker();
    }

    /**
     * Lazy creation without synchronisation; the first call also performs all the service setup in
     * the constructor.
     */
    public static AnalyticsManager getInstance(){
        if(mInstance == null)
        {
            mInstance = new AnalyticsManager();
        }
        return mInstance;
    }

    public static void trackEvent(String screenName)
    {
        logger.logEvent(screenName);

        // fabric

        Answers.getInstance().logCustom(new CustomEvent(screenName));

        // flurry
        FlurryAgent.logEvent(screenName);
        // google analytics

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(screenName)
                .build());
    }

    /**
     * Copies every parameter into a Bundle for the Facebook logger and into a string map for
     * Flurry and Google Analytics. Each entry is removed from the caller's map as it is copied, so
     * the passed map is empty afterwards.
     */
    public static void trackEvent(String screenName, HashMap<String, String> params)
    {
        HashMap<String,Object> objectHashMap = new HashMap<>();
        HashMap<String,String> googleHashMap = new HashMap<>();
        Bundle param = new Bundle();

        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            param.putString(pair.getKey(), pair.getValue());
            googleHashMap.put(pair.getKey(), pair.getValue());
            objectHashMap.put(pair.getKey(), pair.getValue());

            it.remove(); // avoids a ConcurrentModificationException
        }

        logger.logEvent(screenName,param);

        FlurryAgent.logEvent(screenName,googleHashMap);

        // setAll adds every parameter pair to the Google Analytics hit alongside the category.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(screenName)
                .setAll(googleHashMap)
                .build());
    }
}
