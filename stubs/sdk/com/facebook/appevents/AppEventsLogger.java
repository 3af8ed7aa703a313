// Stand-in for the Facebook SDK (not served by any registry here): app events go to the Android log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

   private AppEventsLogger() {
   }

   public static AppEventsLogger newLogger(Context context) {
      return new AppEventsLogger();
   }

   public void logEvent(String eventName) {
      Log.i("AppEventsLogger", eventName);
   }

   public void logEvent(String eventName, Bundle parameters) {
      Log.i("AppEventsLogger", eventName + " " + parameters);
   }
}
