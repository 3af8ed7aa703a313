// Stand-in for the Flurry SDK (not served by any registry here): events go to the Android log once init has run.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

   private static boolean logEnabled;
   private static String apiKey;

   private FlurryAgent() {
   }

   public static void setLogEnabled(boolean enabled) {
      logEnabled = enabled;
   }

   public static void init(Context context, String key) {
      apiKey = key;
   }

   public static void logEvent(String eventId) {
      logEvent(eventId, null);
   }

   /** Like the SDK, ignores events logged before init. */
   public static void logEvent(String eventId, Map<String, String> parameters) {
      if (apiKey != null && logEnabled) {
         Log.i("FlurryAgent", eventId + (parameters == null ? "" : " " + parameters));
      }
   }
}
