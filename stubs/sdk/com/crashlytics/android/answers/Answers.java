// Stand-in for Fabric Answers (not served by any registry here): custom events go to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

   private static Answers instance;

   public static synchronized Answers getInstance() {
      if (instance == null) {
         instance = new Answers();
      }
      return instance;
   }

   public void logCustom(CustomEvent event) {
      Log.i("Answers", event.eventName);
   }
}
