// Stand-in for Google Analytics (not served by any registry here): trackers keep their hits in memory, nothing is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

   private final String trackingId;
   private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

   Tracker(String trackingId) {
      this.trackingId = trackingId;
   }

   public void send(Map<String, String> params) {
      Map<String, String> hit = new HashMap<String, String>(params);
      hit.put("&tid", trackingId);
      synchronized (hits) {
         hits.add(hit);
      }
   }

   /** Stand-in only: the hits sent so far, oldest first. */
   public List<Map<String, String>> getHits() {
      synchronized (hits) {
         return new ArrayList<Map<String, String>>(hits);
      }
   }
}
