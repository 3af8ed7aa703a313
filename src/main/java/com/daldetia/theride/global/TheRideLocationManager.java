/*
 * Lazily created singleton owning one GPSTracker built from the app context, so all callers share
 * that tracker; getInstance is not synchronised.
 */
package com.daldetia.theride.global;

import com.daldetia.theride.data.App;
import com.daldetia.theride.models.taxi.GPSTracker;

public class TheRideLocationManager {

    private static TheRideLocationManager mInstance = null;

    /**
     * The field initialiser runs when getInstance first builds the instance, so App.getmContext()
     * must return a context by then.
     */
    private GPSTracker gpsTracker = new GPSTracker(App.getmContext());

    public static TheRideLocationManager getInstance(){
        if(mInstance == null)
        {
            mInstance = new TheRideLocationManager();
        }
        return mInstance;
    }

    private TheRideLocationManager()
    {

    }

    public GPSTracker getGpsTracker() {
        return gpsTracker;
    }
}
