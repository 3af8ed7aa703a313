// Stand-in for Crashlytics (not served by any registry here): log messages go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

   public static void log(String message) {
      Log.i("Crashlytics", message);
   }
}
