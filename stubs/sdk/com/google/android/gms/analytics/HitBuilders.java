// Stand-in for Google Analytics (not served by any registry here): trackers keep their hits in memory, nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

   /** An event hit: "&t" is "event" and the category goes under "&ec", as in the SDK's wire names. */
   public static class EventBuilder {

      private final Map<String, String> params = new HashMap<String, String>();

      public EventBuilder() {
         params.put("&t", "event");
      }

      public EventBuilder setCategory(String category) {
         params.put("&ec", category);
         return this;
      }

      public EventBuilder setAll(Map<String, String> values) {
         params.putAll(values);
         return this;
      }

      public Map<String, String> build() {
         return new HashMap<String, String>(params);
      }
   }
}
